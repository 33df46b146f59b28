/*
 * Hands a tapped desktop deco's id to table placement; the shared base callback has already closed
 * the storage scene before this runs.
 */
package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Desktop decos: placed on a chosen table.
 */
public class HomeStorageDecoCallbackDeskTopImpl extends HomeStorageDecoCallbackImpl {
	@Override
	protected void startDeploy(RootStage rootStage, HomeScene homeScene, int id) {
		HomeDecoModel.startDeployDesktopDeco(rootStage, homeScene, id);
	}
}
