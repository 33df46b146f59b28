/*
 * Serves explore rows through INSTANCE and gathers the dinner reward item ids reachable at a given
 * level.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

import java.util.HashSet;
import java.util.Set;

public class ExploreHolder extends AbstractHolder<Explore> {

    public static final ExploreHolder INSTANCE = new ExploreHolder();

    public ExploreHolder() {
        super("explore", Explore.class);
    }

    /**
     * 指定レベルで利用可能なrewardDinnerItemIDリストを返す.
     */
    public Array<Integer> findDinnerItemIdByUnlockLevel(int unlockLevel) {
        // The set drops duplicates, so two rows sharing an item id give one entry, and its
        // iteration order need not follow id order.
        Set<Integer> list = new HashSet<>();
        for (Explore explore : findAll()) {
            if (explore.unlocked_lv <= unlockLevel) {
                list.add(explore.reward_dinner_item_id);
            }
        }

        return new Array<>(list.toArray(new Integer[list.size()]));
    }
}
