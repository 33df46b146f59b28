package com.quatera.moo.component.deco;

import com.quatera.moo.entity.GameData;

/**
 * A function deco image whose picture follows a numbered state.
 */
public interface DecoState {
	void setState(GameData gameData, int state);
}
