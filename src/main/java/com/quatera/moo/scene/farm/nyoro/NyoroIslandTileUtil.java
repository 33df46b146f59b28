package com.quatera.moo.scene.farm.nyoro;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

/**
 * Tile set-up of an island grid (gameData.nyoroIslandTiles, [y][x], 132 by 168).
 */
public class NyoroIslandTileUtil {
	/**
	 * Builds the island of another player's data: the blocker cells are dropped and rebuilt from
	 * the anchors, and every anchor with a known shop id gets its display object. Old actors leave
	 * the stage.
	 */
	public static void initFriendTile(final RootStage rootStage, final GameData gameData, final IFarmLayer farmLayer) {
		final TileData[][] tiles = gameData.nyoroIslandTiles;
		if (tiles == null) {
			return;
		}
		for (final TileData[] row : tiles) {
			for (int i = 0; i < row.length; i++) {
				final TileData tile = row[i];
				if (tile == null) continue;
				if (tile.deco != null) {
					tile.deco.remove();
					tile.deco = null;
				}
				if (tile.blocker != TileUtil.TILE_DECO) {
					row[i] = null;
				}
			}
		}
		for (final TileData[] row : tiles) {
			for (final TileData tile : row) {
				if (tile == null || tile.blocker != TileUtil.TILE_DECO) continue;
				if (ShopHolder.INSTANCE.findById(tile.id) == null) continue;
				TileUtil.addBlocker(tiles, tile);
				tile.deco = DecoObject.createDecoObject(rootStage, farmLayer, tile);
			}
		}
	}
}
