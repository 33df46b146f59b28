/*
 * Background deco actor base: the factory chooses a static or animated subclass from the HomeBg's
 * animation value, and the public isFlip flag tells subclasses whether to mirror their sprites
 * when drawn.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.framework.Logger;

@SuppressWarnings("unchecked")
public abstract class HomeBgDecoImage extends Actor {

	public static HomeBgDecoImage createHomeDecoImage(AssetManager assetManager, int id) {
		HomeBg home = HomeBgHolder.INSTANCE.findById(id);
		if (home == null) {
			Logger.debug("[ERROR]not found home /id=" + id);
			// An unknown id yields an empty actor with a null homeBg; Actor's default draw paints
			// nothing.
			return new HomeBgDecoImage() {
			};
		}
		// Only 0 means static; any other value builds the animated subclass.
		if (home.animation == 0) {
			return new HomeBgStaticDecoImage(assetManager, home);
		} else {
			return new HomeBgAnimationDecoImage(assetManager, home);
		}
	}

	/**
	 * Read by subclasses on every draw, so a change shows on the next frame.
	 */
	public boolean isFlip;

	public void setFlip(boolean flip) {
		this.isFlip = flip;
	}

	public boolean isFlip() {
		return isFlip;
	}

	public HomeBg homeBg;

	HomeBgDecoImage(AssetManager assetManager, HomeBg homeBg) {
		this.homeBg = homeBg;
	}

	/**
	 * Used only by the empty placeholder from the factory.
	 */
	private HomeBgDecoImage() {
	}

}
