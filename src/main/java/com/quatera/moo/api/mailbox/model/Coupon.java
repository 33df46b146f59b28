/*
 * Holds one coupon as Jackson maps it, with a title and a message for each of four languages, a
 * validity window, what it grants and an order id. Identity rests on id alone: equals and hashCode
 * read only that field, so two coupons with the same id match in sets and maps whatever their
 * other fields hold.
 */
package com.quatera.moo.api.mailbox.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.logic.DatetimeUtils;

/**
 * Unknown JSON properties are skipped instead of failing the whole read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon {
  public String id;

  public String titleJa;
  public String messageJa;
  public String titleEn;
  public String messageEn;
  public String titleZhTw;
  public String messageZhTw;
  public String titleTh;
  public String messageTh;

  public long startDate;
  public long endDate;

  public int presentType;
  public String presentCode;
  public int reasonCode;
  public String reason;
  public long value;

  public String orderId;

  @Override
  public int hashCode() {
    // With a null id every coupon hashes to 7; otherwise 7 * 23 = 161 is added to the id's hash,
    // so equal ids always give equal hashes.
    if(id != null) {
      return 7 * 23 + id.hashCode();
    } else {
      return 7;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if(obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    Coupon other = (Coupon)obj;
    // A coupon with a null id is equal only to itself, even when compared with another coupon
    // whose id is also null.
    if(id != null && id.equals(other.id)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    // Leaves out id and orderId; both dates are printed through DatetimeUtils.formatDate.
    return "Coupon { " +
            "titleJa:" + titleJa + " " +
            "messageJa:" + messageJa + " " +
            "titleEn:" + titleEn + " " +
            "messageEn:" + messageEn + " " +
            "titleZhTw:" + titleZhTw + " " +
            "messageZhTw:" + messageZhTw + " " +
            "titleTh:" + titleTh + " " +
            "messageTh:" + messageTh + " " +
            "startDate:" + DatetimeUtils.formatDate(startDate) + " " +
            "endDate:" + DatetimeUtils.formatDate(endDate) + " " +
            "presentType:" + presentType + " " +
            "presentCode:" + presentCode + " " +
            "reasonCode:" + reasonCode + " " +
            "reason:" + reason + " " +
            "value:" + value + " }";
  }

  public String getTitle(Lang lang) {
    // Any Lang outside the four cases gets the English title; a null lang throws
    // NullPointerException from the enum switch.
    switch(lang) {
      case JA: return titleJa;
      case EN: return titleEn;
      case ZH_TW: return titleZhTw;
      case TH: return titleTh;
      default: return titleEn;
    }
  }

  public String getMessage(Lang lang) {
    // Same fallback as getTitle: unmatched languages get the English message.
    switch(lang) {
      case JA: return messageJa;
      case EN: return messageEn;
      case ZH_TW: return messageZhTw;
      case TH: return messageTh;
      default: return messageEn;
    }
  }
}
