/*
 * Background layer for a visited home that asks the owning ViewHomeLayer's scene for the current
 * room each time, so a room switched by ViewHomeScene.update is picked up.
 */
package com.quatera.moo.scene.social2.view.home;

import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.homelayer.HomeBgLayer;

public class ViewHomeBgLayer extends HomeBgLayer {
	private final ViewHomeLayer viewHomeLayer;

	public ViewHomeBgLayer(RootStage rootStage, ViewHomeLayer viewHomeLayer) {
		super(rootStage, null, viewHomeLayer.viewHomeScene.getCurrentRoom());
		this.viewHomeLayer = viewHomeLayer;
	}

	/**
	 * Reads the room live instead of returning the room captured in the constructor.
	 */
	@Override
	protected HomeRoomData getCurrentRoom() {
		return viewHomeLayer.viewHomeScene.getCurrentRoom();
	}
}
