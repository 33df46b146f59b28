/*
 * Draws solid, rotatable rectangles by tinting one shared 4x4 white sprite; each draw copies the
 * actor's position, size, rotation, origin and scale onto it first. initTexture must run once
 * before any draw.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

public class FillRectObject extends AbstractComponent {
	static Pixmap pmap;
	static Sprite sp;

	public static void initTexture() {
		pmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
		pmap.setColor(Color.WHITE);
		pmap.fill();
		// No mipmaps, the pixmap is kept, and the texture is managed, which libGDX can rebuild
		// from the pixmap after a context loss.
		PixmapTextureData pmapData = new PixmapTextureData(pmap, pmap.getFormat(), false, false, true);
		Texture mTexture;
		mTexture = new Texture(pmapData);
		mTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		sp = new Sprite(mTexture);
	}

	private float r;
	private float g;
	private float b;
	private float a;

	public FillRectObject(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	@Override
	public void init() {
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if(isVisible() == false) return;
		if(parentAlpha <= 0.0001f) return;
		if(this.getColor().a <= 0.0001f) return;
		sp.setPosition(getX(), getY());
		sp.setSize(getWidth(), getHeight());
		sp.setRotation(getRotation());
		Color color = getColor();
		// Base color times actor color, so color actions tint or fade the rectangle; e.g. base
		// alpha 1 with actor alpha 0.5 gives 0.5, and parentAlpha scales it again inside
		// sprite.draw.
		sp.setColor(r*color.r, g*color.g, b*color.b, a*color.a);
		sp.setOrigin(getOriginX(), getOriginY());
		sp.setScale(getScaleX(), getScaleY());
		sp.draw(batch, parentAlpha);
	}

	public void setBaseColor(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
