/*
 * Shell reward drawn with the common_icon_money1 region of the common atlas, labeled by text id
 * in_shell, at 56 by 56, with order 2.
 */
package com.quatera.moo.scene.info.model.reward;

public class Shell extends AbstractInfoRewardImpl {
	public Shell(int amount) {
		super(amount);
	}

	@Override
	protected String getTexture() {
		return "image/common_1.txt";
	}

	@Override
	protected String getRegion() {
		return "common_icon_money1";
	}

	@Override
	protected String getTextId() {
		return "in_shell";
	}

	@Override
	protected float imageWidth() {
		return 56;
	}

	@Override
	protected float imageHeight() {
		return 56;
	}

	@Override
	public int getOrder() {
		return 2;
	}
}
