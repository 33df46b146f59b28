/*
 * Request body for TicketHistory: a code plus limit and offset values, serialized by asJson;
 * toString prints all three.
 */
package com.quatera.moo.api.ticket.model;

public class TicketHistoryReq {
    public String code;
    public int limit;
    public int offset;

    @Override public String toString() {
        return "TicketHistoryReq{" +
                "code='" + code + '\'' +
                ", limit=" + limit +
                ", offset=" + offset +
                '}';
    }
}
