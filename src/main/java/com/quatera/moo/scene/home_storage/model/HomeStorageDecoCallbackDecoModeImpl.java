package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Furniture (normal, table, chair): placed on the room tiles.
 */
public class HomeStorageDecoCallbackDecoModeImpl extends HomeStorageDecoCallbackImpl {
	@Override
	protected void startDeploy(RootStage rootStage, HomeScene homeScene, int id) {
		HomeDecoModel.startDeployDecoMode(rootStage.gameData, homeScene, id);
	}
}
