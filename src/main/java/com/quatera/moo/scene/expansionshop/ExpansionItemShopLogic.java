/*
 * Holds the rules for expansion items bought with shells: a price that rises by a fixed step with
 * each purchase, the purchase itself, and whether an item may be bought now.
 */
package com.quatera.moo.scene.expansionshop;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;

public class ExpansionItemShopLogic {

	public static int getExpansionItemPrice(final GameData gameData) {
		final int firstPrice = SettingHolder.INSTANCE.getSetting().expansion_item_first_price;
		final int addPrice = SettingHolder.INSTANCE.getSetting().expansion_item_add_price;

		final int count = gameData.userData.expansion_item_shell_count;
		// The price grows linearly: first price 1000, step 500 and 2 earlier purchases give 2000.
		return firstPrice + count * addPrice;
	}

	/**
	 * Makes no shell or stock check of its own; isEnabledItem holds those rules.
	 */
	public static void buyExpansionItem(final GameData gameData, final Item item) {
		WarehouseManager.addWarehouse(gameData, item.id, 1, ApiCause.CauseType.EXPANSION);
		// The price is read before the counter increments, so the buyer pays the current price and
		// the next purchase costs one step more.
		UserDataManager.addShell(gameData, -getExpansionItemPrice(gameData), new ApiCause(ApiCause.CauseType.EXPANSION, "buy_expansion_item_id=" + item.id));
		gameData.userData.expansion_item_shell_count++;
		gameData.sessionData.isModifySaveData = true;
	}

	public static boolean isEnabledItem(final GameData gameData, final Item item) {
		final int price = getExpansionItemPrice(gameData);
		if(gameData.coreData.shell < price) return false;

		final int count = WarehouseManager.getWarehouse(gameData, item.id);
		// A stock of 999 or more blocks buying, whatever the shell balance.
		if(999 <= count) return false;

		return true;
	}
}
