/*
 * Holds one home_bg static-data record that Jackson fills from JSON: names, subtitles and popup
 * texts in four languages, integer attributes, and tab-type constants. Each Lang accessor returns
 * the field for JA, ZH_TW or TH and otherwise the English one, and getSubName adds parentheses
 * around non-empty text. Records compare by ascending id, the same order HomeBgHolder sorts by.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeBg implements Comparable<HomeBg> {
  public final static int TAB_TYPE_FLOOR = 1;
  public final static int TAB_TYPE_WALLPAPER = 2;
  public final static int TAB_TYPE_CURTAIN = 3;
  public final static int TAB_TYPE_DOOR = 6;
  public final static int TAB_TYPE_HANGING = 7;
  public final static int TAB_TYPE_WALL_ORNAMENT = 10;

  public int id;
  public String name_ja;
  public String name_en;
  public String name_zh_tw;
  public String name_th;
  public String popup_text_ja;
  public String popup_text_en;
  public String popup_text_zh_tw;
  public String popup_text_th;
  public String sub_name_ja;
  public String sub_name_en;
  public String sub_name_zh_tw;
  public String sub_name_th;
  public int orders;
  public int tab_number;
  public int purchase_limit;
  public int effect;
  public int animation;
  public int rarity;

  public String getName(final Lang lang) {
    // A null lang makes the switch throw NullPointerException, and enum constants without a case
    // take the English field.
    switch (lang) {
      case JA:
        return name_ja;
      case ZH_TW:
        return name_zh_tw;
      case TH:
        return name_th;
      default:
        break;
    }
    return name_en;
  }

  public String getSubName(final Lang lang) {
    switch (lang) {
      case JA:
        if (sub_name_ja != null && !sub_name_ja.isEmpty()) {
          return "(" + sub_name_ja + ")";
        }
        return sub_name_ja;
      case ZH_TW:
        if (sub_name_zh_tw != null && !sub_name_zh_tw.isEmpty()) {
          return "(" + sub_name_zh_tw + ")";
        }
        return sub_name_zh_tw;
      case TH:
        if (sub_name_th != null && !sub_name_th.isEmpty()) {
          return "(" + sub_name_th + ")";
        }
        return sub_name_th;
      default:
        // The default branch covers English and any other language: "Oak" becomes "(Oak)", while
        // null or "" is returned unchanged.
        if (sub_name_en != null && !sub_name_en.isEmpty()) {
          return "(" + sub_name_en + ")";
        }
        return sub_name_en;
    }
  }

  public String getPopupText(final Lang lang) {
    // There is no fallback for a missing translation: for TH, a null popup_text_th is returned as
    // null.
    switch (lang) {
      case JA:
        return popup_text_ja;
      case ZH_TW:
        return popup_text_zh_tw;
      case TH:
        return popup_text_th;
      default:
        break;
    }
    return popup_text_en;
  }

  @Override
  public int compareTo(final HomeBg o) {
    return this.id - o.id;
  }
}
