/*
 * Reset dialog letting the player pay rubies or watch a video. It is keyed to the bingo quest
 * reload video limit, prices from the bingo_change_ruby setting, and shows a localized message. It
 * skips the video availability check and hides the remaining-count text after base layout.
 */
package com.quatera.moo.scene.bingo;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.SelectRubyVideoFreeDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;

public abstract class BingoQuestResetDialog extends SelectRubyVideoFreeDialog {

	public BingoQuestResetDialog(RootStage rootStage) {
		super(rootStage, CountLimitedRewardVideoManager.BINGO_QUEST_RELOAD,
				SettingHolder.INSTANCE.getSetting().bingo_change_ruby,
				LocalizeHolder.INSTANCE.getText("bingo_reset_text1"));
		setCheckVideoAvailability(false);
	}

	@Override
	protected void init(Group group) {
		super.init(group);
		// The base init must run first, since it is what sets up remainingCountText.
		remainingCountText.setVisible(false);
	}
}
