/*
 * Builds the search tab of the social scene: a share button, the player's own code, a tappable
 * code field with a blinking confirm button, and a card for the user found. Taps go to
 * SearchTabLogic, which checks the input or queries the server and then calls back into
 * onInputUserId, onBlickButton, onStopBlickButton and onShowUserLayout. The typed code is kept in
 * inputCodeWrapper.value and read again when the confirm button is pressed. A pulsing
 * TapPromptingBalloon sits over the user card until the player has seen someone's valley. Labels,
 * buttons, the card and the balloon are collected in disposables and released in dispose().
 */
package com.quatera.moo.scene.social2.social2tab;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2Scene;
import com.quatera.moo.scene.social2.Social2TabContent;
import com.quatera.moo.scene.social2.Social2UserComponent;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

public class SearchTab extends Social2TabContent {

	private final RootStage rootStage;
	private final SearchTabLogic logic;
	private final Social2Scene parent;
	private final Social2Model model;

	/**
	 * Card for the most recently found user; null until the first successful search, and replaced
	 * on each later one.
	 */
	private Social2UserComponent mooUser;

	/**
	 * Everything here is disposed in dispose(); anything removed early must also be taken out of
	 * this list so it is not disposed twice.
	 */
	private Array<Disposable> disposables = new Array<>();

	private BlinkRoundButton okButton;

	/**
	 * Pairs the on-screen code text with the raw code it shows; value stays null until a code has
	 * been entered.
	 */
	private TextObjectWrapper inputCodeWrapper;

	/**
	 * Exists only while the player has not yet seen someone's valley; set back to null for good
	 * once they have.
	 */
	TapPromptingBalloon tapPromptingBalloon;

	public SearchTab(RootStage rootStage, Social2Model model, Social2Scene parent) {
		this.rootStage = rootStage;
		this.logic = new SearchTabLogic(rootStage, this);
		this.model = model;
		this.parent = parent;
	}

	@Override
	public void init() {
		// Height is fixed at 162 and every child below is placed as an offset from the tab's
		// centre, so the size must be set before any positioning.
		setSize(RootStage.GAME_WIDTH, 162);

		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);
		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		{
			AtlasImage ribon = new AtlasImage(common.findRegion("common_window_ribon"));
			ribon.setScale(0.325f, 0.3f);

			TextObject label = new TextObject(rootStage, 256, 32);
			label.setFont(1);
			label.setText(LocalizeHolder.INSTANCE.getText("s_text16"), 22, 0, Color.BLACK, -1);
			label.setOrigin(Align.center);
			label.setPosition(getWidth() / 2 - 450, getHeight() / 2 + 47.5f, Align.center);

			ribon.setPosition(getWidth() / 2 - 325, getHeight() / 2 + 60, Align.center);
			addActor(ribon);
			addActor(label);
			disposables.add(label);

			// twitter
			SquareButton button = new SquareButton(rootStage) {
				@Override
				public void onClick() {
					logic.tweetWithHashTag();
				}

				@Override
				public void init() {
					super.init();

					AtlasImage icon = new AtlasImage(atlas.findRegion("social_icon_twitter"));
					icon.setScale(1.15f / TextureAtlasConstants.SOCIAL2_SCALE);
					imageGroup.addActor(icon);
					PositionUtil.setCenter(icon, 0, 5);
				}
			};
			addActor(button);
			button.setOrigin(Align.center);
			// The origin is centred first, so the 1.3 times enlargement grows around the button's
			// middle rather than its corner.
			button.setScale(button.getScaleX() * 1.3f);
			button.setPosition(getWidth() / 2 - 330, getHeight() / 2 - 20, Align.center);
			disposables.add(button);
		}

		// friend id
		{
			common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

			AtlasImage ribon = new AtlasImage(common.findRegion("common_window_ribon"));
			ribon.setScale(0.35f, 0.3f);

			TextObject label = new TextObject(rootStage, 256, 32);
			label.setFont(1);
			label.setText(LocalizeHolder.INSTANCE.getText("s_text15"), 22, 0, Color.BLACK, -1);

			addActor(ribon);
			addActor(label);

			label.setOrigin(Align.center);
			label.setPosition(getWidth() / 2 + 50, getHeight() / 2 + 62.5f, Align.center);
			ribon.setPosition(getWidth() / 2 + 50, getHeight() / 2 + 60, Align.center);
			disposables.add(label);

			TextObject myIdLabel = new TextObject(rootStage, 128, 32);
			myIdLabel.setFont(1);
			myIdLabel.setText(LocalizeHolder.INSTANCE.getText("s_text5"), 16, Align.left, Color.BLACK, -1);
			addActor(myIdLabel);
			myIdLabel.setOrigin(Align.right);
			// The caption is right-aligned at centre + 50 and the value left-aligned at centre +
			// 60, leaving a 10-unit gap between them.
			myIdLabel.setPosition(getWidth() / 2f + 50, getHeight() / 2f + 15f, Align.right);
			disposables.add(myIdLabel);

			TextObject myIdValue = new TextObject(rootStage, 128, 32);
			myIdValue.setFont(2);
			myIdValue.setText(String.valueOf(rootStage.gameData.coreData.code), 20, Align.bottom, Color.BLACK, -1);
			addActor(myIdValue);
			myIdValue.setOrigin(Align.left);
			myIdValue.setPosition(getWidth() / 2f + 60, getHeight() / 2f + 16.25f, Align.left);
			disposables.add(myIdValue);
		}

		// input id
		{
			TextureAtlas.AtlasRegion idRegion = atlas.findRegion("social_window_coad1");
			// The code field is a button: tapping it opens the platform text-input dialog through
			// applyUserIdText instead of editing text on screen.
			AbstractButton idButton = new AbstractButton(rootStage, idRegion) {
				@Override
				public void init() {
					super.init();
					shadow.setVisible(false);
				}

				@Override
				public void onClick() {
					logic.applyUserIdText(model);
				}
			};
			idButton.setScale(idButton.getScaleX() * 1.5f / TextureAtlasConstants.SOCIAL2_SCALE);
			addActor(idButton);
			disposables.add(idButton);
			PositionUtil.setAnchor(idButton, Align.center, 50, -25);

			// Starts with a null value, so pressing OK before any input is ignored by
			// searchMooUserById; the grey placeholder text stays until onInputUserId replaces it.
			TextObjectWrapper wrapper = inputCodeWrapper = new TextObjectWrapper(new TextObject(rootStage, 512, 64), null);
			idButton.imageGroup.addActor(wrapper.to);
			PositionUtil.setAnchor(inputCodeWrapper.to, Align.center, 0, 0);
			wrapper.to.setFont(1);
			String text1 = LocalizeHolder.INSTANCE.getText("s_text21");
			Color color = new Color(0xBFBFBFFF);
			wrapper.to.setText(text1, 28, 0, color, -1);
			wrapper.to.setScale(1f * TextureAtlasConstants.SOCIAL2_SCALE);
			disposables.add(wrapper.to);

			okButton = new BlinkRoundButton(rootStage) {
				@Override
				public void onClick() {
					// Reads the stored value at click time, so it always searches the latest code
					// accepted by onInputUserId.
					logic.searchMooUserById(inputCodeWrapper.value);
				}
			};
			okButton.setScale(okButton.getScaleX() * 0.9f);
			addActor(okButton);
			PositionUtil.setAnchor(okButton, Align.center, 190, -25);
			// initWhiteImage must run before setBlink has any effect; the next call hides the
			// overlay so the button only blinks once a valid code has arrived.
			okButton.initWhiteImage();
			okButton.setBlink(false);
			disposables.add(okButton);

			BoldEdgingTextObject label = new BoldEdgingTextObject(rootStage, 128, 64);
			label.setFont(1);
			disposables.add(label);
			label.setText(LocalizeHolder.INSTANCE.getText("s_text20"), 26, 0, Color.BLACK, -1);
			label.setEdgeColor(Color.WHITE);
			label.setScale(2.2f);
			okButton.imageGroup.addActor(label);
			PositionUtil.setCenter(label, 0, 0);

			TextureAtlas.AtlasRegion nextRegion = atlas.findRegion("social_button_next");
			AtlasImage nextImage = new AtlasImage(nextRegion) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn first with an offset of (3, -3), so the arrow is painted
					// over it.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f,
							3f, -3f);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(nextImage);
			nextImage.setScale(0.66f);
			PositionUtil.setAnchor(nextImage, Align.center, 255, -25);
		}
	}

	private class TextObjectWrapper {
		final TextObject to;
		String value;

		TextObjectWrapper(TextObject to, String value) {
			this.to = to;
			this.value = value;
		}
	}

	/**
	 * Called by SearchTabLogic after a successful lookup; swaps in a card for the user and decides
	 * whether the prompting balloon should exist.
	 */
	void onShowUserLayout(Social2User user) {
		if (mooUser != null) {
			// The previous card is detached, disposed and dropped from the list, so dispose()
			// later does not release it again.
			mooUser.remove();
			mooUser.dispose();
			disposables.removeValue(mooUser, false);
		}

		mooUser = new Social2UserComponent(rootStage, parent, user, model, null, parent, Social2UserComponent.Tab.SEARCH) {
			@Override
			protected void onRequestedToShowValley() {
				// Opening a valley lets the parent record the visit and hides the balloon at once;
				// the balloon is only removed for good on the next lookup.
				super.onRequestedToShowValley();
				SearchTab.this.parent.checkVisitedSomeonesValley();
				if (tapPromptingBalloon != null) {
					tapPromptingBalloon.setVisible(false);
				}
			}

			@Override
			protected void onShowValleyAnimationComplete() {
				SearchTab.this.parent.disableFarmViewing();
			}

			@Override
			protected void onCloseValleyAnimation() {
				SearchTab.this.parent.enableFarmViewing();
			}

			@Override
			public boolean shouldShowRedNewMark(Social2User user) {
				return false;
			}
		};
		disposables.add(mooUser);

		// Inserting the card before the balloon in child order keeps the balloon drawn on top of
		// it.
		if (tapPromptingBalloon != null) {
			addActorBefore(tapPromptingBalloon, mooUser);
		} else {
			addActor(mooUser);
		}

		PositionUtil.setCenter(mooUser, 390, 5);
		// The card's friend list holds only the found user's code, not the model's following list.
		mooUser.setFriendListFactory(new Social2UserComponent.FriendListFactory() {
			@Override
			public Array<String> createFriendList(Social2Model model) {
				return Array.with(user.code);
			}
		});

		if (Social2DataManager.hasSeenSomeonesValley(rootStage.gameData)) {
			if (tapPromptingBalloon != null) {
				tapPromptingBalloon.remove();
				tapPromptingBalloon.dispose();
				disposables.removeValue(tapPromptingBalloon, true);
				tapPromptingBalloon = null;
			}
		} else {
			if (tapPromptingBalloon == null) {
				tapPromptingBalloon = new TapPromptingBalloon(rootStage);
				disposables.add(tapPromptingBalloon);
				addActor(tapPromptingBalloon);

				// The balloon is sized to 90% of the card's width: a 400-wide card and a 360-wide
				// balloon give 400 × 0.9 / 360 = 1.0, pulsing between 1.0 and 1.1 every half
				// second.
				float scale = mooUser.getWidth() * 0.9f / tapPromptingBalloon.getWidth();
				tapPromptingBalloon.setScale(scale);
				tapPromptingBalloon.addAction(
						forever(sequence(scaleTo(scale * 1.1f, scale * 1.1f, 0.5f, Interpolation.pow2), scaleTo(scale, scale, 0.5f, Interpolation.pow2)))
				);
				// Bottom-aligned at a quarter of the card's width and 80% of its height, so the
				// balloon points down at the card's upper left part.
				tapPromptingBalloon.setPosition(mooUser.getX() + mooUser.getWidth() * 0.25f,
						mooUser.getY() + mooUser.getHeight() * 0.8f, Align.bottom);
			}
		}
	}

	/**
	 * Counts blink requests so a delayed stop only acts for the latest one.
	 */
	private int blinkRequestCount;

	/**
	 * Blinks the OK button for 10 seconds. Only the newest request may stop it: a request at t=0
	 * gets 1 and one at t=4 gets 2, so at t=10 the first timer sees 1 ≠ 2 and does nothing, and
	 * the blink stops at t=14.
	 */
	void onBlickButton() {
		okButton.setBlink(true);
		final int request = ++blinkRequestCount;
		okButton.addAction(delay(10, run(new Runnable() {
			@Override
			public void run() {
				if (request == blinkRequestCount) {
					okButton.setBlink(false);
				}
			}
		})));
	}

	/**
	 * Stops the blink at once but leaves the counter alone, so a pending timer may still call
	 * setBlink(false) later, which has no further effect.
	 */
	void onStopBlickButton() {
		okButton.setBlink(false);
	}

	/**
	 * Stores the raw code for the next search and shows it in place of the grey placeholder, using
	 * the same font as the player's own code.
	 */
	void onInputUserId(String code) {
		inputCodeWrapper.value = code;
		inputCodeWrapper.to.setFont(2);
		inputCodeWrapper.to.setText(code, 30, 0, -1);
	}

	/**
	 * Each time the tab is shown, the balloon's visibility is recomputed from whether someone's
	 * valley has been seen, undoing the hiding done in update().
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (tapPromptingBalloon != null) {
				tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
			}
		}
	}

	@Override
	public void dispose() {
		// The list holds children that the superclass may not release, so each one is disposed
		// here after it.
		super.dispose();
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}

	/**
	 * Any scene update refreshes the shown card and hides the balloon until the tab is shown
	 * again.
	 */
	@Override
	public void update(Social2Scene.UpdateEvent event, Social2User social2User) {
		if (mooUser != null) {
			mooUser.refresh();
		}

		if (tapPromptingBalloon != null) {
			tapPromptingBalloon.setVisible(false);
		}
	}

	/**
	 * Round button with a white overlay that fades in and out inside its image group while
	 * blinking is on.
	 */
	static abstract class BlinkRoundButton extends RoundButton {
		/**
		 * One shader is shared by all instances, since it is static.
		 */
		private static final ShaderProgram SHADER_PROGRAM = ShaderProgramHolder.getSingleColorShader();
		private AtlasImage blinkImage;

		BlinkRoundButton(RootStage rootStage) {
			super(rootStage);
		}

		/**
		 * Does nothing until initWhiteImage has created the overlay.
		 */
		public void setBlink(boolean blink) {
			if (blinkImage != null) {
				blinkImage.setVisible(blink);
			}
		}

		void initWhiteImage() {
			TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			blinkImage = new AtlasImage(common.findRegion("common_button_round")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The single-colour shader is set only for this image and reset to null
					// afterwards, so actors drawn later go back to the batch's default shader.
					batch.setShader(SHADER_PROGRAM);
					super.draw(batch, parentAlpha);
					batch.setShader(null);
				}
			};
			// Matches the image group's origin and position at 90% of its scale, so the overlay
			// sits centred over the button face.
			blinkImage.setScale(imageGroup.getScaleX() * 0.9f, imageGroup.getScaleY() * 0.9f);
			blinkImage.setOrigin(imageGroup.getOriginX(), imageGroup.getOriginY());
			blinkImage.setPosition(imageGroup.getX(), imageGroup.getY());
			blinkImage.setColor(Color.WHITE);

			// Fades between 85% and 10% opacity every half second; setBlink only shows or hides
			// the overlay, so the loop keeps running while it is hidden.
			blinkImage.addAction(
					forever(sequence(alpha(0.85f, 0.5f, Interpolation.fade), alpha(0.1f, 0.5f, Interpolation.fade)))
			);

			imageGroup.addActor(blinkImage);
		}
	}
}
