/*
 * Response to a limited-package purchase, carrying an array of coupons plus the sessionId and
 * cryptoKey inherited from ApiResponse; Jackson skips unknown JSON properties when reading it.
 */
package com.quatera.moo.api.purchase.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Coupon;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseLimitedPackageRes extends ApiResponse {

    public Coupon[] coupons;

    @Override
    public String toString() {
        // cryptoKey is an array, so it is printed element by element.
        return "PurchaseLimitedPackageRes{" +
                "coupons=" + Arrays.toString(coupons) +
                ", cryptoKey=" + Arrays.toString(cryptoKey) +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
