package com.quatera.moo.entity.staticdata;

public class AiHolder extends AbstractHolder<Ai> {

  private AiHolder() {
    super("ai", Ai.class);
  }

  public static final AiHolder INSTANCE = new AiHolder();

  /**
   * The AI table holds one row, id 1, which every character shares. Null until load has run.
   */
  public Ai select() {
    return findById(1);
  }
}
