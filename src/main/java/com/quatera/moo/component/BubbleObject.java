/*
 * Draws a speech bubble from a nine-patch body and a pointer triangle, each added twice: a
 * half-alpha black shadow copy first, then the visible copy on top. sizeChanged stretches both
 * bodies to the group size, places the pointer horizontally from the stored position, and
 * re-applies the shadow offset so the shadows follow.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.RootStage;

public class BubbleObject extends Group {

	/**
	 * One sprite backs both point and sPoint, so flipping it flips the pointer and its shadow
	 * together.
	 */
	TextureRegion info2;
	Image bg, point;
	private Image sBg, sPoint;
	float position;
	public RootStage rootStage;
	private float sOffsetX = 0, sOffsetY = 0;

	public BubbleObject(RootStage rootStage) {
		this.rootStage = rootStage;
		TextureAtlas textureAtlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion region1 = textureAtlas.findRegion("product_window_infomation1");
		info2 = textureAtlas.createSprite("product_window_infomation2");

		// The split of 59 left, 52 right, 40 top and 40 bottom keeps the corners unstretched when
		// the body is resized.
		NinePatch image1 = new NinePatch(region1, 59, 52, 40, 40);

		float shadowAlpha = 0.5f;
		sBg = new Image(image1);
		sPoint = new Image(info2);
		bg = new Image(image1);
		point = new Image(info2);
		// Shadows are black at half the alpha of the matching main image.
		sBg.setColor(new Color(0, 0, 0, bg.getColor().a * shadowAlpha));
		sPoint.setColor(new Color(0, 0, 0, point.getColor().a * shadowAlpha));
		sOffsetX = 5;
		sOffsetY = -5;
		setShadowOffset(5, -5);
		point.setScale(1.1f);
		sPoint.setScale(1.1f);
		addActor(sBg);
		addActor(sPoint);
		addActor(bg);
		addActor(point);

		setSize(400, 150.0f);
		// Called directly so the layout runs even if setSize finds the size unchanged.
		sizeChanged();
	}

	@Override
	protected void sizeChanged() {
		bg.setSize(getWidth(), getHeight());
		sBg.setSize(getWidth(), getHeight());
		// Pointer x is half the width minus 5 plus the offset: width 400 and offset 0 give 195
		// with the top-right corner anchored and the texture unflipped, while offset -50 gives 145
		// with the top-left corner anchored and the texture flipped.
		float pointPosition = getWidth() / 2 - 5 + position;
		if (position >= 0) {
			if (info2.isFlipX()) {
				info2.flip(true, false);
			}
			point.setPosition(pointPosition, 10.917f, Align.topRight);
		} else {
			if (!info2.isFlipX()) {
				info2.flip(true, false);
			}
			point.setPosition(pointPosition, 10.917f, Align.topLeft);
		}
		setShadowOffset(sOffsetX, sOffsetY);
	}

	public void setPointerPosition(float position) {
		this.position = position;
		sizeChanged();
	}

	public void removePointer() {
		removeActor(point);
		removeActor(sPoint);
	}

	public float getPosition() {
		return this.position;
	}

	/**
	 * Only the main images are tinted; the shadows stay black.
	 */
	public void setColor(Color color) {
		super.setColor(color);
		bg.setColor(color);
		point.setColor(color);
	}

	/**
	 * Shadow positions are derived from the current bg and point positions, so this must run after
	 * those move, as sizeChanged does.
	 */
	public void setShadowOffset(float x, float y) {
		sOffsetX = x;
		sOffsetY = y;
		sBg.setPosition(bg.getX() + x, bg.getY() + y);
		sPoint.setPosition(point.getX() + x, point.getY() + y);
	}
}
