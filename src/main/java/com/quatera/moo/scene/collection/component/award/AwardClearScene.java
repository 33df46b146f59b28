/*
 * Hosts a clear-award pane over the farm scene for one award, with the model built for the clear
 * effect and touch disabled on the scene. The farm icon buttons are hidden while the pane plays
 * and shown again when it hides or back is pressed. The clear status is raised and the menu badge
 * shown as soon as the effect starts.
 */
package com.quatera.moo.scene.collection.component.award;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.farm.FarmScene;

public class AwardClearScene extends SceneObject {
	private AwardClearPane pane;
	private final AwardItemModel model;
	private final FarmScene farmScene;

	public AwardClearScene(RootStage rootStage, FarmScene farmScene, int awardId) {
		super(rootStage);
		this.model = new AwardItemModel(AwardHolder.INSTANCE.findById(awardId), rootStage.gameData, true);
		this.farmScene = farmScene;
	}

	@Override
	protected void init(Group group) {
		setTouchable(Touchable.disabled);
		pane = new AwardClearPane(rootStage, model) {
			@Override
			public void onShow(AwardItemModel awardItemModel) {
				apply(awardItemModel);
			}
			@Override
			public void onHide(AwardItemModel awardItemModel) {
				farmScene.iconLayer.showButtons(true);
				closeScene();
			}
		};
		group.addActor(pane);
		// The 300 offset equals the pane height, which is the distance the pane slides down and
		// back.
		PositionUtil.setAnchor(pane, Align.top, 0, 300);

		farmScene.iconLayer.showButtons(false);
	}

	@Override
	protected void onBack() {
		super.onBack();
		farmScene.iconLayer.showButtons(true);
	}

	@Override
	protected void dispose() {
		pane.dispose();
	}

	private void apply(AwardItemModel awardItemModel) {
		// Runs from onShow, so the stored status is raised while the count animation is still
		// playing, not after the pane leaves.
		CollectionManager.upgradeAwardClearStatus(rootStage.gameData, awardItemModel.award.id);
		farmScene.iconLayer.showMenuBadge(true);
	}
}
