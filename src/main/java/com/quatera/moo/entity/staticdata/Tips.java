/*
 * Holds one tip: a title and text in four languages and the player level that unlocks it. Jackson
 * fills the fields and skips unknown properties; tips sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tips implements Comparable<Tips> {
    public int id;
    public String title_ja;
    public String title_en;
    public String title_zh_tw;
    public String title_th;
    public int required_lv;
    public String text_ja;
    public String text_en;
    public String text_zh_tw;
    public String text_th;

    /**
     * JA, ZH_TW and TH return their own field; every other value, null included, returns the
     * English title.
     */
    public String getTitle(final Lang lang) {
        if (lang == Lang.JA) {
            return title_ja;
        }
        if (lang == Lang.ZH_TW) {
            return title_zh_tw;
        }
        if (lang == Lang.TH) {
            return title_th;
        }
        return title_en;
    }

    /**
     * Picks the text with the same fallback to English as getTitle.
     */
    public String getText(final Lang lang) {
        if (lang == Lang.JA) {
            return text_ja;
        }
        if (lang == Lang.ZH_TW) {
            return text_zh_tw;
        }
        if (lang == Lang.TH) {
            return text_th;
        }
        return text_en;
    }

    @Override
    public int compareTo(final Tips o) {
        // Orders tips by id rising.
        return id - o.id;
    }
}
