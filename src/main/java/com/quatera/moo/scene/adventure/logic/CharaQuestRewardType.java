package com.quatera.moo.scene.adventure.logic;

/**
 * Kind of a character-quest reward, by the present type code of the static data (the same codes
 * as the other event rewards).
 */
public enum CharaQuestRewardType {
	SHELL(3),
	RUBY(4),
	ITEM(5),
	DECO(6),
	ROULETTE_TICKET(11),
	;

	public final int value;

	private CharaQuestRewardType(int value) {
		this.value = value;
	}

	/**
	 * Null for a code that is not a character-quest reward.
	 */
	public static CharaQuestRewardType get(int value) {
		for (CharaQuestRewardType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
