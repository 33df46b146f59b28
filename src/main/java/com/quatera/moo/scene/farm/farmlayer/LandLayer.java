package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.moo.framework.RootStage;

/**
 * Ground layer: field backgrounds (HatakeImage) and decos of priority 1, drawn under the other
 * decos.
 */
public class LandLayer extends Group {
	final RootStage rootStage;

	public LandLayer(RootStage rootStage) {
		this.rootStage = rootStage;
		setTouchable(Touchable.childrenOnly);
	}
}
