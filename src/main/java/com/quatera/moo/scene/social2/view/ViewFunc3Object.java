/*
 * Shows a deco in a viewed farm whose image state depends only on whether the owner's function
 * level for it is zero.
 */
package com.quatera.moo.scene.social2.view;

import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Func3DecoImage;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc3Object extends DecoObject {
    private final GameData gameData;

    public ViewFunc3Object(final RootStage rootStage, final ViewFarmLayer farmLayer, final TileData td,
                           final GameData gameData, final DecoImage decoImage) {
        super(rootStage, null, td, decoImage);
        // Set before refresh, which needs it to look up the function level.
        this.gameData = gameData;
        refresh();
    }

    @Override
    public void refresh() {
        if(td != null) {
            int funcLv = UserDataManager.getFunctionLevel(gameData, func.id);
            // Level 0 selects state 0 and any other level selects state 1. The image must be a
            // Func3DecoImage for the cast to succeed.
            if (funcLv == 0) {
                ((Func3DecoImage) decoImage).setState(gameData, 0);
            } else {
                ((Func3DecoImage) decoImage).setState(gameData, 1);
            }
        }
    }
}
