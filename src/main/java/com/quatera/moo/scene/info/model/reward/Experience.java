/*
 * XP reward drawn with the common_icon_XP region of the common atlas, labeled by text id in_xp, at
 * 64 by 40.7, with order 1.
 */
package com.quatera.moo.scene.info.model.reward;

public class Experience extends AbstractInfoRewardImpl {
	public Experience(int amount) {
		super(amount);
	}

	@Override
	protected String getTexture() {
		return "image/common_1.txt";
	}

	@Override
	protected String getRegion() {
		return "common_icon_XP";
	}

	@Override
	protected String getTextId() {
		return "in_xp";
	}

	@Override
	protected float imageWidth() {
		return 64;
	}

	@Override
	protected float imageHeight() {
		return 40.7f;
	}

	@Override
	public int getOrder() {
		return 1;
	}
}
