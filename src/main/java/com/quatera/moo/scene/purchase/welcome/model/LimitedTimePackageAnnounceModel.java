/*
 * Wraps one LimitedPackage for the limited-time announcement view. It keeps the parent's
 * token-status check but takes its id, price mode, display text, deadline and item list from the
 * package rather than from the welcome-package manager.
 */
package com.quatera.moo.scene.purchase.welcome.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageItem;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

public class LimitedTimePackageAnnounceModel extends PackageAnnounceModel {
  private final LimitedPackage limitedPackage;

  public LimitedTimePackageAnnounceModel(GameData gameData, WelcomePackageManager.Type type) {
    super(gameData, type);
    // Always throws, so an instance can only come from the three-argument constructor that
    // supplies the package.
    throw new UnsupportedOperationException("must use: LimitedTimePackageAnnounceModel(GameData, Type, LimitedPackage )");
  }

  public LimitedTimePackageAnnounceModel(GameData gameData, WelcomePackageManager.Type type, LimitedPackage limitedPackage) {
    super(gameData, type);
    this.limitedPackage = limitedPackage;
  }

  public int getId() {
    return limitedPackage.id;
  }

  public boolean isPurchaseByRuby() {
    return limitedPackage.value > 0;
  }

  public boolean shouldFixTokenStatus() {
    // True only when the package has a non-empty store product id and the session token status is
    // neither 1 nor 2.
    return !limitedPackage.productId.isEmpty() && !this.isTokenStatusFixed();
  }

  @Override
  public long getTimeLimit() {
    // Reads endDate as seconds, adds one minute and converts to milliseconds to match the parent's
    // millisecond deadline; an endDate of 1000 gives 1,060,000.
    return (limitedPackage.endDate+60L) * 1000L;
  }

  public String getDisplayText(Lang lang) {
    return limitedPackage.getDisplayText(lang);
  }

  public LimitedPackage getEntiry() {
    return limitedPackage;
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
