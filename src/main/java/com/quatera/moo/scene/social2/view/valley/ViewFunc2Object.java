/*
 * Shows a function decoration on a viewed farm, choosing its state by comparing the viewed user's
 * level for that function with this tile's func2Index.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Func2DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc2Object extends DecoObject {
    private final GameData gameData;

    public ViewFunc2Object(final RootStage rootStage, final ViewFarmLayer viewFarmLayer, final TileData tileData, final GameData gameData, final DecoImage decoImage) {
        super(rootStage, null, tileData, decoImage);
        this.gameData = gameData;
        // Called only after gameData is stored, because refresh reads it.
        refresh();
    }

    @Override
    public void refresh() {
        if (td == null) return;
        final TextureAtlas decoAtlas = rootStage.assetManager.get(TextureAtlasConstants.DECO);
        // A level at or below the tile's index gives state 0, and a level above it gives state 2.
        // With func2Index 1, level 1 shows 0 and level 2 shows 2.
        if (UserDataManager.getFunctionLevel(gameData, func.id) <= td.func2Index) {
            ((Func2DecoImage) decoImage).setState(gameData, 0);
        } else {
            ((Func2DecoImage) decoImage).setState(gameData, 2);
        }
    }
}
