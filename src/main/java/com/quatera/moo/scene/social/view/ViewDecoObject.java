/*
 * Decoration object for the read-only farm view: it passes null to DecoObject for the second
 * argument and keeps its own reference to the ViewFarmLayer.
 */
package com.quatera.moo.scene.social.view;

import com.quatera.moo.component.DecoImage;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewDecoObject extends DecoObject {

    ViewFarmLayer viewFarmLayer;

    public ViewDecoObject(RootStage rootStage, ViewFarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, null, td, decoImage);
        viewFarmLayer = farmLayer;
    }
}
