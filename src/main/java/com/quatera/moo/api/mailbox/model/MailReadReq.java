/*
 * Request body for reading mail, carrying the client's saved state (user, home and tile data, core
 * data, save mode, ad watch history) along with a target type, a code, and coupon ids and details.
 */
package com.quatera.moo.api.mailbox.model;

import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.CouponDetail;
import com.quatera.moo.entity.VideoWatchHistory;

import java.util.List;

public class MailReadReq {
  public String clientVersion;
  public byte[] userData;
  public byte[] homeData;
  public byte[] tiles;
  public byte[] islandTiles;
  public String uuid;
  public CoreData coreData;
  public int saveMode;
  public List<VideoWatchHistory> videoWatchHistories;   // 動画広告視聴履歴
  public int targetType;
  public String code;
  public List<String> couponIds;
  public List<CouponDetail> couponDetails;
  public List<ApiDetail> details;
}
