package com.quatera.moo.scene.farm.home.select.windowselect;

import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.staticdata.RoomBgSet;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.select.bgselect.BgDecoSelectScene;

/**
 * Confirms putting a window (curtain) into the chosen window slot; the same exchange with
 * storage as the other wall items.
 */
public class WindowSelectScene extends BgDecoSelectScene {
	public final RoomBgSet bgset;

	public WindowSelectScene(RootStage rootStage, HomeScene homeScene, HomeRoomData room, RoomBgSet bgset, int homeBgId) {
		super(rootStage, homeScene, room, bgset.id, homeBgId);
		this.bgset = bgset;
	}
}
