/*
 * Abstract button whose image is the half-square region of the common atlas, with the inherited
 * shadow set to 55 percent black.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.RootStage;

public abstract class CommonButton extends AbstractButton {

    /**
     * Static so it can be evaluated inside the super call before the instance exists.
     */
    final static TextureAtlas.AtlasRegion findRegion(RootStage rootStage) {
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        return atlas.findRegion("common_button_halfsquare2");
    }

    public CommonButton(RootStage rootStage) {
        super(rootStage, findRegion(rootStage));
        shadow.setColor(0f,0f,0f,.55f);
    }
}
