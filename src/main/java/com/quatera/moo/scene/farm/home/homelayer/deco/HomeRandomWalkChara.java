package com.quatera.moo.scene.farm.home.homelayer.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.HomeTileUtil;

/**
 * A home character that wanders: it walks 3 to 6 tiles in a straight line over free floor tiles a
 * few times, then waits 4 to 6 seconds, and starts again.
 */
public class HomeRandomWalkChara extends HomeCharaObject {
	private static final float WAIT_TIME_MIN = 4f;
	private static final float WAIT_TIME_MAX = 6f;
	private int walkCount;
	private int walkMax;

	public HomeRandomWalkChara(HomeScene homeScene, AssetManager assetManager, Chara chara) {
		super(assetManager, homeScene, chara);
		walkMax = MathUtils.random(3, 6);
		setTouchable(Touchable.disabled);
	}

	/**
	 * The item grid of the room the character walks in.
	 */
	protected HomeTileData[][] getDecoTiles() {
		return homeScene.currentRoom.deco;
	}

	/**
	 * A tile can be walked on when it is inside the room floor and holds no item or blocker.
	 */
	protected boolean isWalk(int x, int y) {
		if (!HomeTileUtil.isInRoom(x, y)) {
			return false;
		}
		return getDecoTiles()[y][x] == null;
	}

	@Override
	public void act(float delta) {
		// A character blocked on every side retries each frame until it can move.
		if (stop) {
			nextNormalAction();
		}
		super.act(delta);
	}

	/**
	 * Puts the character on a random free tile (up to 200 tries, else the room centre) and starts
	 * walking.
	 */
	public void randomPosition() {
		clearActions();
		final float[] pos = new float[2];
		for (int i = 0; i < 200; i++) {
			final int x = MathUtils.random(0, HomeScene.ROOM_TILES - 1);
			final int y = MathUtils.random(0, HomeScene.ROOM_TILES - 1);
			if (!isWalk(x, y)) {
				continue;
			}
			PositionUtil.getHomePosition(pos, x, y);
			setPosition(pos[0], pos[1], Align.bottom);
			walkCount = 0;
			nextNormalAction();
			return;
		}
		PositionUtil.getHomePosition(pos, HomeScene.ROOM_TILES / 2, HomeScene.ROOM_TILES / 2);
		setPosition(pos[0], pos[1], Align.bottom);
	}

	void nextNormalAction() {
		if (walkCount > walkMax) {
			nextRandomWait();
		} else {
			nextRandomWalk();
		}
	}

	void nextRandomWalk() {
		walkCount++;
		walkMax = MathUtils.random(3, 6);
		final int[] tile = getHomeTile();
		int tileX = tile[0];
		int tileY = tile[1];
		// Direction 0 is y-1, 1 is y+1, 2 is x-1 and 3 is x+1. The first direction with at least
		// one free step is kept.
		int dir = MathUtils.random(3);
		final int range = MathUtils.random(3, 6);
		int steps = 0;
		for (int i = 0; i < 4; i++) {
			steps = countSteps(tileX, tileY, dir, range);
			if (steps > 0) {
				break;
			}
			dir = (dir + 1) % 4;
		}
		if (steps == 0) {
			stop = true;
			return;
		}
		tileX += dx(dir) * steps;
		tileY += dy(dir) * steps;
		final float[] pos = PositionUtil.getHomePosition(new float[2], tileX, tileY);
		stop = false;
		moveTo(pos[0] - getWidth() / 2f, pos[1], -1f, new Runnable() {
			@Override
			public void run() {
				nextNormalAction();
			}
		});
	}

	private int countSteps(int x, int y, int dir, int range) {
		int n = 0;
		while (n < range) {
			x += dx(dir);
			y += dy(dir);
			if (!isWalk(x, y)) {
				break;
			}
			n++;
		}
		return n;
	}

	private static int dx(int dir) {
		return dir == 2 ? -1 : dir == 3 ? 1 : 0;
	}

	private static int dy(int dir) {
		return dir == 0 ? -1 : dir == 1 ? 1 : 0;
	}

	private void nextRandomWait() {
		walkCount = 0;
		final SequenceAction action = Actions.sequence();
		addWaitAction(action, MathUtils.random(WAIT_TIME_MIN, WAIT_TIME_MAX), new Runnable() {
			@Override
			public void run() {
				nextRandomWalk();
			}
		});
		clearActions();
		addAction(action);
	}
}
