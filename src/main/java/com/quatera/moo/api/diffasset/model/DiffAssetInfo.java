/*
 * Holds one entry of the asset list in a DiffAssetRes, filled by Jackson from the decoded reply.
 * Because of the class annotation, unknown JSON properties are skipped rather than failing the
 * mapping.
 */
package com.quatera.moo.api.diffasset.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiffAssetInfo {

    /**
     * アセット一括更新記録ID
     */
    public long   id;

    /**
     * 解像度
     */
    public int    resolutionType;

    /**
     * アセットタイプ
     */
    public int    assetType;

    /**
     * アセットグループ
     */
    public int    assetGroup;

    /**
     * クライアントバージョン
     */
    public String clientVersion;

    /**
     * リビジョン
     */
    public int revision;

    /**
     * 更新ファイル　URL
     */
    public String url;

    /**
     * 更新ファイル　秘密鍵
     */
    public String secretKey;

    /**
     * 更新ファイル　IV
     */
    public String iv;

    /**
     * 更新ファイル　サイズ
     */
    public long   fileSize;

    /**
     * 更新ファイル　ハッシュ値
     */
    public String hash;

    @Override
    public String toString() {
        // Prints secretKey as *** instead of its value. DiffAssetRes lists each entry through
        // Arrays.toString, so logging a DiffAssetRes keeps this key out of the log. Every other
        // field, iv included, is printed as is.
        return "DiffAssetInfo{" +
                "id=" + id +
                ", resolutionType=" + resolutionType +
                ", assetType=" + assetType +
                ", assetGroup=" + assetGroup +
                ", clientVersion='" + clientVersion + '\'' +
                ", revision=" + revision +
                ", url='" + url + '\'' +
                ", secretKey='***'" +
                ", iv='" + iv + '\'' +
                ", fileSize=" + fileSize +
                ", hash='" + hash + '\'' +
                '}';
    }
}
