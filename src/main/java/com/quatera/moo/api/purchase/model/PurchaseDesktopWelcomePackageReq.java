package com.quatera.moo.api.purchase.model;

/**
 * Desktop form of the welcome package purchase request.
 */
public class PurchaseDesktopWelcomePackageReq {
    public String code;
    public String clientVersion;
    public String receiptId;
    public String productId;
    public long purchaseDate;
}
