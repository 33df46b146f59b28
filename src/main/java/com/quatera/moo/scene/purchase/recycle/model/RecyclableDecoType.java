/*
 * Ties each recyclable decoration type to its category and computes a decoration's recycle
 * percentage. calcPercentage looks up the static record for the id in the matching holder. It
 * passes the category's recycle-type code and the record's rarity to
 * RecycleDataManager.calcDecoPercentage. LIMIT reads Shop data under FARM, while HOME_DECO and
 * HOME_BG read Home and HomeBg data under HOME.
 */
package com.quatera.moo.scene.purchase.recycle.model;

import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.scene.purchase.recycle.RecycleDataManager;

public enum RecyclableDecoType {
    LIMIT(RecyclableDecoTypeCategory.FARM) {
        @Override
        public int calcPercentage(int id) {
            Shop data = ShopHolder.INSTANCE.findById(id);
            return calcDecoPercentage(category.getRecycleType(), data.rare);
        }
    },
    HOME_DECO(RecyclableDecoTypeCategory.HOME) {
        @Override
        public int calcPercentage(int id) {
            Home data = HomeHolder.INSTANCE.findById(id);
            return calcDecoPercentage(category.getRecycleType(), data.rarity);
        }
    },
    HOME_BG(RecyclableDecoTypeCategory.HOME) {
        @Override
        public int calcPercentage(int id) {
            HomeBg data = HomeBgHolder.INSTANCE.findById(id);
            return calcDecoPercentage(category.getRecycleType(), data.rarity);
        }
    },
    ;

    public RecyclableDecoTypeCategory category;

    RecyclableDecoType(RecyclableDecoTypeCategory category) {
        this.category = category;
    }

    /**
     * Rethrows an IllegalArgumentException from the manager as an IllegalStateException that keeps
     * the original as its cause. Callers therefore see a rejected type or rarity as a data-state
     * failure.
     */
    static int calcDecoPercentage(int decoType, int rareness) {
        try {
            return RecycleDataManager.calcDecoPercentage(decoType, rareness);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException(e);
        }
    }

    abstract int calcPercentage(int id);

    /**
     * getRecycleType supplies the integer passed as decoType to calcDecoPercentage: 1 for FARM and
     * 2 for HOME.
     */
    public enum RecyclableDecoTypeCategory {
        FARM {
            @Override
            public int getRecycleType() {
                return 1;
            }
        },
        HOME {
            @Override
            public int getRecycleType() {
                return 2;
            }
        };

        public abstract int getRecycleType();
    }

}
