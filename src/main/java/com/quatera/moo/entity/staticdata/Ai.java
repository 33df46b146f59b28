/*
 * Holds one row of numeric tuning values: intervals, emo lottery and display timings and limits,
 * per-icon unlock levels, xp and percentages, and square interval bounds. Unknown JSON properties
 * are skipped.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Ai implements Comparable<Ai>{

  public int id;
  public int chara_icon_interval;
  public int chara_linkage_interval;
  public int emo_lottery_time;
  public int emo_display_time;
  public int emo_display_limit;
  public int emo_display_percentage;
  public int icon1_unlock_lv;
  public int icon1_xp;
  public int icon2_percentage;
  public int icon2_unlock_lv;
  public int icon2_xp;
  public int icon3_percentage;
  public int icon3_unlock_lv;
  public int icon3_xp;
  public int square_chara_interval_min;
  public int square_chara_interval_max;

  @Override
  public int compareTo(Ai o) {
    // Sorts by ascending id through the id difference.
    return this.id - o.id;
  }

  /**
   * Reports only the id and leaves out the tuning values.
   */
  @Override
  public String toString(){
    return "Ai{" +
        "id="+id+
        '}';
  }
}
