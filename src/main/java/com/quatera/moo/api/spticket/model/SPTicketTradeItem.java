/*
 * One trade option: the decoration id and how many of it are given.
 */
package com.quatera.moo.api.spticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SPTicketTradeItem {
    public int decoId;
    public int amount;
}
