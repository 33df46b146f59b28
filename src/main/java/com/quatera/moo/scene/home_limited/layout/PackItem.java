/*
 * Builds one card for a pack item: a decoration image chosen by item type, a name with an optional
 * info button, an amount label when there is more than one, and a blinking rarity badge for rare
 * and super rare items. init scales the image to fit above the name strip, fits the name font to
 * 256 pixels, sizes the card to the wider of the image and the name plus button, and then anchors
 * the children. Every card shares the InfoWindow it is given: a click detaches the window and, if
 * the item has a description, reattaches it centered on the clicked card.
 */
package com.quatera.moo.scene.home_limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_limited.model.PackItemModel;

public class PackItem extends AbstractComponent {

	/**
	 * Reserves a 70-unit name strip at the bottom, and the decoration may use the rest of the
	 * height.
	 */
	public static final float ITEM_HEIGHT = RootStage.GAME_HEIGHT - (194+6);
	private static final float NAME_HEIGHT = 70;
	private static final float MAX_DECO_HEIGHT = ITEM_HEIGHT - NAME_HEIGHT;
	private final RootStage rootStage;
	private final InfoWindow infoWindow;
	private final PackItemModel model;
	private final TextObject name;
	private final EdgingTextObject amount;

	public PackItem(RootStage rootStage, InfoWindow infoWindow, PackItemModel model) {
		this.rootStage = rootStage;
		this.infoWindow = infoWindow;
		this.model = model;
		this.name = new TextObject(rootStage, 256, 64);
		// An amount of 1 gets a 2x2 text object that init never adds, but dispose still releases
		// it.
		this.amount = (model.item.amount > 1) ? new EdgingTextObject(rootStage, 128, 32) : new EdgingTextObject(rootStage, 2, 2);
	}

	@Override
	public void init() {
		Actor item;
		// Types 1 and 2 call the two decoration factories with the item id; any other type gets an
		// empty Actor, so the card width then comes from the name and button alone.
		switch (model.item.type) {
		case 1:
			item = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.item.id);
			break;
		case 2:
			item = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, model.item.id);
			break;
		default:
			item = new Actor();
		}
		addActor(item);
		float maxDecoHeight = MAX_DECO_HEIGHT;
		// Only shrinks the image: an image 400 tall with a 300 limit gets a scale of 0.75, while
		// smaller images keep their scale.
		if(maxDecoHeight < item.getHeight() * item.getScaleY()) {
			item.setScale(maxDecoHeight / item.getHeight());
		}

		addActor(name);
		name.setFont(1);
		name.setColor(Color.WHITE);
		// 名前が幅256に収まるまでフォントサイズを下げる
		int nameWidth;
		{
			final String nameTxt = model.getName();
			int[] rect = null;
			int fontSize = 24;
			for (;;) {
				rect = name.setText(nameTxt, fontSize, 0, -1);
				// rect[0] is the rendered width. The size drops by one each pass, starting at 24,
				// until the name fits in 256; if it never fits, the last text rendered stays at
				// size 1.
				if (256 < rect[0] && --fontSize > 0) {
					continue;
				}
				break;
			}
			nameWidth = rect[0];
		}

		Actor infoButton;
		{
			if (model.isFunctional()) {
				infoButton = new InfoButton();
			} else {
				infoButton = new Actor();
			}
		}
		addActor(infoButton);
		infoButton.setScale(1);
		// For example, an item 180 wide and a name 200 wide with a 40-wide button give a card 240
		// wide.
		setSize(Math.max(item.getWidth() * item.getScaleX(), nameWidth + infoButton.getWidth()), ITEM_HEIGHT);

		PositionUtil.setAnchor(item, Align.bottom, 0, NAME_HEIGHT);
		// The name shifts left by half the button width and the button shifts right by half the
		// name width, so the two sit side by side around the bottom center.
		PositionUtil.setAnchor(name, Align.bottom, - infoButton.getWidth() / 2, 10);
		PositionUtil.setAnchor(infoButton, Align.bottom, nameWidth / 2f, 20);

		if(model.item.amount > 1) {
			addActor(amount);
			amount.setFont(2);
			amount.setColor(Color.WHITE);
			amount.setEdgeColor(Color.BLACK);

			// 個数をすべて表記
			final String amountTxt = String.format("×%d", model.item.amount);

			// 文字列幅から配置を調整
			int[] amountRect = null;
			float fontSize = 27;
			amountRect = amount.setText(amountTxt, fontSize, 0, -1);

			float decoItemSlotWidth = item.getWidth() * item.getScaleX();
			// The offset depends on the text width: a slot 200 wide with text 60 wide shifts the
			// label by 70.
			PositionUtil.setAnchor(amount, Align.bottom, (decoItemSlotWidth - amountRect[0]) / 2, NAME_HEIGHT);
		}

		final Group rarityGroup = new Group();
		addActor(rarityGroup);
		{
			TextureAtlas.AtlasRegion rarityRegion = null;
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
			final String lang = rootStage.gameData.sessionData.lang.name().toLowerCase();
			// NORMAL returns and leaves the empty rarityGroup attached; a region missing from the
			// atlas also returns at the null check below.
			switch (model.getRarity()) {
				case NORMAL:
					return;
				case RARE:
					rarityRegion = atlas.findRegion("roulette_popup_rare_" + lang);
					break;
				case SUPER_RARE:
					rarityRegion = atlas.findRegion("roulette_popup_superrare_" + lang);
					break;
				default:
					break;
			}
			if (rarityRegion == null) {
				return;
			}
			final AtlasImage rarityMark = new AtlasImage(rarityRegion);
			rarityGroup.addActor(rarityMark);
			// The group is sized to the scaled mark before its scale, rotation and anchor are
			// applied.
			rarityGroup.setSize(rarityMark.getWidth() * rarityMark.getScaleX(), rarityMark.getHeight() * rarityMark.getScaleY());
			PositionUtil.setCenter(rarityMark, 0, 0);

			rarityGroup.setScale(0.66f);
			rarityGroup.setRotation(15);
			PositionUtil.setAnchor(rarityGroup, Align.topLeft, -25, -38);
			// Runs a 2-second cycle: visible for 0.8 seconds, fading out over 0.4, hidden for 0.4,
			// then fading in over 0.4.
			rarityMark.addAction(Actions.forever(Actions.sequence(Actions.delay(0.8f), Actions.fadeOut(0.4f),
					Actions.delay(0.4f), Actions.fadeIn(0.4f))));

			final KiraEffectObject tenmetsu = new KiraEffectObject(rootStage.assetManager);
			tenmetsu.setScale(0.7f);
			// Added after the mark, so the sparkle draws on top of it.
			rarityGroup.addActor(tenmetsu);
			PositionUtil.setCenter(tenmetsu, 0, 0);
		}
	}

	@Override
	public void dispose() {
		name.dispose();
		amount.dispose();
	}

	private class InfoButton extends RoundButton {
		public InfoButton() {
			super(PackItem.this.rootStage);
			se = "se/ok_mes.wav";
		}

		@Override
		public void init() {
			super.init();
			// The image is shrunk to a third of its size, the shadow follows it, and the touch
			// area is 10 percent larger so taps near the edge still count.
			image.setScale(0.33f);
			shadow.setScale(image.getScaleX());
			touchArea.setScale(image.getScaleX() * 1.1f);
			imageGroup.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());

			setSize(imageGroup.getWidth(), imageGroup.getHeight());
			PositionUtil.setCenter(image, 0, 0);
			PositionUtil.setCenter(shadow, 7 * shadow.getScaleX(), -7 * shadow.getScaleY());
			PositionUtil.setCenter(imageGroup, 0, 0);
			PositionUtil.setCenter(touchArea, 0, 0);
			final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			// A separate info-icon base added to imageGroup, not the inherited shadow field scaled
			// above.
			final AtlasImage bg = new AtlasImage(atlas.findRegion("common_icon_info")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// Draws the drop shadow before the icon so the icon covers it.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1.0f, -2.0f);
					super.draw(batch, parentAlpha);
				}
			};
			bg.setScale(bg.getScaleX() * 0.70f * 0.96f);
			imageGroup.addActor(bg);
			PositionUtil.setCenter(bg, 0, 3);
			final AtlasImage info = new AtlasImage(atlas.findRegion("common_icon_i"));
			info.setScale(info.getScaleX() * 0.68f * 0.96f);
			imageGroup.addActor(info);
			PositionUtil.setCenter(info, 4, 2);
		}

		@Override
		public void onClick() {
			onClickInfoButton(this);
		}
	}

	private void onClickInfoButton(InfoButton infoButton) {
		// Detaching first means a click on an item without a description still closes a window
		// that another card opened.
		if (infoWindow.hasParent()) {
			infoWindow.remove();
		}
		final String description = model.getDescription();
		if (description.isEmpty()) {
			return;
		}
		infoWindow.setButton(infoButton);
		infoWindow.setDescriptionText(description);
		addActor(infoWindow);
		PositionUtil.setCenter(infoWindow, 0, 0);
	}
}
