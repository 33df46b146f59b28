package com.quatera.moo.api.user.model;

import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.CouponDetail;
import com.quatera.moo.entity.EventData;
import com.quatera.moo.entity.RankingEventData;
import com.quatera.moo.entity.VideoWatchHistory;

import java.util.List;

/**
 * Save data sent to the server. userData, tiles, islandTiles and homeData are deflated JSON; only
 * one of tiles and islandTiles is set, chosen by saveMode.
 */
public class UpdateReq {
    public String code;
    public String uuid;
    public int targetType;
    public String clientVersion;
    public CoreData coreData;
    public byte[] userData;
    public byte[] tiles;
    public byte[] islandTiles;
    public byte[] homeData;
    public int saveMode;
    public List<ApiDetail> details;
    public List<CouponDetail> couponDetails;
    public List<VideoWatchHistory> videoWatchHistories;
    public String deviceToken;
    public EventData eventData;
    public RankingEventData rankingEventData;
}
