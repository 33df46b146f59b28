/*
 * Wraps one deco that a ticket grants and answers questions about it from the static shop table:
 * its name, popup text, land restrictions and whether it has an effect. getCount adds up the
 * copies the player already has from three sources: storage, deco rewards waiting in the mailbox,
 * and placed decos on the farm and on the small island that could be stored. Every accessor looks
 * up the shop entry again by decoId, and every count rebuilds its lists, so nothing is cached.
 * equals and hashCode compare decoId and amount.
 */
package com.quatera.moo.scene.purchase.spticket.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.spticket.model.SPTicketTradeItem;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;

/**
 * SPチケットに含まれるアイテム
 */
public class SPTicketTradeItemModel {
  /** デコのID */
  public int decoId;
  /** デコの個数 */
  public int amount;

  /**
   * Copies decoId and amount; a null input throws at once rather than leaving a model with zero
   * fields.
   */
  public static SPTicketTradeItemModel createFrom(SPTicketTradeItem tradeItem) {
    if (tradeItem == null) {
      throw new IllegalArgumentException("item must not be null.");
    }
    SPTicketTradeItemModel ret = new SPTicketTradeItemModel();
    ret.decoId = tradeItem.decoId;
    ret.amount = tradeItem.amount;
    return ret;
  }

  public String getName(Lang lang) {
    return getShop().getName(lang);
  }

  private Shop getShop() {
    return ShopHolder.INSTANCE.findById(decoId);
  }

  /**
   * An item counts as functional when its shop entry's effect value is nonzero.
   */
  public boolean isFunctional() {
    return getShop().effect != 0;
  }

  public boolean isForOnlyAutumnLand() {
    return getShop().isForOnlyAutumnLand();
  }

  public boolean isForOnlySnowLand() {
    return getShop().isForOnlySnowLand();
  }

  public boolean isForOnlyNormalLand() {
    return getShop().isForOnlyNormalLand();
  }

  public String getPopupText(Lang lang) {
    return getShop().getPopupText(lang);
  }

  /**
   * Example: 2 in storage, one mailbox reward of 3, and 1 storable placed copy give 6. Each call
   * rebuilds the mailbox list and the farm and island searches.
   */
  public int getCount(RootStage rootStage) {
    int storage = UserDataManager.getStorage(rootStage.gameData, decoId);
    int mailbox = countDecosInMailbox(rootStage.gameData);
    int storableDecos = countStorableDecos(rootStage);

    return storage + mailbox + storableDecos;
  }

  /** 受取BOXにあるデコの数 */
  private int countDecosInMailbox(GameData gameData) {
    int count = 0;
    // The sum uses each reward's rewardCount rather than counting entries, and it skips entries
    // with a count of zero or less.
    for (final InfoData infoData : InfoManager.createInfoList(gameData)) {
      // 6 はデコの報酬タイプ
      if (infoData.rewardCount > 0 && infoData.rewardType == 6
          && infoData.rewardId == decoId) {
        count += infoData.rewardCount;
      }
    }
    return count;
  }

  /** 収納可能な配置のうち、このデコの数 */
  private int countStorableDecos(RootStage rootStage) {
    int count = 0;
    // Each placed tile whose id matches adds exactly one, whatever its size or position.
    for (final TileData tileData : getStorableDecos(rootStage)) {
      if (tileData.id != decoId) {
        continue;
      }
      count++;
    }
    return count;
  }

  /**
   * 農場と子島で収納可能な配置。
   */
  private Array<TileData> getStorableDecos(RootStage rootStage) {
    // Farm results come first, then island results; both lists go into one array so the caller can
    // count them in one pass.
    Array<TileData> tileDatas = new Array<>();
    tileDatas.addAll(getStorableDecosInFarm(rootStage));
    tileDatas.addAll(getStorableDecosInNyoroIsland(rootStage));
    return tileDatas;
  }

  /**
   * 農場で収納可能な配置を見つけて返す。
   */
  private Array<TileData> getStorableDecosInFarm(RootStage rootStage) {
    // A new FarmLogic is built on every call, and its search reads the player data from
    // rootStage.gameData.
    FarmLogic farmLogic = new FarmLogic(rootStage, null);
    return farmLogic.findStorableDeco(rootStage.gameData);
  }

  /**
   * 子島で収納可能な配置を見つけて返す。
   */
  private static Array<TileData> getStorableDecosInNyoroIsland(RootStage rootStage) {
    // Returning an empty array keeps the caller's addAll and count working unchanged when the
    // island has no tiles.
    if (rootStage.gameData.nyoroIslandTiles == null) {
      // 子島のタイルがnullなら処理しない
      return new Array<>();
    }
    NyoroIslandLogic nyoroIslandLogic = new NyoroIslandLogic(rootStage, null);
    return nyoroIslandLogic.findStorableDeco(rootStage.gameData);
  }

  /**
   * Combines amount and decoId in the usual multiply-by-31 form, so items that are equal under
   * equals hash the same.
   */
  @Override public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + amount;
    result = prime * result + decoId;
    return result;
  }

  @Override public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Comparing classes exactly means an instance of a subclass is never equal to a plain
    // instance.
    if (getClass() != obj.getClass()) {
      return false;
    }
    SPTicketTradeItemModel other = (SPTicketTradeItemModel) obj;
    if (amount != other.amount) {
      return false;
    }
    if (decoId != other.decoId) {
      return false;
    }
    return true;
  }

  @Override public String toString() {
    return "SPTicketTradeItemModel [decoId=" + decoId + ", amount=" + amount + "]";
  }
}
