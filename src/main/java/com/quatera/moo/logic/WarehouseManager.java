/*
 * Keeps the player's warehouse item counts in coreData.warehouse, each held between MIN and MAX.
 * addWarehouse also feeds positive additions into quest and bingo progress. For items of type 13
 * it logs the change actually stored as an ApiDetail. Reads treat a missing item as 0, and findAll
 * returns a copy of the map.
 */
package com.quatera.moo.logic;

import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.BingoQuest;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.SaveDataManager;

import java.util.HashMap;

public class WarehouseManager {
    public static final int MIN = 0;
    public static final int MAX = 999;

    /**
     * Quest and bingo progress use the requested count even when clamping stores less. For
     * example, 995 plus 10 stores 999 and gives progress 10, while a type-13 item logs only 4.
     */
    public static void addWarehouse(GameData data, int itemId, int count, ApiCause.CauseType type) {
        if (count > 0) {
            QuestManager.progressQuestType106(data, itemId, count);
            BingoManager.addCount(data, BingoQuest.QuestType.SPECIFIC_ITEM, itemId, count);
        }
        Integer num = data.coreData.warehouse.get(itemId);
        int preNum = 0;
        if (num == null) {
            num = 0;
        } else {
            preNum = num;
        }

        num += count;
        if (num > MAX) {
            num = MAX;
        }
        if (num < MIN) {
            num = MIN;
        }
        Logger.debug("倉庫 " + itemId + "/count = " + num);
        data.coreData.warehouse.put(itemId, num);
        // The logged amount is num minus preNum, the clamped change, so a removal below zero logs
        // only what was actually taken.
        addApiDetailIfLogTargetItem(data, itemId, preNum, num, type);
        data.sessionData.isModifySaveData = true;
    }

    /**
     * 指定したアイテムが ApiDetail のログ対象アイテムかどうかチェックする
     * ログ対象アイテムの場合はそのログを積む
     */
    private static void addApiDetailIfLogTargetItem(GameData data, int itemId, int preNum, int num, ApiCause.CauseType type) {
        // causeType required
        if (type == null) {
            // Without a cause type, no ApiDetail is queued.
            return;
        }

        // アイテムが ApiDetail のログ対象となっているか判定
        ApiDetail.Type targetType = getApiDetailTypeFor(itemId);
        if (targetType == null) {
            return;
        }

        // ログを積む
        ApiCause cause = new ApiCause(type, "");
        cause.id = String.valueOf(itemId);
        SaveDataManager.addApiDetails(data, new ApiDetail(targetType, num - preNum, cause));
    }

    /**
     * 指定した ItemId に対応する ApiDetail.Type を返す
     * 未定義の場合は null を返す
     */
    static ApiDetail.Type getApiDetailTypeFor(int itemId) {
        Item itemEntity = ItemHolder.INSTANCE.findById(itemId);
        // 未定義
        if (itemEntity == null) {
            Logger.debug("定義されていないアイテムをログ対象かチェックされたことを検知");
            return null;
        }

        // スクエアデコチケットの場合は対応する Api Type を返す
        if (itemEntity.item_type == 13) {
            return ApiDetail.Type.SQUARE_DECO_TICKET;
        }

        // 他のItemTypeは未対応
        return null;
    }

    public static int getWarehouse(GameData data, int itemId) {
        Integer warehouse = data.coreData.warehouse.get(itemId);
        return warehouse == null ? 0 : warehouse;
    }

    public static HashMap<Integer, Integer> findAll(GameData data) {
        // Returns a copy, so changing the result does not change the stored warehouse.
        return new HashMap<Integer, Integer>(data.coreData.warehouse);
    }

    public static boolean isEnabledSPTicket(GameData gameData, Item item) {
        return SPTicketManager.isEnabledSPTicket(gameData.sessionData, item.id);
    }
}
