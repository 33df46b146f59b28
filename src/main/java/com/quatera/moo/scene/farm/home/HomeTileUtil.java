package com.quatera.moo.scene.farm.home;

import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.TileUtil;

/**
 * Tile helpers for the home grids (40 by 40, indexed [y][x]). Same blocker scheme as TileUtil: the
 * other cells of a multi-tile item point toward its anchor.
 */
public class HomeTileUtil {
	public static final int HOME_TILE_SIZE = 40;

	public static void addBlocker(final HomeTileData[][] tiles, final HomeTileData data) {
		final int tileSize = data.getTileSize();
		for (int y = 0; y < tileSize; y++) {
			for (int x = 0; x < tileSize; x++) {
				if (x == 0 && y == 0) {
					continue;
				}
				final int tx = data.x - x;
				final int ty = data.y - y;
				if (tx < 0 || ty < 0 || ty >= tiles.length || tx >= tiles[ty].length) {
					Logger.debug("home blocker out of range:" + data.id + "(" + data.x + "," + data.y + ")");
					continue;
				}
				HomeTileData blockerTile = tiles[ty][tx];
				if (blockerTile == null) {
					blockerTile = new HomeTileData();
					tiles[ty][tx] = blockerTile;
				}
				blockerTile.blocker = x == 0 ? TileUtil.TILE_BLOCKER_POINTER_DOWN : TileUtil.TILE_BLOCKER_POINTER_RIGHT;
				blockerTile.id = data.id;
				blockerTile.x = tx;
				blockerTile.y = ty;
			}
		}
	}

	/**
	 * Clears the whole square of the tile, anchor included.
	 */
	public static void removeTile(final HomeTileData[][] tiles, final HomeTileData data) {
		final int tileSize = data.getTileSize();
		for (int y = 0; y < tileSize; y++) {
			for (int x = 0; x < tileSize; x++) {
				final int tx = data.x - x;
				final int ty = data.y - y;
				if (tx < 0 || ty < 0 || ty >= tiles.length || tx >= tiles[ty].length) {
					continue;
				}
				tiles[ty][tx] = null;
			}
		}
	}

	/**
	 * Follows blocker pointers to the anchor tile.
	 */
	public static HomeTileData getTargetTile(final HomeTileData[][] tiles, final HomeTileData tile) {
		switch (tile.blocker) {
			case TileUtil.TILE_BLOCKER_POINTER_RIGHT:
				return getTargetTile(tiles, tiles[tile.y][tile.x + 1]);
			case TileUtil.TILE_BLOCKER_POINTER_DOWN:
				return getTargetTile(tiles, tiles[tile.y + 1][tile.x]);
			default:
				return tile;
		}
	}

	/**
	 * True when a size x size square with its anchor at (x, y) lies inside the room floor and every
	 * cell is empty or belongs to ignore.
	 */
	public static boolean canPut(final HomeTileData[][] tiles, final int x, final int y, final int size, final HomeTileData ignore) {
		for (int dy = 0; dy < size; dy++) {
			for (int dx = 0; dx < size; dx++) {
				final int tx = x - dx;
				final int ty = y - dy;
				if (!isInRoom(tx, ty)) {
					return false;
				}
				final HomeTileData tile = tiles[ty][tx];
				if (tile == null) {
					continue;
				}
				if (ignore != null && getTargetTile(tiles, tile) == ignore) {
					continue;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * The floor is a 22 by 22 diamond: 22 tiles of 60 make the 1320 wide room.
	 */
	public static boolean isInRoom(final int x, final int y) {
		return 0 <= x && x < HomeScene.ROOM_TILES && 0 <= y && y < HomeScene.ROOM_TILES;
	}
}
