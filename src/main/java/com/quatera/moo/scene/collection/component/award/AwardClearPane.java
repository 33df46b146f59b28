/*
 * Shows one award being cleared as a pane that slides down, runs the item's counting effect, waits
 * and slides back up before removing itself. The award's display number is its rank among enabled
 * awards. Subclasses get onShow when the effect starts and onHide after the pane has left its
 * parent.
 */
package com.quatera.moo.scene.collection.component.award;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class AwardClearPane extends AbstractComponent {
	private final RootStage rootStage;
	private final AwardItemModel model;

	public static final float PANE_WIDTH = 380;
	public static final float PANE_HEIGHT = 300;

	public AwardClearPane(RootStage rootStage, AwardItemModel model) {
		this.rootStage = rootStage;
		this.model = model;
	}

	@Override
	public void init() {
		setSize(PANE_WIDTH, PANE_HEIGHT);
		// Counts enabled awards up to the shown one, starting from 1. For enabled A, disabled B
		// and enabled C with C shown, the index is 2. An award that is not found gets one past the
		// enabled total.
		int index = 1;
		for (Award award: AwardHolder.INSTANCE.findAll()) {
			if(award.enable_flag == 0) {
				continue;
			}
			if(award.id == model.award.id) {
				break;
			} else {
				index++;
			}
		}
		final AwardItem awardItem = new AwardItem(rootStage, model, index);
		addActor(awardItem);
		awardItem.setScale(0.7f);
		PositionUtil.setCenter(awardItem, 0, 0);

		// The effect action only starts the item's own loop, so onShow runs right after it and the
		// 2.7 s delay overlaps the counting.
		addAction(Actions.sequence(
				Actions.moveBy(0, -PANE_HEIGHT, 0.25f),
				Actions.delay(0.3f),
				awardItem.clearEffectAction(),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						onShow(model);
					}
				}),
				Actions.delay(2.7f),
				Actions.moveBy(0, PANE_HEIGHT, 0.25f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						getParent().removeActor(AwardClearPane.this);
						onHide(model);
					}
				})));
	}

	public abstract void onShow(AwardItemModel awardItemModel);
	public abstract void onHide(AwardItemModel awardItemModel);
}
