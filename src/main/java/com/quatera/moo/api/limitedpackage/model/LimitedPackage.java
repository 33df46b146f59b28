/*
 * Describes one limited-time package as Jackson reads it: start and end values, purchase flag,
 * product id, item list and display priority. Each name, text and banner URL is also kept once per
 * language. The five get methods pick one of those per-language fields for a Lang value, falling
 * back to English for any other Lang constant.
 */
package com.quatera.moo.api.limitedpackage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.List;

// 期間限定パックの情報
@JsonIgnoreProperties(ignoreUnknown = true)
public class LimitedPackage {
    // limitedPackageId
    public int id;
    /**
     * No field has an initializer, so a key missing from the JSON leaves null, 0 or false, and the
     * get methods return such nulls as they are.
     */
    public long startDate;
    public long endDate;
    public boolean isPurchased;
    // 各言語の商品名
    public String nameJa;
    public String nameEn;
    public String nameZhTw;
    public String nameTh;
    public int value;
    // プロダクトID
    public String productId;
    // 各言語のバナー画像のURL
    public String bannerImgUrlJa;
    public String bannerImgUrlEn;
    public String bannerImgUrlZhTw;
    public String bannerImgUrlTh;
    // 各言語の内容表示文章
    public String displayTextJa;
    public String displayTextEn;
    public String displayTextZhTw;
    public String displayTextTh;
    // 各言語の購入確認文章
    public String confirmTextJa;
    public String confirmTextEn;
    public String confirmTextZhTw;
    public String confirmTextTh;
    // 各言語の注意事項文章
    public String cautionTextJa;
    public String cautionTextEn;
    public String cautionTextZhTw;
    public String cautionTextTh;
    // 表示の優先順序
    public int priority;
    // 手に入るアイテム
    public List<LimitedPackageItem> items;

    @Override
    public String toString() {
        // items is printed through the list's own toString, which calls
        // LimitedPackageItem.toString for each entry, and a null list prints as null.
        return "LimitedPackage{" +
                "id=" + id +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", isPurchased=" + isPurchased +
                ", nameJa='" + nameJa + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", nameZhTw='" + nameZhTw + '\'' +
                ", nameTh='" + nameTh + '\'' +
                ", value=" + value +
                ", productId='" + productId + '\'' +
                ", bannerImgUrlJa='" + bannerImgUrlJa + '\'' +
                ", bannerImgUrlEn='" + bannerImgUrlEn + '\'' +
                ", bannerImgUrlZhTw='" + bannerImgUrlZhTw + '\'' +
                ", bannerImgUrlTh='" + bannerImgUrlTh + '\'' +
                ", displayTextJa='" + displayTextJa + '\'' +
                ", displayTextEn='" + displayTextEn + '\'' +
                ", displayTextZhTw='" + displayTextZhTw + '\'' +
                ", displayTextTh='" + displayTextTh + '\'' +
                ", confirmTextJa='" + confirmTextJa + '\'' +
                ", confirmTextEn='" + confirmTextEn + '\'' +
                ", confirmTextZhTw='" + confirmTextZhTw + '\'' +
                ", confirmTextTh='" + confirmTextTh + '\'' +
                ", cautionTextJa='" + cautionTextJa + '\'' +
                ", cautionTextEn='" + cautionTextEn + '\'' +
                ", cautionTextZhTw='" + cautionTextZhTw + '\'' +
                ", cautionTextTh='" + cautionTextTh + '\'' +
                ", priority=" + priority +
                ", items=" + items +
                '}';
    }

    /**
     * Returns the field for the given language as stored, with no fallback to English when that
     * field is null. For example, getName(Lang.TH) returns nameTh even if it is null. A null lang
     * throws NullPointerException, because a switch on an enum dereferences it.
     */
    public String getName(Lang lang) {
        switch (lang) {
            case JA:
                return nameJa;
            case EN:
                return nameEn;
            case ZH_TW:
                return nameZhTw;
            case TH:
                return nameTh;
            // Any Lang constant besides these four gets the English name.
            default:
                return nameEn;
        }
    }

    /**
     * This follows the same pattern as getName, with one case per language and English as the
     * default.
     */
    public String getDisplayText(Lang lang) {
        switch (lang) {
            case JA:
                return displayTextJa;
            case EN:
                return displayTextEn;
            case ZH_TW:
                return displayTextZhTw;
            case TH:
                return displayTextTh;
            default:
                return displayTextEn;
        }
    }

    /**
     * The same per-language choice is made for the purchase confirmation text.
     */
    public String getConfirmText(Lang lang) {
        switch (lang) {
            case JA:
                return confirmTextJa;
            case EN:
                return confirmTextEn;
            case ZH_TW:
                return confirmTextZhTw;
            case TH:
                return confirmTextTh;
            default:
                return confirmTextEn;
        }
    }

    /**
     * The same per-language choice is made for the caution text.
     */
    public String getCautionText(Lang lang) {
        switch (lang) {
            case JA:
                return cautionTextJa;
            case EN:
                return cautionTextEn;
            case ZH_TW:
                return cautionTextZhTw;
            case TH:
                return cautionTextTh;
            default:
                return cautionTextEn;
        }
    }

    /**
     * The same per-language choice is made for the banner image URL, with English as the default.
     */
    public String getBannerImgUrl(Lang lang) {
        switch (lang) {
            case JA:
                return bannerImgUrlJa;
            case EN:
                return bannerImgUrlEn;
            case ZH_TW:
                return bannerImgUrlZhTw;
            case TH:
                return bannerImgUrlTh;
            default:
                return bannerImgUrlEn;
        }
    }

}
