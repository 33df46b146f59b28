package com.quatera.moo.api.spticket.model;

/**
 * itemIds are the SP ticket item ids the player holds or will receive.
 */
public class SPTicketReq {
    public String code;
    public String clientVersion;
    public int[] itemIds;
}
