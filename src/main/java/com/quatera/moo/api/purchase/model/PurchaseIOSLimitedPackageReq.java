/*
 * Holds the fields of a limited-package purchase request from an iOS client, where the purchase is
 * backed by a transaction id and raw receipt bytes.
 */
package com.quatera.moo.api.purchase.model;

import java.util.Arrays;

public class PurchaseIOSLimitedPackageReq {
    public String code;
    public String clientVersion;
    public long packageId;
    public String transactionId;
    public byte[] receiptData;

    @Override
    public String toString() {
        // Arrays.toString prints receiptData as a decimal byte list, so {1, 2} becomes "[1, 2]",
        // and an unset array prints as "null".
        return "PurchaseIOSLimitedPackageReq{" +
                "code='" + code + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", packageId=" + packageId +
                ", transactionId='" + transactionId + '\'' +
                ", receiptData=" + Arrays.toString(receiptData) +
                '}';
    }
}
