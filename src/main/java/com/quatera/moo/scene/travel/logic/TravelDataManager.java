/*
 * Static helpers that read and change the travel part of the save data in GameData: up to six
 * destination slots (each with an explore id, a required-item map and a next-found time), plus the
 * team, meet counters, reward-up event state and material reward items. Changes are flagged
 * through sessionData.isModifySaveData. update and updateCanceled refresh one slot in a fixed
 * order: draw a new explore, maybe assign a material reward, update event and Groke state, then
 * regenerate the required items. The last step reads the explore id that updateExplore has just
 * written. startWaiting empties a slot and starts a timer, which isWaiting and getRestTime read.
 */
package com.quatera.moo.scene.travel.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TravelData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.entity.staticdata.ExploreHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;

import java.util.Map;

public class TravelDataManager {
	/**
	 * addNewTravelData stops adding slots once the list holds this many.
	 */
	public static final int MAX_DESTINATION_SIZE = 6;
	public static final int MAX_REWARD_ITEM_COUNT = 4;
	public static final int MAX_REQUIRED_ITEM_COUNT = 4;

	private TravelDataManager() {
	}

	/**
	 * True when some slot currently holds this explore's id. updateExplore uses it so that two
	 * slots never draw the same destination.
	 */
	private static boolean isShown(GameData gameData, Explore explore) {
		for (TravelData.TravelDestinationData data : gameData.userData.travel_data.destinations) {
			if (explore.id == data.id) {
				return true;
			}
		}
		return false;
	}

	public static int size(GameData gameData) {
		return gameData.userData.travel_data.destinations.size();
	}

	/**
	 * Appends an empty slot and returns its index, or -1 when six slots already exist. Example:
	 * with 5 slots it returns 5 and the size becomes 6; the next call returns -1.
	 */
	public static int addNewTravelData(GameData gameData) {
		int index = gameData.userData.travel_data.destinations.size();
		if (index == MAX_DESTINATION_SIZE) {
			return -1;
		}
		TravelData.TravelDestinationData newDestination = new TravelData.TravelDestinationData();
		gameData.userData.travel_data.destinations.add(newDestination);
		gameData.sessionData.isModifySaveData = true;
		return index;
	}

	/**
	 * updateExplore sets next_found_time to 0, so a slot with a freshly drawn destination reports
	 * false here.
	 */
	public static boolean isWaiting(GameData gameData, int index) {
		TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
		long now = System.currentTimeMillis();
		return data.next_found_time > now;
	}

	/**
	 * Clears the destination (canTravel skips id 0) and sets the timer to now plus the configured
	 * minutes. The 60L and 1000L literals keep the product in long arithmetic; for example, 30
	 * minutes gives 1,800,000 ms.
	 */
	public static void startWaiting(GameData gameData, int index) {
		TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
		data.id = 0;
		data.required.clear();
		data.next_found_time = System.currentTimeMillis() + SettingHolder.INSTANCE.getSetting().explore_next_duration_min * 60L * 1000L;
		gameData.sessionData.isModifySaveData = true;
	}

	public static Explore getExplore(GameData gameData, int index) {
		TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
		return ExploreHolder.INSTANCE.findById(data.id);
	}

	/**
	 * Maps each required item whose stock is below the required count to the missing amount.
	 * Example: required 5 with stock 2 gives 3; stock 7 leaves the item out. An empty result means
	 * the slot's requirements are met.
	 */
	public static IntIntMap getShortItems(GameData gameData, int index) {
		IntIntMap shortItems = new IntIntMap(4);

		TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);

		for (Map.Entry<Integer, Integer> entry : data.required.entrySet()) {
			Integer itemId = entry.getKey();
			int stock = WarehouseManager.getWarehouse(gameData, itemId);
			int requiredCount = entry.getValue();
			int result = stock - requiredCount;
			if (result < 0) {
				shortItems.put(itemId, -result);
			}
		}
		return shortItems;
	}

	/**
	 * updateExplore must run before updateRequired, because the required-item predicate looks up
	 * the explore through the slot id that updateExplore writes.
	 */
	public static void update(GameData gameData, int event_index) {
		Explore explore = updateExplore(gameData, event_index);
		updateMaterialItemOnUpdating(gameData, explore);
		updateEventState(gameData, event_index);
		updateGrokeEventTravelState(gameData, event_index);
		gameData.sessionData.isModifySaveData = true;
		updateRequired(gameData, event_index);
	}

	/**
	 * Candidates are explores unlocked at the player's level that no slot already holds. Nyoro
	 * Island is excluded unless the ship route is open and this slot is not the Groke appearing
	 * slot. One candidate is drawn at random; with no candidates the slot keeps the explore of its
	 * current id. Setting next_found_time to 0 ends any waiting.
	 */
	private static Explore updateExplore(GameData gameData, int event_index) {
		Array<Explore> candidates = new Array<>(true, 32, Explore.class);
		for (Explore explore : ExploreHolder.INSTANCE.findAll()) {
			if (explore.unlocked_lv <= gameData.coreData.lv
					&& !isShown(gameData, explore)) {
				if (explore.isNyoroIsland()
						&& (!AdventureCharaQuestDataManager.canGoToNyoroIslandByShipOnFarm(gameData) || isGrokeAppearingSlot(gameData, event_index))) {
					continue;
				}

				Logger.debug("おでかけ先抽選候補に=" + explore.toString() + "を追加");
				candidates.add(explore);
			}
		}
		TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(event_index);
		Explore finalExplore;
		if (candidates.size > 0) {
			finalExplore = candidates.random();
		} else {
			finalExplore = ExploreHolder.INSTANCE.findById(data.id);
		}

		// おでかけ先を決定する
		data.id = finalExplore.id;
		data.next_found_time = 0;
		return finalExplore;
	}

	/**
	 * Does nothing unless a reward-up event is running. When the running event differs from the
	 * stored event_id, the old state is reset and the new id stored. TravelEventLogic then decides
	 * whether this slot becomes the event slot.
	 */
	public static void updateEventState(GameData gameData, int event_index) {
		long now = System.currentTimeMillis();
		if (!TravelEventLogic.hasTravelRewardUpEvent(gameData, now)) {
			return;
		}
		TravelEventData eventData = TravelEventLogic.createEventData(gameData, now);
		if (TravelEventLogic.isEventChanged(gameData, eventData)) {
			//状態を更新する
			clearEventState(gameData);
			gameData.userData.travel_data.event_id = eventData.id;
		}
		if (TravelEventLogic.shouldUpdateEventIndex(gameData, now, eventData)) {
			gameData.userData.travel_data.event_index = event_index;
		}

		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * A disabled cargo clears the marker. Otherwise, once the Groke is ready, this slot is marked,
	 * which keeps Nyoro Island out of the slot in updateExplore. update calls this after drawing
	 * the explore, so the mark affects later draws; updateCanceled calls it first, so the mark
	 * already affects its own draw.
	 */
	public static void updateGrokeEventTravelState(GameData gameData, int event_index) {
		if (!GrokeEventManager.isEnabledCargo(gameData)) {
			clearGrokeEventTravelState(gameData);
			return;
		}

		if (!GrokeEventManager.isReadyToLetGrokeAppear(gameData)) {
			return;
		}

		gameData.userData.groke_event_data.appearing_travel_slot_id = event_index;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void clearGrokeEventTravelState(GameData gameData) {
		// -1 means no slot, and the save flag is set only when the value actually changes.
		if (gameData.userData.groke_event_data.appearing_travel_slot_id != -1) {
			gameData.userData.groke_event_data.appearing_travel_slot_id = -1;
			gameData.sessionData.isModifySaveData = true;
		}
	}

	public static boolean isGrokeAppearingSlot(GameData gameData, int event_index) {
		int appearing_slot = GrokeEventDataManager.getGrokeAppearingSlotId(gameData);
		return event_index == appearing_slot;
	}

	/**
	 * Only the slot that holds the event gets through. It records the execution time and frees
	 * event_index by setting it to -1.
	 */
	public static void updateEventExec(GameData gameData, int event_index) {
		if (event_index != gameData.userData.travel_data.event_index) {
			return;
		}
		gameData.userData.travel_data.event_index = -1;
		gameData.userData.travel_data.event_last_exec = System.currentTimeMillis();
		gameData.sessionData.isModifySaveData = true;
	}


	public static void clearEventState(GameData gameData) {
		gameData.userData.travel_data.event_id = "";
		gameData.userData.travel_data.event_index = -1;
		gameData.userData.travel_data.event_last_exec = 0;

		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Like update, but the event state goes through the canceled variant. Required items are
	 * limited to the explore's kinds and to items the player can produce.
	 */
	public static void updateCanceled(final GameData gameData, int index) {
		updateGrokeEventTravelState(gameData, index);
		Explore explore = updateExplore(gameData, index);
		updateMaterialItemOnUpdating(gameData, explore);
		updateCanceledEventState(gameData, index);
		gameData.sessionData.isModifySaveData = true;
		updateRequiredInner(gameData, index, new Predicate<Item>() {
			@Override
			public boolean evaluate(Item item) {
				if (item.unlocked_lv > gameData.coreData.lv) {
					return false;
				}
				if (!isRequiredKind(explore, item)) {
					return false;
				}
				return canProduce(gameData, item);
			}
		});
		// If the first pass found anything, stop here. An explore with a must item always has an
		// entry at this point, so the unrestricted second pass below runs only for explores
		// without one.
		if (gameData.userData.travel_data.destinations.get(index).required.size() > 0) {
			return;
		}
		/**
		 * ↓キャンセルの場合そのタイプの素材が存在しない場合にタイプがランダムで作られる
		 */
		updateRequiredInner(gameData, index, new Predicate<Item>() {
			@Override
			public boolean evaluate(Item item) {
				if (item.unlocked_lv > gameData.coreData.lv) {
					return false;
				}
				return canProduce(gameData, item);
			}
		});
	}

	/**
	 * Differs from updateEventState only in the else branch: when the event is unchanged but not
	 * showing, event_index is cleared, so shouldUpdateEventIndex may assign this slot.
	 */
	private static void updateCanceledEventState(GameData gameData, int event_index) {
		long now = System.currentTimeMillis();
		if (!TravelEventLogic.hasTravelRewardUpEvent(gameData, now)) {
			return;
		}
		TravelEventData eventData = TravelEventLogic.createEventData(gameData, now);
		if (TravelEventLogic.isEventChanged(gameData, eventData)) {
			//状態を更新する
			clearEventState(gameData);
			gameData.userData.travel_data.event_id = eventData.id;
		} else if (!TravelEventLogic.isShowingEvent(gameData, now)) {
			//更新対象にすった場合は表示更新
			gameData.userData.travel_data.event_index = -1;
		}

		if (TravelEventLogic.shouldUpdateEventIndex(gameData, now, eventData)) {
			gameData.userData.travel_data.event_index = event_index;
		}

		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * function_id 1 counts as producible without a level check. Any other function needs a level
	 * above 0.
	 */
	private static boolean canProduce(GameData gameData, Item item) {
		if (item.function_id == 1) {
			return true;
		}
		int level = UserDataManager.getFunctionLevel(gameData, item.function_id);
		if (level <= 0) {
			return false;
		}
		return true;
	}


	/**
	 * Sets every required amount to 1. Only values are replaced, so no keys are added or removed
	 * while the key set is iterated.
	 */
	public static void rewriteForTutorial(GameData gameData, int index) {
		TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
		for (Integer key : data.required.keySet()) {
			data.required.put(key, 1);
		}
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Keeps items unlocked at the player's level whose type matches the slot's explore. getExplore
	 * reads the slot id on each call, so updateExplore must have run first.
	 */
	static void updateRequired(final GameData gameData, final int index) {
		updateRequiredInner(gameData, index, new Predicate<Item>() {
			@Override
			public boolean evaluate(Item item) {
				if (item.unlocked_lv > gameData.coreData.lv) {
					return false;
				}
				Explore explore = getExplore(gameData, index);
				return isRequiredKind(explore, item);
			}
		});
	}

	/**
	 * Rebuilds the slot's requirements. itemCount is drawn inclusively from 1 to item_slot. A must
	 * item is added first and counts toward itemCount. The remaining entries are distinct random
	 * picks from items that pass the predicate. Example: item_slot 3 draws 2, and with a must item
	 * one more random item is added.
	 */
	private static void updateRequiredInner(GameData gameData, int index, Predicate<Item> predicate) {
		TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
		data.required.clear();
		Explore explore = getExplore(gameData, index);
		// 必要な素材の数を決定する
		int itemCount = MathUtils.random(1, explore.item_slot);

		// 必須アイテム処理
		Item mustItem = null;
		if (explore.must_item_id != 0) {
			mustItem = ItemHolder.INSTANCE.findById(explore.must_item_id);
			int amount = calcRequiredAmount(gameData, mustItem, itemCount);
			data.required.put(mustItem.id, amount);
		}

		// 必要な素材の候補アイテムを作る
		Array<Item> items = ItemHolder.INSTANCE.findAll();
		Array<Item> candidates = new Array<>(false, items.size, Item.class);
		// The must item is skipped so that it is not drawn a second time.
		for (Item item : items.select(predicate)) {
			if (mustItem != null && item.id == mustItem.id) {
				continue;
			}
			candidates.add(item);
		}

		// 必要な素材を決定する
		while (data.required.size() < itemCount && candidates.size != 0) {
			Item item = candidates.random();
			// Removing the picked instance by identity stops the same item from being drawn again.
			candidates.removeValue(item, true);
			int amount = calcRequiredAmount(gameData, item, itemCount);
			data.required.put(item.id, amount);
		}
	}

	/**
	 * range is drawn from the level's min_range..max_range. Integer math runs left to right and
	 * the result is clamped to 1..50. Example: range 100, item_ratio 30, itemCount 2 gives
	 * 100*30*2/2/100 = 30; with itemCount 4 it gives 15, so more item types mean smaller amounts
	 * each.
	 */
	private static int calcRequiredAmount(GameData gameData, Item item, int itemCount) {
		Level levelData = LevelHolder.INSTANCE.findById(gameData.coreData.lv);
		int range = MathUtils.random(levelData.min_range, levelData.max_range);
		int value = range * item.item_ratio * 2 / itemCount / 100;
		return MathUtils.clamp(value, 1, 50);
	}

	/**
	 * True when the item's type is one of the explore's required_item_kind values.
	 */
	private static boolean isRequiredKind(Explore explore, Item item) {
		for (int kind : explore.required_item_kind) {
			if (item.item_type == kind) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The result turns negative once the timer has passed.
	 */
	public static long getRestTime(GameData gameData, int index) {
		TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
		return data.next_found_time - System.currentTimeMillis();
	}

	/**
	 * Copies into a new IntIntMap, so changes made by callers do not reach the save map.
	 */
	public static IntIntMap getRequired(GameData gameData, int index) {
		TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
		IntIntMap required = new IntIntMap(4);
		for (Map.Entry<Integer, Integer> entry : data.required.entrySet()) {
			required.put(entry.getKey(), entry.getValue());
		}
		return required;
	}

	/**
	 * Once the entry is removed, getNotMeetCount reports 0 for this chara.
	 */
	public static void resetNotMeetCount(GameData gameData, int charaId) {
		gameData.userData.travel_data.not_meet_counts.remove(Integer.valueOf(charaId));
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Adds one for each chara that TravelLogic.extractMeetCharas returns; a missing entry counts
	 * from 0.
	 */
	public static void incrementNotMeetCount(GameData gameData) {
		for (Chara chara : TravelLogic.extractMeetCharas(gameData)) {
			Integer count = getNotMeetCount(gameData, chara.id);
			gameData.userData.travel_data.not_meet_counts.put(chara.id, count + 1);
		}
		gameData.sessionData.isModifySaveData = true;
	}

	public static int getNotMeetCount(GameData gameData, int id) {
		Integer count = gameData.userData.travel_data.not_meet_counts.get(id);
		if (count == null) {
			return 0;
		}
		return count;
	}

	/**
	 * An empty saved team yields ids 1, 2 and 3.
	 */
	public static IntArray getTeamIds(GameData gameData) {
		IntArray array = new IntArray(3);
		if (gameData.userData.travel_data.travel_team.isEmpty()) {
			array.add(1);
			array.add(2);
			array.add(3);
		} else {
			for (int charaId : gameData.userData.travel_data.travel_team) {
				array.add(charaId);
			}
		}
		return array;
	}

	/**
	 * Replaces the saved team with teamIds, keeping their order.
	 */
	public static void updateTeam(GameData gameData, IntArray teamIds) {
		gameData.userData.travel_data.travel_team.clear();
		for (int i = 0; i < teamIds.size; i++) {
			int charaId = teamIds.get(i);
			gameData.userData.travel_data.travel_team.add(charaId);
		}
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Stays true until addNewExplore records the id in displayed.
	 */
	public static boolean isNew(GameData gameData, Explore explore) {
		return !gameData.userData.travel_data.displayed.contains(explore.id);
	}

	public static void addNewExplore(GameData gameData, Explore explore) {
		gameData.userData.travel_data.displayed.add(explore.id);
		gameData.sessionData.isModifySaveData = true;
	}

	public static void incrementTravelCount(GameData gameData) {
		gameData.userData.travel_data.total_count++;
		gameData.sessionData.isModifySaveData = true;
	}

	static int getExploreMeetCount(GameData gameData, Explore explore) {
		Integer count = gameData.userData.travel_data.explore_meet_count.get(explore.id);
		if (count == null) {
			return 0;
		}
		return count;
	}

	public static void incrementExploreMeetCount(GameData gameData, Explore explore) {
		int count = getExploreMeetCount(gameData, explore);
		gameData.userData.travel_data.explore_meet_count.put(explore.id, count + 1);
		gameData.sessionData.isModifySaveData = true;
	}

	public static void sendLetter(GameData gameData, int chara_id) {
		gameData.userData.travel_data.letter_chara = chara_id;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void clearLetter(GameData gameData) {
		gameData.userData.travel_data.letter_chara = -1;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * True when some slot that has a destination has every required item in stock. Slots with id 0
	 * are skipped. A slot with an empty required map also counts as ready.
	 */
	public static boolean canTravel(GameData gameData) {
		for (int i = 0; i < size(gameData); i++) {
			TravelData.TravelDestinationData travelData = gameData.userData.travel_data.destinations.get(i);
			if (travelData.id == 0) {
				continue;
			}
			IntIntMap shortItems = getShortItems(gameData, i);
			if (shortItems.size == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 普通に更新
	 *
	 * @param gameData gameData
	 * @param explore  explore
	 */
	public static void updateMaterialItemFirst(final GameData gameData, Explore explore) {

		// Assignments stop once material_item_count reaches 5; resetMaterialItem sets it back to
		// 0.
		if (gameData.userData.travel_data.material_item_count >= 5) {
			return;
		}

		if (!TravelLogic.isRoomUnlocked(gameData)) {
			return;
		}

		//既存は削除するようにする
		if (gameData.userData.travel_data.rewardMaterialItem.containsKey(explore.id)) {
			gameData.userData.travel_data.rewardMaterialItem.remove(Integer.valueOf(explore.id));
		}

		// The previous entry was removed above, so an id of 0 here leaves this explore without a
		// material item and leaves the count unchanged.
		Item materialItem = TravelLogic.selectMaterialItem(explore);
		if (materialItem.id == 0) {
			return;
		}
		gameData.userData.travel_data.rewardMaterialItem.put(explore.id, materialItem.id);
		gameData.userData.travel_data.material_item_count++;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * おでかけ時に更新する
	 *
	 * @param gameData gameData
	 * @param explore  explore
	 */
	private static void updateMaterialItemOnUpdating(GameData gameData, Explore explore) {

		if (gameData.userData.travel_data.material_item_count >= 5) {
			return;
		}

		if (!TravelLogic.isRoomUnlocked(gameData)) {
			return;
		}

		// MathUtils.random(0, 100) is inclusive, giving 101 values. Values 0–49 return, so 51 of
		// the 101 outcomes go on to assign an item.
		int ran = MathUtils.random(0, 100);
		if (ran < 50) {
			return;
		}

		//既存は削除するようにする
		if (gameData.userData.travel_data.rewardMaterialItem.containsKey(explore.id)) {
			gameData.userData.travel_data.rewardMaterialItem.remove(Integer.valueOf(explore.id));
		}

		Item materialItem = TravelLogic.selectMaterialItem(explore);
		if (materialItem.id == 0) {
			return;
		}
		gameData.userData.travel_data.rewardMaterialItem.put(explore.id, materialItem.id);
		gameData.userData.travel_data.material_item_count++;
		gameData.sessionData.isModifySaveData = true;
	}


	/**
	 * ルビーで更新させる
	 *
	 * @param gameData gameData
	 * @param explore  explore
	 */
	public static void updateMaterialItemByRuby(GameData gameData, Explore explore) {

		// Unlike the other two methods, this one has no cap check and does not increment
		// material_item_count, so a replacement here does not use up the five-item allowance.
		if (!TravelLogic.isRoomUnlocked(gameData)) {
			return;
		}

		//既存は削除するようにする
		if (gameData.userData.travel_data.rewardMaterialItem.containsKey(explore.id)) {
			gameData.userData.travel_data.rewardMaterialItem.remove(Integer.valueOf(explore.id));
		}

		Item materialItem = TravelLogic.selectMaterialItem(explore);
		if (materialItem.id == 0) {
			return;
		}
		gameData.userData.travel_data.rewardMaterialItem.put(explore.id, materialItem.id);
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * チュートリアル
	 *
	 * @param gameData gameData
	 * @return チュートリアルを開始すべきならtrue
	 */
	public static boolean shouldStartMaterialTutorial(GameData gameData) {
		if (!TravelLogic.isRoomUnlocked(gameData)) {
			return false;
		}

		// True while the story progress for id 28 is below 100.
		return (UserDataManager.getStoryProgress(gameData, 28) < 100);
	}


	/**
	 * Removes all material rewards, resets the count to 0 and stores the given time.
	 */
	public static void resetMaterialItem(GameData gameData, long update_material_reward_item_millis) {
		gameData.userData.travel_data.rewardMaterialItem.clear();
		gameData.userData.travel_data.material_item_count = 0;
		gameData.userData.travel_data.update_material_reward_item_millis = update_material_reward_item_millis;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void resetEventLastExecTime(GameData gameData) {
		gameData.userData.travel_data.event_last_exec = 0;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void checkAnnouncedUnlockFlag(GameData gameData) {
		gameData.userData.travel_data.has_announced_nyoro_island_travel_unlock = true;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Uses the same level and Nyoro Island filters as updateExplore, but without the
	 * slot-duplicate or Groke checks, and returns a new Array on each call.
	 */
	public static Array<Explore> getUnlockedExplores(GameData gameData) {
		Array<Explore> explores = new Array<>();
		for (Explore explore : ExploreHolder.INSTANCE.findAll()) {
			if (explore.unlocked_lv > gameData.coreData.lv) {
				continue;
			}
			if (explore.isNyoroIsland()
					&& !AdventureCharaQuestDataManager.canGoToNyoroIslandByShipOnFarm(gameData)) {
				continue;
			}

			explores.add(explore);
		}
		return explores;
	}
}
