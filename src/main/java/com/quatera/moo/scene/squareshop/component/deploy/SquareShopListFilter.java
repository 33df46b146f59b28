/*
 * Rarity filters for the square shop list. Each returns a new array of the models it accepts, in
 * input order, plus a localized display name. ALL_PASS copies every model, NORMAL accepts both
 * NORMAL and NORMAL_PLUS, and RARE and SUPER_RARE accept only their exact rarity. An empty input
 * always gives an empty result.
 */
package com.quatera.moo.scene.squareshop.component.deploy;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.scene.squareshop.ListFilter;
import com.quatera.moo.scene.squareshop.model.RarityOnSquareShop;
import com.quatera.moo.scene.squareshop.model.SquareShopModel;

public enum SquareShopListFilter implements ListFilter<SquareShopModel> {

    ALL_PASS {
        @Override
		public Array<SquareShopModel> filter(Array<SquareShopModel> models) {
            // Returns a copy, so callers can change the result without touching the input array.
            return new Array<>(models);
        }

        @Override
		public String getFilterName() {
            return LocalizeHolder.INSTANCE.getText("square_text15");
        }

    },
    NORMAL {
        @Override
		public Array<SquareShopModel> filter(Array<SquareShopModel> models) {
            // A fresh list is built per call, keeping models in the order given.
            Array<SquareShopModel> out = new Array<>();
            for (SquareShopModel m : models) {
                RarityOnSquareShop rarity = m.getRarity();
                // NORMAL_PLUS is grouped with NORMAL, since no separate filter exists for it.
                if (rarity == RarityOnSquareShop.NORMAL || rarity == RarityOnSquareShop.NORMAL_PLUS) {
                    out.add(m);
                }
            }
            return out;
        }

        @Override
		public String getFilterName() {
            return LocalizeHolder.INSTANCE.getText("square_text16");
        }
    },
    RARE {
        @Override
		public Array<SquareShopModel> filter(Array<SquareShopModel> models) {
            Array<SquareShopModel> out = new Array<>();
            for (SquareShopModel m : models) {
                RarityOnSquareShop rarity = m.getRarity();
                // A model whose rarity falls in none of the three sets shows up only under
                // ALL_PASS.
                if (rarity == RarityOnSquareShop.RARE) {
                    out.add(m);
                }
            }
            return out;
        }

        @Override
		public String getFilterName() {
            return LocalizeHolder.INSTANCE.getText("square_text17");
        }
    },
    SUPER_RARE {
        @Override
		public Array<SquareShopModel> filter(Array<SquareShopModel> models) {
            Array<SquareShopModel> out = new Array<>();
            for (SquareShopModel m : models) {
                RarityOnSquareShop rarity = m.getRarity();
                if (rarity == RarityOnSquareShop.SUPER_RARE) {
                    out.add(m);
                }
            }
            return out;
        }

        @Override
		public String getFilterName() {
            return LocalizeHolder.INSTANCE.getText("square_text18");
        }
    },

}
