/*
 * Shows the single-cell bingo effect as a two-frame sequence. The group is sized to the larger
 * second frame at 2 / BINGO_EFFECT_SCALE, and one centred animation plays. When it finishes it
 * removes itself and calls the group's overridable onFinishAnimation.
 */
package com.quatera.moo.scene.bingo.animation;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImageAnimation;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class CompleteSingleAnimation extends Group {

	public CompleteSingleAnimation(RootStage rootStage) {
		TextureAtlas bingoAtlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO_EFFECT, TextureAtlas.class);
		final float scale = 2f / TextureAtlasConstants.BINGO_EFFECT_SCALE;

		TextureAtlas.AtlasRegion img1 = bingoAtlas.findRegion("bingo_complete_single", 1);
		TextureAtlas.AtlasRegion img2 = bingoAtlas.findRegion("bingo_complete_single", 2);	// サイズ大きい
		// img2's packed size sets the bounds, so centring the animation keeps both frames inside
		// the group.
		this.setSize(img2.packedWidth * scale, img2.packedHeight * scale);
		TextureAtlas.AtlasRegion[] images = new TextureAtlas.AtlasRegion[]{
				img1, img2,
		};

		AtlasImageAnimation animation = new AtlasImageAnimation(images, new float[]{0.18f}, false) {
			@Override
			protected void onFinishAnimation() {
				remove();
				// The call is qualified so that the group's hook runs instead of recursing into
				// this override.
				CompleteSingleAnimation.this.onFinishAnimation();
			}
		};
		animation.setScale(scale);
		addActor(animation);
		PositionUtil.setCenter(animation, 0, 0);

	}

	/**
	 * Empty by default. The group stays attached after the animation leaves, so subclasses decide
	 * what follows.
	 */
	protected void onFinishAnimation() {
	}
}
