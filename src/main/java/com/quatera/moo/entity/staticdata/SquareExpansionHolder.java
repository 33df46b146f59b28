/*
 * Single shared holder of the SquareExpansion rows, built with the table name "square_expansion".
 */
package com.quatera.moo.entity.staticdata;

public class SquareExpansionHolder extends AbstractHolder<SquareExpansion> {

  private SquareExpansionHolder() {
    super("square_expansion", SquareExpansion.class);
  }

  public static final SquareExpansionHolder INSTANCE = new SquareExpansionHolder();
}
