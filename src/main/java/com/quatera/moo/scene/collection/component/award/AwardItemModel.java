/*
 * Holds what an award card shows for one award: the clear status and progress read from the game
 * data when built, the target for the next tier, and the star, colour and frame choices derived
 * from the status. For the clear effect, progress starts one below the target so the animation can
 * count up to it. Models sort by the award's orders value.
 */
package com.quatera.moo.scene.collection.component.award;

import com.badlogic.gdx.graphics.Color;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.collection.layout.Star;

import java.text.MessageFormat;

public class AwardItemModel implements Comparable<AwardItemModel> {

	public final Award award;
	public final CollectionManager.AwardClearStatus status;
	private int progress;
	private final boolean inClearEffect;

	public AwardItemModel(Award award, GameData gameData) {
		this(award, gameData, false);
	}

	public AwardItemModel(Award award, GameData gameData, boolean inClearEffect) {
		this.award = award;
		this.inClearEffect = inClearEffect;
		this.progress = CollectionManager.getAwardProgress(gameData, award.id);
		this.status = CollectionManager.getAwardClearStatus(gameData, award.id);
		if (inClearEffect) {
			// With a target of 10 the effect starts from 9, whatever the stored progress is.
			this.progress = getTargetProgress() - 1;
		}
	}

	public String getName(RootStage rootStage) {
		// The localised name is a MessageFormat pattern; {0} gets the current target and {1} the
		// award's value_specified.
		return MessageFormat.format(award.getName(rootStage.gameData.sessionData.lang), Integer.toString(getTargetProgress()),
				Integer.toString(award.value_specified));
	}

	public String getClearCountText(RootStage rootStage) {
		if(status == CollectionManager.AwardClearStatus.TASK3_CLEAR) {
			// Once all tasks are cleared no target is shown, only the count, as in <15>.
			return String.format("<%d>", progress);
		}
		return String.format("<%d/%d>", progress, getTargetProgress());
	}

	public Star getLeftStar(RootStage rootStage) {
		if (status == CollectionManager.AwardClearStatus.NOT_CLEAR) {
			return Star.smallSilhouette(rootStage);
		} else {
			return Star.smallGreen(rootStage);
		}
	}

	public Star getMiddleStar(RootStage rootStage) {
		if (status == CollectionManager.AwardClearStatus.NOT_CLEAR ||
				status == CollectionManager.AwardClearStatus.TASK1_CLEAR) {
			return Star.smallSilhouette(rootStage);
		}  else {
			return Star.smallGreen(rootStage);
		}
	}

	public Star getRightStar(RootStage rootStage) {
		if (status == CollectionManager.AwardClearStatus.TASK3_CLEAR) {
			return Star.smallGreen(rootStage);
		} else {
			return Star.smallSilhouette(rootStage);
		}
	}

	public Color getTextColor() {
		if (status == CollectionManager.AwardClearStatus.TASK3_CLEAR) {
			return Color.BLACK;
		} else {
			return Color.WHITE;
		}
	}

	public String getEdgeFrameKey() {
		if (inClearEffect) {
			return "quest_meter_frame3";
		}
		return "quest_meter_frame1";
	}

	public float getClearLevel() {
		if (status == CollectionManager.AwardClearStatus.TASK3_CLEAR) {
			return 1.0f;
		}
		// Float division capped at 1: 15 of 10 gives 1.0, and 4 of 10 gives 0.4.
		return Math.min((float) progress / getTargetProgress(), 1.0f);
	}

	public final int getTargetProgress() {
		// Target of the next tier: required_number_1 before any clear, 2 after the first, 3 after
		// the second, and 3 again once all are cleared.
		switch (status) {
		case TASK1_CLEAR:
			return award.required_number_2;
		case TASK2_CLEAR:
			return award.required_number_3;
		case TASK3_CLEAR:
			return award.required_number_3;
		case NOT_CLEAR:
		default:
			return award.required_number_1;
		}
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int value) {
		progress = value;
	}

	@Override
	public int compareTo(AwardItemModel otherItem) {
		return this.award.orders - otherItem.award.orders;
	}
}
