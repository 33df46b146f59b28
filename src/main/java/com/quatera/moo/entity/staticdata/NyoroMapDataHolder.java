/*
 * Loads the nyoro_map static data and looks up cells by coordinates the same way MapDataHolder
 * does, with custom setting each row's id from its position.
 */
package com.quatera.moo.entity.staticdata;

/**
 * デコレーションマップ情報nyoro_map CSV ファイルのロードを担う。 {@link AbstractHolder} を継承。
 */
public class NyoroMapDataHolder extends AbstractHolder<NyoroMapData> {
    public static final NyoroMapDataHolder INSTANCE = new NyoroMapDataHolder();

    public NyoroMapDataHolder() {
        super("nyoro_map", NyoroMapData.class);
    }

    public NyoroMapData findByXY(int x, int y) {
        int id = y * 10000 + x;
        NyoroMapData result = map.get(id);
        // An absent cell comes back as a new NyoroMapData with placement_type 0 and id 0, and it
        // is not stored in map.
        if (result == null) {
            result = new NyoroMapData();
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
    protected void custom(NyoroMapData data) {
        data.createId();
    }

}
