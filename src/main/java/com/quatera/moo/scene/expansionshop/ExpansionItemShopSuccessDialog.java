/*
 * Shows the dialog that follows a successful expansion item purchase. It shows a localized title
 * built with the item's name in the session language, a close button, and the item's picture. The
 * picture is drawn twice from the item atlas region named "item" plus the item id: a
 * half-transparent copy offset slightly right and down, with the opaque image added after it so it
 * draws on top. Closing only closes this dialog.
 */
package com.quatera.moo.scene.expansionshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class ExpansionItemShopSuccessDialog extends CommonWindow {
	protected TextObject title;
	private final Item item;

	public ExpansionItemShopSuccessDialog(RootStage rootStage, Item item) {
		super(rootStage, true);
		this.item  = item;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		final String itemName = item.getName(rootStage.gameData.sessionData.lang);
		// The item name is passed as the argument for the "sh_text10" text.
		final String titleTxt = LocalizeHolder.INSTANCE.getText("sh_text10", itemName);

		title = new TextObject(rootStage, 32 * 16, 32);
		title.setFont(1);
		title.setText(titleTxt, 27, 0, Color.BLACK, -1);
		contentLayer.addActor(title);
		autoDisposables.add(title);
		PositionUtil.setAnchor(title, Align.center, 0, 100);

		CloseButton closeButton = new CloseButton(rootStage) {

			@Override
			public void onClick() {
				ExpansionItemShopSuccessDialog.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		contentLayer.addActor(closeButton);
		// The close button sits 280 right of and 150 above the dialog centre.
		PositionUtil.setAnchor(closeButton, Align.center, 280, 150);

		final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
		final String imageName = "item" + item.id;
		final TextureAtlas.AtlasRegion atlasRegion = itemAtlas.findRegion(imageName);
		final AtlasImage shadeImage = new AtlasImage(atlasRegion);
		contentLayer.addActor(shadeImage);
		shadeImage.setScale(1.0f);
		// The shade is 2 right of and 2 below the item image placed at (0, -30), which gives a
		// small drop-shadow offset.
		PositionUtil.setAnchor(shadeImage, Align.center, 2, -32);
		shadeImage.setColor(1.0f, 1.0f, 1.0f, 0.5f);

		// Added after the shade so it is drawn over it.
		AtlasImage itemImage = new AtlasImage(atlasRegion);
		contentLayer.addActor(itemImage);
		itemImage.setScale(1.0f);
		PositionUtil.setAnchor(itemImage, Align.center, 0, -30);
	}
}
