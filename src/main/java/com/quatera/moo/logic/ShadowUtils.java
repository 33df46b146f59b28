/*
 * Draws drop shadows for scene2d images by redrawing the actor's own drawable or sprite in black
 * at an offset. The Image overload follows how the image lays out its drawable and uses a
 * transformed draw only when scale or rotation is set. The AtlasImage overload sets up the given
 * sprite and restores its color and position afterwards.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.quatera.moo.component.AtlasImage;

public class ShadowUtils {
	private ShadowUtils() {}

	/**
	 * Draws the image's drawable in black, with alpha scaled by alphaScale. The batch color is left
	 * black, so the caller must restore it.
	 */
	public static void drawShadow(Image actor, Batch batch, float parentAlpha, float alphaScale, float offsetX, float offsetY) {

		// validate lays out the image so the image position and size read below are current.
		actor.validate();

		// Shadow alpha is actor alpha times parent alpha times alphaScale, e.g. 1 × 0.8 × 0.5
		// gives 0.4.
		batch.setColor(0f, 0f, 0f, actor.getColor().a * parentAlpha * alphaScale);

		Drawable drawable = actor.getDrawable();

		float x = actor.getX() + offsetX;
		float y = actor.getY() + offsetY;
		float imageX = actor.getImageX();
		float imageY = actor.getImageY();
		float imageWidth = actor.getImageWidth();
		float imageHeight = actor.getImageHeight();
		float scaleX = actor.getScaleX();
		float scaleY = actor.getScaleY();

		if (drawable instanceof TransformDrawable) {
			float rotation = actor.getRotation();
			// The transformed draw takes its origin relative to the image rectangle, so the image
			// offset is subtracted from the actor origin.
			if (scaleX != 1 || scaleY != 1 || rotation != 0) {
				((TransformDrawable)drawable).draw(batch, x + imageX, y + imageY, actor.getOriginX() - imageX, actor.getOriginY() - imageY,
						imageWidth, imageHeight, scaleX, scaleY, rotation);
				return;
			}
		}

		if (drawable != null) {
			// This path applies scale by multiplying the size with no origin, so the shadow grows
			// from the image's lower-left corner.
			drawable.draw(batch, x + imageX, y + imageY, imageWidth * scaleX, imageHeight * scaleY);
		}
	}

	public static void drawShadow(AtlasImage actor, TextureAtlas.AtlasSprite sprite, Batch batch, float parentAlpha, float alphaScale, float offsetX, float offsetY) {
		final Color col = actor.getColor();
		final float x = actor.getX();
		final float y = actor.getY();
		// The sprite gets a black color whose alpha is actor alpha × parentAlpha × alphaScale.
		sprite.setColor(new Color(0f, 0f, 0f, col.a * parentAlpha * alphaScale));
		sprite.setOrigin(actor.getOriginX(), actor.getOriginY());
		sprite.setScale(actor.getScaleX(), actor.getScaleY());
		sprite.setRotation(actor.getRotation());
		sprite.setPosition(x + offsetX, y + offsetY);
		// The alpha modulation multiplies the sprite alpha again, e.g. actor alpha 1, parent 0.8
		// and scale 0.5 give 0.4 × 0.8 = 0.32.
		sprite.draw(batch, col.a * parentAlpha);
		// Color and position go back to the actor's, but origin, scale and rotation stay as set
		// above.
		sprite.setColor(col);
		sprite.setPosition(x, y);
	}
}
