/*
 * Single shared holder of CreateType rows, built with the table name "create_type".
 */
package com.quatera.moo.entity.staticdata;

public class CreateTypeHolder extends AbstractHolder<CreateType> {

  private CreateTypeHolder() {
    super("create_type", CreateType.class);
  }

  public static final CreateTypeHolder INSTANCE = new CreateTypeHolder();
}
