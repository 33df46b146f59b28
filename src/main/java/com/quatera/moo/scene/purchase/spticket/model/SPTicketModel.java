/*
 * Turns one ticket record from the API into a model and answers time questions about it: whether
 * it is active, whether to warn that its end is near, and whether it has expired. All three checks
 * treat the end as endDate plus 60 seconds, converted to milliseconds, so the minute that endDate
 * names still counts. The ticket's conversion fields also become an InfoData, which InfoModel uses
 * to name the reward the ticket turns into.
 */
package com.quatera.moo.scene.purchase.spticket.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.spticket.model.SPTicketData;
import com.quatera.moo.api.spticket.model.SPTicketTradeItem;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.scene.info.model.InfoModel;

import java.util.concurrent.TimeUnit;

public class SPTicketModel {
  public int itemId;
  /** 開始時刻（秒） */
  public long startDate;
  /** 終了時刻（秒） */
  public long endDate;
  /** 終了の何時間前から通知するか */
  public int alertHour;
  /** 交換先の報酬タイプ */
  public int convertType;
  /** 交換先の報酬ID（数値でなければ0として扱う） */
  public String convertCode;
  /** 交換先の報酬の個数 */
  public int convertValue;
  /** SPチケットの中に含まれるアイテム */
  public Array<SPTicketTradeItemModel> tradeItems;

  /**
   * Copies each scalar field and builds each trade item through SPTicketTradeItemModel.createFrom,
   * which rejects null elements, so the tradeItems array and every entry in it must be non-null.
   */
  public static SPTicketModel createFrom(SPTicketData spTicketData) {
    if (spTicketData == null) {
      throw new IllegalArgumentException("spTicketData must not be null.");
    }
    SPTicketModel ret = new SPTicketModel();
    ret.itemId = spTicketData.itemId;
    ret.startDate = spTicketData.startDate;
    ret.endDate = spTicketData.endDate;
    ret.alertHour = spTicketData.alertHour;
    ret.convertType = spTicketData.convertType;
    ret.convertCode = spTicketData.convertCode;
    ret.convertValue = spTicketData.convertValue;
    ret.tradeItems = new Array<>(spTicketData.tradeItems.length);
    for (final SPTicketTradeItem item : spTicketData.tradeItems) {
      final SPTicketTradeItemModel model = SPTicketTradeItemModel.createFrom(item);
      ret.tradeItems.add(model);
    }
    return ret;
  }

  /** 指定日時SPチケットが有効か？ */
  public boolean isEnabled(long currentMillis) {

    long startMillis = TimeUnit.SECONDS.toMillis(startDate);
    // The 60 seconds pad the end: endDate=1000 gives endMillis=1,060,000, so at
    // currentMillis=1,059,999 the ticket is still enabled.
    long endMillis = TimeUnit.SECONDS.toMillis(endDate + 60);

    // 開始日時に達していて、終了日時になっていない
    return (startMillis <= currentMillis) && (currentMillis < endMillis);
  }

  /** 指定日時SPチケットの通知をするか？ */
  public boolean shouldAlert(long currentMillis) {
    if (!isEnabled(currentMillis)) {
      return false;
    }

    // With alertHour=24, a call 20 hours before the padded end moves alertMillis 4 hours past it,
    // so the check returns true; an alertHour of 0 only holds at the exact end, which isEnabled
    // has already excluded.
    long alertMillis = currentMillis + TimeUnit.HOURS.toMillis(alertHour);
    long endMillis = TimeUnit.SECONDS.toMillis(endDate + 60);
    return alertMillis >= endMillis;
  }

  /**
   * Uses the same padded end but ignores startDate, so a ticket that has not started yet is
   * neither enabled nor expired.
   */
  public boolean hasExpired(long currentMillis) {
    long endMillis = TimeUnit.SECONDS.toMillis(endDate + 60);
    return currentMillis >= endMillis;
  }

  public String getConvertItemName(Lang lang) {
    return toInfoModel(lang).getName();
  }

  private InfoModel toInfoModel(Lang lang) {
    InfoData infoData = toInfoData();
    return new InfoModel(infoData, lang);
  }

  /**
   * Only type, id and count are filled, which is what name lookup through InfoModel reads from
   * here.
   */
  private InfoData toInfoData() {
    InfoData infoData = new InfoData();
    infoData.rewardType = convertType;
    infoData.rewardId = stringToInt(convertCode);
    infoData.rewardCount = convertValue;
    return infoData;
  }

  /**
   * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
   * both give 0.
   */
  private int stringToInt(String str) {
    try {
      return Integer.parseInt(str);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  @Override public String toString() {
    return "SPTicketModel [itemId=" + itemId
        + ", startDate=" + startDate
        + ", endDate=" + endDate
        + ", alertHour=" + alertHour
        + ", convertType=" + convertType
        + ", convertCode=" + convertCode
        + ", convertValue=" + convertValue
        + ", tradeItems=" + tradeItems + "]";
  }
}
