/*
 * Turns one coordinate pack into the data a list cell needs: the first item's icon, how long the
 * pack has left, whether it is on sale now, and whether it is new to the user. Sale status goes to
 * HomeLimitedLogic with the current clock. The new flag comes from the user's record of packs
 * already displayed.
 */
package com.quatera.moo.scene.home_limited.model;

import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.scene.home_limited.HomeLimitedLogic;

import java.util.concurrent.TimeUnit;

public class CellModel {

	private final GameData gameData;
	public final CoordinatePack pack;

	public CellModel(GameData gameData, CoordinatePack pack) {
		this.gameData = gameData;
		this.pack = pack;
	}

	public class RemainingTime {
		private final long count;
		public final String unit;

		private RemainingTime(long count, String unit) {
			this.count = count;
			this.unit = unit;
		}

		public String getCountText() {
			return Long.toString(this.count);
		}
	}

	/**
	 * Reads the first item of the pack, so the pack must hold at least one item.
	 */
	public int getIconDecoType() {
		return this.pack.homeItemSets.items[0].type;
	}

	public int getIconDecoId() {
		return this.pack.homeItemSets.items[0].id;
	}

	/**
	 * Counts down to endDate (in seconds) plus one extra minute and reports only the largest unit
	 * that is nonzero. With 91 minutes left, the day count is 0, the hour count is 1, and the
	 * result is 1 hour. With 30 seconds left the extra minute makes it 90 seconds, which gives 1
	 * minute. Once the end has passed, every count is zero or negative, so the result is 0
	 * minutes.
	 */
	public RemainingTime getRemainingTime() {
		final long currentTime = System.currentTimeMillis();
		final long endMillis = TimeUnit.SECONDS.toMillis(this.pack.endDate) + TimeUnit.MINUTES.toMillis(1L);
		final long left = currentTime - endMillis;
		final long days = TimeUnit.MILLISECONDS.toDays(-left);
		if (days > 0L) {
			return new RemainingTime(days, LocalizeHolder.INSTANCE.getText("w_day", ""));
		}
		// This line runs only when the day count is 0, so subtracting the days removes nothing and
		// hours always stays under 24.
		final long hours = TimeUnit.MILLISECONDS.toHours(-left - TimeUnit.DAYS.toMillis(days));
		if (0 < hours && hours < 24L) {
			return new RemainingTime(hours, LocalizeHolder.INSTANCE.getText("w_hr", ""));
		}
		final long minutes = TimeUnit.MILLISECONDS.toMinutes(-left - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours));
		if (0 < minutes && minutes < 60L) {
			return new RemainingTime(minutes, LocalizeHolder.INSTANCE.getText("w_min", ""));
		}
		return new RemainingTime(0L, LocalizeHolder.INSTANCE.getText("w_min", ""));
	}

	public boolean isHeld() {
		return HomeLimitedLogic.isHeld(this.pack, System.currentTimeMillis());
	}

	/**
	 * Stays true until the pack's id is added to displayed_coordinate_packs.
	 */
	public boolean isNew() {
		return !this.gameData.userData.displayed_coordinate_packs.contains(this.pack.id);
	}
}
