/*
 * Maintains the farm tile grid, indexed tiles[y][x]. A deco sits in one anchor cell whose blocker
 * is TILE_DECO and covers a square of getTileSize cells extending up and to the left. Every other
 * covered cell holds a RIGHT or DOWN pointer that getTargetTile follows back to the anchor. The
 * init methods place anchors through putTile or putViewTile, which rebuild the pointer cells with
 * addBlocker and create deco actors; addDecoObject puts those actors on the deco or land layer.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.assets.AssetManager;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.MapData;
import com.quatera.moo.entity.staticdata.MapDataHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.farm.farmlayer.DecoLayer;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;
import com.quatera.moo.scene.farm.farmlayer.LandLayer;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;
import com.quatera.moo.scene.farm.farmlayer.deco.Func1Object;
import com.quatera.moo.scene.farm.farmlayer.deco.HatakeImage;
import com.quatera.moo.scene.social2.view.valley.ViewFarmLayer;
import com.quatera.moo.scene.social2.view.valley.ViewFunc1Object;

public class TileUtil {
	/**
	 * Values of TileData.blocker: 0 marks the anchor cell that owns a deco, and the others mark
	 * covered cells and the step toward the anchor.
	 */
	public static final int TILE_DECO = 0;
	public static final int TILE_BLOCKER_POINTER_RIGHT = 1;
	public static final int TILE_BLOCKER_POINTER_DOWN = 2;

	public static void initTileWithMapData(final GameData gameData) {
		for(final MapData data : MapDataHolder.INSTANCE.findAll()) {
			// Only anchor cells with a positive default deco id are written here, and no pointer
			// cells are created.
			if(data.default_deco_id > 0) {
				final TileData tile = new TileData();
				tile.id = data.default_deco_id;
				tile.x = data.x_position;
				tile.y = data.y_position;
				gameData.tiles[tile.y][tile.x] = tile;
			}
		}
	}

	public static void applyDefaultDecoToCollectionData(final GameData gameData) {
		for(final TileData[] tiles : gameData.tiles) {
			for(final TileData tile : tiles) {
				// Pointer cells are skipped so each deco counts once, and ids with no Shop entry
				// are ignored.
				if(tile != null && tile.blocker == TILE_DECO) {
					final Shop shop = ShopHolder.INSTANCE.findById(tile.id);
					if(shop != null) {
						CollectionManager.setDefaultDeco(gameData, shop);
					}
				}
			}
		}
	}

	public static void initTile(final RootStage rootStage, final TileData[][] tiles, final IFarmLayer farmLayer) {
		for(final TileData[] row : tiles) {
			for(final TileData tileData : row) {
				if(tileData != null) {
					putTile(rootStage, tiles, farmLayer, tileData);
				}
			}
		}
	}

	public static void initTileSafely(final RootStage rootStage, final TileData[][] tiles, final IFarmLayer farmLayer) {
		for(final TileData[] row : tiles) {
			for(final TileData tileData : row) {
				// Only anchors are placed. addBlocker writes its pointer cells above and to the
				// left, which this row-major loop has already passed, so they are not visited
				// again.
				if(tileData != null && tileData.blocker == TILE_DECO) {
					putTile(rootStage, tiles, farmLayer, tileData);
				}
			}
		}
	}

	public static void initViewTile(final RootStage rootStage, final ViewFarmLayer farmLayer, final GameData gameData) {
		farmLayer.decoLayer.clearChildren();
		farmLayer.landLayer.clearChildren();
		for(final TileData[] row : gameData.tiles) {
			// Every pointer cell is dropped from the shared grid first, leaving only anchors;
			// putViewTile then regenerates the pointers.
			for(int i = 0; i < row.length; i++) {
				final TileData tileData = row[i];
				if(tileData != null && tileData.blocker != TILE_DECO) {
					row[i] = null;
				}
			}
		}
		for(final TileData[] row : gameData.tiles) {
			for(final TileData tileData : row) {
				if(tileData != null) {
					putViewTile(rootStage, farmLayer, tileData, gameData);
				}
			}
		}
	}

	public static void putTile(final RootStage rootStage, final TileData[][] tiles, final IFarmLayer farmLayer, final TileData data) {
		final TileData tmp = tiles[data.y][data.x];
		// Removes the actor of whatever tile occupies the anchor cell before that tile is
		// replaced.
		if(tmp != null && tmp.deco != null) {
			tmp.deco.remove();
		}
		tiles[data.y][data.x] = data;
		addBlocker(tiles, data);
		data.deco = DecoObject.createDecoObject(rootStage, farmLayer, data);
	}

	private static void putViewTile(final RootStage rootStage, final ViewFarmLayer farmLayer, final TileData data, final GameData gameData) {
		final TileData tmp = gameData.tiles[data.y][data.x];
		if(tmp != null && tmp.deco != null) {
			tmp.deco.remove();
		}
		gameData.tiles[data.y][data.x] = data;
		final Shop shop = ShopHolder.INSTANCE.findById(data.id);
		// A tile with no Shop entry stays in the grid but gets no pointer cells and no deco actor.
		if(shop == null) {
			return;
		}
		addBlocker(gameData.tiles, data);
		data.deco = DecoObject.createViewDecoObject(rootStage, farmLayer, data, gameData);
	}

	// Marks the other cells covered by a multi-tile deco as pointers toward its anchor tile
	public static void addBlocker(final TileData[][] tiles, final TileData data) {
		final int tileSize = data.getTileSize();
		for(int y = 0; y < tileSize; y++) {
			for(int x = 0; x < tileSize; x++) {
				// The anchor itself is skipped; e.g. size 2 at x=5, y=5 marks (5,4) DOWN, (4,5)
				// RIGHT and (4,4) RIGHT.
				if(x == 0 && y == 0) {
					continue;
				}
				try{
					TileData tmp = tiles[data.y - y][data.x - x];
					if(tmp == null) {
						tmp = new TileData();
						tiles[data.y - y][data.x - x] = tmp;
					}
					// Cells in the anchor's column point down and all others point right, so
					// following them reaches that column and then the anchor.
					if(x == 0) {
						tmp.blocker = TILE_BLOCKER_POINTER_DOWN;
					} else {
						tmp.blocker = TILE_BLOCKER_POINTER_RIGHT;
					}
					tmp.id = data.id;
					tmp.x = data.x - x;
					tmp.y = data.y - y;
				} catch(final Exception e) {
					Logger.debug(ShopHolder.INSTANCE.findById(data.id).name_ja + "/" + data.getTileSize() + "(" + data.x + ',' + data.y + ')');
				}
			}
		}
	}

	public static void addDecoObject(final RootStage rootStage, final DecoLayer decoLayer, final LandLayer landLayer, final TileData data) {
		// Priority 1 items go on the land layer with no HatakeImage; everything else goes on the
		// deco layer and may get one.
		if(ShopHolder.INSTANCE.findById(data.id).priority != 1) {
			decoLayer.addActor(data.deco);
			data.deco.setTilePosition(data.x, data.y);
			addHatakeBG(rootStage.assetManager, landLayer, data);
		} else {
			landLayer.addActor(data.deco);
			data.deco.setTilePosition(data.x, data.y);
		}
	}

	public static void addHatakeBG(final AssetManager assetManager, final LandLayer landLayer, final TileData data) {
		// Both deco types get a HatakeImage on the land layer at the same tile, and any previous
		// one is removed, so each deco keeps a single image.
		if(data.deco instanceof Func1Object) {
			final Func1Object func1 = (Func1Object)data.deco;
			final HatakeImage hatake = new HatakeImage(assetManager, data);
			landLayer.addActor(hatake);
			hatake.setTilePosition(data.x, data.y);
			if(func1.landLayerObject != null) {
				func1.landLayerObject.remove();
			}
			func1.landLayerObject = hatake;
		}
		if(data.deco instanceof ViewFunc1Object) {
			final ViewFunc1Object func1 = (ViewFunc1Object)data.deco;
			final HatakeImage hatake = new HatakeImage(assetManager, data);
			landLayer.addActor(hatake);
			hatake.setTilePosition(data.x, data.y);
			if(func1.landLayerObject != null) {
				func1.landLayerObject.remove();
			}
			func1.landLayerObject = hatake;
		}
	}

	public static TileData getTargetTile(final TileData[][] tiles, final TileData tile) {
		// Follows the pointers recursively; e.g. from (4,4) in the size-2 case it steps right to
		// (5,4), then down to (5,5), and returns that anchor. Any other blocker value returns the
		// tile itself.
		switch(tile.blocker) {
		case TILE_BLOCKER_POINTER_RIGHT:
			return getTargetTile(tiles, tiles[tile.y][tile.x + 1]);
		case TILE_BLOCKER_POINTER_DOWN:
			return getTargetTile(tiles, tiles[tile.y + 1][tile.x]);
		default:
			return tile;
		}
	}

	public static void printDebugTile(final RootStage rootStage) {
		final TileData[][] tiles = rootStage.gameData.tiles;
		for(final TileData[] tileDatas : tiles) {
			for(final TileData data : tileDatas) {
				if(data == null) {
					System.out.print(".");
				} else {
					// Prints one character per cell and one line per row: '.' for empty, 'R' and
					// 'D' for pointers, '#' for anchors or any other value.
					switch(data.blocker) {
					default:
						System.out.print("#");
						break;
					case TILE_BLOCKER_POINTER_RIGHT:
						System.out.print("R");
						break;
					case TILE_BLOCKER_POINTER_DOWN:
						System.out.print("D");
						break;
					}
				}
			}
			System.out.println("");
		}
	}

	public static void removeTile(final TileData[][] tiles, final TileData data) {
		final int tileSize = data.getTileSize();
		for(int y = 0; y < tileSize; y++) {
			for(int x = 0; x < tileSize; x++) {
				// Clears the whole covered square, anchor included, so the grid no longer refers
				// to the deco.
				tiles[data.y - y][data.x - x] = null;
			}
		}
	}

	public static int getFuncNo(final TileData[][] list, final int x, final int y, final int funcId) {
		// funcId is resolved to a FunctionDeco and then to its Shop, giving the id that anchor
		// cells store.
		final FunctionDeco func = FunctionDecoHolder.INSTANCE.findById(funcId);
		final Shop shop = ShopHolder.INSTANCE.findById(func.shop_id);
		final int shopId = shop.id;
		// Cells are ordered by the diagonal x + y. The result counts the anchor cells carrying this
		// shop id whose sum is strictly smaller, so equal sums are not counted.
		final int pos = x + y;
		int i = 0;
		for(final TileData[] row : list) {
			for(final TileData data : row) {
				// e.g. matching anchors at (1,1), (0,3) and (2,2), queried with x=2, y=2, have
				// sums 2, 3 and 4 against 4, so the result is 2.
				if(data != null && data.blocker == TILE_DECO && data.id == shopId && data.x + data.y < pos) {
					i++;
				}
			}
		}
		return i;
	}
}
