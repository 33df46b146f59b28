/*
 * Draws a panel at any size: a fill sprite stretched over the whole actor, plus a row of edge
 * tiles along the top and a vertically flipped copy along the bottom. The constructor cuts both
 * textures from one atlas region: the top 10-pixel strip becomes the edge and the lower half
 * becomes the fill. draw repeats the edge tile from left to right and cuts a narrower piece for
 * the last tile when a full one would run past the right side.
 */
package com.quatera.moo.scene.home_limited.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.framework.RootStage;

public class LimitedTile extends Actor {

	private static final float SPRITE_SCALE = 0.70f;
	private static final int EDGE_HIGHT = 10;
	private final TextureRegion edgeRegion;
	private final Sprite fill;
	private final Sprite edgeSprite;

	public LimitedTile(RootStage rootStage, float w, float h) {
		final TextureAtlas uiAtlas = rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);
		final TextureAtlas.AtlasRegion frame = uiAtlas.findRegion("set_window_tile");

		// 上部枠のテクスチャ
		TextureRegion[][] spiece = frame.split(frame.getRegionWidth(), EDGE_HIGHT);
		this.edgeRegion = spiece[0][0];
		this.edgeSprite = new Sprite(edgeRegion);
		this.edgeSprite.setSize(this.edgeSprite.getRegionWidth() * SPRITE_SCALE, this.edgeSprite.getRegionHeight() * SPRITE_SCALE);
		// 塗りつぶしのテクスチャ
		spiece = frame.split(frame.getRegionWidth(), frame.originalHeight / 2);
		fill = new Sprite(spiece[1][0]);
		setSize(w, h);
	}

	@Override
	public final void setSize(float width, float height) {
		// Keeps the fill sprite the same size as the actor, so draw only has to position it.
		super.setSize(width, height);
		fill.setSize(width, height);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		float w = getWidth();
		float h = getHeight();
		float x = getX();
		float y = getY();

		float end = x + w;
		float tileWidth = edgeSprite.getWidth();

		// 塗りつぶし
		fill.setPosition(x, y);
		fill.draw(batch, parentAlpha);

		for(int i=0;;i++) {
			float start = x + tileWidth * i;
			if(start > end) {
				break;
			}
			if(start + tileWidth <= end) {
				// 上下端を描画
				edgeSprite.setFlip(false, false);
				// The top row starts at y + h, so it sits just above the actor's bounds; the
				// flipped bottom row starts at y.
				edgeSprite.setPosition(start, y + h);
				edgeSprite.draw(batch, parentAlpha);
				edgeSprite.setFlip(false, true);
				edgeSprite.setPosition(start, y);
				edgeSprite.draw(batch, parentAlpha);
			} else {
				// 現在のtileWidthと残り(end - start)の範囲が重なっている場合、
				// 個別に切り出して描画
				int width = (int)Math.ceil((end-start) / SPRITE_SCALE);
				// When start equals end, no width remains and the loop ends.
				if(width<=0) {
					break;
				}
				TextureRegion spiece = edgeRegion.split(width, edgeRegion.getRegionHeight())[0][0];
				Sprite edge = new Sprite(spiece);
				edge.setSize(edge.getRegionWidth() * SPRITE_SCALE, edge.getRegionHeight() * SPRITE_SCALE);
				edge.setFlip(false, false);
				edge.setPosition(start, y + h);
				edge.draw(batch, parentAlpha);
				edge.setFlip(false, true);
				edge.setPosition(start, y);
				edge.draw(batch, parentAlpha);
			}
		}
	}
}
