/*
 * Abstract tab button. It draws a shadowed base image from the common atlas with the given label
 * centered on it, and sets its se path to the select sound. Subclasses supply the click behavior.
 * The label object is created with the instance and released in dispose.
 */
package com.quatera.moo.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public abstract class SocialTab extends CommonSmallButton {

    /**
     * Field initializers run after the superclass constructor returns, so the inherited rootStage
     * used here must already be set by super(rootStage).
     */
    private final TextObject to = new TextObject(rootStage, 256, 64);
    private final String text;

    public SocialTab(RootStage rootStage, String text) {
        super(rootStage);
        this.text = text;
    }

    @Override
    public void init() {
        super.init();

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
        se = "se/select.wav";
        final TextureAtlas.AtlasRegion ar = commonAtlas.findRegion("common_icon_base1");
        final AtlasImage base = new AtlasImage(ar) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the image so that it lies underneath.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(base);
        PositionUtil.setCenter(base, 0, 3);

        to.setFont(1);
        // The label is drawn at size 28 in black.
        to.setText(text, 28, 0, Color.BLACK, -1);

        imageGroup.addActor(to);
        PositionUtil.setCenter(to, 0, 0);
    }

    @Override
    public void dispose() {
        // Releases the label created with the instance.
        to.dispose();
    }
}
