/*
 * Carries one adventure row: the character and position arrays, start and clear text arrays in
 * four languages, a requested item with its count, and a reward item with its type, id and count.
 * Jackson fills the public fields by property name, and unknown JSON properties are skipped
 * instead of failing. The two text getters pick an array by Lang, and compareTo gives ascending id
 * order.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Adventure3 implements Comparable<Adventure3> {

  public int id;
  public int chara_id;
  /**
   * Both position arrays are kept as read; toString prints them through Arrays.toString, so an
   * absent array shows as null.
   */
  public int[] set_chara_position;
  public int[] move_moomin_position;
  public String[] start_character_ja;
  public String[] start_character_en;
  public String[] start_character_zh_tw;
  public String[] start_character_th;
  public String[] clear_character_ja;
  public String[] clear_character_en;
  public String[] clear_character_zh_tw;
  public String[] clear_character_th;
  public int request_item_id;
  public int request_item_number;
  public int reward_item_type;
  public int reward_item_id;
  public int reward_item_number;

  /**
   * Returns the JA, ZH_TW or TH array for those languages and the English array for every other
   * value, including null. The field itself is returned, so changing its elements changes this
   * row.
   */
  public String[] getStartCharacter(Lang lang) {
    if (lang == Lang.JA) {
      return start_character_ja;
    }
    if (lang == Lang.ZH_TW) {
      return start_character_zh_tw;
    } else if (lang == Lang.TH) {
      return start_character_th;
    }
    return start_character_en;
  }

  /**
   * Uses the same language choice as getStartCharacter, applied to the clear-text arrays.
   */
  public String[] getClearCharacter(Lang lang) {
    if (lang == Lang.JA) {
      return clear_character_ja;
    }
    if (lang == Lang.ZH_TW) {
      return clear_character_zh_tw;
    } else if (lang == Lang.TH) {
      return clear_character_th;
    }
    return clear_character_en;
  }

  /**
   * Subtracts ids to give ascending id order: id 3 against id 5 returns -2, so 3 sorts first.
   */
  @Override
  public int compareTo(Adventure3 o) {
    return this.id - o.id;
  }

  /**
   * Lists every field, with each array expanded element by element.
   */
  @Override
  public String toString() {
    return "Adventure3{" +
        "id=" + id +
        ", chara_id=" + chara_id +
        ", set_chara_position=" + Arrays.toString(set_chara_position) +
        ", move_moomin_position=" + Arrays.toString(move_moomin_position) +
        ", start_character_ja=" + Arrays.toString(start_character_ja) +
        ", start_character_en=" + Arrays.toString(start_character_en) +
        ", start_character_zh_tw=" + Arrays.toString(start_character_zh_tw) +
        ", start_character_th=" + Arrays.toString(start_character_th) +
        ", clear_character_ja=" + Arrays.toString(clear_character_ja) +
        ", clear_character_en=" + Arrays.toString(clear_character_en) +
        ", clear_character_zh_tw=" + Arrays.toString(clear_character_zh_tw) +
        ", clear_character_th=" + Arrays.toString(clear_character_th) +
        ", request_item_id=" + request_item_id +
        ", request_item_number=" + request_item_number +
        ", reward_item_type=" + reward_item_type +
        ", reward_item_id=" + reward_item_id +
        ", reward_item_number=" + reward_item_number +
        '}';
  }
}
