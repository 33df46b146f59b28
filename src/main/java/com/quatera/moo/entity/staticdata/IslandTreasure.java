/*
 * Holds one treasure record bound from JSON by Jackson, with a number, an able flag, a name in
 * four languages and an area, compared and tested for equality by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IslandTreasure implements Comparable<IslandTreasure> {
  public int id;
  public int treasure_number;
  public int able_flag;
  public String treasure_name_jp;
  public String treasure_name_en;
  public String treasure_name_zh_tw;
  public String treasure_name_th;
  public int treasure_area;

  @Override
  public int compareTo(final IslandTreasure o) {
    return this.id - o.id;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof IslandTreasure) {
      IslandTreasure other = (IslandTreasure) obj;
      // Records with equal ids are equal whatever their names, and a null or non-IslandTreasure
      // argument gives false.
      return id == other.id;
    }
    return false;
  }

  public String getName(final Lang lang) {
    // Lang.JA reads the treasure_name_jp field, and ZH_TW and TH have their own fields; every
    // other value, null included, falls back to treasure_name_en.
    if (lang == Lang.JA) {
      return treasure_name_jp;
    }
    if (lang == Lang.ZH_TW) {
      return treasure_name_zh_tw;
    }
    if (lang == Lang.TH) {
      return treasure_name_th;
    }
    return treasure_name_en;
  }

  @Override
  public String toString() {
    return "IslandTreasure{" +
        "id=" + id +
        ", treasure_number=" + treasure_number +
        ", able_flag=" + able_flag +
        ", treasure_name_jp=" + treasure_name_jp +
        ", treasure_name_en=" + treasure_name_en +
        ", treasure_name_zh_tw=" + treasure_name_zh_tw +
        ", treasure_name_th=" + treasure_name_th +
        ", treasure_area=" + treasure_area +
        '}';
  }
}
