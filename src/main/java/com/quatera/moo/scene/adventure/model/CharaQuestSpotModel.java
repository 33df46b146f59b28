/*
 * Drives one character quest: the item the player must hand over, the reward, and an optional
 * bonus. The constructor reads the required item and the reward from the user's
 * adventure_chara_quest_data and rolls the bonus once, so each new instance may or may not carry a
 * bonus. Quest state lives in that same save record and is read and written through
 * AdventureCharaQuestDataManager. pay, getReward and getBonus apply the item and currency changes,
 * while toActiveState and toClearState move the state; callers decide when each of them runs.
 */
package com.quatera.moo.scene.adventure.model;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.moo.entity.AdventureCharaQuestData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure2;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.BingoQuest;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;
import com.quatera.moo.scene.adventure.logic.CharaQuestState;

public class CharaQuestSpotModel {
    public final Adventure2 adventure2;
    public final Chara chara;
    public CharaQuestItemModel requiredItemModel;
    public CharaQuestRewardModel rewardModel;
    /**
     * Stays null when the bonus roll fails, and getBonus then grants nothing.
     */
    public CharaQuestRewardModel bonusModel = null;
    private final GameData gameData;

    public CharaQuestSpotModel(GameData gameData, Adventure2 adventure2) {
        this.gameData = gameData;
        this.adventure2 = adventure2;
        this.chara = CharaHolder.INSTANCE.findById(adventure2.chara_id);
        AdventureCharaQuestData data = gameData.userData.adventure_chara_quest_data;
        this.requiredItemModel = new CharaQuestItemModel(gameData, data.required_item_id, data.required_item_number);
        this.rewardModel = new CharaQuestRewardModel(data.reward_item_id, data.reward_item_type, data.reward_item_number);
        this.bonusModel = calcBonus(adventure2);
    }

    public CharaQuestState getState() {
        AdventureCharaQuestData data = gameData.userData.adventure_chara_quest_data;
        // Read from save data on each call, so it reflects updates made through
        // AdventureCharaQuestDataManager.
        return CharaQuestState.get(data.state);
    }

    public void toActiveState() {
        AdventureCharaQuestDataManager.updateState(gameData, gameData.userData.adventure_chara_quest_data, CharaQuestState.ACTIVE);
    }

    public void toClearState() {
        AdventureCharaQuestDataManager.updateState(gameData, gameData.userData.adventure_chara_quest_data, CharaQuestState.CLEAR);
        // Uses the same award lookup as a regular spot clear, and also adds one ADVENTURE count
        // for bingo.
        Award award = AwardHolder.INSTANCE.findByType(16, 0);
        if (award != null) {
            CollectionManager.incrementAwardProgress(gameData, award.id);
        }
        BingoManager.addCount(gameData, BingoQuest.QuestType.ADVENTURE, 1);
    }

    public void pay() {
        Logger.debug("Chara Quest pay costs");
        // Spends by adding the negative required count, then re-reads the warehouse so that own
        // shows the new balance.
        WarehouseManager.addWarehouse(gameData, this.requiredItemModel.item.id, -this.requiredItemModel.required, ApiCause.CauseType.ADVENTURE);
        this.requiredItemModel.own = WarehouseManager.getWarehouse(gameData, this.requiredItemModel.item.id);
    }

    private CharaQuestRewardModel calcBonus(Adventure2 adventure2) {
        // MathUtils.random(0, 999) is inclusive, giving 1000 outcomes, so bonus_item1_amount acts
        // as a chance out of 1000. With 250, rolls 0 to 249 win, a 25% chance; 0 never wins, and
        // 1000 or more always wins.
        int random = MathUtils.random(0, 999);
        return random < adventure2.bonus_item1_amount ? new CharaQuestRewardModel(adventure2.bonus_item1_id, adventure2.bonus_item1_type, adventure2.bonus_item1_number) : null;
    }

    public void getReward() {
        Logger.debug("Chara Quest get rewards");
        // The cause text carries the adventure2 id for the reward grant.
        ApiCause cause = new ApiCause(ApiCause.CauseType.ADVENTURE, "adventure2_id=" + adventure2.id);
        this.rewardModel.receiveReward(gameData, cause);
        long now = System.currentTimeMillis();
        // The same point amount feeds both the ranking total and the EVENT_POINT milestone, and
        // both are stamped with one shared time.
        int earnableRankingEventPointAtTime = AdventureDataManager.getEarnableRankingEventPointAtTime();
        RankingEventManager.addRankingPoint(gameData, now, earnableRankingEventPointAtTime);
        RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.EVENT_POINT, 0, earnableRankingEventPointAtTime, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void getBonus() {
        Logger.debug("Chara Quest get bonus");
        if (bonusModel != null) {
            ApiCause cause = new ApiCause(ApiCause.CauseType.ADVENTURE, "adventure2_id=" + adventure2.id);
            bonusModel.receiveReward(gameData, cause);
        }
    }
}
