/*
 * Shows only part of an atlas region, sized as fractions of the width and height captured at
 * construction.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class AtlasImageRegionObject extends AtlasImage {
	private final float baseW;
	private final float baseH;
	private final float baseV;

	public AtlasImageRegionObject(TextureAtlas.AtlasRegion atlasRegion) {
		super(atlasRegion);
		baseW = (int) getWidth();
		baseH = (int) getHeight();
		baseV = sprite.getV();

	}

	public void setTextureRegionSize(float xRate, float yRate) {

		final TextureAtlas.AtlasRegion r = sprite.getAtlasRegion();
		// Rates apply to the base size, so calls don't compound. With yRate 0.5, baseH 100 and a
		// 1024-high texture, v moves down by 50/1024, which trims the top half.
		final float v = baseV + baseH * (1 - yRate) / r.getTexture().getHeight();
		sprite.setV(v);
		sprite.setRegionWidth((int) (baseW * xRate));
		sprite.setSize(baseW * xRate, baseH * yRate);
	}

}
