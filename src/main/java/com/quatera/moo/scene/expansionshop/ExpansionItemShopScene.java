/*
 * Builds the expansion item shop screen: a shop background, a localized title, a close button and
 * a horizontal row of item cards, one for each item that `ItemHolder.findByType(5)` returns.
 * Clicking a card opens a confirm dialog. On success it charges shells, plays the get-item effect,
 * closes the shop, shows a success dialog and refreshes every card's price. If the card reports a
 * shortage, a dialog shows the missing amount instead. The `expansionItems` list holds the same
 * cards as the row so their prices can be updated together after a purchase.
 */
package com.quatera.moo.scene.expansionshop;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;

public class ExpansionItemShopScene extends SceneObject {
	TextObject title;
	/**
	 * Cards in the order they were added to the row, kept so `refreshAllPrice` can reach each one.
	 */
	Array<ExpansionItem> expansionItems = new Array<>();
	private final FarmScene farmScene;

	public ExpansionItemShopScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.EXPANSION_ITEM_SHOP);
		// Blocks until the shop atlas has loaded, so `init` can build its actors from it at once.
		rootStage.assetManager.finishLoading();
		useAnimation = false;
	}

	@Override
	protected void init(Group contentLayer) {
		initBg(contentLayer);
		title = new TextObject(rootStage, 32 * 16, 32);
		autoDisposables.add(title);
		String title_str = LocalizeHolder.INSTANCE.getText("sh_text8", "");
		title.setFont(1);
		title.setText(title_str, 26, 1, -1);
		contentLayer.addActor(title);
		title.setPosition(getWidth() / 2 + 20, contentLayer.getHeight() - 40, Align.center);

		CloseButton closeButton = new CloseButton(rootStage) {

			@Override
			public void onClick() {
				ExpansionItemShopScene.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		contentLayer.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight,
				-5 - PositionUtil.IPhoneX.getCornerOffsetX(), -5 - PositionUtil.IPhoneX.getCornerOffsetY());

		HorizontalGroup2 hGroup = new HorizontalGroup2();
		hGroup.space(10.0f);
		hGroup.align(Align.bottom);
		// Each card is added to the row, to `autoDisposables` and to `expansionItems`; with no
		// items of this type the row stays empty.
		for (Item item : ItemHolder.INSTANCE.findByType(5)) {
			final ExpansionItem expansionItem = new ExpansionItem(rootStage, item) {
				@Override
				public void onClick() {
					ExpansionItemShopConfirmDialog confirmDialog = new ExpansionItemShopConfirmDialog(rootStage, item) {
						@Override
						public void onSuccess() {
							// The price is read before `buyExpansionItem` receives the same
							// `gameData`, so the shells taken off match the price shown when the
							// player confirmed.
							final int usedShell = ExpansionItemShopLogic.getExpansionItemPrice(rootStage.gameData);
							ExpansionItemShopLogic.buyExpansionItem(rootStage.gameData, item);
							farmScene.mainStatus.addShell(-usedShell);

							final float x = rootStage.effectLayer.getWidth() / 2;
							final float y = rootStage.effectLayer.getHeight() / 2;
							rootStage.effectLayer.showGetItem(farmScene, item.id, 1, x, y, 1f);
							useAnimation = false;
							closeScene();
							ExpansionItemShopSuccessDialog dialog = new ExpansionItemShopSuccessDialog(rootStage, item);
							dialog.showScene(ExpansionItemShopScene.this);

							// Runs after the purchase so every remaining card shows a price
							// computed from the updated game data.
							refreshAllPrice();
						}
					};
					confirmDialog.showScene(ExpansionItemShopScene.this);
				}

				@Override
				public void onShort(int shortageNum) {
					final String title = LocalizeHolder.INSTANCE.getText("sh_text11", "");
					String title2 = LocalizeHolder.INSTANCE.getText("sh_text12", "");

					// One entry maps the currency icon to the shortage count, so the dialog shows
					// a single icon with that number.
					final ObjectMap icons = new ObjectMap<>();
					final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
					icons.put(atlas.findRegion("common_icon_money1"), shortageNum);

					IconNumDialog dialog = new IconNumDialog(rootStage, title, title2, icons) {
						@Override
						protected void showIcons() {
							super.showIcons();
							// After the base class lays out the icons, the last child of the
							// window is re-centred 50 units below the middle.
							PositionUtil.setCenter(window.getChildren().peek(), 0, -50);
						}
					};
					dialog.showScene(ExpansionItemShopScene.this);
				}
			};
			hGroup.addActor(expansionItem);
			autoDisposables.add(expansionItem);
			expansionItems.add(expansionItem);
		}
		contentLayer.addActor(hGroup);
		// The layout is invalidated and the group sized to its preferred size so the centre anchor
		// uses the real width and height of the row.
		hGroup.invalidate();
		hGroup.setSize(hGroup.getPrefWidth(), hGroup.getPrefHeight());
		PositionUtil.setAnchor(hGroup, Align.center, 0, 0);
		float maxHeight = RootStage.GAME_HEIGHT - 150;
		// Rows taller than `maxHeight` are shrunk to fit exactly; a row 1.2 times `maxHeight` gets
		// scale 1/1.2 ≈ 0.83. It is then re-anchored 85 units above the bottom instead of centred.
		if (hGroup.getHeight() > maxHeight) {
			hGroup.setScale(maxHeight / hGroup.getHeight());
			PositionUtil.setAnchor(hGroup, Align.bottom, 0, 85);
		}
	}

	@Override
	protected void dispose() {
		// Releases the atlas loaded in the constructor.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.EXPANSION_ITEM_SHOP);
	}

	private void initBg(Group contentLayer) {
		CommonBackground bg = new CommonBackground(rootStage, CommonBackground.Type.SHOP);
		autoDisposables.add(bg);
		contentLayer.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);
	}

	private RepeatAction createCloudAction(final AtlasImage img, float duration, final int positionY) {
		return Actions.forever(Actions.sequence(
				Actions.moveTo(-img.getWidth() * img.getScaleX(), img.getY(), duration, Interpolation.linear),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						PositionUtil.setAnchor(img, Align.right,
								img.getWidth() * img.getScaleY(), positionY);
					}
				}),
				Actions.delay(1)));
	}

	private void refreshAllPrice() {
		for (ExpansionItem expansionItem : expansionItems) {
			expansionItem.updatePrice();
		}
	}

}
