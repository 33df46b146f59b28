/*
 * Abstract info button for shop items; ShopItem subclasses it inline, overriding onClick to notify
 * its callback.
 */
package com.quatera.moo.scene.shop;

import com.quatera.moo.component.CommonInformationButton;
import com.quatera.moo.framework.RootStage;

public abstract class ShopInfoButton extends CommonInformationButton {

  public ShopInfoButton(RootStage rootStage) {
    super(rootStage);
  }
}
