/*
 * Abstract button whose image is the smaller half-square region of the common atlas, with a 55
 * percent black shadow and its inherited scale doubled.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.RootStage;

public abstract class CommonSmallButton extends AbstractButton {
    public CommonSmallButton(RootStage rootStage) {
        super(rootStage, findRegion(rootStage));
        shadow.setColor(0f,0f,0f,.55f);
        setScale(getScaleX() * 2);
    }

    /**
     * Static so it can be evaluated inside the super call before the instance exists.
     */
    final static TextureAtlas.AtlasRegion findRegion(RootStage rootStage) {
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        return atlas.findRegion("common_button_halfsquare1");
    }
}
