/*
 * Singleton holder that supplies HowTo records under the name howto_list and adds nothing to the
 * inherited behavior.
 */
package com.quatera.moo.entity.staticdata;

public class HowToHolder extends AbstractHolder<HowTo> {
  private HowToHolder() {
    super("howto_list", HowTo.class);
  }

  public static final HowToHolder INSTANCE = new HowToHolder();
}
