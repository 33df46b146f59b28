/*
 * Routes a tapped carpet to floor placement; unlike the wall and table kinds it passes only the
 * game data, not the root stage.
 */
package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Carpets: placed on the floor.
 */
public class HomeStorageDecoCallbackFloorModeImpl extends HomeStorageDecoCallbackImpl {
	@Override
	protected void startDeploy(RootStage rootStage, HomeScene homeScene, int id) {
		HomeDecoModel.startDeployFloorMode(rootStage.gameData, homeScene, id);
	}
}
