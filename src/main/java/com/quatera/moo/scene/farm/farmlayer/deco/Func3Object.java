package com.quatera.moo.scene.farm.farmlayer.deco;

import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Func3DecoImage;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.ProductChoice;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;

/**
 * A function decoration of type 3 on the player's own farm. At level 0 it is disabled and a tap
 * unlocks it; then a tap on the idle deco offers its products (and the next level). The product
 * is kept in the tile (item_id, set_time) and is done after the item's required_sec: the deco is
 * idle again with a sparkle, and a tap takes the product.
 */
public class Func3Object extends DecoObject {
	private final KiraEffectObject kira;

	public Func3Object(RootStage rootStage, IFarmLayer farmLayer, TileData tileData, DecoImage decoImage) {
		super(rootStage, farmLayer, tileData, decoImage);

		// Running turns to done with the clock, so the state is checked again every half second.
		kira = addKiraAndClock();
		refresh();
	}

	/** True when the product in the deco is finished. */
	public boolean isDone() {
		if (td.item_id <= 0) {
			return false;
		}
		final Item item = ItemHolder.INSTANCE.findById(td.item_id);
		return System.currentTimeMillis() >= td.set_time + item.required_sec * 1000L;
	}

	/** 0 disabled at level 0; 1 idle or done; 2 running, after the start animation (3) has played. */
	@Override
	public void refresh() {
		final GameData gameData = rootStage.gameData;
		final Func3DecoImage image = (Func3DecoImage) decoImage;
		if (UserDataManager.getFunctionLevel(gameData, func.id) == 0) {
			image.setState(gameData, 0);
		} else if (td.item_id <= 0 || isDone()) {
			image.setState(gameData, 1);
		} else if (image.getState() != 3 || image.stateTime > image.getAnimationTime() + 0.25f) {
			image.setState(gameData, 2);
		}
		kira.setVisible(isDone());
	}

	@Override
	public void onTap() {
		super.onTap();
		final GameData gameData = rootStage.gameData;
		final FarmScene farmScene = farmLayer.getFarmScene();
		final int level = UserDataManager.getFunctionLevel(gameData, func.id);
		if (level == 0) {
			farmScene.farmLogic.upgradeFunction(func);
			refresh();
			return;
		}
		if (td.item_id > 0) {
			if (isDone()) {
				takeProduct();
			}
			return;
		}
		farmScene.contentLayer.addActor(new ProductChoice(rootStage, FarmLogic.findProducts(gameData, func), FarmLogic.getUpgradeText(gameData, func), new ProductChoice.Listener() {
			@Override
			public void onChoose(Item item) {
				if (!farmScene.farmLogic.takeIngredients(item)) {
					return;
				}
				td.item_id = item.id;
				td.set_time = System.currentTimeMillis();
				gameData.sessionData.isModifySaveData = true;
				((Func3DecoImage) decoImage).setState(gameData, 3);
			}

			@Override
			public void onUpgrade() {
				farmScene.farmLogic.upgradeFunction(func);
				refresh();
			}
		}));
	}
}
