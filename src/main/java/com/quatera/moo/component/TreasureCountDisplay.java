/*
 * Shows the number of obtained island treasures as edged text, centered over a barometer-box
 * button background. The text object is built in the constructor but added to imageGroup only in
 * init. Its text stays empty until refreshTreasureCountText is called.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.IslandTreasureManager;

public abstract class TreasureCountDisplay extends AbstractButton {
    private final BoldEdgingTextObject countTextObject;

    public TreasureCountDisplay(RootStage rootStage) {
        // The background region comes from a static helper because instance fields cannot be used
        // before super returns.
        super(rootStage, getBackgroundAtlasRegion(rootStage.assetManager));

        countTextObject = new BoldEdgingTextObject(rootStage, 128, 64);
        countTextObject.setColor(Color.WHITE);
        countTextObject.setEdgeColor(new Color(0xc02020ff));
    }

    @Override
    public void init() {
        super.init();
        imageGroup.addActor(countTextObject);
        PositionUtil.setCenter(countTextObject, 0, 0);
    }

    public void refreshTreasureCountText() {
        final int currentTreasureCount = IslandTreasureManager.getObtainedTreasures(rootStage.gameData).size;
        // Uses size 34, align 0 and line width -1; for example, three obtained treasures show as
        // "3".
        countTextObject.setText(String.valueOf(currentTreasureCount), 34, 0, -1);
    }

    @Override
    public void dispose() {
        super.dispose();
        // The count text owns its own texture, so it is disposed separately after super.dispose.
        countTextObject.dispose();
    }

    private static TextureAtlas.AtlasRegion getBackgroundAtlasRegion(AssetManager assetManager) {
        TextureAtlas textureAtlas = assetManager.get(TextureAtlasConstants.BAROMETER, TextureAtlas.class);
        return textureAtlas.findRegion("barometer_box");
    }
}
