/*
 * Shared holder of shop AnimationLink rows, registered as "animation_link". Every query scans
 * INSTANCE's map by shop id. The list queries keep mode-1 rows and sort them by id; the single-row
 * finders return the first match or log and return null. The finders differ in the fixed
 * character, type and mode values they pass.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.quatera.moo.framework.Logger;

public class AnimationLinkHolder extends AbstractDLJsonDataHolder<AnimationLink> {

  public static final AnimationLinkHolder INSTANCE = new AnimationLinkHolder();

  public AnimationLinkHolder() {
    super(AnimationLink.class, "animation_link");
  }

  /**
   * Returns the shop's mode-1 rows, sorted by ascending id, in a typed Array that may be empty.
   */
  public Array<AnimationLink> getCharas(int shopId) {
    Array<AnimationLink> array = new Array<>(AnimationLink.class);
    for (AnimationLink link : INSTANCE.map.values()) {
      if (link.shop_id != shopId) continue;
      if (link.animation_mode != 1) continue;
      array.add(link);
    }
    array.sort();
    return array;
  }

  /**
   * Works like getCharas but also drops rows whose positive exclusive_lock_number is in
   * lockedNumbers. For example, with {2} locked, a row numbered 2 is dropped and rows numbered 0
   * or 3 stay. lockedNumbers is read only for rows of this shop with a positive number.
   */
  public Array<AnimationLink> getCharasWithLockedExclusiveNumbers(int shopId, IntSet lockedNumbers) {
    Array<AnimationLink> array = new Array<>(AnimationLink.class);
    for (AnimationLink link : INSTANCE.map.values()) {
      if (link.shop_id != shopId) continue;
      if (link.exclusive_lock_number > 0 && lockedNumbers.contains(link.exclusive_lock_number)) continue;
      if (link.animation_mode != 1) continue;
      array.add(link);
    }
    array.sort();
    return array;
  }

  /**
   * Matches shop, character, type and mode exactly and returns the first hit in map order.
   * Otherwise it logs and returns null.
   */
  public AnimationLink find(int shopId, int chara_id, int animation_type, int mode) {
    for (AnimationLink link : INSTANCE.map.values()) {
      if (link.shop_id != shopId) continue;
      if (link.chara_id != chara_id) continue;
      if (link.animation_type != animation_type) continue;
      if (link.animation_mode != mode) continue;
      return link;
    }
    Logger.debug("NOT FOUND LINK:shopId=" + shopId + "/chara=" + chara_id + "/type=" + animation_type + "/mode:" + mode);
    return null;
  }

  /**
   * Ignores chara_id and matches only shop, type and mode 1. It returns the first such row, or
   * logs and returns null.
   */
  public AnimationLink findStartFunc(int shopId, int type) {
    for (AnimationLink link : INSTANCE.map.values()) {
      if (link.shop_id != shopId) continue;
      if (link.animation_type != type) continue;
      if (link.animation_mode != 1) continue;
      return link;
    }
    Logger.debug("NOT FOUND LINK:shopId=" + shopId + "/type=" + type);
    return null;
  }

  /**
   * Looks up the row with character 0, the given type and mode 2.
   */
  public AnimationLink findActiveFunc(int shopId, int type) {
    return find(shopId, 0, type, 2);
  }

  public AnimationLink findTap(int shopId) {
    return find(shopId, 0, 0, 1);
  }

  public AnimationLink findAnimationDeco(int shopId) {
    return find(shopId, 0, 0, 0);
  }
  /**
   * Unlike findTap, this accepts a type-0, mode-1 row for any character.
   */
  public AnimationLink findPick(int shopId) {
    return findStartFunc(shopId, 0);
  }

}
