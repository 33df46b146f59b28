/*
 * Carries the request body for the asset-diff call. DiffAsset turns it into JSON once, in its
 * constructor, before any connection is made.
 */
package com.quatera.moo.api.diffasset.model;

public class DiffAssetReq {

    public String code;

    /**
     * 解像度
     */
    public int resolutionType;

    /**
     * クライアントバージョン
     */
    public String clientVersion;

    @Override
    public String toString() {
        return "DiffAssetReq{" +
                "code='" + code + '\'' +
                ", resolutionType=" + resolutionType +
                ", clientVersion='" + clientVersion + '\'' +
                '}';
    }
}
