/*
 * Shows a message dialog for a Tapjoy special offer with a countdown, an action button and a close
 * button. The action button either shows the offer, when the TapjoyManager already has one, or
 * asks it to request one, and it closes the dialog in both cases. While the offer is shown, the
 * loading layer and paused music stay in place until the dismiss callback restores them. The show
 * callback records the end of the showing through TapjoyLogic. The countdown is recomputed every
 * second from start_showing plus the one-hour DISPLAY_DURATION.
 */
package com.quatera.moo.framework.ad.tapjoy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.ShadowUtils;

public class SpecialOfferDialog extends CommonMessageDialog {

	public SpecialOfferDialog(RootStage rootStage) {
		// The title and content come from static helpers, because instance methods cannot be
		// called in the argument list of super().
		super(rootStage, getTitle(), getContent(), true);
	}

	private static String getTitle() {
		return LocalizeHolder.INSTANCE.getText("rw_text7", "");
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("rw_text8", "");
	}

	@Override
	protected void init(Group parent) {
		super.init(parent);

		CommonButton okButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				// When an offer is loaded, the screen is covered and music paused before showing
				// it; otherwise only a new request is made and nothing is displayed.
				if (rootStage.environment.getTapjoyManager().hasSpecialOffer()) {
					rootStage.loadingLayer.setVisible(true);
					rootStage.bgmManager.pause();
					// Defers showing the offer by 0.1 s through a scene2d action on this button.
					this.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
						@Override
						public void run() {
							showDisplayAd();
						}
					})));
				} else {
					rootStage.environment.getTapjoyManager().requestSpecialOffer();
				}

				// Runs in both branches, so the dialog always closes on click.
				closeScene();
			}
		};
		window.addActor(okButton);
		PositionUtil.setCenter(okButton, 0, -100);
		okButton.setScale(okButton.getScaleX() * 1.35f);
		okButton.image.setScaleY(okButton.image.getScaleY() * 1.2f);
		okButton.shadow.setScaleY(okButton.shadow.getScaleY() * 1.2f);
		okButton.touchArea.setScaleY(okButton.touchArea.getScaleY() * 1.6f);
		okButton.touchArea.setScaleX(okButton.touchArea.getScaleX() * 1.2f);
		okButton.se = "";

		PositionUtil.setCenter(okButton.image, 0, 0);
		PositionUtil.setCenter(okButton.shadow, 7, -7);

		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage okBase = new AtlasImage(atlas.findRegion("common_icon_base6")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -2);
				super.draw(batch, parentAlpha);
			}
		};
		okButton.imageGroup.addActor(okBase);
		PositionUtil.setCenter(okBase, 0, 4);


		TextObject okText = new TextObject(rootStage, 256, 32);
		autoDisposables.add(okText);
		okButton.imageGroup.addActor(okText);
		okText.setFont(1);
		okText.setText(LocalizeHolder.INSTANCE.getText("rw_text9", ""), 20, 0, -1);
		okText.setColor(Color.BLACK);
		okText.setScale(1.2f);
		PositionUtil.setCenter(okText, 0, 0);

		// A dark red shared by the label and the countdown.
		final Color timerColor = new Color(0.6784314f, 0.07450981f, 0.12156863f, 1);

		final TextObject restText = new TextObject(rootStage, 256, 32);
		autoDisposables.add(restText);
		window.addActor(restText);
		restText.setFont(1);
		// Index 0 of the returned array is used below as the rendered width for side-by-side
		// placement.
		final int[] remaining_len = restText.setText(LocalizeHolder.INSTANCE.getText("w_remaining"), 27, 0, -1);
		restText.setColor(timerColor);


		final BitmapTextObject time = new BitmapTextObject(rootStage, 256, 32);
		window.addActor(time);
		time.setColor(timerColor);

		final int[] timer_len = time.setText("00:00", 27, 0, -1);
		// The label shifts left by half the timer width and the timer shifts right by half the
		// label width, with 4 units each side, so the pair stays centered; widths of 100 for the
		// label and 60 for the timer put the label at -34 and the timer at +54. The widths are
		// measured from the "00:00" placeholder.
		PositionUtil.setCenter(restText, -timer_len[0] / 2f - 4, -20);
		PositionUtil.setCenter(time, remaining_len[0] / 2f + 4, -20);


		final Runnable update = new Runnable() {
			@Override
			public void run() {
				// Counts down to one hour after start_showing.
				final String restTimeText = DatetimeUtils.formatRestTime(rootStage.gameData.userData.special_offer_data.start_showing + TapjoyLogic.DISPLAY_DURATION);
				time.setText(restTimeText, 27, 0, -1);
			}
		};
		// Run once right away so the real remaining time replaces the placeholder before the first
		// one-second tick.
		update.run();

		// Refreshes the countdown every second for as long as the dialog runs actions.
		this.addAction(Actions.forever(Actions.delay(1f, Actions.run(update))));


		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
	}

	@Override
	protected void showTitle(String text) {
		title = new TextObject(rootStage, 1024, 64);
		title.setFont(1);
		title.setText(text, 22, 0, Color.BLACK, -1);
		autoDisposables.add(title);
		// Starts fully transparent and fades in over 0.3 s.
		title.getColor().a = 0f;
		window.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -40);
		title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	protected void showContent(String text) {
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		content.setText(text, 20, TextRenderer.ALIGN_TOP | TextRenderer.ALIGN_LEFT, Color.BLACK, -1);
		autoDisposables.add(content);
		content.getColor().a = 0f;
		window.addActor(content);
		// Anchored 280 units right of the top center, with the text aligned top-left.
		PositionUtil.setAnchor(content, Align.top, 280, -120);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	private void showDisplayAd() {
		rootStage.environment.getTapjoyManager().showSpecialOffer(new TapjoyManager.SpecialOfferCallback() {
			@Override
			public void onContentShow() {
				// Posted with runGameThread so game data is changed on the game thread.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("SpecialOfferCallback onContentShow");
						// Stores the end time and a new random cooldown, and clears start_showing,
						// which makes isShowingButton false.
						TapjoyLogic.endShowingSpecialOffer(rootStage.gameData);
					}
				});

			}

			@Override
			public void onContentDismiss() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("SpecialOfferCallback onContentDismiss");
						// Undoes the loading layer and the music pause set by the OK handler.
						rootStage.loadingLayer.setVisible(false);
						rootStage.bgmManager.resume();
					}
				});
			}
		});
	}
}
