/*
 * Holds one event returned by the event call, with each text and image URL given per language and
 * picked at run time by Lang. Jackson fills the public fields from the decoded reply and skips
 * unknown properties. getTitle, getDescription and getImgUrl map JA, EN, ZH_TW and TH to their own
 * fields and use the English field for any other Lang constant.
 */
package com.quatera.moo.api.event.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventRes extends ApiResponse {
    public String id;
    public String titleJa;
    public String descriptionJa;
    public String titleEn;
    public String descriptionEn;
    public String titleZhTw;
    public String descriptionZhTw;
    public String titleTh;
    public String descriptionTh;
    public String imgUrlJa;
    public String imgUrlEn;
    public String imgUrlZhTw;
    public String imgUrlTh;

    /**
     * イベント区分
     */
    public int type;

    /**
     * 倍率
     */
    public int scaleFactor;

    /**
     * 回数系 頻度
     */
    public int frequency;

    /**
     * アイテム系 発生率
     */
    public int probability;

    /**
     * 量
     */
    public int amount;
    public String characterIds;

    public long startDate;
    public long endDate;
    public String clientVersion;

    /**
     * 目標参照先
     */
    public int targetType;

    /**
     * Same as Goal[]; brackets after the name are legal Java array syntax.
     */
    public Goal goalList[];

    /**
     * 共同目標
     */
    public Goal coopGoalList[];

    /**
     * イベント詳細情報
     */
    public String optionalData;

    /**
     * A matched language returns its field even when that field is null. For example, with lang TH
     * and titleTh null the result is null, not titleEn. A null lang throws NullPointerException at
     * the switch.
     */
    public String getTitle(Lang lang) {
        switch(lang) {
            case JA:
                return titleJa;
            case EN:
                return titleEn;
            case ZH_TW:
                return titleZhTw;
            case TH:
                return titleTh;
        }
        // Reached only for a Lang constant that none of the four cases names.
        return titleEn;
    }

    /**
     * Follows the same rules as getTitle, applied to the description fields.
     */
    public String getDescription(Lang lang) {
        switch(lang) {
            case JA:
                return descriptionJa;
            case EN:
                return descriptionEn;
            case ZH_TW:
                return descriptionZhTw;
            case TH:
                return descriptionTh;
        }
        return descriptionEn;
    }

    /**
     * Follows the same rules as getTitle, applied to the image URL fields, so a missing Thai image
     * gives null rather than the English URL.
     */
    public String getImgUrl(Lang lang) {
        switch(lang) {
            case JA:
                return imgUrlJa;
            case EN:
                return imgUrlEn;
            case ZH_TW:
                return imgUrlZhTw;
            case TH:
                return imgUrlTh;
        }
        return imgUrlEn;
    }

    @Override
    public String toString() {
        // Nothing is masked here, and the inherited session id and key are not printed at all. A
        // null goalList or coopGoalList prints as null.
        return "EventRes{" +
                "id='" + id + '\'' +
                ", titleJa='" + titleJa + '\'' +
                ", descriptionJa='" + descriptionJa + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", descriptionEn='" + descriptionEn + '\'' +
                ", titleZhTw='" + titleZhTw + '\'' +
                ", descriptionZhTw='" + descriptionZhTw + '\'' +
                ", titleTh='" + titleTh + '\'' +
                ", descriptionTh='" + descriptionTh + '\'' +
                ", imgUrlJa='" + imgUrlJa + '\'' +
                ", imgUrlEn='" + imgUrlEn + '\'' +
                ", imgUrlZhTw='" + imgUrlZhTw + '\'' +
                ", imgUrlTh='" + imgUrlTh + '\'' +
                ", type=" + type +
                ", scaleFactor=" + scaleFactor +
                ", frequency=" + frequency +
                ", probability=" + probability +
                ", amount=" + amount +
                ", characterIds='" + characterIds + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", clientVersion='" + clientVersion + '\'' +
                ", targetType=" + targetType +
                ", goalList=" + Arrays.toString(goalList) +
                ", coopGoalList=" + Arrays.toString(coopGoalList) +
                ", optionalData='" + optionalData + '\'' +
                '}';
    }
}
