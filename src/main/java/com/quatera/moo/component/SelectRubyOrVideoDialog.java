/*
 * Base dialog that offers two choices: spend a fixed amount of ruby or watch a reward video, with
 * subclasses supplying what each choice does. init lays out a title, a ruby button that shows the
 * cost in red when the player holds less than that amount, and a line with the remaining video
 * count. It then adds a video button and a close button. Each choice closes the dialog before
 * calling its subclass hook. The video choice first checks availability on the main UI thread,
 * then returns to the game thread either to proceed or to show a video-unavailable dialog.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.VideoUnavailableDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ICountLimitedRewardVideoManager;
import com.quatera.moo.logic.ShadowUtils;

public abstract class SelectRubyOrVideoDialog extends CommonWindow {

	protected TextObject title;
	protected CommonSmallButton useRubyButton;
	protected CommonSmallButton watchVideoButton;
	private final String titleText;
	/**
	 * Text color for the ruby cost when the player cannot afford it.
	 */
	private static final Color shortColor = new Color(0.7529412f, 0.14901961f, 0.14117648f, 1f);
	private final ICountLimitedRewardVideoManager countLimitedVideoManager;
	private final int rubyAmount;
	private final String remainCountTextKey;

	public SelectRubyOrVideoDialog(RootStage rootStage, ICountLimitedRewardVideoManager videoManager, int rubyAmount, String title) {
		// Falls back to trade_text18 as the remaining-count text key.
		this(rootStage, videoManager, rubyAmount, title, "trade_text18");
	}

	public SelectRubyOrVideoDialog(RootStage rootStage, ICountLimitedRewardVideoManager videoManager, int rubyAmount, String title, String remainCountTextKey) {
		super(rootStage, true);
		this.countLimitedVideoManager = videoManager;
		this.rubyAmount = rubyAmount;
		this.titleText = title;
		this.remainCountTextKey = remainCountTextKey;
	}

	@Override
	protected void init(Group group) {
		super.init(group);

		TextureAtlas common = rootStage.assetManager.get("image/common.txt");

		this.title = new TextObject(rootStage, 1024, 128);
		autoDisposables.add(title);
		title.setFont(1);
		// Passes 80% of the window width to the title text.
		title.setText(titleText, 24, 0, Color.BLACK, (int)(window.getWidth() * 0.8f));
        window.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, 0);
        title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

		useRubyButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
				onClickUseRubyButton();
			}
		};
		autoDisposables.add(useRubyButton);
		window.addActor(useRubyButton);
		useRubyButton.setScale(0.75f);
		// The two buttons use mirrored horizontal offsets, -115 here and 115 for the video button,
		// with the same vertical offset of 60.
		PositionUtil.setAnchor(useRubyButton, Align.bottom, -115, 60);
		{
			AtlasImage image = new AtlasImage(common.findRegion("common_icon_base6"));
			image.setScale(0.75f);
			useRubyButton.imageGroup.addActor(image);
			PositionUtil.setCenter(image, 0, 2);
		}
		{
			AtlasImage image = new AtlasImage(common.findRegion("common_icon_money2")) {
				@Override
				public void draw(Batch batch, float alpha) {
					ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.5f, 2f, -1f);
					super.draw(batch, alpha);
				}
			};
			image.setScale(0.35f);
			useRubyButton.imageGroup.addActor(image);
			PositionUtil.setCenter(image, -15, 17);
		}
		{
            BitmapTextObject text = new BitmapTextObject(rootStage, 64, 64);
            text.setFont(2);
            // The comparison runs once, at init. For example, holding 40 ruby against a rubyAmount
            // of 50 shows 50 in shortColor, while holding 50 shows it in black. The color is not
            // updated if the balance changes while the dialog is open.
            if(rootStage.gameData.coreData.ruby < rubyAmount){
                text.setColor(shortColor);
            }else {
                text.setColor(Color.BLACK);
            }
			text.setText(String.valueOf(rubyAmount), 30, 0, -1);
			useRubyButton.imageGroup.addActor(text);
			autoDisposables.add(text);
			PositionUtil.setCenter(text, 15, 17);
		}
		{
			TextObject text = new TextObject(rootStage, 256, 64);
			text.setFont(1);
			text.setColor(Color.BLACK);
			text.setText(LocalizeHolder.INSTANCE.getText("trade_text16"), 21, 0, -1);
			useRubyButton.imageGroup.addActor(text);
			autoDisposables.add(text);
			PositionUtil.setCenter(text, 0, -10);
		}
		{
			TextObject text = new TextObject(rootStage, 256, 64);
			text.setFont(1);
			text.setColor(Color.BLACK);
			// The count is read once here, so the text shows the value from when the dialog was
			// built.
			int count = countLimitedVideoManager.getRemainingPlayableCounts(rootStage);
			// The localized text for remainCountTextKey is filled in with the count.
			text.setText(LocalizeHolder.INSTANCE.getText(remainCountTextKey, count), 17, 0, -1);
			autoDisposables.add(text);
			window.addActor(text);
			PositionUtil.setCenter(text, 120, -35);
		}

		watchVideoButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("call setMainUIThreadRunnable SelectRubyOrVideoDialog");
				// The availability check runs on the main UI thread. When a video can play,
				// closeScene and onClickWatchVideoButton run on the game thread.
				rootStage.environment.setMainUIThreadRunnable(new Runnable() {
					@Override
					public void run() {
						// When no video is available, only the unavailable dialog is opened, on
						// the game thread, and this dialog stays open.
						if(!countLimitedVideoManager.isAvailable(SelectRubyOrVideoDialog.this.rootStage)) {
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									showVideoUnavailableDialog();
								}
							});
							return;
						}
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								closeScene();
								onClickWatchVideoButton();
							}
						});
					}
				});
			}
		};
		autoDisposables.add(watchVideoButton);
		window.addActor(watchVideoButton);
		watchVideoButton.setScale(0.75f);
		PositionUtil.setAnchor(watchVideoButton, Align.bottom, 115, 60);
		{
			AtlasImage image = new AtlasImage(common.findRegion("common_icon_base9"));
			image.setScale(0.75f);
			watchVideoButton.imageGroup.addActor(image);
			PositionUtil.setCenter(image, 0, 2);
		}
		{
			AtlasImage image = new AtlasImage(common.findRegion("top_button_movie")) {
				@Override
				public void draw(Batch batch, float alpha) {
					ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.5f, 2f, -1f);
					super.draw(batch, alpha);
				}
			};
			image.setScale(0.35f);
			watchVideoButton.imageGroup.addActor(image);
			PositionUtil.setCenter(image, 0, 18);
		}

		{
			TextObject text = new TextObject(rootStage, 256, 64);
			text.setFont(1);
			text.setColor(Color.BLACK);
			text.setText(LocalizeHolder.INSTANCE.getText("trade_text17"), 21, 0, -1);
			watchVideoButton.imageGroup.addActor(text);
			autoDisposables.add(text);
			PositionUtil.setCenter(text, 0, -10);
		}

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		// Shrinks relative to the button's current scale rather than setting an absolute scale.
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
	}

	private void showVideoUnavailableDialog() {
		// Creation of the unavailable dialog goes through runGameThread whichever thread calls
		// this, and this dialog is passed to showScene.
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				VideoUnavailableDialog dialog = new VideoUnavailableDialog(rootStage);
				dialog.showScene(SelectRubyOrVideoDialog.this);
			}
		});
	}

	/**
	 * Called after the dialog closes when the ruby button is clicked; whether the player holds
	 * enough ruby is not checked here, only shown through the text color.
	 */
	protected abstract void onClickUseRubyButton();

	/**
	 * Called on the game thread after the dialog closes, and only when the video manager reported
	 * a video as available.
	 */
	protected abstract void onClickWatchVideoButton();
}
