/*
 * Singleton island_hidebg holder that offers a lookup from hide_bg_id to its record.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class IslandHideBgHolder extends AbstractHolder<IslandHideBg> {
  private IslandHideBgHolder() {
    super("island_hidebg", IslandHideBg.class);
  }

  public static final IslandHideBgHolder INSTANCE = new IslandHideBgHolder();

  public IslandHideBg findByHideBgId(final int hideBgId) {
    final Array<IslandHideBg> list = findAll();
    // Scans linearly in findAll order; the first match wins, and null means no record has that
    // hide_bg_id.
    for (IslandHideBg data: list) {
      if (data.hide_bg_id == hideBgId) {
        return data;
      }
    }
    return null;
  }

}
