/*
 * Shows a pulsing badge with the time left until limit, an epoch-millisecond deadline. init builds
 * localized labels and red number texts in a centred group. A runnable splits the remaining time
 * into days, hours and minutes, chooses which parts to show, measures each text and lays them out
 * side by side, centred on the badge. The runnable runs once at once and then every 60 seconds,
 * while a separate endless action pulses the scale. Only the localized TextObjects go into
 * autoDisposables, which dispose frees.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

import java.util.concurrent.TimeUnit;

public class CountDown extends AbstractComponent {
	private final RootStage rootStage;
	/**
	 * Compared against System.currentTimeMillis, so it is an absolute time in epoch milliseconds.
	 */
	private final long limit;

	protected final Group remainingTextGroup = new Group();
	protected Array<Disposable> autoDisposables = new Array<>();

	public CountDown(RootStage rootStage, long limit) {
		this.rootStage = rootStage;
		this.limit = limit;
	}

	@Override
	public void init() {
		TextureAtlas.AtlasRegion tr = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class).findRegion("sale_time_base");
		AtlasImage image = new AtlasImage(tr) {
			@Override public void draw(Batch batch, float alpha) {
				ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.3f, 2f, -3f);
				super.draw(batch, alpha);
			}
		};
		addActor(image);
		setSize(image.getWidth(), image.getHeight());
		PositionUtil.setCenter(image, 0, 0);
		// A centred origin makes the scale pulse grow around the badge's middle instead of its
		// corner.
		setOrigin(Align.center);

		addActor(remainingTextGroup);
		remainingTextGroup.setSize(image.getWidth(), image.getHeight());
		PositionUtil.setCenter(remainingTextGroup, 0, 0);

		// Thai and Traditional Chinese text is drawn 5 and 6 sizes smaller; every other language
		// uses the base sizes.
		final int addFont;
		if (rootStage.gameData.sessionData.lang == Lang.TH) {
			addFont = -5;
		} else if (rootStage.gameData.sessionData.lang == Lang.ZH_TW) {
			addFont = -6;
		} else {
			addFont = 0;
		}

		TextObject remaining = new TextObject(rootStage, 128, 32);
		autoDisposables.add(remaining);
		remainingTextGroup.addActor(remaining);
		remaining.setFont(1);
		remaining.setColor(Color.BLACK);

		String text = LocalizeHolder.INSTANCE.getText("w_remaining");
		// The first entry of the returned bounds is used as the rendered width for the layout
		// below.
		int[] bounds = remaining.setText(text, 20 + addFont, 0, -1);
		final int remainingW = bounds[0];

		TextObject day = new TextObject(rootStage, 64, 32);
		autoDisposables.add(day);
		remainingTextGroup.addActor(day);
		day.setFont(1);
		day.setColor(Color.BLACK);

		bounds = day.setText(LocalizeHolder.INSTANCE.getText("w_day"), 20 + addFont, 0, -1);
		final int dayLabelW = bounds[0];

		TextObject time = new TextObject(rootStage, 64, 32);
		autoDisposables.add(time);
		remainingTextGroup.addActor(time);
		time.setFont(1);
		time.setColor(Color.BLACK);

		Color stockTextColor = new Color(0xAD131Fff);

		final BitmapTextObject dayCount = new BitmapTextObject(rootStage, 128, 32);
		remainingTextGroup.addActor(dayCount);
		dayCount.setColor(stockTextColor);

		final BitmapTextObject hrMin = new BitmapTextObject(rootStage, 128, 32);
		remainingTextGroup.addActor(hrMin);
		hrMin.setColor(stockTextColor);

		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Peels off whole days, then hours, then minutes; for example, 1 day 3 h 20 min
				// gives days 1, hr 3, min 20. After the deadline diff is negative, days and hours
				// come out zero or negative, and the minutes branch is taken.
				long diff = limit - System.currentTimeMillis();
				long days = TimeUnit.MILLISECONDS.toDays(diff);
				diff -= TimeUnit.DAYS.toMillis(days);
				long hr = TimeUnit.MILLISECONDS.toHours(diff);
				diff -= TimeUnit.HOURS.toMillis(hr);
				long min = TimeUnit.MILLISECONDS.toMinutes(diff);
				Logger.debug(String.format("countdown %d days %d hours %d mins", days, hr, min));
				int[] bounds;
				// With at least a day left it shows remaining, days, day label, hours and hour
				// label, and drops minutes.
				if (days > 0) {
					dayCount.setVisible(true);
					day.setVisible(true);

					bounds = dayCount.setText(Long.toString(days), 20 + addFont, 0, -1);
					int dc = bounds[0];

					bounds = hrMin.setText(Long.toString(hr), 20 + addFont, 0, -1);
					int hrw = bounds[0];

					bounds = time.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20 + addFont, 0, -1);
					int mw = bounds[0];

					// Centres the whole row on zero. With widths 60, 12, 20, 12 and 20 the total
					// is 124 and left starts at -62, so the centres fall at -32, 4, 20, 36 and 52.
					int total = remainingW + dc + dayLabelW + hrw + mw;
					float left = -total / 2f;
					PositionUtil.setCenter(remaining, left + remainingW / 2f, 0f);
					left += remainingW;
					PositionUtil.setCenter(dayCount, left + dc / 2f, 0f);
					left += dc;
					PositionUtil.setCenter(day, left + dayLabelW / 2f, 0f);
					left += dayLabelW;
					PositionUtil.setCenter(hrMin, left + hrw / 2f, 0f);
					left += hrw;
					PositionUtil.setCenter(time, left + mw / 2f, 0f);
				} else {
					// Under a day the day parts are hidden and the row shrinks to three pieces,
					// with the unit label one size smaller at 18.
					dayCount.setVisible(false);
					day.setVisible(false);

					int hw;
					int tw;
					// Shows hours while at least one whole hour remains, otherwise minutes.
					if (hr > 0) {
						bounds = hrMin.setText(Long.toString(hr), 20 + addFont, 0, -1);
						hw = bounds[0];

						bounds = time.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 18 + addFont, 0, -1);
						tw = bounds[0];
					} else {
						bounds = hrMin.setText(Long.toString(min), 20 + addFont, 0, -1);
						hw = bounds[0];

						bounds = time.setText(LocalizeHolder.INSTANCE.getText("w_min"), 18 + addFont, 0, -1);
						tw = bounds[0];
					}
					float left = -(remainingW + hw + tw) / 2f;
					PositionUtil.setCenter(remaining, left + remainingW / 2f, 0f);
					left += remainingW;
					PositionUtil.setCenter(hrMin, left + hw / 2f, 0f);
					left += hw;
					PositionUtil.setCenter(time, left + tw / 2f, 0f);
				}
			}
		};
		// The delay comes before the run, so the first repeat happens only after 60 seconds; the
		// direct call below fills the texts at once. Updating once a minute matches minute
		// precision.
		addAction(Actions.forever(Actions.delay(60f, Actions.run(runnable))));
		runnable.run();

		// Pulses to 1.1 times the scale held at init time and back, each half over 0.5 seconds,
		// with no end.
		addAction(Actions.forever(Actions.sequence(Actions.scaleTo(getScaleX() * 1.1f, getScaleX() * 1.1f, 0.5f, Interpolation.pow2),
				Actions.scaleTo(getScaleX(), getScaleX(), 0.5f, Interpolation.pow2))));
	}

	@Override
	public void dispose() {
		// Frees the three localized text objects collected in autoDisposables.
		super.dispose();
		for (Disposable d : autoDisposables) {
			d.dispose();
		}
	}
}
