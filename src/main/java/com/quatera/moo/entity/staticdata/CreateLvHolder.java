/*
 * Serves create_lv rows through the single INSTANCE and looks one up by table id and level.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class CreateLvHolder extends AbstractHolder<CreateLv> {

    public final static CreateLvHolder INSTANCE = new CreateLvHolder();

    private CreateLvHolder() {
        super("create_lv", CreateLv.class);
    }

    /**
     * Returns the first row in findAll order matching both values, or null when none does; e.g.
     * (3, 2) needs table_id 3 and create_lv 2 on the same row.
     */
    public CreateLv findByTableIdAndCreateLv(final int table_id, final int create_lv) {
        final Array<CreateLv> list = findAll();
        for (CreateLv createLv : list) {
            if (createLv.table_id == table_id && createLv.create_lv == create_lv) {
                return createLv;
            }
        }
        return null;
    }
}
