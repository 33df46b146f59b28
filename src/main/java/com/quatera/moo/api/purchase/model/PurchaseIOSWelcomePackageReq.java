package com.quatera.moo.api.purchase.model;

/**
 * iOS form of the welcome package purchase request.
 */
public class PurchaseIOSWelcomePackageReq {
    public String code;
    public String clientVersion;
    public String transactionId;
    public byte[] receiptData;
}
