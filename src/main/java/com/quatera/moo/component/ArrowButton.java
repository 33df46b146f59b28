package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.RootStage;

/**
 * Arrow button using "common_button_next" from the common atlas, which points left; setFlip(true)
 * makes it point right.
 */
public abstract class ArrowButton extends AbstractButton {

	public ArrowButton(RootStage rootStage) {
		super(rootStage, findRegion(rootStage));
		shadow.setColor(0f, 0f, 0f, 0.55f);
	}

	static TextureAtlas.AtlasRegion findRegion(RootStage rootStage) {
		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		return atlas.findRegion("common_button_next");
	}

	public void setFlip(boolean flip) {
		image.setFlip(flip);
		shadow.setFlip(flip);
	}
}
