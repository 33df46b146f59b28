/*
 * Holds one animation link keyed by home background id, with character, type, mode, loop, start
 * and priority values, four layer arrays, character layers, position and speed. Unknown JSON
 * properties are skipped, and rows sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationLink3 implements Comparable<AnimationLink3> {

  public int id;
  public int home_bg_id;
  public int chara_id;
  public int animation_type;
  public int link_id;
  public int animation_mode;
  public int loop_num;
  public int anime_start;
  public int chara_priority;
  public String[] layer1;
  public String[] layer2;
  public String[] layer3;
  public String[] layer4;
  public String[] chara_layer;
  public String[] chara_layer_flip;
  public int[] chara_position;
  public int anime_speed;

  @Override
  public int compareTo(AnimationLink3 o) {
    return this.id - o.id;
  }
}
