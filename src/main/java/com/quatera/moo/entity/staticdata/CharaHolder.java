/*
 * Single shared holder of Chara rows, built with table name "chara".
 */
package com.quatera.moo.entity.staticdata;

public class CharaHolder extends AbstractHolder<Chara> {

  private CharaHolder() {
    super("chara", Chara.class);
  }

  public static final CharaHolder INSTANCE = new CharaHolder();
}
