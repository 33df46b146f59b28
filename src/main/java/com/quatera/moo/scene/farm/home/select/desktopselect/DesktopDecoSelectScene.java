package com.quatera.moo.scene.farm.home.select.desktopselect;

import com.quatera.moo.component.dialog.YesNoDialog;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Confirms putting a desktop item on the chosen table. A large item (table_size 2) takes the big
 * slot; a small one takes the first empty small slot, or slot 0 when all are taken.
 */
public class DesktopDecoSelectScene extends YesNoDialog {
	private final HomeScene homeScene;
	private final HomeRoomData room;
	private final HomeTileData selectedTile;
	private final Home home;

	public DesktopDecoSelectScene(RootStage rootStage, HomeScene homeScene, HomeRoomData room, HomeTileData selectedTile, Home home) {
		super(rootStage, home.getName(rootStage.gameData.sessionData.lang) + home.getSubName(rootStage.gameData.sessionData.lang));
		this.homeScene = homeScene;
		this.room = room;
		this.selectedTile = selectedTile;
		this.home = home;
	}

	static int selectSlot(HomeTileData tile, Home home) {
		if (home.table_size == 2) {
			return -1;
		}
		for (int i = 0; i < tile.child_small_id.length; i++) {
			if (tile.child_small_id[i] <= 0) {
				return i;
			}
		}
		return 0;
	}

	@Override
	protected void onClickYesButton() {
		HomeDataManager.deployDesktopDeco(rootStage.gameData, selectedTile, selectSlot(selectedTile, home), home.id);
		if (selectedTile.deco != null) {
			selectedTile.deco.refresh();
		}
		homeScene.homeLayer.refresh();
		closeScene();
	}

	@Override
	protected void onClickNoButton() {
		closeScene();
	}
}
