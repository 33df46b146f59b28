/*
 * Pairs a required item's static row with how many the player owns and how many are needed. own is
 * a snapshot taken at construction, and CharaQuestSpotModel.pay refreshes it after spending.
 */
package com.quatera.moo.scene.adventure.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.logic.WarehouseManager;

public class CharaQuestItemModel {
    public final Item item;
    public int own;
    public final int required;

    public CharaQuestItemModel(GameData gameData, int itemId, int required) {
        this.item = ItemHolder.INSTANCE.findById(itemId);
        this.own = WarehouseManager.getWarehouse(gameData, itemId);
        this.required = required;
    }
}
