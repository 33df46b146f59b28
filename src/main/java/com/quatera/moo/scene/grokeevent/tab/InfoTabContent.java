/*
 * Builds the event's information tab as two sections, the upper one first and then the lower one.
 * The upper section has a banner, a title image whose region name goes through
 * getLangResourceName, and a map with the event start time written over it. The lower section has
 * two decorations near the bottom edge. Every image comes from the same event atlas. onShowScene
 * does nothing, so the tab stays as init built it.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.scene.grokeevent.AbstractTabContent;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;

public class InfoTabContent extends AbstractTabContent {

	CharaImage charaImage;
	BoldEdgingTextObject rankingText, rankingPoint;

	public InfoTabContent(GrokeEventScene parent) {
		super(parent);
	}

	@Override
	public void init() {
		initMap();
		initUnder();
	}

	@Override
	public void onShowScene() {
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("groke_event1");
	}

	private void initMap() {
		final TextureAtlas eventAtlas = parent.rootStage.assetManager.get("image/event.txt");
		AtlasImage banner = new AtlasImage(eventAtlas.findRegion("limiteve_banner01"));
		addActor(banner);
		PositionUtil.setCenter(banner, 0, 180);
		// 770 is an int but getWidth() is a float, so this is float division and the banner's
		// drawn width becomes 770: a 385-wide region gets scale 2.0.
		banner.setScale(770 / banner.getWidth());

		AtlasImage title = new AtlasImage(eventAtlas.findRegion(getLangResourceName("limiteve_tex06")));
		addActor(title);
		PositionUtil.setCenter(title, 0, 170);
		title.setScale(0.8f);

        AtlasImage mapImage = new AtlasImage(eventAtlas.findRegion("limiteve_map"));
		addActor(mapImage);
		PositionUtil.setCenter(mapImage, 0, -50);
		// The map is scaled to a drawn width of 720 in the same way: a 360-wide region gets scale
		// 2.0.
		mapImage.setScale(720 / mapImage.getWidth());

		// The start time is stored in seconds and is multiplied by 1000 into milliseconds before
		// it is formatted in the environment's time zone.
		String dateStr = DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", parent.rootStage.environment.getTimeZone(), getEventModel().getStartDate() * 1000L);
		String text = LocalizeHolder.INSTANCE.getText("groke_event37",dateStr);

		BoldEdgingTextObject startDateText = new BoldEdgingTextObject(parent.rootStage, 1024, 32);
		// Only this text object is added to autoDisposables; the images use regions of the shared
		// event atlas.
		autoDisposables.add(startDateText);
		startDateText.setColor(GrokeEventConstants.TEXT_BLUE_COLOR);
		startDateText.setEdgeColor(Color.WHITE);
		startDateText.setFont(1);
		startDateText.setText(text, 22f, 0, -1);
		addActor(startDateText);
		// The text uses the map's centre offset (0, -50), so it sits on top of the map, which was
		// added earlier.
		PositionUtil.setCenter(startDateText, 0, -50);
	}

	private void initUnder() {
		final TextureAtlas eventAtlas = parent.rootStage.assetManager.get("image/event.txt");

		AtlasImage deco03 = new AtlasImage(eventAtlas.findRegion("limiteve_deco03"));
		addActor(deco03);
		// The two decorations mirror each other at -250 and +250 from the bottom anchor, each
		// raised by 10 and scaled to 0.8.
		PositionUtil.setAnchor(deco03, Align.bottom, -250, 10);
		deco03.setScale(0.8f);

		AtlasImage deco02 = new AtlasImage(eventAtlas.findRegion("limiteve_deco02"));
		addActor(deco02);
		PositionUtil.setAnchor(deco02, Align.bottom, 250, 10);
		deco02.setScale(0.8f);
	}
}
