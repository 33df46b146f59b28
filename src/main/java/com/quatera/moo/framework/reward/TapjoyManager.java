/*
 * Sets the reward user id, and shows offers with open and close callbacks.
 */
package com.quatera.moo.framework.reward;

public interface TapjoyManager {
	void setUserID();

	void showOffers(final Runnable onAppear, final Runnable onDisappear);
}
