package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Func4DecoImage;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.ProductChoice;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;

/**
 * A function decoration of type 4 on the player's own farm: it makes products one after another.
 * tile.item_id is the product being made since set_time; the ones after it wait in the function's
 * slots (UserDataManager.addSlotItem, as many as its level), each starting when the one before
 * ends. Finished products wait in the function's product list, with a sparkle, until a tap takes
 * them. At level 0 it shows its disabled image and a tap unlocks it.
 */
public class Func4Object extends DecoObject {
	private final KiraEffectObject kira;
	/** Until this time (ms) a product just started shows the start animation (state 3). */
	private long startEnd;

	public Func4Object(RootStage rootStage, IFarmLayer farmLayer, TileData tileData, DecoImage decoImage) {
		super(rootStage, farmLayer, tileData, decoImage);

		kira = addKiraAndClock();
		refresh();
	}

	@Override
	public void refresh() {
		final GameData gameData = rootStage.gameData;
		final Func4DecoImage image = (Func4DecoImage) decoImage;
		if (UserDataManager.getFunctionLevel(gameData, func.id) == 0) {
			image.setState(gameData, 0);
			kira.setVisible(false);
			return;
		}
		final long now = System.currentTimeMillis();
		// A finished product goes to the product list; the next slot item starts where it ended.
		while (td.item_id > 0) {
			final long end = td.set_time + CalcUtil.getItemRequiredSec(gameData, ItemHolder.INSTANCE.findById(td.item_id)) * 1000L;
			if (now < end) {
				break;
			}
			UserDataManager.addFunctionProduct(gameData, func.id, td.item_id);
			final int next = UserDataManager.removeSlotItem(gameData, func.id);
			td.item_id = next > 0 ? next : 0;
			td.set_time = next > 0 ? end : 0;
		}
		image.setState(gameData, td.item_id <= 0 ? 1 : now < startEnd ? 3 : 2);
		kira.setVisible(!UserDataManager.getFunctionProduct(gameData, func.id).isEmpty());
	}

	/**
	 * Unlocks at level 0; else takes the finished products, or shows the products to make (while
	 * the queue has room) and the upgrade.
	 */
	@Override
	public void onTap() {
		startTouchAnime();
		final GameData gameData = rootStage.gameData;
		final FarmScene farmScene = farmLayer.getFarmScene();
		final FarmLogic farmLogic = farmScene.farmLogic;
		final int level = UserDataManager.getFunctionLevel(gameData, func.id);
		if (level == 0) {
			farmLogic.upgradeFunction(func);
			refresh();
			return;
		}
		refresh();
		if (!UserDataManager.getFunctionProduct(gameData, func.id).isEmpty()) {
			for (int id = UserDataManager.takeFunctionProduct(gameData, func.id); id != 0; id = UserDataManager.takeFunctionProduct(gameData, func.id)) {
				farmLogic.receiveProduct(ItemHolder.INSTANCE.findById(id));
			}
			refresh();
			return;
		}
		// The product being made and the slot items; a full queue offers only the upgrade.
		final boolean room = (td.item_id > 0 ? 1 : 0) + UserDataManager.getSlotItems(gameData, func.id).size() < 1 + level;
		final String upgradeText = FarmLogic.getUpgradeText(gameData, func);
		if (!room && upgradeText == null) {
			return;
		}
		farmScene.contentLayer.addActor(new ProductChoice(rootStage, room ? FarmLogic.findProducts(gameData, func) : new Array<Item>(), upgradeText, new ProductChoice.Listener() {
			@Override
			public void onChoose(Item item) {
				if (!farmLogic.takeIngredients(item)) {
					return;
				}
				if (td.item_id > 0) {
					UserDataManager.addSlotItem(gameData, func.id, item.id);
				} else {
					td.item_id = item.id;
					td.set_time = System.currentTimeMillis();
					startEnd = td.set_time + (long) ((((Func4DecoImage) decoImage).getAnimationTime() + 0.25f) * 1000);
					gameData.sessionData.isModifySaveData = true;
				}
				refresh();
			}

			@Override
			public void onUpgrade() {
				farmLogic.upgradeFunction(func);
				refresh();
			}
		}));
	}
}
