/*
 * Rebuilds the floor layer of a visited home from the current room's floor grid, skipping empty
 * tiles and blocker tiles, then sorts the added actors with sortTile.
 */
package com.quatera.moo.scene.social2.view.home;

import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.homelayer.HomeFloorLayer;

public class ViewHomeFloorLayer extends HomeFloorLayer {
	private final RootStage rootStage;
	private final ViewHomeLayer viewHomeLayer;

	public ViewHomeFloorLayer(RootStage rootStage, ViewHomeLayer viewHomeLayer) {
		super(rootStage, null);
		this.rootStage = rootStage;
		this.viewHomeLayer = viewHomeLayer;
		refresh();
	}

	@Override
	public void refresh() {
		// viewHomeLayer is still null if this runs before the constructor assigns it; the
		// constructor calls refresh itself afterwards.
		if (viewHomeLayer == null) return;
		this.clearChildren();
		final HomeTileData[][] floors = viewHomeLayer.viewHomeScene.getCurrentRoom().floor;
		for (final HomeTileData[] row : floors) {
			for (final HomeTileData td : row) {
				if (td == null) continue;
				if (td.blocker != 0) continue; //ブロッカーのタイルは省略
				td.refresh(rootStage, viewHomeLayer.viewHomeScene, td);
				this.addActor(td.deco);
			}
		}
		sortTile();
	}
}
