/*
 * Builds the bottom social panel: the social_base image stretched to the game width, five tabs
 * placed above it, and an area for tab contents. Each tab's content is created on its first show,
 * kept in an IntMap by tab index, and shown or hidden by showTab. Badge numbers come from the
 * event and mystery box managers, and update events go to every content created so far.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

public class Social2TabComponent extends AbstractComponent {
	private final IntMap<Social2TabContent> contents = new IntMap<>();
	private final RootStage rootStage;
	private final FarmScene farmScene;
	private final Social2Scene parent;
	private final Social2Model model;
	private Social2Tab[] tabs  = new Social2Tab[5];
	float scale;
	private Group contentArea;
	private Social2TabContent showingTab;

	public Social2TabComponent(RootStage rootStage, FarmScene farmScene, Social2Scene parent, Social2Model model) {
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		this.parent = parent;
		this.model = model;
	}

	@Override
	public void init() {
		TextureAtlas.AtlasRegion base = ((TextureAtlas) rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2)).findRegion("social_base");
		// The panel is stretched to the game width and keeps its aspect ratio; for example, a
		// region half the game width gives scale 2 and doubles the height.
		scale = (float) RootStage.GAME_WIDTH / base.getRegionWidth();
		this.setSize(RootStage.GAME_WIDTH, base.getRegionHeight() * scale);
		Logger.debug("social2 scale=" + scale);
		Logger.debug("social2 height=" + getHeight());


		// Without sensor housing the offset is 0; otherwise the tabs move left by the housing
		// offset plus 5.
		float calced_offset = calcIPhoneXOffsetX();
		for (int i = 0; i < 5; i++) {
			Social2Tab tab = new Social2Tab(rootStage, this, i);
			addActor(tab);
			// Tab i is centered at x = 480 + 120 * i, so from 480 for tab 0 to 960 for tab 4, plus
			// the offset, with its bottom at a height scaled like the base image.
			tab.setPosition(480 + 120 * i + calced_offset, scale * 202.5f * TextureAtlasConstants.SOCIAL2_SCALE, Align.bottom);
			tab.setScale(scale * TextureAtlasConstants.SOCIAL2_SCALE);
			tab.setOrigin(Align.bottom);
			this.tabs[i] = tab;
		}
		// Called only after all five tabs exist, because refreshTabBadges indexes tabs 0 through
		// 4.
		refreshTabBadges();

		AtlasImage baseImage = new AtlasImage(base);
		// Added after the tabs, so the base image is drawn over them.
		addActor(baseImage);
		baseImage.setOrigin(Align.bottomLeft);
		baseImage.setScale(scale);

		// Added last, so tab contents are drawn above the base image.
		addActor(contentArea = new Group());
		contentArea.setSize(this.getWidth(), this.getHeight());

		addListener(new InputListener());

		// Must run after contentArea exists, because showTab adds new content to it.
		showTab(0);
	}

	private static float calcIPhoneXOffsetX() {
		final float sensorHousingOffset = PositionUtil.IPhoneX.getSensorHousingOffset();
		if (sensorHousingOffset == 0) {
			return 0;
		}
		return -sensorHousingOffset - 5;
	}

	public void refreshTabBadges() {
		for (int i = 0; i < 5; i++) {
			// Each tab gets the number from createBadgeNumber; setBadge hides the badge for 0 or
			// -1.
			this.tabs[i].setBadge(createBadgeNumber(i));
		}
	}

	public void updateContents(final Social2Scene.UpdateEvent event, final Social2User user) {
		for (IntMap.Entry<Social2TabContent> content : this.contents) {
			// Only contents already created are updated; a tab first shown later builds its
			// content from current data.
			content.value.update(event, user);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		for (Social2Tab tab : this.tabs) {
			tab.dispose();
		}
		// Only contents created by showTab exist in the map, so tabs never opened have nothing to
		// dispose.
		for (AbstractComponent content : this.contents.values()) {
			content.dispose();
		}
	}

	public void showTab(int index) {
		Logger.debug("show tab index=" + index);
		for (int i = 0; i < tabs.length; i++) {
			Social2Tab tab = tabs[i];
			tab.setSelected(index == i);
		}
		for (AbstractComponent component: contents.values()) {
			component.setVisible(false);
		}
		// Content is created on first show and reused on later shows, so its state stays while the
		// scene lives.
		Social2TabContent content = contents.get(index);
		if (content == null) {
			content = Social2TabManager.createTabContent(rootStage, farmScene, parent, index);
			contents.put(index, content);
			contentArea.addActor(content);
		}
		content.setVisible(true);
		// Remembered so hideShowingTabContent can hide it when the scene is disposed.
		showingTab = content;
	}

	public void hideShowingTabContent() {
		// Stays null only until the first showTab call in init.
		if (showingTab == null) {
			return;
		}
		showingTab.setVisible(false);
	}

	private int createBadgeNumber(final int tabIndex) {
		long currentTimeMillis = System.currentTimeMillis();
		// Tabs 0 to 2 count new helping users while the cargo event is enabled, and otherwise use
		// mystery box counts or the new-follower snapshot; tabs 3 and 4 always show no badge, and
		// any other index gives -1, which setBadge hides.
		switch (tabIndex) {
		case 0:
			if (GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
				return GrokeEventDataManager.getNewHelpingRecommendedUsers(rootStage.gameData).size;
			}
			return MysteryBoxManager.badgeOsusumeNum(rootStage.gameData, currentTimeMillis);
		case 1:
			if (GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
				return GrokeEventDataManager.getNewHelpingFollowingUsers(rootStage.gameData).size;
			}
			return MysteryBoxManager.badgeFllowNum(rootStage.gameData, currentTimeMillis);
		case 2:
			if (GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
				return GrokeEventDataManager.getNewHelpingFollowers(rootStage.gameData).size;
			}
			return Social2DataManager.getNewFollowersIdsSnapshot(rootStage.gameData).size;
		case 3:
			return 0;
		case 4:
			return 0;
		}
		return -1;
	}
}
