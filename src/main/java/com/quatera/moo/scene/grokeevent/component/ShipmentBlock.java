/*
 * Shows the shipment panel of the cargo scene: a titled box, a strip with the points the current
 * shipment would earn, and a shipment button. Everything is built in the constructor; refresh()
 * re-reads the parent scene's model and cargo to update the point text and to enable or disable
 * the button. When clicked, the button ships at once if every slot is filled, and otherwise asks
 * for confirmation in a window first. Actual shipping is left to
 * GrokeCargoScene.executeShipment().
 */
package com.quatera.moo.scene.grokeevent.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;

public class ShipmentBlock extends AbstractComponent {
	/**
	 * Collects the disposable children this block creates so that dispose() can release them
	 * together.
	 */
	private final Array<Disposable> disposables = new Array<>();
	private final RootStage rootStage;
	final GrokeCargoScene parent;
	private ShipmentButton shipmentButton;
	private BoldEdgingTextObject earnablePoint;

	public ShipmentBlock(RootStage rootStage, GrokeCargoScene parent) {
		this.rootStage = rootStage;
		this.parent = parent;

		TextureAtlas grokeEventAtlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT);
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
		// The background must come first because it sets this block's size, which the point text
		// uses for its position and the anchors use for their offsets.
		initBackground(grokeEventAtlas);
		initTitleText();
		initEarnablePointDisplay(commonAtlas);
		initShipmentButton(commonAtlas, grokeEventAtlas);
		// Fills the point text and sets the button's touchability from the parent's current state
		// before the block is first shown.
		refresh();
	}

	@Override
	public void init() {
	}

	private void initTitleText() {
		BoldEdgingTextObject text = new BoldEdgingTextObject(rootStage, 256, 64);
		text.setFont(1);
		text.setColor(GrokeEventConstants.TEXT_RED_COLOR);
		text.setEdgeColor(Color.WHITE);
		text.setText(LocalizeHolder.INSTANCE.getText("groke_event13"), 25, 4, -1);
		addActor(text);
		disposables.add(text);
		PositionUtil.setAnchor(text, Align.topLeft, 30, -5);
	}

	private void initBackground(TextureAtlas grokeEventAtlas) {
		AtlasImage bg = new AtlasImage(grokeEventAtlas.findRegion("groke_event_window_box"));
		float scale = 1f / TextureAtlasConstants.GROKE_EVENT_SCALE;
		bg.setScale(scale);
		setSize(bg.getWidth() * scale, bg.getHeight() * scale);
		addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);
	}

	private void initEarnablePointDisplay(TextureAtlas commonAtlas) {
		WavyRectObject earnablePointBack = new WavyRectObject(parent.rootStage);
		earnablePointBack.setSize(640, 100);
		addActor(earnablePointBack);
		earnablePointBack.setColor(250 / 255f, 200 / 255f, 200 / 255f, 1f);
		PositionUtil.setCenter(earnablePointBack, 0, 35);
		// The 640x100 strip is scaled to 0.47 by 0.5, about 301 by 50 on screen.
		earnablePointBack.setScale(0.47f, 0.5f);
		disposables.add(earnablePointBack);

		AtlasImage earnablePointLabel = new AtlasImage(commonAtlas.findRegion("top_button_event"));
		addActor(earnablePointLabel);
		PositionUtil.setCenter(earnablePointLabel, -120, 35);
		earnablePointLabel.setScale(0.5f);

		earnablePoint = new BoldEdgingTextObject(parent.rootStage, 256, 32);
		disposables.add(earnablePoint);
		earnablePoint.setColor(GrokeEventConstants.TEXT_RED_COLOR);
		earnablePoint.setEdgeColor(Color.WHITE);
		earnablePoint.setFont(2);
		addActor(earnablePoint);
		// The text's right edge sits 140 right of centre and 35 above it.
		earnablePoint.setPosition(getWidth() / 2f + 140, getHeight() / 2f + 35, Align.right);
	}

	private void refreshEarnablePointText() {
		// The localized "ranking_event18" template is filled with the points the model reports for
		// a shipment made now.
		String text = LocalizeHolder.INSTANCE.getText("ranking_event18", parent.model.getCurrentEarnablePointByShipment());
		earnablePoint.setText(text, 28, 8, -1);
	}

	private void initShipmentButton(TextureAtlas commonAtlas, TextureAtlas grokeEventAtlas) {
		shipmentButton = new ShipmentButton(rootStage) {
			@Override
			public void onClick() {
				ShipmentBlock.this.onClickExecuteShipmentButton();
			}
		};
		disposables.add(shipmentButton);
		// Multiplies the scale CommonButton already set, so 1.7 is applied on top of it rather
		// than replacing it.
		shipmentButton.setScale(shipmentButton.getScaleX() * 1.7f);
		addActor(shipmentButton);
		PositionUtil.setAnchor(shipmentButton, Align.bottomLeft, 24, 25);
	}

	/**
	 * Ships immediately when all slots are filled; otherwise the shipment runs only after the
	 * player confirms with OK.
	 */
	void onClickExecuteShipmentButton() {
		if (parent.model.isFilledAllSlot()) {
			parent.executeShipment();
			return;
		}

		// The window's text and buttons go into autoDisposables, so this block does not track
		// them.
		new CommonWindow(rootStage, true) {
			@Override
			protected void init(Group parent) {
				super.init(parent);

				TextObject text = new TextObject(rootStage, 512, 128);
				autoDisposables.add(text);
				text.setFont(1);
				text.setColor(Color.BLACK);
				text.setText(LocalizeHolder.INSTANCE.getText("groke_event15"), 26, 0, -1);
				window.addActor(text);
				PositionUtil.setCenter(text, 0, 60);

				CommonSmallButton okButton = new CommonSmallButton(rootStage) {
					@Override
					public void onClick() {
						closeScene();
						// The qualified ShipmentBlock.this.parent is needed because init's own
						// Group parameter named parent shadows the field; the window is closed
						// before the shipment starts.
						ShipmentBlock.this.parent.executeShipment();
					}
				};
				autoDisposables.add(okButton);
				window.addActor(okButton);
				PositionUtil.setCenter(okButton, 0, -100);
				okButton.setScale(0.75f);

				TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				AtlasImage check = new AtlasImage(commonAtlas.findRegion("common_icon_base1"));
				check.setScale(0.93f);
				okButton.imageGroup.addActor(check);
				PositionUtil.setCenter(check, 0, 3);

				String textButtonOk = LocalizeHolder.INSTANCE.getText("button_ok", "");
				// The text variable is reused for the OK label; both TextObjects were registered
				// for disposal when they were created.
				text = new TextObject(rootStage, 128, 32);
				autoDisposables.add(text);
				text.setFont(2);
				text.setColor(Color.BLACK);
				text.setText(textButtonOk, 34, 0, -1);
				okButton.imageGroup.addActor(text);
				PositionUtil.setCenter(text, 0, 0);

				CloseButton closeButton = new CloseButton(rootStage) {
					@Override
					public void onClick() {
						closeScene();
					}
				};
				autoDisposables.add(closeButton);
				window.addActor(closeButton);
				closeButton.setScale(0.4f);
				PositionUtil.setAnchor(closeButton, Align.topRight, 10, 10);
			}
		}.showScene(parent);
	}

	public void refresh() {
		refreshEarnablePointText();
		refreshShipmentButton();
	}

	/**
	 * Enables the button only if at least one cargo slot has state 1; an empty slot list leaves it
	 * disabled.
	 */
	private void refreshShipmentButton() {
		boolean hasShippableSlot = false;
		for (Slot slot : parent.getCargo().slots) {
			if (slot.slotState == 1) {
				hasShippableSlot = true;
				// One matching slot is enough, so the scan stops at the first.
				break;
			}
		}

		if (hasShippableSlot) {
			shipmentButton.setTouchable(Touchable.enabled);
		} else {
			shipmentButton.setTouchable(Touchable.disabled);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// These are released after super.dispose() runs.
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}

	/**
	 * Button with a star, a label and a boss picture, plus a grey overlay that is visible only
	 * while the button is not touchable.
	 */
	private abstract static class ShipmentButton extends CommonButton {
		private TextObject shipmentText;
		private AtlasImage white;

		public ShipmentButton(RootStage rootStage) {
			super(rootStage);
		}

		@Override
		public void init() {
			super.init();

			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage star = new AtlasImage(commonAtlas.findRegion("common_icon_base4"));
			imageGroup.addActor(star);
			PositionUtil.setCenter(star, -1, 3);

			shipmentText = new TextObject(rootStage, 256, 64);
			shipmentText.setFont(1);
			shipmentText.setColor(Color.BLACK);
			shipmentText.setText(LocalizeHolder.INSTANCE.getText("groke_event14"), 35, 0, -1);
			imageGroup.addActor(shipmentText);
			PositionUtil.setCenter(shipmentText, 0, 0);

			white = new AtlasImage(commonAtlas.findRegion("common_button_halfsquare2")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// Draws the overlay region with the single-colour shader, so the tint set
					// below shows as a flat grey mask in the button's shape.
					batch.setShader(ShaderProgramHolder.getSingleColorShader());
					super.draw(batch, parentAlpha);
					// Restores the batch's default shader so the next actors are drawn normally.
					batch.setShader(null);
				}
			};
			// Grey at 66% opacity dims the button underneath rather than hiding it.
			white.setColor(0.7f, 0.7f, 0.7f, 0.66f);
			imageGroup.addActor(white);
			PositionUtil.setCenter(white, 0, 0);
			// The button starts disabled, and the overlay shows until refreshShipmentButton()
			// enables it; this call comes after white is assigned because the override below reads
			// it.
			setTouchable(Touchable.disabled);

			AtlasImage bossImage = new AtlasImage(GrokeEventDataManager.getNormalBossAtlasRegion(rootStage));
			bossImage.setScale(0.5f / TextureAtlasConstants.GROKE_EVENT_BOSS_SCALE);
			imageGroup.addActor(bossImage);
			PositionUtil.setAnchor(bossImage, Align.bottomRight, 60, -5);
		}

		@Override
		public void setTouchable(Touchable touchable) {
			super.setTouchable(touchable);
			// Keeps the overlay in step with touchability: visible when disabled, hidden when
			// enabled.
			white.setVisible(touchable == Touchable.disabled);
		}

		@Override
		public void dispose() {
			super.dispose();
			// Only the label is released here; the other images were added to imageGroup without
			// separate disposal.
			shipmentText.dispose();
		}
	}
}
