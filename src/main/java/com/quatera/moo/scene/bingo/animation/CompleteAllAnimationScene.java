/*
 * Plays the full-card bingo celebration as a scene that opens with useAnimation off and ignores
 * back input. After the constructor's delay, startAnimation fades in the fill, starts two centred
 * frame sequences and plays the sound. The second sequence's frames depend on the session
 * language. 0.28 seconds later it adds the two corner pieces of showCrackerAnimation and a centred
 * sparkle. Every animation removes itself when done, and the end of the first sequence closes the
 * scene. All frames come from the BINGO_EFFECT atlas and are drawn at 2 / BINGO_EFFECT_SCALE.
 */
package com.quatera.moo.scene.bingo.animation;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImageAnimation;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;

/**
 * ビンゴ完了演出
 */
public class CompleteAllAnimationScene extends SceneObject {

	private final float delay;

	public CompleteAllAnimationScene(RootStage rootStage, float delay) {
		super(rootStage);
		this.delay = delay;
		useAnimation = false;
	}

	@Override
	protected void onBack() {
		// 操作無効
	}

	@Override
	protected void dispose() {
	}

	@Override
	protected void init(Group parentLayer) {

		// 親の合計スケールが1未満の場合はシーンを拡大して補う
		float parentTotalScale = calcParentTotalScale();
		if (parentTotalScale < 1f) {
			// Example: a parent total of 0.8 gives 1.25, so the content ends up drawn at 0.8 ×
			// 1.25 = 1. Parents at 1 or more are left alone.
			float sceneScale = 1f / parentTotalScale;
			this.setScale(sceneScale);
			// The origin is the centre, so the enlargement grows around the middle of the scene
			// instead of from its bottom-left corner.
			this.setOrigin(Align.center);

			Logger.debug(this.getClass().getSimpleName() + "のスケール調整 scale=" + sceneScale);
		}

		// 演出開始まで
		addAction(Actions.delay(delay, Actions.run(new Runnable() {
			@Override
			public void run() {
				startAnimation();
			}
		})));

	}


	void startAnimation() {
		fill.addAction(Actions.fadeIn(0.5f, Interpolation.fade));

		TextureAtlas bingoAtlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO_EFFECT, TextureAtlas.class);
		final float scale = 2f / TextureAtlasConstants.BINGO_EFFECT_SCALE;

		{
			final TextureAtlas.AtlasRegion img1 = bingoAtlas.findRegion("bingo_complete_all_2", 1);
			final TextureAtlas.AtlasRegion img2 = bingoAtlas.findRegion("bingo_complete_all_2", 2);
			final TextureAtlas.AtlasRegion img3 = bingoAtlas.findRegion("bingo_complete_all_2", 3);
			final TextureAtlas.AtlasRegion img4 = bingoAtlas.findRegion("bingo_complete_all_2", 4);
			final TextureAtlas.AtlasRegion img5 = bingoAtlas.findRegion("bingo_complete_all_2", 5);
			final TextureAtlas.AtlasRegion img6 = bingoAtlas.findRegion("bingo_complete_all_2", 6);
			// Frames 1 to 6 and back to 1, eleven in all, so the sequence plays forward and then
			// reverses.
			TextureAtlas.AtlasRegion[] images = {
					img1, img2, img3, img4, img5, img6, img5, img4, img3, img2, img1,
			};

			AtlasImageAnimation animation = new AtlasImageAnimation(images, new float[]{0.18f}, false) {
				@Override
				protected void onFinishAnimation() {
					// remove() detaches this animation. Calling closeScene here is the only place
					// in this class that ends the scene, so the scene lasts as long as this
					// sequence.
					remove();
					closeScene();
				}
			};
			contentLayer.addActor(animation);
			animation.setScale(scale);
			PositionUtil.setCenter(animation, 0, 0);
		}


		{
			// 言語ごとに切り替え
			Lang lang = rootStage.gameData.sessionData.lang;
			TextureAtlas.AtlasRegion img1, img2, img3;
			// JA and EN share the numbered regions. Any other language looks up regions suffixed
			// with its lowercase enum name, so a constant XX maps to bingo_complete_all_1_01_xx.
			if (lang == Lang.JA || lang == Lang.EN) {
				img1 = bingoAtlas.findRegion("bingo_complete_all_1", 1);
				img2 = bingoAtlas.findRegion("bingo_complete_all_1", 2);
				img3 = bingoAtlas.findRegion("bingo_complete_all_1", 3);
			} else {
				String name = lang.name().toLowerCase();
				img1 = bingoAtlas.findRegion("bingo_complete_all_1_01_" + name);
				img2 = bingoAtlas.findRegion("bingo_complete_all_1_02_" + name);
				img3 = bingoAtlas.findRegion("bingo_complete_all_1_03_" + name);
			}

			TextureAtlas.AtlasRegion[] images = {
					img1, img2, img3, img2, img1,
			};

			// Five entries match the five frames. The middle one, img3, gets 1.25 against 0.175
			// for the rest.
			float[] delays = {
					0.175f, 0.175f, 1.25f, 0.175f, 0.175f,
			};

			AtlasImageAnimation animation = new AtlasImageAnimation(images, delays, false) {
				@Override
				protected void onFinishAnimation() {
					remove();
				}
			};
			contentLayer.addActor(animation);
			animation.setScale(scale);
			PositionUtil.setCenter(animation, 0, 0);
		}

		// This is scheduled 0.28 seconds after the call, while the two sequences above are already
		// running. The sound below plays at once.
		addAction(Actions.delay(0.28f, Actions.run(new Runnable() {
			@Override
			public void run() {
				// クラッカー
				showCrackerAnimation(bingoAtlas, scale);
				// キラキラ
				showKirakiraAnimation(bingoAtlas, scale);
			}
		})));

		rootStage.seManager.play("se/bingo_complete_all1.mp3");
	}

	void showCrackerAnimation(TextureAtlas bingoAtlas, float scale) {
		// One array is shared by both corner animations.
		float[] delays = {0.2f};
		{
			TextureAtlas.AtlasRegion[] images = {
					bingoAtlas.findRegion("bingo_complete_all_4", 1),
					bingoAtlas.findRegion("bingo_complete_all_4", 2),
					bingoAtlas.findRegion("bingo_complete_all_4", 3),
					bingoAtlas.findRegion("bingo_complete_all_4", 4),
					bingoAtlas.findRegion("bingo_complete_all_4", 5),
					bingoAtlas.findRegion("bingo_complete_all_4", 6),
					bingoAtlas.findRegion("bingo_complete_all_4", 7),
			};

			AtlasImageAnimation animation = new AtlasImageAnimation(images, delays, false) {
				@Override
				protected void onFinishAnimation() {
					// addAction here acts on the animation itself, so each corner piece fades out
					// and is then detached. The right piece fades over 0.2 and the left over 0.31.
					addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.removeActor()));
				}
			};
			contentLayer.addActor(animation);
			animation.setScale(scale);
			// It is anchored bottom-right through PositionUtil with no offset; the second piece
			// mirrors it at bottom-left.
			PositionUtil.setAnchor(animation, Align.bottomRight, 0, 0);
		}

		{
			TextureAtlas.AtlasRegion[] images = {
					bingoAtlas.findRegion("bingo_complete_all_5", 1),
					bingoAtlas.findRegion("bingo_complete_all_5", 2),
					bingoAtlas.findRegion("bingo_complete_all_5", 3),
					bingoAtlas.findRegion("bingo_complete_all_5", 4),
					bingoAtlas.findRegion("bingo_complete_all_5", 5),
					bingoAtlas.findRegion("bingo_complete_all_5", 6),
					bingoAtlas.findRegion("bingo_complete_all_5", 7),
			};

			AtlasImageAnimation animation = new AtlasImageAnimation(images, delays, false) {
				@Override
				protected void onFinishAnimation() {
					addAction(Actions.sequence(Actions.fadeOut(0.31f), Actions.removeActor()));
				}
			};
			contentLayer.addActor(animation);
			animation.setScale(scale);
			PositionUtil.setAnchor(animation, Align.bottomLeft, 0, 0);
		}

	}

	void showKirakiraAnimation(TextureAtlas bingoAtlas, float scale) {
		float[] delays = {0.15f};
		{
			TextureAtlas.AtlasRegion[] images = {
					bingoAtlas.findRegion("bingo_complete_all_3", 1),
					bingoAtlas.findRegion("bingo_complete_all_3", 2),
					bingoAtlas.findRegion("bingo_complete_all_3", 3),
					bingoAtlas.findRegion("bingo_complete_all_3", 4),
					bingoAtlas.findRegion("bingo_complete_all_3", 5),
					bingoAtlas.findRegion("bingo_complete_all_3", 6),
			};

			AtlasImageAnimation animation = new AtlasImageAnimation(images, delays, false) {
				@Override
				protected void onFinishAnimation() {
					remove();
				}
			};
			contentLayer.addActor(animation);
			animation.setScale(scale);
			PositionUtil.setCenter(animation, 0, 0);
		}
	}

	@Override
	public void closeScene() {
		// The flag is set before super.closeScene, so the close runs with useAnimation true,
		// unlike the opening.
		useAnimation = true;
		super.closeScene();
	}

}
