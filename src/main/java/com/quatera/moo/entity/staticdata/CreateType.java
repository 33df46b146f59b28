/*
 * One craft type row, mapped from JSON with unknown keys ignored, whose type marks it as roulette
 * data or decoration data. Its text getters pick the column for a Lang and fall back to English.
 * getBonusSentence builds a decoration's display name through the Home or HomeBg holder, chosen by
 * the CreateDeco's deco_type, and inserts it into the language's bonus sentence pattern with
 * MessageFormat.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.text.MessageFormat;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateType implements Comparable<CreateType> {
    public static final int TYPE_ROULETTE = 1;   //ルーレット用のデータ
    public static final int TYPE_DECO = 2;   //家具・家具背景
    public int id;
    public int type;
    public int character_id;     //キャラID
    public int item1_id;
    public int item1_number;
    public int item2_id;
    public int item2_number;
    public int item3_id;
    public int item3_number;
    public int item4_id;
    public int item4_number;
    public int to_create_lv2;
    public int to_create_lv3;
    public int to_create_lv4;
    public int to_create_lv5;
    public int time_table1;
    public int time_table2;
    public int time_table3;
    public int time_table4;
    public int time_table5;
    public int time_table6;
    public int time_table7;
    public int orders;
    public int unlock_number;
    public int anime_speed;
    public String[] chara_animation;    //キャラのアニメーション
    public String chara_img; //キャラ絵の画像名
    public String img;   //ルーレット絵の画像名
    public String name_ja;
    public String name_en;
    public String name_zh_tw;
    public String name_th;

    /**
     * JA, ZH_TW and TH get their own column; any other Lang, null included, gets name_en, and
     * getSentence and getBonusName follow the same rule.
     */
    public String getName(Lang lang) {
        if (lang == Lang.JA) return name_ja;
        if (lang == Lang.ZH_TW) return name_zh_tw;
        if (lang == Lang.TH) return name_th;
        return name_en;
    }

    public String sentence_ja;
    public String sentence_en;
    public String sentence_zh_tw;
    public String sentence_th;

    public String getSentence(Lang lang) {
        if (lang == Lang.JA) return sentence_ja;
        if (lang == Lang.ZH_TW) return sentence_zh_tw;
        if (lang == Lang.TH) return sentence_th;
        return sentence_en;
    }

    public String bonus_name_en;
    public String bonus_name_ja;
    public String bonus_name_zh_tw;
    public String bonus_name_th;

    public String getBonusName(Lang lang) {
        if (lang == Lang.JA) return bonus_name_ja;
        if (lang == Lang.ZH_TW) return bonus_name_zh_tw;
        if (lang == Lang.TH) return bonus_name_th;
        return bonus_name_en;
    }

    public String bonus_sentence_ja;
    public String bonus_sentence_en;
    public String bonus_sentence_zh_tw;
    public String bonus_sentence_th;

    /**
     * The decoration name is the main name joined directly to the sub name with no separator; if
     * deco_type is neither 1 nor 2, decoName stays null and MessageFormat inserts the text null
     * into the pattern.
     */
    public String getBonusSentence(Lang lang, CreateDeco createDeco) {

        String decoName = null;
        if (createDeco.deco_type == CreateDeco.DECO_TYPE_HOME) {
            //家具
            Home home = HomeHolder.INSTANCE.findById(createDeco.deco_id);
            decoName = home.getName(lang) + home.getSubName(lang);
        } else if (createDeco.deco_type == CreateDeco.DECO_TYPE_HOME_BG) {
            //背景
            HomeBg homeBg = HomeBgHolder.INSTANCE.findById(createDeco.deco_id);
            decoName = homeBg.getName(lang) + homeBg.getSubName(lang);
        }

        // Unlike the name getters, only EN reaches the English sentence; null or any other Lang
        // returns an empty string.
        if (lang == Lang.JA) {
            return MessageFormat.format(bonus_sentence_ja, decoName);
        } else if (lang == Lang.ZH_TW) {
            return MessageFormat.format(bonus_sentence_zh_tw, decoName);
        } else if (lang == Lang.TH) {
            return MessageFormat.format(bonus_sentence_th, decoName);
        } else if (lang == Lang.EN) {
            // MessageFormat reads a single quote as the start of quoted text, so each apostrophe
            // is doubled first; e.g. can't becomes can''t, prints back as can't, and {0} is still
            // replaced.
            return MessageFormat.format(bonus_sentence_en.replace("'", "''"), decoName);
        } else {
            return "";
        }
    }

    /**
     * Prints only id, character_id and type.
     */
    @Override
    public String toString() {
        return "CreateType{" +
                "id=" + id +
                ", character_id=" + character_id +
                ", type=" + type;
    }

    @Override
    public int compareTo(CreateType createType) {
        return id - createType.id;
    }
}
