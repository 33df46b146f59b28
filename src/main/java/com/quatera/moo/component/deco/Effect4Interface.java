/*
 * Lets callers start a linked effect with links and a callback, read the state, and get a link's
 * duration.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.staticdata.AnimationLink;

public interface Effect4Interface {
	void setState(int state, Array<AnimationLink> links, Runnable onFinished);

	int getState();

	float getAnimationTime(AnimationLink link);
}
