package com.quatera.moo.scene.farm.farmlayer.sdeco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.SquareDecoImage;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.logic.SquareDecoManager;

/**
 * The square deco (paving with its animated figures) set on a square expansion of the valley. The
 * shown deco follows the game data (updateGameData); while idle it plays a chara animation now and
 * then.
 */
public class SquareDecoObject extends Group {
	public static final float WIDTH = 840f;
	public static final float HEIGHT = 420f;

	private final SquareExpansion squareExpansion;
	private final SquareDecoImage image;
	private final FillRectObject grid;
	private float autoAnimeWait;
	private boolean animating;
	private SquareShop squareShop;

	public SquareDecoObject(AssetManager assetManager, SquareExpansion squareExpansion) {
		this.squareExpansion = squareExpansion;
		setSize(WIDTH, HEIGHT);
		setTouchable(Touchable.disabled);
		grid = new FillRectObject(1f, 1f, 1f, 0.3f);
		grid.setSize(WIDTH, HEIGHT);
		grid.setVisible(false);
		addActor(grid);
		image = new SquareDecoImage(assetManager);
		addActor(image);
		image.setPosition(WIDTH / 2f, 0, Align.bottom);
		autoAnimeWait = SquareDecoManager.nextAutoAnimeInterval();
	}

	public SquareExpansion getSquareExpansion() {
		return squareExpansion;
	}

	/** Shows the deco that the game data sets on this square (nothing when there is none). */
	public void updateGameData(GameData gameData) {
		final int id = SquareDecoManager.getSquareDeco(gameData, squareExpansion.id);
		final SquareShop squareShop = id == -1 ? null : SquareShopHolder.INSTANCE.findById(id);
		this.squareShop = squareShop;
		animating = false;
		image.setSquareShop(squareShop);
		setVisible(SquareDecoManager.isUnlocked(gameData, squareExpansion.id));
	}

	/** Outline of the square while a deco is being chosen for it. */
	public void setGridVisible(boolean visible) {
		grid.setVisible(visible);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (animating || squareShop == null) {
			return;
		}
		autoAnimeWait -= delta;
		if (autoAnimeWait <= 0) {
			autoAnimeWait = SquareDecoManager.nextAutoAnimeInterval();
			startAnimation();
		}
	}

	private void startAnimation() {
		animating = true;
		image.start(1, new IntArray(), new Runnable() {
			@Override
			public void run() {
				animating = false;
			}
		});
	}

	/** Stops any running figure animation at once and shows the idle picture. */
	public void cancelImmediateAnimation() {
		animating = false;
		autoAnimeWait = SquareDecoManager.nextAutoAnimeInterval();
		image.start(0, null, null);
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
