package com.quatera.moo.scene.farm.farmlayer.sdeco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.logic.SquareDecoManager;

/**
 * The square deco set on a square expansion of the valley, drawn from the square deco thumb atlas
 * that this version loads. The shown deco follows the game data (updateGameData).
 */
public class SquareDecoObject extends Group {
	public static final float WIDTH = 840f;
	public static final float HEIGHT = 420f;

	private final SquareExpansion squareExpansion;
	private final AssetManager assetManager;
	private SquareDecoThumbImage image;
	private final FillRectObject grid;

	public SquareDecoObject(AssetManager assetManager, SquareExpansion squareExpansion) {
		this.squareExpansion = squareExpansion;
		this.assetManager = assetManager;
		setSize(WIDTH, HEIGHT);
		setTouchable(Touchable.disabled);
		grid = new FillRectObject(1f, 1f, 1f, 0.3f);
		grid.setSize(WIDTH, HEIGHT);
		grid.setVisible(false);
		addActor(grid);
	}

	public SquareExpansion getSquareExpansion() {
		return squareExpansion;
	}

	/** Shows the deco that the game data sets on this square (the blank square when there is none). */
	public void updateGameData(GameData gameData) {
		final int id = SquareDecoManager.getSquareDeco(gameData, squareExpansion.id);
		if (image != null) {
			image.remove();
		}
		image = new SquareDecoThumbImage(assetManager, id);
		addActor(image);
		image.setPosition(WIDTH / 2f, 0, Align.bottom);
		setVisible(SquareDecoManager.isUnlocked(gameData, squareExpansion.id));
	}

	/** Outline of the square while a deco is being chosen for it. */
	public void setGridVisible(boolean visible) {
		grid.setVisible(visible);
	}

	/** The thumb is a still picture: there is no figure animation to stop. */
	public void cancelImmediateAnimation() {
	}

	/** Short bounce that draws the eye to the square. */
	public void focus() {
		clearActions();
		setOrigin(Align.bottom);
		setScale(1f);
		addAction(Actions.sequence(
				Actions.scaleTo(1.05f, 1.05f, 0.15f, Interpolation.circle),
				Actions.scaleTo(1f, 1f, 0.15f, Interpolation.circle)));
	}
}
