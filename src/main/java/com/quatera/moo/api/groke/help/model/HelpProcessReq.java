/*
 * Plain holder of public fields with no methods. It opens with the same twelve fields as
 * CargoUpdateReq and HelpRequestReq, then adds seven of its own, ending with targetType.
 */
package com.quatera.moo.api.groke.help.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.CouponDetail;
import com.quatera.moo.entity.VideoWatchHistory;

import java.util.List;

/**
 * Jackson skips unknown JSON properties here rather than throwing while reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpProcessReq {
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
	public String targetId;
	public long appearanceId;
	public int slotId;
	public int itemId;
	public int itemAmount;
	public int itemType;
	public int targetType;
}
