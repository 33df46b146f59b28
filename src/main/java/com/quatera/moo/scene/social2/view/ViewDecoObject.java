/*
 * Decoration object for view scenes: it passes null as the second DecoObject argument and keeps a
 * reference to the owning ViewFarmLayer.
 */
package com.quatera.moo.scene.social2.view;

import com.quatera.moo.component.DecoImage;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewDecoObject extends DecoObject{
	ViewFarmLayer viewFarmLayer;
	public ViewDecoObject(RootStage rootStage, ViewFarmLayer viewFarmLayer, TileData td, DecoImage decoImage) {
		super(rootStage, null, td, decoImage);
		this.viewFarmLayer = viewFarmLayer;
	}
}
