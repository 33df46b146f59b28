package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * ほーむクリエイトの計算。日付の切り替わり判定、画像名の加工、表示スケールの計算。
 */
public class HomeCreateLogic {
	private HomeCreateLogic() {
	}

	/**
	 * True when now is on a later calendar day (in timeZone) than lastMillis.
	 */
	public static boolean checkNextDay(TimeZone timeZone, long lastMillis, long nowMillis) {
		final Calendar next = startOfDay(timeZone, lastMillis);
		next.add(Calendar.DAY_OF_MONTH, 1);
		return nowMillis >= next.getTimeInMillis();
	}

	/**
	 * True when the start of a dayOfWeek (Calendar.SUNDAY..SATURDAY) has come between lastMillis
	 * and nowMillis, i.e. a new week counted from that weekday has begun.
	 */
	public static boolean checkNextDay(TimeZone timeZone, long lastMillis, long nowMillis, int dayOfWeek) {
		final Calendar next = startOfDay(timeZone, lastMillis);
		do {
			next.add(Calendar.DAY_OF_MONTH, 1);
		} while (next.get(Calendar.DAY_OF_WEEK) != dayOfWeek);
		return nowMillis >= next.getTimeInMillis();
	}

	/**
	 * Start (00:00 in timeZone) of the Monday of the week that holds millis; Sunday belongs to the
	 * week that ends with it.
	 */
	public static long monday(TimeZone timeZone, long millis) {
		final Calendar cal = startOfDay(timeZone, millis);
		while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		return cal.getTimeInMillis();
	}

	private static Calendar startOfDay(TimeZone timeZone, long millis) {
		final Calendar cal = Calendar.getInstance(timeZone);
		cal.setTimeInMillis(millis);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * "create_chara_1.png" gives "create_chara_1"; a name without ".png" is returned as it is.
	 */
	public static String cutPng(String fileName) {
		if (fileName.endsWith(".png")) {
			return fileName.substring(0, fileName.length() - ".png".length());
		}
		return fileName;
	}

	/**
	 * Splits an indexed atlas name at its last underscore: "create_chara_1" gives
	 * {"create_chara", "1"}. A name without an underscore gives {name, "-1"} (no index).
	 */
	public static String[] getFileNameAndIndex(String name) {
		final int i = name.lastIndexOf('_');
		if (i < 0) {
			return new String[]{name, "-1"};
		}
		return new String[]{name.substring(0, i), name.substring(i + 1)};
	}

	/**
	 * Scale that fits the actor's unscaled size into width x height, keeping its aspect.
	 */
	public static float getFitScale(Actor actor, float width, float height) {
		return Math.min(width / actor.getWidth(), height / actor.getHeight());
	}

	/**
	 * Like getFitScale, but a deco image that already fits is never enlarged.
	 */
	public static float getHomeFitScale(Actor actor, float width, float height) {
		return Math.min(1f, getFitScale(actor, width, height));
	}

	/**
	 * Scale that fits an item image of width x height into a square as wide as the cell.
	 */
	public static float getItemFitScale(Actor cell, float width, float height) {
		return Math.min(cell.getWidth() / width, cell.getWidth() / height);
	}
}
