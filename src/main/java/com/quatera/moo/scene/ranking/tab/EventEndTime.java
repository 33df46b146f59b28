/*
 * Shows when a ranking event ends, as one centered line of bold, edged blue text whose width is
 * capped at 512. init builds the text object and must run before dispose, because dispose releases
 * the object that init creates.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.ranking.AbstractTabContent;

import java.util.TimeZone;

public class EventEndTime extends AbstractComponent {
	private final RootStage rootStage;
	private final RankingEventManager.RankingEventInfo info;

	public EventEndTime(RootStage rootStage, RankingEventManager.RankingEventInfo info) {
		this.rootStage = rootStage;
		this.info = info;
	}

	@Override
	public void init() {
		final TimeZone timeZone = rootStage.environment.getTimeZone();
		// info.end is treated as a millisecond timestamp. It is formatted as month/day hour:minute
		// in the environment's time zone and then substituted into the localized template.
		final String text = LocalizeHolder.INSTANCE.getText("ranking_event01",
				DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, info.end));
		textObject = new BoldEdgingTextObject(rootStage, 512, 32);
		textObject.setFont(1);
		textObject.setColor(AbstractTabContent.TEXT_BLUE_COLOR);
		textObject.setEdgeColor(Color.WHITE);
		textObject.setText(text, 18f, 0, -1);
		addActor(textObject);
		// The text is centered on this component's origin, so whoever places the component decides
		// where the text appears.
		PositionUtil.setCenter(textObject, 0, 0);
	}

	BoldEdgingTextObject textObject;

	@Override
	public void dispose(){
		textObject.dispose();
	}
}
