/*
 * Declares what a layout-save backend offers. It covers fetching saved farm layouts and saving the
 * current layout with a name and thumbnail into a numbered position. It also covers renaming,
 * deleting, loading into a FarmScene, and listing and unlocking frames. Asynchronous calls report
 * their result through Callback.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;

public interface LayoutSaveDataManager<T extends LayoutSaveDataManager.LayoutSaveData> {

	void fetchLayoutSaveDatas(RootStage rootStage, Callback<Void> callback);

	boolean hasAlreadyFetchedLayoutSaveDatas(GameData gameData);

	boolean existsCropOnHatake(GameData gameData);

	T getLayoutSaveData(GameData gameData, int position);

	void saveCurrentLayout(RootStage rootStage, int position, String layoutName, Pixmap thumbimage, Callback<T> callback);

	void deleteLayoutSaveData(RootStage rootStage, T layout, Callback<Void> callback);

	void renameLayoutSaveData(RootStage rootStage, int position, String name, Callback<Void> callback);

	boolean loadLayoutSaveData(RootStage rootStage, FarmScene farmScene, T layout);

	Pixmap createPixmap(T layout);

	IntArray getAllFrameIds(GameData gameData);

	String getHelpUrl(int index, GameData gameData);

	int getUnlockDiaCost();

	void unlockFrame(GameData gameData, int frameId);

	IntArray getUnlockedFrameIds(GameData gameData);

	/**
	 * Minimal view of one saved layout, readable without knowing the implementing type.
	 */
	interface LayoutSaveData {
		String getLayoutName();

		int getFrameId();
	}

	/**
	 * onSuccess receives the saved layout for saves; for operations with no result the type is
	 * Void.
	 */
	interface Callback<T> {
		void onSuccess(T layout);

		void onFailure();
	}

}
