/*
 * Declares two no-argument operations: one that initializes and one that shows offers.
 */
package com.quatera.moo.framework.ad.supersonic;

public interface SuperSonicManager {
	void initialize();

	void showOffers();
}
