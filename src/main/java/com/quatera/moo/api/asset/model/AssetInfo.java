package com.quatera.moo.api.asset.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Describes one asset file. It is stored under
 * assets/&lt;type&gt;/&lt;clientVersion&gt;/v&lt;assetVersion&gt;/&lt;fileName&gt;.dat and decrypted
 * with secretKey and iv.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetInfo {

    /**
     * AssetDownloadManager.AssetType value
     */
    public int assetType;

    public String clientVersion;

    public int assetVersion;

    public String fileName;

    public String url;

    /**
     * Size in bytes. GameStarter replaces it with the Content-Length of a HEAD request.
     */
    public long fileSize;

    /**
     * MD5 of the file as a hex string.
     */
    public String hash;

    public String secretKey;

    public String iv;

    /**
     * The secret key is masked so that logging never prints it.
     */
    @Override
    public String toString() {
        return "AssetInfo{" +
                "assetType=" + assetType +
                ", clientVersion='" + clientVersion + '\'' +
                ", assetVersion=" + assetVersion +
                ", fileName='" + fileName + '\'' +
                ", url='" + url + '\'' +
                ", fileSize=" + fileSize +
                ", hash='" + hash + '\'' +
                ", secretKey='***'" +
                ", iv='" + iv + '\'' +
                '}';
    }
}
