/*
 * Request body for SPTicketConsume: a plain set of public fields that the sender turns into JSON.
 * It carries the ticket code and consume type, item and decoration values, byte arrays, several
 * lists of detail objects and a saveMode value.
 */
package com.quatera.moo.api.spticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;
import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.CouponDetail;
import com.quatera.moo.entity.VideoWatchHistory;

import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SPTicketConsumeReq {
    /**
     * Jackson writes each constant through toValue, so Exchange is sent as 1 and Expired as 2
     * rather than as its name.
     */
    public enum ConsumeType {
        Exchange(1),
        Expired(2);
        private final int value;

        ConsumeType(int value) {
            this.value = value;
        }

        @JsonValue
        public int toValue() {
            return value;
        }

    }

    public String code;
    public SPTicketConsumeReq.ConsumeType type;
    public int itemId;
    public int decoId;
    public int decoAmount;
    public String uuid;
    public String clientVersion;

    public int targetType;
    public CoreData coreData;
    /**
     * Under Jackson's default settings these byte arrays are written as Base64 text.
     */
    public byte[] userData;
    public byte[] tiles;
    public byte[] homeData;
    public byte[] islandTiles;
    public List<ApiDetail> details;
    public List<CouponDetail> couponDetails;
    public List<VideoWatchHistory> videoWatchHistories;
    public int saveMode;

    /**
     * Arrays.toString prints each array's bytes, or null, instead of the array's identity hash,
     * and the lists use their own toString.
     */
    @Override public String toString() {
        return "SPTicketConsumeReq{" +
                "code='" + code + '\'' +
                ", type=" + type +
                ", itemId=" + itemId +
                ", decoId=" + decoId +
                ", decoAmount=" + decoAmount +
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
