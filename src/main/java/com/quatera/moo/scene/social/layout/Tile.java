/*
 * Draws a framed panel from one atlas region. The region's top 10-pixel strip is tiled along the
 * top and, flipped, along the bottom. Its left 10-pixel strip is tiled up the left side and,
 * flipped, up the right. A solid fill covers the interior. Strips are scaled by 0.45 and stepped
 * at 98% of their size, so neighbors overlap slightly. When the last strip in a row would overrun,
 * a cropped "rest" sprite is built once and cached. Optional shadow copies are drawn only behind
 * the bottom and right strips, and the actor's color tints every piece.
 */
package com.quatera.moo.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.framework.RootStage;

public class Tile extends Actor {

	/**
	 * Texture pixels map to draw units by this factor, so a 10-pixel strip becomes 4.5 units wide.
	 */
	private static final float SPRITE_SCALE = 0.45f;

	private static final int V_EDGE_WIDHT = 10;
	private static final int H_EDGE_HEIGHT = 10;

	/** {@link #draw} でRestの部分を描画する時に利用する */
	private Sprite spriteRestH;
	private Sprite spriteRestV;

	private final FillRectObject fill;
	private final TextureRegion regionV;
	private final Sprite spriteV;
	private final TextureRegion regionH;
	private final Sprite spriteH;
	private boolean shadow;
	private float shadowOffset;
	private float shadowAlpha;

	public Tile(RootStage rootStage) {
		fill = new FillRectObject(1f, 1f, 1f, 1f);
		// The interior fill is sized from this size once, in the constructor, so a later size
		// change does not resize the fill.
		setSize(RootStage.GAME_WIDTH * 0.97f, 75);
		TextureAtlas.AtlasRegion tr = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class).findRegion("common_window_tile");
		int height = tr.getRegionHeight();
		// Splitting into columns V_EDGE_WIDHT wide and taking [0][0] yields the leftmost 10-pixel
		// column at full height: the side strip.
		TextureRegion[][] trs = tr.split(V_EDGE_WIDHT, height);
		regionV = trs[0][0];

		spriteV = new Sprite(regionV);
		spriteV.setSize(spriteV.getRegionWidth() * SPRITE_SCALE, spriteV.getRegionHeight() * SPRITE_SCALE);

		int width = tr.getRegionWidth();
		// One full-width row H_EDGE_HEIGHT tall taken from the top: the edge strip for the top and
		// bottom.
		regionH = tr.split(width, H_EDGE_HEIGHT)[0][0];
		spriteH = new Sprite(regionH);
		spriteH.setSize(spriteH.getRegionWidth() * SPRITE_SCALE, spriteH.getRegionHeight() * SPRITE_SCALE);
		// The interior is the size minus two side strips and two top/bottom strips. For example,
		// 4.5-unit strips on a 75-tall tile leave a fill 66 tall.
		fill.setSize(getWidth() - spriteV.getWidth() * 2, getHeight() - spriteH.getHeight() * 2);
	}

	/**
	 * Turns on shadow drawing for the bottom and right strips. The offset moves the shadow right
	 * and down, and the alpha sets its darkness.
	 */
	public void setShadow(float offset, float _alpha) {
		shadow = true;
		shadowOffset = offset;
		shadowAlpha = _alpha;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		float x = getX();
		float y = getY();

		// Taking 98% of the side strip's width makes the top and bottom runs start slightly over
		// the left strip.
		float vWidth = spriteV.getWidth() * spriteV.getScaleX() * 0.98f;
		float width = getWidth();
		float height = getHeight();
		// endX is where the right strip begins; the horizontal run stops there.
		float endX = x + width - vWidth;
		float endY = y + height;

		Color color = getColor();

		spriteH.setColor(color);
		spriteV.setColor(color);

		/** 横タイルを描画 */
		for (int i = 0; ; i++) {
			// Each step advances by 98% of the scaled strip width. For example, a strip 45 wide
			// advances 44.1, so adjacent strips overlap by 0.9.
			float spriteX = x + vWidth + i * spriteH.getWidth() * spriteH.getScaleX() * 0.98f;

			if (spriteX > endX) {
				break;
			}

			/** ギリギリだったら幅を計算してRest画像を取得する */
			if(spriteX + spriteH.getWidth() * spriteH.getScaleX() > endX) {
				float rest = endX - spriteX;

				// The rest sprite is cached on first use, so the width measured in the first frame
				// is reused. The x and y arguments only matter then, because the position is set
				// again before each draw.
				Sprite sp = getRestH(rest, spriteX, y);
				sp.setColor(color);
				sp.setFlip(false, false);
				sp.setPosition(spriteX, y + height - spriteH.getHeight());
				sp.draw(batch, parentAlpha);

				// 反転して描画
				sp.setFlip(true, true);
				// The shadow goes under the bottom strip, and the tint is restored before the
				// strip itself is drawn.
				if (shadow) {
					sp.setColor(0f, 0f, 0f, shadowAlpha);
					sp.setPosition(spriteX + shadowOffset, y - shadowOffset);
					sp.draw(batch, parentAlpha);
					sp.setColor(color);
				}
				sp.setPosition(spriteX, y );
				sp.draw(batch, parentAlpha);

				continue;
			}

			spriteH.setFlip(false, false);
			spriteH.setPosition(spriteX, y + height - spriteH.getHeight());
			spriteH.draw(batch, parentAlpha);

			// 反転して描画
			spriteH.setFlip(true, true);
			if (shadow) {
				spriteH.setColor(0f, 0f, 0f, shadowAlpha);
				spriteH.setPosition(spriteX + shadowOffset, y - shadowOffset);
				spriteH.draw(batch, parentAlpha);
				spriteH.setColor(color);
			}
			spriteH.setPosition(spriteX, y);
			spriteH.draw(batch, parentAlpha);
		}

		for (int i = 0; ; i++) {
			// The side runs start at y and continue up to y + height, so they cover the corners as
			// well.
			float spriteY = y + i * spriteV.getHeight() * spriteV.getScaleY() * 0.98f;

			if(spriteY > endY) {
				break;
			}

			/** ギリギリだったら幅を計算してRest画像を取得する */
			if(spriteY + spriteV.getHeight() * spriteV.getScaleY() > endY) {
				float rest = endY - spriteY;

				Sprite sp = getRestV(rest, x, spriteY);
				sp.setColor(color);
				sp.setFlip(false, false);
				sp.setPosition(x, spriteY);
				sp.draw(batch, parentAlpha);

				// 反転して描画
				sp.setFlip(true, true);
				if (shadow) {
					Color c = sp.getColor();
					sp.setColor(0f, 0f, 0f, shadowAlpha);
					// The right strip is placed flush with the right edge at x + width minus the
					// strip width. Its shadow is shifted right and down by shadowOffset.
					sp.setPosition(getWidth() + x - spriteV.getWidth() + shadowOffset, spriteY - shadowOffset);
					sp.draw(batch, parentAlpha);
					sp.setColor(color);
				}
				sp.setPosition(getWidth() + x - spriteV.getWidth(), spriteY);
				sp.draw(batch, parentAlpha);

				continue;
			}

			spriteV.setFlip(false, false);
			spriteV.setPosition(x, spriteY);
			spriteV.draw(batch, parentAlpha);

			// 反転して描画
			spriteV.setFlip(true, true);
			if (shadow) {
				spriteV.setColor(0f, 0f, 0f, shadowAlpha);
				spriteV.setPosition(getWidth() + x - spriteV.getWidth() + shadowOffset, spriteY - shadowOffset);
				spriteV.draw(batch, parentAlpha);
				spriteV.setColor(color);
			}
			spriteV.setPosition(getWidth() + x - spriteV.getWidth(), spriteY);
			spriteV.draw(batch, parentAlpha);
		}

		// The fill starts just inside the left and bottom strips and is drawn last, so it covers
		// their inner overlap.
		fill.setPosition(spriteV.getWidth() + x, spriteH.getHeight() + y);
		fill.setColor(color);
		fill.draw(batch, parentAlpha);
	}

	/** 水平描画の余り用スプライトを返す */
	private Sprite getRestH(float rest, float x, float y) {
		if (spriteRestH != null){
			return spriteRestH;
		}
		// Dividing by SPRITE_SCALE converts the remaining draw width back to texture pixels,
		// rounded up. For example, rest 9 gives ceil(20) = 20 pixels; [0][0] is the leftmost crop
		// of that width.
		final TextureRegion[][] split = regionH.split((int)Math.ceil(rest / SPRITE_SCALE), regionH.getRegionHeight());
		spriteRestH = new Sprite(split[0][0]);
		spriteRestH.setSize(spriteRestH.getRegionWidth() * SPRITE_SCALE, spriteRestH.getRegionHeight() * SPRITE_SCALE);
		spriteRestH.setPosition(x, y);
		spriteRestH.setColor(spriteH.getColor());
		return spriteRestH;
	}

	/** 垂直描画の余り用スプライトを返す */
	private Sprite getRestV(float rest, float x, float y) {
		if (spriteRestV != null) {
			return spriteRestV;
		}
		// Same conversion vertically: the crop keeps the full strip width and takes ceil(rest /
		// 0.45) pixels of height from the top.
		final TextureRegion[][] split = regionV.split(regionV.getRegionWidth(), (int)Math.ceil(rest / SPRITE_SCALE));
		spriteRestV = new Sprite(split[0][0]);
		spriteRestV.setSize(spriteRestV.getRegionWidth() * SPRITE_SCALE, spriteRestV.getRegionHeight() * SPRITE_SCALE);
		spriteRestV.setPosition(x, y);
		spriteRestV.setColor(spriteV.getColor());
		return spriteRestV;
	}
}
