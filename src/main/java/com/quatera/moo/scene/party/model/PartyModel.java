/*
 * Holds the party's invitation list of at most three characters and notifies the callback whenever
 * it changes. From that list it derives the party state, the ingredient shortages and the rewards.
 * The event state is fixed once at construction, so the reward calculations use the same event for
 * the model's whole lifetime. RewardData snapshots shell, xp and items from the invitations
 * present when createRewardData is called.
 */
package com.quatera.moo.scene.party.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.party.PartyLogic;
import com.quatera.moo.scene.party.PartyManager;

public class PartyModel {
    private final GameData gameData;
    private final Callback callback;
    public final PartyLogic.EventState eventState;

    private static final int MAX_INVITE_CHARAS = 3;
    private final Array<Chara> charas = new Array<>();

    public PartyModel(GameData gameData, Callback callback) {
        this.gameData = gameData;
        this.callback = callback;
        this.eventState = initEventState(gameData);
    }

    /**
     * A running ranking event takes precedence over a shell-up event; if neither applies the state
     * is NONE.
     */
    private static PartyLogic.EventState initEventState(GameData gameData) {
        final long timeStamp = System.currentTimeMillis();
        if (RankingEventManager.getEventStatus(gameData, timeStamp) == RankingEventManager.RankingEventStatus.EVENT) {
            return PartyLogic.EventState.RANKING_EVENT;
        }
        if (EventManager.isPartyShellUpEvent(gameData, timeStamp)) {
            return PartyLogic.EventState.SHELL_UP_EVENT;
        }
        return PartyLogic.EventState.NONE;
    }

    public int getNumberOfItemRequired(int itemId) {
        // Required count scales with the invited characters but never below one multiple. For
        // example, 2 per character gives 2 with none invited and 6 with three.
        return PartyManager.getNumberOfDecreasedRequiredItem(gameData, itemId) * Math.max(1, charas.size);
    }

    public void inviteChara(Chara chara) {
        // Invitations beyond the limit are ignored without notifying the callback.
        if (MAX_INVITE_CHARAS <= charas.size) {
            return;
        }
        charas.add(chara);
        callback.onUpdateInvitationChara();
    }

    public void releaseChara(Chara chara) {
        // The true flag compares by identity, so only the same Chara instance that was invited can
        // be released.
        if (!charas.contains(chara, true)) {
            return;
        }
        charas.removeValue(chara, true);
        callback.onUpdateInvitationChara();
    }

    public boolean isInvited(Chara chara) {
        return charas.contains(chara, true);
    }

    /**
     * Returns the internal array itself, so changes made by the caller alter the model without a
     * callback.
     */
    public Array<Chara> getCharas() {
        return charas;
    }

    public PartyState getPartyState() {
        // A party that is not ready reports TIMEOUT before any items are checked; the first short
        // item then returns SHORT_ITEM.
        if (!PartyManager.isReady(gameData)) {
            return PartyState.TIMEOUT;
        }
        for (Integer itemId : PartyManager.getAllRequiredItemId(gameData)) {
            int have = WarehouseManager.getWarehouse(gameData, itemId);
            if (have < getNumberOfItemRequired(itemId)) {
                return PartyState.SHORT_ITEM;
            }
        }
        return PartyState.READY;
    }

    public IntIntMap getShortItems() {
        final IntIntMap shortItems = new IntIntMap();
        for (Integer itemId : PartyManager.getAllRequiredItemId(gameData)) {
            int have = WarehouseManager.getWarehouse(gameData, itemId);
            int need = getNumberOfItemRequired(itemId);
            if (have < need) {
                // Stores the missing amount. For example, having 1 when 6 are needed records 5.
                shortItems.put(itemId, need - have);
            }
        }
        return shortItems;
    }

    public int getRewardXp() {
        return (int) (PartyManager.getRewardXp(gameData) * this.getRate());
    }

    public int getRewardShell() {
        // Casting truncates. For example, a base of 50 with two invited characters gives 100
        // before any event bonus.
        int shell = (int) (PartyManager.getRewardShell(gameData) * this.getRate());
        if (this.eventState != PartyLogic.EventState.SHELL_UP_EVENT) {
            return shell;
        }

        // The event bonus is computed on the already multiplied shell amount.
        shell += EventManager.getEventReward(gameData, shell);
        return shell;
    }

    /**
     * 0, 1, 2, 3 の場合にそれぞれ 0, 1, 2, 3 のボーナスがついている
     */
    private float getRate() {
        switch (this.charas.size) {
            case 0:
                return 0f;
            case 2:
                return 2f;
            case 3:
                return 3f;
            default:
                return 1f;
        }
    }

    public IntIntMap getRewardItem() {
        final IntIntMap itemMap = new IntIntMap(3);
        // While the room is locked no item rewards are given, and the map is returned empty.
        if (!PartyManager.isRoomUnlocked(gameData)) {
            return itemMap;
        }
        for (Chara chara : charas) {
            if (!gameData.userData.party_data.rewardItem.containsKey(chara.id)) {
                continue;
            }
            final int itemId = gameData.userData.party_data.rewardItem.get(chara.id);
            if (ItemHolder.INSTANCE.findById(itemId) == null) {//マスタデータから見つからない＝リワードなし
                continue;
            }
            // Counts one per character, so two characters with the same reward item give that item
            // a count of 2.
            if (itemMap.containsKey(itemId)) {
                itemMap.put(itemId, itemMap.get(itemId, 0) + 1);
            } else {
                itemMap.put(itemId, 1);
            }
        }
        return itemMap;
    }

    /**
     * The values are computed when this is called, so later invitation changes do not affect the
     * returned data.
     */
    public RewardData createRewardData() {
        return new RewardData();
    }

    public interface Callback {
        void onUpdateInvitationChara();
    }

    public class RewardData {
        final int shell;
        final int xp;
        final IntIntMap itemMap;

        /**
         * The private constructor makes createRewardData the only way to build reward data, always
         * from this model's current state.
         */
        private RewardData() {
            this.shell = getRewardShell();
            this.xp = getRewardXp();
            this.itemMap = getRewardItem();
        }
    }

    public enum PartyState {
        READY,
        SHORT_ITEM,
        TIMEOUT,
    }
}
