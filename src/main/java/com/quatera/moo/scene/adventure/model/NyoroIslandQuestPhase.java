/*
 * Describes where the Nyoro Island quest stands: a PhaseType naming the step and a PhaseState for
 * progress within it. PhaseType maps each step to a row of Adventure3 static data. The required
 * item, reward, helping character, positions and dialog are built from that row on demand, and the
 * outer class only forwards to its PhaseType. Both enums convert from stored integers and can step
 * to their successor, giving null after the last value.
 */
package com.quatera.moo.scene.adventure.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.Adventure3;
import com.quatera.moo.entity.staticdata.Adventure3Holder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;

public class NyoroIslandQuestPhase {
    public final PhaseType phaseType;
    public final PhaseState phaseState;

    public NyoroIslandQuestPhase(PhaseType phaseType, PhaseState phaseState) {
        this.phaseType = phaseType;
        this.phaseState = phaseState;
    }

    public NyoroIslandRequiredItem getRequiredItem() {
        return phaseType.getRequiredItem();
    }

    public CharaQuestRewardModel getRewardItem() {
        return phaseType.getRewardItem();
    }

    public Chara getHelpingChara() {
        return phaseType.getHelpingChara();
    }

    public int[] getMoominMoveDestPosition() {
        return phaseType.getMoominMoveDestPosition();
    }

    public int[] getHelpingCharaPosition() {
        return phaseType.getHelpingCharaPosition();
    }

    public String[] getStartMessage(Lang lang) {
        return phaseType.getStartMessage(lang);
    }

    public String[] getClearMessage(Lang lang) {
        return phaseType.getClearMessage(lang);
    }

    public enum PhaseType {
        /**
         * NOT_BEGIN and FINISH use -1 as their Adventure3 id. Only getHelpingChara checks for a
         * missing row and returns null; the other getters read fields from the row directly.
         */
        NOT_BEGIN(0, -1),
        PAPA_MATERIALS1(1, 1),
        PAPA_MATERIALS2(2, 2),
        PAPA_MATERIALS3(3, 3),
        MAMA_FOODS1(4, 4),
        MAMA_FOODS2(5, 5),
        MAMA_FOODS3(6, 6),
        FINISH(7, -1);

        public final int phaseId;
        private final int adventure3Id;

        PhaseType(int phaseId, int adventure3Id) {
            this.phaseId = phaseId;
            this.adventure3Id = adventure3Id;
        }

        private Adventure3 getAdventure3() {
            return Adventure3Holder.INSTANCE.findById(adventure3Id);
        }

        /**
         * Builds a new object from the row on each call; nothing is cached.
         */
        NyoroIslandRequiredItem getRequiredItem() {
            Adventure3 adventure3 = getAdventure3();
            return new NyoroIslandRequiredItem(adventure3.request_item_id, adventure3.request_item_number);
        }

        CharaQuestRewardModel getRewardItem() {
            Adventure3 adventure3 = getAdventure3();
            return new CharaQuestRewardModel(adventure3.reward_item_id, adventure3.reward_item_type, adventure3.reward_item_number);
        }

        public Chara getHelpingChara() {
            Adventure3 adventure3 = getAdventure3();
            if (adventure3 == null) return null;
            return CharaHolder.INSTANCE.findById(adventure3.chara_id);
        }

        int[] getHelpingCharaPosition() {
            return getAdventure3().set_chara_position;
        }

        int[] getMoominMoveDestPosition() {
            return getAdventure3().move_moomin_position;
        }

        String[] getStartMessage(Lang lang) {
            // PAPA_MATERIALS1 and MAMA_FOODS1 get an extra localized line placed before the row's
            // lines, so they return one more element than the row holds.
            String[] result = getAdventure3().getStartCharacter(lang);
            if (this == PAPA_MATERIALS1) {
                String questMsg = LocalizeHolder.INSTANCE.getText("adventure3_serif1");
                return appendFirst(questMsg, result);
            }
            if (this == MAMA_FOODS1) {
                String questMsg = LocalizeHolder.INSTANCE.getText("adventure3_serif2");
                return appendFirst(questMsg, result);
            }
            return result;
        }

        private static String[] appendFirst(String first, String[] rest) {
            // Copies into a new array that is one longer. Example: a rest of two lines gives three
            // elements, with first at index 0 and the rest at 1 and 2.
            String[] result = new String[rest.length + 1];
            result[0] = first;
            System.arraycopy(rest, 0, result, 1, rest.length);
            return result;
        }

        String[] getClearMessage(Lang lang) {
            return getAdventure3().getClearCharacter(lang);
        }

        /**
         * Finds the value whose phaseId is one higher, so the ids must stay consecutive; FINISH
         * (7) has no successor and gives null.
         */
        public PhaseType getNextPhaseType() {
            for (PhaseType phaseType : PhaseType.values()) {
                if (phaseType.phaseId == this.phaseId + 1) {
                    return phaseType;
                }
            }
            return null;
        }

        /**
         * Unmatched ids are clamped: anything above 7 gives FINISH, and anything else that is
         * unmatched, such as -1, gives NOT_BEGIN. Example: valueOf(9) returns FINISH.
         */
        public static PhaseType valueOf(int phase) {
            for (PhaseType phaseType : PhaseType.values()) {
                if (phaseType.phaseId == phase) {
                    return phaseType;
                }
            }

            if (phase > FINISH.phaseId) {
                return FINISH;
            }
            return NOT_BEGIN;
        }
    }

    public enum PhaseState {
        READY(0),
        ACTIVE(1),
        CLEAR(2);
        public final int stateId;

        PhaseState(int stateId) {
            this.stateId = stateId;
        }

        /**
         * CLEAR is the last state, so it gives null.
         */
        public PhaseState getNextPhaseState() {
            for (PhaseState phaseState : PhaseState.values()) {
                if (phaseState.stateId == this.stateId + 1) {
                    return phaseState;
                }
            }
            return null;
        }

        /**
         * Unknown state ids fall back to READY.
         */
        public static PhaseState valueOf(int stateId) {
            for (PhaseState state : PhaseState.values()) {
                if (state.stateId == stateId) {
                    return state;
                }
            }
            return READY;
        }
    }
}
