/*
 * Describes one shop animation link: its shop and character, type, mode, looping and start, lock
 * and priority numbers, nine layer arrays plus character layers, the character position and the
 * speed. Unknown JSON properties are skipped, and rows sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AnimationLink implements Comparable<AnimationLink> {

  public int id;
  public int shop_id;
  public int chara_id;
  public int animation_type;
  public int link_id;
  public int animation_mode;
  public int loop_num;
  public int anime_start;
  /**
   * A value above 0 lets AnimationLinkHolder hide this link when the number is locked. A value of
   * 0 or less never hides it.
   */
  public int exclusive_lock_number;
  public int multi_chara_link_number;
  public int chara_priority;
  public String[] layer1;
  public String[] layer2;
  public String[] layer3;
  public String[] layer4;
  public String[] layer5;
  public String[] layer6;
  public String[] layer7;
  public String[] layer8;
  public String[] layer9;
  public String[] chara_layer;
  public String[] chara_layer_flip;
  public int[] chara_position;
  public int anime_speed;

  @Override
  public int compareTo(AnimationLink o) {
    return this.id - o.id;
  }
}
