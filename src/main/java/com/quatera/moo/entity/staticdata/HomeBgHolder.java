/*
 * Singleton holder of home_bg records whose findByTabNumber filters the inherited map by
 * tab_number and returns a new Array sorted by id.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Comparator;

public class HomeBgHolder extends AbstractHolder<HomeBg> {
  private HomeBgHolder() {
    super("home_bg", HomeBg.class);
  }

  public static final HomeBgHolder INSTANCE = new HomeBgHolder();

  public Array<HomeBg> findByTabNumber(final int tabNumber) {
    Array<HomeBg> array = new Array<>(HomeBg.class);
    final ObjectMap.Entries<Integer, HomeBg> entries = map.entries();
    while (entries.hasNext()) {
      ObjectMap.Entry<Integer, HomeBg> e = entries.next();
      if (e.value.tab_number == tabNumber) {
        array.add(e.value);
      }
    }
    // The map's iteration order is not defined, so the sort gives a repeatable ascending-id
    // result; a tab number with no matches yields an empty Array.
    array.sort(new Comparator<HomeBg>() {
      @Override
      public int compare(HomeBg o1, HomeBg o2) {
        return o1.id - o2.id;
      }
    });
    return array;
  }
}
