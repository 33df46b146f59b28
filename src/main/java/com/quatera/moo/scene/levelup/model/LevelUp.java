/*
 * Builds the reward summary for reaching a level from static data. to() looks up the level row,
 * the decos that unlock at that level and the item it unlocks, and stores them in an immutable
 * snapshot. getRewards() then turns the stored amounts into a fixed list of Reward views for
 * display.
 */
package com.quatera.moo.scene.levelup.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;

public class LevelUp {
    private final int level;
    private final Array<UnlockedDeco> decos;
    private final int ruby;
    private final int ticket;
    private final int cropland;
    private final Option<Item> item;

    private LevelUp(int level, Array<UnlockedDeco> decos, int ruby, int ticket, int cropland, Option<Item> item) {
        this.level = level;
        this.decos = decos;
        this.ruby = ruby;
        this.ticket = ticket;
        this.cropland = cropland;
        this.item = item;
    }

    public static LevelUp to(int levelId) {
        Level level = LevelHolder.INSTANCE.findById(levelId);
        Array<UnlockedDeco> decos = UnlockedDeco.getAvailableDecos(levelId);
        // A null lookup result becomes the shared empty Option, which RewardItem reports through
        // canShow as not shown.
        Option<Item> item = Option.of(ItemHolder.INSTANCE.findByUnlockedLevel(levelId));

        return new LevelUp(levelId, decos, level.given_ruby, level.given_ticket, level.given_hateke, item);
    }

    public int getLevel() {
        return level;
    }

    public String getLevelAsString() {
        return String.format("%d", level);
    }

    public Array<UnlockedDeco> getDecos() {
        return decos;
    }

    public Array<Reward> getRewards() {
        Array<Reward> rewards = Array.of(true, 3, Reward.class);

        // Ticket and ruby share one slot. With ticket 2 and ruby 50, only RewardTicket(2) is added
        // and the ruby amount is dropped. Ruby appears only when ticket is 0, and the list always
        // holds three entries in this order.
        rewards.add(ticket != 0 ? new RewardTicket(ticket) : new RewardRuby(ruby));
        rewards.add(new RewardCropLand(cropland));
        rewards.add(new RewardItem(item));

        return rewards;
    }
}
