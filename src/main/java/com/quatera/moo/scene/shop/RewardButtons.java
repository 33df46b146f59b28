/*
 * Builds the row of reward-offer buttons shown in the shop: one banner button on iOS, or Tapjoy,
 * AppDriver (Japanese only) and SuperSonic buttons on other platforms. Construction is split in
 * two steps: the constructor creates every button, and create() then runs each init method, which
 * adds only the buttons that fit the platform and language to both the group and the buttons list.
 * setup() then anchors whatever ended up in that list. Each added button gets a white overlay that
 * blink() reveals, and clicks hand off to the offer managers exposed by rootStage.environment.
 */
package com.quatera.moo.scene.shop;

import static com.quatera.moo.constant.Lang.JA;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;

/**
 * Group of reward buttons; build it through create() rather than the constructor, because the
 * constructor alone adds no children and lays nothing out.
 */
public class RewardButtons extends Group {
	private final RootStage rootStage;
	private final FarmScene farmScene;
	private final SceneObject parent;
	/**
	 * Cached once from Gdx.app so that every init method and setup() branch on the same platform
	 * answer.
	 */
	private final boolean ios;
	/**
	 * Platform-specific atlas holding the localized banner and offer icons; shared button frames
	 * come from the common atlas instead.
	 */
	private final TextureAtlas atlas;
	/**
	 * Ordered array with initial capacity 3 holding only the buttons actually added; setup() lays
	 * these out and blink() walks them.
	 */
	private final Array<BlinkButton> buttons = new Array<>(true, 3, BlinkButton.class);

	private final BlinkButton iosReward;
	private final BlinkButton tapjoy;
	private final BlinkButton appDriver;
	private final BlinkButton superSonic;

	/**
	 * Creates all four buttons so the final fields are always assigned, even for buttons the
	 * current platform never shows.
	 */
	public RewardButtons(RootStage rootStage, FarmScene farmScene, SceneObject parent) {
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		this.parent = parent;
		this.ios = Gdx.app.getType() == Application.ApplicationType.iOS;
		String s = this.ios ? "image/reward_ios_1.txt" : "image/reward_android_1.txt";
		this.atlas = rootStage.assetManager.get(s, TextureAtlas.class);
		final TextureAtlas common = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);

		// The iOS banner button reuses the Tapjoy click path; it only differs in frame art and
		// sizing.
		iosReward = new BlinkButton(rootStage, common.findRegion("common_button_halfsquare2")) {
			@Override
			public void onClick() {
				clickTapjoy();
			}
		};
		iosReward.shadow = new AtlasImage(common.findRegion("common_button_halfsquare2_shadow"));

		tapjoy = new BlinkButton(rootStage, common.findRegion("common_button_halfsquare1")) {
			@Override
			public void onClick() {
				clickTapjoy();
			}
		};
		tapjoy.shadow = new AtlasImage(common.findRegion("common_button_halfsquare1_shadow"));

		appDriver = new BlinkButton(rootStage, common.findRegion("common_button_halfsquare1")) {
			@Override
			public void onClick() {
				clickAppDriver();
			}
		};
		appDriver.shadow = new AtlasImage(common.findRegion("common_button_halfsquare1_shadow"));

		superSonic = new BlinkButton(rootStage, common.findRegion("common_button_halfsquare1")) {
			@Override
			public void onClick() {
				clickSuperSonic();
			}
		};
		superSonic.shadow = new AtlasImage(common.findRegion("common_button_halfsquare1_shadow"));

		// The group itself ignores touches, so only the buttons inside it can be hit.
		setTouchable(Touchable.childrenOnly);
	}

	/**
	 * Order matters: each init call appends to buttons in turn, and setup() must run last because
	 * it positions only what the init calls added.
	 */
	public static RewardButtons create(RootStage rootStage, FarmScene farmScene, SceneObject parent) {
		RewardButtons result = new RewardButtons(rootStage, farmScene, parent);
		result.initIOSReward();
		result.initTapjoy();
		result.initAppDriver();
		result.initSuperSonic();
		result.setup();
		return result;
	}

	/**
	 * Positions buttons against the group's top-right corner; iOS has a single fixed anchor.
	 */
	private void setup() {
		if (ios) {
			PositionUtil.setAnchor(iosReward, Align.topRight, -115, -5);
		} else {
			// visible buttons are lined up from the top right edge towards the left
			int i = 0;
			// Reversing puts the last-added button at the far right. In Japanese on Android the
			// order becomes superSonic, appDriver, tapjoy, giving x offsets -10, -153.9
			// (−123.9−10−20) and -297.8, all at y −95.
			buttons.reverse();
			for (BlinkButton button : buttons) {
				// Hidden buttons do not use up a slot, so i counts only visible ones and no gap is
				// left.
				if(button.isVisible()) {
					PositionUtil.setAnchor(button, Align.topRight, -123.9f * i - 10 - i * 20, -95);
					i++;
				}
			}
		}
	}

	/**
	 * Sets up the iOS banner button; on other platforms it does nothing.
	 */
	private void initIOSReward() {
		if (ios) {
			buttons.add(iosReward);
			addActor(iosReward);
			// Keeps the images inside imageGroup from catching touches.
			iosReward.imageGroup.setTouchable(Touchable.disabled);

			// Widens more than it heightens: x scale grows by 1.277 × 1.3 ≈ 1.66 and y scale by
			// 1.3, stretching the half-square frame to fit the banner.
			iosReward.image.setScaleX(iosReward.image.getScaleX() * 1.277f * 1.3f);
			iosReward.image.setScaleY(iosReward.image.getScaleY() * 1.3f);

			// Sizes the button to the image's scaled extent, so centering children on it lines up
			// with the visible frame.
			iosReward.setSize(iosReward.image.getWidth() * iosReward.image.getScaleX(), iosReward.image.getHeight() * iosReward.image.getScaleY());
			PositionUtil.setCenter(iosReward.image, 0, 0);

			iosReward.shadow.setScaleX(iosReward.shadow.getScaleX() * 1.277f * 1.3f);
			iosReward.shadow.setScaleY(iosReward.shadow.getScaleY() * 1.3f);
			// The shadow gets the same scale as the frame but sits 7 right and 7 down from it.
			PositionUtil.setCenter(iosReward.shadow, 7, -7);

			// The touch area is scaled exactly like the frame, so the tappable region matches what
			// is drawn.
			iosReward.touchArea.setScaleX(iosReward.touchArea.getScaleX() * 1.277f * 1.3f);
			iosReward.touchArea.setScaleY(iosReward.touchArea.getScaleY() * 1.3f);
			PositionUtil.setCenter(iosReward.touchArea, 0, 0);

			PositionUtil.setCenter(iosReward.imageGroup, 0, 0);

			{
				String s = rootStage.gameData.sessionData.lang == JA ? "reward_banner_ja" : "reward_banner_en";
				AtlasRegion region = atlas.findRegion(s);
				// Banner draws its own drop shadow (alpha 0.55, offset 4,−4) before itself, so the
				// shadow lies beneath it.
				AtlasImage img = new AtlasImage(region) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4f, -4f);
						super.draw(batch, parentAlpha);
					}
				};
				iosReward.imageGroup.addActor(img);
				img.setScale(img.getScaleX() * 1.3f);
				PositionUtil.setCenter(img, -3, 8);
				// Must come after the banner is scaled and centered, because the white overlay
				// copies its scale, origin and position.
				iosReward.setWhiteImage(img, region);
			}
		}
	}

	/**
	 * Android-only Tapjoy button. The whole button is doubled while its parts are scaled by 0.7,
	 * so on screen they end up at 1.4 times their atlas size.
	 */
	private void initTapjoy() {
		if (!ios) {
			buttons.add(tapjoy);
			addActor(tapjoy);
			tapjoy.setScale(tapjoy.getScaleX() * 2);
			tapjoy.imageGroup.setTouchable(Touchable.disabled);

			tapjoy.image.setScale(tapjoy.image.getScaleX() * 0.7f);

			// The size is computed in the button's local units (image × 0.7); the outer 2× scale
			// applies on top of it.
			tapjoy.setSize(tapjoy.image.getWidth() * tapjoy.image.getScaleX(), tapjoy.image.getHeight() * tapjoy.image.getScaleY());
			PositionUtil.setCenter(tapjoy.image, 0, 0);

			tapjoy.shadow.setScale(tapjoy.shadow.getScaleX() * 0.7f);
			PositionUtil.setCenter(tapjoy.shadow, 7, -7);

			tapjoy.touchArea.setScale(tapjoy.touchArea.getScaleX() * 0.7f);
			PositionUtil.setCenter(tapjoy.touchArea, 0, 0);

			PositionUtil.setCenter(tapjoy.imageGroup, 0, 0);

			{
				String s = rootStage.gameData.sessionData.lang == JA ? "tapjoy_ja" : "tapjoy_en";
				AtlasRegion region = atlas.findRegion(s);
				AtlasImage img = new AtlasImage(region) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						// Smaller shadow offset (2,−2) than the iOS banner, since the button's 2×
						// scale enlarges it anyway.
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
						super.draw(batch, parentAlpha);
					}
				};
				tapjoy.imageGroup.addActor(img);
				img.setScale(img.getScaleX() * 0.7f);
				PositionUtil.setCenter(img, -2, 5);
				tapjoy.setWhiteImage(img, region);
			}
		}
	}

	/**
	 * Set up only on Android with Japanese as the session language; in every other case the button
	 * is never added or laid out.
	 */
	private void initAppDriver() {
		if (!ios) {
			if(rootStage.gameData.sessionData.lang == JA) {
				buttons.add(appDriver);
				addActor(appDriver);
				appDriver.setScale(appDriver.getScaleX() * 2);
				appDriver.imageGroup.setTouchable(Touchable.disabled);

				appDriver.image.setScale(appDriver.image.getScaleX() * 0.7f);
				appDriver.setSize(appDriver.image.getWidth() * appDriver.image.getScaleX(), appDriver.image.getHeight() * appDriver.image.getScaleY());
				PositionUtil.setCenter(appDriver.image, 0, 0);

				appDriver.shadow.setScale(appDriver.shadow.getScaleX() * 0.7f);
				PositionUtil.setCenter(appDriver.shadow, 7, -7);

				appDriver.touchArea.setScale(appDriver.touchArea.getScaleX() * 0.7f);
				PositionUtil.setCenter(appDriver.touchArea, 0, 0);
				PositionUtil.setCenter(appDriver.imageGroup, 0, 0);

				{
					String s = rootStage.gameData.sessionData.lang == JA ? "appdriver_ja" : "appdriver_en";
					AtlasRegion region = atlas.findRegion(s);
					AtlasImage img = new AtlasImage(region) {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
							super.draw(batch, parentAlpha);
						}
					};
					appDriver.imageGroup.addActor(img);
					img.setScale(img.getScaleX() * 0.7f);
					PositionUtil.setCenter(img, -2, 5);
					appDriver.setWhiteImage(img, region);
				}
			}
		}
	}

	/**
	 * Same sizing as the Tapjoy button, added for every Android language.
	 */
	private void initSuperSonic() {
		if(!ios) {
			buttons.add(superSonic);
			addActor(superSonic);
			superSonic.setScale(superSonic.getScaleX() * 2);
			superSonic.imageGroup.setTouchable(Touchable.disabled);

			superSonic.image.setScale(superSonic.image.getScaleX() * 0.7f);
			superSonic.setSize(superSonic.image.getWidth() * superSonic.image.getScaleX(), superSonic.image.getHeight() * superSonic.image.getScaleY());
			PositionUtil.setCenter(superSonic.image, 0, 0);

			superSonic.shadow.setScale(superSonic.shadow.getScaleX() * 0.7f);
			PositionUtil.setCenter(superSonic.shadow, 7, -7);

			superSonic.touchArea.setScale(superSonic.touchArea.getScaleX() * 0.7f);
			PositionUtil.setCenter(superSonic.touchArea, 0, 0);
			PositionUtil.setCenter(superSonic.imageGroup, 0, 0);

			{
				String s = rootStage.gameData.sessionData.lang == JA ? "supersonic_ja" : "supersonic_en";
				AtlasRegion region = atlas.findRegion(s);
				AtlasImage img = new AtlasImage(region) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
						super.draw(batch, parentAlpha);
					}
				};
				superSonic.imageGroup.addActor(img);
				img.setScale(img.getScaleX() * 0.7f);
				PositionUtil.setCenter(img, -2, 5);
				superSonic.setWhiteImage(img, region);
			}
		}
	}

	/**
	 * Blocks input and shows loading without tips before asking Tapjoy to show offers; both layers
	 * stay up until onDisappear clears them.
	 */
	private void clickTapjoy() {
		rootStage.blockLayer.setVisible(true);
		rootStage.loadingLayer.showNoTips();

		// Opaque white rectangle sized to this group, added behind the offer wall once it appears
		// and faded out afterwards.
		final FillRectObject f = new FillRectObject(1f, 1f, 1f, 1f);
		f.setSize(getWidth(), getHeight());

		Runnable onAppear = new Runnable() {
			@Override
			public void run() {
				// Both callbacks push their work through runGameThread, so the scene-graph and
				// audio changes happen on the game thread whichever thread Tapjoy calls back on.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.setVisible(false);
						farmScene.mainStatus.setVisible(false);
						parent.contentLayer.addActor(f);
						rootStage.bgmManager.pause();
					}
				});
			}
		};
		Runnable onDisappear = new Runnable() {
			@Override
			public void run() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						farmScene.mainStatus.setVisible(true);

						// The rectangle gets a parent only in onAppear; if that never ran, there
						// is nothing to fade. Otherwise it fades for 0.3 s and is then removed.
						if (f.hasParent()) {
							f.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.fade), Actions.removeActor()));
						}
						rootStage.bgmManager.resume();
						rootStage.loadingLayer.setVisible(false);
						rootStage.blockLayer.setVisible(false);
					}
				});
			}
		};
		rootStage.environment.getTapjoyManager().showOffers(onAppear, onDisappear);
	}

	/**
	 * Hands straight off to the manager, with no block or loading layer, unlike the Tapjoy path.
	 */
	private void clickAppDriver() {
		rootStage.environment.getAppDriverManager().showOffers();
	}

	private void clickSuperSonic() {
		rootStage.environment.getSuperSonicManager().showOffers();
	}

	/**
	 * Only buttons in the list blink, so buttons left off the current platform stay untouched.
	 */
	public void blink() {
		for(BlinkButton button: buttons) {
			button.blink();
		}
	}

	/**
	 * Button that can show a pulsing white copy of its icon on top of it.
	 */
	abstract private class BlinkButton extends AbstractButton {
		private AtlasImage white;

		public BlinkButton(RootStage rootStage, AtlasRegion atlasRegion) {
			super(rootStage, atlasRegion);
		}

		/**
		 * Only makes the overlay visible; its pulse action has been attached since setWhiteImage,
		 * and nothing here hides it again.
		 */
		private void blink() {
			if (white != null) {
				white.setVisible(true);
			}
		}

		/**
		 * Must be called after the icon is added and placed, since the overlay copies the icon's
		 * current scale, origin and position. Added later to imageGroup, it draws above the icon.
		 */
		public void setWhiteImage(AtlasImage icon, AtlasRegion region) {
			final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();

			white = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// Switches to the single-color shader for this draw only and then back to the
					// default (null), so later actors in the batch are drawn normally.
					batch.setShader(shader);
					super.draw(batch, parentAlpha);
					batch.setShader(null);
				}
			};

			imageGroup.addActor(white);
			white.setScale(icon.getScaleX());
			white.setVisible(false);
			white.setOrigin(icon.getOriginX(), icon.getOriginY());
			white.setPosition(icon.getX(), icon.getY());
			// Starts at 10% alpha, the low end of the pulse.
			white.setColor(1f, 1f, 1f, 0.1f);

			// Fades alpha from 0.1 to 0.85 and back, 0.5 s each way, for a 1-second loop that
			// repeats forever.
			RepeatAction action = Actions.forever(Actions.sequence(
				Actions.alpha(0.85f, 0.5f, Interpolation.fade),
				Actions.alpha(0.1f, 0.5f, Interpolation.fade)
			));

			white.addAction(action);
		}
	}
}
