/*
 * Maps integer rarity codes to four rarity levels, and any code that matches no level resolves to
 * NORMAL instead of failing.
 */
package com.quatera.moo.scene.squareshop.model;

public enum RarityOnSquareShop {
	NORMAL(0),
	NORMAL_PLUS(1),
	RARE(2),
	SUPER_RARE(3),
	;

	private final int value;

	RarityOnSquareShop(int value) {
		this.value = value;
	}

	static public RarityOnSquareShop valueOf(int value) {
		for (RarityOnSquareShop e : RarityOnSquareShop.values()) {
			if (e.value == value) {
				return e;
			}
		}
		return RarityOnSquareShop.NORMAL;
	}
}
