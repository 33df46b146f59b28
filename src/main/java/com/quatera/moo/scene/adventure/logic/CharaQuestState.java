/*
 * Numeric states of the character quest as stored in the save data; updateState relies on this
 * order. get maps 0 and any unknown value to ERROR.
 */
package com.quatera.moo.scene.adventure.logic;

public enum CharaQuestState {
	ERROR(0),
	READY(1),
	ACTIVE(2),
	CLEAR(3),
	;
	
	public final int value;
	
	private CharaQuestState(int value) {
		this.value = value;
	}
	
	public static CharaQuestState get(int value) {
		switch (value) {
		case 1:
			return READY;
		case 2:
			return ACTIVE;
		case 3:
			return CLEAR;
		default:
			return ERROR;
		}
	}
}
