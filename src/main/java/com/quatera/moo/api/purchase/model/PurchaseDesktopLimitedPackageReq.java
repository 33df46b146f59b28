/*
 * Holds the fields of a limited-package purchase request from a desktop client, where the purchase
 * is backed by a receipt id, a product id and a purchase date.
 */
package com.quatera.moo.api.purchase.model;

public class PurchaseDesktopLimitedPackageReq {
    public String code;
    public String clientVersion;
    public long packageId;
    public String receiptId;
    public String productId;
    /**
     * A raw long with no unit given here; toString prints it unquoted, unlike the string fields.
     */
    public long purchaseDate;

    @Override
    public String toString() {
        return "PurchaseDesktopLimitedPackageReq{" +
                "code='" + code + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", packageId=" + packageId +
                ", receiptId='" + receiptId + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseDate=" + purchaseDate +
                '}';
    }
}
