/*
 * Draws one fixed background image, taking the atlas, region key and scale from the HomeBg's
 * tab_number.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.framework.Logger;

public class HomeBgStaticDecoImage extends HomeBgDecoImage {

	TextureAtlas.AtlasSprite sprite;
	public HomeBgStaticDecoImage(AssetManager assetManager, HomeBg homeBg) {
		super(assetManager, homeBg);
		float scale = HomeDecoImage.BASE_SCALE;
		String key;
		TextureAtlas.AtlasRegion reg;
		// Tab 2 reads the wallpaper atlas with prefix "wallpaper_bgh", tab 3 reads the window
		// atlas, and every other tab reads the background atlas; for example, id 12 on tab 3 looks
		// up "bgh12".
		switch (homeBg.tab_number) {
			case 2: {
				// 壁紙
				TextureAtlas atlas = assetManager.get("image/home_wallpaper_roll.txt");
				key = "wallpaper_bgh" + homeBg.id;
				reg = atlas.findRegion(key);
				// Only wallpapers replace BASE_SCALE.
				scale = 60f / 82;
				break;
			}
			case 3: {
				// 窓
				TextureAtlas atlas = assetManager.get(TextureAtlasConstants.HOME_WINDOW);
				key = "bgh" + homeBg.id;
				reg = atlas.findRegion(key);
				break;
			}
			default:
				TextureAtlas atlas = assetManager.get(TextureAtlasConstants.HOME_BG);
				key = "bgh" + homeBg.id;
				reg = atlas.findRegion(key);
				break;
		}

		// A missing region leaves sprite null and the actor unsized, so draw returns at once.
		if (reg == null) {
			Logger.debug("[ERROR] texture not found /region=" + key);
			return;
		}
		sprite = new TextureAtlas.AtlasSprite(reg);
		setSize(sprite.getWidth(), sprite.getHeight());
		setScale(scale);
		setOrigin(Align.bottom | Align.left);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (sprite == null) return;
		sprite.setScale(getScaleX(), getScaleY());
		// Converts the actor's origin into sprite units by the size ratio; since the actor size
		// was set from the sprite, this stays the bottom-left corner.
		sprite.setOrigin(sprite.getWidth() * getOriginX() / getWidth(), sprite.getHeight() * getOriginY() / getHeight());
		sprite.setColor(getColor());
		sprite.setPosition(getX(), getY());
		sprite.setFlip(isFlip, false);
		sprite.draw(batch, parentAlpha);
	}
}
