/*
 * Shared holder of Barometer rows, registered as "barometer", with a lookup by treasure number.
 */
package com.quatera.moo.entity.staticdata;

public class BarometerHolder extends AbstractHolder<Barometer> {

  public static final BarometerHolder INSTANCE = new BarometerHolder();

  private BarometerHolder() {
    super("barometer", Barometer.class);
  }

  /**
   * The redirect for 0 recurses once, since 1 then reaches the scan. Any other value, negative
   * ones included, returns the first exact match from findAll, or null.
   */
  public Barometer findByTreasureNumber(int treasureNumber) {
    // treasure number 0 uses the entry for 1
    if (treasureNumber == 0) return findByTreasureNumber(1);
    for (Barometer value : findAll()) {
      if (value.treasure_number == treasureNumber) return value;
    }
    return null;
  }
}
