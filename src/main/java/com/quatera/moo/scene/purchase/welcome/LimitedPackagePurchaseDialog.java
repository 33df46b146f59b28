/*
 * Builds the popup that sells a limited-time item package. It loads a purchase texture atlas and
 * lays out, inside one parent group, a shadowed background, a localized title image and
 * description, a centred row of item icons, a buy button with the price, and a close button, then
 * scales the group to the game height. The package type chooses a PresentationInfo constant, which
 * supplies the title region and the description text. Text objects and item icons go into
 * autoDisposables, and dispose unloads the atlas set that init loaded.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

/** 限定パッケージ用 */
public class LimitedPackagePurchaseDialog extends PackagePurchaseDialog {

	private final PresentationInfo presentationInfo;
	/**
	 * Packed RGBA value, used only to colour the price label on the buy button.
	 */
	private static final Color TEXT_COLOR = new Color(0xaf131bff);

	public LimitedPackagePurchaseDialog(RootStage rootStage, FarmScene farm_scene, WelcomePackageManager.Type type) {
		super(rootStage, farm_scene, type);
		// Resolves to null for any type other than limited1 or limited2, and init then calls
		// methods on this field, so the dialog works only with those two types.
		presentationInfo = PresentationInfo.valueOf(type);
	}

	@Override
	protected void init(Group bg) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE2_PURCHASE);
		// Blocks until every queued asset has loaded, so the assetManager.get calls below find
		// their atlases instead of failing.
		rootStage.assetManager.finishLoading();
		TextureAtlas atlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

		Group parent = new Group();
		bg.addActor(parent);

		//背景
		TextureAtlas bgAtlas = rootStage.assetManager.get("image/sale_pop_welcomepack2_bg.txt", TextureAtlas.class);
		// Uses the first region of the background atlas and draws a shadow, at 0.55 alpha and
		// offset (3, -3), before the image itself.
		AtlasImage bgImage = new AtlasImage(bgAtlas.getRegions().first()) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		// Sizes the parent to the scaled background, so the top, corner and centre anchors used
		// for the children below refer to the background's bounds.
		parent.setSize(bgImage.getWidth() * bgImage.getScaleX(), bgImage.getHeight() * bgImage.getScaleY());
		PositionUtil.setCenter(parent, 0, -30);
		parent.addActor(bgImage);
		PositionUtil.setCenter(bgImage, 0, 0);

		//上部タイトル
		AtlasImage title = new AtlasImage(atlas.findRegion(presentationInfo.getTitleLabelImageRegionName(rootStage.gameData)));
		parent.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -25);

		//上部説明文
		BoldEdgingTextObject top_description = new BoldEdgingTextObject(rootStage, 1024, 32);
		autoDisposables.add(top_description);
		parent.addActor(top_description);
		top_description.setFont(1);
		top_description.setText(presentationInfo.getDescriptionText(), 21, 0, -1);
		top_description.setColor(new Color(0x4A59AEFF));
		top_description.setEdgeColor(Color.WHITE);
		PositionUtil.setAnchor(top_description, Align.top, 0, -90);

		// Lower-cased Lang name, appended to region names to choose the image for the player's
		// language.
		String locale = getSuffix(rootStage.gameData.sessionData.lang);
		//一回限りアイコン
		AtlasImage priceOffIcon = new AtlasImage(atlas.findRegion("sale_icon_once_" + locale)) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		priceOffIcon.setScale(0.975f);
		parent.addActor(priceOffIcon);
		PositionUtil.setAnchor(priceOffIcon, Align.topLeft, -5, -5);

		//アイテム
		Array<WelcomePackageItemIcon.IWelcomePackage> packages = model.getPackages();
		TextureAtlas.AtlasRegion baseRegion = atlas.findRegion("sale_banner_welcomepack2_cel");
		int size = packages.size;
		for (int i = 0; i < size; i++) {
			WelcomePackageItemIcon.IWelcomePackage item = packages.get(i);
			WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, item) {

				@Override
				protected AtlasImage createBase() {
					// Every icon's base shares the one banner region and draws its own shadow at
					// 0.3 alpha, offset (4, -4).
					AtlasImage base = new AtlasImage(baseRegion) {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 4, -4);
							super.draw(batch, parentAlpha);
						}
					};
					// Example: a starting scale of 1 gives 1 × 7 / 5 × 0.49 = 0.686.
					base.setScale((base.getScaleX() * 7f / 5f) * 0.49f);
					return base;
				}
			};
			autoDisposables.add(icon);
			parent.addActor(icon);
			icon.setScale(icon.getScaleX() * 0.8f);
			icon.showAmount();
			icon.showName();
			//位置調整
			float w = (icon.getWidth() + 3) * icon.getScaleX();
			// Offset is 0 for an odd count and -0.5 for an even count, so the row stays centred on
			// x = 0.
			float offset = ((size % 2) - 1) * 0.5f;
			// Example with 3 items: x = -w, 0 and w. With 2 items: offset is -0.5, so x = (0 - 1 +
			// 0.5)w = -0.5w and (1 - 1 + 0.5)w = 0.5w.
			float x = (i - (size / 2) - offset) * w;
			PositionUtil.setCenter(icon, x, 30);
		}

		//アイテム領域説明文
		BoldEdgingTextObject middle_description = new BoldEdgingTextObject(rootStage, 1024, 128);
		autoDisposables.add(middle_description);
		parent.addActor(middle_description);
		middle_description.setFont(1);
		middle_description.setText(LocalizeHolder.INSTANCE.getText("ad_text2"), 19, 0, -1);
		middle_description.setColor(new Color(0x1C7aCeFF));
		middle_description.setEdgeColor(Color.WHITE);
		PositionUtil.setAnchor(middle_description, Align.center, 0, -115);

		//購入ボタン
		CommonSmallButton buy_button = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				buy();
			}
		};
		parent.addActor(buy_button);
		buy_button.setScale(1);
		buy_button.image.setScale(0.72f);
		PositionUtil.setAnchor(buy_button.image, Align.center, 0, 0);
		buy_button.shadow.setScale(0.72f);
		PositionUtil.setAnchor(buy_button.shadow, Align.center, 5.04f, -5.04f);
		PositionUtil.setAnchor(buy_button, Align.center, 0, -195);

		//購入ボタン専用画像
		AtlasImage buy_icon = new AtlasImage(atlas.findRegion("sale_icon_base"));
		// The base image and the price label go into the button's imageGroup, so they sit on top
		// of the button image.
		buy_button.imageGroup.addActor(buy_icon);
		PositionUtil.setAnchor(buy_icon, Align.center, 0, 2);

		//購入ボタン文字列
		TextObject priceLabel = new TextObject(rootStage, 256, 64);
		autoDisposables.add(priceLabel);
		buy_button.imageGroup.addActor(priceLabel);
		priceLabel.setFont(0);
		priceLabel.setText(getPriceString(), 28, 0, 128);
		priceLabel.setColor(TEXT_COLOR);
		PositionUtil.setCenter(priceLabel, 0, 0);

		//閉じるボタン
		CloseButton close_button = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		close_button.setScale(close_button.getScaleX() * 0.79f);
		close_button.se = null;
		parent.addActor(close_button);
		PositionUtil.setAnchor(close_button, Align.topRight, 7, 10);
		//スケーリング
		adjustScaleToGameHeight(parent);
	}

	/**
	 * Package-private and static so the enum constants can build region names with it. For
	 * example, a constant named EN gives "en".
	 */
	static String getSuffix(Lang lang) {
		return lang.name().toLowerCase();
	}

	/**
	 * Each constant overrides both abstract methods, so the title region prefix and the
	 * description key change together.
	 */
	private enum PresentationInfo {
		LIMITED1 {
			@Override
			public String getTitleLabelImageRegionName(GameData gameData) {
				return "sale_pop_welcomepack2_top_" + LimitedPackagePurchaseDialog.getSuffix(gameData.sessionData.lang);
			}

			@Override
			public String getDescriptionText() {
				return LocalizeHolder.INSTANCE.getText("package_text2");
			}
		},

		LIMITED2 {
			@Override
			public String getTitleLabelImageRegionName(GameData gameData) {
				return "sale_pop_welcomepack3_top_" + LimitedPackagePurchaseDialog.getSuffix(gameData.sessionData.lang);
			}

			@Override
			public String getDescriptionText() {
				return LocalizeHolder.INSTANCE.getText("package_text4");
			}
		};

		/**
		 * Maps limited1 to LIMITED1 and limited2 to LIMITED2. Any other type, including null,
		 * returns null.
		 */
		public static PresentationInfo valueOf(WelcomePackageManager.Type type) {
			if (type == WelcomePackageManager.Type.limited1) {
				return LIMITED1;
			} else if (type == WelcomePackageManager.Type.limited2) {
				return LIMITED2;
			}
			return null;
		}

		public abstract String getTitleLabelImageRegionName(GameData gameData);

		public abstract String getDescriptionText();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unloads the same atlas set that init loaded, after the parent's own dispose has run.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE2_PURCHASE);
	}
}
