/*
 * Places COUNT copies of the effect-atlas butterfly at random start points and gives each an
 * endless chain of flights. fly() picks a target within ±600 in x and ±300 in y of the current
 * spot, clamped to the FarmLayer bounds. Its final run action calls fly() again. If the butterfly
 * region is missing, the layer stays empty.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.RootStage;

/**
 * A few butterflies that flutter over the map, each flying from one random point to the next.
 */
public class ButterflyLayer extends Group {
	public static final int COUNT = 6;
	private final RootStage rootStage;

	public ButterflyLayer(RootStage rootStage) {
		this.rootStage = rootStage;
		setTouchable(Touchable.disabled);
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
		final TextureAtlas.AtlasRegion region = atlas.findRegion("butterfly");
		if (region == null) {
			return;
		}
		for (int i = 0; i < COUNT; i++) {
			final AtlasImage butterfly = new AtlasImage(region);
			addActor(butterfly);
			// Start points fall in x 1000 to 6000 and y 500 to 3000, well inside the 7140 by 3570
			// map.
			butterfly.setPosition(MathUtils.random(1000f, 6000f), MathUtils.random(500f, 3000f));
			fly(butterfly);
		}
	}

	private void fly(final AtlasImage butterfly) {
		// For example, a butterfly at x 7000 that rolls +600 is clamped to x 7140.
		final float x = MathUtils.clamp(butterfly.getX() + MathUtils.random(-600f, 600f), 0, FarmLayer.WIDTH);
		final float y = MathUtils.clamp(butterfly.getY() + MathUtils.random(-300f, 300f), 0, FarmLayer.HEIGHT);
		// The flip is set when the target lies to the right, so the facing follows the direction
		// of flight.
		butterfly.setFlip(x > butterfly.getX());
		butterfly.addAction(Actions.sequence(
				Actions.moveTo(x, y, MathUtils.random(4f, 8f), Interpolation.sine),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						// Runs from the action when the move ends, not as a nested call, so the
						// chain never deepens the stack.
						fly(butterfly);
					}
				})));
	}
}
