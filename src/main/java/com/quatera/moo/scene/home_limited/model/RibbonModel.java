/*
 * Builds the scrolling ribbon lines for packs on sale now. Each line joins the pack title, the
 * event-period label and the end-date text, all taken from HomeLimitedLogic with one shared clock
 * reading for the sale check.
 */
package com.quatera.moo.scene.home_limited.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.scene.home_limited.HomeLimitedLogic;

import java.util.TimeZone;

public class RibbonModel {
	private final GameData gameData;

	public RibbonModel(GameData gameData) {
		this.gameData = gameData;
	}

	/**
	 * Packs that are not on sale are skipped before the size check. The loop stops at the next
	 * pack on sale once three lines exist, so the result holds 0 to 3 lines in session order.
	 */
	public Array<String> createTexts(TimeZone timezone) {
		final Array<String> list = new Array<>(true, 3, String.class);
		final Lang lang = this.gameData.sessionData.lang;
		final String eventPeriodText = LocalizeHolder.INSTANCE.getText("w_event_period");
		final long currentTimeMillis = System.currentTimeMillis();
		for (CoordinatePack pack : this.gameData.sessionData.coordinatePacks) {
			if (!HomeLimitedLogic.isHeld(pack, currentTimeMillis)) {
				continue;
			}
			if (3 <= list.size) {
				break;
			}
			list.add(new StringBuilder(pack.getTitle(lang))
					.append(" ")
					.append(eventPeriodText)
					.append(" ")
					.append(getEndDateText(pack, timezone))
					.toString());
		}
		return list;
	}

	private String getEndDateText(CoordinatePack pack, TimeZone timezone) {
		return HomeLimitedLogic.getEndDateText(pack, timezone, System.currentTimeMillis());
	}

}
