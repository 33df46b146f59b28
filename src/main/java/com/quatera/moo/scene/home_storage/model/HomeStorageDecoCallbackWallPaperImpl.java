/*
 * Starts wallpaper placement for the tapped deco's id; the shared base callback has already closed
 * the storage scene before this is called.
 */
package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Wallpapers: put on the room's walls.
 */
public class HomeStorageDecoCallbackWallPaperImpl extends HomeStorageDecoCallbackImpl {
	@Override
	protected void startDeploy(RootStage rootStage, HomeScene homeScene, int id) {
		HomeBgDecoModel.startDeployWallpaperDeco(rootStage, homeScene, id);
	}
}
