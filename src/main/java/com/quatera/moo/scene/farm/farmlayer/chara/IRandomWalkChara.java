package com.quatera.moo.scene.farm.farmlayer.chara;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.AnimationLink;

import java.util.concurrent.Callable;

/**
 * A chara that wanders the map on its own and can be given queued actions (walk to a deco and
 * play its animation, ...), taken one by one when its current action ends.
 */
public interface IRandomWalkChara {
	enum EmoState {
		HIDE, SHOW
	}

	Action getCurrentQueueAction();

	/**
	 * A task that walks the chara to the deco of the tile and plays the linked animation; start
	 * runs when the animation starts, end when it has finished.
	 */
	Callable<Action> createEffect4Action(TileData tile, Array<AnimationLink> animationList, boolean showAlways, Runnable start, Runnable end);

	void addQueue(Callable<Action> task);

	int getActionFactoryQueueSize();

	void cancelAction(Callable<Action> task);

	EmoState getEmoVisible();

	void setLastEffectTime(long timeStamp);
}
