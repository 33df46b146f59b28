package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Actor that draws one texture atlas region through an AtlasSprite. The actor takes the region's
 * original size; position, origin, scale, rotation and color are handed to the sprite when drawn.
 * Built with a width and height only, it draws nothing until a region is set.
 */
public class AtlasImage extends Actor {
	protected TextureAtlas.AtlasSprite sprite;
	private boolean flip;

	public AtlasImage(float width, float height) {
		setSize(width, height);
	}

	public AtlasImage(TextureAtlas.AtlasRegion atlasRegion) {
		this(new TextureAtlas.AtlasSprite(atlasRegion));
	}

	public AtlasImage(TextureAtlas.AtlasSprite sprite) {
		this.sprite = sprite;
		setSize(sprite.getWidth(), sprite.getHeight());
	}

	/**
	 * Swaps the drawn region and resizes the actor to it. The flip is reset.
	 */
	public void updateAtlasRegion(TextureAtlas.AtlasRegion atlasRegion) {
		sprite = new TextureAtlas.AtlasSprite(atlasRegion);
		flip = false;
		final float width = sprite.getWidth();
		final float height = sprite.getHeight();
		if (width == getWidth() && height == getHeight()) {
			sizeChanged();
		} else {
			setSize(width, height);
		}
	}

	/**
	 * Mirrors the image horizontally.
	 */
	public void setFlip(boolean flip) {
		if (this.flip == flip) return;
		this.flip = flip;
		if (sprite != null) {
			sprite.flip(true, false);
		}
	}

	public boolean isFlip() {
		return flip;
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		if (sprite != null) {
			sprite.setSize(getWidth(), getHeight());
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (sprite == null) return;
		sprite.setColor(getColor());
		sprite.setPosition(getX(), getY());
		sprite.setOrigin(getOriginX(), getOriginY());
		sprite.setScale(getScaleX(), getScaleY());
		sprite.setRotation(getRotation());
		sprite.draw(batch, parentAlpha);
	}
}
