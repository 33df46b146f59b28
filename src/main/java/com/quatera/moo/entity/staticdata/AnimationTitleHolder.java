/*
 * Single shared holder of AnimationTitle rows, built with the table name "animation_title".
 */
package com.quatera.moo.entity.staticdata;

public class AnimationTitleHolder extends AbstractHolder<AnimationTitle> {

  private AnimationTitleHolder() {
    super("animation_title", AnimationTitle.class);
  }

  public static final AnimationTitleHolder INSTANCE = new AnimationTitleHolder();
}
