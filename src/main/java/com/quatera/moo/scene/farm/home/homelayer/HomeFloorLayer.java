/*
 * Rebuilds the floor-item layer from the current room's floor grid and orders it for drawing. Only
 * anchor cells (blocker 0) add an actor, so an item covering several cells appears once. The item
 * being placed joins here only in floor mode, the opposite case of HomeDecoLayer. refresh reads
 * homeScene.homeLayer, so it can run only once that field is set.
 */
package com.quatera.moo.scene.farm.home.homelayer;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeDecoObject;

import java.util.Comparator;

/**
 * Carpets and other items lying on the floor, under the standing items and the characters.
 */
public class HomeFloorLayer extends Group {
	protected final RootStage rootStage;
	protected final HomeScene homeScene;

	public HomeFloorLayer(RootStage rootStage, HomeScene homeScene) {
		this.rootStage = rootStage;
		this.homeScene = homeScene;
		setSize(HomeScene.HOME_WIDTH, HomeScene.HOME_HEIGHT);
	}

	public void refresh() {
		clearChildren();
		for (final HomeTileData[] row : homeScene.currentRoom.floor) {
			for (final HomeTileData td : row) {
				if (td == null) continue;
				if (td.blocker != 0) continue;
				td.refresh(rootStage, homeScene, td);
				addActor(td.deco);
			}
		}
		final HomeLayer homeLayer = homeScene.homeLayer;
		final HomeTileData deploying = homeLayer.getDeployingTile();
		if (deploying != null && homeLayer.isFloorMode()) {
			deploying.refresh(rootStage, homeScene, deploying);
			addActor(deploying.deco);
		}
		sortTile();
	}

	/**
	 * Orders the floor items by HomeTileData.sortValue, back to front.
	 */
	public void sortTile() {
		// Ascending sortValue puts lower values earlier among the children, so they draw first and
		// end up behind; actors that aren't HomeDecoObject count as 0.
		getChildren().sort(new Comparator<Actor>() {
			@Override
			public int compare(Actor a, Actor b) {
				return value(a) - value(b);
			}
		});
	}

	private static int value(Actor actor) {
		return actor instanceof HomeDecoObject ? ((HomeDecoObject) actor).homeTileData.sortValue() : 0;
	}
}
