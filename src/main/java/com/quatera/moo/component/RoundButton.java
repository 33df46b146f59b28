/*
 * Abstract round button whose image is the "common_button_round" region of the common atlas, with
 * the inherited shadow tinted black at 55% alpha.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.RootStage;

public abstract class RoundButton extends AbstractButton {

    public RoundButton(RootStage rootStage) {
        super(rootStage, findRegion(rootStage));
        shadow.setColor(0f, 0f, 0f, 0.55f);
    }

    /**
     * Static so it can supply the region inside the super constructor call.
     */
    static final TextureAtlas.AtlasRegion findRegion(RootStage rootStage) {
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        return atlas.findRegion("common_button_round");
    }

}
