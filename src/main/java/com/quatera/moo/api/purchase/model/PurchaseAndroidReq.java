package com.quatera.moo.api.purchase.model;

import com.quatera.moo.constant.Lang;

/**
 * Android form of the ruby purchase request. The signature and order strings of the receipt are
 * passed along as given.
 */
public class PurchaseAndroidReq {
    public String code;
    public Lang lang;
    public String clientVersion;
    public String signature;
    public String order;

    @Override
    public String toString() {
        return "PurchaseAndroidReq{" +
                "code='" + code + '\'' +
                ", lang=" + lang +
                ", clientVersion='" + clientVersion + '\'' +
                ", signature='" + signature + '\'' +
                ", order='" + order + '\'' +
                '}';
    }
}
