/*
 * One mail entry with a message, a send time and an optional coupon. Equality and hash follow the
 * coupon, so entries whose coupons share an id are equal.
 */
package com.quatera.moo.api.mailbox.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.logic.DatetimeUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Mailbox {
  public Coupon coupon;
  public String message;
  public long sendDateTime;

  @Override
  public int hashCode() {
    // With no coupon the hash is 7; otherwise it is 77 plus the coupon's id-based hash.
    if(coupon != null) {
      return 7 * 11 + coupon.hashCode();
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
    Mailbox other = (Mailbox)obj;
    // An entry with no coupon is equal only to itself.
    if(coupon != null && coupon.equals(other.coupon)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    // sendDateTime is printed under the label startDate.
    return "Mailbox { " +
            "message:" + message + " " +
            "startDate:" + DatetimeUtils.formatDate(sendDateTime) + " " +
            coupon + " }";
  }
}
