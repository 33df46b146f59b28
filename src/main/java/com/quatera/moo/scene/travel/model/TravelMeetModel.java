/*
 * Describes meeting the character in reward.meet: whether this is the first meeting, whether the
 * reward completes that character's progress, and which speech line to show. Progress is captured
 * once at construction, so later progress changes affect neither isNew nor isComplete.
 */
package com.quatera.moo.scene.travel.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelEventLogic;
import com.quatera.moo.scene.travel.logic.TravelReward;

public class TravelMeetModel {
    private final GameData gameData;
    public final Explore explore;
    public final Array<TravelCharacterModel> team;
    public final TravelReward reward;
    private final int currentPoint;

    public TravelMeetModel(GameData gameData, int index, Array<TravelCharacterModel> team, TravelReward reward) {
        this.gameData = gameData;
        this.explore = TravelDataManager.getExplore(gameData, index);
        this.team = team;
        this.reward = reward;
        this.currentPoint = CollectionManager.getCharaProgressInStatus(gameData, reward.meet.id);
    }

    public boolean isNew() {
        return currentPoint == 0;
    }

    public boolean isComplete() {
        // Adds both the normal and the event progress to the captured value. For example, 4 plus 3
        // plus 2 gives 9, which counts as complete only if the VISITOR threshold is 9 or less.
        int nextPoint = currentPoint + reward.progressAmount + reward.progressAmountEvent;
        return nextPoint >= CollectionManager.CharaStatus.VISITOR.threshold;
    }

    public String getSpeechText() {
        // Completion is checked before newness, so a first meeting that already reaches the
        // threshold shows the status-2 text.
        if (isComplete()) {
            return reward.meet.getStatus2Text(gameData.sessionData.lang);
        } else if (isNew()) {
            return reward.meet.getStatus1Text1(gameData.sessionData.lang);
        } else {
            // MathUtils.random(int, int) includes both ends, so texts 2, 3 and 4 are picked with
            // equal chance.
            int r = MathUtils.random(2, 4);
            switch (r) {
                case 2:
                    return reward.meet.getStatus1Text2(gameData.sessionData.lang);
                case 3:
                    return reward.meet.getStatus1Text3(gameData.sessionData.lang);
                default:
                    return reward.meet.getStatus1Text4(gameData.sessionData.lang);
            }
        }
    }

    public boolean isEventChara() {
        long serverTime = System.currentTimeMillis();
        return TravelEventLogic.isHeartUpTarget(gameData, reward.meet, serverTime);
    }
}
