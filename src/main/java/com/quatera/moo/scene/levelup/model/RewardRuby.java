/*
 * Reward view for a ruby grant shown on level-up; only the amount varies, and the icon comes from
 * the common atlas.
 */
package com.quatera.moo.scene.levelup.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.scene.levelup.LevelUpMainComponent;

public class RewardRuby implements Reward {
    private final int ruby;

    public RewardRuby(int ruby) {
        this.ruby = ruby;
    }

    @Override
    public boolean canShow() {
        // Always shown, even with an amount of 0, so LevelUp builds this class only when no ticket
        // is given.
        return true;
    }

    @Override
    public String getAtlas() {
        return "image/common.txt";
    }

    @Override
    public String getRegion() {
        return "common_icon_money2";
    }

    /**
     * Width comes from the level-up component and is the same value that RewardItem and
     * RewardTicket use.
     */
    @Override
    public float getWidth() {
        return LevelUpMainComponent.getRewardItemWidth();
    }

    @Override
    public int getAmount() {
        return ruby;
    }

    @Override
    public String getName(Lang lang) throws UnsupportedOperationException {
        // Name, detail and id are unsupported for ruby; each throws UnsupportedOperationException
        // rather than returning a default.
        throw new UnsupportedOperationException("ruby has no name");
    }

    @Override
    public String getDetail(Lang lang) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("ruby has no description");
    }

    @Override
    public int getId() {
        throw new UnsupportedOperationException("ruby has no id");
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isGetEffect() {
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
