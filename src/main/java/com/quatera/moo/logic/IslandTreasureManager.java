/*
 * Works out which static island treasures the player owns: a treasure counts as obtained when its
 * treasure_area appears in the player's island_expansion.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.IslandArea;
import com.quatera.moo.entity.staticdata.IslandTreasure;
import com.quatera.moo.entity.staticdata.IslandTreasureHolder;

public class IslandTreasureManager {
	private IslandTreasureManager() {
	}

	/**
	 * The result follows the holder's findAll order, and its size selects the barometer row used
	 * by getPressurePerSec.
	 */
	public static Array<IslandTreasure> getObtainedTreasures(final GameData gameData) {
		final Array<IslandTreasure> obtainedTreasures = new Array<>();
		for (final IslandTreasure treasureData : IslandTreasureHolder.INSTANCE.findAll()) {
			if (gameData.coreData.island_expansion.contains(treasureData.treasure_area)) {
				obtainedTreasures.add(treasureData);
			}
		}
		return obtainedTreasures;
	}

	/**
	 * Returns the first treasure whose area matches the area's id, or null if none matches.
	 */
	public static IslandTreasure getIslandTreasureOf(final IslandArea islandArea) {
		for (final IslandTreasure treasureData : IslandTreasureHolder.INSTANCE.findAll()) {
			if (islandArea.id == treasureData.treasure_area) {
				return treasureData;
			}
		}
		return null;
	}

	public static boolean hasIslandTreasure(final GameData gameData, final IslandTreasure islandTreasure) {
		return gameData.coreData.island_expansion.contains(islandTreasure.treasure_area);
	}

}
