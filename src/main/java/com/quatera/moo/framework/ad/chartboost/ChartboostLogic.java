/*
 * Decides whether an interstitial is due: true only when the local save has a nonzero created_time
 * and the session's last_login is not positive; the time zone and time arguments are ignored.
 */
package com.quatera.moo.framework.ad.chartboost;

import com.quatera.moo.entity.GameData;

import java.util.TimeZone;

public class ChartboostLogic {

	private ChartboostLogic() {

	}

	public static boolean shouldShowInterstitial(GameData gameData, TimeZone tz, long currentTime) {
		if (gameData.localSaveData.created_time == 0) {
			return false;
		}
		if (gameData.sessionData.last_login > 0) {
			return false;
		}
		return true;
	}
}
