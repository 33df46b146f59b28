/*
 * Holds one static-data record bound from JSON by Jackson, with names, subtitles and popup texts
 * in four languages, plus integer attributes and tab-type constants. Each of the three Lang
 * accessors picks a field per language and falls back to English, and getSubName also wraps
 * non-empty text in parentheses. compareTo orders records by ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Home implements Comparable<Home> {
  public final static int TAB_TYPE_NORMAL = 1;
  public final static int TAB_TYPE_TABLE = 2;
  public final static int TAB_TYPE_CHAIR = 3;
  public final static int TAB_TYPE_DESKTOP = 4;
  public final static int TAB_TYPE_CARPET = 5;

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
  public int move_flag;
  public int orders;
  public int size;
  public int purchase_limit;
  public int tab_number;
  public int animation;
  public int effect;
  public int rarity;
  public int table_size;

  public String getName(final Lang lang) {
    // A switch on a null lang throws NullPointerException, so callers must pass a value; any
    // constant other than JA, ZH_TW and TH reaches the English field.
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
        // Non-empty text gains parentheses, so "Blue" becomes "(Blue)", while null or empty text
        // is returned as it is, so an empty subtitle yields no brackets.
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
        if (sub_name_en != null && !sub_name_en.isEmpty()) {
          return "(" + sub_name_en + ")";
        }
        return sub_name_en;
    }
  }

  public String getPopupText(final Lang lang) {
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
  public int compareTo(final Home o) {
    // Ids 5 and 2 give 3, which places id 2 first.
    return this.id - o.id;
  }
}
