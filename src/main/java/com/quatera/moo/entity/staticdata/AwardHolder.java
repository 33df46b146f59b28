/*
 * Shared holder of Award rows, registered as "award", with a lookup by type.
 */
package com.quatera.moo.entity.staticdata;

public class AwardHolder extends AbstractHolder<Award> {

  public static final AwardHolder INSTANCE = new AwardHolder();

  public AwardHolder() {
    super("award", Award.class);
  }

  /**
   * Considers only rows whose enable_flag is 1 and whose type and specified value both match. It
   * returns the first such row from findAll, or null.
   */
  public Award findByType(int awardType, int valueSpecified) {
    for (Award value : findAll()) {
      if (value.enable_flag == 1 && value.award_type == awardType && value.value_specified == valueSpecified) return value;
    }
    return null;
  }
}
