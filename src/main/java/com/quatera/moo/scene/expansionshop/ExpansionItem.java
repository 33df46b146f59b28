/*
 * Builds one tile of the expansion item shop: a 250x350 group showing the item image, an info
 * marker with a plus label, the item name, a shell price and the warehouse count. updatePrice sets
 * the price text, its colour, the enabled flag and the count from ExpansionItemShopLogic and
 * WarehouseManager; init calls it once after creating every actor. A click goes to the abstract
 * onClick when buying is allowed and to onShort with the shell shortfall otherwise, so subclasses
 * decide what each does.
 */
package com.quatera.moo.scene.expansionshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.WarehouseManager;

public abstract class ExpansionItem extends AbstractComponent {
	private final RootStage rootStage;
	private final Item item;

	AtlasImage base;
	TextObject nameText;
	BitmapTextObject priceText;
	TextObject countText;
	BitmapTextObject plusText;
	/**
	 * Set only by updatePrice, so it reflects price, shells and stock as of its last call.
	 */
	boolean isEnabled;


	public ExpansionItem(final RootStage rootStage, final Item item) {
		this.rootStage = rootStage;
		this.item = item;
		// init places every actor relative to getWidth and getHeight, which use this size.
		setSize(250, 350);
	}

	@Override
	public void init() {
		final TextureAtlas.AtlasRegion itemTexture = ((TextureAtlas) rootStage.assetManager.get(TextureAtlasConstants.ITEM)).findRegion("item" + item.id);
		final AtlasImage image = new AtlasImage(itemTexture);
		addActor(image);
		image.setScale(0.9f);
		image.setPosition(getWidth() / 2, getHeight() / 2 + 40, Align.center);

		final TextureAtlas.AtlasRegion infoTexture = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_info");
		final AtlasImage infoImage = new AtlasImage(infoTexture);
		addActor(infoImage);
		infoImage.setScale(0.9f);
		infoImage.setPosition(getWidth() / 2 + 70, getHeight() / 2 + 100, Align.center);

		plusText = new BitmapTextObject(rootStage, 64, 32);
		addActor(plusText);
		plusText.setPosition(getWidth() / 2 + 75, getHeight() / 2 + 100, Align.center);
		final String plusStr = LocalizeHolder.INSTANCE.getText("sh_text14", "");
		plusText.setText(plusStr, 28, 0, Color.BLACK, -1);


		nameText = new TextObject(rootStage, 256, 32);
		final String name = item.getName(rootStage.gameData.sessionData.lang);
		nameText.setFont(1);
		nameText.setText(name, 26, Align.center, -1);
		addActor(nameText);
		nameText.setPosition(getWidth() / 2, getHeight() / 2 - 60, Align.center);

		final TextureAtlas.AtlasRegion coinTexture = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_money1");
		// A half-transparent black copy placed 2 px right of and 2 px below the coin and added
		// first, so it is drawn underneath as a shadow.
		final AtlasImage coinShadeImage = new AtlasImage(coinTexture);
		coinShadeImage.setColor(0, 0, 0, 0.5f);
		coinShadeImage.setScale(0.34f);
		addActor(coinShadeImage);
		coinShadeImage.setPosition(82, getHeight() / 2 - 90 - 2, Align.center);

		final AtlasImage coinImage = new AtlasImage(coinTexture);
		coinImage.setScale(0.34f);
		addActor(coinImage);
		coinImage.setPosition(80, getHeight() / 2 - 90, Align.center);

		// Shared center of the price row: the base plate sits 5 px left of it and the price text
		// on it.
		final float centerX = getWidth() / 2 + 50;
		final float centerY = getHeight() / 2 - 90;


		final TextureAtlas.AtlasRegion baseTexture = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_base7");
		base = new AtlasImage(baseTexture);
		addActor(base);
		base.setPosition(centerX - 5, centerY, Align.center);
		base.setScale(0.8f, 0.5f);

		priceText = new BitmapTextObject(rootStage, 128, 32);
		addActor(priceText);
		priceText.setPosition(centerX, centerY, Align.center);

		countText = new TextObject(rootStage, 256, 32);
		countText.setFont(1);
		addActor(countText);
		countText.setPosition(getWidth() / 2, getHeight() / 2 - 160, Align.center);

		// Must run after priceText and countText exist, since it writes to both.
		updatePrice();

		// Button 0 is the primary mouse button in libGDX, so only that button triggers this
		// listener.
		addListener(new ClickListener(0){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(isEnabled) {
					onClick();
				} else {
					// Shell shortfall at the current price: price 1500 with 1200 shells gives need
					// 300.
					final int need = ExpansionItemShopLogic.getExpansionItemPrice(rootStage.gameData) - rootStage.gameData.coreData.shell;
					onShort(need);
				}
			}
		});
	}

	/**
	 * Everything that depends on shells or stock is set here, so the tile shows new values only
	 * when this runs again.
	 */
	public void updatePrice() {
		final int price = ExpansionItemShopLogic.getExpansionItemPrice(rootStage.gameData);
		priceText.setText(Integer.toString(price), 26, 4, -1);

		if(ExpansionItemShopLogic.isEnabledItem(rootStage.gameData, item)) {
			priceText.setColor(0, 0, 0, 1);
			isEnabled = true;
		} else {
			// A disabled item's price is drawn in a fixed RGBA colour instead of black.
			priceText.setColor(new Color(0xC0_27_24_FF));
			isEnabled = false;
		}

		final int count = WarehouseManager.getWarehouse(rootStage.gameData, item.id);
		final String countStr = LocalizeHolder.INSTANCE.getText("sh_text13", Integer.toString(count));
		countText.setText(countStr, 23, Align.center, -1);
	}

	@Override
	public void dispose() {
		nameText.dispose();
		countText.dispose();
	}

	public abstract void onClick();

	public abstract void onShort(int need);
}
