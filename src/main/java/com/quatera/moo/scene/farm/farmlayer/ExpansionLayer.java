package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Expansion;
import com.quatera.moo.entity.staticdata.ExpansionHolder;
import com.quatera.moo.entity.staticdata.ExpansionMap;
import com.quatera.moo.entity.staticdata.ExpansionMapHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.scene.farm.FarmLogic;

/**
 * Covers of the areas not opened yet: each expansion-map piece lying in a locked expansion is
 * drawn from the background-deco atlas of the current land, and each locked expansion has a board
 * at its board_position, which the farm finds under a tap (findBoard).
 */
public class ExpansionLayer extends Group implements Disposable {
	private static final float BOARD_W = 120f;
	private static final float BOARD_H = 90f;
	private final AssetManager assetManager;
	private ChangeLandManager.LandType landType = ChangeLandManager.LandType.NORMAL;
	private GameData gameData;

	public ExpansionLayer(AssetManager assetManager) {
		this.assetManager = assetManager;
		setTouchable(Touchable.disabled);
	}

	public void refresh(GameData gameData) {
		this.gameData = gameData;
		clearChildren();
		final TextureAtlas atlas = assetManager.get(getAtlasName(landType), TextureAtlas.class);
		for (ExpansionMap map : ExpansionMapHolder.INSTANCE.findAll()) {
			if (map.set_area != ExpansionMap.Area.EXPANSION) {
				continue;
			}
			final int x = map.set_position[0];
			final int y = map.set_position[1];
			if (!FarmLogic.isExpansionLockArea(gameData, x, y, 1, 1)) {
				continue;
			}
			final TextureAtlas.AtlasRegion region = atlas.findRegion(Integer.toString(map.set_asset));
			if (region == null) {
				continue;
			}
			final AtlasImage image = new AtlasImage(region);
			final float[] pos = PositionUtil.getFarmPosition(x, y);
			addActor(image);
			image.setPosition(pos[0], pos[1], Align.bottom);
		}
		for (Expansion expansion : ExpansionHolder.INSTANCE.findAll()) {
			if (gameData.coreData.expansion.contains(expansion.id)) continue;
			if (expansion.board_position == null || expansion.board_position.length < 2) continue;
			addBoard(this, expansion, PositionUtil.getFarmPosition(expansion.board_position[0], expansion.board_position[1]));
		}
	}

	/**
	 * Puts a locked area's board (a sign carrying the area) with its bottom at the map position.
	 */
	public static void addBoard(Group layer, Object area, float[] pos) {
		final FillRectObject board = new FillRectObject(0.55f, 0.36f, 0.2f, 1f);
		board.setSize(BOARD_W, BOARD_H);
		board.setUserObject(area);
		board.setPosition(pos[0], pos[1], Align.bottom);
		layer.addActor(board);
	}

	/**
	 * The locked expansion whose board lies under the point (this layer's coordinates), or null.
	 */
	public Expansion findBoard(float x, float y) {
		return (Expansion) findBoard(this, x, y);
	}

	/**
	 * The user object (the area) of the layer's board under the point, or null.
	 */
	public static Object findBoard(Group layer, float x, float y) {
		for (Actor actor : layer.getChildren()) {
			if (actor.getUserObject() != null && actor.getX() <= x && x <= actor.getRight()
					&& actor.getY() <= y && y <= actor.getTop()) {
				return actor.getUserObject();
			}
		}
		return null;
	}

	public void setLandType(ChangeLandManager.LandType landType) {
		this.landType = landType;
		if (gameData != null) {
			refresh(gameData);
		}
	}

	static String getAtlasName(ChangeLandManager.LandType landType) {
		switch (landType) {
			case SNOW:
				return TextureAtlasConstants.BGDECO2;
			case AUTUMN:
				return TextureAtlasConstants.BGDECO3;
			case NORMAL:
			default:
				return TextureAtlasConstants.BGDECO;
		}
	}

	@Override
	public void dispose() {
		clearChildren();
		gameData = null;
	}
}
