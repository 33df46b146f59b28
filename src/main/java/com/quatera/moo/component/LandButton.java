/*
 * Round button showing the icon for one land type, chosen through a private enum that maps each
 * ChangeLandManager land type to an icon factory. init adds that icon over the button, sets its
 * sound and resizes its bounds to the scaled size.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.ShadowUtils;

public abstract class LandButton extends RoundButton {
	/**
	 * Resolved once in the constructor; init uses it to build the icon.
	 */
	private final LandTypePresentation landTypePresentation;

	public LandButton(RootStage rootStage, ChangeLandManager.LandType landType) {
		super(rootStage);
		landTypePresentation = LandTypePresentation.valudOf(landType);
	}

	@Override
	public void init() {
		super.init();
		Actor iconImage = landTypePresentation.getIconImage(rootStage.assetManager);
		imageGroup.addActor(iconImage);
		PositionUtil.setCenter(iconImage, 0, 2);
		se = "se/ok_mes.wav";
		// Bounds take on the scale so the hit area and layout match the drawn size. With the
		// origin at bottom-left, the position stays at that corner.
		setSize(getWidth() * getScaleX(), getHeight() * getScaleY());
		setOrigin(Align.bottomLeft);
	}


	/**
	 * Each constant builds a fresh icon that draws a shadow at alpha 0.55, offset 2 right and 2
	 * down, before the sprite, so the shadow lies beneath it.
	 */
	private enum LandTypePresentation {
		NORMAL {

			@Override
			public Actor getIconImage(AssetManager assetManager) {
				final TextureAtlas textureAtlas = assetManager.get("image/common.txt", TextureAtlas.class);
				final AtlasImage icon = new AtlasImage(textureAtlas.findRegion("common_icon_land")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
						super.draw(batch, parentAlpha);
					}
				};
				return icon;
			}
		},
		SNOW {
			@Override
			public Actor getIconImage(AssetManager assetManager) {
				final TextureAtlas textureAtlas = assetManager.get("image/common.txt", TextureAtlas.class);
				final AtlasImage icon = new AtlasImage(textureAtlas.findRegion("common_icon_land2")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
						super.draw(batch, parentAlpha);
					}
				};
				return icon;
			}
		},
		AUTUMN {
			@Override
			public Actor getIconImage(AssetManager assetManager) {
				// Unlike the other two, this icon comes from the item atlas rather than the common
				// atlas.
				final TextureAtlas textureAtlas = assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
				final AtlasImage icon = new AtlasImage(textureAtlas.findRegion("item11002")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
						super.draw(batch, parentAlpha);
					}
				};
				return icon;
			}
		};


		/**
		 * Maps NORMAL, SNOW and AUTUMN to their constants and returns null for any other value.
		 */
		public static LandTypePresentation valudOf(ChangeLandManager.LandType type) {

			if (type == ChangeLandManager.LandType.NORMAL) {
				return NORMAL;
			}
			if (type == ChangeLandManager.LandType.SNOW) {
				return SNOW;
			}
			if (type == ChangeLandManager.LandType.AUTUMN) {
				return AUTUMN;
			}

			return null;
		}


		public abstract Actor getIconImage(AssetManager assetManager);
	}
}
