/*
 * Reward view for a ticket grant on level-up; it matches RewardRuby except for the icon region,
 * the amount source and getType.
 */
package com.quatera.moo.scene.levelup.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.scene.levelup.LevelUpMainComponent;

public class RewardTicket implements Reward {
    private final int ticket;

    public RewardTicket(int ticket) {
        this.ticket = ticket;
    }

    @Override
    public boolean canShow() {
        // Shown unconditionally; LevelUp builds it only when the ticket amount is nonzero, and it
        // takes the place of the ruby reward.
        return true;
    }

    @Override
    public String getAtlas() {
        return "image/common.txt";
    }

    @Override
    public String getRegion() {
        return "common_icon_ticket";
    }

    @Override
    public float getWidth() {
        return LevelUpMainComponent.getRewardItemWidth();
    }

    @Override
    public int getAmount() {
        return ticket;
    }

    @Override
    public String getName(Lang lang) throws UnsupportedOperationException {
        // Name, detail and id all throw UnsupportedOperationException; a ticket carries only an
        // icon and an amount.
        throw new UnsupportedOperationException("ticket has no name");
    }

    @Override
    public String getDetail(Lang lang) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("ticket has no description");
    }

    @Override
    public int getId() {
        throw new UnsupportedOperationException("ticket has no id");
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public boolean isGetEffect() {
        // isGetEffect is true while isNewItem and hasPop are false, the same flags RewardRuby
        // returns.
        return true;
    }

    @Override
    public boolean isNewItem() {
        return false;
    }

    @Override
    public boolean hasPop() {
        return false;
    }
}
