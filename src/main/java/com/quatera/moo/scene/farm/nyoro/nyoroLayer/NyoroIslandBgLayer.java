/*
 * Builds the island ground in four stacked groups. Base rectangles in the land colour cover each
 * opened area. Above them are the plain atlas pieces, then a middle group that other layers fill,
 * then the rock pieces of areas that are still closed. setGameData rebuilds everything except the
 * middle group, so it must run again after areas open. Which areas count as opened is decided by
 * the initial-area flag or by the player's expansion list.
 */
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
import com.quatera.moo.framework.PositionUtil;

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
	private final Group baseGroup = new Group();
	private final Color landBgColor;
	/**
	 * Set on every setGameData call and read by isOpened when the base and rocks are rebuilt.
	 */
	private GameData gameData;

	public NyoroIslandBgLayer(AssetManager assetManager, GameData gameData, Color landBgColor) {
		this.assetManager = assetManager;
		setSize(NyoroIslandLayer.WIDTH, NyoroIslandLayer.HEIGHT);
		setTouchable(Touchable.disabled);
		this.landBgColor = landBgColor;
		// Children draw in the order they are added, so the base lies under the land, the land
		// under the middle group, and the middle group under the rocks.
		addActor(baseGroup);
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
		// Both groups are emptied first so that a repeated call does not stack pieces. Rocks of
		// areas opened since the last call are simply not added again.
		landGroup.clearChildren();
		rocksGroup.clearChildren();
		refreshBase();
		// If the atlas is not loaded, only the base rectangles are drawn.
		if (!assetManager.isLoaded(TextureAtlasConstants.ISLAND_BG, TextureAtlas.class)) {
			return;
		}
		final TextureAtlas atlas = assetManager.get(TextureAtlasConstants.ISLAND_BG, TextureAtlas.class);
		for (final TextureAtlas.AtlasRegion region : atlas.getRegions()) {
			final AtlasImage image = new AtlasImage(region);
			image.setScale(TextureAtlasConstants.ISLAND_BG_SCALE);
			image.setPosition(0, 0);
			// Pieces with no hide entry are always land. A rock piece whose area is open is not
			// added at all.
			final IslandHideBg hide = findHideBg(region.name);
			if (hide == null) {
				landGroup.addActor(image);
			} else if (!isOpened(hide.island_area_id)) {
				rocksGroup.addActor(image);
			}
		}
	}

	/**
	 * Plain ground of the land colour under every opened area, as the screen rectangle spanned by
	 * the area's corner tiles.
	 */
	private void refreshBase() {
		baseGroup.clearChildren();
		for (final IslandArea area : IslandAreaHolder.INSTANCE.findAll()) {
			if (area.start_xy_position == null || area.end_xy_position == null) continue;
			if (!isOpened(area.id)) continue;
			final int x0 = area.start_xy_position[0], y0 = area.start_xy_position[1];
			final int x1 = area.end_xy_position[0], y1 = area.end_xy_position[1];
			// The bounds start inverted so that the first corner sets both the minimum and the
			// maximum.
			float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
			// All four corner tiles are mapped, because the tile-to-screen mapping need not keep
			// the area's corners axis-aligned. The rectangle is the bounding box of the four
			// mapped points.
			for (final int[] corner : new int[][]{{x0, y0}, {x0, y1}, {x1, y0}, {x1, y1}}) {
				final float[] pos = PositionUtil.getNyoroIslandPosition(corner[0], corner[1]);
				minX = Math.min(minX, pos[0]);
				maxX = Math.max(maxX, pos[0]);
				minY = Math.min(minY, pos[1]);
				maxY = Math.max(maxY, pos[1]);
			}
			final FillRectObject rect = new FillRectObject(landBgColor.r, landBgColor.g, landBgColor.b, 1f);
			// The height is the corner span plus one grid height.
			rect.setBounds(minX, minY, maxX - minX, maxY - minY + PositionUtil.NyoroIsland.NYORO_ISLAND_GRID_H);
			baseGroup.addActor(rect);
		}
	}

	/**
	 * Region names are read as hide-bg ids. A name such as "12" looks up entry 12. A name that is
	 * not a number throws, returns null, and so counts as plain land.
	 */
	private static IslandHideBg findHideBg(String regionName) {
		try {
			return IslandHideBgHolder.INSTANCE.findByHideBgId(Integer.parseInt(regionName));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * An area id that the holder does not know can still count as opened if it is in the expansion
	 * list.
	 */
	private boolean isOpened(int islandAreaId) {
		final IslandArea area = IslandAreaHolder.INSTANCE.findById(islandAreaId);
		if (area != null && area.initial_area_flag == 1) return true;
		return gameData.coreData.island_expansion.contains(islandAreaId);
	}

	@Override
	public void dispose() {
		landGroup.clearChildren();
		rocksGroup.clearChildren();
		baseGroup.clearChildren();
	}
}
