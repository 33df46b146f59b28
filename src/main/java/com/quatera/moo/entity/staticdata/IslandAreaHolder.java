/*
 * Singleton island_area holder that can list the areas whose initial_area_flag is not 1.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class IslandAreaHolder extends AbstractHolder<IslandArea> {
  private IslandAreaHolder() {
    super("island_area", IslandArea.class);
  }

  public static final IslandAreaHolder INSTANCE = new IslandAreaHolder();

  // All areas except the initial ones
  public Array<IslandArea> findIslandExpansionAreas() {
    final Array<IslandArea> list = findAll();
    // Filters a copy so the list being looped over is never changed mid-iteration, and the kept
    // areas retain findAll's order.
    final Array<IslandArea> result = new Array<>(list);
    for (IslandArea area: list) {
      if (area.initial_area_flag == 1) {
        result.removeValue(area, true);
      }
    }
    return result;
  }

}
