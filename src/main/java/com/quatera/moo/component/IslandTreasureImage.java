/*
 * Builds an image for an island treasure. When flag is true (the two-argument constructor's
 * default), it uses the island treasure atlas region named from the id padded to three digits,
 * e.g. id 7 gives "treasure007". Otherwise it uses the "undiscovered" region from the possessions
 * atlas. Both atlases must already be loaded in the AssetManager.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.IslandTreasure;

public class IslandTreasureImage extends AtlasImage {

    public IslandTreasureImage(IslandTreasure islandTreasure, AssetManager am) {
        this(islandTreasure, am, true);
    }

    public IslandTreasureImage(IslandTreasure islandTreasure, AssetManager am, boolean flag) {
        super(getAtlasRegion(islandTreasure, am, flag));
    }

    private static TextureAtlas.AtlasRegion getAtlasRegion(IslandTreasure islandTreasure, AssetManager am, boolean flag) {
        if (flag) {
            final TextureAtlas atlas = am.get(TextureAtlasConstants.ISLAND_TREASURE, TextureAtlas.class);
            return atlas.findRegion(String.format("treasure%03d", islandTreasure.id));
        } else {
            final TextureAtlas atlas = am.get(TextureAtlasConstants.POSSESSION_TREASURES, TextureAtlas.class);
            return atlas.findRegion("undiscovered");
        }
    }
}
