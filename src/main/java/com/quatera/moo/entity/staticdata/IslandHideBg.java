/*
 * Holds one island_hidebg record that links an island_area_id to a hide_bg_id, compared and tested
 * for equality by id alone.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IslandHideBg implements Comparable<IslandHideBg> {
  public int id;
  public int island_area_id;
  public int hide_bg_id;

  @Override
  public int compareTo(final IslandHideBg o) {
    return this.id - o.id;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof IslandHideBg) {
      IslandHideBg other = (IslandHideBg) obj;
      // Matching ids mean equal regardless of the two link fields; null and other types are
      // unequal.
      return id == other.id;
    }
    return false;
  }

  @Override
  public String toString() {
    return "IslandArea{" +
        "id=" + id +
        ", island_area_id=" + island_area_id +
        ", hide_bg_id=" + hide_bg_id +
        '}';
  }
}
