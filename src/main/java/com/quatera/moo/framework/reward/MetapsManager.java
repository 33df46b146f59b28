package com.quatera.moo.framework.reward;

public interface MetapsManager {
	void showOffers();
}
