/*
 * Shows the live ranking tab. The title area has two arrows that cycle through the lists from
 * getRankingListTop300, getRankingListFriend and getRankingListBorder. Below it, a vertical scroll
 * holds one button per ranking row, and a fixed row for the player sits at the bottom. init builds
 * the title, wraps listGroup in the scroll pane, builds the footer and fills the list, so sortName
 * and scroll exist before refresh first runs. Each refresh disposes the previous row buttons and
 * removes them from autoDisposables before building new ones. refreshPoint replaces the player's
 * own row with a freshly built one.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class RankingListTabObject extends AbstractTabContent {
	/**
	 * The scroll pane shows listGroup. It is created in init and reused by every refresh.
	 */
	ScrollPaneV scroll;

	public RankingListTabObject(RankingEventScene scene, Group parentGroup) {
		super(scene, parentGroup);
		this.rootStage = scene.rootStage;
	}

	/**
	 * The event end time label shown under the title banner.
	 */
	EventEndTime eventEndTime;

  @Override
	public void init() {
		initTitle();

		addActor(scroll = new ScrollPaneV(scene.rootStage, listGroup));
		// The viewport is 15 narrower and 190 shorter than the tab. Its bottom sits at y 90, so it
		// stays clear of the own-rank row in the footer.
		scroll.setSize(getWidth() - 15, getHeight() - 190);
		scroll.setPosition(0, 90, Align.bottomLeft);

		initFooter();
		refresh();
	}

  @Override
  public void dispose(){
    super.dispose();
    // Empties the row container after the base disposal has run.
    listGroup.clear();

  }

  @Override
	public void onShowScene() {

	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event02", "");
	}

	TextObject sortName;
	/**
	 * Chooses the list that refresh loads: 1 is friends, 2 is border, and 0 or any other value
	 * falls to the default top list. The arrow handlers keep it in the range 0..2.
	 */
	int sortType;
	private void initTitle() {
		TextureAtlas atlas = scene.rootStage.assetManager.get("image/event.txt");
		TextureAtlas commonAtlas = scene.rootStage.assetManager.get("image/common.txt");

		AtlasImage image = new AtlasImage(atlas.findRegion("limiteve_banner02"));
		addActor(image);
		PositionUtil.setCenter(image, 0, 190);
		image.setScale(750f / image.getWidth());

		AtlasImage image3 = new AtlasImage(atlas.findRegion("limiteve_sort_base"));
		addActor(image3);
		PositionUtil.setCenter(image3, 240, 180);
		image3.setColor(1, 1, 1, 0.7f);
		// The sort background is drawn at 70% opacity and squashed to 0.8 by 0.7.
		image3.setScale(0.8f, 0.7f);
		AtlasImage image4 = new AtlasImage(commonAtlas.findRegion("common_icon_base7"));
		AtlasImage image5 = new AtlasImage(commonAtlas.findRegion("common_icon_base7"));
		// Both images use the same region. image5 is added first, offset by (3, -3) and tinted
		// half-transparent black, so it draws behind image4 as a drop shadow.
		addActor(image5);
		addActor(image4);
		PositionUtil.setCenter(image5, 243, 177);
		PositionUtil.setCenter(image4, 240, 180);
		image5.setColor(0, 0, 0, 0.5f);
		image5.setScale(0.8f, 0.4f);
		image4.setScale(0.8f, 0.4f);

		String text = LocalizeHolder.INSTANCE.getText("ranking_event08", "");
		sortName = new TextObject(rootStage, 128, 32);
		autoDisposables.add(sortName);
		sortName.setColor(Color.BLACK);
		sortName.setText(text, 18, 0, -1);
		addActor(sortName);
		PositionUtil.setCenter(sortName, 240, 180);

		// Steps back through the lists and wraps: from 0 the value goes to -1 and is reset to 2.
		ArrowButton backward = new ArrowButton(rootStage) {
			@Override
			public void onClick() {
				sortType--;
				if (sortType < 0) {
					sortType = 2;
				}
				refresh();
			}
		};
		backward.setScale(0.2f);
		addActor(backward);
		PositionUtil.setCenter(backward, 155, 180);

		// Steps forward through the lists and wraps: from 2 the value goes to 3 and is reset to 0.
		ArrowButton forward = new ArrowButton(rootStage) {
			@Override
			public void onClick() {
				sortType++;
				if (sortType > 2) {
					sortType = 0;
				}
				refresh();
			}
		};
		forward.setScale(0.2f);
		addActor(forward);
		// The forward arrow is the same button flipped, so it points the other way.
		forward.setFlip(true);
		PositionUtil.setCenter(forward, 325, 180);

		AtlasImage image2 = new AtlasImage(atlas.findRegion(getLangResourceName("limiteve_tex03")));
		addActor(image2);
		PositionUtil.setCenter(image2, 0, 190);
		image2.setScale(0.75f);

    // The end time goes just below the banner at y 160 and is tracked in autoDisposables so its
    // text object is released with the tab.
    eventEndTime = new EventEndTime(rootStage, scene.rankingEventInfo);
    autoDisposables.add(eventEndTime);
    addActor(eventEndTime);
    PositionUtil.setCenter(eventEndTime, 0, 160);

	}

	private void initFooter() {
		TextureAtlas atlas = scene.rootStage.assetManager.get("image/event.txt");

		AtlasImage image6 = new AtlasImage(atlas.findRegion("limiteve_base_line"));
		addActor(image6);
		PositionUtil.setCenter(image6, 0, -148);
		image6.setScale(800f / image6.getWidth());
		image6.setColor(1, 1, 1, 0.75f);

		addOwnRankingRowButton();
	}

	private RankingRowButton ownRankingRowButton;

	/**
	 * Builds the player's own row from game data: the rank comes from getRankEventInfo, and code,
	 * name, point and icon come from the stored profile and event data. The row is added as a
	 * disabled button anchored 10 above the bottom. The method returns the button it replaces,
	 * which is null on the first call from initFooter.
	 */
	private RankingRowButton addOwnRankingRowButton() {
		RankingEventManager.RankingRowData own = new RankingEventManager.RankingRowData();
		own.rank = RankingEventManager.getRankEventInfo(rootStage.gameData).rank;
		own.code = rootStage.gameData.coreData.code;
		own.name = rootStage.gameData.coreData.user_name;
    own.point = rootStage.gameData.userData.ranking_event_data.point;
    own.iconId = ProfileManager.getUsingIconId(rootStage.gameData);

    RankingRow rankingRow = new RankingRow(scene, this, own, 0);
		// The own row gets an empty code array, unlike list rows, which receive every other
		// player's code.
		RankingRowButton button = RankingRowButton.newInstance(rootStage, rankingRow, scene, Array.of(String.class));

		button.setEnabled(false);
		autoDisposables.add(button);
		addActor(button);
		PositionUtil.setAnchor(button, Align.bottom, 0, 10);

		// The pale yellow tint is applied to the row, not the button, which sets the player's
		// entry apart from list entries.
		rankingRow.setColor(0.972549f, 0.90588236f, 0.6666667f, 1f);

		RankingRowButton old = ownRankingRowButton;
		ownRankingRowButton = button;
		return old;
	}

	RootStage rootStage;
	int rankingType = 0;
	/**
	 * The row container is created when the field is initialized, so init can hand it to the
	 * scroll pane before any row exists.
	 */
	Group listGroup = new Group();

	public void refresh() {
		Array<RankingEventManager.RankingRowData> rankingList;
		String text;

		switch (sortType) {
			case 1:
				text = LocalizeHolder.INSTANCE.getText("ranking_event09", "");
				rankingList = RankingEventManager.getRankingListFriend(rootStage.gameData);
				break;
			case 2:
				text = LocalizeHolder.INSTANCE.getText("ranking_event11", "");
				rankingList = RankingEventManager.getRankingListBorder(rootStage.gameData);
				break;
			default:
				text = LocalizeHolder.INSTANCE.getText("ranking_event08", "");
				rankingList = RankingEventManager.getRankingListTop300(rootStage.gameData);
		}

		sortName.setText(text, 18, 0, -1);

		// The scroll position is reset to the top and applied at once, and the container is
		// detached while its children are replaced.
		scroll.setScrollY(0);
		scroll.updateVisualScroll();
		scroll.setActor(null);
		// The loop walks a copy of the children, so disposing buttons cannot disturb the
		// iteration. Each button is removed from autoDisposables before it is disposed, so the
		// list no longer holds it.
		for (Actor a : new Array<Actor>(listGroup.getChildren())) {
			if (a instanceof RankingRowButton) {
				autoDisposables.removeValue((RankingRowButton) a, true);
				((RankingRowButton) a).dispose();
			}
		}
		listGroup.clear();

		// Each row takes 80 units of height, and short lists are stretched to the viewport. For
		// example, 3 rows need 240, which is raised to the scroll height if the viewport is
		// taller.
		float height = rankingList.size * 80;
		if (height < scroll.getHeight()) {
			height = scroll.getHeight();
		}
		listGroup.setSize(750, height);
		// The container is sized before it is reattached, so the scroll pane measures the new
		// height.
		scroll.setActor(listGroup);

		int i = 0;
		Array<String> clientCodeWithOutOwn = getClientCodeArrayWithOutOwn(rankingList);
		for (RankingEventManager.RankingRowData rankingData : rankingList) {
			// The fourth argument grows by 0.016 per row: row 0 gets 0, and row 10 gets 0.16.
			final RankingRow rankingRow = new RankingRow(scene, this, rankingData, i * 0.016f);
			RankingRowButton button = RankingRowButton.newInstance(rootStage, rankingRow, scene, clientCodeWithOutOwn);

			// Only the player's own entry is disabled, matched by comparing codes with equals.
			button.setEnabled(!rankingData.code.equals(scene.rootStage.gameData.coreData.code));
			autoDisposables.add(button);
			listGroup.addActor(button);

			// Rows hang from the top at a 25 offset. Row 0 is at -10 and row 2 at -170, 80 apart.
			PositionUtil.setAnchor(button, Align.top, 25, -10 - i * 80);

			i++;
		}
	}

	/**
	 * Collects the codes of all listed rows in order, then drops the player's own code.
	 */
	private Array<String> getClientCodeArrayWithOutOwn(Array<RankingEventManager.RankingRowData> rankingList) {
		Array<String> clientCodes = new Array<String>();
		for (RankingEventManager.RankingRowData rankingData : rankingList) {
			clientCodes.add(rankingData.code);
		}
		// With identity set to false, removeValue compares by equals and removes only the first
		// match. If a code appeared twice, one copy would remain.
		clientCodes.removeValue(rootStage.gameData.coreData.code, false);
		return clientCodes;
	}

	@Override
	public void refreshFollowStatus() {
		// Only children that are RankingRowButton are refreshed; any other actor in the group is
		// skipped.
		for (Actor a : listGroup.getChildren()) {
			if (!(a instanceof RankingRowButton)) {
				continue;
			}

			RankingRowButton b = (RankingRowButton) a;
			b.refreshFollowStatus();
		}
	}

	@Override
	public void refreshPoint() {
		// The new own row is added before the old one is removed. The old button is taken out of
		// autoDisposables and disposed here.
		final RankingRowButton old = addOwnRankingRowButton();
    // The own row is swapped only when a previous one exists. After initFooter has run, that is
    // always the case.
    if(old != null) {
      removeActor(old);
      autoDisposables.removeValue(old, true);
      old.dispose();
    }
	}
}
