/*
 * Shows the exchange picked from a list: a preview image of the target, a status panel along the
 * bottom, and a row of info buttons at the top right that open a shared info window. Until
 * setSelectingExchangeListItem is first called, only a placeholder message is shown. Every
 * disposable child it creates is recorded in disposables and released together in dispose. The
 * status panel's exchange button reaches the abstract onClickedExchangeButton with the selected
 * item's model.
 */
package com.quatera.moo.scene.squareshop.component.exchange;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.LandButton;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.scene.squareshop.component.SquareShopInfoButton;
import com.quatera.moo.scene.squareshop.component.SquareShopInfoWindow;
import com.quatera.moo.scene.squareshop.model.SdecoTicketExchangeModel;

public abstract class SelectingSdecoTicketExchangeArea extends AbstractComponent {

	private final RootStage rootStage;
	/**
	 * Holds the children created at init or later on demand. Cached buttons and the window are
	 * added only when first created, so each is disposed once.
	 */
	private final Array<Disposable> disposables;

	private TextObject noSelectedExchangeMessage;
	private SdecoTicketExchangeTargetDecoStatus exchangeStatus;
	/**
	 * This is null until the first selection.
	 */
	SdecoTicketExchangeListItem selectingExchangeListItem;
	private Actor selectingExchangeImage;

	private SquareShopInfoWindow squareInfoWindow;
	private HorizontalGroup infoButtons;
	private SquareShopInfoButton squareInfoButton;

	private LandButton normalLandButton;
	private LandButton snowLandButton;
	private LandButton autumnLandButton;

	public SelectingSdecoTicketExchangeArea(RootStage rootStage) {
		this.rootStage = rootStage;
		this.disposables = new Array<>();
	}

	public SdecoTicketExchangeListItem getSelectingExchangeListItem() {
		return selectingExchangeListItem;
	}

	@Override
	public void init() {
		// The height is capped at 500 and kept 180 below the game height, so a game height of 600
		// gives 420.
		this.setSize(250f, Math.min(RootStage.GAME_HEIGHT - 180, 500));
		this.initNoSelectedExchangeMessage();
		this.initExchangeStatus();

		// The group is configured here but attached only by setupInfoButtons, and only when at
		// least one button applies.
		infoButtons = new HorizontalGroup();
		infoButtons.space(18);
		infoButtons.setScale(0.55f);
	}

	private void initNoSelectedExchangeMessage() {
		noSelectedExchangeMessage = new TextObject(rootStage, 256, 256);
		noSelectedExchangeMessage.setFont(1);
		noSelectedExchangeMessage.setText(LocalizeHolder.INSTANCE.getText("squaretrade_text18"), 22, 0, (int) this.getWidth());

		this.addActor(noSelectedExchangeMessage);
		disposables.add(noSelectedExchangeMessage);
		PositionUtil.setCenter(noSelectedExchangeMessage, 0, 15);
	}

	private void initExchangeStatus() {
		this.addActor(exchangeStatus = new SdecoTicketExchangeTargetDecoStatus(
				rootStage, this.getWidth(), 155) {

			@Override
			protected void onTradeButtonClicked() {
				// The field is read at click time. The button becomes touchable only through
				// exchangeStatus.update, which runs after the field has been set.
				onClickedExchangeButton(selectingExchangeListItem.model);
			}
		});
		disposables.add(exchangeStatus);
		PositionUtil.setAnchor(exchangeStatus, Align.bottom, 0, 0);
	}

	protected abstract void onClickedExchangeButton(SdecoTicketExchangeModel model);

	public void setSelectingExchangeListItem(SdecoTicketExchangeListItem item) {

		if (selectingExchangeImage != null) {
			selectingExchangeImage.remove();
		}

		// Layout budget: 45 of the panel's 155 height overlaps the image area, so 110 is reserved.
		// With a 250x500 area, the image gets 245 by 500-110-45=345 and is centred 50 above the
		// middle (110/2-5).
		final float exchangeStatusHeight = exchangeStatus.getHeight() - 45;

		final float decoImageDisplayWidth = getWidth() - 5;
		final float decoImageDisplayHeight = getHeight() - exchangeStatusHeight - 45;

		selectingExchangeImage = createExchangeImage(item.model, decoImageDisplayWidth, decoImageDisplayHeight);
		// The field is assigned before exchangeStatus.update so that a later click uses this item.
		this.selectingExchangeListItem = item;
		this.addActor(selectingExchangeImage);
		PositionUtil.setAnchor(selectingExchangeImage, Align.center, 0, exchangeStatusHeight / 2 - 5);

		SdecoTicketExchangeModel model = this.selectingExchangeListItem.model;
		exchangeStatus.update(model);
		// Brings the status panel back in front of the image that was just added.
		exchangeStatus.toFront();

		setupInfoButtons(model);
		// Hides any info window left open from the previous selection.
		hideShopInfoWindow();

		noSelectedExchangeMessage.setVisible(false);
	}

	/** 交換対象がデコならサムネイル画像、アイテムならアイコンを生成する */
	private Actor createExchangeImage(SdecoTicketExchangeModel model, float width, float height) {
		SquareShop exchange = model.getExchangeableSquareShop();
		// A deco target gets a thumbnail and an item target gets an icon; otherwise an empty Actor
		// is returned, so callers always receive a non-null actor.
		if (exchange != null) {
			return createSquareDecoImage(exchange.id, width, height);
		} else {
			Item item = model.getExchangeableItem();
			if (item != null) {
				return GeneralItemIcon.create(rootStage.assetManager, item.id, 2.3f, 0.5f, 2f);
			} else {
				return new Actor();
			}
		}
	}

	private Actor createSquareDecoImage(int exchangeId, float displayWidth, float displayHeight) {
		try {
			// Every rarity in a series is drawn at the size of the highest-rarity member's
			// thumbnail, so the previews line up in size.
			int exchangeKindMaxRareId = getSameKindMaxRare(exchangeId).id;

			SquareDecoThumbImage decoImage;
			if (exchangeKindMaxRareId == exchangeId) {
				decoImage = new SquareDecoThumbImage(rootStage.assetManager, exchangeId);
				decoImage.adjustSizeForThumbImage();
			} else {
				// 同じシリーズの最高レアリティのデコのサイズに合わせる
				SquareDecoThumbImage size = new SquareDecoThumbImage(rootStage.assetManager, exchangeKindMaxRareId);
				size.adjustSizeForThumbImage();

				decoImage = new SquareDecoThumbImage(rootStage.assetManager, exchangeId);
				decoImage.setSize(size.getWidth(), size.getHeight());
				decoImage.refreshImagePosition();
			}
			// A uniform fit scale: the smaller of the two ratios, so widths 245/100 and heights
			// 345/200 give 1.725.
			decoImage.setScale(Math.min(
					displayWidth / decoImage.getWidth(), displayHeight / decoImage.getHeight()));
			decoImage.setTouchable(Touchable.disabled);

			Group group = new Group();
			group.setSize(this.getWidth(), displayHeight);
			group.addActor(decoImage);
			PositionUtil.setAnchor(decoImage, Align.center, 0, 0);
			return group;
		} catch (Exception e) {
			return new Actor();
		}
	}

	/**
	 * Scans every shop entry. Only a strictly higher rare in the same series replaces the current
	 * choice, so the exchange's own entry is returned when nothing in its series outranks it.
	 */
	private static SquareShop getSameKindMaxRare(int exchangeId) {
		SquareShop s = SquareShopHolder.INSTANCE.findById(exchangeId);
		for (SquareShop t : SquareShopHolder.INSTANCE.findAll()) {
			if (s.series_id == t.series_id && s.rare < t.rare) {
				s = t;
			}
		}
		return s;
	}

	private void setupInfoButtons(SdecoTicketExchangeModel model) {
		// The old buttons and the group are detached before the rebuild. The buttons themselves
		// stay cached for reuse.
		infoButtons.clear();
		infoButtons.remove();

		if (model.hasDescription()) {
			infoButtons.addActor(getShopInfoButton());
		}
		if (model.isForOnlySnowLand()) {
			infoButtons.addActor(getSnowLandButton());
		}
		if (model.isForOnlyNormalLand()) {
			infoButtons.addActor(getNormalLandButton());
		}
		if (model.isForOnlyAutumnLand()) {
			infoButtons.addActor(getAutumnLandButton());
		}

		// With no applicable buttons, the group stays detached from this area.
		if (infoButtons.getChildren().size == 0) {
			return;
		}

		infoButtons.pack();
		this.addActor(infoButtons);
		PositionUtil.setAnchor(infoButtons, Align.topRight, 0, 0);
	}

	/**
	 * Created lazily on first use and registered in disposables only at that point. The three land
	 * getters follow the same pattern.
	 */
	private SquareShopInfoButton getShopInfoButton() {
		if (squareInfoButton != null) {
			return squareInfoButton;
		}
		this.squareInfoButton = createShopInfoButton();
		disposables.add(squareInfoButton);
		return squareInfoButton;
	}

	private LandButton getNormalLandButton() {
		if (normalLandButton != null) {
			return normalLandButton;
		}
		this.normalLandButton = createLandButton(
				ChangeLandManager.LandType.NORMAL,
				LocalizeHolder.INSTANCE.getText("sh_text26"));
		disposables.add(normalLandButton);
		return normalLandButton;
	}

	private LandButton getSnowLandButton() {
		if (snowLandButton != null) {
			return snowLandButton;
		}
		this.snowLandButton = createLandButton(
				ChangeLandManager.LandType.SNOW,
				LocalizeHolder.INSTANCE.getText("sh_text23"));
		disposables.add(snowLandButton);
		return snowLandButton;
	}

	private LandButton getAutumnLandButton() {
		if (autumnLandButton != null) {
			return autumnLandButton;
		}
		this.autumnLandButton = createLandButton(
				ChangeLandManager.LandType.AUTUMN,
				LocalizeHolder.INSTANCE.getText("sh_text31"));
		disposables.add(autumnLandButton);
		return autumnLandButton;
	}

	private LandButton createLandButton(ChangeLandManager.LandType landType, final String message) {
		return new LandButton(rootStage, landType) {
			// The inited flag lets the setup in init run only once for this reused button, even if
			// init is called again.
			private boolean inited = false;

			@Override
			public void init() {
				if (inited) {
					return;
				}
				super.init();
				inited = true;
			}

			@Override
			public void onClick() {
				showShopInfoWindow(message);
			}
		};
	}

	private SquareShopInfoButton createShopInfoButton() {
		return new SquareShopInfoButton(rootStage) {
			private boolean inited = false;

			@Override
			public void init() {
				if (inited) {
					return;
				}
				super.init();
				inited = true;
			}

			@Override
			public void onClick() {
				// When nothing is selected, the click only hides the window.
				SdecoTicketExchangeListItem selectingExchange = getSelectingExchangeListItem();
				if (selectingExchange == null) {
					hideShopInfoWindow();
					return;
				}

				String popupText = selectingExchange.model.getPopupText();
				showShopInfoWindow(popupText);
			}
		};
	}

	void showShopInfoWindow(String popupText) {
		// The window is created on first show and reused afterwards. Its close callback hides it
		// rather than removing it.
		if (squareInfoWindow == null) {
			this.addActor(squareInfoWindow = new SquareShopInfoWindow(rootStage, new Runnable() {
				@Override
				public void run() {
					hideShopInfoWindow();
				}
			}));
			squareInfoWindow.setScale(0.7f);
			disposables.add(squareInfoWindow);
			PositionUtil.setAnchor(squareInfoWindow, Align.center, 0, 20);
		}
		squareInfoWindow.updateText(popupText);
		squareInfoWindow.setVisible(true);
		// Keeps the window above the preview image and the status panel.
		squareInfoWindow.toFront();
	}

	void hideShopInfoWindow() {
		if (squareInfoWindow == null) {
			return;
		}
		squareInfoWindow.setVisible(false);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Disposes every child registered in disposables, including lazily created buttons and the
		// window if they exist.
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}
}
