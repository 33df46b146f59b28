/*
 * Registers box_reward static data and filters its rows by table type.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class BoxRewardHolder extends AbstractHolder<BoxReward> {
	public static final BoxRewardHolder INSTANCE = new BoxRewardHolder();

	public BoxRewardHolder() {
		super("box_reward", BoxReward.class);
	}

	/**
	 * Returns a new typed array with the matching rows in findAll order, which is empty when none
	 * match.
	 */
	public Array<BoxReward> findByTableType(int boxTableType) {
		Array<BoxReward> boxRewards = INSTANCE.findAll();
		Array<BoxReward> results = new Array<>(BoxReward.class);
		for (BoxReward boxReward : boxRewards) {
			if (boxReward.teble_type == boxTableType) {
				results.add(boxReward);
			}
		}
		return results;
	}
}
