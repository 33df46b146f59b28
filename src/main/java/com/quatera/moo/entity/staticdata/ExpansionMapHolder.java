/*
 * Splits expansion_map rows into two views: cells whose set_area is EXPANSION are indexed by their
 * converted farm position, and all other cells go into a ground list.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.framework.PositionUtil;

public class ExpansionMapHolder extends AbstractHolder<ExpansionMap> {

    public static ExpansionMapHolder INSTANCE = new ExpansionMapHolder();

    private final ObjectMap<String, ExpansionMap> expansion = new ObjectMap<>(128);
    private final Array<ExpansionMap> ground = new Array<>(false, 128, ExpansionMap.class);

    private ExpansionMapHolder() {
        super("expansion_map", ExpansionMap.class);
    }

    @Override
    protected void custom(ExpansionMap expansionMap) {
        // Any set_area other than 1 lands in ground, not only 2; an EXPANSION row whose key
        // matches an earlier one replaces it.
        if (expansionMap.set_area != ExpansionMap.Area.EXPANSION) {
            ground.add(expansionMap);
        } else {
            expansion.put(toKey(expansionMap.set_position[0], expansionMap.set_position[1]), expansionMap);
        }
    }

    /**
     * Keys join PositionUtil.getFarmPosition's two floats with an underscore, so stored
     * set_position values and looked-up x, y pass through the same conversion.
     */
    private String toKey(final int x, final int y) {
        final StringBuilder sb = new StringBuilder(16);
        final float[] farm = PositionUtil.getFarmPosition(x, y);
        sb.append(farm[0]).append('_').append(farm[1]);
        return sb.toString();
    }

    public ExpansionMap findExpansionByPosition(final int x, final int y) {
        return expansion.get(toKey(x, y));
    }

    /**
     * Returns the holder's own list rather than a copy.
     */
    public Array<ExpansionMap> findGround() {
        return ground;
    }
}
