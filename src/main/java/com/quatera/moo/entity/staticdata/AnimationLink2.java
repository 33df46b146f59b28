/*
 * Holds one home animation link with its home, character, type, mode, loop and start values, four
 * layer arrays, character layers, position and speed. Unknown JSON properties are skipped.
 * compareTo orders rows by ascending id, which AnimationLink2Holder relies on when it sorts the
 * rows from getCharas.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationLink2 implements Comparable<AnimationLink2> {

  public int id;
  public int home_id;
  public int chara_id;
  public int animation_type;
  public int link_id;
  /**
   * AnimationLink2Holder asks for 1 in getCharas and findTap, and for 0 in findAnimationDeco.
   */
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
  public int compareTo(AnimationLink2 o) {
    return this.id - o.id;
  }

  /**
   * Prints scalars first and arrays after, each array through Arrays.toString, so a null layer
   * shows as "null".
   */
  @Override
  public String toString() {
    return "AnimationLink2{" +
        "id=" + id +
        ", home_id=" + home_id +
        ", chara_id=" + chara_id +
        ", animation_type=" + animation_type +
        ", loop_num=" + loop_num +
        ", animation_mode=" + animation_mode +
        ", link_id=" + link_id +
        ", anime_start=" + anime_start +
        ", anime_speed=" + anime_speed +
        ", chara_priority=" + chara_priority +
        ", chara_position=" + Arrays.toString(chara_position) +
        ", chara_layer=" + Arrays.toString(chara_layer) +
        ", chara_layer_flip=" + Arrays.toString(chara_layer_flip) +
        ", layer1=" + Arrays.toString(layer1) +
        ", layer2=" + Arrays.toString(layer2) +
        ", layer3=" + Arrays.toString(layer3) +
        ", layer4=" + Arrays.toString(layer4) +
        '}';
  }
}
