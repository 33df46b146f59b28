/*
 * Backs the welcome-package purchase dialog. It lists the package items for its type and decides
 * whether buying is allowed from store availability and the session token status.
 */
package com.quatera.moo.scene.purchase.welcome.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

public class PackagePurchaseModel {
    protected final GameData gameData;
    public final WelcomePackageManager.Type type;
    private final boolean iapAvailability;

    public PackagePurchaseModel(GameData gameData, IapManager iapManager, WelcomePackageManager.Type type) {
        this.gameData = gameData;
        this.type = type;
        // Store availability is read once here, so later calls to canMakePayment return this
        // cached answer.
        this.iapAvailability = iapManager.canMakePayment();
    }

    public Array<WelcomePackageItemIcon.IWelcomePackage> getPackages() {
        final Array<WelcomePackageItemIcon.IWelcomePackage> array = new Array<>();
        for (WelcomePackageItemIcon.IWelcomePackage wpi : WelcomePackageManager.getPackages(gameData, type)) {
            array.add(wpi);
        }
        return array;
    }

    public boolean canMakePayment() {
        return iapAvailability;
    }

    public boolean isUnderTransfer() {
        // Any status other than 2 counts as a transfer in progress, including status 1, which the
        // announce model treats as fixed.
        return gameData.sessionData.tokenStatus != 2;
    }

    public boolean canPurchase() {
        // Buying needs both a payment-capable store and token status 2.
        return this.canMakePayment() && !isUnderTransfer();
    }
}
