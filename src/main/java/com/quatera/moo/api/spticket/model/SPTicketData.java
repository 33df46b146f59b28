package com.quatera.moo.api.spticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Terms of one SP ticket item: when it can be exchanged, what it turns into when it expires
 * (convertType, convertCode, convertValue), and the decorations it can be traded for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SPTicketData {
    public int itemId;
    public long startDate;
    public long endDate;
    public int alertHour;
    public int convertType;
    public String convertCode;
    public int convertValue;
    public SPTicketTradeItem[] tradeItems;
}
