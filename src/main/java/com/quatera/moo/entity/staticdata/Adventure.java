/*
 * Maps one adventure row from static JSON, skipping unknown keys. A row holds costs and times,
 * position arrays, asset names, and text in Japanese, English, Traditional Chinese and Thai. Each
 * localized getter picks the column for JA, ZH_TW or TH and returns English for any other Lang,
 * including null. Rows are ordered by id, which the static-data holders also read by reflection as
 * the lookup key.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Adventure implements Comparable<Adventure> {
    /**
     * Read by reflection as the holder's map key and used by compareTo. The download holder
     * rejects a table with a repeated id, while the bundled holder keeps the last row.
     */
    public int id;
    public int chara_id;
    public int shell_shorten_time_cost;
    public int shell_shorten_time;
    public int ruby_shorten_time_cost;
    public int ruby_shorten_time;
    public int max_time;
    /**
     * Int arrays mapped from JSON arrays stay null when their key is absent, so callers must check
     * before indexing.
     */
    public int[] set_position;
    public int[] set_chara_position;
    public String asset_1;
    public String asset_2;
    public String asset_3;
    public int remain_flag;
    public int add_heart;
    public int[] move_moomin_position;
    public int[] move_chara_position;
    public int[] move_help_position;
    public String start_title_ja;
    public String start_title_en;
    public String start_title_zh_tw;
    public String start_title_th;
    public String start_sentence_ja;
    public String start_sentence_en;
    public String start_sentence_zh_tw;
    public String start_sentence_th;
    /**
     * One string array per language column; an absent key leaves that language's array null.
     */
    public String[] start_character_ja;
    public String[] start_character_en;
    public String[] start_character_zh_tw;
    public String[] start_character_th;
    public String clear_title_ja;
    public String clear_title_en;
    public String clear_title_zh_tw;
    public String clear_title_th;
    public String clear_sentence_ja;
    public String clear_sentence_en;
    public String clear_sentence_zh_tw;
    public String clear_sentence_th;
    public String[] clear_character_ja;
    public String[] clear_character_en;
    public String[] clear_character_zh_tw;
    public String[] clear_character_th;
    public String mission_name_ja;
    public String mission_name_en;
    public String mission_name_zh_tw;
    public String mission_name_th;
    public String clear_notification_ja;
    public String clear_notification_en;
    public String clear_notification_zh_tw;
    public String clear_notification_th;

    /**
     * Example: Lang.TH returns mission_name_th, and a Lang outside JA, ZH_TW and TH returns
     * mission_name_en. The chosen field may be null if the row had no such key; there is no
     * fallback to English in that case.
     */
    public String getMissionName(Lang lang) {
        if (lang == Lang.JA) {
            return mission_name_ja;
        } else if (lang == Lang.ZH_TW) {
            return mission_name_zh_tw;
        } else if (lang == Lang.TH) {
            return mission_name_th;
        } else {
            return mission_name_en;
        }
    }

    /**
     * Same selection rule as getMissionName, applied to the start title columns.
     */
    public String getStartTitle(Lang lang) {
        if (lang == Lang.JA) {
            return start_title_ja;
        } else if (lang == Lang.ZH_TW) {
            return start_title_zh_tw;
        } else if (lang == Lang.TH) {
            return start_title_th;
        } else {
            return start_title_en;
        }
    }

    /**
     * Picks the start sentence by language. Comparing a null lang is simply false each time, so
     * null falls through to English and never throws.
     */
    public String getStartSentence(Lang lang) {
        if (lang == Lang.JA) {
            return start_sentence_ja;
        } else if (lang == Lang.ZH_TW) {
            return start_sentence_zh_tw;
        } else if (lang == Lang.TH) {
            return start_sentence_th;
        } else {
            return start_sentence_en;
        }
    }

    /**
     * Returns the stored array itself, not a copy, so writing into the result changes this row for
     * every later caller.
     */
    public String[] getStartCharacter(Lang lang) {
        if (lang == Lang.JA) {
            return start_character_ja;
        } else if (lang == Lang.ZH_TW) {
            return start_character_zh_tw;
        } else if (lang == Lang.TH) {
            return start_character_th;
        } else {
            return start_character_en;
        }
    }

    /**
     * Picks the clear title by language, defaulting to English for unlisted values.
     */
    public String getClearTitle(Lang lang) {
        if (lang == Lang.JA) {
            return clear_title_ja;
        } else if (lang == Lang.ZH_TW) {
            return clear_title_zh_tw;
        } else if (lang == Lang.TH) {
            return clear_title_th;
        } else {
            return clear_title_en;
        }
    }

    /**
     * Picks the clear sentence by the same rule: JA, ZH_TW or TH, otherwise English.
     */
    public String getClearSentence(Lang lang) {
        if (lang == Lang.JA) {
            return clear_sentence_ja;
        } else if (lang == Lang.ZH_TW) {
            return clear_sentence_zh_tw;
        } else if (lang == Lang.TH) {
            return clear_sentence_th;
        } else {
            return clear_sentence_en;
        }
    }

    /**
     * Like getStartCharacter, this hands back the shared array for the chosen language.
     */
    public String[] getClearCharacter(Lang lang) {
        if (lang == Lang.JA) {
            return clear_character_ja;
        } else if (lang == Lang.ZH_TW) {
            return clear_character_zh_tw;
        } else if (lang == Lang.TH) {
            return clear_character_th;
        } else {
            return clear_character_en;
        }
    }

    /**
     * Picks the clear notification text by language, with English as the default.
     */
    public String getClearNotification(Lang lang) {
        if (lang == Lang.JA) {
            return clear_notification_ja;
        } else if (lang == Lang.ZH_TW) {
            return clear_notification_zh_tw;
        } else if (lang == Lang.TH) {
            return clear_notification_th;
        } else {
            return clear_notification_en;
        }
    }


    /**
     * Lists most fields for logging, but leaves out the move_* positions and the mission_name_*
     * and clear_notification_* columns.
     */
    @Override
    public String toString() {
        return "Adventure{" +
                "id=" + id +
                ", chara_id=" + chara_id +
                ", shell_shorten_time_cost=" + shell_shorten_time_cost +
                ", shell_shorten_time=" + shell_shorten_time +
                ", ruby_shorten_time_cost=" + ruby_shorten_time_cost +
                ", ruby_shorten_time=" + ruby_shorten_time +
                ", max_time=" + max_time +
                ", set_position=" + Arrays.toString(set_position) +
                ", set_chara_position=" + Arrays.toString(set_chara_position) +
                ", asset_1='" + asset_1 + '\'' +
                ", asset_2='" + asset_2 + '\'' +
                ", asset_3='" + asset_3 + '\'' +
                ", remain_flag=" + remain_flag +
                ", add_heart=" + add_heart +
                ", start_title_ja='" + start_title_ja + '\'' +
                ", start_title_en='" + start_title_en + '\'' +
                ", start_title_zh_tw='" + start_title_zh_tw + '\'' +
                ", start_title_th='" + start_title_th + '\'' +
                ", start_sentence_ja='" + start_sentence_ja + '\'' +
                ", start_sentence_en='" + start_sentence_en + '\'' +
                ", start_sentence_zh_tw='" + start_sentence_zh_tw + '\'' +
                ", start_sentence_th='" + start_sentence_th + '\'' +
                ", start_character_ja=" + Arrays.toString(start_character_ja) +
                ", start_character_en=" + Arrays.toString(start_character_en) +
                ", start_character_zh_tw=" + Arrays.toString(start_character_zh_tw) +
                ", start_character_th=" + Arrays.toString(start_character_th) +
                ", clear_title_ja='" + clear_title_ja + '\'' +
                ", clear_title_en='" + clear_title_en + '\'' +
                ", clear_title_zh_tw='" + clear_title_zh_tw + '\'' +
                ", clear_title_th='" + clear_title_th + '\'' +
                ", clear_sentence_ja='" + clear_sentence_ja + '\'' +
                ", clear_sentence_en='" + clear_sentence_en + '\'' +
                ", clear_sentence_zh_tw='" + clear_sentence_zh_tw + '\'' +
                ", clear_sentence_th='" + clear_sentence_th + '\'' +
                ", clear_character_ja=" + Arrays.toString(clear_character_ja) +
                ", clear_character_en=" + Arrays.toString(clear_character_en) +
                ", clear_character_zh_tw=" + Arrays.toString(clear_character_zh_tw) +
                ", clear_character_th=" + Arrays.toString(clear_character_th) +
                '}';
    }

    /**
     * Orders by ascending id through subtraction: ids 10 and 7 give 3, so 7 sorts first in a
     * holder's findAll.
     */
    @Override
    public int compareTo(Adventure model) {
        return this.id - model.id;
    }
}
