/*
 * Collects the adventure spots the player can use and answers the adventure screen's queries about
 * them. The constructor walks every Adventure row, keeps those that AdventureLogic reports as
 * available, and wraps each one in a SpotModel that shares the same GameData. Spot state is
 * therefore read from save data when asked for, not cached here. The queries filter that list
 * (cleared spots that stay, the next uncleared spot) or look up the character quest, the Nyoro
 * Island phase and tutorial progress straight from GameData.
 */
package com.quatera.moo.scene.adventure.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.Adventure2;
import com.quatera.moo.entity.staticdata.Adventure2Holder;
import com.quatera.moo.entity.staticdata.AdventureHolder;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;
import com.quatera.moo.scene.adventure.logic.SpotState;

import java.util.Comparator;

public class AdventureModel {
    private final Array<SpotModel> spots = new Array<>(false, 8, SpotModel.class);

    private final GameData gameData;

    public AdventureModel(GameData gameData) {
        this.gameData = gameData;

        for (Adventure adventure : AdventureHolder.INSTANCE.findAll()) {
            if (AdventureLogic.isAvailable(gameData, adventure)) {
                // The spot data is fetched before the SpotModel is built, and the returned value
                // is not kept here.
                AdventureDataManager.getSpotData(gameData, adventure);
                spots.add(new SpotModel(gameData, adventure));
            }
        }
    }

    public Iterable<SpotModel> getClearedSpot() {
        // Yields only cleared spots whose remain_flag is non-zero; each spot's state is read from
        // save data as the result is iterated.
        return spots.select(new Predicate<SpotModel>() {
            @Override
            public boolean evaluate(SpotModel spot) {
                if (spot.getState() == SpotState.CLEAR) {
                    return spot.adventure.remain_flag != 0;
                }
                return false;
            }
        });
    }

    /**
     * Returns the uncleared spot with the lowest adventure id, or null when there are no spots or
     * every spot is cleared. Example: uncleared ids 7, 3 and 5 give the spot with id 3.
     */
    public SpotModel getSpot() {
        if (spots.size == 0) return null;
        Array<SpotModel> temp = new Array<>();
        for (SpotModel spot : spots) {
            if (spot.getState() != SpotState.CLEAR) {
                temp.add(spot);
            }
        }

        if (temp.size == 0) return null;
        // selectRanked with rank 1 picks the smallest element by the comparator, here the lowest
        // adventure id.
        return temp.selectRanked(new Comparator<SpotModel>() {
            @Override
            public int compare(SpotModel o1, SpotModel o2) {
                return o1.adventure.id - o2.adventure.id;
            }
        }, 1);
    }

    public CharaQuestSpotModel getCharaQuestSpot() {
        // Builds a new model on each call, so its bonus roll is repeated each time; returns null
        // unless checkCharaQuest passes and the Adventure2 row exists.
        if (AdventureCharaQuestDataManager.checkCharaQuest(gameData.userData.adventure_chara_quest_data)) {
            Adventure2 adventure2 = Adventure2Holder.INSTANCE.findById(gameData.userData.adventure_chara_quest_data.id);
            if (adventure2 != null) {
                return new CharaQuestSpotModel(gameData, adventure2);
            }
        }
        return null;
    }

    public NyoroIslandQuestPhase getNyoroNyoroPreparationPhase() {
        return AdventureCharaQuestDataManager.getCurrentNyoroIsLandQuestPhase(gameData);
    }

    public boolean isTutorial() {
        // Only progress strictly between 0 and 100 counts: 0 and 100 both give false, while 50
        // gives true.
        int tutorial_id = 18;
        int progress = UserDataManager.getStoryProgress(gameData, tutorial_id);
        return progress > 0 && progress < 100;
    }
}
