/*
 * Finds nyorobox_appear rows by treasure number with a linear scan of findAll.
 */
package com.quatera.moo.entity.staticdata;

public class NyoroBoxAppearHolder extends AbstractHolder<NyoroBoxAppear> {
	public static final NyoroBoxAppearHolder INSTANCE = new NyoroBoxAppearHolder();

	public NyoroBoxAppearHolder() {
		super("nyorobox_appear", NyoroBoxAppear.class);
	}

	public NyoroBoxAppear findByTreasureNumber(int treasureNumber) {
		// A treasure number of 0 is looked up as 1; no match returns null.
		if (treasureNumber == 0) {
			return findByTreasureNumber(1);
		}
		for (NyoroBoxAppear data : findAll()) {
			if (data.treasure_number == treasureNumber) {
				return data;
			}
		}
		return null;
	}
}
