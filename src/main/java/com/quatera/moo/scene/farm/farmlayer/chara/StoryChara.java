package com.quatera.moo.scene.farm.farmlayer.chara;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.AnimationChara;
import com.quatera.moo.entity.staticdata.AnimationCharaHolder;
import com.quatera.moo.framework.RootStage;

/**
 * A chara that a story places and moves (StoryManager). Its mode picks the animation it plays
 * while standing (0: stay); setAnimation plays one animation once and reports the end.
 */
public class StoryChara extends FarmChara {
	private final RootStage rootStage;
	private CharaImage modeImage;

	public StoryChara(RootStage rootStage, int charaId) {
		super(rootStage.assetManager, charaId);
		this.rootStage = rootStage;
	}

	/** 0 stands still; any other value is an animation id played in a loop. */
	public void setMode(int mode) {
		if (mode == 0) {
			setCurrent(stay);
			return;
		}
		modeImage = new CharaImage(assetManager, chara, mode);
		setCurrent(modeImage);
		setAngle(getAngle());
	}

	/**
	 * Plays the animation animationId once (shifted by adjust = {dx, dy} when given), then goes back
	 * to standing and runs callback.
	 */
	public void setAnimation(int animationId, int[] adjust, final Runnable callback) {
		final CharaImage image = new CharaImage(assetManager, chara, animationId);
		setCurrent(image);
		setAngle(getAngle());
		if (adjust != null && adjust.length >= 2) {
			image.setPosition(adjust[0], adjust[1]);
		}
		// One pass of the animation: frame count times the frame time (speed, in ms).
		final AnimationChara data = AnimationCharaHolder.INSTANCE.findAnimation(chara.id, animationId);
		final float time = data == null ? 0f : data.layer1.length * data.speed / 1000f;
		addAction(Actions.delay(time, Actions.run(new Runnable() {
			@Override
			public void run() {
				setCurrent(stay);
				if (callback != null) {
					callback.run();
				}
			}
		})));
	}
}
