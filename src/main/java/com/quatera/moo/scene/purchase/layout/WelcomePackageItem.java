/*
 * Builds one shop tile for a welcome or limited package and keeps a countdown on it. The package
 * type comes from the model's entity id, and a click hands that type to the purchase callback.
 * `init` needs the item to have a parent already, because it sizes itself from the parent's
 * height. It then stacks, bottom to top: a click catcher, a halo, the package image, a sparkle
 * effect, a name label, a countdown balloon and the buy button. Each text object goes into the
 * inherited `autoDisposables` list.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.HaloEffectObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;

import java.util.concurrent.TimeUnit;

class WelcomePackageItem extends PurchaseItem {
	private final WelcomePackageManager.Type type;

	WelcomePackageItem(RootStage rootStage, PurchaseItemModel model, PurchaseCallback purchaseCallback) {
		super(rootStage, model, purchaseCallback);
		// `Enum.valueOf` throws `IllegalArgumentException` when the id is not exactly the name of
		// a `Type` constant, so an unknown id fails at construction.
		this.type = WelcomePackageManager.Type.valueOf(model.entity.getId());
	}

	@Override
	public void init() {
		Group parent = getParent();

		// The layout is designed for a height of 400. A shorter parent shrinks the whole item
		// instead: a parent 300 tall gives scale 0.75 with local height 400, so the item shows 300
		// tall, and the width becomes 0.75 * 190 = 142.5.
		if (parent.getHeight() < 400) {
			setScale(parent.getHeight() / 400);
			setHeight(400);
		} else {
			setHeight(parent.getHeight());
		}
		setWidth(getScaleX() * 190);
		setOrigin(Align.center);

		// This invisible actor covers the whole item and is added first. Touches land on it
		// wherever a child added later does not claim them.
		Actor actor = new Actor();
		actor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only the first pointer (index 0) buys, so a second finger in a multi-touch
				// cannot trigger a purchase.
				if (event.getPointer() > 0) return;
				click();
			}
		});
		actor.setSize(getWidth(), getHeight());
		addActor(actor);

		HaloEffectObject haloEffectObject = new HaloEffectObject(rootStage);
		addActor(haloEffectObject);
		// The factor multiplies the halo's current scale rather than replacing it, so any default
		// scale set by its constructor is kept.
		haloEffectObject.setScale(haloEffectObject.getScaleX() * 0.28f);
		PositionUtil.setCenter(haloEffectObject, 0, 15);

		// `imageRegion` comes from the superclass. The shadow is drawn before `super.draw` so the
		// sprite lands on top of it.
		AtlasImage mperiaImage = new AtlasImage(imageRegion) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 4, -6);
				super.draw(batch, parentAlpha);
			}
		};
		mperiaImage.setScale(mperiaImage.getScaleX() * 0.6f);
		// Making the image untouchable lets clicks over it reach the click catcher underneath.
		mperiaImage.setTouchable(Touchable.disabled);
		addActor(mperiaImage);
		PositionUtil.setAnchor(mperiaImage, Align.center, 0, 15);

		KiraEffectObject kiraEffectObject = new KiraEffectObject(rootStage.assetManager);
		addActor(kiraEffectObject);
		kiraEffectObject.setTouchable(Touchable.disabled);
		PositionUtil.setCenter(kiraEffectObject, 0, 15);

		EdgingTextObject cloudTextObject = new EdgingTextObject(rootStage, 128, 64);
		autoDisposables.add(cloudTextObject);
		cloudTextObject.setFont(1);
		cloudTextObject.setColor(Color.WHITE);
		cloudTextObject.setEdgeColor(new Color(0xe28e16ff));
		cloudTextObject.setText(getNameText(), 20f, 0, -1);
		addActor(cloudTextObject);
		PositionUtil.setAnchor(cloudTextObject, Align.bottom, 0, 80);

		Balloon balloon = new Balloon();
		balloon.setTouchable(Touchable.disabled);
		addActor(balloon);
		PositionUtil.setAnchor(balloon, Align.center, 0, 140);

		// `button` is inherited. The coin icon and cost text below go into its `imageGroup` rather
		// than into this item.
		addActor(button);
		PositionUtil.setAnchor(button, Align.bottom, 0, 20);

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_base1")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.60f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		button.imageGroup.addActor(icon);
		PositionUtil.setCenter(icon, -1.5f, 3);

		TextObject costText = new TextObject(rootStage, 128, 32);
		autoDisposables.add(costText);
		costText.setFont(1);
		costText.setText(LocalizeHolder.INSTANCE.getText("sh_text15"), 26f, 0, Color.BLACK, -1);
		costText.setScale(1.2f);
		button.imageGroup.addActor(costText);
		PositionUtil.setAnchor(costText, Align.center, 0, 0);
	}

	private String getNameText() {
		// The id is parsed again here instead of reading `type`. Since the constructor already
		// rejected unknown ids, the empty-string default is reached only for `Type` constants not
		// listed here.
		switch (WelcomePackageManager.Type.valueOf(model.entity.getId())) {
		case welcome:
			return LocalizeHolder.INSTANCE.getText("sh_text16");
		case limited1:
			return LocalizeHolder.INSTANCE.getText("sh_text18");
		case limited2:
			return LocalizeHolder.INSTANCE.getText("sh_text24");
		default:
			return "";
		}
	}

	@Override
	protected void click() {
		Logger.debug("Buy welcome package");
		purchaseCallback.onClickWelcomePackage(type);
	}

	/**
	 * The countdown balloon. `init` reaches the outer item's stage, assets and dispose list
	 * through `WelcomePackageItem.this`.
	 */
	private class Balloon extends AbstractComponent {
		@Override
		public void init() {
			TextureAtlas atlas = WelcomePackageItem.this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage balloonImage = new AtlasImage(atlas.findRegion("common_window_info")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.50f, 3, -5);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(balloonImage);
			balloonImage.setScale(balloonImage.getScaleX() * 0.5f);
			// Thai text only widens the balloon horizontally, by 15%. The present icon is shifted
			// left by 10 to match.
			if (WelcomePackageItem.this.rootStage.gameData.sessionData.lang == Lang.TH) {
				balloonImage.setScaleX(balloonImage.getScaleX() * 1.15f);
			}
			// The size is taken after scaling, so anchoring the balloon in the item uses its
			// on-screen size.
			setSize(balloonImage.getWidth() * balloonImage.getScaleX(), balloonImage.getHeight() * balloonImage.getScaleY());
			PositionUtil.setCenter(balloonImage, 0, 0);

			TextureAtlas shopAtlas = WelcomePackageItem.this.rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
			AtlasImage imageOverlap = new AtlasImage(shopAtlas.findRegion("sale_icon_present")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -1);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(imageOverlap);
			imageOverlap.setScale(imageOverlap.getScaleX() * 0.7f);
			PositionUtil.setAnchor(imageOverlap, Align.left, 8, 15);
			if (WelcomePackageItem.this.rootStage.gameData.sessionData.lang == Lang.TH) {
				imageOverlap.moveBy(-10, 0);
			}

			TextObject lcoundText = new TextObject(WelcomePackageItem.this.rootStage, 128, 32);
			WelcomePackageItem.this.autoDisposables.add(lcoundText);
			addActor(lcoundText);
			lcoundText.setFont(1);
			lcoundText.setColor(Color.BLACK);
			lcoundText.setText(LocalizeHolder.INSTANCE.getText("w_remaining"), 20f, 0, -1);
			PositionUtil.setCenter(lcoundText, 0, 30);

			final TextObject dayText = new TextObject(WelcomePackageItem.this.rootStage, 64, 32);
			WelcomePackageItem.this.autoDisposables.add(dayText);
			addActor(dayText);
			dayText.setFont(1);
			dayText.setColor(Color.BLACK);
			// The first element of the array returned by `setText` is used as the label's width in
			// the layouts below. The day label never changes, so it is measured once here.
			final int dayTextLength = dayText.setText(LocalizeHolder.INSTANCE.getText("w_day"), 20f, 0, -1)[0];

			final TextObject hourText = new TextObject(WelcomePackageItem.this.rootStage, 64, 32);
			WelcomePackageItem.this.autoDisposables.add(hourText);
			addActor(hourText);
			hourText.setFont(1);
			hourText.setColor(Color.BLACK);

			final Color countColor = new Color(0xad131fff);
			final BitmapTextObject dayCount = new BitmapTextObject(WelcomePackageItem.this.rootStage, 128, 32);
			WelcomePackageItem.this.autoDisposables.add(dayCount);
			addActor(dayCount);
			dayCount.setColor(countColor);

			final BitmapTextObject hourCount = new BitmapTextObject(WelcomePackageItem.this.rootStage, 128, 32);
			WelcomePackageItem.this.autoDisposables.add(hourCount);
			addActor(hourCount);
			hourCount.setColor(countColor);

			final long startTime = WelcomePackageItem.this.rootStage.gameData.userData.welcome_package_start;
			// The package expires seven days after the stored start time, in epoch milliseconds.
			final long endTime = TimeUnit.DAYS.toMillis(7) + startTime;
			// Refreshes the remaining-time display; re-run every minute below
			Runnable update = new Runnable() {
				@Override
				public void run() {
					// Remaining time is split by truncating and subtracting each unit in turn. For
					// example, 2 days, 5 hours and 30 minutes left gives days 2, hours 5 and
					// minutes 30. When days is 0 or less, the other branch shows hours, or minutes
					// once hours is not positive.
					long lastTime = endTime - System.currentTimeMillis();

					long days = TimeUnit.MILLISECONDS.toDays(lastTime);
					lastTime = lastTime - TimeUnit.DAYS.toMillis(days);

					long hours = TimeUnit.MILLISECONDS.toHours(lastTime);
					lastTime = lastTime - TimeUnit.HOURS.toMillis(hours);

					long minutes = TimeUnit.MILLISECONDS.toMinutes(lastTime);

					Logger.debug(String.format("welcome package %d days %d hours %d mins", days, hours, minutes));

					if (days > 0) {
						dayCount.setVisible(true);
						dayText.setVisible(true);
						int dayTextCountLength = dayCount.setText(Long.toString(days), 30, 0, -1)[0];
						int hourTextCountLength = hourCount.setText(Long.toString(hours), 30, 0, -1)[0];
						int hourTextLength = hourText.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20f, 0, -1)[0];

						// The four pieces are placed left to right around the balloon's centre.
						// Each piece is centred at its left edge plus half its width plus 5.
						// Widths 20, 30, 20 and 25 give length 95 and left = 5 - 47.5 = -42.5, so
						// `dayCount` is centred at -27.5. `left` then moves to -17.5, putting
						// `dayText` at 2.5.
						int length = dayTextCountLength + dayTextLength + hourTextCountLength + hourTextLength;

						float left = 5 - length / 2f;
						PositionUtil.setCenter(dayCount, left + dayTextCountLength / 2f + 5, 5);

						left += dayTextCountLength + 5;
						PositionUtil.setCenter(dayText, left + dayTextLength / 2f + 5, 5);

						// The unary plus does nothing; this adds the day label width and a 5-unit
						// gap.
						left += +dayTextLength + 5;
						PositionUtil.setCenter(hourCount, left + hourTextCountLength / 2f + 5, 5);

						left += hourTextCountLength + 5;
						PositionUtil.setCenter(hourText, left + hourTextLength / 2f + 5, 5);
					} else {
						dayCount.setVisible(false);
						dayText.setVisible(false);
						final int hourTextCountLength;
						final int hourTextLength;
						if (hours > 0) {
							hourTextCountLength = hourCount.setText(Long.toString(hours), 30, 0, -1)[0];
							hourTextLength = hourText.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20f, 0, -1)[0];
						} else {
							hourTextCountLength = hourCount.setText(Long.toString(minutes), 30, 0, -1)[0];
							hourTextLength = hourText.setText(LocalizeHolder.INSTANCE.getText("w_min"), 20f, 0, -1)[0];
						}

						int length = hourTextCountLength + hourTextLength;

						// Here the pieces sit flush with no 5-unit gaps. The leading 5 shifts the
						// pair right by 5, the same offset the four-piece layout starts from.
						float left2 = 5 - length / 2f;
						PositionUtil.setCenter(hourCount, left2 + hourTextCountLength / 2f, 5);

						left2 += hourTextCountLength;
						PositionUtil.setCenter(hourText, left2 + hourTextLength / 2f, 5);
					}
				}
			};
			// Scene2d delays are in seconds, so the update repeats every 60 seconds for as long as
			// the balloon acts on the stage. The direct call that follows fills the text at once
			// instead of leaving it blank for the first minute.
			addAction(Actions.forever(Actions.delay(60, Actions.run(update))));
			update.run();
		}
	}
}
