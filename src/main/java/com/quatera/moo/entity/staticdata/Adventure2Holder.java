/*
 * Single shared holder of the Adventure2 rows, built with table name "adventure2".
 */
package com.quatera.moo.entity.staticdata;

public class Adventure2Holder extends AbstractHolder<Adventure2> {

  private Adventure2Holder() {
    super("adventure2", Adventure2.class);
  }

  public static final Adventure2Holder INSTANCE = new Adventure2Holder();
}
