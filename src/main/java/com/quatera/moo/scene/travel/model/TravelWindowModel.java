/*
 * Holds the display state for the selected travel slot: its explore, its required items, and the
 * item ids it rewards. Each call to update(index) rebuilds this state from the game data, and a
 * negative index leaves nothing selected. The letter model is created once and kept for the
 * window's lifetime.
 */
package com.quatera.moo.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelLogic;

public class TravelWindowModel {
    private final GameData gameData;
    public final TravelLetterModel letter;

    /**
     * A value of -1 means nothing is selected, and isSelected returns false.
     */
    private int index = -1;
    public Explore explore;
    public final Array<RequiredItemModel> required = new Array<>(true, 4, RequiredItemModel.class);
    /**
     * Reward item ids in display order: the dinner item first, then the pending material item when
     * one exists.
     */
    public final IntArray reward = new IntArray(true, 4);

    public TravelWindowModel(GameData gameData) {
        this.gameData = gameData;
        this.letter = new TravelLetterModel(gameData);
    }

    public final void update(final int index) {
        this.index = index;
        required.clear();
        reward.clear();
        // State is cleared before the negative-index return, so deselecting leaves no stale
        // explore or lists behind.
        explore = null;
        if (index < 0) return;

        explore = TravelDataManager.getExplore(gameData, index);
        for (IntIntMap.Entry entry : TravelDataManager.getRequired(gameData, index)) {
            required.add(new RequiredItemModel(entry.key, entry.value));
        }
        reward.clear();
        reward.add(explore.reward_dinner_item_id);
        final Integer rewardMaterialItem = calcRewardMaterialItem();
        // The material is listed only when the room is unlocked and a pending entry exists for
        // this explore. TravelResultModel.receive removes that entry once the material is granted.
        if (TravelLogic.isRoomUnlocked(gameData) && rewardMaterialItem != null) {
            reward.add(rewardMaterialItem);
        }
    }

    /**
     * Requires a successful update with a non-negative index first, because explore is null
     * otherwise.
     */
    public String getIconKey() {
        return "explore" + explore.id;
    }

    public boolean isSelected() {
        return index >= 0 && explore != null;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Computed from game data on each call rather than cached during update.
     */
    public IntIntMap getShortItems() {
        return TravelDataManager.getShortItems(gameData, index);
    }

    private Integer calcRewardMaterialItem() {
        // Returns null when the explore has no pending material, and update then skips the entry.
        return gameData.userData.travel_data.rewardMaterialItem.containsKey(explore.id) ? gameData.userData.travel_data.rewardMaterialItem.get(explore.id) : null;
    }

    public class RequiredItemModel {
        public final Item item;
        public final int required;

        RequiredItemModel(int id, int required) {
            this.item = ItemHolder.INSTANCE.findById(id);
            this.required = required;
        }

        public String getKey() {
            return "item" + item.id;
        }

        public boolean isEnough(int possession) {
            // For example, 3 required with 3 held counts as enough; 3 required with 2 held does
            // not.
            return required <= possession;
        }

        public int getId() {
            return item.id;
        }
    }
}
