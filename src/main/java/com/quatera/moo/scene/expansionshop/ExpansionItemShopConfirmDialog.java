/*
 * Shows a purchase confirmation window for one expansion item: a localized question naming the
 * item, a close button, the item image over a faint offset copy, and an enlarged buy button
 * labelled with the current shell price. The close button calls closeScene, while the buy button
 * only calls the abstract onSuccess, leaving the purchase and closing to the subclass. The price
 * is read once while init runs, so the label does not follow later price changes.
 */
package com.quatera.moo.scene.expansionshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class ExpansionItemShopConfirmDialog extends CommonWindow {
	private final Item item;

	public ExpansionItemShopConfirmDialog(final RootStage rootStage, final Item item) {
		super(rootStage, true);
		this.item = item;
	}

	@Override
	protected void init(final Group frontGroup) {
		super.init(frontGroup);

		final String itemName = item.getName(rootStage.gameData.sessionData.lang);
		final String message = LocalizeHolder.INSTANCE.getText("sh_text9", itemName);
		final TextObject text = new TextObject(rootStage, 512, 32);
		text.setFont(1);
		text.setText(message, 27, 0, Color.BLACK, -1);
		frontGroup.addActor(text);
		// Registered in autoDisposables so the window disposes it; btnText below is registered the
		// same way.
		autoDisposables.add(text);
		PositionUtil.setAnchor(text, Align.center, 0, 100);

		final CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		frontGroup.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.center, 280, 150);

		final TextureAtlas.AtlasRegion itemTexture = ((TextureAtlas) rootStage.assetManager.get(TextureAtlasConstants.ITEM)).findRegion("item" + item.id);

		// A half-alpha copy placed 2 px right and added before the full image, so it shows as a
		// faint edge behind it.
		final AtlasImage faintItemImage = new AtlasImage(itemTexture);
		frontGroup.addActor(faintItemImage);
		faintItemImage.setScale(0.75f);
		PositionUtil.setAnchor(faintItemImage, Align.center, 2, 0);
		faintItemImage.setColor(1, 1, 1, 0.5f);

		final AtlasImage itemImage = new AtlasImage(itemTexture);
		frontGroup.addActor(itemImage);
		itemImage.setScale(0.75f);
		PositionUtil.setAnchor(itemImage, Align.center, 0, 0);

		final CommonButton commonButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				onSuccess();
			}
		};
		// Scaled 1.5 wide by 1.75 tall; the text scales set inside imageGroup below are chosen
		// against these two factors.
		commonButton.setScale(commonButton.getScaleX() * 1.5f, commonButton.getScaleY() * 1.75f);
		frontGroup.addActor(commonButton);
		PositionUtil.setAnchor(commonButton, Align.center, 0, -120);

		final TextureAtlas commonTexture = rootStage.assetManager.get("image/common.txt");

		final AtlasImage baseImage = new AtlasImage(commonTexture.findRegion("common_icon_base6"));
		commonButton.imageGroup.addActor(baseImage);
		PositionUtil.setCenter(baseImage, 0, 0);
		baseImage.setScale(1.1f, 0.8f);

		final TextureAtlas.AtlasRegion coinTexture = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_money1");
		final AtlasImage coinShadeImage = new AtlasImage(coinTexture);
		coinShadeImage.setColor(0, 0, 0, 0.5f);
		coinShadeImage.setScale(0.5f);
		commonButton.imageGroup.addActor(coinShadeImage);
		PositionUtil.setCenter(coinShadeImage, -48, 18);

		final AtlasImage coinImage = new AtlasImage(coinTexture);
		coinImage.setScale(0.5f);
		commonButton.imageGroup.addActor(coinImage);
		PositionUtil.setCenter(coinImage, -50, 20);

		final BitmapTextObject priceText = new BitmapTextObject(rootStage, 128, 32);
		final int price = ExpansionItemShopLogic.getExpansionItemPrice(rootStage.gameData);
		priceText.setText(Integer.toString(price), 26, 4, Color.BLACK, -1);
		commonButton.imageGroup.addActor(priceText);
		// Against the button's 1.5 by 1.75, this gives 1.5*1.25 = 1.875 across and
		// 1.75*1.25*1.5/1.75 = 1.875 down, equal both ways.
		priceText.setScale(1.25f, 1.25f * 1.5f / 1.75f);
		PositionUtil.setCenter(priceText, 60, 20);

		final String buttonText = LocalizeHolder.INSTANCE.getText("sh_text7", "");
		final TextObject btnText = new TextObject(rootStage, 256, 32);
		btnText.setFont(1);
		btnText.setText(buttonText, 27, 0, Color.BLACK, -1);
		// Against the button's width factor 1.5, this gives 1.5*1.75/1.5 = 1.75 across, equal to
		// the 1.75 height factor.
		btnText.setScaleX(btnText.getScaleX() * 1.75f / 1.5f);
		commonButton.imageGroup.addActor(btnText);
		autoDisposables.add(btnText);
		PositionUtil.setAnchor(btnText, Align.center, 0, -20);

	}

	public abstract void onSuccess();

}
