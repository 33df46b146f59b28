/*
 * Builds the party campaign info window. It loads the campaign atlas synchronously, stacks a
 * background, a language-specific base image and localized text rows onto one group, and refreshes
 * a countdown once a second. The end date, campaign duration, preparation time and ruby cost come
 * from PartyManager using the current game data, and are formatted into localized strings. The
 * nested RemainingTime component picks a day, hour or minute unit from the time left and
 * re-anchors its three texts for each language. The atlas loaded in init is unloaded in dispose.
 * The whole scene is shrunk when the window is taller than the game area allows.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PartyCampaignInfoScene extends SceneObject {

	public PartyCampaignInfoScene(RootStage root) {
		super(root);
	}

	@Override
	protected void init(Group fill) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_CAMPAIGN);
		// finishLoading blocks until every queued asset is loaded, so the get below finds the
		// campaign atlas.
		rootStage.assetManager.finishLoading();
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.PARTY_CAMPAIGN, TextureAtlas.class);

		Group fullWindow = new Group();
		contentLayer.addActor(fullWindow);

		// Only the campaign set is requested above, so the sale window atlas must already be
		// loaded here; AssetManager.get throws for an asset that is not loaded.
		TextureAtlas atlas2 = rootStage.assetManager.get("image/sale_window.txt");
		AtlasImage background = new AtlasImage(atlas2.findRegion("sale_window"));
		background.setScale(0.95f);
		fullWindow.addActor(background);
		// A Group takes no size from its children, so the window gets the background's scaled
		// size. adjustScaleToGameHeight later reads this height.
		fullWindow.setSize(background.getWidth() * 0.95f, background.getHeight() * 0.95f);
		PositionUtil.setCenter(background, 0, 0);

		// The region name depends on the session language, so each Lang needs a matching base
		// region in the campaign atlas.
		AtlasImage baseImage = new AtlasImage(atlas.findRegion(getBaseRegionName(rootStage.gameData.sessionData.lang)));
		// Dividing by PARTY_CAMPAIGN_SCALE makes 0.77 relative to that constant rather than to the
		// raw region size. The cloud below does the same with 0.85.
		baseImage.setScale(0.77f / TextureAtlasConstants.PARTY_CAMPAIGN_SCALE);
		fullWindow.addActor(baseImage);
		PositionUtil.setCenter(baseImage, 0, 10);

		PositionUtil.setCenter(fullWindow, 0, -30);

		// campaign details
		{
			TextObject text = new TextObject(rootStage, 512, 64);
			text.setFont(1);
			text.setText(LocalizeHolder.INSTANCE.getText("pcam_info_text1"), 18, 0, Color.BLACK, -1);
			fullWindow.addActor(text);
			PositionUtil.setCenter(text, -60, 85);
			// Each TextObject goes into autoDisposables. The dispose override here only unloads
			// the atlas, so a text left off that list is not disposed by this class.
			autoDisposables.add(text);
		}

		// remaining time
		{
			AtlasImage cloud = new AtlasImage(atlas.findRegion("pcam_info_cloud"));
			cloud.setScale(0.85f / TextureAtlasConstants.PARTY_CAMPAIGN_SCALE);
			fullWindow.addActor(cloud);
			PositionUtil.setCenter(cloud, 90, 84);
			// The Thai cloud is widened and shifted after centering, so the adjustment is added on
			// top of the shared position.
			if (rootStage.gameData.sessionData.lang == Lang.TH) {
				cloud.setScaleX(cloud.getScaleX() * 1.25f);
				cloud.moveBy(8, 0);
			}
		}

		// RemainingTime is centered at the same offset as the cloud so it sits on it.
		fullWindow.addActor(remainingTime = new RemainingTime(rootStage));
		PositionUtil.setCenter(remainingTime, 90, 84);
		autoDisposables.add(remainingTime);
		// The loop is attached to the scene itself and first fires after one second;
		// RemainingTime.init supplies the value shown before that.
		addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
			@Override
			public void run() {
				remainingTime.update();
			}
		}))));

		// end date
		{
			TextObject text = new TextObject(rootStage, 1024, 64);
			text.setFont(1);

			TimeZone tz = rootStage.environment.getTimeZone();
			// The ":/" separators let the split below yield five parts in the zone from
			// environment: year, month and day unpadded, then hour and minute zero-padded. These
			// fill the placeholders of pcam_info_text5.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy:/M:/d:/HH:/mm");
			sdf.setTimeZone(tz);
			final long campaignEndDate = PartyManager.getPartyCampaignEndDate(rootStage.gameData);
			String s = sdf.format(new Date(campaignEndDate));
			String[] value = s.split(":/");
			text.setText(LocalizeHolder.INSTANCE.getText("pcam_info_text5", value), 18, 0, Color.BLACK, -1);
			fullWindow.addActor(text);
			PositionUtil.setCenter(text, 0, 47.5f);
			autoDisposables.add(text);
		}

		{
			TextObject text = new TextObject(rootStage, 512, 64);
			text.setFont(1);
			text.setText(LocalizeHolder.INSTANCE.getText("pcam_info_text6"), 20, 4, ColorConstants.SHORT_COLOR, -1);
			fullWindow.addActor(text);
			PositionUtil.setCenter(text, 100, 5);
			autoDisposables.add(text);
		}
		// Passing true zero-pads the hour field, for example 90 minutes becomes "01:30".
		String shortTime = toTimeString(PartyManager.getPartyDurationOnCampaign(rootStage.gameData), true);
		{
			TextObject text = new TextObject(rootStage, 512, 64);
			text.setFont(1);
			text.setText(LocalizeHolder.INSTANCE.getText("pcam_info_text7", shortTime), 20, 4, ColorConstants.SHORT_COLOR, -1);
			fullWindow.addActor(text);
			PositionUtil.setCenter(text, 270, 5);
			autoDisposables.add(text);
		}

		// preparation time
		{
			TextObject text = new TextObject(rootStage, 512, 64);
			text.setFont(1);
			text.setText(LocalizeHolder.INSTANCE.getText("pcam_info_text8"), 20, 4, ColorConstants.SHORT_COLOR, -1);
			fullWindow.addActor(text);
			PositionUtil.setCenter(text, 100, -50.5f);
			autoDisposables.add(text);
		}
		// Passing false leaves the hour unpadded, for example 90 minutes becomes "1:30".
		String shortCampaignDuration = toTimeString(PartyManager.getPartyPreparationDurationOnCampaign(rootStage.gameData), false);
		{
			TextObject text = new TextObject(rootStage, 512, 64);
			text.setFont(1);
			text.setText(LocalizeHolder.INSTANCE.getText("pcam_info_text9", shortCampaignDuration), 20, 4, ColorConstants.SHORT_COLOR, -1);
			fullWindow.addActor(text);
			PositionUtil.setCenter(text, 270, -50.5f);
			autoDisposables.add(text);
		}

		// ruby cost
		{
			TextObject text = new TextObject(rootStage, 512, 64);
			text.setFont(1);
			text.setText(LocalizeHolder.INSTANCE.getText("pcam_info_text10"), 20, 4, ColorConstants.SHORT_COLOR, -1);
			fullWindow.addActor(text);
			PositionUtil.setCenter(text, 100, -104);
			autoDisposables.add(text);
		}

		{
			TextObject text = new TextObject(rootStage, 512, 64);
			text.setFont(1);
			text.setText(LocalizeHolder.INSTANCE.getText("pcam_info_text11", PartyManager.getRubyCostToMakePartyReady(rootStage.gameData)), 20, 4, ColorConstants.SHORT_COLOR, -1);
			fullWindow.addActor(text);
			PositionUtil.setCenter(text, 270, -104);
			autoDisposables.add(text);
		}

		{
			TextObject text = new TextObject(rootStage, 1024, 64);
			text.setFont(1);
			text.setText(LocalizeHolder.INSTANCE.getText("pcam_info_text12"), 19, 0, Color.BLACK, -1);
			fullWindow.addActor(text);
			PositionUtil.setCenter(text, 0, -156);
			autoDisposables.add(text);
		}

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		autoDisposables.add(closeButton);
		fullWindow.addActor(closeButton);
		closeButton.setScale(0.4f);
		PositionUtil.setAnchor(closeButton, Align.topRight, 10, 10);

		// This must run after all children are added; it compares the height set from the
		// background against the game height.
		adjustScaleToGameHeight(fullWindow);
	}

	/**
	 * Assigned in init and read by the one-second update action.
	 */
	RemainingTime remainingTime;

	private static String getBaseRegionName(Lang l) {
		// For example, Lang.ZH_TW gives "pcam_info_base_zh_tw".
		return "pcam_info_base_" + l.name().toLowerCase();
	}

	private static String toTimeString(long time, boolean emphasizeFirstCharacter) {
		// Time is truncated to whole minutes, and hours are not wrapped at 24. For example,
		// 5,430,000 ms is 90 minutes, which gives hour 1 and minute 30.
		long totalMinute = time / 1000L / 60L;
		int hour = (int) (totalMinute / 60L);
		int minute = (int) (totalMinute % 60L);
		return String.format(emphasizeFirstCharacter ? "%02d:%02d" : "%d:%02d", hour, minute);
	}

	private void adjustScaleToGameHeight(final Group group) {
		// The whole scene is scaled about its center, not just the group. For example, with 600
		// available and a window 750 tall, the scale is 0.8. Content is then shifted down 15.5.
		// Windows that fit are left unchanged.
		final float AVAILABLE_HEIGHT = RootStage.GAME_HEIGHT - 80f;
		if (group.getHeight() > AVAILABLE_HEIGHT) {
			float adjustScale = AVAILABLE_HEIGHT / group.getHeight();
			setScale(adjustScale);
			setOrigin(Align.center);
			// Listeners on fill are cleared only in this shrink branch.
			fill.clearListeners();
			contentLayer.moveBy(0, -15.5f);
		}
	}

	@Override
	protected void dispose() {
		// Balances the loadTextureAtlas call at the start of init.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_CAMPAIGN);
	}

	/**
	 * Shows the time left as a fixed label followed by a red number and a unit word. Only the
	 * largest nonzero unit is shown.
	 */
	private static class RemainingTime extends AbstractComponent {
		public RemainingTime(RootStage rootStage) {
			this.rootStage = rootStage;
			remainText = new TextObject(rootStage, 256, 64);
			remainText.setFont(1);
			remainText.setColor(Color.BLACK);
			remainText.setText(LocalizeHolder.INSTANCE.getText("pcam_info_text13"), 19, 6, -1);
			remainUnit = new TextObject(rootStage, 256, 64);
			remainUnit.setFont(1);
			remainUnit.setColor(Color.BLACK);
			remainUnit.setText("", 1, 0, -1);
			remainNumber = new TextObject(rootStage, 256, 64);
			remainNumber.setFont(2);
			remainNumber.setColor(Color.RED);
			remainNumber.setText("", 1, 0, -1);
		}

		private final RootStage rootStage;
		private final TextObject remainText;
		private final TextObject remainUnit;
		private final TextObject remainNumber;

		@Override
		public void init() {
			// The fixed size gives the bottom-left and bottom-right anchors used by the show
			// methods a frame to align to.
			setSize(100, 50);
			addActor(remainText);
			addActor(remainUnit);
			addActor(remainNumber);
			// Draws the first value right away, so the countdown does not wait for the first
			// one-second tick.
			update();
		}

		@Override
		public void dispose() {
			// Its three texts are created in the constructor and never passed to autoDisposables,
			// so they are freed here.
			super.dispose();
			remainText.dispose();
			remainUnit.dispose();
			remainNumber.dispose();
		}

		public void update() {
			// Adding one minute rounds the count up. At 30 s before the end, remaining is 90 s, so
			// "1" minute shows; 0 appears only once the end time has passed.
			long remainingTime = PartyManager.getPartyCampaignEndDate(rootStage.gameData) + 60000L - System.currentTimeMillis();
			int days = (int) (remainingTime / (24 * 60 * 60 * 1000L));
			// A time of 1 day 23 h shows just 1 day.
			if (days > 0) {
				showDay(days);
				return;
			}
			// The day branch has already returned for any positive days, so days here is zero or
			// negative.
			remainingTime -= days * 24 * 60 * 60 * 1000;
			int hours = (int) (remainingTime / (60 * 60 * 1000L));
			// For example, 2 h 30 min before the end gives 2 h 31 min after the added minute, so 2
			// hours is shown.
			if (hours > 0 && hours < 24) {
				showHour(hours);
				return;
			}
			remainingTime -= hours * 60 * 60 * 1000;
			int minutes = (int) (remainingTime / (60 * 1000L));
			if (minutes > 0 && minutes < 60) {
				showMinute(minutes);
				return;
			}
			// Reached when less than a minute remains after the added minute, or when the time is
			// negative, so an expired campaign shows 0 minutes.
			showMinute(0);
		}

		/**
		 * The anchor offsets are tuned per language, because the label and unit widths differ.
		 * Each show method sets the text and then repositions all three objects.
		 */
		private void showDay(int val) {
			remainNumber.setText(String.valueOf(val), 20f, Align.topLeft, -1);
			remainUnit.setText(LocalizeHolder.INSTANCE.getText("pcam_info_text2"), 19f, Align.topLeft, -1);
			if (rootStage.gameData.sessionData.lang == Lang.JA) {
				PositionUtil.setAnchor(remainText, Align.bottomLeft, 10, 16);
				PositionUtil.setAnchor(remainNumber, Align.bottomRight, -28, 12);
				PositionUtil.setAnchor(remainUnit, Align.bottomRight, -6, 15);
			} else if (rootStage.gameData.sessionData.lang == Lang.ZH_TW) {
				PositionUtil.setAnchor(remainText, Align.bottomLeft, -2, 17);
				PositionUtil.setAnchor(remainNumber, Align.bottomRight, -22, 14.5f);
				PositionUtil.setAnchor(remainUnit, Align.bottomRight, 4, 17);
			} else if (rootStage.gameData.sessionData.lang == Lang.TH) {
				PositionUtil.setAnchor(remainText, Align.bottomLeft, -8, 16);
				PositionUtil.setAnchor(remainNumber, Align.bottomRight, -15, 14);
				PositionUtil.setAnchor(remainUnit, Align.bottomRight, 25, 15);
			} else {
				PositionUtil.setAnchor(remainText, Align.bottomLeft, -2.5f, 16);
				PositionUtil.setAnchor(remainNumber, Align.bottomRight, -36, 14);
				PositionUtil.setAnchor(remainUnit, Align.bottomRight, 4, 15);
			}
		}

		private void showHour(int hours) {
			remainNumber.setText(String.valueOf(hours), 20f, Align.topLeft, -1);
			remainUnit.setText(LocalizeHolder.INSTANCE.getText("pcam_info_text3"), 19f, Align.topLeft, -1);
			if (rootStage.gameData.sessionData.lang == Lang.JA) {
				PositionUtil.setAnchor(remainText, Align.bottomLeft, 2, 16);
				PositionUtil.setAnchor(remainNumber, Align.bottomRight, -40, 12);
				PositionUtil.setAnchor(remainUnit, Align.bottomRight, 0, 15);
			} else if (rootStage.gameData.sessionData.lang == Lang.ZH_TW) {
				PositionUtil.setAnchor(remainText, Align.bottomLeft, -9, 17);
				PositionUtil.setAnchor(remainNumber, Align.bottomRight, -30, 14.5f);
				PositionUtil.setAnchor(remainUnit, Align.bottomRight, 8, 17);
			} else if (rootStage.gameData.sessionData.lang == Lang.TH) {
				PositionUtil.setAnchor(remainText, Align.bottomLeft, -12.5f, 16);
				PositionUtil.setAnchor(remainNumber, Align.bottomRight, -21, 14);
				PositionUtil.setAnchor(remainUnit, Align.bottomRight, 34, 15);
			} else {
				PositionUtil.setAnchor(remainText, Align.bottomLeft, 3, 16);
				PositionUtil.setAnchor(remainNumber, Align.bottomRight, -30, 14);
				PositionUtil.setAnchor(remainUnit, Align.bottomRight, -1, 15);
			}
		}

		private void showMinute(int minutes) {
			// Japanese and Thai use the same offsets as showDay. ZH_TW and the default case differ
			// slightly.
			remainUnit.setText(LocalizeHolder.INSTANCE.getText("pcam_info_text4"), 19f, Align.topLeft, -1);
			remainNumber.setText(String.valueOf(minutes), 20f, Align.topLeft, -1);
			if (rootStage.gameData.sessionData.lang == Lang.JA) {
				PositionUtil.setAnchor(remainText, Align.bottomLeft, 10, 16);
				PositionUtil.setAnchor(remainNumber, Align.bottomRight, -28, 12);
				PositionUtil.setAnchor(remainUnit, Align.bottomRight, -6, 15);
			} else if (rootStage.gameData.sessionData.lang == Lang.ZH_TW) {
				PositionUtil.setAnchor(remainText, Align.bottomLeft, -8.5f, 17);
				PositionUtil.setAnchor(remainNumber, Align.bottomRight, -30, 14.5f);
				PositionUtil.setAnchor(remainUnit, Align.bottomRight, 8.5f, 17);
			} else if (rootStage.gameData.sessionData.lang == Lang.TH) {
				PositionUtil.setAnchor(remainText, Align.bottomLeft, -8, 16);
				PositionUtil.setAnchor(remainNumber, Align.bottomRight, -15, 14);
				PositionUtil.setAnchor(remainUnit, Align.bottomRight, 25, 15);
			} else {
				PositionUtil.setAnchor(remainText, Align.bottomLeft, -2, 16);
				PositionUtil.setAnchor(remainNumber, Align.bottomRight, -34, 14);
				PositionUtil.setAnchor(remainUnit, Align.bottomRight, 4, 15);
			}
		}
	}
}
