package com.quatera.moo.api.purchase.model;

import com.quatera.moo.constant.Lang;

/**
 * iOS form of the ruby purchase request: the transaction id and the receipt data.
 */
public class PurchaseIOSReq {
    public String code;
    public Lang lang;
    public String clientVersion;
    public String transactionId;
    public byte[] receiptData;
}
