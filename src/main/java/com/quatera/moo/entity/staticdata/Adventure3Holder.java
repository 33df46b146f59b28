/*
 * Single shared holder of the Adventure3 rows, built with table name "adventure3".
 */
package com.quatera.moo.entity.staticdata;

public class Adventure3Holder extends AbstractHolder<Adventure3> {

  private Adventure3Holder() {
    super("adventure3", Adventure3.class);
  }

  public static final Adventure3Holder INSTANCE = new Adventure3Holder();
}
