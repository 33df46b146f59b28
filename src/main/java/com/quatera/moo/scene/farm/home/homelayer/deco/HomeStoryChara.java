package com.quatera.moo.scene.farm.home.homelayer.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.AnimationChara;
import com.quatera.moo.entity.staticdata.AnimationCharaHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * A character placed by a home story. HomeStoryManager moves and animates it step by step, as
 * StoryManager does with the valley's StoryChara; it never walks on its own and takes no touches.
 */
public class HomeStoryChara extends HomeCharaObject {
	public HomeStoryChara(AssetManager assetManager, HomeScene homeScene, Chara chara) {
		super(assetManager, homeScene, chara);
		setTouchable(Touchable.disabled);
	}

	/**
	 * 0 stands still; any other value is an animation id played in a loop.
	 */
	public void setMode(int mode) {
		if (mode == 0) {
			setCurrent(stay);
			return;
		}
		setCurrent(new CharaImage(assetManager, chara, mode));
		setAngle(getAngle());
	}

	/**
	 * Plays the animation once (shifted by adjust = {dx, dy} when given), then stands and runs
	 * callback.
	 */
	public void setAnimation(int animationId, int[] adjust, final Runnable callback) {
		final CharaImage image = new CharaImage(assetManager, chara, animationId);
		setCurrent(image);
		setAngle(getAngle());
		if (adjust != null && adjust.length >= 2) {
			image.setPosition(adjust[0], adjust[1]);
		}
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
