/*
 * Shows a window listing the bonus items just received from a purchase, with a title, one icon per
 * item and a close button. init first loads the PURCHASE_BONUS atlas set and blocks until it is
 * ready, because every image below is looked up from the asset manager. The title image is chosen
 * by the session language, and the icons are spread in one centred row. An optional button calls
 * goToInbox, which queues an InfoScene and closes this dialog and its parent without animation.
 * Closing re-checks the purchase bonus and strips sale decorations from the purchase scene once
 * none remains; dispose unloads the atlas set that init loaded.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.PurchaseBonusManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.purchase.layout.BonusIcon;

/**
 * Modal result window opened from the purchase scene, holding the scene so closing can update its
 * sale UI.
 */
public class PurchaseBonusReceiveDialog extends CommonWindow {

	/**
	 * Used for the inbox-button flag and for removing sale icons, button and ribbon on close.
	 */
	private final PurchaseScene purchaseScene;
	/**
	 * Taken from purchaseScene at construction and passed to the InfoScene opened by goToInbox.
	 */
	private final FarmScene farmScene;
	/**
	 * One BonusIcon is built per entry, in array order, from left to right.
	 */
	private final BonusItem[] items;

	public PurchaseBonusReceiveDialog(final RootStage rootStage,
			final PurchaseScene purchaseScene, final BonusItem[] items) {
		super(rootStage, false);
		this.purchaseScene = purchaseScene;
		this.farmScene = purchaseScene.farmScene;
		this.items = items;
	}

	@Override
	protected void init(final Group group) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
		// Blocks until the queued atlases are loaded, so the assetManager.get calls below do not
		// ask for assets that are still pending.
		rootStage.assetManager.finishLoading();
		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final TextureAtlas firstCampAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
		final TextureAtlas rouletteAtlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);

		// Runs after the atlases are ready, and before any actor is added to window.
		super.init(group);
		{
			final AtlasImage rouletteBg = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_bg"));
			// Multiplies the current scale instead of replacing it, so any base scale the image
			// already has is kept. The same pattern is used for the other actors.
			rouletteBg.setScale(rouletteBg.getScaleX() * 0.758f);
			window.addActor(rouletteBg);
			PositionUtil.setCenter(rouletteBg, -4, 20);
		}
		{
			final AtlasImage item1 = new AtlasImage(commonAtlas.findRegion("LvUP_illust_flower1"));
			window.addActor(item1);
			item1.setScale(item1.getScaleX() * 0.67f);
			PositionUtil.setAnchor(item1, Align.topLeft, 58, -40);
		}
		{
			final AtlasImage item2 = new AtlasImage(commonAtlas.findRegion("LvUP_illust_flower1"));
			window.addActor(item2);
			// Mirrored copy of the left flower, anchored to the top-right corner instead.
			item2.setFlip(true);
			item2.setScale(item2.getScaleX() * 0.67f);
			PositionUtil.setAnchor(item2, Align.topRight, -64, -40);
		}
		final Group titleGroup = new Group();
		window.addActor(titleGroup);
		{
			final AtlasImage titleBase = new AtlasImage(firstCampAtlas.findRegion("firstcamp_pop_base")) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.32f, 5, -5);
					super.draw(batch, parentAlpha);
				}
			};
			titleGroup.addActor(titleBase);
			titleBase.setScale(titleBase.getScaleX() * 0.85f, titleBase.getScaleY() * 0.65f);
			// Sizes the group to the base image's scaled bounds, so the star and text centred in
			// it line up with the visible base and the group anchors to the window's top by that
			// size.
			titleGroup.setSize(titleBase.getWidth() * titleBase.getScaleX(), titleBase.getHeight() * titleBase.getScaleY());
			PositionUtil.setAnchor(titleBase, Align.center, 0, 0);
			PositionUtil.setAnchor(titleGroup, Align.top, -4, 17);
		}
		{
			final AtlasImage titleStar = new AtlasImage(firstCampAtlas.findRegion("itemback_get_title_effe"));
			titleGroup.addActor(titleStar);
			PositionUtil.setCenter(titleStar, 0, 0);
		}
		{
			// Japanese uses the unsuffixed region; every other language appends its lower-cased
			// constant name to the same prefix.
			final String regionKey = switch(rootStage.gameData.sessionData.lang) {
			case JA -> "itemback_get_title";
			default -> "itemback_get_title_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
			};
			final AtlasImage titleText = new AtlasImage(firstCampAtlas.findRegion(regionKey)) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 3, -2);
					super.draw(batch, parentAlpha);
				}
			};
			titleGroup.addActor(titleText);
			PositionUtil.setCenter(titleText, 0, 0);
		}
		final int total = items.length;
		// A single item is drawn larger (1.05) than items in a row of several (0.8).
		final float defaultScale = total > 1 ? 0.8f : 1.05f;
		for (int i = 0; i < total; i++) {
			final BonusIcon icon = new BonusIcon(rootStage, items[i]);
			autoDisposables.add(icon);
			window.addActor(icon);
			icon.setScale(icon.getScaleX() * defaultScale);
			final float padding = 25f;
			// Slot width is the icon width plus 25 of padding, both scaled by the icon's final
			// scale.
			final float width = (icon.getWidth() + padding) * icon.getScaleX();
			// 個数が偶数のときは半個分ずらして中央に揃える
			final float offsetIndex = i - total / 2 - (total % 2 - 1) * 0.5f;
			// The -4 horizontal shift matches the background, title and button, so the row stays
			// centred with them.
			PositionUtil.setCenter(icon, -4 + width * offsetIndex, -10);
		}
		if(purchaseScene.canShowGotoInboxButton) {
			final CommonButton infoButton = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					goToInbox();
				}
			};
			window.addActor(infoButton);
			infoButton.setScale(1.0f);
			// Shrinks the button to 65% width and 80% height. The same factors are applied to
			// imageGroup, image, shadow and touchArea, so the parts stay aligned and the touch
			// area matches what is drawn.
			infoButton.setSize(infoButton.getWidth() * 0.65f, infoButton.getHeight() * 0.8f);
			infoButton.imageGroup.setSize(infoButton.imageGroup.getWidth() * 0.65f, infoButton.imageGroup.getHeight() * 0.8f);
			infoButton.image.setScale(infoButton.image.getScaleX() * 0.65f, infoButton.image.getScaleY() * 0.8f);
			infoButton.shadow.setScale(infoButton.shadow.getScaleX() * 0.65f, infoButton.shadow.getScaleY() * 0.8f);
			infoButton.touchArea.setScale(infoButton.touchArea.getScaleX() * 0.65f, infoButton.touchArea.getScaleY() * 0.8f);
			PositionUtil.setCenter(infoButton.imageGroup, 0, 0);
			PositionUtil.setCenter(infoButton.image, 0, 0);
			PositionUtil.setCenter(infoButton.shadow, 5, -5);
			PositionUtil.setCenter(infoButton.touchArea, 0, 0);
			PositionUtil.setAnchor(infoButton, Align.bottom, -4, 65);
			{
				final AtlasImage buttonBg = new AtlasImage(commonAtlas.findRegion("common_icon_base6")) {
					@Override
					public void draw(final Batch batch, final float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -1);
						super.draw(batch, parentAlpha);
					}
				};
				infoButton.imageGroup.addActor(buttonBg);
				buttonBg.setScale(buttonBg.getScaleX() * 0.63f);
				// Visible base width less a 20-unit margin; the label is scaled down to fit inside
				// it.
				final float maxWidth = buttonBg.getWidth() * buttonBg.getScaleX() - 20;
				PositionUtil.setCenter(buttonBg, 0, 3);

				final TextObject text = new TextObject(rootStage, 256, 32);
				autoDisposables.add(text);
				infoButton.imageGroup.addActor(text);
				text.setFont(1);
				text.setColor(Color.BLACK);
				// setText returns the rendered size, and element 0 is used as the width.
				final int[] textSize = text.setText(LocalizeHolder.INSTANCE.getText("co_text6", ""), 27, 0, -1);
				final float textWidth = textSize[0];
				if (textWidth > maxWidth) {
					// Shrinks the label to fit the base. For example, a width of 200 against a
					// maxWidth of 150 multiplies the scale by 0.75.
					text.setScale(text.getScaleX() / textWidth * maxWidth);
				}
				PositionUtil.setCenter(text, 0, 3);
			}
		}
		{
			final CloseButton closeButton = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					// The dialog closes first; the purchase scene is then cleaned up only when
					// PurchaseBonusManager reports no bonus at the current time.
					PurchaseBonusReceiveDialog.this.closeScene();
					if(!PurchaseBonusManager.hasPurchaseBonus(rootStage.gameData, System.currentTimeMillis())) {
						purchaseScene.removeIconsOfItem();
						purchaseScene.removeSaleButton();
						purchaseScene.removeSaleRibbon();
					}
				}
			};
			closeButton.setScale(closeButton.getScaleX() * 0.79f);
			closeButton.se = null;
			window.addActor(closeButton);
			PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
		}
	}

	/**
	 * Queues the info scene before closing anything. useAnimation is cleared so the close is
	 * immediate, and the parent is also closed when it is a SceneObject.
	 */
	public void goToInbox() {
		final InfoScene infoScene = new InfoScene(rootStage, farmScene);
		infoScene.showQueue();
		final Group parent = this.getParent();
		this.useAnimation = false;
		this.closeScene();
		if (parent instanceof SceneObject) {
			((SceneObject) parent).useAnimation = false;
			((SceneObject) parent).closeScene();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Pairs with the load at the start of init.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
	}

	/**
	 * Empty on purpose: back input leaves the dialog open.
	 */
	@Override
	protected void onBack() {
	}
}
