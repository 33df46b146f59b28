package com.quatera.moo.component.home;

/**
 * State 0 is the idle still image, and any other state plays the tap animation. onFinish is run
 * when the state returns to 0.
 */
public interface HomeEffect3Interface {
	void setState(int state, Runnable onFinish);

	int getState();
}
