/*
 * Draws a resizable window frame by cutting the common_window_tile region into a nine-slice with
 * 10 px margins: the four corners are drawn at fixed size, the four edges are repeated along the
 * sides with the last copy cropped, and the middle is stretched. init cuts the slices and adds an
 * inner RenderingGroup actor that does all the drawing each frame, so nothing can be drawn before
 * init. setSize, setWidth and setHeight raise any side under 20 to 20 and forward the size to
 * RenderingGroup. The component's own color tints every slice.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.moo.framework.RootStage;

public class WavyRectObject extends AbstractComponent {

	Color color = Color.WHITE;
	AtlasSprite top;
	AtlasSprite bottom;
	AtlasSprite left;
	AtlasSprite right;
	AtlasSprite center;
	AtlasSprite topLeft;
	AtlasSprite topRight;
	AtlasSprite bottomLeft;
	AtlasSprite bottomRight;

	private final RootStage rootStage;
	/**
	 * Created in the field initializer, so it already exists when the constructor's setSize call
	 * forwards the size to it.
	 */
	RenderingGroup renderingGroup = new RenderingGroup(this);

	/**
	 * Tile size minus both 10 px margins; edge copies are laid out in steps of these lengths.
	 */
	int stretchRegW;
	int stretchRegH;

	public WavyRectObject(RootStage rootStage) {
		this.rootStage = rootStage;
		this.setSize(90f, 90f);
	}

	@Override
	public void init() {
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasRegion region = commonAtlas.findRegion("common_window_tile");
		Texture texture = region.getTexture();
		int regionX = region.getRegionX();
		int regionY = region.getRegionY();
		int regionWidth = region.getRegionWidth();
		int regionHeight = region.getRegionHeight();
		// The 10f and 20f offsets in the drawing code assume this 10 px margin.
		final int margin = 10;
		this.stretchRegW = regionWidth - margin * 2;
		this.stretchRegH = regionHeight - margin * 2;

		// Texture regions measure y downward, so regionY is the tile's top row and regionY +
		// regionHeight - margin is where the bottom margin starts.
		this.top = new AtlasSprite(new AtlasRegion(texture, regionX + margin, regionY, stretchRegW, margin));
		this.bottom = new AtlasSprite(new AtlasRegion(texture, regionX + margin, regionHeight + regionY - margin, stretchRegW, margin));
		this.left = new AtlasSprite(new AtlasRegion(texture, regionX, regionY + margin, margin, stretchRegH));
		this.right = new AtlasSprite(new AtlasRegion(texture, regionWidth + regionX - margin, regionY + margin, margin, stretchRegH));
		this.center = new AtlasSprite(new AtlasRegion(texture, regionX + margin, regionY + margin, stretchRegW, stretchRegH));

		this.topLeft = new AtlasSprite(new AtlasRegion(texture, regionX, regionY, margin, margin));
		this.topRight = new AtlasSprite(new AtlasRegion(texture, regionWidth + regionX - margin, regionY, margin, margin));
		this.bottomLeft = new AtlasSprite(new AtlasRegion(texture, regionX, regionHeight + regionY - margin, margin, margin));
		this.bottomRight = new AtlasSprite(new AtlasRegion(texture, regionWidth + regionX - margin, regionHeight + regionY - margin, margin, margin));

		this.addActor(this.renderingGroup);
		// The frame takes no input, so touches go past it.
		this.setTouchable(Touchable.disabled);
	}

	@Override
	public void setSize(float width, float height) {
		// Below 20 the two 10 px corners would overlap, so each side is raised to 20; setWidth and
		// setHeight apply the same floor.
		if (width < 20f) {
			width = 20f;
		}
		if (height < 20f) {
			height = 20f;
		}
		super.setSize(width, height);
		renderingGroup.setSize(width, height);
	}

	@Override
	public void setWidth(float width) {
		if (width < 20f) {
			width = 20f;
		}
		super.setWidth(width);
		renderingGroup.setWidth(width);
	}

	@Override
	public void setHeight(float height) {
		if (height < 20f) {
			height = 20f;
		}
		super.setHeight(height);
		renderingGroup.setHeight(height);
	}


	/**
	 * Copies the stored edge sprites each frame before cropping them, so a shortened last copy
	 * never alters the stored sprite for later frames.
	 */
	class RenderingGroup extends Actor {
		private final WavyRectObject parent;

		public RenderingGroup(WavyRectObject parent) {
			this.parent = parent;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// Space between the corners, which the edges and the center fill.
			float w = this.getWidth() - 20f;
			float h = this.getHeight() - 20f;

			Color c = parent.getColor();
			AtlasSprite topSprite = new AtlasSprite(top);
			AtlasSprite bottomSprite = new AtlasSprite(bottom);
			topSprite.setColor(c);
			bottomSprite.setColor(c);
			// Width 100 gives w = 80; if stretchRegW were 30, copies go at 0, 30 and 60, and the
			// one at 60 is cut to 20 (80 - 60) by shrinking both its region width, which keeps the
			// left part, and its drawn width.
			for (float offsetX = 0, left = w; left > 0; left -= stretchRegW) {
				if (w < offsetX + stretchRegW) {
					float remain = w - offsetX;
					topSprite.setRegionWidth((int) remain);
					bottomSprite.setRegionWidth((int) remain);
					topSprite.setSize(remain, topSprite.getHeight());
					bottomSprite.setSize(remain, topSprite.getHeight());
				}
				topSprite.setPosition(getX() + 10f + offsetX, getY() + getHeight() - 10f);
				bottomSprite.setPosition(getX() + 10f + offsetX, getY());
				topSprite.draw(batch, parentAlpha);
				bottomSprite.draw(batch, parentAlpha);
				offsetX += stretchRegW;
			}
			AtlasSprite leftSprite = new AtlasSprite(left);
			AtlasSprite rightSprite = new AtlasSprite(right);
			leftSprite.setColor(c);
			rightSprite.setColor(c);
			for (float offsetY = 0, itemH = h; itemH > 0; itemH -= stretchRegH) {
				if (h < offsetY + stretchRegH) {
					float remain = h - offsetY;
					// Moving the region start down by stretchRegH - remain keeps the lower remain
					// rows of the edge texture rather than the upper ones.
					leftSprite.setRegion(leftSprite.getRegionX(), (int) (leftSprite.getRegionY() + (stretchRegH - remain)), leftSprite.getRegionWidth(), (int) remain);
					rightSprite.setRegion(rightSprite.getRegionX(), (int) (rightSprite.getRegionY() + (stretchRegH - remain)), rightSprite.getRegionWidth(), (int) remain);
					leftSprite.setSize(leftSprite.getWidth(), remain);
					rightSprite.setSize(rightSprite.getWidth(), remain);
				}
				// Vertical copies stack upward from 10 above the bottom, so the cropped copy ends
				// just below the top corners.
				leftSprite.setPosition(getX(), getY() + 10f + offsetY);
				rightSprite.setPosition(getX() + getWidth() - 10f, getY() + 10f + offsetY);
				leftSprite.draw(batch, parentAlpha);
				rightSprite.draw(batch, parentAlpha);
				offsetY += stretchRegH;
			}
			// The center is stretched over the whole inner area rather than tiled, so the stored
			// sprite is resized in place instead of copied.
			AtlasSprite centerSprite = center;
			centerSprite.setColor(c);
			centerSprite.setPosition(getX() + 10f, getY() + 10f);
			centerSprite.setSize(getWidth() - 20f, getHeight() - 20f);
			centerSprite.draw(batch, parentAlpha);

			// Corners are drawn last, on top of the edge copies.
			topLeft.setColor(c);
			topLeft.setPosition(getX(), getY() + getHeight() - 10f);
			topLeft.draw(batch, parentAlpha);

			topRight.setColor(c);
			topRight.setPosition(getX() + getWidth() - 10f, getY() + getHeight() - 10f);
			topRight.draw(batch, parentAlpha);


			bottomLeft.setColor(c);
			bottomLeft.setPosition(getX(), getY());
			bottomLeft.draw(batch, parentAlpha);

			bottomRight.setColor(c);
			bottomRight.setPosition(getX() + getWidth() - 10f, getY());
			bottomRight.draw(batch, parentAlpha);
		}
	}
}
