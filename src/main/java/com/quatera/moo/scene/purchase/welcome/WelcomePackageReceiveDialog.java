/*
 * Shows a reward popup for coupons just received, with one icon per coupon laid over a decorated
 * card and an OK button that closes it. init loads the popup's own atlas synchronously, then
 * builds the background, flowers, card, localized title, the centered row of icons and the
 * shrunken button. Closing plays reward effects (welcome type only) and starts the farm scene's
 * roulette ticket tutorial before the base close runs. dispose unloads the atlas that init loaded.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.remotedata.WelcomePackage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

public class WelcomePackageReceiveDialog extends CommonWindow {

	/**
	 * Target scene for the reward effects and for the tutorial started in closeScene.
	 */
	private final FarmScene farmScene;
	/**
	 * Only the welcome type plays reward effects in showEffect; other types just close.
	 */
	private final WelcomePackageManager.Type type;
	/**
	 * Each coupon becomes one icon in init and, for the welcome type, at most one effect on close.
	 */
	private final Coupon[] coupons;

	public WelcomePackageReceiveDialog(RootStage rootStage,
	                                   FarmScene farmScene, WelcomePackageManager.Type type,
	                                   Coupon[] coupons) {
		super(rootStage, false);
		this.farmScene = farmScene;
		this.type = type;
		this.coupons = coupons;
	}

	@Override
	protected void init(Group group) {

		// finishLoading blocks until the queued atlas is ready, so the get calls below find it;
		// the matching unload is in dispose.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_RECEIVE);
		rootStage.assetManager.finishLoading();

		final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final TextureAtlas firstcamp = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

		super.init(group);

		final TextureAtlas roulette = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
		// bg
		{
			{
				final AtlasImage bg = new AtlasImage(roulette.findRegion("roulette_popup_bg"));
				bg.setScale(bg.getScaleX() * 0.758f);
				window.addActor(bg);
				PositionUtil.setCenter(bg, -4, 20);
			}
		}

		{
			final AtlasImage flower = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
			window.addActor(flower);
			flower.setScale(flower.getScaleX() * 0.67f);
			PositionUtil.setAnchor(flower, Align.topLeft, 58, -40);
		}
		{
			final AtlasImage flower = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
			window.addActor(flower);
			// The second flower is the first one mirrored, with the same scale, anchored to the
			// top-right corner instead of the top-left.
			flower.setFlip(true);
			flower.setScale(flower.getScaleX() * 0.67f);
			PositionUtil.setAnchor(flower, Align.topRight, -64, -40);
		}

		final Group card = new Group();
		window.addActor(card);
		{
			final AtlasImage base = new AtlasImage(firstcamp.findRegion("firstcamp_pop_base")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow pass runs before super.draw so the shadow lands under the sprite,
					// offset 5 right and 5 down.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.32f, 5, -5);
					super.draw(batch, parentAlpha);
				}
			};
			card.addActor(base);
			// Scaling is non-uniform (85% wide, 65% tall), and the card group takes the scaled
			// size, so anchoring the card and centering its children uses the visible base rather
			// than the raw region.
			base.setScale(base.getScaleX() * 0.85f,
					base.getScaleY() * 0.65f);
			card.setSize(base.getWidth() * base.getScaleX(),
					base.getHeight() * base.getScaleY());
			PositionUtil.setAnchor(base, Align.center, 0, 0);
			PositionUtil.setAnchor(card, Align.top, -4, 17);
		}

		{
			final AtlasImage effect = new AtlasImage(firstcamp.findRegion("itemback_get_title_effe"));
			card.addActor(effect);
			PositionUtil.setCenter(effect, 0, 0);
		}
		{
			final String imageKey;
			// JA uses the base region name, and any other language appends its lowercase enum
			// name, so a language named EN would look up "itemback_get_title_en".
			switch (rootStage.gameData.sessionData.lang) {
				case JA:
					imageKey = "itemback_get_title";
					break;
				default:
					imageKey = "itemback_get_title_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
					break;
			}
			final AtlasImage title = new AtlasImage(firstcamp.findRegion(imageKey)) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 3, -2);
					super.draw(batch, parentAlpha);
				}
			};
			card.addActor(title);
			PositionUtil.setCenter(title, 0, 0);
		}

		{
			final int count = coupons.length;
			for (int i = 0; i < count; i++) {
				final Coupon coupon = coupons[i];
				WelcomePackage wp = new WelcomePackage();
				wp.present_type = coupon.presentType;
				wp.present_code = coupon.presentCode;
				// The cast narrows the coupon value to an int for the icon's amount label.
				wp.value = (int) coupon.value;
				WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, wp);
				autoDisposables.add(icon);
				window.addActor(icon);
				icon.setScale(icon.getScaleX() * 0.72f);
				icon.showAmount();
				// Centers the row around slot zero: count / 2 is integer division, and even counts
				// subtract a further 0.5. For 3 coupons the offset is 1, giving slots -1, 0, 1.
				// For 4 it is 1.5, giving -1.5, -0.5, 0.5, 1.5. Slots are one scaled icon width
				// plus 3 scaled units apart, and the row is shifted 5 left.
				float offset = ((count / 2) - ((count % 2 == 0) ? 0.5f : 0));
				PositionUtil.setCenter(icon, (i - offset) * (icon.getWidth() + 3) * icon.getScaleX() - 5, -10);
			}
		}

		{
			final CommonButton button = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					// Goes through the overridden closeScene, so the effects and the tutorial
					// start before the window closes.
					WelcomePackageReceiveDialog.this.closeScene();
				}
			};
			window.addActor(button);
			button.setScale(1f);
			// Width shrinks to 65% and height to 80%. The same factors go to the image group,
			// image, shadow and touch area so every part of the button keeps a matching size.
			button.setSize(button.getWidth() * 0.65f, button.getHeight() * 0.8f);
			button.imageGroup.setSize(button.imageGroup.getWidth() * 0.65f, button.imageGroup.getHeight() * 0.8f);
			button.image.setScale(button.image.getScaleX() * 0.65f, button.image.getScaleY() * 0.8f);
			button.shadow.setScale(button.shadow.getScaleX() * 0.65f, button.shadow.getScaleY() * 0.8f);
			button.touchArea.setScale(button.touchArea.getScaleX() * 0.65f, button.touchArea.getScaleY() * 0.8f);
			PositionUtil.setCenter(button.imageGroup, 0, 0);
			PositionUtil.setCenter(button.image, 0, 0);
			PositionUtil.setCenter(button.shadow, 5, -5);
			PositionUtil.setCenter(button.touchArea, 0, 0);
			PositionUtil.setAnchor(button, Align.bottom, -4, 65);


			{
				final AtlasImage base = new AtlasImage(common.findRegion("common_icon_base6")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -1);
						super.draw(batch, parentAlpha);
					}
				};
				button.imageGroup.addActor(base);
				base.setScale(base.getScaleX() * 0.63f);

				// The label may use the scaled base width minus 20 units of margin.
				final float maxTextWidth = base.getWidth() * base.getScaleX() - 20;

				PositionUtil.setCenter(base, 0, 3);

				final TextObject text = new TextObject(rootStage, 256, 32);
				autoDisposables.add(text);
				button.imageGroup.addActor(text);
				text.setFont(2);
				text.setColor(Color.BLACK);
				// setText returns measurements whose first entry is the rendered width. Past the
				// limit, the text is scaled by limit over width; for example, width 120 against a
				// limit of 100 scales it by 100/120.
				final float textWidth = text.setText(LocalizeHolder.INSTANCE.getText("w_ok", ""), 27, 0, -1)[0];
				if (textWidth > maxTextWidth) {
					text.setScale(text.getScaleX() / textWidth * maxTextWidth);
				}
				PositionUtil.setCenter(text, 0, 3);
			}
		}
	}

	private void showEffect() {
		if (type != WelcomePackageManager.Type.welcome) {
			return;
		}
		// index of each shown effect, passed on to the effect layer
		int index = 0;
		// Every effect starts at screen center. The index rises only for the four handled present
		// types, so coupons of other types leave no gap in the sequence passed to the effect
		// layer.
		for (Coupon coupon : coupons) {
			final int val = (int) coupon.value;
			final int x = RootStage.GAME_WIDTH / 2;
			final int y = RootStage.GAME_HEIGHT / 2;
			switch (coupon.presentType) {
				case 2:  // xp
					rootStage.effectLayer.showGetXp(farmScene, val, x, y, index++);
					break;
				case 3:  // shell
					rootStage.effectLayer.showGetShell(farmScene, val, x, y, index++);
					break;
				case 4:  // ruby
					rootStage.effectLayer.showGetRuby(farmScene, val, x, y, index++);
					break;
				case 11: // ticket
					rootStage.effectLayer.showGetTicket(farmScene, val, TicketType.roulette, x, y, index++);
					break;
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Releases the atlas loaded at the start of init, after the base dispose has run.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_RECEIVE);
	}

	@Override
	public void closeScene() {
		// Effects and the tutorial are started before the base close runs, while the dialog and
		// its coupons are still in place.
		showEffect();
		farmScene.startRouletteTicketTutorial();
		super.closeScene();
	}
}
