/*
 * Serves create_deco rows through the single INSTANCE, the constructor being private, and finds
 * the row for one decoration.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class CreateDecoHolder extends AbstractHolder<CreateDeco> {

    public static final CreateDecoHolder INSTANCE = new CreateDecoHolder();

    private CreateDecoHolder() {
        super("create_deco", CreateDeco.class);
    }

    /**
     * Linear scan returning the first row matching both type and id, or null when none does.
     */
    public CreateDeco findByDeco(final int decoType, final int decoId) {
        final Array<CreateDeco> list = findAll();
        for(CreateDeco deco: list) {
            if (deco.deco_type == decoType && deco.deco_id == decoId) {
                return deco;
            }
        }
        return null;
    }
}
