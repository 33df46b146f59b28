/*
 * Request body with the same fields as BonusReq, plus a serialCode.
 */
package com.quatera.moo.api.campaign.model;

public class PreRegistrationReq {
    public String code;
    public int targetType;
    public String clientVersion;
    public String serialCode;
}
