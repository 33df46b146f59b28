/*
 * Lets a tapped curtain start window placement by its id; the shared base callback has already
 * closed the storage scene by then.
 */
package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Curtains: put on a chosen window.
 */
public class HomeStorageDecoCallbackCurtainImpl extends HomeStorageDecoCallbackImpl {
	@Override
	protected void startDeploy(RootStage rootStage, HomeScene homeScene, int id) {
		HomeBgDecoModel.startDeployWindowDeco(rootStage, homeScene, id);
	}
}
