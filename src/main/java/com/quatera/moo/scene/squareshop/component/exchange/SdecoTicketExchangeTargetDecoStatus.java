/*
 * Shows the details of one chosen ticket exchange: a background, the target's name, a rarity icon,
 * an "already owned" notice and a button showing the ticket cost. init builds the panel hidden.
 * Each update call makes it visible and rebuilds the name, rarity icon, button and notice from a
 * single model. A button click goes to the abstract onTradeButtonClicked, which the owner
 * implements. init must run before update, because update uses the children that init creates.
 */
package com.quatera.moo.scene.squareshop.component.exchange;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.squareshop.component.RarityIcon;
import com.quatera.moo.scene.squareshop.model.SdecoTicketExchangeModel;

public abstract class SdecoTicketExchangeTargetDecoStatus extends AbstractComponent {

	private final RootStage rootStage;

	private WavyRectObject wavy;
	private TextObject alreadyOwnedText;
	private TextObject name;
	private TicketExchangeButton ticketExchangeButton;

	private RarityIcon rarityIcon;

	public SdecoTicketExchangeTargetDecoStatus(RootStage rootStage, float width, float height) {
		this.rootStage = rootStage;
		this.setSize(width, height);
		// With childrenOnly, the panel's own area takes no touches, but its children, such as the
		// exchange button, can.
		this.setTouchable(Touchable.childrenOnly);
	}

	@Override
	public void init() {
		// The panel stays hidden until the first update supplies a model, since there is nothing
		// to show yet.
		this.setVisible(false);

		// The background is added first so every later child draws over it.
		this.initStatusBackgroundImage();

		name = new TextObject(rootStage, 256, 64);
		name.setFont(1);
		name.setTouchable(Touchable.disabled);
		this.addActor(name);
		// The name is anchored 30 below the top, inside the 25-high strip left above the
		// background plus a few more pixels.
		PositionUtil.setAnchor(name, Align.top, 0, -30);

		alreadyOwnedText = new TextObject(rootStage, 256, 64);
		alreadyOwnedText.setFont(1);
		alreadyOwnedText.setTouchable(Touchable.disabled);
		alreadyOwnedText.setText(LocalizeHolder.INSTANCE.getText("squaretrade_text19"), 22, 0, Color.WHITE, -1);
		this.addActor(alreadyOwnedText);
		// Whether this notice shows is decided per model in update.
		PositionUtil.setAnchor(alreadyOwnedText, Align.bottom, 0, 10);

		this.initTicketExchangeButton();
	}

	private void initStatusBackgroundImage() {
		wavy = new WavyRectObject(rootStage);
		wavy.setSize(this.getWidth(), this.getHeight() - 25);
		wavy.setColor(new Color(102));
		this.addActor(wavy);

		PositionUtil.setAnchor(wavy, Align.bottom, 0, 0);
	}

	private void initTicketExchangeButton() {
		this.addActor(ticketExchangeButton = new TicketExchangeButton(rootStage) {
			@Override
			public void onClick() {
				onTradeButtonClicked();
			}
		});
		// The button's scale is multiplied by 1.05, so it grows 5% from whatever scale it already
		// has.
		ticketExchangeButton.setScale(ticketExchangeButton.getScaleX() * 1.05f);
		PositionUtil.setAnchor(ticketExchangeButton, Align.bottom, 0, 15);
	}

	protected abstract void onTradeButtonClicked();

	public void update(SdecoTicketExchangeModel model) {
		this.setVisible(true);
		String nameText = model.getName();
		// Item targets get the exchange count after the name. A Japanese session puts the count on
		// a new line and other languages keep it on the same line, so name "A" with count 2 gives
		// "A\nx2" or "A x2". Item names use size 21; deco names use 22.
		if (model.getExchangeableItem() != null) {
			// アイテムの場合は名前の後ろに交換数を付ける
			if (rootStage.gameData.sessionData.lang == Lang.JA) {
				//ロリン スペシャルコブー\nx2
				name.setText(nameText + "\n" + "x" + model.getNumberOfExchangeTarget(), 21, 0, 256);
			} else {
				//ロリン スペシャルコブー x2
				name.setText(nameText + " " + "x" + model.getNumberOfExchangeTarget(), 21, 0, 256);
			}
		} else {
			name.setText(nameText, 22, 0, 256);
		}

		this.updateRarityIcon(model);
		ticketExchangeButton.update(model);
		// This is the same condition that hides the exchange button, so for owned or deployed
		// targets the notice takes the button's place.
		alreadyOwnedText.setVisible(model.exchangesOwnedSquareShop() || model.exchangesDeployedSquareShop());
	}

	/**
	 * The icon is rebuilt on every update. The previous one is disposed and removed first so that
	 * only one icon exists at a time, placed at 0.45 scale in the top-right corner.
	 */
	private void updateRarityIcon(SdecoTicketExchangeModel model) {

		if (rarityIcon != null) {
			rarityIcon.dispose();
			rarityIcon.remove();
		}

		this.addActor(rarityIcon = new RarityIcon(model.getRarity(),
				rootStage.assetManager, rootStage.gameData.sessionData.lang));
		rarityIcon.setScale(0.45f);
		PositionUtil.setAnchor(rarityIcon, Align.topRight, 0, 0);
	}

	@Override
	public void dispose() {
		super.dispose();

		wavy.dispose();
		name.dispose();
		alreadyOwnedText.dispose();
		ticketExchangeButton.dispose();

		// rarityIcon stays null until the first update, hence the check.
		if (rarityIcon != null) {
			rarityIcon.dispose();
		}
	}

	/**
	 * Shows the required ticket count and ticket icon. It starts disabled with a grey overlay and
	 * becomes usable only after an update with a non-null, not-yet-owned model.
	 */
	private static abstract class TicketExchangeButton extends CommonButton {

		private AtlasImage white;
		private TextObject label;
		private Actor exchangeTicketImage;

		public TicketExchangeButton(RootStage stage) {
			super(stage);
		}

		@Override
		public void init() {
			super.init();

			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage commonIcon = new AtlasImage(atlas.findRegion("common_icon_base4")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn before the image so the image covers it.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};

			imageGroup.addActor(commonIcon);
			PositionUtil.setCenter(commonIcon, 0, 1);

			label = new TextObject(rootStage, 512, 64);
			label.setFont(1);
			imageGroup.addActor(label);
			PositionUtil.setCenter(label, 30, 0);

			white = new AtlasImage(atlas.findRegion("common_button_halfsquare2")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The single-colour shader is set only for this draw and reset to null
					// afterwards, so later actors draw with the default shader.
					batch.setShader(ShaderProgramHolder.getSingleColorShader());
					super.draw(batch, parentAlpha);
					batch.setShader(null);
				}
			};

			// The grey, semi-transparent overlay sits over the button and is shown only while the
			// button is disabled.
			white.setColor(0.7f, 0.7f, 0.7f, 0.66f);
			imageGroup.addActor(white);
			PositionUtil.setCenter(white, 0, 0);

			// update(null) puts the button in its empty, disabled state. Through setTouchable,
			// this also makes the overlay visible, so the overlay must already exist at this
			// point.
			this.update(null);
		}

		public void update(SdecoTicketExchangeModel model) {

			// The old ticket icon is removed on every path, so a null or owned model leaves no
			// icon behind.
			if (exchangeTicketImage != null) {
				exchangeTicketImage.remove();
			}

			if (model == null) {
				label.setText("", 34, 0, Color.BLACK, -1);
				this.setTouchable(Touchable.disabled);
				return;
			}
			// An owned or deployed target hides the whole button and leaves its touchability
			// unchanged.
			if (model.exchangesOwnedSquareShop() || model.exchangesDeployedSquareShop()) {
				this.setVisible(false);
				return;
			}

			this.setVisible(true);
			// The label shows the required ticket count in black when the exchange can be made
			// now, or in SHORT_COLOR when it cannot.
			label.setText(
					String.valueOf(model.getNumberOfNecessaryTicketsToExchange()),
					50,
					0,
					getLabelColorFor(model),
					225);

			exchangeTicketImage = createTicketImageFor(model);
			imageGroup.addActor(exchangeTicketImage);
			PositionUtil.setAnchor(exchangeTicketImage, Align.left, 65, 3);
			this.setTouchable(Touchable.enabled);
		}

		private static Color getLabelColorFor(SdecoTicketExchangeModel model) {
			if (model.canExchangeNow()) {
				return Color.BLACK;
			} else {
				return ColorConstants.SHORT_COLOR;
			}
		}

		private Actor createTicketImageFor(SdecoTicketExchangeModel model) {
			return GeneralItemIcon.create(rootStage.assetManager, model.getNecessaryTicketType().itemId, 1.16f, 0.5f, 3f);
		}

		@Override
		public void setTouchable(Touchable touchable) {
			super.setTouchable(touchable);
			// The overlay is visible exactly when the button is disabled.
			white.setVisible(touchable == Touchable.disabled);
		}

		@Override
		public void dispose() {
			super.dispose();
			label.dispose();
		}
	}
}
