package com.quatera.moo.scene.title.model;

import com.quatera.moo.entity.GameData;

/**
 * タイトル画面のモデル
 */
public class TitleModel {
	private final GameData gameData;

	public TitleModel(GameData gameData) {
		this.gameData = gameData;
	}

	/**
	 * The language of the running session differs from the one saved in the local settings.
	 */
	public boolean isLangChanged() {
		return gameData.sessionData.lang != gameData.localSaveData.language;
	}
}
