/*
 * Carries the data for a login bonus claim. It names the bonus and day, plus client identity and
 * version, save payloads as byte arrays, and lists of details, coupon details and video watch
 * histories. LoginBonusReceive turns it into JSON once in its constructor, so fields must be set
 * before that object is built.
 */
package com.quatera.moo.api.loginbonus.model;

import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.CouponDetail;
import com.quatera.moo.entity.VideoWatchHistory;

import java.util.Arrays;
import java.util.List;

/**
 * Unlike the model classes beside it, it has no JsonIgnoreProperties annotation.
 */
public class LoginBonusReceiveReq {
    public String code;
    public long loginBonusId;
    public int day;
    public String uuid;
    public String clientVersion;
    public int targetType;
    public CoreData coreData;
    /**
     * The four byte arrays are public and mutable; setting them after the LoginBonusReceive is
     * built does not change its stored JSON.
     */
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
        // Arrays.toString prints each byte array as a list of its values rather than an array
        // identity, so large payloads make this string long. A null array prints as "null".
        return "LoginBonusReceiveReq{" +
                "code='" + code + '\'' +
                ", loginBonusId=" + loginBonusId +
                ", day=" + day +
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
