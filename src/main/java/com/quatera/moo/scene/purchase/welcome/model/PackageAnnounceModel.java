/*
 * Supplies the welcome-package announcement with its item list from WelcomePackageManager for the
 * stored type, a token-status check, and a deadline seven days after the recorded package start.
 */
package com.quatera.moo.scene.purchase.welcome.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

import java.util.concurrent.TimeUnit;

public class PackageAnnounceModel {
    private final GameData gameData;
    private final WelcomePackageManager.Type type;

    public PackageAnnounceModel(GameData gameData, WelcomePackageManager.Type type) {
        this.gameData = gameData;
        this.type = type;
    }

    public boolean isTokenStatusFixed() {
        // Status 1 and status 2 both count as fixed; any other value does not.
        return (gameData.sessionData.tokenStatus == 1 || gameData.sessionData.tokenStatus == 2);
    }

    public Array<WelcomePackageItemIcon.IWelcomePackage> getPackages() {
        final Array<WelcomePackageItemIcon.IWelcomePackage> array = new Array<>();
        for (WelcomePackageItemIcon.IWelcomePackage wpi : WelcomePackageManager.getPackages(gameData, type)) {
            array.add(wpi);
        }
        return array;
    }

    public WelcomePackageManager.Type getWelcomePackageType() {
        return type;
    }

    public long getTimeLimit() {
        // Deadline in milliseconds; a start of 0 gives 604,800,000.
        return gameData.userData.welcome_package_start + TimeUnit.DAYS.toMillis(7);
    }
}
