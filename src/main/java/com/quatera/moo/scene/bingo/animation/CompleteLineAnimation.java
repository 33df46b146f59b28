/*
 * Plays the single-line bingo effect as a self-contained group showing nine BINGO_EFFECT frames.
 * The constructor does all the setup: it sizes the group and adds one centred AtlasImageAnimation
 * drawn at 2 / BINGO_EFFECT_SCALE. When that animation finishes, it removes itself and calls
 * onFinishAnimation, which subclasses override to react.
 */
package com.quatera.moo.scene.bingo.animation;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImageAnimation;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class CompleteLineAnimation extends Group {

	public CompleteLineAnimation(RootStage rootStage) {
		TextureAtlas bingoAtlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO_EFFECT, TextureAtlas.class);
		final float scale = 2f / TextureAtlasConstants.BINGO_EFFECT_SCALE;

		TextureAtlas.AtlasRegion img1 = bingoAtlas.findRegion("bingo_complete_line", 1);
		TextureAtlas.AtlasRegion img2 = bingoAtlas.findRegion("bingo_complete_line", 2);
		TextureAtlas.AtlasRegion img3 = bingoAtlas.findRegion("bingo_complete_line", 3);
		TextureAtlas.AtlasRegion img4 = bingoAtlas.findRegion("bingo_complete_line", 4);
		TextureAtlas.AtlasRegion img5 = bingoAtlas.findRegion("bingo_complete_line", 5);	// サイズ大きい
		TextureAtlas.AtlasRegion img6 = bingoAtlas.findRegion("bingo_complete_line", 6);
		TextureAtlas.AtlasRegion img7 = bingoAtlas.findRegion("bingo_complete_line", 7);
		TextureAtlas.AtlasRegion img8 = bingoAtlas.findRegion("bingo_complete_line", 8);
		TextureAtlas.AtlasRegion img9 = bingoAtlas.findRegion("bingo_complete_line", 9);
		// The group is sized to img5 at the draw scale, so centring every frame inside it keeps
		// the biggest one within the group's bounds.
		this.setSize(img5.packedWidth * scale, img5.packedHeight * scale);

		TextureAtlas.AtlasRegion[] images = new TextureAtlas.AtlasRegion[]{
				img1, img2, img3, img4, img5, img6, img7, img8, img9,
		};

		AtlasImageAnimation animation = new AtlasImageAnimation(images, new float[]{0.1f}, false) {
			@Override
			protected void onFinishAnimation() {
				remove();
				// The call is qualified with CompleteLineAnimation.this because a bare call would
				// reach the anonymous class's own override and recurse.
				CompleteLineAnimation.this.onFinishAnimation();
			}
		};
		animation.setScale(scale);
		addActor(animation);
		PositionUtil.setCenter(animation, 0, 0);

	}

	/**
	 * Empty hook. Only the inner animation is removed and the group stays attached, so an override
	 * is where a caller detaches it or moves on.
	 */
	protected void onFinishAnimation() {
	}
}
