/*
 * Platform in-app purchase contract: store setup for iOS or Android, price lookup reported through
 * QueryCallback, purchases reported through IapCallback, and receipt checks and resends. The
 * nested IapLogic maps a product ID to one of the three ProductType kinds using the game's session
 * data.
 */
package com.quatera.moo.framework.iap;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.WelcomePackageManager;

public interface IapManager {

    void initInAppPurchaseIOS();

    void initInAppPurchaseAndroid();

    void queryPurchasesAsync();

    void checkPurchaseAndroid();

    void queryPriceStrings(Array<String> productIdList, QueryCallback callback);

    void buyProduct(final String productId, IapCallback callback);

    boolean isProcessing(String productId);

    boolean canMakePayment();

    boolean hasRemainingReceiptOfTargetProduct(String productId);

    boolean hasRemainingReceiptOfLimitedPackage(LimitedPackage model);

    /**
     * レシートサーバーにての課金処理に失敗している端末上の未処理レシートをサーバーに送信
     */
    void sendRemainingReceipts();

    void sendRemainingReceipts(Runnable successCallback, Runnable failedCallback);

    enum ProductType {
        WELCOME_PACKAGE,
        RUBY,
        LIMITED_TIME_PACKAGE
    }

    /**
     * Holds the GameData whose sessionData supplies the limited-time package IDs and the ruby
     * products that getProductType checks.
     */
    class IapLogic {
        private final GameData gameData;

        public IapLogic(GameData gameData) {
            this.gameData = gameData;
        }

        /**
         * Checks run in a fixed order, so an ID matching several sources takes the first:
         * welcome-style packages, then limited-time packages, then ruby.
         */
        public ProductType getProductType(String productId) {

            WelcomePackageManager.Type type = WelcomePackageManager.getType(gameData, productId);
            // The welcome, limited1 and limited2 types all count as WELCOME_PACKAGE.
            if (type == WelcomePackageManager.Type.welcome || type == WelcomePackageManager.Type.limited1 || type == WelcomePackageManager.Type.limited2) {
                return ProductType.WELCOME_PACKAGE;
            }
            // The false argument makes libGDX Array.contains compare with equals() rather than
            // identity, so an equal but distinct String still matches.
            boolean isLimitedTimePackage = WelcomePackageManager.getLimitedTimePackageProductIds(gameData.sessionData).contains(productId, false);
            if (isLimitedTimePackage) {
                return ProductType.LIMITED_TIME_PACKAGE;
            }
            if (gameData.sessionData.rubyHolder.findByProductId(productId) != null) {
                return ProductType.RUBY;
            }
            // An ID that matches none of the three sources throws rather than defaulting, so every
            // caller must pass a known product ID.
            throw new IllegalArgumentException("プロダクト ID が不正: " + productId);
        }
    }
}
