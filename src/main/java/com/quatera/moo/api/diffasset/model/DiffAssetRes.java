/*
 * Reply to the asset-diff call. It holds the asset list plus the session id and key inherited from
 * ApiResponse, which DiffAsset copies into SessionData.
 */
package com.quatera.moo.api.diffasset.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiffAssetRes extends ApiResponse {

    /**
     * 更新
     */
    public DiffAssetInfo[] assetList;

    @Override
    public String toString() {
        // cryptoKey is always masked here, and a null assetList prints as null.
        return "DiffAssetRes{" +
                "assetList=" + Arrays.toString(assetList) +
                ", cryptoKey=***" +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
