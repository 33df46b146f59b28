/*
 * Handles the farm's land (background) type. The current type is decoded from coreData.bgcolor
 * through LandType.valueOf. A non-normal type is available only while its privilege item is held
 * in the warehouse. Before a switch, placed tiles and square decorations are checked against the
 * target land through each LandType's own rules. changeLand can first move mismatched tiles to
 * storage and overwrite mismatched square decorations. It then updates the scene, writes the new
 * bgcolor and marks the save data as modified.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScene;

public class ChangeLandManager {

	private ChangeLandManager() {
	}

	/**
	 * 現在の背景種別を取得する
	 *
	 * @param gameData
	 * @return 背景種別
	 */
	public static LandType getCurrentLandType(GameData gameData) {
		return LandType.valueOf(gameData.coreData.bgcolor);
	}

	/**
	 * 変更可能かどうかを判定する
	 *
	 * @param gameData
	 *
	 * @return true:1つでも変更可能な土地がある
	 */
	public static boolean canChangeLand(GameData gameData) {
		// NORMAL is skipped because its privilegeItemId of 0 makes it always available. Counting
		// it would make this return true for every player.
		for(LandType at : LandType.values()) {
			if(at == LandType.NORMAL) {
				continue;
			}
			if(at.isAvailable(gameData)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 所有している土地を引く
	 *
	 * @param gameData
	 *
	 * @return 所有している土地のリスト
	 */
	public static Array<LandType> getAvailableLands(GameData gameData) {
		// The returned array follows enum order, and NORMAL is always included.
		Array<LandType> lands = new Array<>();
		for(LandType t : LandType.values()) {
			if(t.isAvailable(gameData)) {
				lands.add(t);
			}
		}
		return lands;
	}

	/**
	 * オブジェクトの土地による適用状態を取得する
	 *
	 * @param shopItemId オブジェクトのID
	 *
	 * @return true: 適用
	 */
	public static boolean isAppropriateDecoForNormalLand(int shopItemId) {
		return isAppropriateDeco(LandType.NORMAL, shopItemId);
	}

	/**
	 * オブジェクトの土地による適用状態を取得する
	 *
	 * @param shopItemId オブジェクトのID
	 *
	 * @return true: 適用
	 */
	public static boolean isAppropriateDecoForSnowLand(int shopItemId) {
		return isAppropriateDeco(LandType.SNOW, shopItemId);
	}

	/**
	 * オブジェクトの土地による適用状態を取得する
	 *
	 * @param landTypeId 土地種別
	 * @param shopItemId オブジェクトのID
	 *
	 * @return true: 適用
	 */
	public static boolean isAppropriateDeco(final LandType landTypeId, int shopItemId) {
		return landTypeId.isAppropriateDeco(shopItemId);
	}

	/**
	 * 敷石オブジェクトの土地による適用状態を取得する
	 *
	 * @param squareDecoId 敷石オブジェクトのID
	 *
	 * @return true: 適用
	 */
	public static boolean isAppropriateSquareDecoForNormalLand(int squareDecoId) {
		return isAppropriateSquareDeco(LandType.NORMAL, squareDecoId);
	}

	/**
	 * 敷石オブジェクトの土地による適用状態を取得する
	 *
	 * @param squareDecoId 敷石オブジェクトのID
	 *
	 * @return true: 適用
	 */
	public static boolean isAppropriateSquareDecoForSnowLand(int squareDecoId) {
		return isAppropriateSquareDeco(LandType.SNOW, squareDecoId);
	}

	/**
	 * 敷石オブジェクトの土地による適用状態を取得する
	 *
	 * @param landTypeId 土地種別
	 * @param squareDecoId 敷石オブジェクトのID
	 *
	 * @return true: 適用
	 */
	public static boolean isAppropriateSquareDeco(final LandType landTypeId, int squareDecoId) {
		return landTypeId.isAppropriateSquareDeco(squareDecoId);
	}

	/**
	 * 現在の土地での敷石オブジェクトの適用状態を取得する
	 *
	 * @param gameData
	 * @param squareObjectId 敷石オブジェクトのID
	 *
	 * @return true: 適用
	 */
	public static boolean isAppropriateSquareDecoForCurrentLand(GameData gameData, int squareObjectId) {
		return isAppropriateSquareDeco(getCurrentLandType(gameData), squareObjectId);
	}

	/**
	 * 指定地域のオブジェクトでthemeに合致しないものが存在するか
	 *
	 * @param gameData
	 * @param logic
	 * @param landType
	 *
	 * @return true:存在する
	 */
	public static boolean existsInappropriateDecoToChange(GameData gameData, FarmLogic logic, LandType landType) {
		// This builds the full mismatch list just to test whether it is empty.
		return getInappropriateDecoToChange(gameData, logic, landType).size != 0;
	}

	/**
	 * 指定地域のお敷石で地域に合致しないものが存在するか
	 *
	 * @param gameData
	 * @param landType
	 *
	 * @return true:存在する
	 */
	public static boolean existsInappropriateSquareDecoToChange(GameData gameData, LandType landType) {
		for(SquareExpansion square : SquareExpansionHolder.INSTANCE.findAll()) {
			// A value of -1 means the square has no decoration, so there is nothing to check.
			int id = SquareDecoManager.getSquareDeco(gameData, square.id);
			if(id == -1) {
				continue;
			}
			if(isAppropriateSquareDeco(landType, id)) {
				continue;
			}
			// The loop returns on the first mismatched square decoration found.
			return true;
		}
		return false;
	}

	/**
	 * 土地を変更する
	 *
	 * @param gameData
	 * @param scene
	 * @param landType
	 * @param isHarsh true の場合は土地に合わないオブジェクトを撤去する
	 */
	public static void changeLand(GameData gameData, FarmScene scene, LandType landType, boolean isHarsh) {
		// Passing null or the current land leaves the scene and save data untouched.
		if(landType == null) {
			return;
		}
		if(getCurrentLandType(gameData) == landType) {
			return;
		}
		// When isHarsh is false, mismatched objects stay placed on the new land. Only the
		// background and bgcolor change.
		if(isHarsh) {
			// 土地に合わないオブジェクトは在庫に戻す
			storeInappropriateDecoToChange(gameData, scene.farmLogic, landType);
			// 土地に合わない敷石を置き換える
			storeInappropriateSquareDecoToChange(gameData, landType);

			// 表示を更新
			scene.farmLayer.refresh();
			// Both layers are refreshed after the tile grid and the square decorations change, so
			// the display reflects the removals.
			scene.farmLayer.squareDecoLayer.refresh(gameData);
		}

		// 背景変更
		scene.updateLand(landType);

		// bgcolor is written only after the scene is updated. This field is what
		// getCurrentLandType reads back.
		gameData.coreData.bgcolor = landType.landTypeNumber;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * 指定地域のオブジェクトでthemeに合致しないものを在庫に移す
	 *
	 * @param gameData
	 * @param logic
	 * @param landType
	 */
	static void storeInappropriateDecoToChange(GameData gameData, FarmLogic logic, LandType landType) {
		// The full list is collected before any tile is removed, so gameData.tiles is not altered
		// while it is being scanned.
		Array<TileData> inappoList = getInappropriateDecoToChange(gameData, logic, landType);
		for(TileData tileData : inappoList) {
			storeTileData(gameData, tileData);
		}
	}

	public static Array<TileData> getInappropriateDecoToChange(GameData gameData, FarmLogic logic, LandType landType) {
		Array<TileData> inappoList = new Array<>();
		// Every cell of the 2D tile grid is visited. Cells judged appropriate, including null
		// cells, are left out of the list.
		for(TileData[] tileDataList : gameData.tiles) {
			for(TileData tileData : tileDataList) {
				if(isAppropriateTileDataForLand(tileData, landType, gameData, logic)) {
					continue;
				}
				inappoList.add(tileData);
			}
		}
		return inappoList;
	}

	/**
	 * TileDataが指定タイプの土地で使用できる
	 *
	 * @param tile
	 * @param landType
	 * @param gameData
	 * @param logic
	 * @return true:使用できる
	 */
	private static boolean isAppropriateTileDataForLand(TileData tile, LandType landType, GameData gameData, FarmLogic logic) {
		// Any case where this returns true keeps the tile in place. That covers empty cells,
		// blockers, unknown shop ids, tiles in locked expansion areas, and effects 5 and 10 to 12.
		// Only what remains is judged by the land's rule.
		if(tile == null) {
			return true;
		}
		if(tile.blocker != 0) {
			return true;
		}
		Shop shop = ShopHolder.INSTANCE.findById(tile.id);
		if(shop == null) {
			Logger.debug("[ERROR]");
			return true;
		}
		if(FarmLogic.isExpansionLockArea(gameData, tile.x, tile.y, 1, 1)) {
			Logger.debug("未開放エリアは収納できない:" + shop.name_ja + ":" + tile.x + "," + tile.y);
			return true;
		}

		switch(shop.effect) {
		case 5:
			Logger.debug("未拡張エリア専用デコは念のためスキップ:" + shop.name_ja + ":" + tile.x + "," + tile.y);
			return true;
		case 10:
		case 11:
		case 12:
			Logger.debug("機能施設はスキップ:" + shop.name_ja);
			return true;
		}
		return isAppropriateDeco(landType, tile.id);
	}

	/**
	 * TileDataを収納する
	 *
	 * @param gameData
	 * @param tile
	 */
	private static void storeTileData(GameData gameData, TileData tile) {
		// 倉庫へ収納
		UserDataManager.addStorage(gameData, tile.id, 1);
		// タイルから削除
		TileUtil.removeTile(gameData.tiles, tile);
		// This looks up the shop entry again only for the log text. It runs after the storage
		// count is increased and the tile is removed.
		Logger.debug("強制的に収納へ移動:" + ShopHolder.INSTANCE.findById(tile.id).name_ja + ":" + tile.x + "," + tile.y);
	}

	/**
	 * 指定地域のお敷石で地域に合致しないものを置き換える
	 *
	 * @param gameData
	 * @param landType
	 */
	static void storeInappropriateSquareDecoToChange(GameData gameData, LandType landType) {
		for(SquareExpansion square : SquareExpansionHolder.INSTANCE.findAll()) {
			int id = SquareDecoManager.getSquareDeco(gameData, square.id);
			if(id == -1) {
				continue;
			}
			if(isAppropriateSquareDeco(landType, id)) {
				continue;
			}
			// Each mismatched square decoration is overwritten with id 101 rather than moved to
			// storage.
			SquareDecoManager.setSquareDeco(gameData, square.id, 101);
		}
	}

	/**
	 * 背景種別を示すEnum
	 *
	 */
	public static enum LandType {
		/**
		 * NORMAL has privilege item 0, so isAvailable is always true for it.
		 */
		NORMAL(0, 0) {
			@Override
			public boolean isAppropriateDeco(int shopItemId) {
				Shop shop = ShopHolder.INSTANCE.findById(shopItemId);
				if(shop == null) {
					return false;
				}
				return shop.isForAllLand() || shop.isForOnlyNormalLand();
			}
			@Override
			public boolean isAppropriateSquareDeco(int squareDecoId) {
				SquareShop squareShop = SquareShopHolder.INSTANCE.findById(squareDecoId);
				if(squareShop == null) {
					return false;
				}
				return squareShop.isForAllLand() || squareShop.isForOnlyNormalLand();
			}
		},
		/**
		 * Each constant's privilege item id is read from SettingHolder when the LandType class is
		 * first initialised. The settings must therefore be loaded before any use of LandType.
		 */
		SNOW(1, SettingHolder.INSTANCE.getSetting().change_bgcolor1_item_id) {
			@Override
			public boolean isAppropriateDeco(int shopItemId) {
				Shop shop = ShopHolder.INSTANCE.findById(shopItemId);
				if(shop == null) {
					return false;
				}
				return shop.isForAllLand() || shop.isForOnlySnowLand();
			}
			@Override
			public boolean isAppropriateSquareDeco(int squareDecoId) {
				SquareShop squareShop = SquareShopHolder.INSTANCE.findById(squareDecoId);
				if(squareShop == null) {
					return false;
				}
				return squareShop.isForAllLand() || squareShop.isForOnlySnowLand();
			}
		},
		AUTUMN(2, SettingHolder.INSTANCE.getSetting().change_bgcolor2_item_id) {
			@Override
			public boolean isAppropriateDeco(int shopItemId) {
				Shop shop = ShopHolder.INSTANCE.findById(shopItemId);
				if(shop == null) {
					return false;
				}
				return shop.isForAllLand() || shop.isForOnlyAutumnLand();
			}
			@Override
			public boolean isAppropriateSquareDeco(int squareDecoId) {
				SquareShop squareShop = SquareShopHolder.INSTANCE.findById(squareDecoId);
				if(squareShop == null) {
					return false;
				}
				return squareShop.isForAllLand() || squareShop.isForOnlyAutumnLand();
			}
		},
		;

		/**
		 * landTypeNumber is the value stored in coreData.bgcolor and matched by valueOf(int).
		 */
		public final int landTypeNumber;
		public final int privilegeItemId;

		private LandType(int landTypeId, int privilegeItemId) {
			this.landTypeNumber = landTypeId;
			this.privilegeItemId = privilegeItemId;
		}

		/**
		 * 番号に対応する背景種別を取得する（該当なしはNORMAL）
		 *
		 * @param landNumber
		 * @return 背景種別
		 */
		public static LandType valueOf(int landNumber) {
			// This overloads the name-based valueOf. Any unmatched number, such as a corrupted
			// bgcolor, falls back to NORMAL instead of failing.
			for(LandType t : LandType.values()) {
				if(t.landTypeNumber == landNumber) {
					return t;
				}
			}
			return NORMAL;
		}

		/**
		 * 所有しているかどうかを判定する
		 *
		 * @param gameData
		 * @return true:所有している
		 */
		public boolean isAvailable(GameData gameData) {
			if(privilegeItemId == 0) {
				return true;
			}
			// The land counts as owned while at least one privilege item is in the warehouse.
			return WarehouseManager.getWarehouse(gameData, privilegeItemId) >= 1;
		}

		/**
		 * オブジェクトの土地による適用状態を取得する
		 *
		 * @param shopItemId オブジェクトのID
		 *
		 * @return true: 適用
		 */
		abstract public boolean isAppropriateDeco(int shopItemId);

		/**
		 * 敷石オブジェクトの土地による適用状態を取得する
		 *
		 * @param squareObjectId 敷石オブジェクトのID
		 * @return true: 適用
		 */
		abstract public boolean isAppropriateSquareDeco(int squareObjectId);
	}
}
