/*
 * Request body for a bonus call, carrying code, targetType and clientVersion.
 */
package com.quatera.moo.api.campaign.model;

public class BonusReq {
    public String code;
    public int targetType;
    public String clientVersion;
}
