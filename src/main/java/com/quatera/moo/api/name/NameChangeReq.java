/*
 * Name change body, whose single field is what gets serialized.
 */
package com.quatera.moo.api.name;

public class NameChangeReq {
  public String name;

  public NameChangeReq(String name) {
    this.name = name;
  }
}
