/*
 * Plain holder of public fields with no methods of its own. It opens with the same twelve fields
 * as HelpProcessReq and HelpRequestReq, then five more follow.
 */
package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.CouponDetail;
import com.quatera.moo.entity.VideoWatchHistory;

import java.util.List;

/**
 * Unknown JSON properties are skipped when reading instead of causing a failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CargoUpdateReq {
	public String clientVersion;
	public int saveMode;
	public String code;
	public byte[] tiles;
	public byte[] islandTiles;
	public byte[] userData;
	public byte[] homeData;
	public CoreData coreData;
	public List<ApiDetail> details;
	public String uuid;
	public List<CouponDetail> couponDetails;
	public List<VideoWatchHistory> videoWatchHistories;
	public int slotId;
	public String id;
	public int itemType;
	public int itemId;
	public int itemAmount;
}
