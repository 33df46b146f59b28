/*
 * Wraps one character for the travel team or bench, and reports whether it is a bonus character of
 * the explore last loaded by updateExplore. The explore stays null until updateExplore gets a
 * non-negative id, so before that both bonus checks return false and getExploreId returns -1.
 */
package com.quatera.moo.scene.travel.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.scene.travel.logic.TravelDataManager;

public class TravelCharacterModel {
    private final GameData gameData;
    public Chara chara;
    private Explore explore;

    public TravelCharacterModel(GameData gameData, Chara chara) {
        this.gameData = gameData;
        this.chara = chara;
    }

    /**
     * Only the characters are exchanged; each model keeps its own explore, so afterwards the bonus
     * checks compare the incoming character against that model's existing explore.
     */
    public static void switchEntity(TravelCharacterModel source, TravelCharacterModel target) {
        Chara temp = source.chara;
        source.chara = target.chara;
        target.chara = temp;
    }

    public boolean isItemBonus() {
        if (explore == null) {
            return false;
        } else {
            return chara.id == explore.bonus_character_id_for_item;
        }
    }

    public boolean isMeetBonus() {
        if (explore == null) {
            return false;
        } else {
            return chara.id == explore.bonus_character_id_to_meet;
        }
    }

    public void updateExplore(int exploreId) {
        // Cleared first so that a negative id leaves no stale explore behind.
        explore = null;
        if (exploreId < 0) {
            return;
        }
        explore = TravelDataManager.getExplore(gameData, exploreId);
    }

    public int getExploreId() {
        return explore == null ? -1 : explore.id;
    }
}
