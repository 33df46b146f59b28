/*
 * Keeps the square's decoration state in userData.square_data. s_deco_expansion maps an expansion
 * number to the decoration placed on it, and s_deco_warehouse maps a decoration id to the count in
 * stock. An expansion counts as unlocked once its entry holds a positive id. unlock charges three
 * required items and places DEFAULT_EXPANSION_ID; setSquareDeco then swaps decorations between
 * slot and stock, and buy adds stock for shells or rubies. Each method that changes user data sets
 * isModifySaveData.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Ai;
import com.quatera.moo.entity.staticdata.AiHolder;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;

public class SquareDecoManager {
	/**
	 * Placed on an expansion when it is first unlocked; being positive, it makes isUnlocked true
	 * from then on.
	 */
	static public final int DEFAULT_EXPANSION_ID = 101;

	static public boolean isUnlocked(GameData gameData, int expansionNo) {
		// getSquareDeco gives -1 for a missing entry, so missing and non-positive entries both
		// count as locked.
		return getSquareDeco(gameData, expansionNo) > 0;
	}

	static public void unlock(final GameData gameData, final int expansionNo) {
		// Returning early stops a second call from charging the items again or overwriting a
		// placed decoration.
		if (isUnlocked(gameData, expansionNo)) { return; }
		final SquareExpansion expansion = SquareExpansionHolder.INSTANCE.findById(expansionNo);
		Logger.debug("square unlock id=" + expansionNo);
		// Each required count is negated so addWarehouse removes it; the three item slots are
		// charged in turn.
		WarehouseManager.addWarehouse(gameData, expansion.required_item1_id, -expansion.required_item1_number, ApiCause.CauseType.EXPANSION);
		WarehouseManager.addWarehouse(gameData, expansion.required_item2_id, -expansion.required_item2_number, ApiCause.CauseType.EXPANSION);
		WarehouseManager.addWarehouse(gameData, expansion.required_item3_id, -expansion.required_item3_number, ApiCause.CauseType.EXPANSION);
		gameData.userData.square_data.s_deco_expansion.put(expansionNo, DEFAULT_EXPANSION_ID);
		gameData.sessionData.isModifySaveData = true;
	}

	static public int getSquareDeco(final GameData gameData, final int expansionNo) {
		final Integer deco_id = gameData.userData.square_data.s_deco_expansion.get(expansionNo);
		if (deco_id == null) { return -1; }
		return deco_id;
	}

	static public boolean setSquareDeco(final GameData gameData, final int expansionNo, final int decoId) {
		// まず購入済みか判定する
		int deco_num_warehouse = getSquareDecoWarehouse(gameData, decoId);
		// The new decoration must be in stock even when it is already placed; then one copy goes
		// back and one comes out, leaving the count unchanged.
		if (deco_num_warehouse < 1) { return false; }
		// 元々の大地装飾id取得
		int oldDeco = getSquareDeco(gameData, expansionNo);
		// Example: expansion 3 holds 101 and deco 205 has stock 1; 101 returns to stock, slot 3
		// gets 205, and 205's stock drops to 0.
		if (oldDeco > 0) {
			// 元々の装飾を在庫に戻す
			addSquareDecoWarehouse(gameData, oldDeco, 1);
		}
		// 大地装飾を拡張エリアに追加
		gameData.userData.square_data.s_deco_expansion.put(expansionNo, decoId);
		// 大地装飾を在庫から減らす
		addSquareDecoWarehouse(gameData, decoId, -1);
		gameData.sessionData.isModifySaveData = true;
		return true;
	}

	static public int getSquareDecoWarehouse(final GameData gameData, final int decoId) {
		final Integer decoValue = gameData.userData.square_data.s_deco_warehouse.get(decoId);
		if (decoValue == null) { return 0; }
		return decoValue;
	}

	static public void addSquareDecoWarehouse(final GameData gameData, final int decoId, final int num) {
		// An id never stocked starts from 0; a negative num removes items, so stock 2 with num -1
		// stores 1.
		final int currentCount = getSquareDecoWarehouse(gameData, decoId);
		final int newCount = currentCount + num;
		gameData.userData.square_data.s_deco_warehouse.put(decoId, newCount);
		gameData.sessionData.isModifySaveData = true;
	}

	static public boolean hasExpansionTutorial(GameData gameData) {
		final SquareExpansion expansion = SquareExpansionHolder.INSTANCE.findById(1);
		// Needs the player level to reach expansion 1's unlocked_lv and story 31's progress to
		// still be below 100; isFinishedExpansionTutorial tests the other side of that threshold.
		if (gameData.coreData.lv < expansion.unlocked_lv) { return false; }
		return UserDataManager.getStoryProgress(gameData, 31) < 100;
	}

	static public int nextAutoAnimeInterval() {
		final Ai ai = AiHolder.INSTANCE.select();
		// MathUtils.random(int, int) includes both bounds, so 3 to 5 can return 3, 4 or 5.
		return MathUtils.random(ai.square_chara_interval_min, ai.square_chara_interval_max);
	}

	static public boolean isFinishedExpansionTutorial(GameData gameData) {
		return UserDataManager.getStoryProgress(gameData, 31) >= 100;
	}

	static public void buy(GameData gameData, SquareShop squareShop) {
		// ルビー・貝殻に応じて増減する
		if (squareShop.isSoldTargetByShell()) {
			ApiCause cause = new ApiCause(ApiCause.CauseType.SQUARE_SHOP, "id=" + squareShop.id);
			UserDataManager.addShell(gameData, -squareShop.price, cause);
			addSquareDecoWarehouse(gameData, squareShop.id, 1);
		} else if (squareShop.isSoldTargetByRuby()) {
			ApiCause cause = new ApiCause(ApiCause.CauseType.SQUARE_SHOP, "id=" + squareShop.id);
			UserDataManager.addRuby(gameData, -squareShop.price, cause);
			addSquareDecoWarehouse(gameData, squareShop.id, 1);
		}
	}
}
