/*
 * Wraps one shop entry for the limited roulette screen. It classifies the entry once, at
 * construction, into a rarity tier by comparing its rare code with the constants in LimitedModel.
 * From that tier it derives a language-specific rare icon key, and separately reports whether the
 * entry has a nonzero effect.
 */
package com.quatera.moo.scene.limited.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.RootStage;

public class LimitedItemModel {
  public final Shop shop;
  public final Rarity rarity;

  public LimitedItemModel(final Shop shop) {
    this.shop = shop;
    this.rarity = getRarity();
  }

  public enum Rarity {
    NORMAL,
    RARE,
    SUPER_RARE
  }

  private Rarity getRarity() {
    return getRarity(this.shop);
  }

  /**
   * Only codes 2 and 3 map to RARE and SUPER_RARE; 0, 1 and any unknown code fall back to NORMAL,
   * which yields an empty icon key.
   */
  public static Rarity getRarity(final Shop shop) {
    if (shop.rare == LimitedModel.RARE) {
      return Rarity.RARE;
    } else if (shop.rare == LimitedModel.SUPER_RARE) {
      return Rarity.SUPER_RARE;
    } else {
      return Rarity.NORMAL;
    }
  }

  public String getRareIconImageKey(RootStage rootStage) {
    final Lang lang = rootStage.gameData.sessionData.lang;
    if (rarity == Rarity.RARE) {
      return "roulette_popup_rare" + "_" + lang.name().toLowerCase();
    } else if (rarity == Rarity.SUPER_RARE) {
      return "roulette_popup_superrare" + "_" + lang.name().toLowerCase();
    } else {
      return "";
    }
  }

  public boolean isFunctional() {
    return shop.effect != 0;
  }

}
