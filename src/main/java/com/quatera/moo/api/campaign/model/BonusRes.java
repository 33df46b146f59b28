/*
 * Holds one campaign bonus decoded from JSON, on top of the session id and key from ApiResponse,
 * and picks localized text for a given language. The class annotation makes Jackson skip unknown
 * JSON properties, so extra server fields do not fail decoding.
 */
package com.quatera.moo.api.campaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusRes extends ApiResponse {
    //ボーナスID・商品ID
    public int id;
    public String productId;
    //メッセージ
    public String titleJa;
    public String titleEn;
    public String titleZhTw;
    public String titleTh;
    //有料購入所持ポイント・上限・現在数
    public int currencyPaid;
    public int countLimit;
    public int count;
    //購入ボーナス内容
    public BonusItem[] bonusItems;
    //開始・終了日時
    public long startDate;
    public long endDate;
    //バナーURL
    public String imgUrlJa;
    public String imgUrlEn;
    public String imgUrlZhTw;
    public String imgUrlTh;

    /**
     * JA, ZH_TW and TH map to their own field, and any other constant falls to titleEn. A null
     * lang throws NullPointerException from the switch. A null field is returned as null with no
     * fallback to English.
     */
    public String getTitle(Lang lang) {
        switch (lang) {
            case JA:
                return titleJa;
            case ZH_TW:
                return titleZhTw;
            case TH:
                return titleTh;
            default:
                return titleEn;
        }
    }

    /**
     * Same mapping as getTitle: for example, TH returns imgUrlTh and any unlisted language returns
     * imgUrlEn.
     */
    public String getImgUrl(Lang lang) {
        switch (lang) {
            case JA:
                return imgUrlJa;
            case ZH_TW:
                return imgUrlZhTw;
            case TH:
                return imgUrlTh;
            default:
                return imgUrlEn;
        }
    }

    @Override
    public String toString() {
        // Prints every declared field, listing bonusItems element by element through
        // Arrays.toString ("null" when the array is absent). The inherited session id and key are
        // not included.
        return "BonusRes{" +
                "id=" + id +
                ", productId='" + productId + '\'' +
                ", titleJa='" + titleJa + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", titleZhTw='" + titleZhTw + '\'' +
                ", titleTh='" + titleTh + '\'' +
                ", currencyPaid=" + currencyPaid +
                ", countLimit=" + countLimit +
                ", count=" + count +
                ", bonusItems=" + Arrays.toString(bonusItems) +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", imgUrlJa='" + imgUrlJa + '\'' +
                ", imgUrlEn='" + imgUrlEn + '\'' +
                ", imgUrlZhTw='" + imgUrlZhTw + '\'' +
                ", imgUrlTh='" + imgUrlTh + '\'' +
                '}';
    }
}
