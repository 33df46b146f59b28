/*
 * Shows a remaining time in one of three layouts chosen by refresh: a plain formatted time, a
 * rounded-up day count with a localized unit, or that day count with the formatted time in
 * brackets below it. init builds the fixed 130 by 100 layout and measures the unit label once.
 * refresh later uses that measurement to place the number and the unit side by side.
 * showPlaceholder hides every time label in favour of a localized placeholder until the next
 * refresh.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

import java.util.concurrent.TimeUnit;

public class RestTime extends AbstractComponent {

	public static final Color TIME_COLOR = new Color(173f / 255f, 19f / 255f, 31f / 255f, 1f);
	protected final BitmapTextObject time;
	protected final BitmapTextObject longTime;
	protected final BitmapTextObject days;
	protected final TextObject dayUnit;
	protected int dayUnitWidth;
	protected final BitmapTextObject placeholder;

	public RestTime(RootStage rootStage) {
		time = new BitmapTextObject(rootStage, 128, 32);
		longTime = new BitmapTextObject(rootStage, 128, 32);
		days = new BitmapTextObject(rootStage, 64, 32);
		dayUnit = new TextObject(rootStage, 128, 32);
		placeholder = new BitmapTextObject(rootStage, 128, 32);
	}

	@Override
	public void init() {
		setSize(130, 100);
		addActor(time);
		time.setColor(TIME_COLOR);
		PositionUtil.setAnchor(time, Align.center, 0, 0);

		addActor(longTime);
		longTime.setColor(TIME_COLOR);
		PositionUtil.setAnchor(longTime, Align.center, 0, -23);

		addActor(days);
		days.setColor(TIME_COLOR);
		addActor(dayUnit);
		dayUnit.setFont(1);
		final String text = LocalizeHolder.INSTANCE.getText("adventure_text6");
		// The first value returned by setText is kept and used by refresh to offset the day number
		// to the left of centre.
		dayUnitWidth = dayUnit.setText(text, 27f, 0, -1)[0];
		dayUnit.setColor(TIME_COLOR);

		addActor(placeholder);
		final String placeholderText = LocalizeHolder.INSTANCE.getText("adventure_text7");
		placeholder.setText(placeholderText, 27, 0, -1);
		placeholder.setColor(TIME_COLOR);
		placeholder.setVisible(false);
		PositionUtil.setAnchor(placeholder, Align.center, 0, 0);
	}

	@Override
	public void dispose() {
		super.dispose();
		dayUnit.dispose();
	}

	public void refresh(long restTime) {
		final String text = AdventureLogic.formatRestTime(restTime);
		final long hours = TimeUnit.MILLISECONDS.toHours(restTime);
		final boolean showDays;
		final boolean showLong;
		// More than 24 whole hours switches to the day layout; toHours truncates, so exactly 24 h,
		// or 24 h 59 min, still shows the plain time.
		if (hours > 24) {
			showDays = true;
		} else {
			showDays = false;
		}
		// Below 100 hours the formatted time is also shown in brackets under the day count; for
		// example 30 h shows both, while 150 h shows days only.
		if (hours < 100) {
			showLong = true;
		} else {
			showLong = false;
		}

		time.setVisible(!showDays);
		longTime.setVisible(showDays && showLong);
		days.setVisible(showDays);
		dayUnit.setVisible(showDays);
		// Each refresh clears any placeholder set by showPlaceholder.
		placeholder.setVisible(false);
		if (showDays) {
			if (showLong) {
				longTime.setText("(" + text + ")", 24, 0, -1);
			}
			// partial days round up
			final long days = TimeUnit.MILLISECONDS.toDays(restTime);
			// For example 30 h gives toDays = 1 with 6 h left over, so 2 is shown; exactly 48 h
			// gives 2 with no remainder and stays 2.
			final long roundedDays = restTime % TimeUnit.DAYS.toMillis(1) > 0 ? days + 1 : days;
			final int daysWidth = this.days.setText(Long.toString(roundedDays), 27, 0, -1)[0];
			// The number is centred left of the middle by half the unit's width plus 4 px, and the
			// unit right of it by half the number's width plus 4 px.
			PositionUtil.setCenter(this.days, -dayUnitWidth / 2f - 4, 0);
			PositionUtil.setCenter(dayUnit, daysWidth / 2f + 4, 0);
		} else {
			this.time.setText(text, 27, 0, -1);
		}
	}

	public void showPlaceholder() {
		time.setVisible(false);
		longTime.setVisible(false);
		days.setVisible(false);
		dayUnit.setVisible(false);
		placeholder.setVisible(true);
	}
}
