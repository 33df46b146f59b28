/*
 * Builds the models for the limited-pack list from the packs held in session data, and tells
 * HomeLimitedLogic to update the new-pack records.
 */
package com.quatera.moo.scene.home_limited.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.scene.home_limited.HomeLimitedLogic;

public class HomeLimitedModel {
	private GameData gameData;

	public HomeLimitedModel(GameData gameData) {
		this.gameData = gameData;
	}

	/**
	 * Takes one timestamp for all packs and keeps only those on sale at that moment. When none are
	 * on sale, it adds a single cell around a blank CoordinatePack, so the list is never empty.
	 */
	public Array<CellModel> createCellModels() {
		final Array<CoordinatePack> coordinatePacks = this.gameData.sessionData.coordinatePacks;
		final Array<CellModel> list = new Array<>(true, coordinatePacks.size, CellModel.class);
		final long currentTimeMillis = System.currentTimeMillis();
		for (CoordinatePack pack : coordinatePacks) {
			if (HomeLimitedLogic.isHeld(pack, currentTimeMillis)) {
				list.add(new CellModel(this.gameData, pack));
			}
		}
		if (list.size == 0) {
			list.add(new CellModel(this.gameData, new CoordinatePack()));
		}
		return list;
	}

	public void updateDisplayedPacks() {
		HomeLimitedLogic.updateNewCoordinatePacks(this.gameData);
	}
}
