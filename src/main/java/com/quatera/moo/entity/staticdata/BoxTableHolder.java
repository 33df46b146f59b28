/*
 * Loads the box_table records as BoxTable objects through the shared holder base and filters them
 * by box type for callers of the single INSTANCE.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class BoxTableHolder extends AbstractHolder<BoxTable> {

    public static final BoxTableHolder INSTANCE = new BoxTableHolder();

    public BoxTableHolder() {
        super("box_table", BoxTable.class);
    }

    public Array<BoxTable> findByRare(boolean isRare) {
        final Array<BoxTable> list = new Array<>(BoxTable.class);
        // Rare maps to box_type 2 and anything else to box_type 1; e.g. findByRare(true) keeps
        // only rows whose box_type is 2.
        final int targetType = isRare ? 2 : 1;
        Array<BoxTable> boxTables = findAll();
        for(BoxTable boxTable: boxTables) {
            if(boxTable.box_type == targetType) {
                list.add(boxTable);
            }
        }
        return list;
    }
}
