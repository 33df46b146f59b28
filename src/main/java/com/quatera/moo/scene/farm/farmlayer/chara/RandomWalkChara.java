/*
 * Moves a farm chara between random wandering and queued scripted tasks. nextNormalAction is the
 * single dispatcher: every walk, rest and queued action ends by calling it again, so the chara
 * keeps acting without outside driving. Tasks added with addQueue are called lazily, first in
 * first out, only when the current step ends, and take priority over wandering. While a queued
 * action runs, currentQueueAction is non-null; act uses that and the inherited stop flag to
 * restart wandering once the chara has stalled.
 */
package com.quatera.moo.scene.farm.farmlayer.chara;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.deco.Effect4Interface;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmLogic;

import java.util.concurrent.Callable;

/**
 * A chara that wanders the valley: it walks 3 to 6 tiles in a free direction a few times, rests
 * 4 to 6 seconds, and so on. Queued tasks (addQueue) take over when the current step ends.
 */
public class RandomWalkChara extends FarmChara implements IRandomWalkChara {
	private static final float WAIT_TIME_MIN = 4f;
	private static final float WAIT_TIME_MAX = 6f;

	private final RootStage rootStage;
	private final GameData gameData;
	private final FarmLogic farmLogic;
	/**
	 * Pending task factories; each is called only when it reaches the front, so its action is
	 * built from the chara's state at that moment.
	 */
	private final Array<Callable<Action>> actionFactoryQueue = new Array<>();
	private Action currentQueueAction;
	private int walkCount;
	private int walkMax;
	/**
	 * Set when an effect animation ends or through setLastEffectTime.
	 */
	private long lastEffectTime;

	public RandomWalkChara(RootStage rootStage, AssetManager assetManager, GameData gameData, FarmLogic farmLogic, int charaId) {
		super(assetManager, charaId);
		this.rootStage = rootStage;
		this.gameData = gameData;
		this.farmLogic = farmLogic;
		walkMax = MathUtils.random(3, 6);
	}

	@Override
	public void act(float delta) {
		// stop is set when a walk finds no free tile, so this retries each frame until a direction
		// opens, unless a queued action owns the chara.
		if (stop && currentQueueAction == null) {
			nextNormalAction();
		}
		super.act(delta);
	}

	/** Puts the chara on a random walkable tile (up to 200 tries) and starts wandering. */
	public void randomPosition() {
		// After 200 misses the chara is put at the map centre without starting a walk.
		for (int i = 0; i < 200; i++) {
			final int x = MathUtils.random(0, FarmLogic.TILE_W - 1);
			final int y = MathUtils.random(0, FarmLogic.TILE_H - 1);
			if (!farmLogic.isWalk(gameData, x, y)) {
				continue;
			}
			setTilePosition(x, y);
			nextNormalAction();
			return;
		}
		Logger.debug("RandomWalkChara: no walkable tile for chara " + chara.id);
		setTilePosition(FarmLogic.TILE_W / 2, FarmLogic.TILE_H / 2);
	}

	void nextNormalAction() {
		// A queued task goes first.
		if (actionFactoryQueue.size > 0) {
			// The task is removed before it is called, so a task that throws is dropped and the
			// chara falls back to wandering.
			final Callable<Action> task = actionFactoryQueue.removeIndex(0);
			try {
				// The trailing run clears currentQueueAction and dispatches again, so the next
				// queued task or a walk follows without a gap.
				currentQueueAction = Actions.sequence(task.call(), Actions.run(new Runnable() {
					@Override
					public void run() {
						currentQueueAction = null;
						nextNormalAction();
					}
				}));
				stop = false;
				addAction(currentQueueAction);
				return;
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				currentQueueAction = null;
			}
		}
		// walkMax is re-rolled on every walk, so this compares against the latest roll: after four
		// walks, a roll of 3 gives 4 > 3 and a rest follows.
		if (walkCount > walkMax) {
			nextRandomWait();
		} else {
			nextRandomWalk();
		}
	}

	private void nextRandomWalk() {
		walkCount++;
		walkMax = MathUtils.random(3, 6);
		// The sample point is the chara's foot centre, matching the half-width subtraction in
		// moveTo below.
		final int[] tiles = PositionUtil.getTilePosition(getX() + getWidth() / 2f, getY(), 1f);
		int tileX = tiles[0] - 1;
		int tileY = tiles[1] - 1;
		int dir = MathUtils.random(3);
		final int range = MathUtils.random(3, 6);
		int steps = 0;
		// Tries the four directions in DX/DY order from a random start. Example: with dir 2
		// blocked on its first tile, dir 3 is tried; with 3 free tiles before a wall it moves 3
		// tiles.
		for (int i = 0; i < 4; i++) {
			steps = countSteps(tileX, tileY, dir, range);
			if (steps > 0) {
				break;
			}
			dir = (dir + 1) % 4;
		}
		if (steps == 0) {
			// Blocked on every side: act tries again next frame.
			stop = true;
			return;
		}
		tileX += DX[dir] * steps;
		tileY += DY[dir] * steps;
		final float[] pos = PositionUtil.getFarmPosition(tileX, tileY);
		stop = false;
		moveTo(pos[0] - getWidth() / 2f, pos[1], -1f, new Runnable() {
			@Override
			public void run() {
				nextNormalAction();
			}
		});
	}

	private static final int[] DX = {0, 0, -1, 1};
	private static final int[] DY = {-1, 1, 0, 0};

	/**
	 * Counts consecutive walkable tiles from (x, y) in direction dir, stopping at the first
	 * blocked tile or at range.
	 */
	private int countSteps(int x, int y, int dir, int range) {
		int steps = 0;
		while (steps < range) {
			x += DX[dir];
			y += DY[dir];
			if (!farmLogic.isWalk(gameData, x, y)) {
				break;
			}
			steps++;
		}
		return steps;
	}

	private void nextRandomWait() {
		walkCount = 0;
		final SequenceAction action = Actions.sequence();
		addWaitAction(action, MathUtils.random(WAIT_TIME_MIN, WAIT_TIME_MAX), new Runnable() {
			@Override
			public void run() {
				nextNormalAction();
			}
		});
		stop = false;
		// Drops any leftover action so only the wait runs; its callback dispatches the next step
		// after 4 to 6 seconds.
		clearActions();
		addAction(action);
	}

	@Override
	public Action getCurrentQueueAction() {
		return currentQueueAction;
	}

	@Override
	public Callable<Action> createEffect4Action(final TileData tile, final Array<AnimationLink> animationList, final boolean showAlways, final Runnable start, final Runnable end) {
		return new Callable<Action>() {
			@Override
			public Action call() {
				// The chara walks to the deco, is hidden while the deco plays the linked animation
				// (the deco draws it), then shows again.
				final float[] pos = PositionUtil.getFarmPosition(tile.x, tile.y);
				// Walk time is distance over WALK_SPEED, measured from where the chara stands when
				// the task is dequeued: 300 units at speed 100 take 3 seconds.
				final float walkTime = (float) Math.hypot(pos[0] - getX(), pos[1] - getY()) / WALK_SPEED;
				// Stays 0 when the tile has no Effect4Interface deco, so the hidden phase is
				// skipped at once.
				float animeTime = 0;
				if (tile.deco != null && tile.deco.decoImage instanceof Effect4Interface) {
					final Effect4Interface image = (Effect4Interface) tile.deco.decoImage;
					for (AnimationLink link : animationList) {
						animeTime = Math.max(animeTime, image.getAnimationTime(link));
					}
				}
				return Actions.sequence(
						Actions.moveTo(pos[0] - getWidth() / 2f, pos[1], walkTime),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								if (!showAlways) {
									setVisible(false);
								}
								if (start != null) {
									start.run();
								}
							}
						}),
						Actions.delay(animeTime),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								setVisible(true);
								lastEffectTime = System.currentTimeMillis();
								if (end != null) {
									end.run();
								}
							}
						}));
			}
		};
	}

	@Override
	public void addQueue(Callable<Action> task) {
		actionFactoryQueue.add(task);
	}

	@Override
	public int getActionFactoryQueueSize() {
		return actionFactoryQueue.size;
	}

	@Override
	public void cancelAction(Callable<Action> task) {
		// Matches by identity and only affects pending tasks; an already running queued action
		// keeps going.
		actionFactoryQueue.removeValue(task, true);
	}

	@Override
	public EmoState getEmoVisible() {
		return currentQueueAction != null ? EmoState.HIDE : EmoState.SHOW;
	}

	@Override
	public void setLastEffectTime(long timeStamp) {
		this.lastEffectTime = timeStamp;
	}
}
