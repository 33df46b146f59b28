/*
 * Shows a level-dependent deco in a viewed farm, choosing its image state from the owner's
 * function level and the tile's func2Index.
 */
package com.quatera.moo.scene.social2.view;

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

    public ViewFunc2Object(final RootStage rootStage, final ViewFarmLayer farmLayer, final TileData td,
                           final GameData gameData, final DecoImage decoImage) {
        super(rootStage, null, td, decoImage);
        // Assigned before refresh runs, because refresh reads it.
        this.gameData = gameData;
        refresh();
    }

    @Override
    public void refresh() {
        if(td != null) {
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.DECO);
            int funcLv = UserDataManager.getFunctionLevel(gameData, func.id);
            // A level at or below func2Index picks state 0 and a higher one picks 2: level 3 with
            // index 3 gives 0, with index 2 gives 2. The image must be a Func2DecoImage or the
            // cast fails.
            if (funcLv <= td.func2Index) {
                ((Func2DecoImage) decoImage).setState(gameData, 0);
            } else {
                ((Func2DecoImage) decoImage).setState(gameData, 2);
            }
        }
    }
}
