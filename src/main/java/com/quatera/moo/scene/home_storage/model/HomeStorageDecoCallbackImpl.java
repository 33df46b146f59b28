package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_storage.HomeStorageDecoCallback;
import com.quatera.moo.scene.home_storage.HomeStorageScene;
import com.quatera.moo.scene.home_storage.layout.HomeStorageDeco;

/**
 * Tapping a deco closes the storage and starts placing it in the room the way its kind is placed;
 * the info icon shows the deco's description.
 */
public abstract class HomeStorageDecoCallbackImpl implements HomeStorageDecoCallback {

	@Override
	public void onClickDeco(HomeStorageDeco deco) {
		final HomeStorageScene scene = deco.model.scene;
		scene.closeScene();
		startDeploy(deco.model.rootStage, scene.homeScene, deco.model.getId());
	}

	@Override
	public void onClickInfoIcon(HomeStorageDeco deco) {
		deco.model.scene.showDecoInfo(deco);
	}

	protected abstract void startDeploy(RootStage rootStage, HomeScene homeScene, int id);
}
