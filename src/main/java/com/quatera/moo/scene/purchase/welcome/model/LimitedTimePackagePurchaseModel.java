/*
 * Holds one LimitedPackage for the purchase dialog, exposing its price, product id and texts,
 * computing how much ruby is missing, and turning its items into coupons or icon entries.
 * Purchases go through WelcomePackageManager: a start call runs first, then the purchase call with
 * callbacks wrapped so that success also completes the package purchase. Store availability and
 * transfer checks come from the parent.
 */
package com.quatera.moo.scene.purchase.welcome.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageItem;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

public class LimitedTimePackagePurchaseModel extends PackagePurchaseModel {
  private final LimitedPackage limitedPackage;

  public LimitedTimePackagePurchaseModel(GameData gameData, IapManager iapManager, WelcomePackageManager.Type type) {
    super(gameData, iapManager, type);
    // Always throws; only the constructor taking a LimitedPackage builds a usable instance.
    throw new UnsupportedOperationException("must use: LimitedTimePackageAnnounceModel(GameData, Type, LimitedPackage )");
  }

  public LimitedTimePackagePurchaseModel(GameData gameData, IapManager iapManager, WelcomePackageManager.Type type, LimitedPackage limitedPackage) {
    super(gameData, iapManager, type);
    this.limitedPackage = limitedPackage;
  }

  public int getId() {
    return limitedPackage.id;
  }

  public int getValue() {
    return limitedPackage.value;
  }

  public String getProductId() {
    return limitedPackage.productId;
  }

  public boolean isPurchaseByRuby() {
    return limitedPackage.value > 0;
  }

  public String getConfirmText(Lang lang) {
    return limitedPackage.getConfirmText(lang);
  }

  public String getCautionText(Lang lang) {
    return limitedPackage.getCautionText(lang);
  }

  public int getShortRuby() {
    // Ruby the player still lacks, floored at zero: a value of 500 with 320 owned gives 180, and
    // with 600 owned gives 0.
    return Math.max(limitedPackage.value - gameData.coreData.ruby, 0);
  }

  public void purchase(RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
    // The start step runs before the purchase request, and the request only receives the caller's
    // callbacks in wrapped form.
    WelcomePackageManager.startLimitedTimePackagePurchase(rootStage);
    WelcomePackageManager.purchaseLimitedTimePackage(rootStage, limitedPackage, newOnSuccessRunnable(rootStage, onSuccess), newOnFailureRunnable(rootStage, onFailure));
  }

  private Runnable newOnSuccessRunnable(final RootStage rootStage, final Runnable onSuccess) {
    return new Runnable() {
      @Override
      public void run() {
        // Marks the package purchase complete before handing control to the caller's success
        // callback.
        WelcomePackageManager.completePackagePurchase(rootStage);
        onSuccess.run();
      }
    };
  }

  private Runnable newOnFailureRunnable(final RootStage rootStage, final Runnable onFailure) {
    return new Runnable() {
      @Override
      public void run() {
        // Failure adds no manager step and just forwards to the caller's callback.
        onFailure.run();
      }
    };
  }

  public Coupon[] toCoupons() {
    // Builds one coupon per package item in the items' order, so index i of the result matches
    // item i.
    Coupon[] arr = new Coupon[limitedPackage.items.size()];
    for (int i = 0; i < limitedPackage.items.size(); i++) {
      arr[i] = toCoupon(limitedPackage.items.get(i));
    }
    return arr;
  }

  private Coupon toCoupon(LimitedPackageItem item) {
    // Copies only presentType, presentCode and value; any other Coupon fields keep the values a
    // new Coupon starts with.
    Coupon coupon = new Coupon();
    coupon.presentType = item.presentType;
    coupon.presentCode = item.presentCode;
    coupon.value = item.value;
    return coupon;
  }

  @Override
  public Array<WelcomePackageItemIcon.IWelcomePackage> getPackages() {
    Array<WelcomePackageItemIcon.IWelcomePackage> array = new Array<>();
    for (LimitedPackageItem lpi : limitedPackage.items) {
      array.add(lpi);
    }
    return array;
  }
}
