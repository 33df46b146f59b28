/*
 * Shows the final results tab. It has a banner and a language-specific title, a scroll of buttons
 * for the list from getRankingResultData, and a fixed row for the player built from session data.
 * The layout matches the live ranking tab, but there is no sort switching: refresh is called from
 * init and loads the single result list. onShowScene opens a reward dialog on the popup layer when
 * the reward is not yet received and a reward exists for the current rank.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.RankingEventScene;
import com.quatera.moo.scene.ranking.RankingRewardDialog;

public class RankingResultTabObject extends AbstractTabContent {
	ScrollPaneV scroll;

	public RankingResultTabObject(RankingEventScene scene, Group parentGroup) {
		super(scene, parentGroup);
		this.rootStage = scene.rootStage;
	}

	@Override
	public void init() {
		initTitle();

		addActor(scroll = new ScrollPaneV(scene.rootStage, listGroup));
		// The viewport is 15 narrower and 190 shorter than the tab, with its bottom at y 90, above
		// the own-rank row.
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
		// Show the reward dialog if the reward for the current rank has not been received yet
		if(!RankingEventManager.isReceiveEventReward(rootStage.gameData)) {
		  final RankingEventManager.RankingEventInfo.RankReward rank = RankingEventManager.getCurrentRankReward(rootStage.gameData);
		  // When getCurrentRankReward returns null, no dialog is shown.
		  if(rank != null) {
        final String eventCode = scene.rankingEventInfo.id;
		    final RankingRewardDialog d = new RankingRewardDialog(rootStage, scene, eventCode, rank);
        d.showScene(rootStage.popupLayer);
      }
    }
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event02", "");
	}

	private void initTitle() {
		TextureAtlas atlas = scene.rootStage.assetManager.get("image/event.txt");

		AtlasImage image = new AtlasImage(atlas.findRegion("limiteve_banner03"));
		addActor(image);
		PositionUtil.setCenter(image, 0, 190);
		// The banner is scaled so its width becomes 750; a region 375 wide gets a scale of 2.
		image.setScale(750f / image.getWidth());

		AtlasImage image2 = new AtlasImage(atlas.findRegion(getLangResourceName("limiteve_tex04")));
		addActor(image2);
		PositionUtil.setCenter(image2, 0, 180);
		image2.setScale(0.75f);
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

	/**
	 * Unlike the live tab, the player's rank and points come from sessionData, not from the stored
	 * event data. The row is added once, disabled, and anchored 10 above the bottom.
	 */
	private void addOwnRankingRowButton() {
		RankingEventManager.RankingRowData own = new RankingEventManager.RankingRowData();
		own.name = rootStage.gameData.coreData.user_name;
		own.rank = rootStage.gameData.sessionData.rankingEventRank;
		own.code = rootStage.gameData.coreData.code;
		own.point = rootStage.gameData.sessionData.rankingEventResultPoint;
		own.iconId = ProfileManager.getUsingIconId(rootStage.gameData);

		RankingRow rankingRow = new RankingRow(scene, this, own, 0);
		// The own row gets an empty code array, while list rows receive the codes of all other
		// players.
		RankingRowButton button = RankingRowButton.newInstance(rootStage, rankingRow, scene, Array.of(String.class));

		button.setEnabled(false);
		autoDisposables.add(button);
		addActor(button);
		PositionUtil.setAnchor(button, Align.bottom, 0, 10);

		// Here the pale yellow tint is set on the button rather than on the row.
		button.setColor(0.972549f, 0.90588236f, 0.6666667f, 1f);
	}

	RootStage rootStage;
	int rankingType = 0;
	Group listGroup = new Group();

	public void refresh() {
    // The scroll is reset to the top and updated at once before the rows are replaced.
    scroll.setScrollY(0);
    scroll.updateVisualScroll();
    listGroup.clear();

    Array<RankingEventManager.RankingRowData> rankingList = RankingEventManager.getRankingResultData(rootStage.gameData);
    Array<String> clientCodeWithOutOwn = getClientCodeArrayWithOutOwn(rankingList);

    // Each row takes 80 units of height, and the container is never shorter than the viewport. For
    // example, 2 rows need 160, which is raised to the scroll height if that is larger.
    float height = rankingList.size * 80;
    if (height < scroll.getHeight()) {
      height = scroll.getHeight();
    }
    listGroup.setSize(750, height);

    int i = 0;
    for (RankingEventManager.RankingRowData rankingData : rankingList) {
      // The fourth argument grows by 0.016 per row, so row 5 gets 0.08.
      final RankingRow rankingRow = new RankingRow(scene, this, rankingData, i * 0.016f);
      RankingRowButton button = RankingRowButton.newInstance(rootStage, rankingRow, scene, clientCodeWithOutOwn);

      // Only the player's own entry is disabled, matched by code.
      button.setEnabled(!rankingData.code.equals(scene.rootStage.gameData.coreData.code));
      autoDisposables.add(button);
      listGroup.addActor(button);

      // Rows hang from the top at a 25 offset. Row i is placed at -10 - 80*i, so row 1 is at -90.
      PositionUtil.setAnchor(button, Align.top, 25, -10 - i * 80);

      i++;
    }
	}

	/**
	 * Gathers every listed code in order, then removes the player's code.
	 */
	private Array<String> getClientCodeArrayWithOutOwn(Array<RankingEventManager.RankingRowData> rankingList) {
		Array<String> clientCodes = new Array<String>();
		for (RankingEventManager.RankingRowData rankingData : rankingList) {
			clientCodes.add(rankingData.code);
		}
		// removeValue with identity false uses equals and removes only the first occurrence.
		clientCodes.removeValue(rootStage.gameData.coreData.code, false);
		return clientCodes;
	}

	@Override
	public void refreshFollowStatus() {
		// Calls refreshFollowStatus on each RankingRowButton in the list and skips any other
		// actor.
		for (Actor a : listGroup.getChildren()) {
			if (!(a instanceof RankingRowButton)) {
				continue;
			}

			RankingRowButton b = (RankingRowButton) a;
			b.refreshFollowStatus();
		}
	}
}
