/*
 * Holds one reward (id, kind and amount) and grants it to the player. The numeric kind is mapped
 * to a CharaQuestRewardType once in the constructor. receiveReward then dispatches on that kind to
 * the matching manager and passes the ApiCause along where the target call takes one.
 */
package com.quatera.moo.scene.adventure.model;

import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.adventure.logic.CharaQuestRewardType;

public class CharaQuestRewardModel {
    public int reward_item_id;
    public CharaQuestRewardType reward_item_type;
    public int reward_item_number;

    public CharaQuestRewardModel(int reward_item_id, int reward_item_type, int reward_item_number) {
        this.reward_item_id = reward_item_id;
        this.reward_item_type = CharaQuestRewardType.get(reward_item_type);
        this.reward_item_number = reward_item_number;
    }

    public void receiveReward(GameData gameData, ApiCause cause) {
        // Kinds not listed in this switch grant nothing, and a null reward_item_type throws
        // NullPointerException here.
        switch (reward_item_type) {
            case RUBY:
                UserDataManager.addRuby(gameData, reward_item_number, cause);
                break;
            case SHELL:
                UserDataManager.addShell(gameData, reward_item_number, cause);
                // Shell rewards also count toward the SHELL milestone, stamped with the current
                // time; the callback does nothing.
                RankingEventManager.addMilestoneProgress(gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0, reward_item_number, new Runnable() {
                    @Override public void run() {
                    }
                });
                break;
            case ROULETTE_TICKET:
                // For roulette tickets, reward_item_id selects the TicketType rather than an item.
                UserDataManager.addTicket(gameData, TicketType.valueOf(reward_item_id), reward_item_number, cause);
                break;
            case ITEM:
                WarehouseManager.addWarehouse(gameData, reward_item_id, reward_item_number, getCauseType(cause));
                break;
            case DECO:
                // A deco reward is marked as a new deco first, then reward_item_number copies go
                // into storage, and then it is recorded as collected.
                UserDataManager.updateLockedNewDecos(gameData, reward_item_id);
                UserDataManager.addStorage(gameData, reward_item_id, reward_item_number);
                CollectionManager.setRouletteDecoCollected(gameData, reward_item_id);
                break;
        }
    }

    /**
     * Returns null for a null cause, so ITEM rewards can still be granted without one.
     */
    private static ApiCause.CauseType getCauseType(ApiCause cause) {
        if (cause == null) return null;
        return cause.type;
    }
}
