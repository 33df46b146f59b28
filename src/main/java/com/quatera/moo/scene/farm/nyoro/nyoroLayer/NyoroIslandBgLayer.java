package com.quatera.moo.scene.farm.nyoro.nyoroLayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.IslandArea;
import com.quatera.moo.entity.staticdata.IslandAreaHolder;
import com.quatera.moo.entity.staticdata.IslandHideBg;
import com.quatera.moo.entity.staticdata.IslandHideBgHolder;

/**
 * Ground of the island. The island background atlas holds full-map pieces (placed at the origin at
 * ISLAND_BG_SCALE): plain land pieces, and rock pieces listed in IslandHideBg that are hidden once
 * their area is opened. Other layers can be put between the land and the rocks.
 */
public class NyoroIslandBgLayer extends Group implements Disposable {
	private final AssetManager assetManager;
	private final Group landGroup = new Group();
	private final Group middleGroup = new Group();
	private final Group rocksGroup = new Group();
	private final FillRectObject landColor;
	private GameData gameData;

	public NyoroIslandBgLayer(AssetManager assetManager, GameData gameData, Color landBgColor) {
		this.assetManager = assetManager;
		setSize(8000f, 5350f);
		setTouchable(Touchable.disabled);
		landColor = new FillRectObject(landBgColor.r, landBgColor.g, landBgColor.b, 0f);
		addActor(landColor);
		addActor(landGroup);
		addActor(middleGroup);
		addActor(rocksGroup);
		setGameData(gameData);
	}

	public void addActorBetweenLandAndRocks(Actor actor) {
		middleGroup.addActor(actor);
	}

	public void setGameData(GameData gameData) {
		this.gameData = gameData;
		landGroup.clearChildren();
		rocksGroup.clearChildren();
		if (!assetManager.isLoaded(TextureAtlasConstants.ISLAND_BG, TextureAtlas.class)) {
			return;
		}
		final TextureAtlas atlas = assetManager.get(TextureAtlasConstants.ISLAND_BG, TextureAtlas.class);
		for (final TextureAtlas.AtlasRegion region : atlas.getRegions()) {
			final AtlasImage image = new AtlasImage(region);
			image.setScale(TextureAtlasConstants.ISLAND_BG_SCALE);
			image.setPosition(0, 0);
			final IslandHideBg hide = findHideBg(region.name);
			if (hide == null) {
				landGroup.addActor(image);
			} else if (!isOpened(hide.island_area_id)) {
				rocksGroup.addActor(image);
			}
		}
	}

	private static IslandHideBg findHideBg(String regionName) {
		try {
			return IslandHideBgHolder.INSTANCE.findByHideBgId(Integer.parseInt(regionName));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private boolean isOpened(int islandAreaId) {
		final IslandArea area = IslandAreaHolder.INSTANCE.findById(islandAreaId);
		if (area != null && area.initial_area_flag == 1) return true;
		return gameData.coreData.island_expansion.contains(islandAreaId);
	}

	@Override
	public void dispose() {
		landGroup.clearChildren();
		rocksGroup.clearChildren();
		landColor.dispose();
	}
}
