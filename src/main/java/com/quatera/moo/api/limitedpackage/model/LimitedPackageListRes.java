/*
 * Response of the limited package list call. It holds the package list and the product list, plus
 * the session id and crypto key inherited from ApiResponse, which LimitedPackageList copies into
 * the session.
 */
package com.quatera.moo.api.limitedpackage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;
import java.util.List;

/**
 * 期間限定パック一覧APIのレスポンス
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LimitedPackageListRes extends ApiResponse {

    public List<LimitedPackage> limitedPackageList;
    public List<LimitedPackageProduct> limitedPackageProducts;

    @Override
    public String toString() {
        // The inherited cryptoKey is an array, so Arrays.toString prints its elements, and a null
        // key prints as null.
        return "LimitedPackageListRes{" +
                "limitedPackageList=" + limitedPackageList +
                ", limitedPackageProducts=" + limitedPackageProducts +
                ", cryptoKey=" + Arrays.toString(cryptoKey) +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
