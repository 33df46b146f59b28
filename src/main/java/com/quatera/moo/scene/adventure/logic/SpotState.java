package com.quatera.moo.scene.adventure.logic;

/**
 * State of an adventure spot. Values are saved and compared numerically, and the state only moves
 * forward (see AdventureDataManager.updateState), so this order is the spot's life:
 * hidden, ready to start, running, finished (reward waiting), cleared.
 */
public enum SpotState {
	ERROR(0),
	HIDDEN(1),
	READY(2),
	ACTIVE(3),
	COMPLETE(4),
	CLEAR(5),
	;

	public final int value;

	private SpotState(int value) {
		this.value = value;
	}

	/**
	 * Any unknown value maps to ERROR.
	 */
	public static SpotState get(int value) {
		for (SpotState state : values()) {
			if (state.value == value) {
				return state;
			}
		}
		return ERROR;
	}
}
