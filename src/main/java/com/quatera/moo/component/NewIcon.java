/*
 * An image of the "shop_icon_new1" region that draws a drop shadow and blinks forever. Each blink
 * cycle lasts 2.0 s: 0.8 s shown, a 0.4 s fade out, 0.4 s hidden and a 0.4 s fade in. resetBlink
 * restarts the cycle at full opacity.
 */
package com.quatera.moo.component;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class NewIcon extends AtlasImage {
	/**
	 * Passed to ShadowUtils on every draw along with the 1.5-pixel offsets.
	 */
	public float shadowAlpha = 0.55f;
	float shadowOffsetX = 1.5f;
	float shadowOffsetY = -1.5f;

	public NewIcon(RootStage rootStage) {
		super(findRegion(rootStage));
		addBlinkAction();
	}

	private void addBlinkAction() {
		this.addAction(forever(sequence(
			delay(0.8f),
			fadeOut(0.4f),
			delay(0.4f),
			fadeIn(0.4f)
		)));
	}

	private static TextureAtlas.AtlasRegion findRegion(RootStage rootStage) {
		return rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("shop_icon_new1");
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The shadow is drawn first so the icon covers it.
		ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, shadowAlpha, shadowOffsetX, shadowOffsetY);
		super.draw(batch, parentAlpha);
	}

	public void resetBlink() {
		// clearActions also removes any action added from outside.
		this.clearActions();
		this.getColor().a = 1f;
		this.addBlinkAction();
	}
}
