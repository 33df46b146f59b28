package com.quatera.moo.api.purchase.model;

import com.quatera.moo.constant.Lang;

/**
 * Desktop form of the ruby purchase request. receiptId, productId and purchaseDate take the place
 * of the Android signature and order fields.
 */
public class PurchaseDesktopReq {
    public String code;
    public Lang lang;
    public String clientVersion;
    public String receiptId;
    public String productId;
    public long purchaseDate;
}
