/*
 * Opens the Metaps offer wall on the UI thread, using the player's code as the user id. If the SDK
 * has not finished starting, a call only starts initialization, so the wall opens on a later call.
 */
package com.quatera.moo.reward;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.MetapsManager;

import net.metaps.sdk.Factory;

public class MetapsManagerImpl implements MetapsManager {
	private final AndroidLauncher launcher;
	private final RootStage rootStage;

	public MetapsManagerImpl(AndroidLauncher launcher, RootStage rootStage) {
		this.launcher = launcher;
		this.rootStage = rootStage;
	}

	@Override
	public void showOffers() {
		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				// On this path no offer wall is shown, and the caller gets no sign of that.
				if (!Factory.isInitializationFinished()) {
					boolean useDebugMode = PackageType.isDebugModePackage();

					// Passes 1 for debug packages and 0 for others.
					Factory.initialize(launcher, null, "METAPS_APP_ID", useDebugMode ? 1 : 0);
				} else {
					Logger.debug("metaps show offers");
					Factory.launchOfferWall(launcher, rootStage.gameData.coreData.code, "");
				}
			}
		});
	}
}
