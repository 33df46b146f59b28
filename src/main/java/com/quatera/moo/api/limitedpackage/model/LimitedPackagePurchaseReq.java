/*
 * Request body for the limited package purchase call. It carries the package id and code, a uuid
 * and client version, a target type and core data. It also holds byte arrays for user, tile, home
 * and island data, three lists and a save mode.
 */
package com.quatera.moo.api.limitedpackage.model;

import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.CouponDetail;
import com.quatera.moo.entity.VideoWatchHistory;

import java.util.Arrays;
import java.util.List;

public class LimitedPackagePurchaseReq {
    public String code;
    public long packageId;
    public String uuid;
    public String clientVersion;
    public int targetType;
    public CoreData coreData;
    public byte[] userData;
    public byte[] tiles;
    public byte[] homeData;
    public byte[] islandTiles;
    public List<ApiDetail> details;
    public List<CouponDetail> couponDetails;
    public List<VideoWatchHistory> videoWatchHistories;
    public int saveMode;

    @Override
    public String toString() {
        // Arrays.toString prints each byte array's contents rather than the array's type and hash
        // code, and null arrays and lists print as null.
        return "LimitedPackagePurchaseReq{" +
                "code='" + code + '\'' +
                ", packageId=" + packageId +
                ", uuid='" + uuid + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", targetType=" + targetType +
                ", coreData=" + coreData +
                ", userData=" + Arrays.toString(userData) +
                ", tiles=" + Arrays.toString(tiles) +
                ", homeData=" + Arrays.toString(homeData) +
                ", islandTiles=" + Arrays.toString(islandTiles) +
                ", details=" + details +
                ", couponDetails=" + couponDetails +
                ", videoWatchHistories=" + videoWatchHistories +
                ", saveMode=" + saveMode +
                '}';
    }
}
