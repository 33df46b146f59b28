/*
 * Opens this ad network's offer list; the implementation is platform-specific.
 */
package com.quatera.moo.framework.ad;

public interface MetapsManager {
	void showOffers();
}
