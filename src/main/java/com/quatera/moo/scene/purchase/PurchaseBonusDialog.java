/*
 * Builds an announcement dialog for the bonus offer held in sessionData.purchaseBonus. It shows a
 * downloaded or default banner, a price row, one icon per bonus item, the purchase limit, and a
 * countdown to the end date with the remaining count. Showing is gated on prices: when
 * sessionData.priceStrings is empty, showQueue and showScene first ask the IAP manager for price
 * strings and show the dialog only after the query succeeds, because the price row reads the bonus
 * product's string from that map. The PURCHASE_BONUS atlas set loaded in initContent is unloaded
 * in dispose.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.campaign.model.BonusRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CountDown;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.AbstractAnnouncement;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.callback.QueryCallbackImpl;
import com.quatera.moo.scene.purchase.layout.BonusIcon;

import java.util.concurrent.TimeUnit;

public class PurchaseBonusDialog extends AbstractAnnouncement {
	/**
	 * Target on-screen width of the banner; its scale is derived from this and the image's own
	 * width.
	 */
	private static final float TOP_IMAGE_WIDTH = 420f;
	/**
	 * Dark red built from 8-bit components divided by 255, used for the price text.
	 */
	private static final Color TEXT_COLOR = new Color(0xaf / 255f, 0x13 / 255f, 0x1b / 255f, 1);

	public PurchaseBonusDialog(RootStage rootStage) {
		super(rootStage, 3);
	}

	@Override
	protected void initContent(Group root) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
		// Blocks until the queued atlas set is loaded, so the get calls below find it.
		rootStage.assetManager.finishLoading();
		TextureAtlas firstCampAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		BonusRes bonus = rootStage.gameData.sessionData.purchaseBonus;

		final TextureAtlas bannerbg = rootStage.assetManager.get("image/sale_banner_itemback_bg.txt");
		AtlasImage bg = new AtlasImage(bannerbg.findRegion("sale_banner_itemback_bg")); // bg
		root.addActor(bg);
		PositionUtil.setAnchor(bg, Align.top, 0, -13);
		bg.setScale(0.8f);

		// ads banner
		AtlasImage topImage = new AtlasImage(0, 0) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -6f);
				super.draw(batch, parentAlpha);
			}
		};
		root.addActor(topImage);
		// When the session's image bytes yield a texture, it is used whole and registered for
		// disposal with the dialog; otherwise a per-language default region is used.
		Texture texture = TextureManager.loadBytes(rootStage.gameData.sessionData.purchaseBonusImage);
		if (texture != null) // banner image from session data
		{
			autoDisposables.add(texture);
			topImage.updateAtlasRegion(new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight()));
		} else {
			TextureAtlas defaultBannerAtlas = rootStage.assetManager.get("image/itemback_banner_default.txt", TextureAtlas.class);
			String regionKey;
			// Japanese uses the unsuffixed region; every other language appends its lower-cased
			// enum name, for example _en.
			switch (rootStage.gameData.sessionData.lang) {
				case JA:
					regionKey = "itemback_banner_default";
					break;
				default:
					regionKey = "itemback_banner_default_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
					break;
			}
			topImage.updateAtlasRegion(defaultBannerAtlas.findRegion(regionKey)); // default image
			topImage.setScale(TOP_IMAGE_WIDTH / topImage.getWidth()); // fix image size
		}

		// fix image size
		topImage.setScale(TOP_IMAGE_WIDTH / topImage.getWidth());
		PositionUtil.setAnchor(topImage, Align.top, 0, -20);

		// icon
		{
			AtlasImage icon = new AtlasImage(findLangRegion(firstCampAtlas, "sale_banner_itemback_icon")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			root.addActor(icon);
			icon.setScale(icon.getScaleX() * 0.75f);
			PositionUtil.setCenter(icon, -330, 180);
		}

		{// price group
			Group priceGroup = new Group();
			// Full content width and 80 high; the base, the price text and the price image are
			// centered within it, and the group is then centered at (-40, 80).
			priceGroup.setSize(content.getWidth(), 80);
			root.addActor(priceGroup);
			// icon
			AtlasImage base = new AtlasImage(commonAtlas.findRegion("common_icon_base8")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			priceGroup.addActor(base);
			{ // price text
				TextObject priceTextObj = new TextObject(rootStage, 256, 64);
				autoDisposables.add(priceTextObj);
				priceGroup.addActor(priceTextObj);
				priceTextObj.setFont(0);
				// Looked up by the bonus product id in the map that showQueue and showScene fill
				// when it is empty.
				String priceString = rootStage.gameData.sessionData.priceStrings.get(bonus.productId);
				priceTextObj.setColor(TEXT_COLOR);
				{
					AtlasImage priceTop = new AtlasImage(findLangRegion(firstCampAtlas, "sale_banner_itemback_top")) {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3f, -2f);
							super.draw(batch, parentAlpha);
						}
					};
					priceGroup.addActor(priceTop);

					// Layout per language: ZH_TW uses font size 17 and a much smaller base, TH
					// keeps size 34 but packs the row closer, and the others spread the text and
					// the image further apart.
					if (rootStage.gameData.sessionData.lang == Lang.ZH_TW) {
						priceTextObj.setText(priceString, 17, 0, -1);
						base.setScale(base.getScaleX() * 0.29f);
						priceTop.setScale(priceTop.getScaleX() * 1.15f);
						PositionUtil.setCenter(priceTextObj, -68, 0);
						PositionUtil.setCenter(base, -69, 0);
						PositionUtil.setCenter(priceTop, 55, 0);
						PositionUtil.setCenter(priceGroup, -40, 80);
					} else if (rootStage.gameData.sessionData.lang == Lang.TH) {
						priceTextObj.setText(priceString, 34, 0, -1);
						base.setScale(base.getScaleX() * 0.7f);
						priceTop.setScale(priceTop.getScaleX() * 1.1f);
						PositionUtil.setCenter(priceTextObj, -80, 0);
						PositionUtil.setCenter(base, -80, 0);
						PositionUtil.setCenter(priceTop, 80, 0);
						PositionUtil.setCenter(priceGroup, -40, 80);
					} else {
						priceTextObj.setText(priceString, 34, 0, -1);
						base.setScale(base.getScaleX() * 0.7f);
						priceTop.setScale(priceTop.getScaleX() * 0.9f);
						PositionUtil.setCenter(priceTextObj, -200, 0);
						PositionUtil.setCenter(base, -200, 0);
						PositionUtil.setCenter(priceTop, 130, 0);
						PositionUtil.setCenter(priceGroup, -40, 80);
					}
				}
			}
		}

		int bonusNum = bonus.bonusItems.length;
		// A single item is shown large, at 1.6 in RIGHT mode; two or more are shown at 0.8 in TOP
		// mode. An empty array draws no icons.
		float iconScale = bonusNum > 1 ? 0.8f : 1.6f;
		for (int i = 0; i < bonusNum; ++i) {
			BonusItem item = bonus.bonusItems[i];
			BonusIcon icon = new BonusIcon(rootStage, item, bonusNum == 1 ? BonusIcon.Mode.RIGHT : BonusIcon.Mode.TOP);
			autoDisposables.add(icon);
			root.addActor(icon);
			icon.setScale(icon.getScaleX() * iconScale);
			// Step between icon centers: the unscaled width plus a 25 gap, times the scale.
			float width = (icon.getWidth() + 25) * icon.getScaleX();
			// Centers the row on x 0. For 3 items the middle index is 3/2 + 0 = 1, giving offsets
			// -1, 0 and 1 times width. For 2 items it is 1 - 0.5 = 0.5, giving -0.5 and 0.5. A
			// single item sits at 0.
			PositionUtil.setCenter(icon, (i - (bonusNum / 2 + ((bonusNum % 2 - 1) * 0.5f))) * width, -30);
		}
		// 購入上限
		{
			BoldEdgingTextObject limitText = new BoldEdgingTextObject(rootStage, 512, 64);
			limitText.setEdgeColor(Color.WHITE);
			autoDisposables.add(limitText);
			root.addActor(limitText);
			// countLimit is passed to ad_text8 as its argument; the label is placed by its
			// top-left corner 300 in from root's right edge.
			String text = LocalizeHolder.INSTANCE.getText("ad_text8", bonus.countLimit);
			limitText.setFont(1);
			limitText.setText(text, 14, 5, 290);
			limitText.setColor(Color.BLACK);
			limitText.setPosition(root.getWidth() - 300, 105, Align.topLeft);
		}

		{
			// period
			long end = (long) (bonus.endDate) * 1000L;
			// endDate is in seconds; casting it to long before multiplying by 1000 keeps the
			// milliseconds from overflowing int. The countdown target is one minute (60000 ms)
			// past that end.
			CountDown countDown = new CountDown(rootStage, end + TimeUnit.MINUTES.toMillis(1)) {
				@Override
				public void init() {
					// The base init runs first; then remainingTextGroup is shrunk, moved up by 8,
					// and given a count label below its center.
					super.init();
					remainingTextGroup.setScale(remainingTextGroup.getScaleX() * 0.95f);
					remainingTextGroup.moveBy(0, 8f);
					{
						TextObject text = new TextObject(PurchaseBonusDialog.this.rootStage, 128, 32);
						autoDisposables.add(text);
						remainingTextGroup.addActor(text);
						text.setFont(1);
						text.setColor(Color.BLACK);
						// Remaining purchases are countLimit minus count, so a limit of 5 with a
						// count of 2 shows 3.
						String remainingCount = LocalizeHolder.INSTANCE.getText("ad_text7", (bonus.countLimit - bonus.count));
						text.setText(remainingCount, 14, 0, -1);
						PositionUtil.setCenter(text, 0, -22);
					}
				}
			};
			autoDisposables.add(countDown);
			root.addActor(countDown);
			countDown.setScale(countDown.getScaleX() * 0.9f);
			PositionUtil.setCenter(countDown, -5, -145);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
	}

	@Override
	public void showQueue() {
		// If prices are already known, the dialog is shown at once; otherwise it is shown only
		// from the query's success callback.
		if (rootStage.gameData.sessionData.priceStrings.size > 0) {
			super.showQueue();
		} else {
			/** 値段情報リクエストの処理 */
			rootStage.loadingLayer.setVisible(true);
			IapManager iapManager = rootStage.environment.getIapManager();
			final RootStage root = rootStage;
			// On success the deferred super.showQueue runs; on failure only a debug line is logged
			// and the dialog is not shown.
			QueryCallbackImpl callback = new QueryCallbackImpl(rootStage) {
				@Override
				protected void afterSuccess() {
					PurchaseBonusDialog.super.showQueue();
				}

				@Override
				protected void afterFail(NetworkErrorDialog dialog) {
					Logger.debug("Failed to query price strings in PurchaseBonusDialog");
				}
			};
			// The query covers the rubyHolder product ids plus the welcome-package and
			// limited-time package ids; the bonus product's price is later read from the same
			// priceStrings map.
			Array<String> productIds = root.gameData.sessionData.rubyHolder.findAllProductIds();
			productIds.addAll(WelcomePackageManager.getProductIds(root.gameData));
			productIds.addAll(WelcomePackageManager.getLimitedTimePackageProductIds(root.gameData.sessionData));
			iapManager.queryPriceStrings(productIds, callback);
		}
	}

	@Override
	public void showScene(Group parent) {
		// Same gating as showQueue, but the deferred call is super.showScene with the parent
		// captured from this call.
		if (rootStage.gameData.sessionData.priceStrings.size > 0) {
			super.showScene(parent);
		} else {
			/** 値段情報リクエストの処理 */
			rootStage.loadingLayer.setVisible(true);
			IapManager iapManager = rootStage.environment.getIapManager();
			final RootStage root = rootStage;
			QueryCallbackImpl callback = new QueryCallbackImpl(rootStage) {
				@Override
				protected void afterSuccess() {
					PurchaseBonusDialog.super.showScene(parent);
				}

				@Override
				protected void afterFail(NetworkErrorDialog dialog) {
					Logger.debug("Failed to query price strings in PurchaseBonusDialog");
				}
			};
			Array<String> productIds = root.gameData.sessionData.rubyHolder.findAllProductIds();
			productIds.addAll(WelcomePackageManager.getProductIds(root.gameData));
			productIds.addAll(WelcomePackageManager.getLimitedTimePackageProductIds(root.gameData.sessionData));
			iapManager.queryPriceStrings(productIds, callback);
		}
	}

	private AtlasRegion findLangRegion(TextureAtlas atlas, String key) {
		// The suffix comes from the enum constant's name, so ZH_TW turns a key into key_zh_tw.
		String lang = "_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
		return atlas.findRegion(key + lang);
	}
}
