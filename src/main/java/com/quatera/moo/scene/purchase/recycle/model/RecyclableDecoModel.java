package com.quatera.moo.scene.purchase.recycle.model;

/**
 * One deco that can be recycled. Each owned copy is its own instance, so copies are told apart by
 * identity.
 */
public class RecyclableDecoModel {
    public final RecyclableDecoType type;
    public final int id;

    public RecyclableDecoModel(RecyclableDecoType type, int id) {
        this.type = type;
        this.id = id;
    }

    /**
     * How much this deco fills the recycle gauge, from its kind and rarity.
     */
    public int getRecycleGagePercentage() {
        return type.calcPercentage(id);
    }
}
