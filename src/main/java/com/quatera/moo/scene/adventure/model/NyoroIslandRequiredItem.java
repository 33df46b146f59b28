/*
 * Item id and count requested by a Nyoro Island phase, read from its Adventure3 row.
 */
package com.quatera.moo.scene.adventure.model;

public class NyoroIslandRequiredItem {
    public final int itemId;
    public final int count;

    public NyoroIslandRequiredItem(int itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }
}
