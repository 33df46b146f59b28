/*
 * Shared single holder of Adventure rows, registered as "adventure", with a lookup by character
 * id.
 */
package com.quatera.moo.entity.staticdata;

public class AdventureHolder extends AbstractHolder<Adventure> {

  private AdventureHolder() {
    super("adventure", Adventure.class);
  }

  public static final AdventureHolder INSTANCE = new AdventureHolder();

  /**
   * Returns the first row from findAll whose chara_id matches, or null when none does.
   */
  public Adventure findByCharaId(int charaId) {
    for (Adventure adventure : findAll()) {
      if (adventure.chara_id == charaId) return adventure;
    }
    return null;
  }
}
