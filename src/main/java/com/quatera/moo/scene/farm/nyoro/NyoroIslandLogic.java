package com.quatera.moo.scene.farm.nyoro;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.IslandArea;
import com.quatera.moo.entity.staticdata.IslandAreaHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScene;

/**
 * Rules of the nyoro island grid (168 by 132, [y][x]): which tiles are opened, where characters
 * may walk and which decos can be stored. The scene may be null when only the rules are needed.
 */
public class NyoroIslandLogic {
	public static final int TILE_W = 168;
	public static final int TILE_H = 132;

	private static final Color SEA = new Color(0x5cb8e0ff);
	private static final Color LAND = new Color(0xe8d8a0ff);

	private final RootStage rootStage;
	private final NyoroIslandScene nyoroIslandScene;

	public NyoroIslandLogic(RootStage rootStage, NyoroIslandScene nyoroIslandScene) {
		this.rootStage = rootStage;
		this.nyoroIslandScene = nyoroIslandScene;
	}

	public static Color getSeaColor(FarmScene farmScene) {
		return SEA;
	}

	public static Color getLandBgColor() {
		return LAND;
	}

	/**
	 * True while the player's island is in the deco layout mode of the farm scene.
	 */
	public boolean isLayoutMode() {
		return nyoroIslandScene != null && nyoroIslandScene.farmScene.layoutModeLayer != null
				&& nyoroIslandScene.farmScene.layoutModeLayer.isVisible();
	}

	/**
	 * An area counts as opened when it is an initial area or its id is in island_expansion.
	 */
	public static boolean isOpenedArea(GameData gameData, IslandArea area) {
		return area.initial_area_flag == 1 || gameData.coreData.island_expansion.contains(area.id);
	}

	/**
	 * A tap on a locked island area's board: it opens through UserDataManager.expansionNyoroIsland
	 * when its conditions hold, taking its required items (FarmLogic.expand).
	 */
	public void tapExpansionBoard(final IslandArea area) {
		final IntIntMap items = FarmLogic.requiredItems(area.required_item1_id, area.required_item1_number,
				area.required_item2_id, area.required_item2_number, area.required_item3_id, area.required_item3_number);
		nyoroIslandScene.farmScene.farmLogic.expand(UserDataManager.isNyoroIslandExpansionEnabled(rootStage.gameData, area.id), items, new Runnable() {
			@Override
			public void run() {
				UserDataManager.expansionNyoroIsland(rootStage.gameData, area.id);
				nyoroIslandScene.nyoroIslandLayer.refresh();
			}
		});
	}

	/**
	 * True when (x, y) lies in an island area that has not been opened.
	 */
	public static boolean isExpansionLockArea(GameData gameData, int x, int y) {
		for (final IslandArea area : IslandAreaHolder.INSTANCE.findAll()) {
			if (!contains(area, x, y)) continue;
			if (!isOpenedArea(gameData, area)) return true;
		}
		return false;
	}

	static boolean contains(IslandArea area, int x, int y) {
		if (area.start_xy_position == null || area.end_xy_position == null) return false;
		final int minX = Math.min(area.start_xy_position[0], area.end_xy_position[0]);
		final int maxX = Math.max(area.start_xy_position[0], area.end_xy_position[0]);
		final int minY = Math.min(area.start_xy_position[1], area.end_xy_position[1]);
		final int maxY = Math.max(area.start_xy_position[1], area.end_xy_position[1]);
		return minX <= x && x <= maxX && minY <= y && y <= maxY;
	}

	/**
	 * {min x, max x} of the areas that cover row y, over all areas; {0, TILE_W - 1} when none
	 * does.
	 */
	public int[] getOpenableTileAreaXRange(int y) {
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (final IslandArea area : IslandAreaHolder.INSTANCE.findAll()) {
			if (area.start_xy_position == null || area.end_xy_position == null) continue;
			final int minY = Math.min(area.start_xy_position[1], area.end_xy_position[1]);
			final int maxY = Math.max(area.start_xy_position[1], area.end_xy_position[1]);
			if (y < minY || maxY < y) continue;
			min = Math.min(min, Math.min(area.start_xy_position[0], area.end_xy_position[0]));
			max = Math.max(max, Math.max(area.start_xy_position[0], area.end_xy_position[0]));
		}
		if (min > max) {
			return new int[]{0, TILE_W - 1};
		}
		return new int[]{Math.max(0, min), Math.min(TILE_W - 1, max)};
	}

	/**
	 * True when a character may stand on (x, y): on the island's walkable ground (nyoroMove), in an
	 * opened area, and free or held by a deco that characters may walk over.
	 */
	public boolean isWalk(GameData gameData, int x, int y) {
		if (x < 0 || y < 0 || x >= TILE_W || y >= TILE_H) {
			return false;
		}
		if (!gameData.sessionData.hasSetupNyoroMove()) {
			gameData.sessionData.setupNyoroMove();
		}
		if (gameData.sessionData.nyoroMove[y][x] == 0) {
			return false;
		}
		if (isExpansionLockArea(gameData, x, y)) {
			return false;
		}
		final TileData tile = gameData.nyoroIslandTiles == null ? null : gameData.nyoroIslandTiles[y][x];
		if (tile == null) {
			return true;
		}
		final Shop shop = ShopHolder.INSTANCE.findById(tile.id);
		return shop != null && shop.character_move_flag == 1;
	}

	/**
	 * Decos on the island the player may put back into storage: anchor tiles of known shop decos,
	 * except the ones the island layout keeps in place (effect 5, 11 and 12).
	 */
	public Array<TileData> findStorableDeco(GameData gameData) {
		final Array<TileData> result = new Array<>();
		if (gameData.nyoroIslandTiles == null) {
			return result;
		}
		for (final TileData[] rows : gameData.nyoroIslandTiles) {
			for (final TileData tile : rows) {
				if (tile == null || tile.blocker != TileUtil.TILE_DECO) continue;
				final Shop shop = ShopHolder.INSTANCE.findById(tile.id);
				if (shop == null) continue;
				if (shop.effect == 5 || shop.effect == 11 || shop.effect == 12) continue;
				result.add(tile);
			}
		}
		return result;
	}
}
