/*
 * Single shared holder of the Expansion rows, built with table name "expansion".
 */
package com.quatera.moo.entity.staticdata;

public class ExpansionHolder extends AbstractHolder<Expansion> {

  private ExpansionHolder() {
    super("expansion", Expansion.class);
  }

  public static final ExpansionHolder INSTANCE = new ExpansionHolder();
}
