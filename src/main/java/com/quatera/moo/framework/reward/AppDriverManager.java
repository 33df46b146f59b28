package com.quatera.moo.framework.reward;

public interface AppDriverManager {
	void showOffers();
}
