/*
 * Lays out one reward: its icon anchored to the top of a box, 128x105 by default, with an
 * "x"+count label anchored to the bottom. The label is black text with a white edge. Both children
 * are created only in init, and dispose releases the label only if init has already created it.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GeneralRewardManager;

public class GeneralRewardComponent extends AbstractComponent {

	private final RootStage rootStage;
	private final GeneralRewardManager.GeneralRewardModel reward;
	private BoldEdgingTextObject count;

	public GeneralRewardComponent(RootStage rootStage, GeneralRewardManager.GeneralRewardModel reward) {
		this(rootStage, reward, 128, 105);
	}

	public GeneralRewardComponent(RootStage rootStage, GeneralRewardManager.GeneralRewardModel reward, float width, float height) {
		this.rootStage = rootStage;
		this.reward = reward;

		this.setSize(width, height);
	}

	@Override
	public void init() {
		GeneralRewardIcon iconImage = new GeneralRewardIcon(rootStage, reward);
		addActor(iconImage);
		PositionUtil.setAnchor(iconImage, Align.top, 0, 0);

		// A reward with rewardCount 3 shows "x3" on the label.
		String countText = "x" + reward.rewardCount;
		count = new BoldEdgingTextObject(rootStage, 128, 32);
		count.setColor(Color.BLACK);
		count.setEdgeColor(Color.WHITE);
		count.setFont(2);
		count.setText(countText, 24, Align.top, -1);
		addActor(count);
		PositionUtil.setAnchor(count, Align.bottom, 0, 0);
	}

	@Override
	public void dispose() {
		super.dispose();
		// count is null until init runs, so dispose checks it before releasing the label.
		if(count != null) {
			count.dispose();
		}
	}
}
