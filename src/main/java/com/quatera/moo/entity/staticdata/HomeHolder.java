/*
 * Singleton holder of home records; findByTabNumber collects every record whose tab_number matches
 * and returns them sorted by ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Comparator;

public class HomeHolder extends AbstractHolder<Home> {
  private HomeHolder() {
    super("home", Home.class);
  }

  public static final HomeHolder INSTANCE = new HomeHolder();

  public Array<Home> findByTabNumber(final int tabNumber) {
    // Typed with Home.class so the backing store is a Home[]; each call builds a fresh Array, so
    // removing items from it leaves the map intact.
    Array<Home> array = new Array<>(Home.class);
    final ObjectMap.Entries<Integer, Home> entries = map.entries();
    while (entries.hasNext()) {
      ObjectMap.Entry<Integer, Home> e = entries.next();
      if (e.value.tab_number == tabNumber) {
        array.add(e.value);
      }
    }
    array.sort(new Comparator<Home>() {
      @Override
      public int compare(Home o1, Home o2) {
        return o1.id - o2.id;
      }
    });
    return array;
  }
}
