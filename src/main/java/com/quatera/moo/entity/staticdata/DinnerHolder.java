/*
 * Single shared holder of Dinner rows, built with table name "dinner".
 */
package com.quatera.moo.entity.staticdata;

public class DinnerHolder extends AbstractHolder<Dinner> {

  private DinnerHolder() {
    super("dinner", Dinner.class);
  }

  public static final DinnerHolder INSTANCE = new DinnerHolder();
}
