package com.quatera.moo.component.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.framework.RootStage;

/**
 * One reward row shown by BonusDialog and sent on to the info (inbox) list.
 */
public interface BonusItemRow {
	Actor getIconImage(RootStage rootStage);

	int getId();

	int getInfoRewardType();

	int getInfoRewardTypeId();

	int getRewardCount();

	String getBonusTitle();

	String getBonusNote();
}
