/*
 * Round button tied at construction to one land type from ChangeLandManager; the root stage goes
 * to the RoundButton parent and the land type stays in a final field.
 */
package com.quatera.moo.scene.shop;

import com.quatera.moo.component.RoundButton;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;

public class LandDescriptionButton extends RoundButton {

  private final ChangeLandManager.LandType landType;

  public LandDescriptionButton(RootStage rootStage, ChangeLandManager.LandType landType) {
    super(rootStage);
    this.landType = landType;
  }

  @Override
  public void onClick() {
  }

  private enum LandTypePresentation {
    NORMAL,
    SNOW,
  }

}
