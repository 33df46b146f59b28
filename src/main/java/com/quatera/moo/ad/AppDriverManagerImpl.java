/*
 * Opens the AppDriver offer wall for the current player. showOffers picks a media id by whether
 * the package is a debug build, then posts the call to the UI thread with the launcher activity
 * and the player's code from core data.
 */
package com.quatera.moo.ad;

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
        // Declared final so the anonymous Runnable below can read it.
        final int mediaId = PackageType.isDebugModePackage() ? 2790 : 4158;

        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                ADAService.openOfferWall(androidLauncher, mediaId, rootStage.gameData.coreData.code);
            }
        });
    }
}
