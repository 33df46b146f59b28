/*
 * Singleton Icon holder whose findEnableIcons filters out icons with enable_flag 0.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class IconHolder extends AbstractDLJsonDataHolder<Icon> {
  private IconHolder() {
    super(Icon.class);
  }

  public static final IconHolder INSTANCE = new IconHolder();

  public Array<Icon> findEnableIcons() {
    final Array<Icon> list = findAll();
    // Iterates a copied Icon[], so removing from list mid-loop does not shift the loop; removal
    // matches by reference.
    for (Icon icon: list.toArray(Icon.class)) {
      if (icon.enable_flag == 0) {
        list.removeValue(icon, true);
      }
    }
    return list;
  }
}
