/*
 * Collects the nyorobox_reward rows that share one table type.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class NyoroBoxRewardHolder extends AbstractHolder<NyoroBoxReward> {
	public static final NyoroBoxRewardHolder INSTANCE = new NyoroBoxRewardHolder();

	public NyoroBoxRewardHolder() {
		super("nyorobox_reward", NyoroBoxReward.class);
	}

	public Array<NyoroBoxReward> findByTableType(int tableType) {
		// Reads from the shared INSTANCE rather than this object, and returns a new Array that is
		// empty when no row has that teble_type.
		Array<NyoroBoxReward> datas = INSTANCE.findAll();
		Array<NyoroBoxReward> result = new Array<>(NyoroBoxReward.class);
		for (NyoroBoxReward data : datas) {
			if (data.teble_type == tableType) {
				result.add(data);
			}
		}
		return result;
	}
}
