/*
 * Shared holder of AnimationLink3 rows, registered as "animation_link3". Its lookups are keyed by
 * background id.
 */
package com.quatera.moo.entity.staticdata;

import com.quatera.moo.framework.Logger;

public class AnimationLink3Holder extends AbstractHolder<AnimationLink3> {

  public static final AnimationLink3Holder INSTANCE = new AnimationLink3Holder();

  public AnimationLink3Holder() {
    super("animation_link3", AnimationLink3.class);
  }

  /**
   * Needs an exact match on background id, character, type and mode. When no row matches, it logs
   * the query at debug level and returns null.
   */
  public AnimationLink3 find(int homeBgId, int chara_id, int animation_type, int mode) {
    for (AnimationLink3 link : INSTANCE.map.values()) {
      if (link.home_bg_id != homeBgId) continue;
      if (link.chara_id != chara_id) continue;
      if (link.animation_type != animation_type) continue;
      if (link.animation_mode != mode) continue;
      return link;
    }
    Logger.debug("NOT FOUND LINK2:homeId=" + homeBgId + "/chara=" + chara_id + "/type=" + animation_type + "/mode:" + mode);
    return null;
  }

  /**
   * The argument is used as the background id, with character 0, type 0 and mode 0.
   */
  public AnimationLink3 findAnimationDeco(int homeId) {
    return find(homeId, 0, 0, 0);
  }

}
