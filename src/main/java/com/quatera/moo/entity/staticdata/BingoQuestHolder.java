/*
 * Registers bingo_quest static data with AbstractHolder and adds a lookup that collects every
 * quest placed on a given square.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class BingoQuestHolder extends AbstractHolder<BingoQuest> {
	public static final BingoQuestHolder INSTANCE = new BingoQuestHolder();

	public BingoQuestHolder() {
		super("bingo_quest", BingoQuest.class);
	}

	/**
	 * Scans every quest and returns a new array in findAll order, which is empty when no quest has
	 * that square_id.
	 */
	public Array<BingoQuest> findBySquareId(int id) {
		Array<BingoQuest> quests = new Array<>();
		for (BingoQuest quest : findAll()) {
			if (quest.square_id != id) {
				continue;
			}
			quests.add(quest);
		}
		return quests;
	}
}
