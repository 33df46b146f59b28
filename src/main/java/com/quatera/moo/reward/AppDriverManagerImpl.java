/*
 * Opens the AppDriver offer wall for the current player. It picks the media id by package type,
 * then makes the SDK call on the UI thread with the launcher activity and the player's code.
 */
package com.quatera.moo.reward;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.AppDriverManager;

import net.adways.appdriver.sdk.ADAService;

public class AppDriverManagerImpl implements AppDriverManager {
	private final AndroidLauncher androidLauncher;
	private final RootStage rootStage;

	public AppDriverManagerImpl(AndroidLauncher androidLauncher, RootStage rootStage) {
		this.androidLauncher = androidLauncher;
		this.rootStage = rootStage;
	}

	@Override
	public void showOffers() {
		final int offerWallMediaId;
		// Debug packages use one media id and all other packages use the other.
		if (PackageType.isDebugModePackage()) {
			offerWallMediaId = 2790;
		} else {
			offerWallMediaId = 4158;
		}

		// The SDK call is sent to the UI thread, and the game data is read there when it runs.
		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				ADAService.openOfferWall(androidLauncher, offerWallMediaId, rootStage.gameData.coreData.code);
			}
		});
	}
}
