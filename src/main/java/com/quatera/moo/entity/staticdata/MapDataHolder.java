/*
 * Loads the map static data and looks up cells by coordinates, using custom to give each row the
 * y*10000+x id that findByXY computes.
 */
package com.quatera.moo.entity.staticdata;

/**
 * デコレーションマップ情報map CSV ファイルのロードを担う。 {@link AbstractHolder} を継承。
 */
public class MapDataHolder extends AbstractHolder<MapData> {
	public static final MapDataHolder INSTANCE = new MapDataHolder();

	public MapDataHolder() {
		super("map", MapData.class);
	}

	public MapData findByXY(int x, int y) {
		int id = y * 10000 + x;
		MapData result = map.get(id);
		// An absent cell yields a new MapData with placement_type 0 and id left at 0, and it is
		// not added to map.
		if (result == null) {
			result = new MapData();
			result.x_position = x;
			result.y_position = y;
			result.placement_type = 0;
		}
		return result;
	}

	/**
	 * { @inheritDoc }
	 */
	@Override
	protected void custom(MapData data) {
		data.createId();
	}

}
