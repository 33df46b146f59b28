/*
 * Builds and refreshes the party window: a title, the selected character count, the reward shell
 * and XP, and a start button whose click result depends on the party state. init() lays out the
 * actors once and reads the model's event state to pick the filter colour and to decide whether
 * the event balloon and up-arrow exist. decorate() runs at the end of init() and again from
 * update(), and re-reads the model to refresh the filter, button, count, rewards, event point and
 * item requirements. The information balloon is created lazily, and the touchability of its
 * covering layer records whether it is shown.
 */
package com.quatera.moo.scene.party.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonInformationBalloon;
import com.quatera.moo.component.CommonInformationButton;
import com.quatera.moo.component.EventBalloon;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.party.PartyCampaignInfoScene;
import com.quatera.moo.scene.party.PartyLogic;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.dialog.ResetPartyDialog;
import com.quatera.moo.scene.party.dialog.TimeoutDialog;
import com.quatera.moo.scene.party.model.PartyModel;

public class PartyWindow extends PartyWindowBase {

	/**
	 * Colors for the party scene
	 */
	private static final Color FILTER_COLOR_NORMAL = new Color(1.0f, 1.0f, 1.0f, 0.5f);
	/**
	 * Used for the filter panel only when eventState is SHELL_UP_EVENT or RANKING_EVENT; the
	 * normal colour is used otherwise, and both are half transparent.
	 */
	private static final Color FILTER_COLOR_EVENT = new Color(1.0f, 249 / 255f, 223 / 255f, 0.5f);
	/**
	 * Colour of the reward shell text, used only while the shell-up event is active.
	 */
	public static final Color SHELL_UP_TEXT_COLOR = new Color(15 / 255f, 107 / 255f, 185 / 255f, 1.0f);


	private final PartyScene parent;
	private final PartyModel model;
	/**
	 * Covers the whole window, and its touchability doubles as the flag for whether the
	 * information balloon is shown; while it is enabled, a tap anywhere on it hides the balloon.
	 */
	private final Group informationBalloonLayer = new Group();
	/**
	 * Made visible by decorate() only while the model holds zero characters.
	 */
	private FillRectObject bgFilterOfCharaUnSelected;
	private RoundButton startPartyButton;
	private TextObject toSelectedNumber;
	private CommonInformationBalloon informationBalloon;
	private RoundButton campaignButton;

	/**
	 * View of balloon that is displayed beside Shell when an event happens.
	 */
	private EventBalloon eventBalloon;
	/**
	 * Both eventBalloon and this arrow are created only by showEventIcons(), so they stay null
	 * outside the two event states; the methods that use them rely on that null or on the same
	 * state check.
	 */
	private AtlasImage eventUpArrow;

	public PartyWindow(RootStage rootStage, PartyScene parent) {
		super(rootStage);
		this.parent = parent;
		// The model is read from the parent once, at construction, so the window always follows
		// that one instance.
		this.model = parent.getModel();
	}

	@Override
	public void init() {
		super.init();

		// title
		final String ttl = LocalizeHolder.INSTANCE.getText("w_dinner");
		final TextObject title = makeTextObject(256, 64);
		title.setFont(1);
		title.setText(ttl, 28, 4, Color.BLACK, -1);
		addActor(title);

		// top left
		PositionUtil.setAnchor(title, Align.topLeft, 35, 7);

		// 出す キャラ数
		this.toSelectedNumber = makeTextObject(128, 64);
		this.toSelectedNumber.setFont(2);
		addActor(this.toSelectedNumber);
		PositionUtil.setAnchor(this.toSelectedNumber, Align.center, -103, 131);

		// 中央付近に　出動
		final String text = LocalizeHolder.INSTANCE.getText("di_text1");
		final TextObject dispatchAnnounce = makeTextObject(512, 64);
		dispatchAnnounce.setFont(1);
		dispatchAnnounce.setText(text, 16, 4, Color.BLACK, -1);
		addActor(dispatchAnnounce);
		PositionUtil.setAnchor(dispatchAnnounce, Align.center, 113, 124);

		// The reward component is inherited; this window always shows it.
		this.rewardComp.setVisible(true);
		this.startPartyButton = new RoundButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("パーティ実行ボタンクリック");

				// パーティの状態に応じてふるまいがかわる。
				PartyModel.PartyState ps = model.getPartyState();
				if(parent.farmScene.isTutorial_2()) {
					ps = PartyModel.PartyState.READY;
				}

				switch(ps) {
				case READY:
					// The sound is assigned only in the READY branch; it starts as null, so clicks
					// in other states carry no sound.
					startPartyButton.se = "se/ok.wav";
					// startParty is queued as an action on this window, so it runs when the window
					// next acts rather than inside the click handler.
					addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							parent.startParty();
						}
					}));
					break;
				case SHORT_ITEM:
					showShortItemDialog();
					break;
				case TIMEOUT:
					showTimeoutDialog();
					break;
				default:
					break;
				}
			}
		};

		startPartyButton.se = null;
		addActor(startPartyButton);
		PositionUtil.setAnchor(startPartyButton, Align.bottom, 70, 25);
		// Scaling multiplies the current scale, so calling this again would shrink the button
		// further.
		startPartyButton.setScale(startPartyButton.getScaleX() * 0.8f);

		// ok icon
		AtlasRegion region = commonAtlas.findRegion("common_icon_ok");
		AtlasImage ok = new AtlasImage(region);
		ok.setScale(ok.getScaleX() * 1.2f);
		ok.setTouchable(Touchable.disabled);
		startPartyButton.imageGroup.addActor(ok);
		PositionUtil.setCenter(ok, 0, 0);

		// 選択キャラ不足時　フィルタパネル
		final Color bgColorFilter;
		// The filter colour is fixed here at init; a later change of eventState does not recolour
		// the panel.
		switch (model.eventState) {
			case SHELL_UP_EVENT:
			case RANKING_EVENT:
				bgColorFilter = FILTER_COLOR_EVENT;
				break;
			default:
				bgColorFilter = FILTER_COLOR_NORMAL;
				break;
		}
		this.bgFilterOfCharaUnSelected = new FillRectObject(bgColorFilter.r, bgColorFilter.g, bgColorFilter.b, bgColorFilter.a);
		this.bgFilterOfCharaUnSelected.setSize(360, 290);
		addActor(this.bgFilterOfCharaUnSelected);
		PositionUtil.setAnchor(this.bgFilterOfCharaUnSelected, Align.bottom, 0, 20);
		this.bgFilterOfCharaUnSelected.setTouchable(Touchable.disabled);
		// It starts hidden, and decorate() at the end of init() decides its real visibility.
		this.bgFilterOfCharaUnSelected.setVisible(false);

		// Both helpers return at once during the second tutorial, so that screen has no reset or
		// campaign button.
		addResetButton();
		addPartyCampaignButton();

		switch (model.eventState) {
			case SHELL_UP_EVENT:
			case RANKING_EVENT:
				bubble.setColor(BG_COLOR_EVENT);
				showEventIcons();
				break;
			default:
				break;
		}

		// Added after the other actors so it draws on top; it starts untouchable, so taps pass
		// through to the controls beneath until the balloon is shown.
		addActor(informationBalloonLayer);
		informationBalloonLayer.setSize(getWidth(), getHeight());
		PositionUtil.setCenter(informationBalloonLayer, 0, 0);
		informationBalloonLayer.setTouchable(Touchable.disabled);
		informationBalloonLayer.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				hidePartyInformation();
			}
		});

		CommonInformationButton infoButton = new CommonInformationButton(this.rootStage) {
			@Override
			public void onClick() {
				// Toggles the balloon, using the layer's touchability as the shown flag.
				if(isShowingPartyInformation()) {
					hidePartyInformation();
				} else {
					showPartyInfomation();
				}
			}
		};
		addActor(infoButton);
		infoButton.setScale(infoButton.getScaleX() * 0.44f);
		PositionUtil.setAnchor(infoButton, Align.topRight, -75, -70);

		// Must run last, because decorate() uses startPartyButton, the filter panel and, in event
		// states, eventBalloon, all created above.
		decorate();
	}

	private void addResetButton() {
		if(this.parent.farmScene.isTutorial_2()) {
			return;
		}

		RoundButton resetButton = new RoundButton(rootStage) {
			@Override
			public void onClick() {
				showResetConfirmationDialog();
			}
		};
		addActor(resetButton);
		PositionUtil.setAnchor(resetButton, Align.bottom, -10, 25);
		resetButton.setScale(resetButton.getScaleX() * 0.8f);

		AtlasRegion region = dinnerAtlas.findRegion("dinner_icon_cancel");
		AtlasImage ok = new AtlasImage(region);
		ok.setTouchable(Touchable.disabled);
		ok.setScale(1.8f);
		resetButton.imageGroup.addActor(ok);
		PositionUtil.setCenter(ok, 0, 0);
	}

	private void showResetConfirmationDialog() {
		ResetPartyDialog dialog = new ResetPartyDialog(rootStage) {
			@Override
			public void onFinish() {
				// When the reset dialog finishes, the whole party scene is closed.
				parent.closeScene();
			}
		};
		dialog.useAnimation = this.parent.useAnimation;
		dialog.showScene(parent);
	}

	private void addPartyCampaignButton() {
		if(parent.farmScene.isTutorial_2()) {
			return;
		}
		// The button exists only while a party campaign is held, so campaignButton can stay null
		// and dispose() checks for that.
		if(PartyManager.isHoldingPartyCampaign(rootStage.gameData)) {
			campaignButton = createPartyCampaignButton(new Runnable() {
				@Override
				public void run() {
					new PartyCampaignInfoScene(rootStage).showScene(parent);
				}
			});
			addActor(campaignButton);
			PositionUtil.setAnchor(campaignButton, Align.bottom, 150, 25);
			campaignButton.setScale(campaignButton.getScaleX() * 0.8f);
		}
	}

	/**
	 * 要素を現在の選択状況などから、最新の情報へ更新する
	 */
	public void update() {
		decorate();
	}

	@Override
	String getTimeLabel() {
		return LocalizeHolder.INSTANCE.getText("w_open_period");
	}

	boolean isShowingPartyInformation() {
		return informationBalloonLayer.getTouchable() == Touchable.enabled;
	}

	void showPartyInfomation() {
		// Created on first use and kept for reuse. Enabling the layer afterwards is what makes it
		// catch the tap that hides the balloon.
		if(informationBalloon == null) {
			String infoText = LocalizeHolder.INSTANCE.getText("info_text6");
			informationBalloon = new CommonInformationBalloon(rootStage, infoText, 19);
			informationBalloon.setTouchable(Touchable.disabled);
			informationBalloonLayer.addActor(informationBalloon);
			PositionUtil.setCenter(informationBalloon, 0, 0);
		}
		informationBalloonLayer.setTouchable(Touchable.enabled);
		informationBalloon.setVisible(true);
	}

	void hidePartyInformation() {
		informationBalloonLayer.setTouchable(Touchable.disabled);
		if(informationBalloon != null) {
			informationBalloon.setVisible(false);
		}
	}

	private void decorate() {
		// With zero selected characters, the panel dims the area and the start button stops taking
		// touches, so a party cannot be started empty.
		if(model.getCharas().size == 0) {
			this.bgFilterOfCharaUnSelected.setVisible(true);
			this.startPartyButton.setTouchable(Touchable.disabled);
		} else {
			this.bgFilterOfCharaUnSelected.setVisible(false);
			this.startPartyButton.setTouchable(Touchable.enabled);
		}

		updateSelectedNumber();
		updateRewardShell();
		updateRewardXp();

		updateEventBalloon();

		for(final PartyItem item : this.items) {
			// Each item gets its required count from the model by its id, then redraws itself.
			item.setRequiredNumber(model.getNumberOfItemRequired(item.item.id));
			item.update();
		}
	}

	private void updateSelectedNumber() {


		// 選択中キャラ表示
		final Color textColor;
		// Any state other than READY (for example SHORT_ITEM or TIMEOUT) shows the count in red.
		if(model.getPartyState() != PartyModel.PartyState.READY) {
			textColor = Color.RED;
		} else {
			textColor = Color.BLACK;
		}
		this.toSelectedNumber.setText(String.valueOf(model.getCharas().size), 32, 4, textColor, -1);
	}

	@Override
	long getLeft() {
		return getLeftUntilEndTime();
	}

	@Override
	int getRewardShell() {
		return model.getRewardShell();
	}

	@Override
	int getRewardXp() {
		return model.getRewardXp();
	}

	private void showShortItemDialog() {
		String message = LocalizeHolder.INSTANCE.getText("rb_text9");
		// The dialog gets the short items from the model, and the ApiCause tags any payment made
		// through it.
		ShortItemDialog dialog = new ShortItemDialog(this.rootStage, this.parent.farmScene, message, model.getShortItems(), new ApiCause(ApiCause.CauseType.DINNER, "dinner_ruby_short")) {
			@Override
			protected void init(Group baseLayer) {
				super.init(baseLayer);

				final TextObject textObject = PartyWindow.this.makeTextObject(256, 32);
				textObject.setFont(1);
				textObject.setText(LocalizeHolder.INSTANCE.getText("di_text15"), 22, 0, Color.BLACK, -1);
				this.button.imageGroup.addActor(textObject);
				textObject.setScale(textObject.getScaleX() * 1.3f);
				PositionUtil.setCenter(textObject, 0, -13);
			}

			/**
			 * If use ruby, run the party
			 */
			@Override
			protected void afterPaid() {
				super.afterPaid();
				// After payment this re-runs the start button's state switch, so the result
				// depends on the state the model reports at that moment.
				startPartyButton.onClick();
			}
		};

		dialog.openSe = "se/ruby.wav";
		dialog.showScene(this.parent);
	}

	private void showTimeoutDialog() {
		// 時間切れ
		new TimeoutDialog(this.rootStage, this.parent).showScene(this.parent);
	}

	public void setTutorialArrow() {
		// These give the top-right corner of the scaled start button; the tutorial arrow is then
		// placed 18 units to the right of it, with its bottom at that height.
		float x = this.startPartyButton.getX() + this.startPartyButton.getWidth() * this.startPartyButton.getScaleX();
		float y = this.startPartyButton.getY() + this.startPartyButton.getHeight() * this.startPartyButton.getScaleX();
		this.parent.farmScene.storyManager.addArrow(this);
		this.parent.farmScene.storyManager.currentArrow.setPosition(x + 18, y, Align.bottom);
	}

	private void showEventIcons() {
		// The starting point is computed from the current character count; updateEventBalloon()
		// refreshes it later.
		this.eventBalloon = new EventBalloon(rootStage, PartyLogic.getEventPoint(model.eventState, model.getCharas().size));
		// Registered with the parent so that it is disposed together with the scene.
		this.parent.addAutoDisposables(eventBalloon);
		this.eventBalloon.setScale(0.7f);
		addActor(this.eventBalloon);
		PositionUtil.setAnchor(this.eventBalloon, Align.bottomRight, -370, 90);

		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasRegion upRegion = commonAtlas.findRegion("common_icon_up");
		this.eventUpArrow = new AtlasImage(upRegion);
		this.eventUpArrow.setScale(0.6f);
		addActor(eventUpArrow);
		PositionUtil.setAnchor(this.eventUpArrow, Align.center, -120, -110);
		// It stays hidden until updateEventArrow() sees a positive shell reward.
		this.eventUpArrow.setVisible(false);
	}

	@Override
	void updateRewardShell() {
		final int rewardShell = getRewardShell();
		final String text = Integer.toString(rewardShell);
		if(model.eventState == PartyLogic.EventState.SHELL_UP_EVENT) {
			// setText returns text positions, and xs[0] is passed as the x of the text, so the
			// arrow follows the width of the number.
			final int[] xs = this.toShell.setText(text, 28, 4, SHELL_UP_TEXT_COLOR, -1);
			updateEventArrow(rewardShell, xs[0]);
		} else {
			this.toShell.setText(text, 28, 4, Color.BLACK, -1);
		}
	}

	/**
	 * The arrow is repositioned from the shell text x; for example, shellTextX 200 puts it at
	 * offset 65 from the centre, at a fixed -110 vertically.
	 */
	private void updateEventArrow(int rewardShell, int shellTextX) {
		// It is null outside event states, because showEventIcons() never ran.
		if(this.eventUpArrow == null) {
			return;
		}
		if(rewardShell <= 0) {
			this.eventUpArrow.setVisible(false);
			return;
		}

		this.eventUpArrow.setVisible(true);
		PositionUtil.setAnchor(this.eventUpArrow, Align.center, shellTextX - 135, -110);
	}

	private void updateEventBalloon() {
		// Condition for showing event balloon
		switch (model.eventState) {
			case SHELL_UP_EVENT:
			case RANKING_EVENT:
				// This is reached only in the two event states that created eventBalloon, so the
				// call cannot hit null.
				final int eventPoint = PartyLogic.getEventPoint(model.eventState, model.getCharas().size);
				this.eventBalloon.setPoint(eventPoint);
				break;
		}
	}

	@Override
    public void showInformation(float x, float y, Item item) {
		// The usable width is reduced by 1.4 times the sensor housing offset; for example, an
		// offset of 40 removes 56 units before the balloon is fitted.
		final float w = RootStage.GAME_WIDTH - PositionUtil.IPhoneX.getSensorHousingOffset() * 1.4f;
		final float h = RootStage.GAME_HEIGHT;
	    this.balloon.show(x, y, item, h, w, 400);
    }

	@Override
	public void dispose() {
		// The base class releases its own resources first; the balloon and campaign button may
		// never have been created, hence the null checks.
		super.dispose();
		if(this.informationBalloon != null) {
			this.informationBalloon.dispose();
		}
		if(this.campaignButton != null) {
			campaignButton.dispose();
		}
	}
}
