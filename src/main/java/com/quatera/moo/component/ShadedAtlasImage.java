/*
 * Draws an atlas image with a drop shadow. Each draw first renders the sprite's shadow through
 * ShadowUtils, using the stored alpha and offset, and then draws the image on top. The
 * one-argument constructor uses offset (4, -4) and alpha 0.6.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.logic.ShadowUtils;

public class ShadedAtlasImage extends AtlasImage {

    private final float shadowOffsetX;
    private final float shadowOffsetY;
    private final float shadowAlpha;

    public ShadedAtlasImage(TextureAtlas.AtlasRegion atlasRegion) {
        this(atlasRegion, 4f, -4f, 0.6f);
    }

    public ShadedAtlasImage(TextureAtlas.AtlasRegion atlasRegion, float shadowOffsetX, float shadowOffsetY, float shadowAlpha) {
        super(atlasRegion);
        this.shadowOffsetX = shadowOffsetX;
        this.shadowOffsetY = shadowOffsetY;
        this.shadowAlpha = shadowAlpha;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, shadowAlpha, shadowOffsetX, shadowOffsetY);
        super.draw(batch, parentAlpha);
    }
}
