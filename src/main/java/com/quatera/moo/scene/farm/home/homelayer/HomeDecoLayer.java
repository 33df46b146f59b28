package com.quatera.moo.scene.farm.home.homelayer;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeCharaObject;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeDecoObject;

import java.util.Comparator;

/**
 * Items standing in the room together with the characters, drawn back to front.
 */
public class HomeDecoLayer extends Group {
	protected final RootStage rootStage;
	protected final HomeScene homeScene;

	private static final Comparator<Actor> TILE_ORDER = new Comparator<Actor>() {
		@Override
		public int compare(Actor a, Actor b) {
			return sortValue(a) - sortValue(b);
		}
	};

	public HomeDecoLayer(RootStage rootStage, HomeScene homeScene) {
		this.rootStage = rootStage;
		this.homeScene = homeScene;
		setSize(HomeScene.HOME_WIDTH, HomeScene.HOME_HEIGHT);
	}

	/**
	 * Rebuilds the layer from the current room's item grid, the home characters, the story
	 * characters and the item being placed.
	 */
	public void refresh() {
		clearChildren();
		for (final HomeTileData[] row : homeScene.currentRoom.deco) {
			for (final HomeTileData td : row) {
				if (td == null) continue;
				if (td.blocker != 0) continue;
				td.refresh(rootStage, homeScene, td);
				addActor(td.deco);
			}
		}
		final HomeLayer homeLayer = homeScene.homeLayer;
		final HomeTileData deploying = homeLayer.getDeployingTile();
		if (deploying != null && !homeLayer.isFloorMode()) {
			deploying.refresh(rootStage, homeScene, deploying);
			addActor(deploying.deco);
		}
		for (final HomeCharaObject chara : homeLayer.charas) {
			addActor(chara);
		}
		for (final HomeCharaObject chara : homeLayer.storyCharas) {
			addActor(chara);
		}
		sortTile();
	}

	/**
	 * Orders the children by their place on the grid, so that things further front draw later.
	 */
	public void sortTile() {
		// Sorted in place, so touch focus on the children is kept.
		getChildren().sort(TILE_ORDER);
	}

	private static int sortValue(Actor actor) {
		if (actor instanceof HomeDecoObject) {
			return ((HomeDecoObject) actor).homeTileData.sortValue();
		}
		if (actor instanceof HomeCharaObject) {
			return ((HomeCharaObject) actor).sortValue();
		}
		return 0;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Walking characters change their tile, so the order is kept up to date every frame.
		sortTile();
	}
}
