/*
 * Bundles what an item result shows: the explore for the selected slot, read once at construction,
 * the same team array object the caller passed in, and the reward.
 */
package com.quatera.moo.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelReward;

public class TravelItemModel {
    public final Explore explore;
    public final Array<TravelCharacterModel> team;
    public final TravelReward reward;

    TravelItemModel(GameData gameData, int index, Array<TravelCharacterModel> team, TravelReward reward) {
        this.explore = TravelDataManager.getExplore(gameData, index);
        this.team = team;
        this.reward = reward;
    }
}
