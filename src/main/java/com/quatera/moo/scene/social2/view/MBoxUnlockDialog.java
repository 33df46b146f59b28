/*
 * Builds a pop-up that offers two ways to open a box: paying rubies, or watching a reward video
 * while today's limited video count is above zero. init reads that count once into
 * hasPlayableCount, which picks the header text and the ruby button label, and decides whether the
 * video button and remaining-count text exist and where the ruby button sits. Each button is built
 * by its own factory method, which adds it to contentLayer. The ruby button sets useAnimation to
 * false, closes the scene and then calls the subclass's onClickedUseRubyButton. The video button
 * goes through onClickedWatchVideoButton, which by default closes the dialog in the same way. The
 * main status layer is shown once the show animation ends and hidden when closing starts.
 */
package com.quatera.moo.scene.social2.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.VideoUnavailableDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;
import com.quatera.moo.logic.ShadowUtils;

public abstract class MBoxUnlockDialog extends CommonWindow {
	/**
	 * Chooses the treasure region through getKey: true gives "treasure4", false gives "treasure2".
	 */
	private final boolean rare;

	/**
	 * Subclass hook for the ruby purchase; by the time it runs, closeScene has already been
	 * called.
	 */
	public abstract void onClickedUseRubyButton();

	public MBoxUnlockDialog(RootStage rootStage, boolean rare) {
		super(rootStage);
		this.rare = rare;
	}

	@Override
	protected void init(Group group) {
		super.init(group);

		// A remaining count of 0 leaves only the ruby option, centred; any positive count adds the
		// video option beside it.
		final boolean hasPlayableCount = CountLimitedRewardVideoManager.MISTERY_BOX_OVER_OPEN_LIMIT.getRemainingTodaysPlayableCounts(rootStage) > 0;
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2);
		final AtlasRegion region = atlas.findRegion(getKey(rare));
		final AtlasImage image = new AtlasImage(region);
		group.addActor(image);
		// Dividing by the atlas scale constant makes the box appear at 0.85 of its intended size,
		// whatever resolution the SOCIAL2 atlas was packed at.
		image.setScale(0.85f / TextureAtlasConstants.SOCIAL2_SCALE);
		PositionUtil.setCenter(image, 0, 0);
		{ // 開けるボタン
			BoldEdgingTextObject textObject = new BoldEdgingTextObject(rootStage, 1024, 128);
			textObject.setColor(Color.BLACK);
			textObject.setEdgeColor(Color.WHITE);
			autoDisposables.add(textObject);
			textObject.setFont(1);
			if (hasPlayableCount) {
				textObject.setText(LocalizeHolder.INSTANCE.getText("s_text29"), 24, 0, -1);
			} else {
				textObject.setText(LocalizeHolder.INSTANCE.getText("s_text25"), 24, 0, -1);
			}
			group.addActor(textObject);
			PositionUtil.setAnchor(textObject, Align.center, 0, 130);


			// Both factory methods have already added their button to contentLayer, so only the
			// anchor position is set here.
			final CommonSmallButton useRubyButton = createUseRubyButton(hasPlayableCount);
			if (hasPlayableCount) {
				// With two buttons they sit symmetrically at x -140 and x +140; the single-button
				// case uses x 0 instead.
				PositionUtil.setAnchor(useRubyButton, Align.center, -140, -150);

				{ //広告で開ける
					final CommonSmallButton watchVideoButton = createWatchVideoButton();
					PositionUtil.setAnchor(watchVideoButton, Align.center, 140, -150);
				}

				TextObject remainingCountTextObject = new TextObject(rootStage, 256, 64);
				remainingCountTextObject.setFont(1);
				remainingCountTextObject.setColor(Color.BLACK);
				// The count is passed as the parameter of "s_text32" and shown at (150, -85), just
				// above the video button at (140, -150).
				int playableCounts = CountLimitedRewardVideoManager.MISTERY_BOX_OVER_OPEN_LIMIT.getRemainingTodaysPlayableCounts(rootStage);
				remainingCountTextObject.setText(LocalizeHolder.INSTANCE.getText("s_text32", playableCounts), 19, 0, -1);
				autoDisposables.add(remainingCountTextObject);
				contentLayer.addActor(remainingCountTextObject);
				PositionUtil.setCenter(remainingCountTextObject, 150, -85);
			} else {
				PositionUtil.setAnchor(useRubyButton, Align.center, 0, -150);
			}
		}

		{ // CLOSE
			final CloseButton close = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					closeScene();
				}
			};
			// Multiplies the button's existing scale rather than replacing it, so it ends at three
			// quarters of its default size.
			close.setScale(close.getScaleX() * 0.75f);
			group.addActor(close);
			PositionUtil.setAnchor(close, Align.center, 370, 200);
		}
	}

	/**
	 * Draws a base icon, a coin icon, the configured ruby price and a label inside imageGroup. The
	 * label key ("s_text30" or "s_text26") follows the same hasPlayableCount choice as the header.
	 */
	private CommonSmallButton createUseRubyButton(boolean hasPlayableCount) {
		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		CommonSmallButton button = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// useAnimation is cleared before closeScene, and the subclass callback runs only
				// after the close has been requested.
				useAnimation = false;
				closeScene();
				onClickedUseRubyButton();
			}
		};
		autoDisposables.add(button);
		contentLayer.addActor(button);
		button.setScale(0.9f);
		{
			AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_base6"));
			button.imageGroup.addActor(image);
			PositionUtil.setCenter(image, 0, 2);
			image.setScale(0.75f);
		}
		{
			final AtlasRegion region = atlas.findRegion("common_icon_money2");
			final AtlasImage coin = new AtlasImage(region);
			coin.setScale(0.4f);
			button.imageGroup.addActor(coin);
			PositionUtil.setAnchor(coin, Align.center, -20, 15);
		}
		{
			// The price shown comes from the box_open_ruby setting and is drawn as plain digits.
			final String num = Integer.toString(SettingHolder.INSTANCE.getSetting().box_open_ruby);
			{
				TextObject textObject = new TextObject(rootStage, 128, 32);
				textObject.setFont(2);
				autoDisposables.add(textObject);
				textObject.setText(num, 24, 4, Color.BLACK, -1);
				button.imageGroup.addActor(textObject);
				textObject.setScale(1.25f);
				PositionUtil.setCenter(textObject, 85, 12);
			}
		}

		TextObject nameTextObject = new TextObject(rootStage, 256, 64);
		autoDisposables.add(nameTextObject);
		nameTextObject.setFont(1);
		if (hasPlayableCount) {
			nameTextObject.setText(LocalizeHolder.INSTANCE.getText("s_text30", ""), 22, 0, Color.BLACK, -1);
		} else {
			nameTextObject.setText(LocalizeHolder.INSTANCE.getText("s_text26", ""), 22, 0, Color.BLACK, -1);
		}
		button.imageGroup.addActor(nameTextObject);
		PositionUtil.setCenter(nameTextObject, 0, -12.5f);

		return button;
	}

	private CommonSmallButton createWatchVideoButton() {
		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		CommonSmallButton button = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				onClickedWatchVideoButton();
			}
		};
		autoDisposables.add(button);
		contentLayer.addActor(button);
		button.setScale(0.9f);

		{
			AtlasImage bg = new AtlasImage(atlas.findRegion("common_icon_base9"));
			bg.setScale(0.75f);
			button.imageGroup.addActor(bg);
			PositionUtil.setCenter(bg, 0, 2);
		}
		{
			final AtlasRegion region = atlas.findRegion("top_button_movie");
			// The shadow is drawn before super.draw, so it lies underneath the movie icon.
			final AtlasImage movie = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1f);
					super.draw(batch, parentAlpha);
				}
			};
			movie.setScale(0.4f);
			button.imageGroup.addActor(movie);
			PositionUtil.setCenter(movie, 0, 18);
		}

		{
			TextObject textObject = new TextObject(rootStage, 256, 64);
			textObject.setFont(1);
			textObject.setColor(Color.BLACK);
			textObject.setText(LocalizeHolder.INSTANCE.getText("s_text31"), 22, 0, -1);
			button.imageGroup.addActor(textObject);
			autoDisposables.add(textObject);
			PositionUtil.setCenter(textObject, 0, -12.5f);
		}

		return button;
	}

	/**
	 * Creates and shows the dialog inside runGameThread; self is captured because inside the
	 * Runnable, this would refer to the Runnable and not to this dialog.
	 */
	protected void showVideoUnavailableDialog() {
		final MBoxUnlockDialog self = this;
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				final VideoUnavailableDialog d = new VideoUnavailableDialog(rootStage);
				d.showScene(self);
			}
		});
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		rootStage.mainStatusLayer.setVisible(true);
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		rootStage.mainStatusLayer.setVisible(false);
	}

	/**
	 * Overridable entry point for the video button; by default it delegates to
	 * onClickedWatchVideoButtonEvent.
	 */
	public void onClickedWatchVideoButton() {
		onClickedWatchVideoButtonEvent();
	}

	public void onClickedWatchVideoButtonEvent() {
		// Closes the dialog the same way the ruby button does, with useAnimation set to false
		// first.
		useAnimation = false;
		closeScene();
	}

	private String getKey(boolean rare) {
		if (rare) {
			return "treasure4";
		} else {
			return "treasure2";
		}
	}
}
