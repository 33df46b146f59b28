/*
 * Shares the one holder of Tips records, named "tips", and filters them by the player's level.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class TipsHolder extends AbstractHolder<Tips> {

    public static final TipsHolder INSTANCE = new TipsHolder();

    private TipsHolder() {
        super("tips", Tips.class);
    }

    /**
     * The test is inclusive, so a level 5 player sees tips with required_lv 5 and below; the
     * result is a new Array that keeps findAll's order.
     */
    public Array<Tips> getUnlockedTips(final int playerLevel) {
        final Array<Tips> result = new Array<>();
        for (final Tips tips : findAll()) {
            if (tips.required_lv <= playerLevel) {
                result.add(tips);
            }
        }
        return result;
    }
}
