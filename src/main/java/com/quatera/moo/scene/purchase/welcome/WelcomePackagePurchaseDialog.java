/*
 * Lays out the welcome-package purchase popup inside one group sized to its shadowed background.
 * It adds language-specific title and info images, a one-time badge, package icons with amounts
 * and names, a buy button labelled with the price string, and a close button.
 * adjustScaleToGameHeight then shrinks the whole dialog if the group is too tall. The buy button
 * hands off to the base class's guarded purchase flow. dispose unloads the atlas set that init
 * loaded.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

public class WelcomePackagePurchaseDialog extends PackagePurchaseDialog {

	/**
	 * Colour applied to the price text on the buy button.
	 */
	private static final Color TEXT_COLOR = new Color(0.6862745f, 0.07450981f, 0.105882354f, 1);

	public WelcomePackagePurchaseDialog(RootStage rootStage, FarmScene farmScene) {
		super(rootStage, farmScene, WelcomePackageManager.Type.welcome);
	}

	@SuppressWarnings("Convert2Lambda")
	@Override
	protected void init(Group parent) {

		final ResourceManager res = ResourceManager.INSTANCE;
		res.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_PURCHASE);
		// Blocks until the atlas set is loaded, so the atlas lookups below succeed.
		rootStage.assetManager.finishLoading();
		final String fileName = "image/firstcamp.txt";
		final TextureAtlas originAtlas = rootStage.assetManager.get(fileName, TextureAtlas.class);
		final String langSuffix = rootStage.gameData.sessionData.lang.name().toLowerCase();

		// Everything goes into this group, so all anchors resolve against the background's size
		// and the height check measures one group.
		Group dialogPosition = new Group();
		parent.addActor(dialogPosition);

		{
			final TextureAtlas atlas = rootStage.assetManager.get("image/sale_pop_welcomepack_bg.txt", TextureAtlas.class);
			final AtlasImage image = new AtlasImage(atlas.getRegions().first()) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -3f);
					super.draw(batch, parentAlpha);
				}
			};

			// Sizes the group to the scaled background before adding it, so later top, left and
			// right anchors line up with the background edges.
			dialogPosition.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
			PositionUtil.setCenter(dialogPosition, 0, -30f);
			dialogPosition.addActor(image);
			PositionUtil.setCenter(image, 0, 0);
		}
		{
			final AtlasImage image = new AtlasImage(originAtlas.findRegion("sale_pop_welcomepack_top_" + langSuffix));
			dialogPosition.addActor(image);
			PositionUtil.setAnchor(image, Align.top, 0, -25);
		}
		{
			final AtlasImage image = new AtlasImage(originAtlas.findRegion("sale_pop_welcomepack_info01_" + langSuffix));
			dialogPosition.addActor(image);
			PositionUtil.setAnchor(image, Align.top, 0, -90);
		}
		{
			final AtlasImage image = new AtlasImage(originAtlas.findRegion("sale_icon_once_" + langSuffix)) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			dialogPosition.addActor(image);
			PositionUtil.setAnchor(image, Align.topLeft, -2, -5);
		}

		{
			final Array<WelcomePackageItemIcon.IWelcomePackage> icons = model.getPackages();
			// Uses the same centring as the announcement: with len 2 the offsets are -0.5 and 0.5
			// times w; with len 3 they are -1, 0 and 1 times w.
			final int len = icons.size;
			for (int i = 0; i < len; i++) {
				final WelcomePackageItemIcon.IWelcomePackage data = icons.get(i);
				final WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, data);
				autoDisposables.add(icon);
				dialogPosition.addActor(icon);
				icon.setScale(icon.getScaleX() * 0.80f);
				icon.showAmount();
				icon.showName();
				final float w = (icon.getWidth() + 3f) * icon.getScaleX();
				PositionUtil.setCenter(icon, (i - len / 2 - (len % 2 - 1) * 0.5f) * w, 40);
			}
		}

		{
			final AtlasImage image = new AtlasImage(originAtlas.findRegion("sale_pop_welcomepack_info02_" + langSuffix));
			dialogPosition.addActor(image);
			PositionUtil.setAnchor(image, Align.center, 0, -115);
		}

		{
			final CommonSmallButton button = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					buy();
				}
			};
			dialogPosition.addActor(button);
			button.setScale(1f);
			button.image.setScale(0.72f);
			PositionUtil.setAnchor(button.image, Align.center, 0, 0);
			button.shadow.setScale(0.72f);
			// The shadow offset 5.04 equals 7 × 0.72, keeping it in proportion to the 0.72 button
			// scale.
			PositionUtil.setAnchor(button.shadow, Align.center, 5.04f, -5.04f);
			PositionUtil.setAnchor(button, Align.center, 0, -195);

			final AtlasImage imageBase = new AtlasImage(originAtlas.findRegion("sale_icon_base"));
			button.imageGroup.addActor(imageBase);
			PositionUtil.setAnchor(imageBase, Align.center, 0, 2);

			final TextObject text = new TextObject(rootStage, 256, 64);
			autoDisposables.add(text);
			button.imageGroup.addActor(text);
			text.setFont(0);
			// Gives the store price, an empty string if no price is cached, or localized text when
			// the package cannot be bought.
			final String str = getPriceString();
			text.setText(str, 28, 0, 128);
			text.setColor(TEXT_COLOR);
			PositionUtil.setCenter(text, 0, 0);

		}
		{
			final CloseButton button = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					WelcomePackagePurchaseDialog.this.closeScene();
				}
			};
			button.setScale(button.getScaleX() * 0.79f);
			button.se = null;
			dialogPosition.addActor(button);
			PositionUtil.setAnchor(button, Align.topRight, 7, 10);
		}

		// Runs after every child is added; it measures the group's height, which was set from the
		// background, and scales the dialog itself.
		adjustScaleToGameHeight(dialogPosition);
	}

	@Override
	public void dispose() {
		// The base dispose disposes the cleaner first; the atlas set is unloaded afterwards.
		super.dispose();
		final ResourceManager res = ResourceManager.INSTANCE;
		res.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_PURCHASE);
	}
}
