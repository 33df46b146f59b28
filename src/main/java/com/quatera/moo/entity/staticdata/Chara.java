/*
 * Holds one character row parsed from JSON and turns its per-language text columns into a single
 * string for a given Lang. Every text getter checks JA, ZH_TW and TH in turn and falls back to the
 * English column, so EN, null or any other Lang value yields English. Ordering, equality and
 * hashing all rest on id alone, so two rows with the same id are equal whatever their other
 * columns hold.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

/**
 * Unknown properties in the JSON are skipped instead of failing the parse, so a row with extra
 * keys still loads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Chara implements Comparable<Chara> {
    public int id;
    public String name_ja;
    public String name_en;
    public String name_zh_tw;
    public String name_th;
    public int[] start_end_status;
    public int unlock_lv;
    public int unlock_type;
    public int character_orders;
    public int orders;
    public int[] facility_to_operate;

    /**
     * Two min/max pairs; nothing in this class checks that a min does not exceed its max.
     */
    public int add_heart1_min;
    public int add_heart1_max;
    public int add_heart2_min;
    public int add_heart2_max;

    public int encounter_rate;
    public int enable_flag;
    public int character_meet_safety_line;

    /**
     * Description text in four languages, chosen by getDescription.
     */
    public String description_ja;
    public String description_en;
    public String description_zh_tw;
    public String description_th;

    /**
     * The status1 texts come in four numbered slots, each with its own four language variants and
     * its own getter below.
     */
    public String status1_text1_ja;
    public String status1_text2_ja;
    public String status1_text3_ja;
    public String status1_text4_ja;

    public String status1_text1_en;
    public String status1_text2_en;
    public String status1_text3_en;
    public String status1_text4_en;

    public String status1_text1_zh_tw;
    public String status1_text2_zh_tw;
    public String status1_text3_zh_tw;
    public String status1_text4_zh_tw;

    public String status1_text1_th;
    public String status1_text2_th;
    public String status1_text3_th;
    public String status1_text4_th;

    public String status2_text_ja;
    public String status2_text_en;
    public String status2_text_zh_tw;
    public String status2_text_th;

    public String status3_text_ja;
    public String status3_text_en;
    public String status3_text_zh_tw;
    public String status3_text_th;

    public int create_item1_id;
    public int create_item1_amount;
    public int create_item2_id;
    public int create_item2_amount;
    public int create_item3_id;
    public int create_item3_amount;

    /**
     * Returns whatever the chosen field holds, e.g. Lang.TH gives name_th and Lang.EN gives
     * name_en, so a column absent from the JSON yields null.
     */
    public String getName(Lang lang) {
        if (lang == Lang.JA) return name_ja;
        if (lang == Lang.ZH_TW) return name_zh_tw;
        if (lang == Lang.TH) return name_th;
        return name_en;
    }

    /**
     * Same language fallback as getName, applied to the description columns.
     */
    public String getDescription(Lang lang) {
        if (lang == Lang.JA) return description_ja;
        if (lang == Lang.ZH_TW) return description_zh_tw;
        if (lang == Lang.TH) return description_th;
        return description_en;
    }

    /**
     * Slot 1 of the status1 texts; slots 2 to 4 follow the identical pattern, so a new language
     * must be added to all four getters.
     */
    public String getStatus1Text1(Lang lang) {
        if (lang == Lang.JA) return status1_text1_ja;
        if (lang == Lang.ZH_TW) return status1_text1_zh_tw;
        if (lang == Lang.TH) return status1_text1_th;
        return status1_text1_en;
    }

    public String getStatus1Text2(Lang lang) {
        if (lang == Lang.JA) return status1_text2_ja;
        if (lang == Lang.ZH_TW) return status1_text2_zh_tw;
        if (lang == Lang.TH) return status1_text2_th;
        return status1_text2_en;
    }

    public String getStatus1Text3(Lang lang) {
        if (lang == Lang.JA) return status1_text3_ja;
        if (lang == Lang.ZH_TW) return status1_text3_zh_tw;
        if (lang == Lang.TH) return status1_text3_th;
        return status1_text3_en;
    }

    public String getStatus1Text4(Lang lang) {
        if (lang == Lang.JA) return status1_text4_ja;
        if (lang == Lang.ZH_TW) return status1_text4_zh_tw;
        if (lang == Lang.TH) return status1_text4_th;
        return status1_text4_en;
    }

    /**
     * Single status2 text per language, with English as the fallback.
     */
    public String getStatus2Text(Lang lang) {
        if (lang == Lang.JA) return status2_text_ja;
        if (lang == Lang.ZH_TW) return status2_text_zh_tw;
        if (lang == Lang.TH) return status2_text_th;
        return status2_text_en;
    }

    /**
     * Single status3 text per language, with the same fallback.
     */
    public String getStatus3Text(Lang lang) {
        if (lang == Lang.JA) return status3_text_ja;
        if (lang == Lang.ZH_TW) return status3_text_zh_tw;
        if (lang == Lang.TH) return status3_text_th;
        return status3_text_en;
    }

    /**
     * Orders characters by ascending id: a negative result means this id is smaller, e.g. id 3
     * against id 7 gives -4.
     */
    @Override
    public int compareTo(Chara chara) {
        return id - chara.id;
    }

    /**
     * Equal exactly when the other object is a Chara whose id matches, decided by compareTo
     * returning 0; a non-Chara or null fails instanceof and gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Chara) {
            return compareTo((Chara) o) == 0;
        }

        return false;
    }

    /**
     * Uses the id directly, which keeps hashing consistent with equals so a Chara works as a key
     * in hash-based collections.
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Lists every column; the int arrays go through Arrays.toString so their contents appear, e.g.
     * [1, 2], and a null array prints as null.
     */
    @Override
    public String toString() {
        return "Chara{" +
                "id=" + id +
                ", name_ja='" + name_ja + '\'' +
                ", name_en='" + name_en + '\'' +
                ", name_zh_tw='" + name_zh_tw + '\'' +
                ", name_th='" + name_th + '\'' +
                ", start_end_status=" + Arrays.toString(start_end_status) +
                ", unlock_lv=" + unlock_lv +
                ", unlock_type=" + unlock_type +
                ", character_orders=" + character_orders +
                ", orders=" + orders +
                ", facility_to_operate=" + Arrays.toString(facility_to_operate) +
                ", add_heart1_min=" + add_heart1_min +
                ", add_heart1_max=" + add_heart1_max +
                ", add_heart2_min=" + add_heart2_min +
                ", add_heart2_max=" + add_heart2_max +
                ", encounter_rate=" + encounter_rate +
                ", enable_flag=" + enable_flag +
                ", character_meet_safety_line=" + character_meet_safety_line +
                ", description_ja='" + description_ja + '\'' +
                ", description_en='" + description_en + '\'' +
                ", description_zh_tw='" + description_zh_tw + '\'' +
                ", description_th='" + description_th + '\'' +
                ", status1_text1_ja='" + status1_text1_ja + '\'' +
                ", status1_text2_ja='" + status1_text2_ja + '\'' +
                ", status1_text3_ja='" + status1_text3_ja + '\'' +
                ", status1_text4_ja='" + status1_text4_ja + '\'' +
                ", status1_text1_en='" + status1_text1_en + '\'' +
                ", status1_text2_en='" + status1_text2_en + '\'' +
                ", status1_text3_en='" + status1_text3_en + '\'' +
                ", status1_text4_en='" + status1_text4_en + '\'' +
                ", status1_text1_zh_tw='" + status1_text1_zh_tw + '\'' +
                ", status1_text2_zh_tw='" + status1_text2_zh_tw + '\'' +
                ", status1_text3_zh_tw='" + status1_text3_zh_tw + '\'' +
                ", status1_text4_zh_tw='" + status1_text4_zh_tw + '\'' +
                ", status1_text1_th='" + status1_text1_th + '\'' +
                ", status1_text2_th='" + status1_text2_th + '\'' +
                ", status1_text3_th='" + status1_text3_th + '\'' +
                ", status1_text4_th='" + status1_text4_th + '\'' +
                ", status2_text_ja='" + status2_text_ja + '\'' +
                ", status2_text_en='" + status2_text_en + '\'' +
                ", status2_text_zh_tw='" + status2_text_zh_tw + '\'' +
                ", status2_text_th='" + status2_text_th + '\'' +
                ", status3_text_ja='" + status3_text_ja + '\'' +
                ", status3_text_en='" + status3_text_en + '\'' +
                ", status3_text_zh_tw='" + status3_text_zh_tw + '\'' +
                ", status3_text_th='" + status3_text_th + '\'' +
                ", create_item1_id=" + create_item1_id +
                ", create_item1_amount=" + create_item1_amount +
                ", create_item2_id=" + create_item2_id +
                ", create_item2_amount=" + create_item2_amount +
                ", create_item3_id=" + create_item3_id +
                ", create_item3_amount=" + create_item3_amount +
                '}';
    }
}
