/*
 * Keeps a GameData reference and turns each settings change into the matching UserDataManager
 * setter, covering BGM, sound effects, language and three notification flags. Callers pass the
 * SaveDataManager on every call, so the model holds no other state.
 */
package com.quatera.moo.scene.menu.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.UserDataManager;

/**
 * 設定画面のモデル
 */
public class MenuSettingModel {

	/**
	 * Game state that every setter writes to; fixed at construction.
	 */
	private final GameData gameData;

	public MenuSettingModel(final GameData gameData) {
		this.gameData = gameData;
	}

	public void updateBgm(final boolean isOn, final SaveDataManager saveDataManager) {
		UserDataManager.setBgm(gameData, saveDataManager, isOn);
	}

	public void updateSe(final boolean isOn, final SaveDataManager saveDataManager) {
		UserDataManager.setSe(gameData, saveDataManager, isOn);
	}

	/**
	 * The only setter that takes a Lang rather than an on/off flag.
	 */
	public void updateLanguage(final Lang newLang, final SaveDataManager saveDataManager) {
		UserDataManager.setLanguageToGameData(gameData, saveDataManager, newLang);
	}

	public void updateFinishNotification(final boolean isOn, final SaveDataManager saveDataManager) {
		UserDataManager.setFinishNotification(gameData, saveDataManager, isOn);
	}

	public void updateStartNotification(final boolean isOn, final SaveDataManager saveDataManager) {
		UserDataManager.setStartNotification(gameData, saveDataManager, isOn);
	}

	public void updateEventNotification(final boolean isOn, final SaveDataManager saveDataManager) {
		UserDataManager.setEventNotification(gameData, saveDataManager, isOn);
	}


}
