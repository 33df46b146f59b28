/*
 * Registers bingo_reward static data and finds the reward for an exact count of completed lines.
 */
package com.quatera.moo.entity.staticdata;

public class BingoRewardHolder extends AbstractHolder<BingoReward> {
	public static final BingoRewardHolder INSTANCE = new BingoRewardHolder();

	public BingoRewardHolder() {
		super("bingo_reward", BingoReward.class);
	}

	/**
	 * Matches only an exact complete_line value and returns the first match in findAll order; a
	 * count with no row, such as one above every defined value, yields null.
	 */
	public BingoReward findByCompletedLineCount(int completedLineCount) {
		for (BingoReward reward : findAll()) {
			if (reward.complete_line == completedLineCount) {
				return reward;
			}
		}
		return null;
	}
}
