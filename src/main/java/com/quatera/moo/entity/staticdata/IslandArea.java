/*
 * Holds one island_area record bound from JSON by Jackson, with unlock and display settings,
 * position arrays, three required-item id and count pairs, and an initial-area flag. equals and
 * compareTo both rest on id alone, and toString expands the int arrays with Arrays.toString.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IslandArea implements Comparable<IslandArea> {
  public int id;
  public int unlocked_flag;
  public int[] required_expansion_id;
  public int[] start_xy_position;
  public int[] end_xy_position;
  public int[] board_position;
  public int display_priority;
  public int display_type;
  public int display_direction;
  public int required_item1_id;
  public int required_item1_number;
  public int required_item2_id;
  public int required_item2_number;
  public int required_item3_id;
  public int required_item3_number;
  /**
   * IslandAreaHolder treats the value 1 as an initial area and leaves it out of the expansion
   * areas; any other value counts as an expansion area.
   */
  public int initial_area_flag;

  @Override
  public int compareTo(final IslandArea o) {
    return this.id - o.id;
  }

  @Override
  public boolean equals(final Object obj) {
    // Only id is compared, so two records with id 4 are equal even if their positions differ; null
    // or another type gives false.
    if (obj instanceof IslandArea) {
      IslandArea other = (IslandArea) obj;
      return id == other.id;
    }
    return false;
  }

  @Override
  public String toString() {
    return "IslandArea{" +
        "id=" + id +
        ", unlocked_flag=" + unlocked_flag +
        ", required_expansion_id=" + Arrays.toString(required_expansion_id) +
        ", start_xy_position=" + Arrays.toString(start_xy_position) +
        ", end_xy_position=" + Arrays.toString(end_xy_position) +
        ", board_position=" + Arrays.toString(board_position) +
        ", display_priority=" + display_priority +
        ", display_type=" + display_type +
        ", display_direction=" + display_direction +
        ", required_item1_id=" + required_item1_id +
        ", required_item1_number=" + required_item1_number +
        ", required_item2_id=" + required_item2_id +
        ", required_item2_number=" + required_item2_number +
        ", required_item3_id=" + required_item3_id +
        ", required_item3_number=" + required_item3_number +
        '}';
  }
}
