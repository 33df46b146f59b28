/*
 * Spawns, tracks and rewards the creatures placed on the player's island, keeping all state in
 * gameData.userData.island_nyoro_appearance_data. makeNyoroNyoroAppear replaces the current set
 * with new appearances placed on a small grid, some carrying a box type drawn from
 * NyoroBoxSetHolder, and sweepNyoroNyoro marks one as swept. createSweepedNyoroRewards turns each
 * swept box carrier into a reward by weighted draws over static tables. receiveNyoroBoxRewards
 * posts those rewards as info records once per spawn, guarded by received_current_nyoro_rewards,
 * which the next spawn resets. A running box total is kept separately and capped.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.IslandNyoroAppearancesData;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxAppear;
import com.quatera.moo.entity.staticdata.NyoroBoxAppearHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxReward;
import com.quatera.moo.entity.staticdata.NyoroBoxRewardHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxSetHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxTable;
import com.quatera.moo.entity.staticdata.NyoroBoxTableHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;

import java.util.Set;

public class NyoroBoxManager {
	/**
	 * Base coordinates the chosen grid cell is subtracted from, so x = 65 - cellX and y = 75 -
	 * cellY.
	 */
	static final int BAROMETER_X = 75 - 10;
	static final int BAROMETER_Y = 65 + 10;

	/**
	 * Stride used to flatten a grid cell into one int (y * 12 + x); the grid itself is one
	 * smaller, 11 by 11.
	 */
	static final int APPEARABLE_AREA_SIZE = 12;
	/**
	 * Half-extent of the block cleared around a placed creature: with 2 the cleared block spans
	 * cellX-1..cellX+1 and cellY-1..cellY+1.
	 */
	static final int NYORO_SIZE = 2;
	/**
	 * Box type marking the guaranteed first-time reward; dropsMandril and dropsRareItem both match
	 * it.
	 */
	private static int MANDRIL_BOX_TYPE = 9999;

	private NyoroBoxManager() {
	}

	public static Set<IslandNyoroAppearancesData.NyoroAppearance> getCurrentNyoros(GameData gameData) {
		// Returns the stored set itself, so changes made through it alter the saved appearance
		// data.
		return gameData.userData.island_nyoro_appearance_data.nyoro_appearances;
	}

	public static void makeNyoroNyoroAppear(GameData gameData) {
		// Must run before the clear below, since it inspects the swept state of the previous spawn
		// to decide whether the first-time reward was collected.
		checkFirstMandrilReward(gameData);
		gameData.userData.island_nyoro_appearance_data.nyoro_appearances.clear();
		gameData.userData.island_nyoro_appearance_data.received_current_nyoro_rewards = false; // 前回の入手Flagをリセット

		// Spawn counts depend on how many island treasures have been obtained.
		NyoroBoxAppear nyoroBoxAppear = NyoroBoxAppearHolder.INSTANCE.findByTreasureNumber(IslandTreasureManager.getObtainedTreasures(gameData).size);

		// One grid is shared by every placement in this call, so each placed creature blocks its
		// neighbourhood for the later ones.
		boolean[][] placeableArea = createInitializedPlaceableMap();
		for(int i = 0; i < nyoroBoxAppear.nyoro_number; i++) {
			int[] position = generateNyoroPosition(gameData, placeableArea);
			// The first box_number creatures carry a box; e.g. with nyoro_number 5 and box_number
			// 2, indexes 0 and 1 get a box type and 2..4 get -1.
			IslandNyoroAppearancesData.NyoroAppearance appearanceData = createNyoroAppearanceData(position, i < nyoroBoxAppear.box_number);
			gameData.userData.island_nyoro_appearance_data.nyoro_appearances.add(appearanceData);
		}

		// 追加のNyoroBoxを出すかを一度だけ判定する
		var boxProbability = (float) nyoroBoxAppear.add_amount / 100;
		if(MathUtils.randomBoolean(boxProbability)) {
			// On a coin flip the extra box goes to the first creature that carries none instead of
			// spawning a new one; if every creature already drops something, nothing changes.
			if(!MathUtils.randomBoolean(0.5f)) {
				// 現在出ているNyoroBoxに混入. Box以外の個体がいたらそれを置き換える
				for(IslandNyoroAppearancesData.NyoroAppearance appearance : gameData.userData.island_nyoro_appearance_data.nyoro_appearances) {
					if(!dropsSomething(appearance)) {
						appearance.random_box_type = NyoroBoxSetHolder.INSTANCE.getRandomBoxType();
						break;
					}
				}
			} else {
				// Otherwise a new box carrier is placed on the same grid, so it still avoids the
				// others.
				var appearance = createNyoroAppearanceData(generateNyoroPosition(gameData, placeableArea), true);
				gameData.userData.island_nyoro_appearance_data.nyoro_appearances.add(appearance);
			}
		}

		// Until the first-time reward is collected, the first box carrier in iteration order
		// becomes the guaranteed type; this repeats on every spawn until checkFirstMandrilReward
		// sees it swept.
		if(!gameData.userData.island_nyoro_appearance_data.has_received_first_mandril_reward) {
			// 初回はBoxを持つ最初の個体を確定でマンドリルにする
			for(IslandNyoroAppearancesData.NyoroAppearance appearance : gameData.userData.island_nyoro_appearance_data.nyoro_appearances) {
				if(dropsSomething(appearance)) {
					appearance.random_box_type = MANDRIL_BOX_TYPE;
					break;
				}
			}
		}

		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Sets has_received_first_mandril_reward once a creature of the guaranteed type in the current
	 * set has been swept; sweeping alone is enough, whether or not rewards were received.
	 */
	private static void checkFirstMandrilReward(GameData gameData) {
		if(gameData.userData.island_nyoro_appearance_data.has_received_first_mandril_reward) {
			return; // 既に受取済みなので何もしない
		}
		for(IslandNyoroAppearancesData.NyoroAppearance appearance : gameData.userData.island_nyoro_appearance_data.nyoro_appearances) {
			if(appearance.random_box_type == MANDRIL_BOX_TYPE && appearance.is_sweeped) {
				gameData.userData.island_nyoro_appearance_data.has_received_first_mandril_reward = true;
				break;
			}
		}
	}

	private static boolean[][] createInitializedPlaceableMap() {
		// Cells are stored as array[y][x]; a cell is blocked when x + y > 12 and -1 <= x - y <= 3.
		// For example (x=7, y=6) gives 13 and 1, so it is false, while (6, 6) sums to 12 and stays
		// true.
		var array = new boolean[APPEARABLE_AREA_SIZE - 1][APPEARABLE_AREA_SIZE - 1];
		var size = array.length;
		for(var x = 0; x < size; x++) {
			for(var y = 0; y < size; y++) {
				var fillValue = !((x + y > APPEARABLE_AREA_SIZE) && (-1 <= (x - y) && (x - y) <= 3));
				array[y][x] = fillValue;
			}
		}
		return array;
	}

	private static int[] generateNyoroPosition(GameData gameData, boolean[][] placeableArea) {
		final var placeableFlatIndexes = new IntArray();
		int size = placeableArea.length;
		for(var y = 0; y < size; y++) {
			for(var x = 0; x < size; x++) {
				if(placeableArea[y][x]) {
					// Uses the 12 stride rather than the 11-wide grid, so decoding with % and /
					// below returns the same x and y.
					var flatIndex = y * APPEARABLE_AREA_SIZE + x;
					placeableFlatIndexes.add(flatIndex);
				}
			}
		}

		// Picks uniformly among cells still free; e.g. 27 decodes to x = 3, y = 2.
		var flatIndex = placeableFlatIndexes.random();
		var posionX = flatIndex % APPEARABLE_AREA_SIZE;
		var posionY = flatIndex / APPEARABLE_AREA_SIZE;

		// Clears the 3 by 3 block around the chosen cell; a cell past the grid edge raises the
		// caught exception and is skipped alone, so the rest of the block is still cleared.
		for(var x = posionX + NYORO_SIZE - 1; x > posionX - NYORO_SIZE; x--) {
			for(var y = posionY + NYORO_SIZE - 1; y > posionY - NYORO_SIZE; y--) {
				try {
					placeableArea[y][x] = false;
				} catch(ArrayIndexOutOfBoundsException ignore) {
				}
			}
		}

		// For the cell (3, 2) this yields (62, 73).
		return new int[]{BAROMETER_X - posionX, BAROMETER_Y - posionY};
	}

	private static IslandNyoroAppearancesData.NyoroAppearance createNyoroAppearanceData(int[] position, boolean randomBox) {
		var appearance = new IslandNyoroAppearancesData.NyoroAppearance();
		appearance.x = position[0];
		appearance.y = position[1];
		if(randomBox) {
			appearance.random_box_type = NyoroBoxSetHolder.INSTANCE.getRandomBoxType();
		} else {
			// -1 marks a creature with no box; dropsSomething treats it as dropping nothing.
			appearance.random_box_type = -1;
		}
		appearance.is_sweeped = false;
		return appearance;
	}


	/**
	 * 個人島でのスイープ処理
	 */
	public static void sweepNyoroNyoro(GameData gameData, IslandNyoroAppearancesData.NyoroAppearance nyoro) {
		// Only flips the flag; the reward is produced later by createSweepedNyoroRewards.
		nyoro.is_sweeped = true;
		Logger.debug("sweeped nyoro[random_box_type=" + nyoro.random_box_type + "]");
	}

	/**
	 * 現在出現している全てのにょろが掃除済みである
	 */
	public static boolean hasSweepedAllNyorosOfLastRain(GameData gameData) {
		// An empty set counts as all swept.
		for(IslandNyoroAppearancesData.NyoroAppearance nyoro : gameData.userData.island_nyoro_appearance_data.nyoro_appearances) {
			if(!nyoro.is_sweeped) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 現在出現しているにょろが、1匹も掃除されてない
	 */
	public static boolean hasNotSweepedEvenOneNyoroOfLastRain(GameData gameData) {
		// An empty set also returns true here, so both checks agree when nothing has spawned.
		for(IslandNyoroAppearancesData.NyoroAppearance nyoro : gameData.userData.island_nyoro_appearance_data.nyoro_appearances) {
			if(nyoro.is_sweeped) {
				return false;
			}
		}
		return true;
	}

	public static com.badlogic.gdx.utils.Array<NyoroBoxReward> createSweepedNyoroRewards(GameData gameData) {
		var rewards = new com.badlogic.gdx.utils.Array<NyoroBoxReward>();
		// Each call draws afresh and updates old_table_type, so calling this twice gives different
		// rewards; within one call each table-drawn reward excludes the table type of the one
		// drawn before it.
		for(IslandNyoroAppearancesData.NyoroAppearance nyoro : gameData.userData.island_nyoro_appearance_data.nyoro_appearances) {
			var reward = createNyoroReward(gameData, nyoro);
			if(reward != null) {
				rewards.add(reward);
			}
		}
		return rewards;
	}

	private static NyoroBoxReward createNyoroReward(GameData gameData, IslandNyoroAppearancesData.NyoroAppearance appearance) {
		// Creatures not in the current set, unswept ones and ones carrying no box all yield null,
		// which the caller skips.
		if(!gameData.userData.island_nyoro_appearance_data.nyoro_appearances.contains(appearance)) {
			return null;
		}
		if(!appearance.is_sweeped) {
			return null;
		}
		if(!dropsSomething(appearance)) {
			return null;
		}
		if(dropsMandril(appearance)) {
			// The guaranteed type skips the tables, always yields one fixed item reward and leaves
			// old_table_type untouched.
			NyoroBoxReward mandrilItemReward = new NyoroBoxReward();
			mandrilItemReward.reward_value = 1;
			mandrilItemReward.reward_type = 5;
			mandrilItemReward.reward_code = 11101;
			return mandrilItemReward;
		}

		var rare = dropsRareItem(appearance);
		// Rare and guaranteed-type carriers draw from rare tables; normal carriers from the
		// others.
		com.badlogic.gdx.utils.Array<NyoroBoxTable> currentTables = NyoroBoxTableHolder.INSTANCE.findByRare(rare);
		int oldTableType = gameData.userData.island_nyoro_appearance_data.old_table_type;
		// Drops the table used by the last reward so consecutive table-drawn rewards avoid
		// repeating a table type.
		removeOldTable(currentTables, oldTableType);
		var nyoroBoxTable = randomTable(currentTables);
		NyoroBoxReward nyoroboxReward = randomBoxReward(nyoroBoxTable.table_type);
		Logger.debug("nyoroboxReward:id=" + nyoroboxReward.id + "/tableType=" + nyoroboxReward.teble_type + "/old tableType=" + oldTableType + "/rare=" + rare);
		// Stores the reward's own table type as the one to exclude on the next draw.
		gameData.userData.island_nyoro_appearance_data.old_table_type = nyoroboxReward.teble_type;
		return nyoroboxReward;
	}

	/**
	 * 普通、レア、又はマンドリルの個体
	 */
	public static boolean dropsSomething(IslandNyoroAppearancesData.NyoroAppearance nyoro) {
		// Type 1, 2 or the guaranteed type count; -1 and any other value drop nothing.
		return dropsNormalItem(nyoro) || dropsRareItem(nyoro);
	}

	/**
	 * 普通アイテムの個体
	 */
	public static boolean dropsNormalItem(IslandNyoroAppearancesData.NyoroAppearance nyoro) {
		return nyoro.random_box_type == 1;
	}

	/**
	 * レア、又はマンドリルの個体
	 */
	public static boolean dropsRareItem(IslandNyoroAppearancesData.NyoroAppearance nyoro) {
		return nyoro.random_box_type == 2 || dropsMandril(nyoro);
	}

	/**
	 * マンドリルの個体
	 */
	private static boolean dropsMandril(IslandNyoroAppearancesData.NyoroAppearance nyoro) {
		return nyoro.random_box_type == MANDRIL_BOX_TYPE;
	}

	/**
	 * テーブル種別の中から重み付きでランダムに報酬を選ぶ
	 */
	protected static NyoroBoxReward randomBoxReward(int tableType) {
		com.badlogic.gdx.utils.Array<NyoroBoxReward> rewards = NyoroBoxRewardHolder.INSTANCE.findByTableType(tableType);
		int max = 0;
		for(var reward : rewards) {
			max += reward.reward_amount;
		}
		// Weighted pick: with weights 3, 5 and 2, max is 10; a draw of 4 passes the first (4 > 3),
		// becomes 1 and lands on the second.
		int amount = MathUtils.random(1, max);
		for(NyoroBoxReward reward : rewards) {
			if(amount <= reward.reward_amount) {
				return reward;
			}
			amount -= reward.reward_amount;
		}
		// Reached only if no entry claims the draw; falls back to the first entry.
		return rewards.first();
	}

	/**
	 * ランダムにテーブルを選ぶ
	 */
	protected static NyoroBoxTable randomTable(com.badlogic.gdx.utils.Array<NyoroBoxTable> tables) {
		int max = 0;
		for(var table : tables) {
			max += table.table_amount;
		}
		// Same cumulative weighting as randomBoxReward, using table_amount.
		int amount = MathUtils.random(1, max);
		for(NyoroBoxTable table : tables) {
			if(amount <= table.table_amount) {
				return table;
			}
			amount -= table.table_amount;
		}
		return tables.first();
	}

	/**
	 * 前回選ばれたテーブルを省く
	 */
	protected static void removeOldTable(com.badlogic.gdx.utils.Array<NyoroBoxTable> tables, int oldType) {
		// Removes at most one table, the first whose type matches; the passed array itself is
		// changed.
		for(int i = 0; i < tables.size; i++) {
			var table = tables.get(i);
			if(table.table_type == oldType) {
				tables.removeIndex(i);
				Logger.debug("oldId:" + table.id + "は対象から削除");
				break;
			}
		}
	}

	/**
	 * にょろの報酬をゲームデータに反映させる
	 */
	public static void receiveNyoroBoxRewards(GameData gameData, com.badlogic.gdx.utils.Array<NyoroBoxReward> rewards) {
		// Rewards can be received once per spawn; makeNyoroNyoroAppear resets this flag.
		if(gameData.userData.island_nyoro_appearance_data.received_current_nyoro_rewards) {
			throw new IllegalStateException("すでに現在出ているにょろにょろの忘れ物報酬は受け取っている。");
		}
		for(NyoroBoxReward reward : rewards) {
			receiveReward(gameData, reward);
		}

		// Set only after every reward was posted; if a receiveReward call throws, the flag stays
		// false.
		gameData.userData.island_nyoro_appearance_data.received_current_nyoro_rewards = true;
		gameData.sessionData.isModifySaveData = true;
	}

	private static void receiveReward(GameData gameData, NyoroBoxReward reward) {
		InfoData info = new InfoData();
		info.id = "nyoro_box";
		info.type = InfoData.Type.NYORO_BOX;
		String localizedRewardName;
		// Maps reward_type to an info reward type and a display name; item-like types look the
		// name up by reward_code in the matching holder.
		switch(reward.reward_type) {
		case 2:
			info.rewardType = InfoData.RewardType.XP;
			localizedRewardName = LocalizeHolder.INSTANCE.getText("in_xp");
			break;
		case 3:
			info.rewardType = InfoData.RewardType.SHELL;
			localizedRewardName = LocalizeHolder.INSTANCE.getText("in_shell");
			break;
		case 4:
			info.rewardType = InfoData.RewardType.RUBY;
			localizedRewardName = LocalizeHolder.INSTANCE.getText("in_ruby");
			break;
		case 5:
			info.rewardType = InfoData.RewardType.ITEM;
			localizedRewardName = ItemHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
			break;
		case 6:
			info.rewardType = InfoData.RewardType.DECO;
			localizedRewardName = ShopHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
			break;
		case 7:
			info.rewardType = InfoData.RewardType.EXPANSION;
			localizedRewardName = ItemHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
			break;
		case 8:
			info.rewardType = InfoData.RewardType.DINNER;
			localizedRewardName = ItemHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
			break;
		case 11:
			info.rewardType = InfoData.RewardType.ROULETTE_TICKET;
			localizedRewardName = LocalizeHolder.INSTANCE.getText("in_ticket");
			break;
		case 12:
			info.rewardType = InfoData.RewardType.MATERIAL;
			localizedRewardName = ItemHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
			break;
		case 13:
			info.rewardType = InfoData.RewardType.HOME_DECO;
			localizedRewardName = HomeHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
			break;
		case 14:
			info.rewardType = InfoData.RewardType.HOME_BG_DECO;
			localizedRewardName = HomeBgHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
			break;
		default:
			// Unknown types leave rewardType unset and pass an empty name into the note text.
			localizedRewardName = "";
		}
		info.rewardId = reward.reward_code;
		info.rewardCount = reward.reward_value;
		info.title = LocalizeHolder.INSTANCE.getText("nyorobox_text3", "");
		info.note = LocalizeHolder.INSTANCE.getText("nyorobox_text4", localizedRewardName);
		// Creation time in seconds.
		info.createDateTime = System.currentTimeMillis() / 1000;
		// Hands the record to InfoManager; this method itself changes no balances.
		InfoManager.addLocalInfoData(gameData, info);
	}

	/**
	 * 現在出ているにょろから報酬を受け取った
	 */
	public static boolean hasReceivedCurrentNyoroReward(GameData gameData) {
		return gameData.userData.island_nyoro_appearance_data.received_current_nyoro_rewards;
	}

	public static void addTotalNyoroBoxCount(GameData gameData, int nyoroBoxCount) {
		gameData.userData.island_nyoro_appearance_data.total_nyoro_box_count += nyoroBoxCount;
		// 最大桁数超えるか安全のためにガード
		if(gameData.userData.island_nyoro_appearance_data.total_nyoro_box_count > 1_000_000) {
			gameData.userData.island_nyoro_appearance_data.total_nyoro_box_count = 1_000_000;
		}
		gameData.sessionData.isModifySaveData = true;
	}

	public static int getTotalNyoroBoxCount(GameData gameData) {
		return gameData.userData.island_nyoro_appearance_data.total_nyoro_box_count;
	}
}
