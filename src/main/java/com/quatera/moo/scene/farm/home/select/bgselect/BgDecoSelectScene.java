/*
 * Shows a yes/no dialog titled with the wall item's name and subname. A yes answer swaps the
 * room's slot entry: it moves one unit between storage counts, saves the slot, and redraws the
 * room's backgrounds.
 */
package com.quatera.moo.scene.farm.home.select.bgselect;

import com.quatera.moo.component.dialog.YesNoDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Confirms putting a wall item into the chosen background slot of the room. The item that hung
 * there goes back to storage and the new one leaves it.
 */
public class BgDecoSelectScene extends YesNoDialog {
	protected final HomeScene homeScene;
	protected final HomeRoomData room;
	protected final int bgSetId;
	protected final int homeBgId;

	public BgDecoSelectScene(RootStage rootStage, HomeScene homeScene, HomeRoomData room, int bgSetId, int homeBgId) {
		super(rootStage, getItemName(rootStage, homeBgId));
		this.homeScene = homeScene;
		this.room = room;
		this.bgSetId = bgSetId;
		this.homeBgId = homeBgId;
	}

	private static String getItemName(RootStage rootStage, int homeBgId) {
		final HomeBg homeBg = HomeBgHolder.INSTANCE.findById(homeBgId);
		if (homeBg == null) return "";
		return homeBg.getName(rootStage.gameData.sessionData.lang) + homeBg.getSubName(rootStage.gameData.sessionData.lang);
	}

	@Override
	protected void onClickYesButton() {
		final GameData gameData = rootStage.gameData;
		// bg_deco maps slot id to hung item id; null means the slot is empty.
		final Integer old = room.bg_deco.get(bgSetId);
		// Picking the item already hung closes without changes, so no storage unit is lost.
		if (old != null && old == homeBgId) {
			closeScene();
			return;
		}
		// The displaced item goes back to storage (+1) before the new one is taken out (-1).
		if (old != null) {
			HomeDataManager.HomeBgStrage.addStorage(gameData, old, 1);
		}
		HomeDataManager.HomeBgStrage.addStorage(gameData, homeBgId, -1);
		HomeDataManager.updateRoomBg(gameData.sessionData, room, bgSetId, homeBgId);
		// This runs after the slot is saved so the layer redraws from the new data.
		homeScene.homeLayer.refreshBg();
		closeScene();
	}

	@Override
	protected void onClickNoButton() {
		closeScene();
	}
}
