/*
 * Holds one story script step: the story and room it belongs to, an action code with a target, a
 * position and angle, and per-language sentence, help title and help sentence fields, plus image
 * file names. Jackson fills the public fields and skips unknown properties. The three getters
 * choose a language field, and steps sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoryScript implements Comparable<StoryScript> {
    public int id;
    public int story_id;
    public int room_id;
    public int action;
    public int target_id;
    public int position_x;
    public int position_y;
    public int position_angle;
    public int attribute;
    public int[] adjust_position;
    public String sentence_ja;
    public String sentence_en;
    public String sentence_zh_tw;
    public String sentence_th;
    public String[] image_file;
    public String[] help_title_ja;
    public String[] help_title_en;
    public String[] help_title_zh_tw;
    public String[] help_title_th;
    public String[] help_sentence_ja;
    public String[] help_sentence_en;
    public String[] help_sentence_zh_tw;
    public String[] help_sentence_th;

    /**
     * Uses == comparisons instead of a switch, so only JA, ZH_TW and TH get their own field; EN,
     * any other Lang value and null all return the English sentence without throwing.
     */
    public String getSentence(final Lang lang) {
        if (lang == Lang.JA) {
            return sentence_ja;
        }
        if (lang == Lang.ZH_TW) {
            return sentence_zh_tw;
        }
        if (lang == Lang.TH) {
            return sentence_th;
        }
        return sentence_en;
    }

    /**
     * Falls back to English as getSentence does, and returns the field's array itself, so a caller
     * that writes into it changes the record.
     */
    public String[] getHelpTitle(final Lang lang) {
        if (lang == Lang.JA) {
            return help_title_ja;
        }
        if (lang == Lang.ZH_TW) {
            return help_title_zh_tw;
        }
        if (lang == Lang.TH) {
            return help_title_th;
        }
        return help_title_en;
    }

    /**
     * Chooses the same way as getHelpTitle, from the help sentence arrays.
     */
    public String[] getHelpSentence(final Lang lang) {
        if (lang == Lang.JA) {
            return help_sentence_ja;
        }
        if (lang == Lang.ZH_TW) {
            return help_sentence_zh_tw;
        }
        if (lang == Lang.TH) {
            return help_sentence_th;
        }
        return help_sentence_en;
    }

    @Override
    public int compareTo(final StoryScript o) {
        // Orders steps by id rising, e.g. id 12 against id 10 gives 2.
        return id - o.id;
    }

    @Override
    public String toString() {
        // Arrays.toString prints array contents, or "null" for an absent array, and the sentence
        // fields are wrapped in single quotes.
        return "StoryScript" + "{" +
                "id=" + id +
                ", story_id=" + story_id +
                ", room_id=" + room_id +
                ", action=" + action +
                ", target_id=" + target_id +
                ", position_x=" + position_x +
                ", position_y=" + position_y +
                ", position_angle=" + position_angle +
                ", attribute=" + attribute +
                ", adjust_position=" + Arrays.toString(adjust_position) +
                ", sentence_ja='" + sentence_ja + '\'' +
                ", sentence_en='" + sentence_en + '\'' +
                ", sentence_zh_tw='" + sentence_zh_tw + '\'' +
                ", sentence_th='" + sentence_th + '\'' +
                ", image_file=" + Arrays.toString(image_file) +
                ", help_title_ja=" + Arrays.toString(help_title_ja) +
                ", help_title_en=" + Arrays.toString(help_title_en) +
                ", help_title_zh_tw=" + Arrays.toString(help_title_zh_tw) +
                ", help_title_th=" + Arrays.toString(help_title_th) +
                ", help_sentence_ja=" + Arrays.toString(help_sentence_ja) +
                ", help_sentence_en=" + Arrays.toString(help_sentence_en) +
                ", help_sentence_zh_tw=" + Arrays.toString(help_sentence_zh_tw) +
                ", help_sentence_th=" + Arrays.toString(help_sentence_th) +
                '}';
    }

}
