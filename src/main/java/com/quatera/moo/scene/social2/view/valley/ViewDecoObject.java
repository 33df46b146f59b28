/*
 * Deco object for the friend-view farm that keeps its ViewFarmLayer and passes null as the second
 * DecoObject constructor argument.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.quatera.moo.component.DecoImage;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewDecoObject extends DecoObject {
    ViewFarmLayer viewFarmLayer;

    public ViewDecoObject(RootStage rootStage, ViewFarmLayer viewFarmLayer, TileData tile, DecoImage deco) {
        super(rootStage, null, tile, deco);
        this.viewFarmLayer = viewFarmLayer;
    }
}
