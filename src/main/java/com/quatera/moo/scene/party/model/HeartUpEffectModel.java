/*
 * Collects the characters invited to a party and each character's base reward progress, then uses
 * them to choose the heart-up effect pattern, predict residency and apply the party's results.
 * Callers fill it through addCharaData and putBaseRewardProgress before calling willBecomeResident
 * or updateUserData, because both read those values. updateUserData adds shell, xp and items,
 * removes the consumed ingredients, advances character progress, party count, award, schedule and
 * event points, and then triggers a platform check.
 */
package com.quatera.moo.scene.party.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.BingoQuest;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PlatformServiceManager;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.party.PartyLogic;
import com.quatera.moo.scene.party.PartyManager;

import java.util.TimeZone;

public class HeartUpEffectModel {
    /**
     * The initial capacity of 3 matches the invitation limit used in PartyModel.
     */
    private Array<CharaData> charaDataList = new Array<CharaData>(3);
    /**
     * Keyed by character id; a character with no entry reads as 0 progress.
     */
    private final IntIntMap baseRewardProgress = new IntIntMap();
    private final GameData gameData;

    public HeartUpEffectModel(GameData gameData) {
        this.gameData = gameData;
    }

    public void addCharaData(Chara chara, boolean isEventTarget) {
        this.charaDataList.add(new CharaData(chara, isEventTarget));
    }

    /**
     * 渡された2つの変化量での HeartUpEffect の表示パターンを返します
     * @param nextProgress 進捗変化
     * @param changeStatus ステータス変化
     */
    public EffectType getEffectType(int nextProgress, int changeStatus) {
        // For example, a progress change of 0 and a status change of 5 gives CHANGE_STATUS_ONLY.
        if (nextProgress == 0 && changeStatus == 0) {
            return EffectType.NO_PROGRESS_CHANGE;
        } else if (nextProgress == 0) {
            return EffectType.CHANGE_STATUS_ONLY;
        } else if (changeStatus == 0) {
            return EffectType.PROGRESS_INCREASE_ONLY;
        } else {
            return EffectType.BOTH;
        }
    }

    public void putBaseRewardProgress(Chara chara, int progress) {
        baseRewardProgress.put(chara.id, progress);
    }

    public int getBaseRewardProgress(Chara chara) {
        return baseRewardProgress.get(chara.id, 0);
    }

    /**
     * The character becomes resident once base progress, plus the event bonus for event targets,
     * plus current progress reaches 100. For example, base 30 with current 70 gives exactly 100,
     * which is true.
     */
    public boolean willBecomeResident(Chara chara, boolean isEventTarget) {
        int reward = getBaseRewardProgress(chara);
        if (isEventTarget) {
            reward += EventManager.getEventReward(gameData, reward);
        }
        return 100 <= reward + CollectionManager.getCharaProgressInStatus(gameData, chara.id);
    }

    public boolean hasEventAchievement(PartyLogic.EventState eventState) {
        // The event point depends on the event state and the number of invited characters, but
        // only counts while a shell-up event is active.
        final int eventReward = PartyLogic.getEventPoint(eventState, charaDataList.size);
        final long timeStamp = System.currentTimeMillis();
        if (!EventManager.isPartyShellUpEvent(gameData, timeStamp)) {
            return false;
        }
        return EventManager.canAchieveGoal(gameData, eventReward);
    }

    public void updateUserData(PartyModel.RewardData rewardData, PartyLogic.EventState eventState, TimeZone timeZone, PlatformServiceManager platformServiceManager) {
        // shell加算
        UserDataManager.addShell(gameData, rewardData.shell, new ApiCause(ApiCause.CauseType.DINNER, ""));

        long timestamp = System.currentTimeMillis();
        // The empty callback means no follow-up runs after the milestone update.
        RankingEventManager.addMilestoneProgress(gameData, timestamp, RankingEventManager.MilestoneType.SHELL, 0, rewardData.shell, new Runnable() {
            @Override
            public void run() {
            }
        });

        // 経験値加算
        UserDataManager.addXp(gameData, rewardData.xp, new ApiCause(ApiCause.CauseType.DINNER, ""));

        // ごちそう時に得られるアイテム加算
        for (IntIntMap.Entry entry : rewardData.itemMap) {
            WarehouseManager.addWarehouse(gameData, entry.key, entry.value, ApiCause.CauseType.DINNER);
        }

        // 招待キャラに必要な分のアイテムを減らす
        for (Integer itemId : PartyManager.getAllRequiredItemId(gameData)) {
            // Uses the same formula as PartyModel.getNumberOfItemRequired. For example, 2 per
            // character with 3 invited removes 6, and with none invited still removes 2, passed as
            // a negative amount.
            final int needItemCount = PartyManager.getNumberOfDecreasedRequiredItem(gameData, itemId) * Math.max(1, charaDataList.size);
            WarehouseManager.addWarehouse(gameData, itemId, -needItemCount, ApiCause.CauseType.DINNER);
        }

        // 招待されたキャラの扱いを変更する
        for (CharaData charaData : charaDataList) {
            // Clears each invited character's pending reward item entry to 0 after the items have
            // been granted above.
            gameData.userData.party_data.rewardItem.put(charaData.chara.id, 0);
            int cardCount = getBaseRewardProgress(charaData.chara);
            // The event bonus is computed from the base progress exactly as in willBecomeResident,
            // so the applied progress matches the prediction.
            if (charaData.isEventTarget) {
                cardCount += EventManager.getEventReward(gameData, cardCount);
            }
            CollectionManager.addCharaProgress(gameData, charaData.chara.id, cardCount);
        }

        PartyManager.incrementPartyCount(gameData);
        // The award progress only advances when the lookup finds an award.
        Award award = AwardHolder.INSTANCE.findByType(4, 0);
        if (award != null) {
            CollectionManager.incrementAwardProgress(gameData, award.id);
        }

        //次回開催日程を設定
        PartyManager.updatePartyData(gameData, timeZone);

        final int eventPoint = PartyLogic.getEventPoint(eventState, charaDataList.size);
        // Only SHELL_UP_EVENT and RANKING_EVENT add points; any other state adds none.
        switch (eventState) {
            case SHELL_UP_EVENT:
                EventManager.incrementEventProgress(gameData, eventPoint);
                break;
            case RANKING_EVENT:
                //ごちそうイベントポイント加算
                RankingEventManager.addRankingPoint(gameData, timestamp, eventPoint);
                RankingEventManager.addMilestoneProgress(gameData, timestamp, RankingEventManager.MilestoneType.EVENT_POINT, 0, eventPoint, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
        }

        // 称号またはやることリストに進捗があればチェックしてもらう
        BingoManager.addCount(gameData, BingoQuest.QuestType.PARTY, 1);
        // Enabled last, after every data update above has been applied.
        platformServiceManager.enableCheck();
    }

    /**
     * Pairs an invited character with whether it is an event target.
     */
    private class CharaData {
        final Chara chara;
        final boolean isEventTarget;

        public CharaData(Chara chara, boolean isEventTarget) {
            this.chara = chara;
            this.isEventTarget = isEventTarget;
        }
    }

    public enum EffectType {
        NO_PROGRESS_CHANGE,
        PROGRESS_INCREASE_ONLY,
        CHANGE_STATUS_ONLY,
        BOTH,
    }
}
