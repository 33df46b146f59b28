/*
 * Abstract SquareButton that plays the dialog sound and adds a centred back icon to the image
 * group after the base init.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.RootStage;

public abstract class CloseButton extends SquareButton {
	public CloseButton(RootStage rootStage) {
		super(rootStage);
		se = "se/dialog2.wav";
	}

	@Override
	public void init() {
		super.init();
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_back");
		AtlasImage image = new AtlasImage(region);
		// The icon ignores touch so taps fall through to touchArea.
		image.setTouchable(Touchable.disabled);
		image.setOrigin(Align.center);
		image.setScale(1.5f);
		imageGroup.addActor(image);
		image.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
		// Enlarges the tap area beyond the icon to make the button easier to hit.
		touchArea.setScale(1.33f);
	}
}
