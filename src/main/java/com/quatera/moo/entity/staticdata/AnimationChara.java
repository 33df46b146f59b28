/*
 * Links a character id and an animation id to a layer1 frame array, an animation type and a speed.
 * Unknown JSON properties are skipped, and rows sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationChara implements Comparable<AnimationChara> {

  public int id;
  public int character_id;
  public int animation_id;
  public int[] layer1;
  public int animation_type;
  public int speed;

  /**
   * A smaller id sorts first: id 2 against id 7 gives -5.
   */
  @Override
  public int compareTo(AnimationChara o) {
    return this.id - o.id;
  }

  @Override
  public String toString() {
    return "AnimationChara{" +
        "id=" + id +
        ", character_id=" + character_id +
        ", animation_id=" + animation_id +
        ", layer1=" + Arrays.toString(layer1) +
        ", animation_type=" + animation_type +
        ", speed=" + speed +
        '}';
  }
}
