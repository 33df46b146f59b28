/*
 * Holds one howto_list record bound from JSON by Jackson: ordering and story ids, plus a name,
 * hint title and hint text in four languages. Identity rests on id alone, with equals, hashCode
 * and compareTo all keyed on it, so two records with the same id are equal in hash-based
 * collections and sort together. The three Lang accessors choose a field per language, with
 * English as the fallback.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HowTo implements Comparable<HowTo> {
  public int id;
  public int order;
  public int storyscript_id;
  public int story_id;
  public String name_ja;
  public String name_en;
  public String name_zh_tw;
  public String name_th;
  public String hint_title_ja;
  public String hint_title_en;
  public String hint_title_zh_tw;
  public String hint_title_th;
  public String hint_text_ja;
  public String hint_text_en;
  public String hint_text_zh_tw;
  public String hint_text_th;

  @Override
  public int compareTo(final HowTo o) {
    return this.id - o.id;
  }

  @Override
  public boolean equals(final Object obj) {
    // Any argument that is not a HowTo, null included, is unequal, since instanceof is false for
    // null; other fields are ignored, so records that differ only in text are still equal.
    if (obj instanceof HowTo) {
      HowTo other = (HowTo) obj;
      return id == other.id;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Returning id keeps hashCode consistent with equals, because equal ids give equal hashes.
    return id;
  }

  public String getName(final Lang lang) {
    if (lang == Lang.JA) {
      return name_ja;
    }
    if (lang == Lang.ZH_TW) {
      return name_zh_tw;
    }
    if (lang == Lang.TH) {
      return name_th;
    }
    return name_en;
  }

  public String getHintTitle(final Lang lang) {
    // Null or any other language yields hint_title_en.
    if (lang == Lang.JA) {
      return hint_title_ja;
    }
    if (lang == Lang.ZH_TW) {
      return hint_title_zh_tw;
    }
    if (lang == Lang.TH) {
      return hint_title_th;
    }
    return hint_title_en;
  }

  public String getHintText(final Lang lang) {
    if (lang == Lang.JA) {
      return hint_text_ja;
    }
    if (lang == Lang.ZH_TW) {
      return hint_text_zh_tw;
    }
    if (lang == Lang.TH) {
      return hint_text_th;
    }
    return hint_text_en;
  }

  @Override
  public String toString() {
    // The hint_title values are printed under title_ labels.
    return "HowTo{" +
        "id=" + id +
        ", order=" + order +
        ", storyscript_id=" + storyscript_id +
        ", story_id=" + story_id +
        ", name_ja=" + name_ja +
        ", name_en=" + name_en +
        ", name_zh_tw=" + name_zh_tw +
        ", name_th=" + name_th +
        ", title_ja=" + hint_title_ja +
        ", title_en=" + hint_title_en +
        ", title_zh_tw=" + hint_title_zh_tw +
        ", title_th=" + hint_title_th +
        ", hint_text_ja=" + hint_text_ja +
        ", hint_text_en=" + hint_text_en +
        ", hint_text_zh_tw=" + hint_text_zh_tw +
        ", hint_text_th=" + hint_text_th +
        '}';
  }
}
