/*
 * Saved progress of one bingo quest, whose type is not stored but looked up each time from
 * BingoQuestHolder by id. create rolls the target code and the required count from the static
 * BingoQuest, and addCount advances the count until it reaches the requirement. State moves from
 * BEGIN to COMPLETE here; NOTIFIED and PUNCHED are states that hasBeenPunched and the JSON value
 * mapping also recognise. States are stored in JSON as their integer values.
 */
package com.quatera.moo.entity;

import com.badlogic.gdx.utils.IntArray;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;
import com.quatera.moo.entity.staticdata.BingoQuest;
import com.quatera.moo.entity.staticdata.BingoQuestHolder;
import com.quatera.moo.framework.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BingoQuestData {
    public int id;
    public int target_code;
    public int required_count;
    public int count;
    public BingoQuestState state;

    public enum BingoQuestState {
        BEGIN(1), COMPLETE(2), NOTIFIED(3), PUNCHED(4);
        BingoQuestState(int value) {
            this.value = value;
        }

        @JsonValue
        public int toValue() {
            return value;
        }

        private final int value;

        /**
         * Used when reading JSON: a known value returns its state, an unknown value of 4 or less
         * (for example 0 or -1) falls back to BEGIN, and any larger value, such as 7, is treated
         * as PUNCHED.
         */
        @JsonCreator
        public static BingoQuestState valueOf(int value) {
            for (BingoQuestState state : BingoQuestState.values()) {
                if (value == state.toValue())
                    return state;
            }

            if (value <= PUNCHED.toValue()) {
                return BEGIN;
            }

            // その他の値 （未知の値）
            return PUNCHED;
        }
    }

    public static BingoQuestData create(GameData gameData, BingoQuest bingoQuest) {
        BingoQuestData data = new BingoQuestData();
        data.id = bingoQuest.id;
        // The target code is drawn at random from the codes the quest type allows for this player,
        // and the required count at random from quest_code2.
        IntArray enabledCodes = IntArray.with(bingoQuest.quest_type.getEnabledTargets(gameData, bingoQuest.quest_code1));
        data.target_code = enabledCodes.random();
        data.required_count = IntArray.with(bingoQuest.quest_code2).random();
        // A login quest counts the current login at once, so with a required count of 1 it starts
        // already COMPLETE.
        if (bingoQuest.quest_type == BingoQuest.QuestType.LOGIN) {
            data.count = 1;
            data.state = data.count >= data.required_count ? BingoQuestState.COMPLETE : BingoQuestState.BEGIN;
        } else {
            data.count = 0;
            data.state = BingoQuestState.BEGIN;
        }
        return data;
    }

    /**
     * COMPLETE, NOTIFIED and PUNCHED all count as cleared.
     */
    public boolean hasCleared() {
        return state != BingoQuestState.BEGIN;
    }

    public boolean hasBeenPunched() {
        return state == BingoQuestState.PUNCHED;
    }

    /**
     * Progress is added only while the quest is still in BEGIN, and only for a matching quest type
     * and a target code that type accepts.
     */
    public void addCount(BingoQuest.QuestType questType, int targetCode, int addCount) {
        if (state != BingoQuestState.BEGIN) return;
        if (getQuestType() != questType) return;
        if (!questType.isValidTargetCode(this, targetCode)) return;
        // The count is capped at the requirement: count 3, required 5, add 4 gives 5, and the
        // state becomes COMPLETE.
        count = count + addCount < required_count ? count + addCount : required_count;
        if (count < required_count) return;
        state = BingoQuestState.COMPLETE;
        Logger.debug(String.format("id: %d のビンゴクエストを達成", id));
    }

    /**
     * Looks the static quest up by id on every call, including from toString.
     */
    private BingoQuest.QuestType getQuestType() {
        BingoQuest staticInfo = BingoQuestHolder.INSTANCE.findById(id);
        return staticInfo.quest_type;
    }

    @Override
    public String toString() {
        return "BingoQuestData {"
                + "id=" + id
                + ", target_code=" + target_code
                + ", required_count=" + required_count
                + ", count=" + count
                + ", state=" + state
                + ", questType=" + getQuestType()
                + "}";
    }
}
