/*
 * Shared holder of AnimationChara rows, registered as "animation_chara", with lookups by character
 * id and animation id.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class AnimationCharaHolder extends AbstractHolder<AnimationChara> {

  public static final AnimationCharaHolder INSTANCE = new AnimationCharaHolder();

  public AnimationCharaHolder() {
    super("animation_chara", AnimationChara.class);
  }

  /**
   * Scans the shared INSTANCE's map, not this object's, and returns the first row matching both
   * ids, or null.
   */
  public AnimationChara findAnimation(int character_id, int animation_id) {
    for (AnimationChara value : INSTANCE.map.values()) {
      if (value.character_id == character_id && value.animation_id == animation_id) return value;
    }
    return null;
  }

  /**
   * Gathers every row in this holder's own map that has the animation id into a new Array, which
   * is empty rather than null when nothing matches.
   */
  public Array<AnimationChara> findByAnimationId(int animation_id) {
    Array<AnimationChara> list = new Array<>();
    for (AnimationChara value : this.map.values()) {
      if (value.animation_id == animation_id) {
        list.add(value);
      }
    }
    return list;
  }



}
