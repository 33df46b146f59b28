/*
 * Selects nyorobox_table rows by rarity with a linear scan of findAll.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class NyoroBoxTableHolder extends AbstractHolder<NyoroBoxTable> {
    public static final NyoroBoxTableHolder INSTANCE = new NyoroBoxTableHolder();

    public NyoroBoxTableHolder() {
        super("nyorobox_table", NyoroBoxTable.class);
    }

    public Array<NyoroBoxTable> findByRare(boolean isRare) {
        Array<NyoroBoxTable> results = new Array<>(NyoroBoxTable.class);
        // Rare maps to box_type 2 and normal to box_type 1. Rows with any other box_type are never
        // returned, and no match gives an empty Array.
        int targetType = isRare ? 2 : 1;
        Array<NyoroBoxTable> datas = findAll();
        for (NyoroBoxTable data : datas) {
            if (data.box_type == targetType) {
                results.add(data);
            }
        }
        return results;
    }
}
