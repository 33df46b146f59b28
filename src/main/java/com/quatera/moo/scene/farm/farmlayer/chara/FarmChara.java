package com.quatera.moo.scene.farm.farmlayer.chara;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.PositionUtil;

/**
 * A chara on a map. It shows one CharaImage at a time (stay while standing, walk while moving)
 * in charaLayer; angle 0 faces left, any other angle right.
 */
public class FarmChara extends Group {
	public static final int ANIME_STAY = 1;
	public static final int ANIME_WALK = 2;
	/** Walking speed in map units per second, used when a move gives no time. */
	public static final float WALK_SPEED = 60f;

	public final Chara chara;
	protected final AssetManager assetManager;
	public final Group charaLayer = new Group();
	public final CharaImage stay;
	public final CharaImage walk;
	public CharaImage current;
	public boolean stop = true;
	private int angle;

	public FarmChara(AssetManager assetManager, int charaId) {
		this(assetManager, CharaHolder.INSTANCE.findById(charaId));
	}

	public FarmChara(AssetManager assetManager, Chara chara) {
		this.assetManager = assetManager;
		this.chara = chara;
		stay = new CharaImage(assetManager, chara, ANIME_STAY);
		walk = new CharaImage(assetManager, chara, ANIME_WALK);
		addActor(charaLayer);
		setCurrent(stay);
	}

	protected void setCurrent(CharaImage image) {
		if (current == image) {
			return;
		}
		charaLayer.clearChildren();
		current = image;
		charaLayer.addActor(image);
		image.setFlip(angle != 0);
		setSize(image.getWidth(), image.getHeight());
		charaLayer.setSize(getWidth(), getHeight());
		image.setPosition(0, 0);
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
		current.setFlip(angle != 0);
	}

	/**
	 * Walks to (x, y) (bottom-left of the chara) in time seconds, or at walking speed when time is
	 * not positive, then stands and runs callback.
	 */
	public void moveTo(float x, float y, float time, final Runnable callback) {
		final float dx = x - getX();
		final float dy = y - getY();
		if (dx != 0) {
			setAngle(dx > 0 ? 1 : 0);
		}
		final float duration = time > 0 ? time : (float) Math.sqrt(dx * dx + dy * dy) / WALK_SPEED;
		setCurrent(walk);
		current.setFlip(angle != 0);
		addAction(Actions.sequence(Actions.moveTo(x, y, duration), Actions.run(new Runnable() {
			@Override
			public void run() {
				setCurrent(stay);
				if (callback != null) {
					callback.run();
				}
			}
		})));
	}

	/** Appends a stand of time seconds to the sequence, then callback. */
	protected void addWaitAction(SequenceAction sequence, float time, final Runnable callback) {
		sequence.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				setCurrent(stay);
			}
		}));
		sequence.addAction(Actions.delay(time));
		if (callback != null) {
			sequence.addAction(Actions.run(callback));
		}
	}

	/** Depth on the map, comparable with TileData.sortValue: the tile sum under the chara's feet. */
	public int sortValue() {
		final int[] tile = PositionUtil.getTilePosition(getX() + getWidth() / 2f, getY(), 1f);
		return tile[0] + tile[1] - 2;
	}

	/** Puts the chara's feet on the bottom vertex of a tile. */
	public void setTilePosition(int tx, int ty) {
		final float[] pos = PositionUtil.getFarmPosition(tx, ty);
		setPosition(pos[0], pos[1], Align.bottom);
	}
}
