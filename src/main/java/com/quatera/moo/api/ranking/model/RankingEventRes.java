/*
 * Carries the event data returned by the ranking event call: schedule timestamps, per-language
 * titles and image urls, milestones and ranking rewards, plus the inherited session fields.
 * getTitle and getImgUrl pick the text or url for a language, and Jackson skips unknown JSON
 * properties when reading it.
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

/**
 * 取得イベント情報に対するレスポンス
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingEventRes extends ApiResponse {
    public String id; // イベントのID
    /**
     * ランキング自体のデータ
     */
    public long announceDate;
    /**
     * These times are raw longs taken from the reply; no unit or order between them is checked
     * here.
     */
    public long startDate;
    public long endDate;
    public long resultStartDate;
    public long resultEndDate;
    public String titleJa;
    public String titleEn;
    public String titleZhTw;
    public String titleTh;
    public String imgUrlJa;
    public String imgUrlEn;
    public String imgUrlZhTw;
    public String imgUrlTh;
    /**
     * These arrays stay null when the reply omits them, and toString then prints them as "null".
     */
    public Milestone[] milestones;
    public RankingReward[] rankingRewards;

    public String getTitle(final Lang lang) {
        // lang must not be null, since a switch on a null enum throws NullPointerException; unlike
        // Milestone, an empty localized title is returned as is, with no English fallback.
        switch (lang) {
            case JA:
                return titleJa;
            case EN:
                return titleEn;
            case ZH_TW:
                return titleZhTw;
            case TH:
                return titleTh;
            // Reached only by a Lang value other than the four listed, which falls back to the
            // English title.
            default:
                return titleEn;
        }
    }

    public String getImgUrl(final Lang lang) {
        switch (lang) {
            case JA:
                return imgUrlJa;
            case EN:
                return imgUrlEn;
            case ZH_TW:
                return imgUrlZhTw;
            case TH:
                return imgUrlTh;
            // Same rule as getTitle: any other language gets the English image url, and a null
            // lang throws.
            default:
                return imgUrlEn;
        }
    }

    @Override
    public String toString() {
        return "RankingEventRes{" +
                "id='" + id + '\'' +
                ", announceDate=" + announceDate +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", resultStartDate=" + resultStartDate +
                ", resultEndDate=" + resultEndDate +
                ", titleJa='" + titleJa + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", titleZhTw='" + titleZhTw + '\'' +
                ", titleTh='" + titleTh + '\'' +
                ", imgUrlJa='" + imgUrlJa + '\'' +
                ", imgUrlEn='" + imgUrlEn + '\'' +
                ", imgUrlZhTw='" + imgUrlZhTw + '\'' +
                ", imgUrlTh='" + imgUrlTh + '\'' +
                ", milestoneRewards=" + Arrays.toString(milestones) +
                ", rankingRewards=" + Arrays.toString(rankingRewards) +
                '}';
    }
}
