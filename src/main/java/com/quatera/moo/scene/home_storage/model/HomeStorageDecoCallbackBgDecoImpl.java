package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Wall ornaments: put in a chosen wall slot.
 */
public class HomeStorageDecoCallbackBgDecoImpl extends HomeStorageDecoCallbackImpl {
	@Override
	protected void startDeploy(RootStage rootStage, HomeScene homeScene, int id) {
		HomeBgDecoModel.startDeployBgDeco(rootStage, homeScene, id);
	}
}
