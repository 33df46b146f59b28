/*
 * Holds the display and sort data for one home deco. The constructor reads rarity and sort order
 * from HomeHolder when decoType is 1, or from HomeBgHolder when it is 2; other types keep 0 for
 * both. The model also works out the grid cell's checkerboard fill, rarity tiers, the
 * language-specific rarity icon and the display name. compareTo sorts by orders, in ascending
 * order.
 */
package com.quatera.moo.scene.collection.component.home;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class HomeDecoItemModel implements Comparable<HomeDecoItemModel> {
    public int decoId;
    public int decoType;
    public int rare;
    public int orders;

    public HomeDecoItemModel(int decoId, int decoType) {
        this.decoId = decoId;
        this.decoType = decoType;

        if (decoType == 1) {
            Home home = HomeHolder.INSTANCE.findById(decoId);
            rare = home.rarity;
            orders = home.orders;
        } else if (decoType == 2) {
            HomeBg homeBg = HomeBgHolder.INSTANCE.findById(decoId);
            rare = homeBg.rarity;
            orders = homeBg.orders;
        }
    }

    public boolean isBgFill(int position) {
        // The index is first taken within its page. A cell is filled when its row parity differs
        // from its index parity; with 6 columns the index parity equals the column parity. So
        // index 1 (row 0) and index 6 (row 1) are filled, while 0 and 7 are not.
        int pos = position % HomeDecoComponent.ITEMS_PER_PAGE;
        return (pos / HomeDecoComponent.COLUMN % 2) != (pos % 2);
    }

    public boolean isRare() {
        return rare == 3 || rare == 4;
    }

    public boolean isSuperRare() {
        return rare == 5;
    }

    public AtlasImage getRareIcon(final RootStage rootStage) {
        // The region key is built from the rarity tier and the session language, and the region is
        // looked up in the ROULETTE atlas.
        TextureAtlas.AtlasRegion region = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class).findRegion(getRareIconImageKey(rootStage.gameData.sessionData.lang));
        return new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5f, -5f);
                super.draw(batch, parentAlpha);
            }
        };
    }

    private String getRareIconImageKey(Lang lang) {
        String ret;
        if (isRare()) {
            ret = "roulette_popup_rare_";
        } else if (isSuperRare()) {
            ret = "roulette_popup_superrare_";
        } else {
            return "";
        }
        // The language constant's name is lowercased: a super-rare item with a constant named EN
        // gives "roulette_popup_superrare_en".
        return ret + lang.name().toLowerCase();
    }

    String getName(Lang lang) {
        if (decoType == 1) {
            Home home = HomeHolder.INSTANCE.findById(decoId);
            // The name and sub name are joined with no separator; a type other than 1 or 2 gives
            // an empty name.
            return home.getName(lang) + home.getSubName(lang);
        } else if (decoType == 2) {
            HomeBg homeBg = HomeBgHolder.INSTANCE.findById(decoId);
            return homeBg.getName(lang) + homeBg.getSubName(lang);
        }
        return "";
    }

    @Override
    public int compareTo(HomeDecoItemModel o) {
        // Subtracting gives ascending order by orders, so smaller values sort first.
        return orders - o.orders;
    }
}
