/*
 * Draws a home decoration as the single atlas region named "h" plus the home id, with no
 * animation, and does all its loading in the constructor. If that region is missing, the sprite
 * stays null and draw paints nothing.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.framework.Logger;

public class HomeStaticDecoImage extends HomeDecoImage {

    TextureAtlas.AtlasSprite sprite;
    TextureAtlas.AtlasRegion region;

    public HomeStaticDecoImage(AssetManager assetManager, Home home) {
        super(assetManager, home);
        final TextureAtlas atlas = assetManager.get(TextureAtlasConstants.HOME_DECO);
        final String key = "h" + home.id;
        region = atlas.findRegion(key);

        if (region == null) {

            Logger.debug("[ERROR] texture not found /region=" + key);
            return;
        }
        sprite = new TextureAtlas.AtlasSprite(region);
        // The actor's size uses the region's original, untrimmed dimensions.
        setSize(region.originalWidth, region.originalHeight);
        setScale(BASE_SCALE);
        setOrigin(Align.bottom | Align.left);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (sprite == null) return;
        sprite.setScale(getScaleX(), getScaleY());
        // Maps the actor's origin onto the sprite in proportion; e.g. origin x 50 on a 100-wide
        // actor becomes 40 on an 80-wide sprite.
        sprite.setOrigin(sprite.getWidth() * getOriginX() / getWidth(), sprite.getHeight() * getOriginY() / getHeight());
        sprite.setColor(getColor());
        sprite.setPosition(getX(), getY());
        sprite.setFlip(isFlip, false);
        sprite.draw(batch, parentAlpha);
    }
}
