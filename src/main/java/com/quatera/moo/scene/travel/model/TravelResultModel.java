/*
 * Applies the outcome of one finished travel to the player's data and answers follow-up questions
 * about it for the result screen. The constructor resolves the explore for the slot index and the
 * cargo flag once, and every later call reads these. receive first grants the rewards, then takes
 * the required items and advances the travel counters. Award and bingo progress only run when the
 * travel was not part of a quest, and event index, unlock and letter updates come last. The query
 * methods read the current game data, so what they return depends on whether receive has already
 * run.
 */
package com.quatera.moo.scene.travel.model;

import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.BingoQuest;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelEventLogic;
import com.quatera.moo.scene.travel.logic.TravelLogic;
import com.quatera.moo.scene.travel.logic.TravelReward;

public class TravelResultModel {
    private final RootStage rootStage;
    private final GameData gameData;
    private final int index;
    private final boolean isEnabledCargo;
    public final TravelReward reward;
    public final Explore explore;

    /**
     * Package-private constructor that leaves rootStage null, so trackAppsFlyerMeetChara returns
     * without tracking for results built this way.
     */
    TravelResultModel(GameData gameData, int index, TravelReward reward) {
        this.rootStage = null;
        this.gameData = gameData;
        this.index = index;
        this.reward = reward;
        this.explore = TravelDataManager.getExplore(gameData, index);
        this.isEnabledCargo = GrokeEventManager.isEnabledCargo(gameData);
    }

    public TravelResultModel(RootStage rootStage, int index, TravelReward reward) {
        this.rootStage = rootStage;
        this.gameData = rootStage.gameData;
        this.index = index;
        this.reward = reward;
        this.explore = TravelDataManager.getExplore(gameData, index);
        this.isEnabledCargo = GrokeEventManager.isEnabledCargo(gameData);
    }

    public void receive(boolean isQuest) {
        // One timestamp is taken and passed to every ranking call so all milestone and point
        // updates in this receive use the same moment.
        final long now = System.currentTimeMillis();
        // 冒険の付与物
        {
            // 貝殻(冒険報酬)
            final ApiCause cause = new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + explore.id);
            // Shell is credited with no positivity check, unlike xp below, so a zero amount still
            // reaches addShell and the shell milestone.
            UserDataManager.addShell(gameData, reward.shell, cause);
            // 貝殻(総獲得 マイルストーン)
            RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.SHELL, 0, reward.shell, new Runnable() {
                @Override
                public void run() {

                }
            });
            // 経験値
            if (reward.xp > 0) {
                UserDataManager.addXp(gameData, reward.xp, new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + explore.id));
            }
            // イベントポイント
            EventManager.incrementEventProgress(gameData, reward.eventPoint);
            // ランキングイベントポイント
            RankingEventManager.addRankingPoint(gameData, now, reward.eventPoint);
            // ランキングイベントマイルストーン
            RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.EVENT_POINT, 0, reward.eventPoint, new Runnable() {
                @Override
                public void run() {

                }
            });
            // 食事アイテム
            WarehouseManager.addWarehouse(gameData, explore.reward_dinner_item_id, reward.dinnerItemAmount, ApiCause.CauseType.EXPLORE);

            // 家具素材
            if (TravelLogic.isRoomUnlocked(gameData) && reward.material > 0) {
                WarehouseManager.addWarehouse(gameData, reward.material, 1, ApiCause.CauseType.EXPLORE);
                gameData.userData.travel_data.rewardMaterialItem.remove(explore.id);
            }

            // 未遭遇データの更新
            TravelDataManager.incrementNotMeetCount(gameData);

            if (reward.meet != null) {
                // キャラの進捗
                /*チャラに出会うのは初をAppFlyerへ通知*/
                if (CollectionManager.getCharaProgress(gameData, reward.meet.id) == 0) {
                    trackAppsFlyerMeetChara(reward.meet.id);
                }
                // Normal and event progress are added together. For example, 2 plus 1 adds 3.
                CollectionManager.addCharaProgress(gameData, reward.meet.id, reward.progressAmount + reward.progressAmountEvent);

                // The not-met counter was incremented above for every travel. It is reset here
                // only for the chara actually met.
                TravelDataManager.resetNotMeetCount(gameData, reward.meet.id);
                TravelDataManager.incrementExploreMeetCount(gameData, explore);
                QuestManager.progressQuestType22(gameData, reward.meet.id);
            }

            // たまご・シャーレ
            if (reward.expansion > 0) {
                WarehouseManager.addWarehouse(gameData, reward.expansion, 1, ApiCause.CauseType.EXPLORE);
            } else {
                if (reward.egg > 0) {
                    WarehouseManager.addWarehouse(gameData, reward.egg, 1, ApiCause.CauseType.EXPLORE);
                } else if (reward.islandExpansion > 0) {
                    WarehouseManager.addWarehouse(gameData, reward.islandExpansion, 1, ApiCause.CauseType.EXPLORE);
                } else if (reward.ruby > 0) {
                    UserDataManager.addRuby(gameData, reward.ruby, new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + explore.id));
                }
            }


        }

        // 消費
        {
            // Each required item is removed by adding its negated count. An entry of item 12 with
            // value 3 becomes addWarehouse(12, -3).
            for (IntIntMap.Entry entry : TravelDataManager.getRequired(gameData, index)) {
                WarehouseManager.addWarehouse(gameData, entry.key, -entry.value, ApiCause.CauseType.EXPLORE);
            }

            // 新しく開始された冒険かの判定を更新
            if (TravelDataManager.isNew(gameData, explore)) {
                TravelDataManager.addNewExplore(gameData, explore);
            }

            // 冒険回数の進捗
            TravelDataManager.incrementTravelCount(gameData);
            RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.TRAVEL, 0, 1, new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        // For quest travels, the award and both bingo counters are skipped. Quest type 20 below
        // still advances.
        if (!isQuest) {
            // AWARD達成
            Award award = AwardHolder.INSTANCE.findByType(3, 0);
            if (award != null) {
                // When no award of this type exists, award progress is skipped.
                CollectionManager.incrementAwardProgress(gameData, award.id);
            }

            // ビンゴ進捗
            BingoManager.addCount(gameData, BingoQuest.QuestType.TRAVEL, 1);
            BingoManager.addCount(gameData, BingoQuest.QuestType.AVAILABLE_TRAVEL, explore.id, 1);
        }

        // クエスト進捗
        QuestManager.progressQuestType20(gameData, explore.id);

        // イベントインデックスの進捗
        TravelDataManager.updateEventExec(gameData, index);

        //アンロックの更新
        TravelDataManager.update(gameData, index);

        // お手紙のクリア
        if (!explore.isNyoroIsland()) {
            TravelDataManager.clearLetter(gameData);
        }
    }

    private void trackAppsFlyerMeetChara(int charaId) {
        // Returns without tracking when the model was built without a stage.
        if (this.rootStage == null) return;

        this.rootStage.environment.getAppsFlyerManager().trackMetChara(charaId, gameData.coreData.lv);
    }

    /**
     * Returns true only when a travel reward-up event is active at this moment, the stored
     * event_index is this result's slot, and EventManager accepts this reward's event points as
     * reaching the goal.
     */
    public boolean isAchieveGoal() {
        final long now = System.currentTimeMillis();
        if (TravelEventLogic.hasTravelRewardUpEvent(gameData, now) == false) {
            return false;
        }

        if (gameData.userData.travel_data.event_index != index) {
            return false;
        }

        return EventManager.canAchieveGoal(gameData, reward.eventPoint);
    }

    public boolean isGrokeSlot() {
        // All three must hold: the slot is a groke-appearing slot, the explore is not the nyoro
        // island, and cargo was enabled when this model was constructed.
        return TravelDataManager.isGrokeAppearingSlot(gameData, index) && !explore.isNyoroIsland() && isEnabledCargo;
    }

    public boolean isCompleteRankingEventMilestone() {
        final long now = System.currentTimeMillis();
        return RankingEventManager.isCompleteMilestone(gameData, now);
    }

    /**
     * Returns false when no chara was met. Otherwise it returns true when that chara's in-status
     * progress reads 0.
     */
    public boolean isCharaProgressComplete() {
        Chara meet = reward.meet;
        if (meet == null) {
            return false;
        }

        final int progressInStatus = CollectionManager.getCharaProgressInStatus(gameData, reward.meet.id);

        return progressInStatus == 0;
    }
}
