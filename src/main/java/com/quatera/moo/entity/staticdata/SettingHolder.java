package com.quatera.moo.entity.staticdata;

public class SettingHolder extends AbstractHolder<Setting> {

  private SettingHolder() {
    super("setting", Setting.class);
  }

  public static final SettingHolder INSTANCE = new SettingHolder();

  /**
   * The settings table holds one row, id 1. Null until load has run.
   */
  public Setting getSetting() {
    return findById(1);
  }
}
