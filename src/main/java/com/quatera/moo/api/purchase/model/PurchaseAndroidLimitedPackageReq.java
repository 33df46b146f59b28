/*
 * Holds the fields of a limited-package purchase request from an Android client, where the
 * purchase is backed by a signature and an order string; toString lists every field.
 */
package com.quatera.moo.api.purchase.model;

public class PurchaseAndroidLimitedPackageReq {
    public String code;
    public String clientVersion;
    public long packageId;
    public String signature;
    public String order;

    @Override
    public String toString() {
        return "PurchaseAndroidLimitedPackageReq{" +
                "code='" + code + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", packageId=" + packageId +
                ", signature='" + signature + '\'' +
                ", order='" + order + '\'' +
                '}';
    }
}
