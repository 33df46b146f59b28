package com.quatera.moo.api.asset.model;

/**
 * Asks for the asset files of this client version at one resolution
 * (AssetDownloadManager.Resolution).
 */
public class AssetReq {

    public String code;

    public int resolutionType;

    public String clientVersion;
}
