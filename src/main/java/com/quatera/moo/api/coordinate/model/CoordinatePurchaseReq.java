/*
 * Carries the fields of a coordinate pack purchase: the pack id, client identity, the player's
 * core data, four raw byte blobs, detail, coupon and video history lists and a save mode. toString
 * renders each byte array element by element through Arrays.toString, so its output grows with the
 * size of those blobs.
 */
package com.quatera.moo.api.coordinate.model;

import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.CouponDetail;
import com.quatera.moo.entity.VideoWatchHistory;

import java.util.Arrays;
import java.util.List;

public class CoordinatePurchaseReq {

	public String code;
	public String uuid;
	public String coordinatePackId;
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
		// A null byte array prints as null rather than failing, because Arrays.toString accepts
		// null.
		return "CoordinatePurchaseReq{" +
				"code='" + code + '\'' +
				", uuid='" + uuid + '\'' +
				", coordinatePackId='" + coordinatePackId + '\'' +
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
