/*
 * Holds every ticket model built from the API array and finds tickets by item id, optionally
 * keeping only those active at a given time. A null array gives an empty model, while a null entry
 * throws inside SPTicketModel.createFrom.
 */
package com.quatera.moo.scene.purchase.spticket.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.spticket.model.SPTicketData;

public class SPTicketsModel {
  /** 各SPチケットの情報 */
  public Array<SPTicketModel> tickets = new Array<>();

  public static SPTicketsModel createFrom(SPTicketData[] spTicketDatas) {
    if (spTicketDatas == null) {
      return new SPTicketsModel();
    }
    SPTicketsModel ret = new SPTicketsModel();
    for (final SPTicketData spTicketData : spTicketDatas) {
      final SPTicketModel model = SPTicketModel.createFrom(spTicketData);
      ret.tickets.add(model);
    }
    return ret;
  }


  /**
   * Returns the first ticket whose itemId matches, or null if none does; later duplicates are
   * never reached.
   */
  public SPTicketModel getSPTicket(int itemId) {
    for (final SPTicketModel model : tickets) {
      if (model.itemId == itemId) {
        return model;
      }
    }
    return null;
  }

  /**
   * Always returns a new array, empty when there are no tickets, so callers can iterate without a
   * null check.
   */
  public Array<SPTicketModel> getEnabledSPTicket(long currentMillis) {
    Array<SPTicketModel> enabledSPTickets = new Array<>();
    if (tickets == null) {
      return enabledSPTickets;
    }
    for (final SPTicketModel model : tickets) {
      if (model.isEnabled(currentMillis)) {
        enabledSPTickets.add(model);
      }
    }
    return enabledSPTickets;
  }

  public boolean isEnabledSPTicket(int itemId) {
    // Uses the device clock; the overload below lets callers pass a fixed time instead.
    return isEnabledSPTicket(itemId, System.currentTimeMillis());
  }

  public boolean isEnabledSPTicket(int itemId, long currentTimeMillis) {
    for (final SPTicketModel model : getEnabledSPTicket(currentTimeMillis)) {
      if (model.itemId == itemId) {
        return true;
      }
    }
    return false;
  }

  @Override public String toString() {
    return "SPTicketsModel [tickets=" + tickets + "]";
  }
}
