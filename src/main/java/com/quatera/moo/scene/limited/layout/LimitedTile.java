/*
 * Draws a framed rectangle from one atlas region. The fill is the region's lower half, stretched
 * to the actor size. A 10 px strip from the region's top is repeated along the top edge and,
 * flipped, along the bottom edge.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.RootStage;

public class LimitedTile extends Actor {
	private static final int EDGE_HIGHT = 10;
	private static final float SPRITE_SCALE = 0.7f;
	private final Sprite edgeSprite;
	private final Sprite fill;
	private final TextureRegion edgeRegion;
	public LimitedTile (RootStage rootStage, float width, float height) {
		TextureAtlas tx = rootStage.assetManager
				.get(TextureAtlasConstants.LIMIT, TextureAtlas.class);

		TextureAtlas.AtlasRegion region = tx.findRegion("limit_window_tile");
		edgeRegion = region.split(region.getRegionWidth(), EDGE_HIGHT)[0][0];
		edgeSprite = new Sprite(edgeRegion);
		edgeSprite.setSize(edgeSprite.getRegionWidth()*SPRITE_SCALE, edgeSprite.getRegionHeight()*SPRITE_SCALE);
		TextureRegion fillRegion = region.split(region.getRegionWidth(), region.originalHeight/2)[1][0];
		fill = new Sprite(fillRegion);
		
		this.setSize(width, height);
	}
	@Override
	public final void setSize (float width, float height) {
		super.setSize(width, height);
		fill.setSize(width, height);
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		float width = getWidth();
		float height = getHeight();
		float x0 = getX();
		float y0 = getY();

		float x = x0;
		float lastx = x0+width;
		float edgeWidth = edgeSprite.getWidth();
		fill.setPosition(x0, y0);
		fill.draw(batch, parentAlpha);
		// draw the edge along top and bottom, cutting the last piece to the remaining width
		int i = 0;
		while(x <= lastx) {
			x = x0 + i*edgeWidth;
			// A piece that would pass the right edge is cut. The remaining width is divided by
			// SPRITE_SCALE and rounded up to get source pixels. With width 100 and a 40 px edge
			// region the step is 28: full pieces sit at 0, 28 and 56, and at 84 the remaining 16
			// becomes 23 source px, drawn 16.1 wide.
			if(lastx < x+edgeWidth) {
				float remaining = lastx - x;
				int repeat = (int)Math.ceil(remaining / SPRITE_SCALE);
				if(0 < repeat) {
					TextureRegion adjusted = edgeRegion.split(repeat, edgeRegion.getRegionHeight())[0][0];
					Sprite adjustedSprite = new Sprite(adjusted);
					adjustedSprite.setSize(adjustedSprite.getRegionWidth()*SPRITE_SCALE, adjustedSprite.getRegionHeight()*SPRITE_SCALE);
					adjustedSprite.setFlip(false, false);
					adjustedSprite.setPosition(x, y0+height);
					adjustedSprite.draw(batch, parentAlpha);
					adjustedSprite.setFlip(false, true);
					adjustedSprite.setPosition(x, y0);
					adjustedSprite.draw(batch, parentAlpha);
				} else {
					// On the pass after the cut piece, x lands beyond lastx, so the remaining
					// width is negative or zero and repeat is not positive, which ends the loop
					// here.
					break;
				}
			} else {
				edgeSprite.setFlip(false, false);
				// Top pieces sit at y0 + height, just above the fill; bottom pieces are flipped
				// vertically and drawn at y0.
				edgeSprite.setPosition(x, y0+height);
				edgeSprite.draw(batch, parentAlpha);
				edgeSprite.setFlip(false, true);
				edgeSprite.setPosition(x, y0);
				edgeSprite.draw(batch, parentAlpha);
			}
			i++;
		}
	}
}
