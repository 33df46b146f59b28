/*
 * Request body for the sale call, carrying only code and targetType.
 */
package com.quatera.moo.api.campaign.model;

public class SaleReq {
    public String code;
    public int targetType;
}
