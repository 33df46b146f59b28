/*
 * Request body that the RouletteRun constructor serializes to JSON: a roulette id and count
 * alongside the same client, core data, byte blob, history list and save mode fields that
 * CoordinatePurchaseReq carries.
 */
package com.quatera.moo.api.deco.model;

import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.CouponDetail;
import com.quatera.moo.entity.VideoWatchHistory;

import java.util.List;

public class RouletteReq {

	public String code;
	public String uuid;
	public String clientVersion;
	public int targetType;
	public String rouletteId;
	public int count;
	public CoreData coreData;
	public byte[] userData;
	public byte[] tiles;
	public byte[] homeData;
	public byte[] islandTiles;
	public List<ApiDetail> details;
	public List<CouponDetail> couponDetails;
	public List<VideoWatchHistory> videoWatchHistories;
	public int saveMode;

}
