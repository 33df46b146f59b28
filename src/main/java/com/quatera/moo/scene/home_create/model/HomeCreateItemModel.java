package com.quatera.moo.scene.home_create.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.WarehouseManager;

/**
 * ほーむクリエイトで要求されるアイテム 1 種類と必要数。
 */
public class HomeCreateItemModel {
    private final GameData gameData;
    public final int itemId;
    public final int toRequired;

    public HomeCreateItemModel(GameData gameData, int itemId, int toRequired) {
        this.gameData = gameData;
        this.itemId = itemId;
        this.toRequired = toRequired;
    }

    /**
     * How many are missing from the warehouse; 0 or less means enough are held.
     */
    public int checkEnough() {
        return toRequired - WarehouseManager.getWarehouse(gameData, itemId);
    }
}
