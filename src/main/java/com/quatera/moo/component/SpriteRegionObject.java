/*
 * Draws one atlas region as a non-touchable actor through its own AtlasSprite, applying flip,
 * colour and scale from the actor on every draw. The actor takes the region's original, unpacked
 * size. The sprite is built from a copy of the region with zero offsets, and the whitespace offset
 * is added at draw time instead, scaled by the actor's scale. setTextureRegionSize crops the drawn
 * region relative to the packed size captured at construction.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class SpriteRegionObject extends Actor {

    private final float offsetX;
    private final float offsetY;

    int basePackW;
    int basePackH;
    float baseW;
    float baseH;

    protected boolean flip;
    protected boolean vflip;

    protected boolean currentFlip;

    public TextureAtlas.AtlasSprite sprite;

    public SpriteRegionObject(TextureAtlas.AtlasRegion region) {
        this.offsetX = region.offsetX;
        this.offsetY = region.offsetY;
        setSize(region.originalWidth, region.originalHeight);
        setTouchable(Touchable.disabled);
        basePackW = region.packedWidth;
        basePackH = region.packedHeight;
        baseW = getWidth();
        baseH = getHeight();
        // The region is copied before its offsets are zeroed, so the caller's region keeps its own
        // offsets.
        final TextureAtlas.AtlasRegion spriteRegion = new TextureAtlas.AtlasRegion(region);
        spriteRegion.offsetX = 0;
        spriteRegion.offsetY = 0;
        sprite = new TextureAtlas.AtlasSprite(spriteRegion);
    }

    public void setVFlip(boolean val) {
        vflip = val;
    }

    public boolean isVFlip() {
        return vflip;
    }

    public void setFlip(boolean val) {
        flip = val;
    }

    public boolean isFlip() {
        return flip;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // sprite.flip toggles, so it is called only when the sprite's state differs from the
        // requested one; this keeps repeated draws from flipping back and forth.
        if (flip) {
            if (!sprite.isFlipX()) sprite.flip(true, false);
        } else {
            if (sprite.isFlipX()) sprite.flip(true, false);
        }
        if (vflip) {
            if (!sprite.isFlipY()) sprite.flip(false, true);
        } else {
            if (sprite.isFlipY()) sprite.flip(false, true);
        }
        float x = this.getX();
        float y = this.getY();
        sprite.setColor(this.getColor());
        sprite.setScale(this.getScaleX(), this.getScaleY());
        // The origin is set to the bottom-left so that scaling grows from the same corner the
        // offset is measured from.
        sprite.setOrigin(0, 0);
        // For example, offsetX 6 at scaleX 0.5 places the sprite 3 pixels right of the actor's x.
        sprite.setPosition(x + offsetX * getScaleX(), y + offsetY * getScaleY());
        sprite.draw(batch, parentAlpha);
    }

    /**
     * Ratios are relative to the packed size: with packed width 100 and ratioX 0.5, the region
     * width becomes 50 (truncated to int) and the drawn width becomes baseW × 0.5.
     */
    public void setTextureRegionSize(float ratioX, float ratioY) {
        final float w = basePackW * ratioX;
        final float h = basePackH * ratioY;
        sprite.setRegionWidth((int) w);
        sprite.setRegionHeight((int) h);
        sprite.setSize(baseW * ratioX, baseH * ratioY);
    }
}
