package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.sdeco.SquareDecoObject;

/**
 * The square of the valley and the square deco set on it. The view scenes pass null for the
 * owner arguments: they show another player's square and take no taps.
 */
public class SquareDecoLayer extends Group implements Disposable {
	/** Bottom vertex of the square on the map, in tiles. */
	public static final int SQUARE_TILE_X = 72;
	public static final int SQUARE_TILE_Y = 65;

	private final RootStage rootStage;
	private final AssetManager assetManager;
	private final FarmScene farmScene;
	private final FarmLayer farmLayer;
	private final Array<SquareDecoObject> squareDecoObjects = new Array<>(SquareDecoObject.class);

	public SquareDecoLayer(RootStage rootStage, AssetManager assetManager, FarmScene farmScene, FarmLayer farmLayer) {
		this.rootStage = rootStage;
		this.assetManager = assetManager;
		this.farmScene = farmScene;
		this.farmLayer = farmLayer;
		setTouchable(Touchable.childrenOnly);
	}

	/** The square expansion of the valley (the first one). */
	public static SquareExpansion getSquareExpanstion() {
		return SquareExpansionHolder.INSTANCE.findAll().first();
	}

	/** Builds the square objects on first use and shows the decos the game data sets on them. */
	public void refresh(GameData gameData) {
		if (squareDecoObjects.size == 0) {
			final SquareExpansion expansion = getSquareExpanstion();
			final SquareDecoObject object = new SquareDecoObject(assetManager, expansion);
			final float[] pos = PositionUtil.getFarmPosition(SQUARE_TILE_X, SQUARE_TILE_Y);
			object.setPosition(pos[0], pos[1], Align.bottom);
			addActor(object);
			squareDecoObjects.add(object);
		}
		for (SquareDecoObject object : squareDecoObjects) {
			object.updateGameData(gameData);
		}
	}

	public SquareDecoObject[] getSquareDecoObjects() {
		return squareDecoObjects.toArray();
	}

	/**
	 * Points the tutorial arrow at the square while its tutorial (story 31) is open.
	 */
	public void initTutorialArrow() {
		if (farmScene == null || rootStage == null || squareDecoObjects.size == 0) {
			return;
		}
		if (!SquareDecoManager.hasExpansionTutorial(rootStage.gameData)) {
			return;
		}
		final SquareDecoObject object = squareDecoObjects.first();
		farmScene.storyManager.addArrow(object);
		farmScene.storyManager.currentArrow.setPosition(object.getWidth() / 2, object.getHeight(), Align.bottom);
		farmScene.storyManager.currentArrow.setVisible(true);
	}

	@Override
	public void dispose() {
		clearChildren();
		squareDecoObjects.clear();
	}
}
