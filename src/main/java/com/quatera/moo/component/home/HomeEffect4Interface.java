/*
 * Sets an effect's state through an animation link, runs onFinish, and reports how long a link's
 * animation runs.
 */
package com.quatera.moo.component.home;

import com.quatera.moo.entity.staticdata.AnimationLink2;

public interface HomeEffect4Interface {
	void setState(int state, AnimationLink2 link, Runnable onFinish);

	int getState();

	float getAnimationTime(AnimationLink2 link);
}
