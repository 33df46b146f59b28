/*
 * Draws a decoration as one sprite whose atlas region is named after the shop id. setupImage loads
 * the sprite and sizes and scales the actor from it. After that, the overridden transform, colour
 * and flip setters update the actor first and then copy the result onto the sprite, so draw only
 * has to draw the sprite as it stands. The sprite is kept centred horizontally on the scaled actor
 * and aligned to its bottom edge. When the region is missing, layers[0] stays null, each setter
 * changes only the actor, and nothing is drawn.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Shop;

public class StaticDecoImage extends DecoImage {
    public StaticDecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
    }

    @Override
    public void setupImage() {
        // Regions in the deco atlas are named by the decimal shop id, so shop 120 uses region
        // "120".
        String key = Integer.toString(shop.id);
        TextureAtlas atlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);

        TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(key);
        // Without a region the actor's size is left unchanged, but the scale below is still set.
        if (atlasRegion != null) {
            layers[0] = new TextureAtlas.AtlasSprite(atlasRegion);
            setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
        }
        // This goes through the overridden setScale, which copies the scale onto the sprite when
        // it exists.
        setScale(BASE_SCALE);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The sprite is drawn with its own position, scale, origin, colour and flip, which the
        // setters below keep current; the actor's transform is not read here.
        if (layers[0] == null) return;
        layers[0].draw(batch, parentAlpha);
    }

    @Override
    public void setOriginY(float originY) {
        super.setOriginY(originY);
        if (layers[0] == null) return;
        // The actor's resulting origin is copied rather than the argument, so the sprite and the
        // actor always end up with the same origin.
        layers[0].setOrigin(getOriginX(), getOriginY());
    }

    @Override
    public void setOriginX(float originX) {
        super.setOriginX(originX);
        if (layers[0] == null) return;
        layers[0].setOrigin(getOriginX(), getOriginY());
    }

    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);
        if (layers[0] == null) return;
        layers[0].setOrigin(getOriginX(), getOriginY());
    }

    @Override
    public void setOrigin(int alignment) {
        super.setOrigin(alignment);
        if (layers[0] == null) return;
        layers[0].setOrigin(getOriginX(), getOriginY());
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        if (layers[0] == null) return;
        // Scale changes do not move the sprite. Its centred x depends on the scale but is
        // recalculated only by the position setters below.
        layers[0].setScale(getScaleX(), getScaleY());
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        if (layers[0] == null) return;
        layers[0].setScale(getScaleX(), getScaleY());
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        if (layers[0] == null) return;
        layers[0].setScale(getScaleX(), getScaleY());
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        if (layers[0] == null) return;
        layers[0].setScale(getScaleX(), getScaleY());
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        if (layers[0] == null) return;
        // The colour, including alpha, is copied onto the sprite so draw tints it the same way as
        // the actor.
        layers[0].setColor(color);
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        super.setColor(r, g, b, a);
        if (layers[0] == null) return;
        layers[0].setColor(r, g, b, a);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        if (layers[0] == null) return;
        // x2 centres the sprite on the scaled actor. With getX 0, width 80, scale 0.5 and an
        // 80-wide sprite at scale 0.5, x2 = 0 + 20 - 20 = 0.
        float x2 = getX() + getWidth() / 2 * getScaleX() - layers[0].getWidth() / 2 * layers[0].getScaleX();
        float y2 = getY();
        layers[0].setPosition(x2, y2);
    }

    @Override
    public void setPosition(float x, float y, int alignment) {
        super.setPosition(x, y, alignment);
        if (layers[0] == null) return;
        float x2 = getX() + getWidth() / 2 * getScaleX() - layers[0].getWidth() / 2 * layers[0].getScaleX();
        float y2 = getY();
        layers[0].setPosition(x2, y2);
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        if (layers[0] == null) return;
        float x2 = getX() + getWidth() / 2 * getScaleX() - layers[0].getWidth() / 2 * layers[0].getScaleX();
        layers[0].setX(x2);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        if (layers[0] == null) return;
        float y2 = getY();
        // y has no centring term, so the sprite's bottom edge follows the actor's y.
        layers[0].setY(y2);
    }

    @Override
    public void setFlip(boolean isFlip) {
        this.isFlip = isFlip;
        if (layers[0] == null) return;
        // Only the horizontal flip follows isFlip; the vertical flip is always false.
        layers[0].setFlip(isFlip, false);
    }

    @Override
    public boolean isFlip() {
        return this.isFlip;
    }


}
