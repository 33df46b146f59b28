/*
 * Holds one award row: names in four languages, a type and specified value, three required
 * numbers, an enable flag and an orders value. Unknown JSON properties are skipped, and rows sort
 * by id, not orders.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Award implements Comparable<Award> {

  public int id;
  public String name_ja;
  public String name_en;
  public String name_zh_tw;
  public String name_th;
  public int award_type;
  public int value_specified;
  public int required_number_1;
  public int required_number_2;
  public int required_number_3;
  public int enable_flag;
  public int orders;

  /**
   * Returns the JA, ZH_TW or TH name for those languages and the English name for any other value,
   * including null.
   */
  public String getName(Lang lang) {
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

  @Override
  public int compareTo(Award o) {
    return this.id - o.id;
  }

  /**
   * Shows only the id and the Japanese name.
   */
  @Override
  public String toString() {
    return "Award{" +
        "id=" + id +
        ", name_ja=" + name_ja +
        '}';
  }
}
