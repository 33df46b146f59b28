/*
 * A button drawn with the common atlas's square region, with its shadow tinted black at 55% alpha.
 * findRegion is static because it must run inside the super constructor call, before the instance
 * exists.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.RootStage;

public abstract class SquareButton extends AbstractButton {

	public SquareButton(RootStage rootStage) {
		super(rootStage, findRegion(rootStage));
		shadow.setColor(0f, 0f, 0f, 0.55f);
	}

	static final TextureAtlas.AtlasRegion findRegion(RootStage rootStage) {
		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		return atlas.findRegion("common_button_square");
	}
}
