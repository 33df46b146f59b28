package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Func2DecoImage;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.ProductChoice;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;

/**
 * A function deco of type 2 on the player's own farm. A copy works while the function level is
 * above its number (td.func2Index); a tap on a copy that does not work unlocks or upgrades the
 * function. A working copy makes the product chosen in a ProductChoice (td.item_id, from
 * td.set_time) in the deco's fixed time (func.required_sec), and a tap takes it when ready.
 */
public class Func2Object extends DecoObject {
	private final Func2DecoImage image;

	public Func2Object(RootStage rootStage, IFarmLayer farmLayer, TileData tileData, DecoImage decoImage) {
		super(rootStage, farmLayer, tileData, decoImage);
		image = (Func2DecoImage) decoImage;
		// Readiness follows the clock, so it is checked again every half second.
		addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		}))));
		refresh();
	}

	/** 0: not working, 1: idle, 2: making td.item_id, 4: ready. */
	public int getWorkState() {
		final GameData gameData = rootStage.gameData;
		if (UserDataManager.getFunctionLevel(gameData, func.id) <= td.func2Index) {
			return 0;
		}
		if (td.item_id <= 0) {
			return 1;
		}
		return System.currentTimeMillis() >= td.set_time + func.required_sec * 1000L ? 4 : 2;
	}

	@Override
	public void refresh() {
		// The start animation (3) plays to its end before the state is shown again.
		if (image.getState() != 3) {
			image.setState(rootStage.gameData, getWorkState());
		}
	}

	/** Unlocks or upgrades, opens the product choice, or takes the ready product. */
	@Override
	public void onTap() {
		final GameData gameData = rootStage.gameData;
		final FarmScene farmScene = farmLayer.getFarmScene();
		switch (getWorkState()) {
			case 0:
				upgrade(farmScene);
				break;
			case 1: {
				farmScene.contentLayer.addActor(new ProductChoice(rootStage, FarmLogic.findProducts(gameData, func), FarmLogic.getUpgradeText(gameData, func), new ProductChoice.Listener() {
					@Override
					public void onChoose(Item item) {
						start(farmScene, item);
					}

					@Override
					public void onUpgrade() {
						upgrade(farmScene);
					}
				}));
				break;
			}
			case 4:
				takeProduct();
				break;
			default:
				break;
		}
	}

	private void upgrade(FarmScene farmScene) {
		if (farmScene.farmLogic.upgradeFunction(func)) {
			// The level decides which copies work.
			farmLayer.refresh();
		}
	}

	/** Takes the item's ingredients and starts it with the start animation, then running. */
	private void start(FarmScene farmScene, Item item) {
		if (getWorkState() != 1 || !farmScene.farmLogic.takeIngredients(item)) {
			return;
		}
		td.item_id = item.id;
		td.set_time = System.currentTimeMillis();
		rootStage.gameData.sessionData.isModifySaveData = true;
		image.setState(rootStage.gameData, 3);
		addAction(Actions.delay(image.getAnimationTime() + 0.25f, Actions.run(new Runnable() {
			@Override
			public void run() {
				image.setState(rootStage.gameData, 2);
				refresh();
			}
		})));
	}
}
