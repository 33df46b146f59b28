/*
 * Keeps one ship actor at the valley's pier tile and a build balloon above it while an upgrade is
 * still waiting to finish. refreshNyoroShipObject creates the ship on its first call and rebinds
 * the game data on later calls, then rebuilds the balloon, so the balloon follows the upgrade
 * state each time the data is refreshed.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.NyoroShipObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.NyoroShipUpgradeManager;

/**
 * The nyoro ship moored at the valley's pier, and the balloon shown over it while it is being
 * upgraded.
 */
public class NyoroShipLayer extends Group {
	public static final int PIER_TILE_X = 8;
	public static final int PIER_TILE_Y = 30;

	private final RootStage rootStage;
	private NyoroShipObject nyoroShipObject;
	private EmoObject upgradingBalloon;

	public NyoroShipLayer(RootStage rootStage) {
		this.rootStage = rootStage;
		setTouchable(Touchable.childrenOnly);
	}

	public void refreshNyoroShipObject(GameData gameData) {
		if (nyoroShipObject == null) {
			nyoroShipObject = new NyoroShipObject(gameData, rootStage.assetManager, false);
			final float[] pos = PositionUtil.getFarmPosition(PIER_TILE_X, PIER_TILE_Y);
			nyoroShipObject.setPosition(pos[0], pos[1]);
			addActor(nyoroShipObject);
		} else {
			// Later calls keep the same actor and its pier position; only its bound data changes.
			nyoroShipObject.resetBoundGameData(gameData);
		}
		refreshNyoroShipUpgradingBalloon(rootStage);
	}

	/** Shows a balloon over the ship while an upgrade is under way. */
	public void refreshNyoroShipUpgradingBalloon(RootStage rootStage) {
		// The old balloon goes first, so repeated refreshes never stack balloons and a finished
		// upgrade leaves none.
		if (upgradingBalloon != null) {
			upgradingBalloon.remove();
			upgradingBalloon = null;
		}
		// The upgrade state is read against the clock at call time; the balloon stays as it is
		// until this method runs again.
		if (nyoroShipObject == null || !NyoroShipUpgradeManager.isWaitingToFinishUpgrade(rootStage.gameData, System.currentTimeMillis())) {
			return;
		}
		upgradingBalloon = new EmoObject(rootStage, EmoObject.EmoType.BUILD);
		upgradingBalloon.setTouchable(Touchable.disabled);
		addActor(upgradingBalloon);
		upgradingBalloon.setPosition(nyoroShipObject.getX(), nyoroShipObject.getY() + 200, Align.bottom);
	}
}
