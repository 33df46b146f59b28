/*
 * Holder for Recycle rows, reached through INSTANCE and built with the key "recycle", whose lookup
 * scans findAll() row by row.
 */
package com.quatera.moo.entity.staticdata;

public class RecycleHolder extends AbstractHolder<Recycle> {
    public static final RecycleHolder INSTANCE = new RecycleHolder();

    private RecycleHolder() {
        super("recycle", Recycle.class);
    }

    /**
     * Returns the first row, in findAll() order, whose deco_type and rarity both match, or null
     * when no row matches.
     */
    public Recycle findByDecoTypeAndRarity(int decoType, int rarity) {
        for (Recycle recycle : findAll()) {
            if (recycle.deco_type == decoType && recycle.rarity == rarity) {
                return recycle;
            }
        }
        return null;
    }
}
