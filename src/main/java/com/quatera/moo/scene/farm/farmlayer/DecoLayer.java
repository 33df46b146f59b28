package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.framework.RootStage;

/**
 * Decorations and walking charas, in depth order. The owning layer sorts the children and puts
 * its gesture listener (tap, pinch) on this layer.
 */
public class DecoLayer extends Group {
	final RootStage rootStage;

	public DecoLayer(RootStage rootStage) {
		this.rootStage = rootStage;
	}
}
