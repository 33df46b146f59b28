/*
 * Grants a one-time collaboration coupon under the key peter when a given package is installed on
 * the device. The grant is skipped while the tutorial is in progress and when that key is already
 * among the user's collaborations, so repeated checks award the coupon once.
 */
package com.quatera.moo;

import android.content.pm.PackageManager;

import com.quatera.moo.framework.CollaborationManager;
import com.quatera.moo.framework.RootStage;

public class CollaborationManagerImpl implements CollaborationManager {

	private static final String PETER_PACKAGE = "com.quatera.android.peter";
	private AndroidLauncher androidLauncher;
	private RootStage rootStage;

	public CollaborationManagerImpl(AndroidLauncher androidLauncher_, RootStage rootStage_) {
		this.androidLauncher = androidLauncher_;
		this.rootStage = rootStage_;
	}

	@Override
	public void checkPeter() {
		if(isTutorial()) {
			return;
		}

		// すでにもらっていたら無視
		if (rootStage.gameData.userData.collaboration.contains("peter")) {
			return;
		}
		if (!isInstall(PETER_PACKAGE)) {
			return;
		}
		Logic.addCollaborationCoupon(rootStage.gameData, "peter");
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, which is reported as
	 * not installed.
	 */
	private boolean isInstall(String packageName) {
		try {
			androidLauncher.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	private boolean isTutorial() {
		// Progress strictly between 0 and 100 counts as in the tutorial, so 0 and 100 both allow
		// the grant.
		return rootStage.gameData.coreData.tutorial_progress > 0 && rootStage.gameData.coreData.tutorial_progress < 100;
	}
}
