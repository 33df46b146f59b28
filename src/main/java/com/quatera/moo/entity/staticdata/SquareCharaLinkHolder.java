/*
 * Holder for SquareCharaLink rows, reached through INSTANCE, that groups the rows of one scene by
 * group_id into an IntMap.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Predicate;

public class SquareCharaLinkHolder extends AbstractDLJsonDataHolder<SquareCharaLink> {
	public static final SquareCharaLinkHolder INSTANCE = new SquareCharaLinkHolder();

	public SquareCharaLinkHolder() {
		super(SquareCharaLink.class, "square_chara_link");
	}

	/**
	 * 対象シーンのデータを {@link SquareCharaLink#group_id} でグルーピングした情報を取得します。
	 * @param squareShopId 広場ID
	 * @param sceneId シーンID
	 */
	public IntMap<Array<SquareCharaLink>> findBySceneId(final int squareShopId,final int sceneId) {
		IntMap<Array<SquareCharaLink>> map = new IntMap<>();
		// select gives a filtered view that keeps findAll() order, and the grouping below depends
		// on that order.
		Iterable<SquareCharaLink> info = findAll().select(new Predicate<SquareCharaLink>() {
			@Override
			public boolean evaluate(SquareCharaLink data) {
				return data.square_id == squareShopId && data.scene_id == sceneId;
			}
		});
		// Rows are grouped in runs of equal group_id: when the id changes, the current list goes
		// into the map and a new list is started. For group ids 1, 1, 2 the result is {1: [a, b],
		// 2: [c]}; for 1, 2, 1, put replaces the first list for 1.
		int previousGroupId = -1;
		Array<SquareCharaLink> list = new Array<>();
		for (SquareCharaLink data : info) {
			if (data.group_id != previousGroupId) {
				if (list.size > 0) {
					map.put(previousGroupId, list);
					list = new Array<>();
				}
				previousGroupId = data.group_id;
			}
			list.add(data);
		}
		// Stores the final run, which the loop never closes itself; when no rows match, the map
		// stays empty.
		if (list.size > 0) {
			map.put(previousGroupId, list);
		}
		return map;
	}
}
