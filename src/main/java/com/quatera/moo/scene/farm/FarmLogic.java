package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.dialog.TwoButtonDialog;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.BingoQuest;
import com.quatera.moo.entity.staticdata.Expansion;
import com.quatera.moo.entity.staticdata.ExpansionHolder;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;

/**
 * Rules of the valley map: which tiles are locked, where a deco may stand or a chara walk, what
 * can be stored, the land colours and the order of the function decos. The scene may be null when
 * only the rules are needed (DecoManager, view scenes).
 */
public class FarmLogic {
	public static final int TILE_W = 114;
	public static final int TILE_H = 54;

	/** Land colours of the snow and autumn lands. */
	private static final Color SNOW = new Color(0xf4f8fcff);
	private static final Color AUTUMN = new Color(0xd8b46cff);

	private final RootStage rootStage;
	private final FarmScene farmScene;

	public FarmLogic(RootStage rootStage, FarmScene farmScene) {
		this.rootStage = rootStage;
		this.farmScene = farmScene;
	}

	/**
	 * True when any tile of the w x h block whose anchor (largest x and y) is (x, y) lies in an
	 * expansion the player has not opened yet.
	 */
	public static boolean isExpansionLockArea(GameData gameData, int x, int y, int w, int h) {
		for (Expansion expansion : ExpansionHolder.INSTANCE.findAll()) {
			if (gameData.coreData.expansion.contains(expansion.id)) {
				continue;
			}
			if (expansion.start_xy_position == null || expansion.end_xy_position == null) {
				continue;
			}
			final int minX = Math.min(expansion.start_xy_position[0], expansion.end_xy_position[0]);
			final int maxX = Math.max(expansion.start_xy_position[0], expansion.end_xy_position[0]);
			final int minY = Math.min(expansion.start_xy_position[1], expansion.end_xy_position[1]);
			final int maxY = Math.max(expansion.start_xy_position[1], expansion.end_xy_position[1]);
			// The block spans x-w+1..x and y-h+1..y; it is locked when it overlaps the area.
			if (x - w + 1 <= maxX && x >= minX && y - h + 1 <= maxY && y >= minY) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when a deco of the given size may be put with its anchor on (x, y): the whole block is
	 * inside the map and opened, and every tile is free or held by the ignored tile (the deco being
	 * moved).
	 */
	public boolean canPut(GameData gameData, int x, int y, int size, TileData ignore) {
		if (x - size + 1 < 0 || y - size + 1 < 0 || x >= TILE_W || y >= TILE_H) {
			return false;
		}
		if (isExpansionLockArea(gameData, x, y, size, size)) {
			return false;
		}
		for (int dy = 0; dy < size; dy++) {
			for (int dx = 0; dx < size; dx++) {
				final TileData tile = gameData.tiles[y - dy][x - dx];
				if (tile == null) {
					continue;
				}
				if (ignore != null && TileUtil.getTargetTile(gameData.tiles, tile) == ignore) {
					continue;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * True when a chara may stand on (x, y): inside the map, opened, and free or held by a deco
	 * that charas may walk over (character_move_flag).
	 */
	public boolean isWalk(GameData gameData, int x, int y) {
		if (x < 0 || y < 0 || x >= TILE_W || y >= TILE_H) {
			return false;
		}
		if (isExpansionLockArea(gameData, x, y, 1, 1)) {
			return false;
		}
		final TileData tile = gameData.tiles[y][x];
		if (tile == null) {
			return true;
		}
		final Shop shop = ShopHolder.INSTANCE.findById(tile.id);
		return shop != null && shop.character_move_flag == 1;
	}

	/**
	 * Decos that the player may put back into storage: anchor tiles of shop decos in opened areas,
	 * except decos for unopened areas (effect 5) and function decos (effect 10, 11, 12).
	 */
	public Array<TileData> findStorableDeco(GameData gameData) {
		final Array<TileData> result = new Array<>();
		for (TileData[] rows : gameData.tiles) {
			for (TileData tile : rows) {
				if (tile == null || tile.blocker != TileUtil.TILE_DECO) {
					continue;
				}
				final Shop shop = ShopHolder.INSTANCE.findById(tile.id);
				if (shop == null) {
					continue;
				}
				if (isExpansionLockArea(gameData, tile.x, tile.y, 1, 1)) {
					continue;
				}
				if (shop.effect == 5 || shop.effect == 10 || shop.effect == 11 || shop.effect == 12) {
					continue;
				}
				result.add(tile);
			}
		}
		return result;
	}

	/**
	 * Numbers the decos of each type-2 function deco in map order (TileUtil.getFuncNo): a deco's
	 * image shows it as built when the function level is above its number.
	 */
	public void calcFunc2Position(GameData gameData) {
		for (TileData[] rows : gameData.tiles) {
			for (TileData tile : rows) {
				if (tile == null || tile.blocker != TileUtil.TILE_DECO) {
					continue;
				}
				final FunctionDeco func = FunctionDecoHolder.INSTANCE.findByShopId(tile.id);
				if (func == null || func.function_type != 2) {
					continue;
				}
				tile.func2Index = TileUtil.getFuncNo(gameData.tiles, tile.x, tile.y, func.id);
			}
		}
	}

	/**
	 * A tap on a locked valley area's board: it opens through UserDataManager.expansionFarm when
	 * its conditions hold, taking its required items.
	 */
	public void tapExpansionBoard(final Expansion expansion) {
		final IntIntMap items = requiredItems(expansion.required_item1_id, expansion.required_item1_number,
				expansion.required_item2_id, expansion.required_item2_number,
				expansion.required_item3_id, expansion.required_item3_number);
		expand(UserDataManager.isExpansionEnabled(rootStage.gameData, expansion.id), items, new Runnable() {
			@Override
			public void run() {
				UserDataManager.expansionFarm(rootStage.gameData, expansion.id);
				farmScene.farmLayer.refresh();
			}
		});
	}

	public static IntIntMap requiredItems(int... idAndNumber) {
		final IntIntMap items = new IntIntMap();
		for (int i = 0; i + 1 < idAndNumber.length; i += 2) {
			if (idAndNumber[i] > 0 && idAndNumber[i + 1] > 0) {
				items.put(idAndNumber[i], idAndNumber[i + 1]);
			}
		}
		return items;
	}

	/**
	 * Opens an area whose conditions gave the result (0: met) for its required items: with all of
	 * them held, the player confirms; with some short, the short ones are offered for rubies first.
	 * The items are then taken and the area opened.
	 */
	public void expand(int condition, final IntIntMap items, final Runnable open) {
		if (condition != 0) {
			rootStage.seManager.play("se/failed.wav");
			return;
		}
		final Runnable payAndOpen = new Runnable() {
			@Override
			public void run() {
				for (IntIntMap.Entry entry : items) {
					WarehouseManager.addWarehouse(rootStage.gameData, entry.key, -entry.value, ApiCause.CauseType.EXPANSION);
				}
				open.run();
			}
		};
		final IntIntMap shortItems = new IntIntMap();
		final StringBuilder message = new StringBuilder(LocalizeHolder.INSTANCE.getText("ep_text10", ""));
		for (IntIntMap.Entry entry : items) {
			final int own = WarehouseManager.getWarehouse(rootStage.gameData, entry.key);
			if (own < entry.value) {
				shortItems.put(entry.key, entry.value - own);
			}
			message.append('\n').append(ItemHolder.INSTANCE.findById(entry.key).getName(rootStage.gameData.sessionData.lang))
					.append(" x").append(entry.value);
		}
		if (shortItems.size > 0) {
			new ShortItemDialog(rootStage, farmScene, "", shortItems, new ApiCause(ApiCause.CauseType.EXPANSION, "expansion_short")) {
				@Override
				protected void afterPaid() {
					payAndOpen.run();
				}
			}.showQueue();
			return;
		}
		new TwoButtonDialog(rootStage, LocalizeHolder.INSTANCE.getText("sh_text8", ""), message.toString()) {
			@Override
			protected void ok() {
				closeScene();
				payAndOpen.run();
			}
		}.showQueue();
	}

	/**
	 * What a function deco makes: the items whose function_id is its id, unlocked at the player's
	 * level.
	 */
	public static Array<Item> findProducts(GameData gameData, FunctionDeco func) {
		final Array<Item> result = new Array<>();
		for (Item item : ItemHolder.INSTANCE.findByLevel(gameData.coreData.lv)) {
			if (item.function_id == func.id) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Takes an item's ingredients from the warehouse. With one short nothing is taken, the failed
	 * sound plays and false is returned.
	 */
	public boolean takeIngredients(Item item) {
		final GameData gameData = rootStage.gameData;
		for (int i = 0; i < item.ingredient_id.length; i++) {
			if (WarehouseManager.getWarehouse(gameData, item.ingredient_id[i]) < item.ingredient_number[i]) {
				rootStage.seManager.play("se/failed.wav");
				return false;
			}
		}
		for (int i = 0; i < item.ingredient_id.length; i++) {
			WarehouseManager.addWarehouse(gameData, item.ingredient_id[i], -item.ingredient_number[i], ApiCause.CauseType.HARVEST);
		}
		BingoManager.addCount(gameData, BingoQuest.QuestType.AVAILABLE_FUNC, item.function_id, 1);
		BingoManager.addCount(gameData, BingoQuest.QuestType.SPECIFIC_FUNC, item.function_id, 1);
		return true;
	}

	/**
	 * A finished crop or product goes into the warehouse with the harvest sound, its XP and the
	 * progress of its function's XP milestone.
	 */
	public void receiveProduct(Item item) {
		final GameData gameData = rootStage.gameData;
		WarehouseManager.addWarehouse(gameData, item.id, 1, ApiCause.CauseType.HARVEST);
		BingoManager.addCount(gameData, BingoQuest.QuestType.ITEM, item.id, 1);
		rootStage.seManager.play("se/get_harvest.wav");
		if (item.reward_xp > 0) {
			UserDataManager.addXp(gameData, item.reward_xp, new ApiCause(ApiCause.CauseType.HARVEST, "item_id=" + item.id));
			RankingEventManager.addMilestoneProgress(gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.FUNC_XP, item.function_id, item.reward_xp, null);
			farmScene.mainStatus.addXp(item.reward_xp);
		}
	}

	/**
	 * Shells for a function deco's next level: types 2 and 3 read price2_shell to price5_shell,
	 * type 4 the price of its next reservation spot (level n has n + 1 spots). Unlocking (level 0
	 * to 1) is free.
	 */
	private static int getUpgradePrice(GameData gameData, FunctionDeco func) {
		final int next = UserDataManager.getFunctionLevel(gameData, func.id) + 1;
		final int[] prices = func.function_type == 4
				? new int[]{0, 0, func.reservation_spot3_price, func.reservation_spot4_price, func.reservation_spot5_price, func.reservation_spot6_price,
						func.reservation_spot7_price, func.reservation_spot8_price, func.reservation_spot9_price, func.reservation_spot10_price}
				: new int[]{0, 0, func.price2_shell, func.price3_shell, func.price4_shell, func.price5_shell};
		return next < prices.length ? prices[next] : 0;
	}

	/** The label of a function deco's upgrade button (w_lv and the next level); null at its max. */
	public static String getUpgradeText(GameData gameData, FunctionDeco func) {
		if (UserDataManager.isFunctionLevelMax(gameData, func.id)) {
			return null;
		}
		return LocalizeHolder.INSTANCE.getText("w_lv") + (UserDataManager.getFunctionLevel(gameData, func.id) + 1);
	}

	/**
	 * Raises a function deco's level by one, paying its shells (the failed sound when short);
	 * unlocking progresses its type-5 quests.
	 */
	public boolean upgradeFunction(FunctionDeco func) {
		final GameData gameData = rootStage.gameData;
		final int price = getUpgradePrice(gameData, func);
		if (UserDataManager.isFunctionLevelMax(gameData, func.id) || gameData.coreData.shell < price) {
			rootStage.seManager.play("se/failed.wav");
			return false;
		}
		final boolean unlock = UserDataManager.getFunctionLevel(gameData, func.id) == 0;
		if (price > 0) {
			UserDataManager.addShell(gameData, -price, new ApiCause(ApiCause.CauseType.FUNC_UPGRADE, "function_id=" + func.id));
			farmScene.mainStatus.addShell(-price);
		}
		UserDataManager.upgradeFunctionLevel(gameData, func.id);
		if (unlock) {
			QuestManager.progressQuestType5(gameData, func.id);
		}
		calcFunc2Position(gameData);
		return true;
	}

	/** Colour of the ground around the map for a land. */
	public Color getLandBgColor(ChangeLandManager.LandType landType) {
		switch (landType) {
			case SNOW:
				return SNOW;
			case AUTUMN:
				return AUTUMN;
			case NORMAL:
			default:
				return RootStage.textureSize == 3 ? ColorConstants.PLAIN : ColorConstants.PLAIN_ETC2;
		}
	}
}
