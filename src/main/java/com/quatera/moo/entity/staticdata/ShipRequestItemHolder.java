package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class ShipRequestItemHolder extends AbstractHolder<ShipRequestItem> {
    public static final ShipRequestItemHolder INSTANCE = new ShipRequestItemHolder();

    private ShipRequestItemHolder() {
        super("ship_request_item", ShipRequestItem.class);
    }

    /**
     * 配列から対象船レベルのデータを抜き出す
     */
    public Array<ShipRequestItem> findByLevel(int level) {
        Array<ShipRequestItem> items = findAll();
        // Loops over a snapshot copy, so items can be removed from items inside the loop without
        // disturbing the iteration.
        for (ShipRequestItem item : items.toArray(ShipRequestItem.class)) {
            if (item.ship_lv != level) {
                // The true argument makes removeValue compare by reference, not equals.
                items.removeValue(item, true);
            }
        }
        return items;
    }
}
