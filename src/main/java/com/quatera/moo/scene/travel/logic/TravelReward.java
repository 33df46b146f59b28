package com.quatera.moo.scene.travel.logic;

import com.quatera.moo.entity.staticdata.Chara;

/**
 * What one trip brings back. Item ids are 0 when that reward is not given; meet is null when no
 * character is met.
 */
public class TravelReward {
    public final int shell;
    public final int xp;
    public final int eventPoint;
    public final int ruby;
    /** Material item id. */
    public final int material;
    /** Amount of the destination's dinner item. */
    public final int dinnerItemAmount;
    /** Expansion item id. */
    public final int expansion;
    /** Egg item id. */
    public final int egg;
    /** Island expansion item id. */
    public final int islandExpansion;
    public final Chara meet;
    /** Friendship progress with the met character. */
    public final int progressAmount;
    /** Extra progress given by an event. */
    public final int progressAmountEvent;

    private TravelReward(TravelRewardBuilder b) {
        shell = b.shell;
        xp = b.xp;
        eventPoint = b.eventPoint;
        ruby = b.ruby;
        material = b.material;
        dinnerItemAmount = b.dinnerItemAmount;
        expansion = b.expansion;
        egg = b.egg;
        islandExpansion = b.islandExpansion;
        meet = b.meet;
        progressAmount = b.progressAmount;
        progressAmountEvent = b.progressAmountEvent;
    }

    /**
     * A ruby, expansion item or egg was found: the item scene shows it.
     */
    public boolean hasChanceItem() {
        return ruby > 0 || expansion > 0 || egg > 0;
    }

    /**
     * Filled step by step by TravelLogic. The dinner item comes once per trip (doubled with the
     * destination's bonus character).
     */
    public static class TravelRewardBuilder {
        public int shell;
        public int xp;
        public int eventPoint;
        public int ruby;
        public int material;
        public int dinnerItemAmount = 1;
        public int expansion;
        public int egg;
        public int islandExpansion;
        public Chara meet;
        public int progressAmount;
        public int progressAmountEvent;

        public TravelReward getResult() {
            return new TravelReward(this);
        }
    }
}
