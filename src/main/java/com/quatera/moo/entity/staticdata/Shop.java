/*
 * Catalogue row for a placeable item, filled by Jackson by key with unknown keys skipped. Text is
 * stored in four language columns, and each getter picks one by Lang and falls back to the English
 * column for any other value, null included. bg_only_type limits which land the item is for and is
 * read through the isFor checks; the natural order is ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Shop implements Comparable<Shop> {
    public int id;
    public String name_ja;
    public String name_zh_tw;
    public String name_th;
    public String name_en;
    public int size;
    public int currency_type;
    public int price;
    public int rare;
    public int unlocked_lv;
    public String unlock_text_ja;
    public String unlock_text_zh_tw;
    public String unlock_text_th;
    public String unlock_text_en;
    public String popup_text_ja;
    public String popup_text_zh_tw;
    public String popup_text_th;
    public String popup_text_en;
    public int grid_position;
    public int effect;
    public int land_effect;
    public int character_move_flag;
    public int move_flag;
    public int bg_only_type;
    public int sell_flag;
    public int tall_flag;
    public int animation;
    public int collabo_flag;
    public int purchase_limit;
    public String yomigana;
    public int tab_number;
    public int priority;
    public int orders;

    /**
     * Codes matched against currency_type: 1 for ruby, 2 for shell, 3 for egg, 4 for golden egg;
     * SquareShop's sold-target checks test the same values 1 and 2.
     */
    public static class CurrencyType {
        public static final int RUBY = 1;
        public static final int SHELL = 2;
        public static final int EGG = 3;
        public static final int GOLDEN_EGG = 4;
    }

    /**
     * Picks name_ja for JA, name_zh_tw for ZH_TW and name_th for TH, and name_en in every other
     * case; a null column is returned as it is.
     */
    @JsonIgnoreProperties
    public String getName(Lang lang) {
        return lang == Lang.JA ? name_ja :
                lang == Lang.ZH_TW ? name_zh_tw :
                        lang == Lang.TH ? name_th :
                                name_en;
    }

    @JsonIgnoreProperties
    public String getPopupText(Lang lang) {
        return lang == Lang.JA ? popup_text_ja :
                lang == Lang.ZH_TW ? popup_text_zh_tw :
                        lang == Lang.TH ? popup_text_th :
                                popup_text_en;
    }

    @JsonIgnoreProperties
    public String getUnlockText(Lang lang) {
        return lang == Lang.JA ? unlock_text_ja :
                lang == Lang.ZH_TW ? unlock_text_zh_tw :
                        lang == Lang.TH ? unlock_text_th :
                                unlock_text_en;
    }

    @Override
    public int compareTo(Shop o) {
        return id - o.id;
    }

    @Override
    public String toString() {
        return "Shop{" +
                "id=" + id +
                ", name_ja=" + name_ja +
                '}';
    }

    /**
     * bg_only_type 0 puts no limit on land, while 1, 2 and 3 limit the item to snow, normal or
     * autumn land; any other value makes all four checks false.
     */
    public boolean isForAllLand() {
        return bg_only_type == 0;
    }

    public boolean isForOnlySnowLand() {
        return bg_only_type == 1;
    }

    public boolean isForOnlyNormalLand() {
        return bg_only_type == 2;
    }

    public boolean isForOnlyAutumnLand() {
        return bg_only_type == 3;
    }

    /**
     * Chooses the column as getName does, except that JA returns yomigana instead of name_ja,
     * which gives Japanese a separate sort key.
     */
    @JsonIgnoreProperties
    public String getNameForSort(Lang lang) {
        return lang == Lang.JA ? yomigana :
                lang == Lang.ZH_TW ? name_zh_tw :
                        lang == Lang.TH ? name_th :
                                name_en;
    }
}
