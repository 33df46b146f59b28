package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Actor that draws one texture atlas region through an AtlasSprite. The actor starts at the
 * region's original size; position, origin, scale, rotation and color are handed to the sprite
 * when drawn. The sprite keeps its own size, so a later setSize changes only the layout bounds, not
 * the drawing. Built with a width and height only, it draws nothing until a region is set.
 */
public class AtlasImage extends Actor {
	protected TextureAtlas.AtlasSprite sprite;
	private boolean flip;
	private boolean vflip;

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
	 * Swaps the drawn region and resizes the actor to it. The flips are reset.
	 */
	public void updateAtlasRegion(TextureAtlas.AtlasRegion atlasRegion) {
		updateAtlasSprite(new TextureAtlas.AtlasSprite(atlasRegion));
	}

	/**
	 * Draws the given sprite from now on and resizes the actor to it. The flips are reset.
	 */
	public void updateAtlasSprite(TextureAtlas.AtlasSprite sprite) {
		this.sprite = sprite;
		flip = false;
		vflip = false;
		setSize(sprite.getWidth(), sprite.getHeight());
	}

	public TextureAtlas.AtlasSprite getSprite() {
		return sprite;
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

	/**
	 * Mirrors the image vertically.
	 */
	public void setVFlip(boolean vflip) {
		if (this.vflip == vflip) return;
		this.vflip = vflip;
		if (sprite != null) {
			sprite.flip(false, true);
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
