/*
 * Shared holder of AnimationLink2 rows, registered as "animation_link2". It offers list and
 * single-row lookups keyed by home id, and every lookup reads INSTANCE's map.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.Logger;

public class AnimationLink2Holder extends AbstractHolder<AnimationLink2> {

  public static final AnimationLink2Holder INSTANCE = new AnimationLink2Holder();

  public AnimationLink2Holder() {
    super("animation_link2", AnimationLink2.class);
  }

  /**
   * Keeps rows for the home whose animation_mode is 1. It sorts them by id through Comparable and
   * returns a typed Array that is empty when nothing matches.
   */
  public Array<AnimationLink2> getCharas(int homeId) {
    Array<AnimationLink2> array = new Array<>(AnimationLink2.class);
    for (AnimationLink2 link : INSTANCE.map.values()) {
      if (link.home_id != homeId) continue;
      if (link.animation_mode != 1) continue;
      array.add(link);
    }
    array.sort();
    return array;
  }

  /**
   * All four values must match exactly. It returns the first hit in map order; otherwise it logs
   * the query at debug level and returns null.
   */
  public AnimationLink2 find(int homeId, int chara_id, int animation_type, int mode) {
    for (AnimationLink2 link : INSTANCE.map.values()) {
      if (link.home_id != homeId) continue;
      if (link.chara_id != chara_id) continue;
      if (link.animation_type != animation_type) continue;
      if (link.animation_mode != mode) continue;
      return link;
    }
    Logger.debug("NOT FOUND LINK2:homeId=" + homeId + "/chara=" + chara_id + "/type=" + animation_type + "/mode:" + mode);
    return null;
  }

  /**
   * Looks up the row with character 0, type 0 and mode 1.
   */
  public AnimationLink2 findTap(int homeId) {
    return find(homeId, 0, 0, 1);
  }

  /**
   * Same as findTap but with mode 0.
   */
  public AnimationLink2 findAnimationDeco(int homeId) {
    return find(homeId, 0, 0, 0);
  }

}
