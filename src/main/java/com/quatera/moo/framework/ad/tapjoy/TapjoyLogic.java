/*
 * Holds the timing rules for the special offer button, all driven by fields in the saved game
 * data. A showing begins with startShowingSpecialOffer and lasts up to DISPLAY_DURATION.
 * endShowingSpecialOffer then sets a random cooldown of three to four days before the button can
 * return. The button is also held back until seven days after account creation, or, if there has
 * been a charge, until thirty days after the last charge.
 */
package com.quatera.moo.framework.ad.tapjoy;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.moo.entity.GameData;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TapjoyLogic {
	public static final long DISPLAY_DURATION = TimeUnit.HOURS.toMillis(1);

	public static boolean shouldShowSpecialOfferButton(GameData gameData, TapjoyManager tapjoyManager, TimeZone timeZone, long currentTime) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTime);
		calendar.setTimeZone(timeZone);

		if (gameData.localSaveData.last_charge == 0) {
			final Calendar c = Calendar.getInstance();
			// created_time and last_charge are stored in seconds and converted to milliseconds for
			// Calendar.
			c.setTimeInMillis(TimeUnit.SECONDS.toMillis(gameData.localSaveData.created_time));
			c.add(Calendar.DAY_OF_MONTH, 7);

			if (calendar.before(c)) {
				return false;
			}
		} else {
			final Calendar c = Calendar.getInstance();
			c.setTimeInMillis(TimeUnit.SECONDS.toMillis(gameData.localSaveData.last_charge));
			c.setTimeZone(timeZone);

			c.add(Calendar.DAY_OF_MONTH, 30);

			if (calendar.before(c)) {
				return false;
			}
		}

		// Cooldown ends at end_showing + interval; an end at time E with an interval of 3.5 days
		// blocks the button until E + 3.5 days.
		if (currentTime < gameData.userData.special_offer_data.end_showing + gameData.userData.special_offer_data.interval) {
			return false;
		}

		return tapjoyManager.hasSpecialOffer();
	}

	public static boolean shouldHideSpecialOfferButton(GameData gameData, TapjoyManager tapjoyManager, long currentTime) {
		if (!tapjoyManager.hasSpecialOffer()) {
			return true;
		}

		// Hides once more than one hour has passed since start_showing.
		return currentTime - gameData.userData.special_offer_data.start_showing > DISPLAY_DURATION;
	}

	public static void endShowingSpecialOffer(GameData gameData) {
		gameData.userData.special_offer_data.end_showing = System.currentTimeMillis();
		// Interval is 3 days plus a random part of up to 1 day, so the cooldown lies between 3 and
		// 4 days.
		gameData.userData.special_offer_data.interval = TimeUnit.DAYS.toMillis(3) + MathUtils.random(TimeUnit.DAYS.toMillis(1));
		// Zero means no showing is in progress (see isShowingButton).
		gameData.userData.special_offer_data.start_showing = 0;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void startShowingSpecialOffer(GameData gameData) {
		gameData.userData.special_offer_data.start_showing = System.currentTimeMillis();
		gameData.sessionData.isModifySaveData = true;
	}

	public static boolean isShowingButton(GameData gameData) {
		return gameData.userData.special_offer_data.start_showing > 0;
	}
}
