/*
 * Shows a one-time welcome package offer. init loads its atlas set synchronously, then builds a
 * shadowed background, Japanese or English banners, one icon per package item in a centered row, a
 * buy button labeled with the cached price, and a close button. showQueue and showScene first make
 * sure prices are cached, querying the store for every rubyHolder product id plus the package id
 * if needed, and display only after a successful query. buy checks the network, uploads save data
 * after a 0.5-second delay and then starts the purchase, reporting through the onSuccess and
 * onFailure hooks. dispose unloads the atlas set loaded in init.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.api.user.model.WelcomePackageRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.remotedata.WelcomePackage;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.framework.iap.QueryCallback;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.callback.IapWelcomePackageCallbackImpl;
import com.quatera.moo.scene.purchase.callback.QueryCallbackImpl;
import com.quatera.moo.scene.purchase.layout.WelcomePackageItemIcon;

public class WelcomePackagePurchaseDialog extends SceneObject {
	/**
	 * Channels are hex bytes divided by 255: 0xaf, 0x13 and 0x1b give about 0.686, 0.075 and
	 * 0.106, a dark red used for the price text.
	 */
	private static final Color TEXT_COLOR = new Color(0xaf / 255f, 0x13 / 255f, 0x1b / 255f, 1.0f);

	private final FarmScene farmScene;

	public WelcomePackagePurchaseDialog(final RootStage rootStage, final FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
	}

	@Override
	protected void init(final Group contentLayer) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_PURCHASE);
		// finishLoading blocks until every queued asset is loaded, so the assetManager.get calls
		// below can find the atlases.
		rootStage.assetManager.finishLoading();

		final TextureAtlas firstcamp = rootStage.assetManager.get("image/firstcamp_1.txt", TextureAtlas.class);
		final String suffix;
		// Only a Japanese session uses the "ja" art; every other language falls back to "en".
		if (rootStage.gameData.sessionData.lang == Lang.JA) {
			suffix = "ja";
		} else {
			suffix = "en";
		}

		final Group window = new Group();
		contentLayer.addActor(window);

		final TextureAtlas atlas = rootStage.assetManager.get("image/sale_pop_welcomepack_bg_1.txt", TextureAtlas.class);
		final AtlasImage img = new AtlasImage(atlas.getRegions().first()) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		// Sizes the window to the scaled background, so every anchored child below is placed
		// relative to the background's bounds.
		window.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
		PositionUtil.setCenter(window, 0, -30);
		window.addActor(img);
		PositionUtil.setCenter(img, 0, 0);

		final AtlasImage img1 = new AtlasImage(firstcamp.findRegion("sale_pop_welcomepack_top_" + suffix));
		window.addActor(img1);
		PositionUtil.setAnchor(img1, Align.top, 0, -25);

		final AtlasImage img2 = new AtlasImage(firstcamp.findRegion("sale_pop_welcomepack_info01_" + suffix));
		window.addActor(img2);
		PositionUtil.setAnchor(img2, Align.top, 0, -90);

		final AtlasImage img3 = new AtlasImage(firstcamp.findRegion("sale_icon_once_" + suffix)) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		window.addActor(img3);
		PositionUtil.setAnchor(img3, Align.topLeft, -50, -5);

		final WelcomePackageRes welcomePackageData = rootStage.gameData.sessionData.welcomePackageData;
		final int len = welcomePackageData.welcomePackageItems.length;
		// Centers a row of len icons with offset factor i - len/2 - 0.5*(len%2 - 1), using integer
		// division. For len 3 the factors are -1, 0, 1; for len 4, len%2 - 1 is -1, giving -1.5,
		// -0.5, 0.5, 1.5. With no items the loop is skipped.
		for (int i = 0; i < len; i++) {
			final WelcomePackage item = welcomePackageData.welcomePackageItems[i];
			final WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, item);
			window.addActor(icon);
			icon.setScale(icon.getScaleX() * 0.8f);
			icon.showAmount();
			icon.showName();
			// The spacing step is the icon width plus a 3-unit gap, multiplied by the icon's
			// current scale, which already includes the 0.8 reduction above.
			final float w = (icon.getWidth() + 3) * icon.getScaleX();
			PositionUtil.setCenter(icon, (i - len / 2 - 0.5f * (len % 2 - 1)) * w, 40);
		}

		final AtlasImage img4 = new AtlasImage(firstcamp.findRegion("sale_pop_welcomepack_info02_" + suffix));
		window.addActor(img4);
		PositionUtil.setAnchor(img4, Align.center, 0, -115);

		final CommonSmallButton btn = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				buy();
			}
		};
		window.addActor(btn);
		btn.setScale(1.0f);
		// Scales only the button's image and shadow, not the button itself. The shadow offset
		// scales too: 7 * 0.72 = 5.04.
		float scale = 0.72f;
		btn.image.setScale(scale);
		PositionUtil.setAnchor(btn.image, Align.center, 0, 0);
		btn.shadow.setScale(scale);
		PositionUtil.setAnchor(btn.shadow, Align.center, 7 * scale, -7 * scale);
		PositionUtil.setAnchor(btn, Align.center, 0, -195);

		final AtlasImage img5 = new AtlasImage(firstcamp.findRegion("sale_icon_base"));
		btn.imageGroup.addActor(img5);
		PositionUtil.setAnchor(img5, Align.center, 0, 2);

		final TextObject to = new TextObject(rootStage, 128, 64);
		autoDisposables.add(to);
		btn.imageGroup.addActor(to);
		to.setFont(0);
		String product_id = WelcomePackageManager.getDefaultProductId(rootStage.gameData);
		// A missing price gives an empty label. showQueue and showScene try to fill priceStrings
		// before the dialog appears.
		String text = rootStage.gameData.sessionData.priceStrings.get(product_id, "");
		to.setText(text, 28, 0, -1);
		to.setColor(TEXT_COLOR);
		PositionUtil.setCenter(to, 0, 0);

		final CloseButton btn1 = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		// Shrinks the close button to 0.79 of its default scale.
		scale = btn1.getScaleX() * 0.79f;
		btn1.setScale(scale);
		btn1.se = null;
		window.addActor(btn1);
		PositionUtil.setAnchor(btn1, Align.topRight, 7 , 10);
	}

	@Override
	public void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_PURCHASE);
	}

	@Override
	public void showQueue() {
		// Shows at once only if the package's own price is cached. Otherwise it shows the loading
		// layer, queries prices and shows only in afterSuccess. afterFail just logs, so the dialog
		// stays hidden.
		String product_id = WelcomePackageManager.getDefaultProductId(rootStage.gameData);
		if(rootStage.gameData.sessionData.priceStrings.containsKey(product_id)) {
			super.showQueue();
		} else {
			rootStage.loadingLayer.setVisible(true);
			final IapManager iapManger = rootStage.environment.getIapManager();
			final QueryCallback callback = new QueryCallbackImpl(rootStage) {

				@Override
				protected void afterSuccess() {
					WelcomePackagePurchaseDialog.super.showQueue();
				}

				@Override
				protected void afterFail(final NetworkErrorDialog dialog) {
					Logger.debug("Failed to query price strings in WelcomePackageDialog");
				}
			};
			// Adds the package id to the rubyHolder product ids so that one query refreshes all of
			// them.
			final Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
			productIds.add(WelcomePackageManager.getDefaultProductId(rootStage.gameData));
			iapManger.queryPriceStrings(productIds, callback);
		}
	}

	@Override
	public void showScene(final Group parent) {
		// Unlike showQueue, this only checks whether any price is cached, not the package's own
		// id.
		if (rootStage.gameData.sessionData.priceStrings.size > 0) {
			super.showScene(parent);
		} else {
			rootStage.loadingLayer.setVisible(true);
			final IapManager iapManger = rootStage.environment.getIapManager();
			final QueryCallback callback = new QueryCallbackImpl(rootStage) {
				@Override
				protected void afterSuccess() {
					WelcomePackagePurchaseDialog.super.showScene(parent);
				}

				@Override
				protected void afterFail(final NetworkErrorDialog dialog) {
					Logger.debug("Failed to query price strings in WelcomePackageDialog");
				}
			};
			final Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
			productIds.add(WelcomePackageManager.getDefaultProductId(rootStage.gameData));
			iapManger.queryPriceStrings(productIds, callback);
		}
	}

	/**
	 * When offline, shows a NetworkErrorDialog over this dialog. When online, enters wait mode,
	 * waits 0.5 seconds and uploads save data first; the purchase starts only after that upload
	 * succeeds.
	 */
	private void buy() {
		if (!rootStage.environment.isConnectedNetwork()) {
			final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
			dialog.showScene(this);
		} else {
			rootStage.loadingLayer.showAndInitWaitMode();
			rootStage.loadingLayer.showNoTips();
			addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
				@Override
				public void run() {
					rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
						@Override
						public void onSuccess() {
							String productId = WelcomePackageManager.getDefaultProductId(rootStage.gameData);
							final IapWelcomePackageCallbackImpl callback = new IapWelcomePackageCallbackImpl(farmScene, WelcomePackagePurchaseDialog.this) {
								@Override
								public void onSuccessWelcomePackage(final String productId, final Coupon[] coupons) {
									// Runs the shared success handling first, then the onSuccess
									// hook.
									super.onSuccessWelcomePackage(productId, coupons);
									WelcomePackagePurchaseDialog.this.onSuccess();
								}

								@Override
								public void onFailure(final String productId, final int code) {
									// After the shared failure handling and the onFailure hook,
									// the dialog closes itself.
									super.onFailure(productId, code);
									WelcomePackagePurchaseDialog.this.onFailure();
									WelcomePackagePurchaseDialog.this.closeScene();
								}
							};
							rootStage.environment.getIapManager().buyProduct(productId, callback);
						}
						@Override
						public void onFailure(final int status) {
							// A failed upload switches to the game thread, hides the wait display
							// and then shows the network error dialog in hideWaitTime's
							// completion.
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									rootStage.loadingLayer.hideWaitTime(new Runnable() {
										@Override
										public void run() {
											final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
											dialog.showScene(WelcomePackagePurchaseDialog.this);
										}
									});
								}
							});
						}
					});
				}
			})));
		}
	}


	/**
	 * Empty hooks for subclasses. onSuccess runs after a completed purchase, and onFailure runs
	 * before the dialog closes.
	 */
	protected void onSuccess() {
	}

	protected void onFailure() {
	}
}
