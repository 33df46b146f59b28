/*
 * Checks that SdecoTicketExchangeModel, built with a null first argument and a SquareTradeItem row
 * of item_type 4 and number 10, reports the rarity RarityOnSquareShop.NORMAL.
 */
package com.quatera.moo.scene.squareshop;

import static org.junit.Assert.assertEquals;

import com.quatera.moo.entity.staticdata.SquareTradeItem;
import com.quatera.moo.scene.squareshop.model.RarityOnSquareShop;
import com.quatera.moo.scene.squareshop.model.SdecoTicketExchangeModel;

import org.junit.Test;

public class SdecoTicketExchangeModelTest {

    @Test
    public void aRowPayingRubiesIsShownAsNormal() {
        final SquareTradeItem row = new SquareTradeItem();
        row.item_type = 4;
        row.number = 10;
        assertEquals(RarityOnSquareShop.NORMAL, new SdecoTicketExchangeModel(null, row).getRarity());
    }
}
