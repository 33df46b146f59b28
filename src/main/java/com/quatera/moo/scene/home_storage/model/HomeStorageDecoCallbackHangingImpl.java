/*
 * Sends a tapped hanging deco's id to hanging-slot placement; the shared base callback closes the
 * storage scene before this is called.
 */
package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Hanging decos: put in a chosen hanging slot.
 */
public class HomeStorageDecoCallbackHangingImpl extends HomeStorageDecoCallbackImpl {
	@Override
	protected void startDeploy(RootStage rootStage, HomeScene homeScene, int id) {
		HomeBgDecoModel.startDeployHangingDeco(rootStage, homeScene, id);
	}
}
