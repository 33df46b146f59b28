package com.quatera.moo.api.asset.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetRes extends ApiResponse {

    /**
     * Every asset file of the client version, whether or not this device already holds it.
     */
    public AssetInfo[] assetList;
}
