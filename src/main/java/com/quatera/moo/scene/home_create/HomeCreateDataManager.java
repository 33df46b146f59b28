/*
 * Keeps the per-category crafting state in the saved home data (status, timers, rarity,
 * decorations, requested items, level, counts) and answers the badge and tick questions the
 * home-create screen asks. Every per-category accessor goes through getCategoryData, which creates
 * and seeds a missing entry on first use, so callers never see an absent category. Each mutator
 * flags sessionData.isModifySaveData so the change is saved. Status values are compared
 * numerically against HomeCreateCategoryStatus values.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.CreateTypeHolder;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel.HomeCreateCategoryStatus;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HomeCreateDataManager {
	/*
	 * public
	 */
	public static boolean shouldBadge(GameData gameData){
		// No home data means nothing to badge; the deco-type window flag forces a badge before any
		// category is checked.
		if(gameData.homeData == null) return false;
		if(gameData.sessionData.isShowDecoTypeWindow) return true;
		boolean shouldBadge = false;
		// Ids come from existing keys, so the isMade call below reuses the entry and never inserts
		// into the map while it is being iterated.
		for(Map.Entry<Integer,HomeCreateData.HomeCreateCategoryData> entry: gameData.homeData.home_create_data.categories.entrySet()){
			int id = entry.getKey();
			HomeCreateData.HomeCreateCategoryData category = entry.getValue();
			CreateType createType = CreateTypeHolder.INSTANCE.findById(id);
			// A category badges when it is COMPLETE, or when it is MAKING and its complete_millis
			// has passed.
			if(HomeCreateCategoryStatus.COMPLETE.value == category.status || isMade(gameData,createType)){
				shouldBadge = true;
				break;
			}

		}
		return shouldBadge;
	}

	public static boolean shouldTick(GameData gameData){
		if(gameData.homeData == null) return false;
		boolean shouldTick = false;
		for(Map.Entry<Integer,HomeCreateData.HomeCreateCategoryData> entry: gameData.homeData.home_create_data.categories.entrySet()){
			int id = entry.getKey();
			HomeCreateData.HomeCreateCategoryData category = entry.getValue();
			CreateType createType = CreateTypeHolder.INSTANCE.findById(id);
			// Only unlocked categories whose status is numerically below MAKING are checked.
			if(HomeCreateCategoryModel.isUnlockCategory(gameData,createType) && HomeCreateCategoryStatus.MAKING.value > category.status){
				// every requested item must be in stock
				boolean isSatisfy = false;
				for (Map.Entry<Integer,Integer> ent : category.request_item.entrySet()) {
					int item_id = ent.getKey();
					int request_item_number = ent.getValue();
					// Example: a request of 3 with 2 in the warehouse fails the category at once.
					if(request_item_number > WarehouseManager.getWarehouse(gameData, item_id)) {
						isSatisfy = false;
						break;
					}
					isSatisfy = true;
				}
				if(isSatisfy){
					shouldTick = true;
					break;
				}
			}
		}
		return shouldTick;
	}
	/*
	 * initCategoryData
	 */
	public static HomeCreateData.HomeCreateCategoryData getCategoryData(GameData gameData, int id){
		// Lazy creation: a missing id gets a fresh entry, seeded once, before it is returned.
		if(!gameData.homeData.home_create_data.categories.containsKey(id)){
			HomeCreateData.HomeCreateCategoryData c = new HomeCreateData.HomeCreateCategoryData();
			// The put must precede the update calls below, because each of them calls back into
			// this method; with the entry already present they return it instead of recursing
			// again.
			gameData.homeData.home_create_data.categories.put(id, c);
			CreateType createType = CreateTypeHolder.INSTANCE.findById(id);
			// Only roulette types get the four item slots of the static CreateType as their
			// request, and the id equal to CREATE_TYPE_MOOMIN_PAPA also starts unlocked.
			if(createType.type == CreateType.TYPE_ROULETTE) {
				if(id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA) updateUnlocked(gameData, createType, true);
				IntIntMap requests = new IntIntMap(4);
				requests.put(createType.item1_id, createType.item1_number);
				requests.put(createType.item2_id, createType.item2_number);
				requests.put(createType.item3_id, createType.item3_number);
				requests.put(createType.item4_id, createType.item4_number);
				HomeCreateDataManager.updateRequestItem(gameData, createType, requests);
			}
			// Every newly created category starts at create level 1.
			HomeCreateDataManager.updateCreateLv(gameData, createType, 1);
		}
		return gameData.homeData.home_create_data.categories.get(id);
	}

	/*
	 * update
	 */
	public static void updateStatus(GameData gameData, CreateType createType, HomeCreateCategoryStatus status) {
		HomeCreateData.HomeCreateCategoryData c = getCategoryData(gameData, createType.id);
		c.status = status.value;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateCompleteMillis(GameData gameData, CreateType createType, long complete_millis) {
		HomeCreateData.HomeCreateCategoryData c = getCategoryData(gameData, createType.id);
		c.complete_millis = complete_millis;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateRare(GameData gameData, CreateType createType, int rare) {
		HomeCreateData.HomeCreateCategoryData c = getCategoryData(gameData, createType.id);
		c.rare = rare;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateDeco(GameData gameData, CreateType createType, int createDecoId) {
		HomeCreateData.HomeCreateCategoryData c = getCategoryData(gameData, createType.id);
		// The previous create_deco_id moves into last_deco_id before being replaced, keeping one
		// step of history.
		c.last_deco_id = c.create_deco_id;
		c.create_deco_id = createDecoId;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void resetLastDeco(GameData gameData, CreateType createType){
		HomeCreateData.HomeCreateCategoryData c = getCategoryData(gameData, createType.id);
		// The value -1 clears that history.
		c.last_deco_id = -1;
		gameData.sessionData.isModifySaveData = true;
	}
	
	public static void updateCreateLv(GameData gameData, CreateType createType, int createLv) {
		HomeCreateData.HomeCreateCategoryData c = getCategoryData(gameData, createType.id);
		c.create_lv = createLv;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateTotalCount(GameData gameData, CreateType createType) {
		HomeCreateData.HomeCreateCategoryData c = getCategoryData(gameData, createType.id);
		c.total_count++;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateRequestItem(GameData gameData, CreateType createType, IntIntMap requestItem) {
		HomeCreateData.HomeCreateCategoryData c = getCategoryData(gameData, createType.id);
		// The request is replaced, not merged.
		c.request_item.clear();
		for(IntIntMap.Entry entry: requestItem){
			// Entries whose count is 0 or below, or whose key fails checkItem, are dropped. If two
			// slots share an item id, the later put overwrites the earlier count.
			if(entry.value > 0 && HomeCreateCategoryModel.checkItem(entry.key)) c.request_item.put(entry.key, entry.value);
		}
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateWeekList(GameData gameData, Integer week, List<Integer> weekList) {
		// remove gets an Integer, so it removes that value rather than the element at that index;
		// the week being set is taken out of the list stored with it.
		weekList.remove(week);
		gameData.homeData.home_create_data.weekList = weekList;
		gameData.homeData.home_create_data.week = week;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateLastCreateDecoMillis(GameData gameData, TimeZone timeZone, long now_millis){
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(timeZone);
		cal.setTimeInMillis(now_millis);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// Saturday and Sunday store the raw time in the holiday field; other days store
		// HomeCreateLogic.monday for the same zone and time.
		if(dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY){
			gameData.homeData.home_create_data.last_create_deco_millis_holiday = now_millis;
		} else{
			gameData.homeData.home_create_data.last_create_deco_millis = HomeCreateLogic.monday(timeZone, now_millis);
		}
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateLastCreateDecoMillisWeekday(GameData gameData, CreateType createType, long now_millis){
		gameData.homeData.home_create_data.last_create_deco_millis_weekday = now_millis;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateUnlocked(GameData gameData, CreateType createType, boolean isUnlocked){
		HomeCreateData.HomeCreateCategoryData data = getCategoryData(gameData, createType.id);
		data.unlocked = isUnlocked;
		gameData.sessionData.isModifySaveData = true;
	}

	public static boolean updateBonusDecoList(GameData gameData, List<Integer> list, TimeZone timeZone){
		boolean bonusResult = false;
		long now_millis = System.currentTimeMillis();
		long bonusDecoMillis = gameData.homeData.home_create_data.bonus_deco_millis;
		// The list and time are replaced only when checkNextDay accepts the stored time against
		// now; otherwise nothing changes and false is returned.
		if(HomeCreateLogic.checkNextDay(timeZone, bonusDecoMillis, now_millis)){
			bonusResult = true;
			gameData.homeData.home_create_data.bonus_deco_list = list;
			gameData.homeData.home_create_data.bonus_deco_millis = now_millis;
			gameData.sessionData.isModifySaveData = true;
		}
		return bonusResult;
	}

	public static void updateFastFreeCount(GameData gameData){
		// The count increments while it is 3 or less, so starting from 0 it stops at 4.
		if(gameData.homeData.home_create_data.fast_free_count <= 3) {
			gameData.homeData.home_create_data.fast_free_count++;
			gameData.sessionData.isModifySaveData = true;
		}
	}
	
	/*
	 * get
	 */
	public static long getRestTime(GameData gameData,CreateType createType, long now){
		HomeCreateData.HomeCreateCategoryData c = getCategoryData(gameData, createType.id);
		// Clamped at zero. Example: complete 5000 and now 7000 give -2000, which is returned as 0.
		long restMillis = c.complete_millis - now;
		return restMillis < 0 ? 0 : restMillis;
	}

	public static List<Integer> getBonusDecoList(GameData gameData){
		return gameData.homeData.home_create_data.bonus_deco_list;
	}

	public static boolean isMade(GameData gameData, CreateType createType) {
		HomeCreateData.HomeCreateCategoryData category = getCategoryData(gameData, createType.id);
		// Made means MAKING with the completion time already reached by the system clock; it does
		// not check for COMPLETE.
		return HomeCreateCategoryStatus.MAKING.value == category.status && category.complete_millis <= System.currentTimeMillis();
	}

	public static int getEarnableRankingEventPointAtTime() {
		return 10;
	}

	public static int getAllTotalCount(GameData gameData) {
		int totalAllCount = 0;
		// Sums total_count over the categories stored so far; categories never created through
		// getCategoryData add nothing.
		for(HomeCreateData.HomeCreateCategoryData category: gameData.homeData.home_create_data.categories.values()){
			totalAllCount += category.total_count;
		}
		return totalAllCount;
	}
}
