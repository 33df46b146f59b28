/*
 * Renders one shop tile that opens SP-ticket exchange, together with a balloon counting down to
 * the ticket's end date. The constructor looks up the SPTicketModel for the tile's entity id.
 * init() sizes the tile from its parent and stacks the halo, shadowed image, sparkle effect, name,
 * balloon and button over a full-size touch area. A tap calls click(), which hands the model to
 * the purchase callback. The balloon rebuilds its remaining-time text at once and then every 60
 * seconds.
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
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.HaloEffectObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

import java.util.concurrent.TimeUnit;

public class SPTicketExchangeItem extends PurchaseItem {

	/**
	 * Looked up once in the constructor and read both by click() and by the balloon's icon and
	 * end-time countdown.
	 */
	private final SPTicketModel spTicketModel;

	SPTicketExchangeItem(final RootStage rootStage, final PurchaseItemModel model, PurchaseCallback purchaseCallback) {
		super(rootStage, model, purchaseCallback);
		// The model comes from the session data, keyed by the shop entity's id.
		this.spTicketModel = SPTicketManager.getSPTicket(rootStage.gameData.sessionData, model.entity.getId());
	}

	@Override
	public void init() {
		final Group parent = getParent();
		// On a parent shorter than 400 the tile keeps a local height of 400 and is scaled down to
		// fit. For example, a 300-high parent gives scale 0.75, and 400 × 0.75 = 300 on screen.
		if (parent.getHeight() < 400f) {
			setScale(parent.getHeight() / 400f);
			setHeight(400);
		} else {
			setHeight(parent.getHeight());
		}
		// The 190 base width is multiplied by the current scale, so the 0.75 case above gives a
		// width of 142.5.
		setWidth(getScaleX() * 190);
		setOrigin(Align.center);

		final Actor touchArea = new Actor();
		touchArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only the first pointer counts, so a tap from a second finger does not trigger a
				// purchase.
				if (event.getPointer() > 0) {
					return;
				}
				click();
			}
		});
		// Added first, so it lies beneath the later children. The image, sparkle, texts and
		// balloon are made untouchable so that taps on them fall through to this actor.
		touchArea.setSize(getWidth(), getHeight());
		addActor(touchArea);

		// Halo
		{
			final HaloEffectObject halo = new HaloEffectObject(rootStage);
			addActor(halo);
			// Shrinks the halo relative to whatever scale it already has.
			halo.setScale(halo.getScaleX() * 0.28f);
			PositionUtil.setCenter(halo, 0, 15);
		}
		// アイテム画像
		{
			final AtlasImage image = new AtlasImage(imageRegion) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn before the sprite so that it appears behind it, offset
					// by (4, -6) at 0.5 strength.
					ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.5f, 4, -6);
					super.draw(batch, parentAlpha);
				}
			};
			image.setScale(image.getScaleX() * 0.6f);
			image.setTouchable(Touchable.disabled);
			addActor(image);
			PositionUtil.setAnchor(image, Align.center, 0, 15);
		}
		// KiraKira
		{
			final KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
			addActor(kira);
			kira.setTouchable(Touchable.disabled);
			PositionUtil.setCenter(kira, 0, 15);
		}
		// アイテム名
		{
			final EdgingTextObject nameTextObject = new EdgingTextObject(rootStage, 256, 128);
			autoDisposables.add(nameTextObject);
			nameTextObject.setFont(1);
			nameTextObject.setColor(Color.WHITE);
			nameTextObject.setEdgeColor(new Color(0xe28e16ff));
			nameTextObject.setText(LocalizeHolder.INSTANCE.getText("sh_text28"), 20, 0, 200);
			nameTextObject.setTouchable(Touchable.disabled);
			addActor(nameTextObject);
			PositionUtil.setAnchor(nameTextObject, Align.bottom, 0, 48);
		}
		// カウントダウン
		{
			final CountDownBalloon balloon = new CountDownBalloon();
			balloon.setTouchable(Touchable.disabled);
			addActor(balloon);
			PositionUtil.setAnchor(balloon, Align.center, 0, 140);
		}
		// ボタンの追加
		{
			// The button is not created here. This block only adds and anchors it and fills its
			// imageGroup with the icon base and the label.
			addActor(button);
			PositionUtil.setAnchor(button, Align.bottom, 0, 20);
			final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			{
				final AtlasImage text = new AtlasImage(commonAtlas.findRegion("common_icon_base1")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.6f, 2, -2);
						super.draw(batch, parentAlpha);
					}
				};
				button.imageGroup.addActor(text);
				PositionUtil.setCenter(text, -1.5f, 3);
			}

			final TextObject to = new TextObject(rootStage, 128, 64);
			autoDisposables.add(to);
			to.setFont(1);
			final String str = LocalizeHolder.INSTANCE.getText("sh_text29");
			// The label wraps or fits within 80% of the button width; a 150-wide button allows
			// 120.
			final int buttonTextLimit = (int) (button.getWidth() * 0.8f);
			to.setText(str, 18, 0, Color.BLACK, buttonTextLimit);
			button.imageGroup.addActor(to);
			PositionUtil.setAnchor(to, Align.center, 0, 0);
		}
	}

	@Override
	protected void click() {
		Logger.debug("Buy SP Ticket");
		// Passes the model resolved in the constructor; the purchase flow itself happens in the
		// callback.
		purchaseCallback.onClickSPTicket(spTicketModel);
	}

	/**
	 * An inner class, so it reads the outer tile's rootStage and spTicketModel. Its own addAction
	 * runs the repeating countdown on the balloon.
	 */
	private class CountDownBalloon extends AbstractComponent {

		public CountDownBalloon() {
		}

		@Override
		public void init() {
			final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			{
				final AtlasImage image = new AtlasImage(commonAtlas.findRegion("common_window_info")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.5f, 3, -5);
						super.draw(batch, parentAlpha);
					}
				};
				addActor(image);
				image.setScale(image.getScaleX() * 0.5f);
				if (rootStage.gameData.sessionData.lang == Lang.TH) {
					// TH の場合は横幅を広げる
					image.setScaleX(image.getScaleX() * 1.15f);
				}
				// The balloon takes the scaled size of its background. A 200×100 region at scale
				// 0.5 gives 100×50, or 115×50 for TH.
				setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
				PositionUtil.setCenter(image, 0, 0);
			}

			final Actor ticketIcon = GeneralItemIcon.create(rootStage.assetManager, spTicketModel.itemId, 0.8f, 0.55f, 2);
			addActor(ticketIcon);
			PositionUtil.setAnchor(ticketIcon, Align.left, -10, 15);
			if (rootStage.gameData.sessionData.lang == Lang.TH) {
				// TH の場合は少し左へずらす
				ticketIcon.moveBy(-5, 0);
			}

			final TextObject remainingLabel = new TextObject(rootStage, 128, 32);
			autoDisposables.add(remainingLabel);
			addActor(remainingLabel);
			remainingLabel.setFont(1);
			remainingLabel.setColor(Color.BLACK);
			remainingLabel.setText(LocalizeHolder.INSTANCE.getText("w_remaining"), 20, 0, -1);
			PositionUtil.setCenter(remainingLabel, 0, 30);

			final TextObject dayLabel = new TextObject(rootStage, 64, 32);
			autoDisposables.add(dayLabel);
			addActor(dayLabel);
			dayLabel.setFont(1);
			dayLabel.setColor(Color.BLACK);
			// The day label's text never changes, so its width is measured once here and reused on
			// every tick.
			final int dayLabelWidth = dayLabel.setText(LocalizeHolder.INSTANCE.getText("w_day"), 20, 0, -1)[0];

			final TextObject hrLabel = new TextObject(rootStage, 64, 32);
			autoDisposables.add(hrLabel);
			addActor(hrLabel);
			hrLabel.setFont(1);
			hrLabel.setColor(Color.BLACK);

			final Color countDownTextColor = new Color(0xad131fff);
			final BitmapTextObject countDays = new BitmapTextObject(rootStage, 128, 32);
			autoDisposables.add(countDays);
			addActor(countDays);
			countDays.setColor(countDownTextColor);

			final BitmapTextObject countHr = new BitmapTextObject(rootStage, 128, 32);
			autoDisposables.add(countHr);
			addActor(countHr);
			countHr.setColor(countDownTextColor);


			// endDate is in seconds. Adding 60 seconds before converting to milliseconds offsets
			// the truncating toMinutes below, so the last partial minute still shows as one minute
			// rather than zero.
			final long end = (spTicketModel.endDate + 60L) * 1000L; // 秒切り捨て
			final Runnable action = new Runnable() {
				@Override
				public void run() {
					// Splits the remaining time by remainders. For example, 1 d 5 h 30 m gives
					// days=1, totalHr=5 and totalMinute=30, each truncated toward zero.
					final long remainingMills = end - System.currentTimeMillis();
					final long days = TimeUnit.MILLISECONDS.toDays(remainingMills);
					final long totalHr = TimeUnit.MILLISECONDS.toHours(remainingMills - TimeUnit.DAYS.toMillis(days));
					final long totalMinute = TimeUnit.MILLISECONDS.toMinutes(remainingMills - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(totalHr));

					Logger.debug(String.format("SP ticket %d days %d hours %d mins", days, totalHr, totalMinute));
					// With a day or more left, the display reads number, day label, number, hour
					// label. Minutes are not shown in this case.
					if (days > 0) {
						countDays.setVisible(true);
						dayLabel.setVisible(true);
						final int countDaysWidth = countDays.setText(Long.toString(days), 30, 0, -1)[0];
						final int countHrWidth = countHr.setText(Long.toString(totalHr), 30, 0, -1)[0];
						final int hrLabelWidth = hrLabel.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20, 0, -1)[0];

						final int width = dayLabelWidth + countDaysWidth + countHrWidth + hrLabelWidth;
						// The row starts at -width/2 + 5, and each later piece is shifted by the
						// widths before it plus 5-pixel gaps. The gaps are not included in width.
						final float initX = -width / 2f + 5;
						PositionUtil.setCenter(countDays, initX + countDaysWidth / 2f, 5);
						PositionUtil.setCenter(dayLabel, initX + countDaysWidth + 5 + dayLabelWidth / 2f, 5);
						PositionUtil.setCenter(countHr, initX + countDaysWidth + 5 + dayLabelWidth + 5 + countHrWidth / 2f, 5);
						PositionUtil.setCenter(hrLabel, initX + countDaysWidth + 5 + dayLabelWidth + 5 + countHrWidth + 5 + hrLabelWidth / 2f, 5);
					} else {
						countDays.setVisible(false);
						dayLabel.setVisible(false);
						final int countHrWidth, hrLabelWidth;
						// Under a day, the display falls back to hours, or to minutes once totalHr
						// is zero or below. The hour label's text is swapped between w_hr and
						// w_min to match.
						if (totalHr > 0) {
							countHrWidth = countHr.setText(Long.toString(totalHr), 30, 0, -1)[0];
							hrLabelWidth = hrLabel.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20, 0, -1)[0];
						} else {
							countHrWidth = countHr.setText(Long.toString(totalMinute), 30, 0, -1)[0];
							hrLabelWidth = hrLabel.setText(LocalizeHolder.INSTANCE.getText("w_min"), 20, 0, -1)[0];
						}
						final int width = countHrWidth + hrLabelWidth;
						final float initX = -width / 2f + 5;
						// In this branch the number and label sit side by side with no gap.
						PositionUtil.setCenter(countHr, initX + countHrWidth / 2f, 5);
						PositionUtil.setCenter(hrLabel, initX + countHrWidth + hrLabelWidth / 2f, 5);
					}
				}
			};

			// Refreshes every 60 seconds of actor time. The minute-level display needs nothing
			// finer.
			addAction(Actions.forever(Actions.delay(60, Actions.run(action))));
			// Runs once immediately so the balloon is not blank during the first 60-second delay.
			action.run();
		}
	}
}
