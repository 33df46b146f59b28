/*
 * Shows the icon for a reward in a 70x70 component. init maps the reward's type to a
 * GeneralIcon.IconType and adds a full-size GeneralIcon with a shadow, built from rewardId. A null
 * reward, a null type or an unmapped type leaves the component empty.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GeneralRewardManager;

public class GeneralRewardIcon extends AbstractComponent {

	private final RootStage rootStage;
	private final GeneralRewardManager.GeneralRewardModel reward;

	public GeneralRewardIcon(RootStage rootStage, GeneralRewardManager.GeneralRewardModel reward) {
		this.rootStage = rootStage;
		this.reward = reward;

		this.setSize(70, 70);
	}

	@Override
	public void init() {
		if(reward == null) {
			return;
		}
		final GeneralIcon.IconType iconType = getIconType(reward.rewardType);
		if(iconType == null) {
			return;
		}

		GeneralIcon iconImage = new GeneralIcon(rootStage, iconType, reward.rewardId, 1f, true);
		addActor(iconImage);
		// The anchor shifts the icon 2 pixels left of centre.
		PositionUtil.setAnchor(iconImage, Align.center, -2, 0);
	}

	/**
	 * Converts a reward type to an icon type and returns null for anything not listed. Each of the
	 * item-like reward kinds shares the ITEM icon, so rewardId must be an item id for them.
	 */
	private static GeneralIcon.IconType getIconType(GeneralRewardManager.GeneralRewardModel.GeneralRewardType type) {
		if(type == null) {
			return null;
		}
		switch(type) {
		case SHELL:
			return GeneralIcon.IconType.SHELL;
		case RUBY:
			return GeneralIcon.IconType.RUBY;
		case XP:
			return GeneralIcon.IconType.XP;
		case ROULETTE_TICKET:
			return GeneralIcon.IconType.TICKET;
		case ITEM:
		case EXPANSION:
		case DINNER:
		case MATERIAL:
		case BG_COLOR_CHANGE_ITEM:
		case ISLAND_EXPANSION:
		case SP_TICKET:
		case SQUARE_TRADE_TICKET:
			return GeneralIcon.IconType.ITEM;
		case DECO:
			return GeneralIcon.IconType.DECO;
		case HOME_DECO:
			return GeneralIcon.IconType.HOME_DECO;
		case HOME_BG_DECO:
			return GeneralIcon.IconType.HOME_BG;
		case ICON:
			return GeneralIcon.IconType.ICON;
		case SQUARE_DECO:
			return GeneralIcon.IconType.S_DECO;
		}
		return null;
	}

}
