/*
 * Builds the welcome-package announcement banner. It loads its atlas set synchronously and lays
 * out a shadowed background, language-specific header and info images, one icon per package item,
 * and a countdown to the model's time limit. Its button starts the base class's token-checked
 * purchase flow. createPurchaseDialog supplies a welcome purchase dialog that is wrapped the same
 * way as the base class's under-transfer notice. dispose unloads the atlas set after the base
 * cleanup.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.CountDown;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

public class WelcomePackageAnnounceDialog extends PackageAnnounceDialog {

	private final FarmScene farmScene;

	@SuppressWarnings("Convert2Lambda")
	public WelcomePackageAnnounceDialog(RootStage rootStage, FarmScene farmScene) {
		super(rootStage, WelcomePackageManager.Type.welcome);
		this.farmScene = farmScene;
	}

	@Override
	protected void initContent(Group parent) {
		final ResourceManager res = ResourceManager.INSTANCE;
		res.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_ANNOUNCE);
		// Blocks until the queued atlases are loaded, so the get calls below find them.
		rootStage.assetManager.finishLoading();
		final TextureAtlas firstCampAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
		final TextureAtlas atlas = rootStage.assetManager.get("image/sale_banner_welcomepack_bg.txt");

		final AtlasImage bg = new AtlasImage(atlas.findRegion("sale_banner_welcomepack_bg")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3f, -3f);
				super.draw(batch, parentAlpha);
			}
		};
		parent.addActor(bg);
		bg.setScale(0.8f);
		PositionUtil.setAnchor(bg, Align.top, 0, -13);

		// Region names end in the lowercased language enum name, so each supported language needs
		// its own header and info regions.
		final TextureAtlas.AtlasRegion headerTextRegion = firstCampAtlas.findRegion("sale_banner_welcomepack_top_" + rootStage.gameData.sessionData.lang.name().toLowerCase());
		final AtlasImage headerText = new AtlasImage(headerTextRegion);
		parent.addActor(headerText);
		PositionUtil.setAnchor(headerText, Align.top, 0, -20);
		headerText.setScale(headerText.getScaleX() * 0.91f);

		final TextureAtlas.AtlasRegion infoTextRegion = firstCampAtlas.findRegion("sale_banner_welcomepack_info_" + rootStage.gameData.sessionData.lang.name().toLowerCase());
		final AtlasImage infoText = new AtlasImage(infoTextRegion);
		parent.addActor(infoText);
		PositionUtil.setAnchor(infoText, Align.top, 0, -125);
		infoText.setScale(infoText.getScaleX() * 0.91f);

		{
			final Array<WelcomePackageItemIcon.IWelcomePackage> icons = model.getPackages();
			// The icons are spaced by width w and placed symmetrically around centre x. (len % 2 -
			// 1) * 0.5 is 0 for odd counts and -0.5 for even ones. With len 3 the offsets are -1,
			// 0 and 1 times w; with len 4 (len / 2 = 2) they are -1.5, -0.5, 0.5 and 1.5 times w.
			final int len = icons.size;
			for (int i = 0; i < len; i++) {
				final WelcomePackageItemIcon.IWelcomePackage data = icons.get(i);
				final WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, data);
				autoDisposables.add(icon);
				parent.addActor(icon);
				icon.setScale(icon.getScaleX() * 0.75f);
				// Spacing uses the scaled width plus a 3-unit gap, so the gap shrinks with the
				// icon.
				final float w = (icon.getWidth() + 3f) * icon.getScaleX();
				PositionUtil.setCenter(icon, (i - len / 2 - (len % 2 - 1) * 0.5f) * w, -25);
			}
		}
		{
			final long timeLimit = model.getTimeLimit();
			// Shows the time left until the model's limit and is disposed with the dialog.
			final CountDown countDown = new CountDown(rootStage, timeLimit);
			autoDisposables.add(countDown);
			parent.addActor(countDown);
			countDown.setScale(countDown.getScaleX() * 0.9f);
			PositionUtil.setCenter(countDown, 0, -145);
		}
		final CommonSmallButton button = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// Goes through showPurchaseDialog, so the token status is settled before any
				// purchase dialog appears.
				showPurchaseDialog();
			}
		};
		{
			parent.addActor(button);
			button.setScale(1f);

			// Squashes the image and shadow to 90% height, then resizes the image group and button
			// to the scaled image so layout and touch size match. Example: a 200×80 image gives a
			// 200×72 group and button.
			button.image.setScale(1, 0.9f);
			button.shadow.setScale(1, 0.9f);
			button.imageGroup.setSize(button.image.getWidth() * button.image.getScaleX(), button.image.getHeight() * button.image.getScaleY());
			button.setSize(button.imageGroup.getWidth(), button.imageGroup.getHeight());
			PositionUtil.setCenter(button.image, 0, 0);
			PositionUtil.setCenter(button.shadow, 3, -3);
			PositionUtil.setCenter(button.imageGroup, 0, 0);
			PositionUtil.setCenter(button.touchArea, 0, 0);
			PositionUtil.setAnchor(button, Align.bottomRight, -35, 10);

			final TextureAtlas originAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage base = new AtlasImage(originAtlas.findRegion("common_icon_base6"));
			button.imageGroup.addActor(base);
			base.setScale(base.getScaleX() * 0.7f, base.getScaleY() * 0.65f);
			PositionUtil.setCenter(base, 0, 2);

			final TextObject text = new TextObject(rootStage, 256, 32);
			autoDisposables.add(text);
			text.setFont(1);
			text.setColor(Color.BLACK);
			final String str = LocalizeHolder.INSTANCE.getText("ad_text6");
			text.setText(str, 23f, 0, -1);
			button.imageGroup.addActor(text);
			PositionUtil.setCenter(text, 0, 0);
		}
	}

	@Override
	protected SceneObject createPurchaseDialog() {
		// The purchase dialog is wrapped in the same way as the under-transfer notice: its
		// backdrop is hidden, it borrows this dialog's backdrop on close, and disposing it closes
		// this announcement.
		return new WelcomePackagePurchaseDialog(rootStage, farmScene) {
			@Override
			protected void init(Group contentLayer) {
				super.init(contentLayer);
				fill.setVisible(false);
			}

			@Override
			public void onCloseAnimation() {
				super.onCloseAnimation();
				this.fill = WelcomePackageAnnounceDialog.this.fill;
			}

			@Override
			public void dispose() {
				super.dispose();
				WelcomePackageAnnounceDialog.this.closeWithAnnouncementState();
			}
		};
	}

	@Override
	protected void dispose() {
		// Runs after the base cleanup, so the atlas set is unloaded only after the disposables
		// built from it have been released.
		super.dispose();
		final ResourceManager res = ResourceManager.INSTANCE;
		res.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_ANNOUNCE);
	}
}
