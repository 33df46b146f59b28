/*
 * Single shared holder of Shell rows, built with table name "shell".
 */
package com.quatera.moo.entity.staticdata;

public class ShellHolder extends AbstractHolder<Shell> {

  private ShellHolder() {
    super("shell", Shell.class);
  }

  public static final ShellHolder INSTANCE = new ShellHolder();
}
