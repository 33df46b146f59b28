/*
 * Reward view for the item unlocked at a level, backed by an Option that is empty when no item
 * unlocks there. The text accessors map the item through Option.map and then call get(), so on an
 * empty Option they throw NoSuchElementException. Only canShow and the constant getters are usable
 * in that case.
 */
package com.quatera.moo.scene.levelup.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.scene.levelup.LevelUpMainComponent;

public class RewardItem implements Reward {
    private final Option<Item> item;

    public RewardItem(Option<Item> item) {
        this.item = item;
    }

    @Override
    public boolean canShow() {
        // An empty Option means the level unlocks no item, so this reward is hidden.
        return !item.isEmpty();
    }

    @Override
    public String getAtlas() {
        return item.map(new Option.Function<Item, String>() {
            @Override
            public String apply(Item instance) {
                // Every item uses the same atlas; mapping through the Option only makes an empty
                // Option throw when get() is called.
                return TextureAtlasConstants.ITEM;
            }
        }).get();
    }

    @Override
    public String getRegion() {
        return item.map(new Option.Function<Item, String>() {
            @Override
            public String apply(Item instance) {
                // The region name is built from the item id, so id 42 gives "item42".
                return String.format("item%d", instance.id);
            }
        }).get();
    }

    @Override
    public float getWidth() {
        return LevelUpMainComponent.getRewardItemWidth();
    }

    @Override
    public int getAmount() {
        return 3;
    }

    @Override
    public String getName(final Lang lang) throws UnsupportedOperationException {
        return item.map(new Option.Function<Item, String>() {
            @Override
            public String apply(Item instance) {
                return instance.getName(lang);
            }
        }).get();
    }

    @Override
    public String getDetail(final Lang lang) throws UnsupportedOperationException {
        return item.map(new Option.Function<Item, String>() {
            @Override
            public String apply(Item instance) {
                return instance.getUnlockText(lang);
            }
        }).get();
    }

    @Override
    public int getId() {
        // Reads the item directly, so this also throws NoSuchElementException when the Option is
        // empty.
        return item.get().id;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public boolean isGetEffect() {
        return true;
    }

    @Override
    public boolean isNewItem() {
        return true;
    }

    @Override
    public boolean hasPop() {
        return true;
    }
}
