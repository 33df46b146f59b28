/*
 * Lets callers start a tap animation with a completion callback, read the state, and get the tap
 * link.
 */
package com.quatera.moo.component.deco;

import com.quatera.moo.entity.staticdata.AnimationLink;

public interface Effect3Interface {
	void setState(int state, Runnable onFinished);

	int getState();

	AnimationLink getTapAnimationLink();
}
