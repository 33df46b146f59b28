/*
 * Shows a function decoration on a viewed farm: state 0 while the viewed user has level 0 in that
 * function, state 1 for any other level.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Func4DecoImage;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc4Object extends DecoObject {
    private final GameData gameData;

    public ViewFunc4Object(final RootStage rootStage, final ViewFarmLayer viewFarmLayer, final TileData tileData, final GameData gameData, final DecoImage decoImage) {
        super(rootStage, null, tileData, decoImage);
        this.gameData = gameData;
        // Placed after gameData is assigned, because refresh looks up the level through it.
        refresh();
    }

    @Override
    public void refresh() {
        // Without tile data there is no function to check, so nothing changes.
        if (td == null) return;
        if (UserDataManager.getFunctionLevel(gameData, func.id) == 0) {
            ((Func4DecoImage) decoImage).setState(gameData, 0);
        } else {
            ((Func4DecoImage) decoImage).setState(gameData, 1);
        }
    }
}
