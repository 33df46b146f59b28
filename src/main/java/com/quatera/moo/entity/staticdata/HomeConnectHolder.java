/*
 * Single shared holder of HomeConnect rows, built with the table name "home_connect".
 */
package com.quatera.moo.entity.staticdata;

public class HomeConnectHolder extends AbstractHolder<HomeConnect> {

  private HomeConnectHolder() {
    super("home_connect", HomeConnect.class);
  }

  public static final HomeConnectHolder INSTANCE = new HomeConnectHolder();
}
