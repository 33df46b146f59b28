/*
 * Tracks quest progress and completion in gameData.userData.questData, where quest_progress maps a
 * quest id to its count, quest_complete holds cleared ids and newQuest holds ids flagged as new.
 * Game events call a progressQuestTypeN method, which picks quests of that type from a cached copy
 * of the master list and passes them to progress. progress checks isEnabledQuest, clamps the count
 * between MIN and value_specified, and marks the save data as modified. checkQuestClear reports
 * the first quest whose count has reached its target to a listener, and questClear grants that
 * quest's shell, xp and ruby rewards and records it as complete.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.IslandArea;
import com.quatera.moo.entity.staticdata.IslandAreaHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.MapDataHolder;
import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.entity.staticdata.QuestHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class QuestManager {
	/**
	 * Lower bound for every stored count, and the value read for a quest that has no entry in
	 * quest_progress yet.
	 */
	public static final int MIN = 0;

	/**
	 * Sorts by ascending orders: for orders 3 and 5 it returns -2, so the quest with orders 3
	 * comes first.
	 */
	private static final Comparator<Quest> QUEST_ORDER = new Comparator<Quest>() {
		@Override
		public int compare(final Quest o1, final Quest o2) {
			return o1.orders - o2.orders;
		}
	};

	/**
	 * Advances type 5 and type 14 quests whose condition already holds in the current state,
	 * running patch5 before patch14.
	 */
	public static void patch(final GameData gameData) {
		patch5(gameData);
		patch14(gameData);
	}

	/**
	 * Each uncompleted type 5 quest gains 1 if its function (id_specified) has any positive level.
	 * Because progress caps at value_specified, a target of 1 stays at 1 on repeated calls, while
	 * a larger target is advanced again on each call.
	 */
	private static void patch5(final GameData gameData) {
		final Array<Quest> array = findByQuestType(5);
		for (final Quest q : array) {
			if (gameData.userData.questData.quest_complete.contains(q.id)) {
				continue;
			}
			final int functionLevel = UserDataManager.getFunctionLevel(gameData, q.id_specified);
			if (functionLevel > 0) {
				QuestManager.progress(gameData, q.id, 1);
			}
		}
	}

	private static void patch14(final GameData gameData) {
		final Array<Quest> array = QuestManager.findByQuestType(14);
		for (final Quest q : array) {
			if (gameData.userData.questData.quest_complete.contains(q.id)) {
				continue;
			}
			// A type 14 quest counts as met when its id_specified is already in
			// coreData.expansion.
			if (gameData.coreData.expansion.contains(q.id_specified)) {
				QuestManager.progress(gameData, q.id, 1);
			}
		}
	}

	/**
	 * An unknown id returns with no reward and no change. Each reward is granted only when its
	 * field is positive, and every grant is tagged with the quest id as its cause.
	 */
	public static void questClear(final GameData gameData, final int id) {
		final Quest quest = QuestHolder.INSTANCE.findById(id);
		if (quest == null) {
			return;
		}

		if (quest.reward_shell > 0) {
			UserDataManager.addShell(gameData, quest.reward_shell, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "quest_id=" + quest.id));
			// Feeds the same shell amount into the ranking milestone at the current time, with an
			// empty Runnable so nothing runs afterward.
			RankingEventManager.addMilestoneProgress(gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0, quest.reward_shell, new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		if (quest.reward_xp > 0) {
			UserDataManager.addXp(gameData, quest.reward_xp, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "quest_id=" + quest.id));
		}
		if (quest.reward_ruby > 0) {
			UserDataManager.addRuby(gameData, quest.reward_ruby, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "quest_id=" + quest.id));
		}

		// Once the id is in quest_complete, isEnabledQuest returns false, so later progress calls
		// for this quest are refused.
		gameData.userData.questData.quest_complete.add(id);
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Receives the id of a quest whose count has reached its target. checkQuestClear calls it at
	 * most once per scan.
	 */
	public static interface QuestListener {
		public void questClear(int questId);
	}

	/**
	 * The scan follows the map's entrySet order and stops at the first qualifying quest, so only
	 * one quest is reported per call. Completed ids are skipped, and every remaining progress id
	 * must exist in QuestHolder.
	 */
	public static void checkQuestClear(final GameData gameData, final QuestListener listener) {
		final Iterator<Map.Entry<Integer, Integer>> itr = gameData.userData.questData.quest_progress.entrySet().iterator();
		while (itr.hasNext()) {
			final Map.Entry<Integer, Integer> entry = itr.next();
			final Integer id = entry.getKey();
			if (gameData.userData.questData.quest_complete.contains(id)) {
				continue;
			}
			final Quest quest = QuestHolder.INSTANCE.findById(id);
			if (entry.getValue() >= quest.value_specified) {
				listener.questClear(id);
				break;
			}
		}
	}

	/**
	 * Returns false, and changes nothing, for an invisible, completed or locked quest. Otherwise
	 * it adds progress and clamps the result. For example, with a target of 5, a count of 4 plus 3
	 * gives 7, clamped to 5. A count of 1 plus -3 gives -2, raised to 0. It returns true even when
	 * the count was already at the target.
	 */
	static boolean progress(final GameData gameData, final int questId, final int progress) {
		final Quest quest = QuestHolder.INSTANCE.findById(questId);
		if (!isEnabledQuest(gameData, quest)) {
			return false;
		}
		Integer count = gameData.userData.questData.quest_progress.get(questId);
		if (count == null) {
			count = MIN;
		}
		count += progress;
		if (count > quest.value_specified) {
			count = quest.value_specified;
		}
		if (count < MIN) {
			// countは負にならない
			count = MIN;
		}
		Logger.debug("クエスト進捗 " + questId + "/count = " + count);
		gameData.userData.questData.quest_progress.put(questId, count);
		gameData.sessionData.isModifySaveData = true;
		return true;
	}

	/**
	 * Only the first type 1 quest in master-list order is advanced. libGDX Array.first throws if
	 * the array is empty. Types 2, 3, 4, 7 and 100 below follow the same pattern.
	 */
	public static void progressQuestType1(final GameData gameData) {
		final Array<Quest> array = findByQuestType(1);
		final Quest quest = array.first();
		progress(gameData, quest.id, 1);
	}

	public static void progressQuestType2(final GameData gameData) {
		final Array<Quest> array = findByQuestType(2);
		final Quest quest = array.first();
		progress(gameData, quest.id, 1);
	}

	public static void progressQuestType3(final GameData gameData) {
		final Array<Quest> array = findByQuestType(3);
		final Quest quest = array.first();
		progress(gameData, quest.id, 1);
	}

	public static void progressQuestType4(final GameData gameData) {
		final Array<Quest> array = findByQuestType(4);
		final Quest quest = array.first();
		progress(gameData, quest.id, 1);
	}

	/**
	 * Every type 5 quest that names this function gains 1, not just the first one.
	 */
	public static void progressQuestType5(final GameData gameData, final int functionId) {
		final Array<Quest> array = findByQuestType(5);
		for (final Quest quest : array) {
			if (quest.id_specified == functionId) {
				progress(gameData, quest.id, 1);
			}
		}
	}

	public static void progressQuestType7(final GameData gameData) {
		final Array<Quest> array = findByQuestType(7);
		final Quest quest = array.first();
		progress(gameData, quest.id, 1);
	}

	/**
	 * Because progress also returns true for a quest already at its target but not yet cleared,
	 * such a quest still absorbs the increment, which stops later quests from advancing.
	 */
	public static void progressQuestType8(final GameData gameData) {
		final Array<Quest> array = findByQuestType(8);
		// 進捗できた最初のクエストだけ進捗させる
		for (final Quest quest : array) {
			if (progress(gameData, quest.id, 1)) {
				break;
			}
		}
	}

	/**
	 * Unlike type 8, a quest already at its target is skipped here, so the increment passes on to
	 * the next enabled quest that still needs it.
	 */
	public static void progressQuestType9(final GameData gameData) {
		final Array<Quest> array = findByQuestType(9);
		// 進捗できた最初のクエストだけ進捗させる
		for (final Quest quest : array) {
			if (!isEnabledQuest(gameData, quest)) {
				continue;
			}
			Integer count = gameData.userData.questData.quest_progress.get(quest.id);
			if (count == null) {
				count = MIN;
			}
			if (count >= quest.value_specified) {
				Logger.debug("すでにクリア可能な進捗なのでスキップします：quest_id=" + quest.id);
				continue;
			}
			if (progress(gameData, quest.id, 1)) {
				break;
			}
		}
	}

	public static void progressQuestType10(final GameData gameData, final int id) {
		final Array<Quest> array = findByQuestType(10);
		// The fresh array is sorted by orders, so the matching quest with the lowest orders takes
		// priority. Other types use master-list order.
		array.sort(QUEST_ORDER);
		// 進捗できた最初のクエストだけ進捗させる
		for (final Quest quest : array) {
			if (quest.id_specified == id) {
				if (progress(gameData, quest.id, 1)) {
					break;
				}
			}
		}
	}

	/**
	 * Only the first matching quest that progress accepts gains 1. A refused match lets the next
	 * one try.
	 */
	public static void progressQuestType12(final GameData gameData, final FunctionDeco deco) {
		final Array<Quest> array = findByQuestType(12);
		// 進捗できた最初のクエストだけ進捗させる
		for (final Quest quest : array) {
			if (quest.id_specified == deco.id) {
				if (progress(gameData, quest.id, 1)) {
					break;
				}
			}
		}
	}

	/**
	 * Nothing advances during the tutorial. Completed quests are skipped before the id match, and
	 * the loop stops at the first quest that progress accepts.
	 */
	public static void progressQuestType14(final GameData gameData, final int expansionId) {
		if (isTutorial(gameData)) {
			return;
		}
		final Array<Quest> array = findByQuestType(14);
		for (final Quest quest : array) {
			if (gameData.userData.questData.quest_complete.contains(quest.id)) {
				continue;
			}
			if (quest.id_specified == expansionId) {
				if (progress(gameData, quest.id, 1)) {
					break;
				}
			}
		}
	}

	/**
	 * Stops after the first quest that names the item, whether or not progress accepted it.
	 */
	public static void progressQuestType19(final GameData gameData, final Item item) {
		if (isTutorial(gameData)) {
			return;
		}
		final Array<Quest> array = findByQuestType(19);
		for (final Quest quest : array) {
			if (quest.id_specified == item.id) {
				progress(gameData, quest.id, 1);
				break;
			}
		}
	}

	/**
	 * An id_specified of 0 matches every rarity. For rarity 3, both the 0 quests and the 3 quests
	 * gain 1.
	 */
	public static void progressQuestType20(final GameData gameData, final int rarity) {
		if (isTutorial(gameData)) {
			return;
		}
		final Array<Quest> array = findByQuestType(20);
		for (final Quest quest : array) {
			if (quest.id_specified == 0 || quest.id_specified == rarity) {
				progress(gameData, quest.id, 1);
			}
		}
	}

	/**
	 * Counts placed decorations per tile id and in total, starting both at 1 for the tile being
	 * placed. For example, placing id 7 when two sellable id 7 decorations are already placed
	 * gives a count of 3 for id 7 and a total of 3.
	 */
	public static void progressQuestType21(final GameData gameData, final TileData tile) {
		if (isTutorial(gameData)) {
			return;
		}
		// 進捗カウント
		final IntIntMap map = new IntIntMap();
		// 選択中も含めるので追加
		map.getAndIncrement(tile.id, MIN, 1);
		int total = 1;
		for (final TileData[] array : gameData.tiles) {
			for (final TileData t : array) {
				if (t == null) {
					continue;
				}
				if (t.deco == null) {
					continue;
				}
				// sell_flagが0のものはカウントしない
				final Shop shop = ShopHolder.INSTANCE.findById(t.id);
				// The Shop is looked up by the tile id and must exist. Decorations whose sell_flag
				// is 0 are left out of both the per-id count and the total.
				if (shop.sell_flag == 0) {
					continue;
				}
				map.getAndIncrement(t.id, MIN, 1);
				total++;
			}
		}

		// A quest with id_specified 0 is checked against the total. Other quests are checked
		// against their own id's count. Passing value_specified fills the quest in one call
		// because progress caps the count. A 0 quest whose total falls short still falls through
		// to the per-id check.
		final Array<Quest> array = findByQuestType(21);
		for (final Quest quest : array) {
			// 全体数で達成チェック
			if (quest.id_specified == 0 && total >= quest.value_specified) {
				// 一気に達成させる
				progress(gameData, quest.id, quest.value_specified);
				continue;
			}
			if (map.get(quest.id_specified, MIN) >= quest.value_specified) {
				// 一気に達成させる
				progress(gameData, quest.id, quest.value_specified);
			}
		}
	}

	public static void progressQuestType22(final GameData gameData, final int rarity) {
		if (isTutorial(gameData)) {
			return;
		}
		final Array<Quest> array = findByQuestType(22);
		for (final Quest quest : array) {
			if (quest.id_specified == rarity) {
				progress(gameData, quest.id, 1);
			}
		}
	}

	/**
	 * Same counting as type 21, but only tiles on map cells with placement_type 1 are counted, and
	 * the tile being placed must itself be on such a cell.
	 */
	public static void progressQuestType24(final GameData gameData, final TileData tile) {
		if (isTutorial(gameData)) {
			return;
		}

		// placement_typeが1の場所以外は何もしない
		if (MapDataHolder.INSTANCE.findByXY(tile.x, tile.y).placement_type != 1) {
			return;
		}

		// 進捗カウント
		final IntIntMap map = new IntIntMap();
		// 選択中も含めるので追加
		map.getAndIncrement(tile.id, MIN, 1);
		int total = 1;
		for (final TileData[] array : gameData.tiles) {
			for (final TileData t : array) {
				if (t == null) {
					continue;
				}
				if (t.deco == null) {
					continue;
				}

				// placement_typeが1の場所にあり、sell_flagが0でないものだけカウントする
				if (MapDataHolder.INSTANCE.findByXY(t.x, t.y).placement_type != 1) {
					continue;
				}
				final Shop shop = ShopHolder.INSTANCE.findById(t.id);
				if (shop.sell_flag == 0) {
					continue;
				}

				map.getAndIncrement(t.id, MIN, 1);
				total++;
			}
		}

		final Array<Quest> array = findByQuestType(24);
		for (final Quest quest : array) {
			// 全体数で達成チェック
			if (quest.id_specified == 0 && total >= quest.value_specified) {
				// 一気に達成させる
				progress(gameData, quest.id, quest.value_specified);
				continue;
			}
			if (map.get(quest.id_specified, MIN) >= quest.value_specified) {
				// 一気に達成させる
				progress(gameData, quest.id, quest.value_specified);
			}
		}
	}

	/**
	 * Only the first quest that names this decoration is advanced, and the loop stops whether or
	 * not progress accepted it.
	 */
	public static void progressQuestType25(final GameData gameData, final FunctionDeco deco) {
		if (isTutorial(gameData)) {
			return;
		}
		final Array<Quest> array = findByQuestType(25);
		for (final Quest quest : array) {
			if (quest.id_specified == deco.id) {
				progress(gameData, quest.id, 1);
				break;
			}
		}
	}

	/**
	 * Advances the first type 26 quest that progress accepts. Type 27 below works the same way.
	 */
	public static void progressQuestType26(final GameData gameData) {
		if (isTutorial(gameData)) {
			return;
		}
		// 進捗できた最初のクエストだけ進捗させる
		final Array<Quest> array = findByQuestType(26);
		for (final Quest quest : array) {
			if (progress(gameData, quest.id, 1)) {
				break;
			}
		}
	}

	public static void progressQuestType27(final GameData gameData) {
		if (isTutorial(gameData)) {
			return;
		}

		// 進捗できた最初のクエストだけ進捗させる
		final Array<Quest> array = findByQuestType(27);
		for (final Quest quest : array) {
			if (progress(gameData, quest.id, 1)) {
				break;
			}
		}
	}

	/**
	 * Advances the first quest whose id_specified equals id, and stops there regardless of the
	 * result.
	 */
	public static void progressQuestType28(final GameData gameData, final int id) {
		if (isTutorial(gameData)) {
			return;
		}

		final Array<Quest> array = findByQuestType(28);
		for (final Quest quest : array) {
			if (quest.id_specified == id) {
				progress(gameData, quest.id, 1);
				break;
			}
		}
	}

	/**
	 * Every quest whose target is at or below the current friend count is filled at once. Quests
	 * with a higher target get nothing.
	 */
	public static void progressQuestType29(final GameData gameData) {
		if (isTutorial(gameData)) {
			return;
		}
		final int friendCount = gameData.sessionData.friendList.size;
		final Array<Quest> array = findByQuestType(29);
		for (final Quest quest : array) {
			if (friendCount >= quest.value_specified) {
				progress(gameData, quest.id, quest.value_specified);
			}
		}
	}

	/**
	 * Every type 30 quest gains 1. Type 31 below does the same.
	 */
	public static void progressQuestType30(final GameData gameData) {
		if (isTutorial(gameData)) {
			return;
		}
		// 全て進捗
		final Array<Quest> array = findByQuestType(30);
		for (final Quest quest : array) {
			progress(gameData, quest.id, 1);
		}
	}

	public static void progressQuestType31(final GameData gameData) {
		if (isTutorial(gameData)) {
			return;
		}
		// 全て進捗
		final Array<Quest> array = findByQuestType(31);
		for (final Quest quest : array) {
			progress(gameData, quest.id, 1);
		}
	}

	/**
	 * All quests that name this enemy gain 1.
	 */
	public static void progressQuestType32(final GameData gameData, final int enemyId) {
		if (isTutorial(gameData)) {
			return;
		}
		final Array<Quest> array = findByQuestType(32);
		for (final Quest quest : array) {
			if (quest.id_specified == enemyId) {
				progress(gameData, quest.id, 1);
			}
		}
	}

	/**
	 * Works like type 29, using the size of followingCodeArray instead of the friend count.
	 */
	public static void progressQuestType34(final GameData gameData) {
		if (isTutorial(gameData)) {
			return;
		}
		final Array<Quest> array = findByQuestType(34);
		for (final Quest quest : array) {
			if (gameData.sessionData.followingCodeArray.size >= quest.value_specified) {
				progress(gameData, quest.id, quest.value_specified);
			}
		}
	}


	public static void progressQuestType100(final GameData gameData) {
		final Array<Quest> array = findByQuestType(100);
		final Quest quest = array.first();
		progress(gameData, quest.id, 1);
	}

	/**
	 * Advances the first type 101 quest that progress accepts. Types 102, 208, 301 and 302 follow
	 * the same pattern.
	 */
	public static void progressQuestType101(final GameData gameData) {
		final Array<Quest> array = findByQuestType(101);

		// 進捗できた最初のクエストだけ進捗させる
		for (final Quest quest : array) {
			if (progress(gameData, quest.id, 1)) {
				break;
			}
		}
	}

	public static void progressQuestType102(final GameData gameData) {
		final Array<Quest> array = findByQuestType(102);

		// 進捗できた最初のクエストだけ進捗させる
		for (final Quest quest : array) {
			if (progress(gameData, quest.id, 1)) {
				break;
			}
		}
	}

	/**
	 * Acts only when lv equals the current create level for CREATE_TYPE_MOOMIN_PAPA. The matching
	 * quest gains lv rather than 1, so lv 3 adds 3, capped at the target.
	 */
	public static void progressQuestType103(final GameData gameData, final int lv) {
		if (HomeDataManager.getCreateLv(gameData, HomeConstants.CREATE_TYPE_MOOMIN_PAPA) != lv) {
			return;
		}

		final Array<Quest> array = findByQuestType(103);
		// 進捗できた最初のクエストだけ進捗させる
		for (final Quest quest : array) {
			if (quest.id_specified == lv && progress(gameData, quest.id, lv)) {
				break;
			}
		}
	}

	/**
	 * Matches quests against the home's tab_number and advances the first one that progress
	 * accepts.
	 */
	public static void progressQuestType104(final GameData gameData, final Home home) {
		final Array<Quest> array = findByQuestType(104);
		for (final Quest quest : array) {
			if (quest.id_specified == home.tab_number) {
				if (progress(gameData, quest.id, 1)) {
					break;
				}
			}
		}
	}

	/**
	 * These four background ids leave every quest unchanged. Any other background is matched by
	 * tab_number.
	 */
	public static void progressQuestType105(final GameData gameData, final HomeBg bg) {
		switch (bg.id) {
		case 100101:
		case 200101:
		case 300101:
		case 700101:
			return;
		default:
			break;
		}

		final Array<Quest> array = findByQuestType(105);
		// 進捗できた最初のクエストだけ進捗させる
		for (final Quest quest : array) {
			if (quest.id_specified == bg.tab_number) {
				if (progress(gameData, quest.id, 1)) {
					break;
				}
			}
		}
	}

	/**
	 * Acts only for items whose item_type is 9, and advances the matching quest by the gacha
	 * count.
	 */
	public static void progressQuestType106(final GameData gameData, final int ticketItemId, final int gachaCount) {
		final Item item = ItemHolder.INSTANCE.findById(ticketItemId);
		if (item.item_type != 9) {
			return;
		}
		final Array<Quest> array = findByQuestType(106);
		for (final Quest quest : array) {
			if (quest.id_specified == item.id) {
				if (progress(gameData, quest.id, gachaCount)) {
					break;
				}
			}
		}
	}

	/**
	 * When story 101 reads exactly 100, every uncompleted type 201 quest is filled in one call.
	 */
	public static void progressQuestType201(final GameData gameData) {
		if (isTutorial(gameData)) {
			return;
		}
		final Array<Quest> quests = QuestManager.findByQuestType(201);
		for (final Quest quest : quests) {
			if (gameData.userData.questData.quest_complete.contains(quest.id)) {
				continue;
			}
			// ストーリー101の進捗が100なら一気に達成させる
			if (UserDataManager.getStoryProgress(gameData, 101) == 100) {
				progress(gameData, quest.id, quest.value_specified);
			}
		}
	}

	/**
	 * Brings each quest's count up to the number of treasures obtained, and never lowers it. For
	 * example, 4 treasures with a stored count of 1 gives a diff of 3, so the count becomes 4.
	 */
	public static void progressQuestType202(final GameData gameData) {
		if (isTutorial(gameData)) {
			return;
		}
		final Array<Quest> quests = QuestManager.findByQuestType(202);
		final int progress = IslandTreasureManager.getObtainedTreasures(gameData).size;
		for (final Quest quest : quests) {
			if (gameData.userData.questData.quest_complete.contains(quest.id)) {
				continue;
			}
			// 獲得済みの宝の数と現在の進捗の差分だけ進捗させる
			final int diff = progress - getProgress(gameData, quest.id);
			if (diff > 0){
				progress(gameData, quest.id, diff);
			}
		}
	}
	/**
	 * Reads a stored count without touching the save data, returning MIN when the quest has no
	 * entry.
	 */
	private static int getProgress(final GameData gameData, final int questId) {
		Integer count = gameData.userData.questData.quest_progress.get(questId);
		if (count == null) {
			count = MIN;
		}
		return count;
	}


	/**
	 * Raises each uncompleted quest's count to the current passenger count using the same diff
	 * method as type 202.
	 */
	public static void progressQuestType203(final GameData gameData) {
		if (isTutorial(gameData)) {
			return;
		}
		final int passengerCount = NyoroShipPassengersManager.countCurrentPassengers(gameData);
		final Array<Quest> quests = QuestManager.findByQuestType(203);
		for (final Quest quest : quests) {
			if (gameData.userData.questData.quest_complete.contains(quest.id)) {
				continue;
			}
			// 現在の乗客数と現在の進捗の差分だけ進捗させる
			final int diff = passengerCount - getProgress(gameData, quest.id);
			if (diff > 0){
				progress(gameData, quest.id, diff);
			}
		}
	}

	/**
	 * Raises each uncompleted quest's count to the current ship level by the same diff method.
	 */
	public static void progressQuestType204(final GameData gameData) {
		if (isTutorial(gameData)) {
			return;
		}
		final int nyoroShipLevel = NyoroShipUpgradeManager.getNyoroShipLevel(gameData);
		final Array<Quest> quests = QuestManager.findByQuestType(204);
		for (final Quest quest : quests) {
			if (gameData.userData.questData.quest_complete.contains(quest.id)) {
				continue;
			}
			final int diff = nyoroShipLevel - getProgress(gameData, quest.id);
			if (diff > 0){
				progress(gameData, quest.id, diff);
			}
		}
	}

	/**
	 * Areas flagged as initial are not counted as expansions. For example, 8 entries in
	 * island_expansion with 3 initial areas gives 5.
	 */
	public static void progressQuestType205(final GameData gameData) {
		if (isTutorial(gameData)) {
			return;
		}
		final Array<Quest> quests = QuestManager.findByQuestType(205);
		final Array<IslandArea> list = IslandAreaHolder.INSTANCE.findAll();
		int initialAreaCount = 0;
		for (final IslandArea a : list) {
			// 初期エリアの数
			if (a.initial_area_flag == 1) {
				initialAreaCount ++;
			}
		}

		final int expandedAreaCount = gameData.coreData.island_expansion.size() - initialAreaCount;
		for (final Quest quest : quests) {
			if (gameData.userData.questData.quest_complete.contains(quest.id)) {
				continue;
			}
			final int diff = expandedAreaCount - getProgress(gameData, quest.id);
			if (diff > 0){
				progress(gameData, quest.id, diff);
			}
		}
	}

	/**
	 * Raises counts to the total box count by the same diff method. Unlike the other diff-based
	 * types, this one has no tutorial check.
	 */
	public static void progressQuestType206(final GameData gameData) {
		final Array<Quest> quests = QuestManager.findByQuestType(206);
		final int nyoroBoxCount = NyoroBoxManager.getTotalNyoroBoxCount(gameData);
		for (final Quest quest : quests) {
			if (gameData.userData.questData.quest_complete.contains(quest.id)) {
				continue;
			}
			final int diff = nyoroBoxCount - getProgress(gameData, quest.id);
			if (diff > 0){
				progress(gameData, quest.id, diff);
			}
		}
	}

	public static void progressQuestType208(final GameData gameData) {
		final Array<Quest> array = findByQuestType(208);
		// 進捗できた最初のクエストだけ進捗させる
		for (final Quest quest : array) {
			if (progress(gameData, quest.id, 1)) {
				break;
			}
		}
	}

	public static void progressQuestType301(final GameData gameData) {
		final Array<Quest> array = findByQuestType(301);
		// 進捗できた最初のクエストだけ進捗させる
		for (final Quest quest : array) {
			if (progress(gameData, quest.id, 1)) {
				break;
			}
		}
	}

	public static void progressQuestType302(final GameData gameData) {
		final Array<Quest> array = findByQuestType(302);
		// 進捗できた最初のクエストだけ進捗させる
		for (final Quest quest : array) {
			if (progress(gameData, quest.id, 1)) {
				break;
			}
		}
	}

	/**
	 * Returns every visible, unlocked and uncompleted quest, sorted by orders.
	 */
	public static Array<Quest> enableAllQuest(final GameData gameData) {
		final Array<Quest> enableArray = new Array<Quest>();
		for (final Quest quest : getAllQuestCache()) {
			if (isEnabledQuest(gameData, quest)) {
				enableArray.add(quest);
			}
		}
		enableArray.sort(QUEST_ORDER);
		return enableArray;
	}

	/**
	 * Same as enableAllQuest, limited to quests whose quest_place matches.
	 */
	public static Array<Quest> enableQuest(final GameData gameData, final int questPlace) {
		final Array<Quest> enableArray = new Array<Quest>();
		for (final Quest quest : getAllQuestCache()) {
			if (quest.quest_place == questPlace) {
				if (isEnabledQuest(gameData, quest)) {
					enableArray.add(quest);
				}
			}
		}
		enableArray.sort(QUEST_ORDER);
		return enableArray;
	}

	/**
	 * An invisible or completed quest is never enabled. Otherwise, reaching unlocked_lv is enough.
	 * For example, with unlocked_lv 10 and level 7, the quest is still enabled if
	 * unlocked_quest_id is positive and that quest is complete.
	 */
	private static boolean isEnabledQuest(final GameData gameData, final Quest quest) {
		if (quest.invisible_flag == 1) {
			return false;
		}
		// 既にクリアしてるものはfalseに
		if (gameData.userData.questData.quest_complete.contains(quest.id)) {
			return false;
		}
		if (gameData.coreData.lv >= quest.unlocked_lv) {
			return true;
		}
		if (quest.unlocked_quest_id > 0) {
			if (gameData.userData.questData.quest_complete.contains(quest.unlocked_quest_id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a new array on every call with a linear scan of the cache, so callers can sort it
	 * without changing the cache.
	 */
	public static Array<Quest> findByQuestType(final int questType) {
		final Array<Quest> array = new Array<Quest>();
		for (final Quest quest : getAllQuestCache()) {
			if (quest.quest_type == questType) {
				array.add(quest);
			}
		}
		return array;
	}

	/**
	 * Filled from QuestHolder on first use and reused afterward, so later changes in the holder
	 * are not seen.
	 */
	private static Quest[] allCache;

	private static Quest[] getAllQuestCache() {
		if (allCache == null) {
			allCache = QuestHolder.INSTANCE.findAll().toArray(Quest.class);
		}
		return allCache;
	}

	/**
	 * A tutorial_progress of 0, or of 100 and above, counts as not in the tutorial. Many progress
	 * methods return early while this is true.
	 */
	public static boolean isTutorial(final GameData gameData) {
		return gameData.coreData.tutorial_progress > 0 && gameData.coreData.tutorial_progress < 100;
	}
	/**
	 * Checks whether the quest id is currently flagged as new.
	 */
	public static boolean isNewQuest(final GameData gameData, final int questId) {
		return gameData.userData.questData.newQuest.contains(questId);
	}

	/**
	 * Flags the quest as new and marks the save data as modified.
	 */
	public static void addNewQuest(final GameData gameData, final int questId) {
		gameData.userData.questData.newQuest.add(questId);
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Clears all new-quest flags at once and marks the save data as modified.
	 */
	public static void clearNewQuest(final GameData gameData) {
		gameData.userData.questData.newQuest.clear();
		gameData.sessionData.isModifySaveData = true;
	}
}
