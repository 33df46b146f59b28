/*
 * Builds and runs a purchase popup for one limited-time package, whose model is cast to
 * LimitedTimePackagePurchaseModel wherever package details are read, offering either a ruby price
 * or a store (IAP) price. init loads the package atlas set synchronously, then lays out the
 * background, title, texts, item icons and buttons on one content group sized to the background.
 * The purchase button branches on isPurchaseByRuby: the ruby path checks the shortfall and asks
 * for confirmation before calling the model's purchase, while the store path runs several checks,
 * reserves the package, uploads save data and only then asks the IAP manager to buy. A successful
 * purchase on either path runs newOnSuccessRunnable, and the atlas set loaded in init is unloaded
 * in dispose.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ConfirmationDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.dialog.UnderTransferDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.IapRestrictedDialog;
import com.quatera.moo.scene.purchase.callback.IapLimitedTimePackageCallbackImpl;
import com.quatera.moo.scene.purchase.spticket.SPTicketExchangeScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;
import com.quatera.moo.scene.purchase.welcome.model.LimitedTimePackagePurchaseModel;
import com.quatera.moo.scene.purchase.welcome.model.PackagePurchaseModel;

public class LimitedTimePackagePurchaseDialog extends PackagePurchaseDialog {
	/**
	 * Scene that child dialogs are shown over (the short-ruby dialog and the SP ticket exchange
	 * scene), and whose parent chain is searched for a LimitedTimePackagesScene when a ruby
	 * purchase fails.
	 */
	private final SceneObject baseScene;

	public LimitedTimePackagePurchaseDialog(final RootStage rootStage, final FarmScene farmScene, final WelcomePackageManager.Type type,
			final PackagePurchaseModel model, final SceneObject baseScene) {
		super(rootStage, farmScene, type, model);
		this.baseScene = baseScene;
	}

	/**
	 * Builds the layout in a fixed order: the atlas set must finish loading first because every
	 * later step fetches atlases from the asset manager, and initBackgroundImage must run before
	 * the others because it sizes contentGroup, which the later top, bottom and corner anchors are
	 * measured against. adjustScaleToGameHeight comes last so it scales the finished group.
	 */
	@Override
	protected void init(Group widgetGroup) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED_PACKAGE_PURCHASE);
		// finishLoading blocks until queued assets, including the atlas set just requested, are
		// loaded, so the get calls below find them ready.
		rootStage.assetManager.finishLoading();
		Group contentGroup = new Group();
		widgetGroup.addActor(contentGroup);
		initBackgroundImage(contentGroup);
		initTitle(contentGroup);
		initConfirmText(contentGroup);
		initOnceOnly(contentGroup);
		initItems(contentGroup);
		initCautionText(contentGroup);
		initPurchaseButton(contentGroup);
		initSPTicketExchangeButton(contentGroup);
		initCloseButton(contentGroup);
		adjustScaleToGameHeight(contentGroup);
	}

	private void initBackgroundImage(Group contentGroup) {
		TextureAtlas atlas = rootStage.assetManager.get("image/sale_pop_welcomepack2_bg.txt", TextureAtlas.class);
		// Only the first region of the background atlas is used; its shadow is drawn before the
		// image itself so it sits underneath.
		AtlasImage image = new AtlasImage(atlas.getRegions().first()) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -3f);
				super.draw(batch, parentAlpha);
			}
		};
		// contentGroup takes the scaled background size, so its bounds match what is drawn; it is
		// centered 30 units below the middle and the image is then centered inside it.
		contentGroup.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
		PositionUtil.setCenter(contentGroup, 0, -30);
		contentGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 0);
	}

	private void initTitle(Group contentGroup) {
		AtlasImage image = getTitleImage();
		contentGroup.addActor(image);
		PositionUtil.setAnchor(image, Align.top, 0, -40);
		// Scale is multiplied onto whatever scale the AtlasImage starts with, by 0.75 over
		// LIMITED_PACKAGE_SCALE, and this applies equally to a downloaded banner and to the
		// default atlas title.
		image.setScale(image.getScaleX() * 0.75f / TextureAtlasConstants.LIMITED_PACKAGE_SCALE);
	}

	/**
	 * Prefers a banner image fetched for this package id from session data; when no bytes exist,
	 * or turning them into a texture throws, it falls back to the language-specific title from the
	 * package atlas.
	 */
	private AtlasImage getTitleImage() {
		LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		long id = model.getId();
		byte[] bytes = WelcomePackageManager.getLimitedTimePackageBannerImage(rootStage.gameData.sessionData, id);
		if (bytes == null) {
			return getDefaultTitleImage();
		}
		try {
			Texture texture = TextureManager.loadBytes(bytes);
			// The texture is created here rather than taken from the asset manager, so it is
			// registered in autoDisposables to be freed along with the dialog.
			autoDisposables.add(texture);
			// The region covers the whole texture, from the origin to its full width and height.
			TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
			return new AtlasImage(region);
		} catch (Throwable e) {
			Logger.debug("期間限定パッケージタイトルバナー画像テクスチャ読み込み失敗", e);
			return getDefaultTitleImage();
		}
	}

	/**
	 * The region name is "limitedpack_title_" followed by the suffix getSuffix builds from the
	 * session language.
	 */
	private AtlasImage getDefaultTitleImage() {
		TextureAtlas.AtlasRegion region = rootStage.assetManager.get(TextureAtlasConstants.LIMITED_PACKAGE, TextureAtlas.class)
				.findRegion("limitedpack_title_" + getSuffix(rootStage.gameData.sessionData.lang));
		return new AtlasImage(region);
	}

	private void initConfirmText(Group contentGroup) {
		// Placed 100 units below the top edge of contentGroup, under the title, and registered for
		// disposal like the other text objects.
		BoldEdgingTextObject textObject = new BoldEdgingTextObject(rootStage, 1024, 32);
		{
			autoDisposables.add(textObject);
			contentGroup.addActor(textObject);
			textObject.setFont(1);
			textObject.setText(getConfirmText(), 17, 0, -1);
			textObject.setColor(new Color(74f / 255f, 89f / 255f, 174f / 255f, 1f));
			textObject.setEdgeColor(Color.WHITE);
			PositionUtil.setAnchor(textObject, Align.top, 0, -100);
		}
	}

	private String getConfirmText() {
		LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		return model.getConfirmText(rootStage.gameData.sessionData.lang);
	}

	/**
	 * Places the language-specific once-only badge at the top-left corner of contentGroup, offset
	 * by -5 on each axis, with a lighter shadow than the background.
	 */
	private void initOnceOnly(Group contentGroup) {
		TextureAtlas atlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
		AtlasImage image = new AtlasImage(atlas.findRegion("sale_icon_once_" + getSuffix(rootStage.gameData.sessionData.lang))) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 2f, -2f);
				super.draw(batch, parentAlpha);
			}
		};
		image.setScale(0.975f);
		contentGroup.addActor(image);
		PositionUtil.setAnchor(image, Align.topLeft, -5, -5);
	}

	/**
	 * Lays out one icon per package entry in a single horizontal row 20 units above the center;
	 * every icon shares the same base region but wraps it in its own shadowed image.
	 */
	private void initItems(Group contentGroup) {
		Array<? extends WelcomePackageItemIcon.IWelcomePackage> packages = model.getPackages();
		TextureAtlas.AtlasRegion base = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class).findRegion("sale_banner_welcomepack2_cel");
		int size = packages.size;
		for (int i = 0; i < size; i++) {
			WelcomePackageItemIcon.IWelcomePackage iwp = packages.get(i);
			WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, iwp) {
				@Override
				protected AtlasImage createBase() {
					// ベース部分
					AtlasImage baseImage = new AtlasImage(base) {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 4f, -4f);
							super.draw(batch, parentAlpha);
						}
					};
					// The base scale becomes its previous scale times 7/5 times 0.49, which is
					// 0.686.
					baseImage.setScale(baseImage.getScaleX() * 7f / 5f * 0.49f);
					return baseImage;
				}
			};
			autoDisposables.add(icon);
			contentGroup.addActor(icon);
			icon.setScale(icon.getScaleX() * 0.8f);
			icon.showAmount();
			icon.showName();
			// The step between icon centers is the icon width plus 3 units of padding, multiplied
			// by the icon's scale, which is 0.8 times its starting scale.
			float iconWidth = icon.getWidth() + 3f;
			float scale = icon.getScaleX();
			// integer division keeps the row centered for both odd and even counts
			float xPos = (i - size / 2 - (size % 2 - 1) * 0.5f) * (iconWidth * scale);
			PositionUtil.setCenter(icon, xPos, 20f);
		}
	}

	/**
	 * The caution text gets a taller 128-high buffer than the confirmation text and sits 125 units
	 * below the group's center.
	 */
	private void initCautionText(Group contentGroup) {
		BoldEdgingTextObject textObject = new BoldEdgingTextObject(rootStage, 1024, 128);
		{
			autoDisposables.add(textObject);
			contentGroup.addActor(textObject);
			textObject.setFont(1);
			textObject.setText(getCautionText(), 17, 0, -1);
			textObject.setColor(new Color(28f / 255f, 122f / 255f, 206f / 255f, 1f));
			textObject.setEdgeColor(Color.WHITE);
			PositionUtil.setAnchor(textObject, Align.center, 0, -125);
		}
	}

	private String getCautionText() {
		LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		return model.getCautionText(rootStage.gameData.sessionData.lang);
	}

	/**
	 * The button visuals are scaled to 0.8 with the shadow offset 5.6 down and right, and the
	 * button is anchored 2 units above the bottom edge; the price face is then chosen by the same
	 * isPurchaseByRuby check that onPurchaseButtonClick uses, so the face matches the action taken
	 * on click.
	 */
	private void initPurchaseButton(Group contentGroup) {
		CommonSmallButton button = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				onPurchaseButtonClick();
			}
		};
		contentGroup.addActor(button);
		button.setScale(1);
		button.image.setScale(0.8f);
		PositionUtil.setAnchor(button.image, Align.center, 0f, 0f);
		button.shadow.setScale(0.8f);
		PositionUtil.setAnchor(button.shadow, Align.center, 5.6f, -5.6f);
		PositionUtil.setCenter(button.imageGroup, 0f, 0f);
		PositionUtil.setAnchor(button, Align.bottom, 0f, 2f);

		LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		if (model.isPurchaseByRuby()) {
			initPurchaseButtonThatPurchaseByRuby(button);
		} else {
			initPurchaseButtonThatPurchaseByIap(button);
		}
	}

	/**
	 * Shows a ruby icon followed by the ruby amount, centered together as one unit on the button.
	 */
	private void initPurchaseButtonThatPurchaseByRuby(CommonSmallButton button) {
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		AtlasImage base = new AtlasImage(atlas.findRegion("common_icon_base8")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3f, -3f);
				super.draw(batch, parentAlpha);
			}
		};
		button.imageGroup.addActor(base);
		base.setScale(0.56f);
		PositionUtil.setCenter(base, 0, 2);
		AtlasImage iconRuby = new AtlasImage(atlas.findRegion("common_icon_money2")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 1f, -1f);
				super.draw(batch, parentAlpha);
			}
		};
		button.imageGroup.addActor(iconRuby);
		iconRuby.setScale(0.35f);
		BitmapTextObject priceText = new BitmapTextObject(rootStage, 128, 32);
		{
			autoDisposables.add(priceText);
			button.imageGroup.addActor(priceText);
			priceText.setFont(2);
			priceText.setColor(Color.BLACK);
			// setText returns measurements whose first element is taken as the rendered text
			// width, used for the centering below.
			float textWidth = priceText.setText(getPriceString(), 28, 4, -1)[0];
			float iconWidth = iconRuby.getWidth() * iconRuby.getScaleX();
			float gap = 4;
			// The icon, gap and text are centered as one run: with textWidth 40, iconWidth 20 and
			// gap 4 the run is 64 wide, so xPos0 is -32 and the icon center xPos1 is -22, while
			// xPos2 starts at -8 and adds half of the text object's scaled width.
			float xPos0 = -(textWidth + iconWidth + gap) / 2;
			float xPos1 = xPos0 + iconWidth / 2;
			float xPos2 = xPos0 + iconWidth + gap + priceText.getWidth() * priceText.getScaleX() / 2;
			PositionUtil.setCenter(iconRuby, xPos1, 1);
			PositionUtil.setCenter(priceText, xPos2, 1);
		}
	}

	/**
	 * The store price is shown alone in red, centered on a larger sale base; when the product
	 * can't be bought, this shows the localized text that getPriceString returns instead.
	 */
	private void initPurchaseButtonThatPurchaseByIap(CommonSmallButton button) {
		TextureAtlas atlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
		AtlasImage base = new AtlasImage(atlas.findRegion("sale_icon_base")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3f, -3f);
				super.draw(batch, parentAlpha);
			}
		};
		button.imageGroup.addActor(base);
		base.setScale(1.1f);
		PositionUtil.setCenter(base, 0, 2);
		TextObject textObject = new TextObject(rootStage, 256, 32);
		{
			autoDisposables.add(textObject);
			button.imageGroup.addActor(textObject);
			textObject.setFont(0);
			textObject.setColor(new Color(175f/255f, 19f/255f, 27f/255f, 1f));
			textObject.setText(getPriceString(), 28, 0, -1);
			PositionUtil.setCenter(textObject, 0, 1);
		}
	}

	/**
	 * No button is created when the game data holds no enabled SP tickets for this package id, and
	 * the rest of the layout stays as it is.
	 */
	private void initSPTicketExchangeButton(Group contentGroup) {
		LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		int id = model.getId();
		Array<SPTicketModel> ticketModels = WelcomePackageManager.getEnabledSPTickets(rootStage.gameData, id);
		if (ticketModels.size == 0) {
			return;
		}
		CommonSmallButton button = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// Only the first enabled ticket is used, and the exchange scene opens over
				// baseScene rather than over this dialog.
				SPTicketModel model = ticketModels.first();
				new SPTicketExchangeScene(rootStage, farmScene, model, false).showScene(baseScene);
			}
		};
		contentGroup.addActor(button);
		button.setScale(1f);
		button.image.setScale(1f, 0.9f);
		button.shadow.setScale(1f, 0.9f);
		// The image group is sized to the visible, scaled image and the button to the group, so
		// the bottom-right anchor, 35 units in and 6 up, is measured from the drawn size.
		button.imageGroup.setSize(button.image.getWidth() * button.image.getScaleX(), button.image.getHeight() * button.image.getScaleY());
		button.setSize(button.imageGroup.getWidth(), button.imageGroup.getHeight());
		PositionUtil.setCenter(button.image, 0, 0);
		PositionUtil.setCenter(button.shadow, 3, -3);
		PositionUtil.setCenter(button.imageGroup, 0, 0);
		PositionUtil.setCenter(button.touchArea, 0, 0);
		PositionUtil.setAnchor(button, Align.bottomRight, -35, 6);
		autoDisposables.add(button);

		// メインの文字
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		AtlasImage base = new AtlasImage(atlas.findRegion("common_icon_base7")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3f, -3f);
				super.draw(batch, parentAlpha);
			}
		};
		button.imageGroup.addActor(base);
		base.setScaleX(1f);
		base.setScaleY(0.9f);
		PositionUtil.setCenter(base, 0, 2);
		TextObject textObject = new TextObject(rootStage, 256, 64);
		{
			autoDisposables.add(textObject);
			textObject.setFont(1);
			textObject.setColor(Color.BLACK);
			// Traditional Chinese text uses a font size one smaller, 16 instead of 17.
			int fontSize = rootStage.gameData.sessionData.lang == Lang.ZH_TW ? 16 : 17;
			textObject.setText(LocalizeHolder.INSTANCE.getText("lp_popup_text"), fontSize, 0, -1);
			button.imageGroup.addActor(textObject);
			PositionUtil.setCenter(textObject, 0, 0);
		}
	}

	/**
	 * Dispatches on the same payment-type flag that initPurchaseButton used to build the button
	 * face.
	 */
	protected void onPurchaseButtonClick() {
		LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		if (model.isPurchaseByRuby()) {
			checkAndBuyPackageByRuby();
		} else {
			Logger.debug("LimitedTimePackagePurchaseDialog onPurchaseButtonClick");
			checkAndBuyPackageByIap();
		}
	}

	/**
	 * A positive shortfall opens the short-ruby dialog over baseScene instead of buying; otherwise
	 * a confirmation dialog is shown over this one, and purchase runs only after OK.
	 */
	private void checkAndBuyPackageByRuby() {
		int shortRuby = getShortRuby();
		if (shortRuby > 0) {
			ShortRubyDialog dialog = new ShortRubyDialog(rootStage, farmScene, shortRuby) {
				@Override
				protected void onClick() {
					super.onClick();
					// Clicking in the short-ruby dialog also turns off the limited-package
					// announcing flag in session data.
					WelcomePackageManager.setLimitedPackageAnnouncing(rootStage.gameData.sessionData, false);
				}

				@Override
				public void onCloseAnimation() {
					super.onCloseAnimation();
					useAnimation = false;
				}

				// When the short-ruby dialog is disposed, this purchase dialog is closed too, with
				// its closing animation switched off.
				@Override
				public void dispose() {
					super.dispose();
					LimitedTimePackagePurchaseDialog.this.useAnimation = false;
					LimitedTimePackagePurchaseDialog.this.closeScene();
				}
			};
			dialog.showScene(baseScene);
		} else {
			Logger.debug("LimitedTimePackagePurchaseDialog LimitedTimePackageConfirmDialog Open");
			LimitedTimePackageConfirmDialog dialog = new LimitedTimePackageConfirmDialog(rootStage) {
				@Override
				public void onOk() {
					Logger.debug("LimitedTimePackagePurchaseDialog LimitedTimePackageConfirmDialog onOK");
					purchase();
					closeScene();
				}
			};
			dialog.showScene(this);
		}
	}

	/**
	 * The shortfall comes from the model, and checkAndBuyPackageByRuby treats only a positive
	 * value as short.
	 */
	protected int getShortRuby() {
		LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		return model.getShortRuby();
	}

	/**
	 * For ruby packages, returns the ruby value as a plain number; for store packages, returns the
	 * localized not-purchasable text when canPurchase is false, otherwise the store price string
	 * cached under the product id, or an empty string when none is cached.
	 */
	@Override
	protected String getPriceString() {
		LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		if (model.isPurchaseByRuby()) {
			return String.valueOf(model.getValue());
		}
		if (!model.canPurchase()) {
			return LocalizeHolder.INSTANCE.getText("sh_text21");
		}
		String productId = model.getProductId();
		return rootStage.gameData.sessionData.priceStrings.get(productId, "");
	}

	/**
	 * Shows the wait overlay without tips, then lets the model carry out the ruby purchase with
	 * the success and failure runnables built below.
	 */
	private void purchase() {
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		model.purchase(rootStage, newOnSuccessRunnable(), newOnFailureRunnable());
	}

	/**
	 * The model is captured once, when the runnable is built. The work runs only after the wait
	 * overlay finishes hiding: it adds the negative package value to farmScene.mainStatus rubies
	 * (a value of 300 adds -300), shows the received-items dialog, then reports success to
	 * cleaner. The store success callback runs this same runnable.
	 */
	private Runnable newOnSuccessRunnable() {
		final LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		return new Runnable() {
			@Override
			public void run() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						farmScene.mainStatus.addRuby(model.getValue() * -1);
						showWelcomePackageReceiveDialog();
						cleaner.onSuccess();
					}
				});
			}
		};
	}

	/**
	 * The receive dialog closes without animation, and when it is disposed this purchase dialog
	 * closes as well, so both leave together.
	 */
	private void showWelcomePackageReceiveDialog() {
		Coupon[] coupons = packageToCoupons();
		new WelcomePackageReceiveDialog(rootStage, farmScene, model.type, coupons) {
			@Override
			public void closeScene() {
				useAnimation = false;
				super.closeScene();
			}

			@Override
			public void dispose() {
				super.dispose();
				LimitedTimePackagePurchaseDialog.this.closeScene();
			}
		}.showScene(this);
	}

	private Coupon[] packageToCoupons() {
		LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		return model.toCoupons();
	}

	/**
	 * After the wait overlay hides, a network error dialog is shown over this one and failure is
	 * reported to cleaner straight away; what happens once that error dialog is disposed depends
	 * on where baseScene sits.
	 */
	private Runnable newOnFailureRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						new NetworkErrorDialog(rootStage) {
							@Override
							public void dispose() {
								super.dispose();
								// Inside a packages scene, the announcing flag is cleared, the
								// scene is marked with an error and only this dialog closes; with
								// no such scene in the parent chain, the game also returns to the
								// title screen after closing.
								LimitedTimePackagesScene scene = getLimitedTimePackagesScene(baseScene);
								if (scene != null) {
									WelcomePackageManager.setLimitedPackageAnnouncing(rootStage.gameData.sessionData, false);
									scene.setError(true);
									LimitedTimePackagePurchaseDialog.this.useAnimation = false;
									LimitedTimePackagePurchaseDialog.this.closeScene();
								} else {
									LimitedTimePackagePurchaseDialog.this.useAnimation = false;
									LimitedTimePackagePurchaseDialog.this.closeScene();
									rootStage.goToTitle();
								}
							}
						}.showScene(LimitedTimePackagePurchaseDialog.this);
						cleaner.onFailure();
					}
				});
			}
		};
	}

	/**
	 * Walks up the actor parent chain, starting at g itself, and returns the first
	 * LimitedTimePackagesScene found, or null when g is null or the top of the chain is reached
	 * without a match.
	 */
	static LimitedTimePackagesScene getLimitedTimePackagesScene(Group g) {
		if (g == null) {
			return null;
		}
		if (g instanceof LimitedTimePackagesScene) {
			return (LimitedTimePackagesScene) g;
		}
		return getLimitedTimePackagesScene(g.getParent());
	}

	/**
	 * The checks run in order, and the first one that fails shows its dialog and stops: payments
	 * disabled, account under transfer, no network, then a leftover receipt for this product,
	 * which shows the cannot-purchase message instead of buying again.
	 */
	private void checkAndBuyPackageByIap() {
		if (!rootStage.environment.getIapManager().canMakePayment()) {
			new IapRestrictedDialog(rootStage).showScene(this);
		} else if (model.isUnderTransfer()) {
			new UnderTransferDialog(rootStage) {
				@Override
				public void onOk() {
					closeScene();
				}
			}.showScene(this);
		} else if (!rootStage.environment.isConnectedNetwork()) {
			new NetworkErrorDialog(rootStage).showScene(this);
		} else {
			final LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
			final String productId = model.getProductId();
			if (rootStage.getEnvironment().getIapManager().hasRemainingReceiptOfTargetProduct(productId)) {
				showCannotPurchaseDialog();
			} else {
				rootStage.loadingLayer.showAndInitWaitMode();
				rootStage.loadingLayer.showNoTips();
				// The buy starts after a half-second delay, run as an action on this dialog, while
				// the wait overlay is showing.
				addAction(Actions.delay(0.5f, Actions.run(createBuyRunnable())));
			}
		}
	}

	/**
	 * The returned runnable reserves the package in game data and sends save data first; only
	 * after that save succeeds does the callback ask the IAP manager to buy the product, so the
	 * reservation is sent before the store purchase begins.
	 */
	private Runnable createBuyRunnable() {
		SaveDataManager.SaveDataCallback callback = new SaveDataManager.SaveDataCallback() {
			@Override
			public void onSuccess() {
				final LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) LimitedTimePackagePurchaseDialog.this.model;
				final String productId = model.getProductId();
				IapLimitedTimePackageCallbackImpl callback = new IapLimitedTimePackageCallbackImpl(farmScene, LimitedTimePackagePurchaseDialog.this) {
					@Override
					public void onSuccessLimitedTimePackage(String productId, Coupon[] coupons) {
						// On store success, the parent callback runs first, then the same success
						// runnable as the ruby path, then success is reported to cleaner.
						super.onSuccessLimitedTimePackage(productId, coupons);
						LimitedTimePackagePurchaseDialog.this.newOnSuccessRunnable().run();
						LimitedTimePackagePurchaseDialog.this.cleaner.onSuccess();
					}

					@Override
					public void onFailure(String productId, int failureGroup) {
						// A store failure runs the parent callback's handling, reports failure to
						// cleaner and closes this dialog.
						super.onFailure(productId, failureGroup);
						LimitedTimePackagePurchaseDialog.this.cleaner.onFailure();
						LimitedTimePackagePurchaseDialog.this.closeScene();
					}

					// A pending purchase is reported to cleaner as success, and this dialog is
					// left open.
					@Override
					public void onPending() {
						LimitedTimePackagePurchaseDialog.this.cleaner.onSuccess();
					}
				};
				rootStage.environment.getIapManager().buyProduct(productId, callback);
			}

			@Override
			public void onFailure(final int groupId) {
				// Hiding the overlay and showing the error dialog after a failed save are posted
				// to the game thread through runGameThread.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								new NetworkErrorDialog(rootStage).showScene(LimitedTimePackagePurchaseDialog.this);
							}
						});
					}
				});
			}
		};
		return new Runnable() {
			@Override
			public void run() {
				int id = ((LimitedTimePackagePurchaseModel) model).getId();
				WelcomePackageManager.reserveLimitedTimePackage(rootStage.gameData, id);
				rootStage.saveDataManager.sendSaveData(rootStage, callback);
			}
		};
	}

	/**
	 * Shown when a receipt for this product is still left over; the message comes from the
	 * localized text table.
	 */
	private void showCannotPurchaseDialog() {
		String message = LocalizeHolder.INSTANCE.getText("lp_alert1");
		new ConfirmationDialog(rootStage, message).showScene(this);
	}

	/**
	 * The close button is scaled to 0.79 of its starting scale and anchored at the top-right
	 * corner, offset 7 to the right and 10 up.
	 */
	private void initCloseButton(Group contentGroup) {
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				LimitedTimePackagePurchaseDialog.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		contentGroup.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 7, 10);
	}

	/**
	 * Maps a language to the suffix used in region names, which is the constant's name lowercased,
	 * so ZH_TW gives "zh_tw".
	 */
	static String getSuffix(Lang lang) {
		return lang.name().toLowerCase();
	}

	/**
	 * The atlas set is released after the base cleanup, balancing the load in init.
	 */
	@Override
	public void dispose() {
		super.dispose();
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED_PACKAGE_PURCHASE);
	}
}
