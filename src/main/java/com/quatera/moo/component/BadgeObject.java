/*
 * Draws a badge: a background region chosen by BackgroundMode, shown at 2.5 times its size with an
 * optional shadow, and a BitmapTextObject label over it. The constructors only store settings;
 * init builds the children, so it must run before the badge shows anything. updateText touches the
 * label only when the string differs from the last one set.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class BadgeObject extends AbstractComponent {

	public static class BadgeObjectShadowSetting {
		final public float alpha;
		final public float offsetX;
		final public float offsetY;

		public BadgeObjectShadowSetting(float alpha, float offsetX, float offsetY) {
			this.alpha = alpha;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
	}

	/**
	 * Each mode looks up its region in the image/common.txt atlas, which must already be loaded in
	 * the asset manager.
	 */
	public enum BackgroundMode {
		NORMAL {
			@Override
			TextureAtlas.AtlasRegion getBackgroundAtlasRegion(RootStage rootStage) {
				return ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion(
						"shop_icon_new2");
			}
		},
		SOCIAL_HELP {
			@Override
			TextureAtlas.AtlasRegion getBackgroundAtlasRegion(RootStage rootStage) {
				return ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion(
						"common_icon_socialnew");
			}
		},
		CONFIRMED {
			@Override
			TextureAtlas.AtlasRegion getBackgroundAtlasRegion(RootStage rootStage) {
				return ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion(
						"top_badge_inbox");
			}
		};

		abstract TextureAtlas.AtlasRegion getBackgroundAtlasRegion(RootStage rootStage);
	}

	private final RootStage rootStage;
	private final BitmapTextObject label;
	private final BackgroundMode backgroundMode;
	/**
	 * Null means no shadow is drawn; the two shorter constructors pass null.
	 */
	private final BadgeObjectShadowSetting shadowSetting;

	public BadgeObject(RootStage rootStage, BackgroundMode backgroundMode, BadgeObjectShadowSetting shadowSetting) {
		this.rootStage = rootStage;
		label = new BitmapTextObject(rootStage, 128, 64);
		this.backgroundMode = backgroundMode;
		this.shadowSetting = shadowSetting;
	}

	public BadgeObject(RootStage rootStage) {
		this(rootStage, BackgroundMode.NORMAL);
	}

	public BadgeObject(RootStage rootStage, BackgroundMode backgroundMode) {
		this(rootStage, backgroundMode, null);
	}

	private static final float IMAGE_SCALE = 2.5f;

	@Override
	public void init() {
		setSize(108.8f, 108.8f);
		TextureAtlas.AtlasRegion asset = backgroundMode.getBackgroundAtlasRegion(rootStage);
		AtlasImage countImage = new AtlasImage(asset) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				if (shadowSetting != null) {
					// Offsets are given at unscaled size and multiplied by IMAGE_SCALE to match
					// the enlarged image, so an offsetX of 2 is passed as 5.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, shadowSetting.alpha,
							shadowSetting.offsetX * IMAGE_SCALE, shadowSetting.offsetY * IMAGE_SCALE);
				}
				super.draw(batch, parentAlpha);
			}
		};
		addActor(countImage);
		countImage.setScale(IMAGE_SCALE);
		countImage.setPosition(56f, 52f, Align.center);

		addActor(label);
		PositionUtil.setCenter(label, 0, 0);
	}

	/**
	 * Starts empty, so updateText with null or "" before any other text returns early. The label
	 * then never gets a font and draws nothing.
	 */
	String currentText = "";

	public void updateText(String currentText) {
		if (currentText == null) {
			currentText = "";
		}

		if (currentText.equals(this.currentText)) {
			return;
		}
		// An halign of 0 sets none of BitmapTextObject's custom flags, so the text is centred on
		// both axes. A width of -1 turns wrapping off.
		this.label.setText(currentText, 60, 0, Color.WHITE, -1);
		PositionUtil.setCenter(label, 0, 0);
		this.currentText = currentText;
	}

	@Override
	public void dispose() {
		this.label.dispose();
	}
}
