/*
 * Shows an event's end time as one centred line of bold blue text with a white edge, built from a
 * localized template. The constructor only stores the stage and the end time. init builds and adds
 * the text actor, and dispose releases it, so init must run before dispose.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.Color;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.scene.ranking.AbstractTabContent;

import java.util.TimeZone;

public class EventEndTime extends AbstractComponent {
	private BoldEdgingTextObject textObject;
	private final RootStage rootStage;
	private final long endDate;

	/**
	 * endDate is taken in seconds; init multiplies it by 1000 before formatting.
	 */
	public EventEndTime(RootStage rootStage, long endDate) {
		this.rootStage = rootStage;
		this.endDate = endDate;
	}

	@Override
	public void init() {
		TimeZone timeZone = rootStage.environment.getTimeZone();
		// The end time is turned into milliseconds (1,000,000,000 s becomes 1,000,000,000,000 ms),
		// formatted as month/day hour:minute in the environment's time zone, and passed as the
		// argument of the localized template.
		String str = LocalizeHolder.INSTANCE.getText("ranking_event01", DatetimeUtils.formatDateAsMilliSec(
				"MM/dd HH:mm", timeZone, endDate * 1000L));
		textObject = new BoldEdgingTextObject(rootStage, 512, 32);
		textObject.setFont(1);
		textObject.setColor(AbstractTabContent.TEXT_BLUE_COLOR);
		textObject.setEdgeColor(Color.WHITE);
		textObject.setText(str, 18f, 0, -1);
		addActor(textObject);
		PositionUtil.setCenter(textObject, 0, 0);
	}

	@Override
	public void dispose() {
		// textObject is only created in init, so dispose depends on init having run first.
		textObject.dispose();
	}
}
