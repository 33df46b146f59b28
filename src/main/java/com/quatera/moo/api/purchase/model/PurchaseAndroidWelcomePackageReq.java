package com.quatera.moo.api.purchase.model;

/**
 * Android form of the welcome package purchase request.
 */
public class PurchaseAndroidWelcomePackageReq {
    public String code;
    public String clientVersion;
    public String signature;
    public String order;
}
