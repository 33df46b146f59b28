/*
 * Abstract square-shop subtype of the common information button that only passes the stage
 * through.
 */
package com.quatera.moo.scene.squareshop.component;

import com.quatera.moo.component.CommonInformationButton;
import com.quatera.moo.framework.RootStage;

public abstract class SquareShopInfoButton extends CommonInformationButton {
    public SquareShopInfoButton(RootStage rootStage) {
        super(rootStage);
    }
}
