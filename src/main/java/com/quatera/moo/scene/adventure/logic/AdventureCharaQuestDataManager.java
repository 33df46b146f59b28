/*
 * Decides whether the adventure menu shows its top button and badge, and runs two quests kept in
 * the save data: a timed character quest that rotates, and an island quest in stages. For the
 * character quest, refresh rebuilds the record when AdventureLogic.isUpdatable allows it. It picks
 * a resident character, a required item and count, a time window and a weighted reward. countStart
 * restarts the window, and checkCharaQuest tests whether the window is open. The island quest is
 * stored as two ids, phase type and phase state, which are converted to and from
 * NyoroIslandQuestPhase and advanced by getNextNyoroIslandQuestPhaseOf. Each method that writes
 * quest fields also sets the session flag isModifySaveData.
 */
package com.quatera.moo.scene.adventure.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.github.zafarkhaja.semver.Version;
import com.quatera.moo.entity.AdventureCharaQuestData;
import com.quatera.moo.entity.AdventureData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.Adventure2;
import com.quatera.moo.entity.staticdata.Adventure2Holder;
import com.quatera.moo.entity.staticdata.AdventureHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;
import com.quatera.moo.scene.adventure.model.NyoroIslandRequiredItem;

import java.util.concurrent.TimeUnit;

public class AdventureCharaQuestDataManager {

	/**
	 * Fixed required item and count, used instead of a random pick while first_chara_quest is
	 * still true; countStart clears that flag.
	 */
	private static final int FIRST_UPDATE_ITEM_ID = 302;
	private static final int FIRST_UPDATE_ITEM_NUMBER = 10;
	
	/**
	 * True while the character quest window is open; otherwise true when the island quest is
	 * allowed and its phase is not FINISH. refresh runs first, so checking can rebuild the quest
	 * record and set the save flag as a side effect.
	 */
	public static boolean shouldShowTopButton(GameData gameData) {
		refresh(gameData);

		if (checkCharaQuest(gameData.userData.adventure_chara_quest_data)) {
			return true;
		}

		if (!isAllowedToShowNyoroIslandQuest(gameData)) {
			return false;
		}

		NyoroIslandQuestPhase.PhaseType type = NyoroIslandQuestPhase.PhaseType.valueOf(gameData.userData.nyoro_island_quest_data.phase_type);
		boolean has_left_phase = (type != NyoroIslandQuestPhase.PhaseType.FINISH);
		return has_left_phase;
	}

	/**
	 * Stricter than the top button: the character quest counts only while its state is still
	 * READY. The island quest counts when it has not begun, or when its current phase is READY.
	 */
	public static boolean shouldShowBadge(GameData gameData) {
		refresh(gameData);

		AdventureCharaQuestData adventureCharaQuestData = gameData.userData.adventure_chara_quest_data;
		if (adventureCharaQuestData.state == CharaQuestState.READY.value && checkCharaQuest(adventureCharaQuestData)) {
			return true;
		}

		if (!isAllowedToShowNyoroIslandQuest(gameData)) {
			return false;
		}

		NyoroIslandQuestPhase.PhaseType type = NyoroIslandQuestPhase.PhaseType.valueOf(gameData.userData.nyoro_island_quest_data.phase_type);
		if (type == NyoroIslandQuestPhase.PhaseType.FINISH) {
			return false;
		}

		// NOT_BEGIN returns before phase_state is read, so the stored state is not consulted for
		// it.
		if (type == NyoroIslandQuestPhase.PhaseType.NOT_BEGIN) {
			return true;
		}
		NyoroIslandQuestPhase.PhaseState state = NyoroIslandQuestPhase.PhaseState.valueOf(gameData.userData.nyoro_island_quest_data.phase_state);
		return state == NyoroIslandQuestPhase.PhaseState.READY;
	}

	/**
	 * Rebuilds only when the feature is unlocked by level and sessionData.sceneAdventure is not
	 * set, so the record stays unchanged while that scene is active.
	 */
	private static void refresh(GameData gameData) {
		if (isUnlocked(gameData) == false) return;
		if (gameData.sessionData.sceneAdventure) return;
		AdventureCharaQuestData data = gameData.userData.adventure_chara_quest_data;
		if (AdventureLogic.isUpdatable(data)) {
			updateCharaQuestData(gameData, data);
		}
	}

	/**
	 * Unlocked once the player's level reaches adv2_unlock_lv from the settings; for example, a
	 * threshold of 10 unlocks at level 10 and above.
	 */
	public static boolean isUnlocked(GameData gameData) {
		Setting setting = SettingHolder.INSTANCE.getSetting();
		return setting.adv2_unlock_lv <= gameData.coreData.lv;
	}

	/**
	 * Candidates must have an enabled chara record, must have their adventure spot in the CLEAR
	 * state if the character has a spot, and must be RESIDENT in the collection. With no
	 * candidates the record is left as is and the save flag is not set. Fields below are filled in
	 * order: the start time feeds the next start, and the end time needs the start, the next
	 * start, the item and the count.
	 */
	private static void updateCharaQuestData(GameData gameData, AdventureCharaQuestData adventureCharaQuestData) {
		Array<Adventure2> array = new Array<Adventure2>();
		for(Adventure2 adventure2 : Adventure2Holder.INSTANCE.findAll()) {
			Chara chara = CharaHolder.INSTANCE.findById(adventure2.chara_id);
			if(chara.enable_flag == 0) {
				continue;
			}
			// A character without an Adventure entry skips the spot check and only needs to be
			// resident. getSpotData stores a new HIDDEN spot when none exists, so this loop can
			// add entries to the save map. The spot state is compared with the numeric value of
			// CharaQuestState.CLEAR.
			Adventure adventure = AdventureHolder.INSTANCE.findByCharaId(adventure2.chara_id);
			if(adventure != null) {
				AdventureData.AdventureSpotData spotData = AdventureDataManager.getSpotData(gameData, adventure);
				if(spotData.state != CharaQuestState.CLEAR.value) {
					continue;
				}
			}
			if(CollectionManager.getCharaStatus(gameData, adventure2.chara_id) == CollectionManager.CharaStatus.RESIDENT) {
				array.add(adventure2);
			}
		}
		// libGDX Array.random returns null on an empty array, which the next check handles.
		Adventure2 adventure2 = array.random();
		if(adventure2 == null) {
			return;
		}
		
		// The start is taken from the previous next_start_millis (see getStartMillis), so quests
		// chain one after another on the schedule rather than from the moment of refresh.
		adventureCharaQuestData.id = adventure2.id;
		adventureCharaQuestData.state = CharaQuestState.READY.value;
		//開始時間
		adventureCharaQuestData.start_millis = getStartMillis(adventureCharaQuestData.next_start_millis);
		//要求アイテム
		if (adventureCharaQuestData.first_chara_quest) {
			//キャラの初回クエストの要求アイテムは固定
			adventureCharaQuestData.required_item_id = FIRST_UPDATE_ITEM_ID;
			adventureCharaQuestData.required_item_number = FIRST_UPDATE_ITEM_NUMBER;
		}
		else {
			// The item is drawn from those listed for the player's current level, and it must be
			// chosen before the count, because calcRequiredNumber reads that item's cost range.
			adventureCharaQuestData.required_item_id = calcRequiredItem(gameData);
			//要求個数
			adventureCharaQuestData.required_item_number = calcRequiredNumber(gameData, adventureCharaQuestData.required_item_id);
		}
		//次回開始時間
		adventureCharaQuestData.next_start_millis = getNextStartMillis(adventureCharaQuestData.start_millis);
		//終了時間
		adventureCharaQuestData.end_millis = getEndMillis(adventureCharaQuestData.start_millis, adventureCharaQuestData.next_start_millis, adventureCharaQuestData.required_item_id, adventureCharaQuestData.required_item_number);
		//報酬
		calcReward(adventureCharaQuestData, adventure2);
		gameData.sessionData.isModifySaveData = true;
	}
	
	//チャレンジのスタートカウントを行う
	public static void countStart(GameData gameData, AdventureCharaQuestData adventureCharaQuestData) {
		// Restarts the window from now instead of the scheduled start and clears
		// first_chara_quest, so later rebuilds use random items. The required item and count are
		// kept; only the three times are recomputed.
		adventureCharaQuestData.first_chara_quest = false;
		adventureCharaQuestData.start_millis = System.currentTimeMillis();
		//次回開始時間
		adventureCharaQuestData.next_start_millis = getNextStartMillis(adventureCharaQuestData.start_millis);
		//終了時間
		adventureCharaQuestData.end_millis = getEndMillis(adventureCharaQuestData.start_millis, adventureCharaQuestData.next_start_millis, adventureCharaQuestData.required_item_id, adventureCharaQuestData.required_item_number);
		gameData.sessionData.isModifySaveData = true;
	}
	
	/**
	 * 開始時間計算
	 */
	private static long getStartMillis(long start_millis) {
		// Zero means no start was ever scheduled, so the quest starts now; any other value is kept
		// even if it is already in the past.
		if(start_millis == 0) {
			return System.currentTimeMillis();
		} else {
			return start_millis;
		}
	}

	/**
	 * 次回開始時間計算
	 */
	private static long getNextStartMillis(long start_millis) {
		// Picks a whole number of hours between adv2_time_min and adv2_time_max, both inclusive.
		// For example, min 3, max 6 and a roll of 4 give start + 14,400,000 ms.
		Setting setting = SettingHolder.INSTANCE.getSetting();
		int time = MathUtils.random(setting.adv2_time_min, setting.adv2_time_max);
		return start_millis + TimeUnit.HOURS.toMillis(time);
	}

	/**
	 * 終了時間計算
	 */
	private static long getEndMillis(long start_millis, long next_start_millis, int required_item_id, int required_item_number) {
		// adv2_time_limit is seconds per item. For example, 600 s × 10 items = 6000 s; with
		// adv2_item_time_limit_min of 2 hours (7200 s) it is raised to 7200 s, so end = start +
		// 7,200,000 ms.
		Item item = ItemHolder.INSTANCE.findById(required_item_id);
		int required_time = item.adv2_time_limit * required_item_number;
		Setting setting = SettingHolder.INSTANCE.getSetting();
		int min = (int)TimeUnit.HOURS.toSeconds(setting.adv2_item_time_limit_min);
		required_time = required_time < min ? min : required_time;
		long end = start_millis + TimeUnit.SECONDS.toMillis(required_time);
		// The end is clipped so it never falls later than next_start_millis.
		if(next_start_millis >= end) {
			return end;
		} else {
			return next_start_millis;
		}
	}

	/**
	 * ステータス変更
	 * @param gameData
	 * @param adventureCharaQuestData
	 * @param charaQuestState
	 */
	public static void updateState(GameData gameData, AdventureCharaQuestData adventureCharaQuestData, CharaQuestState charaQuestState) {
		// States only move forward: a lower value is ignored, so CLEAR(3) cannot return to
		// READY(1). An equal value is written again and still sets the save flag.
		if(adventureCharaQuestData.state > charaQuestState.value) {
			return;
		}
		
		adventureCharaQuestData.state = charaQuestState.value;
		gameData.sessionData.isModifySaveData = true;
	}
	
	/**
	 * クエストデータ受け取れるかチェック
	 * @param adventureCharaQuestData
	 * @return
	 */
	public static boolean checkCharaQuest(AdventureCharaQuestData adventureCharaQuestData) {
		// The window is open strictly between start and end, and only if the state is not CLEAR;
		// READY, ACTIVE and ERROR all count as open.
		long currentMillis = System.currentTimeMillis();
		if(adventureCharaQuestData.start_millis < currentMillis && currentMillis < adventureCharaQuestData.end_millis) {
			if(CharaQuestState.CLEAR.value == adventureCharaQuestData.state) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 終了までの時間を取得
	 * @param adventureCharaQuestData
	 * @return
	 */
	public static long getLeftUntilEndTime(AdventureCharaQuestData adventureCharaQuestData) {
		// Clamped to zero once the end time has passed.
		long time = adventureCharaQuestData.end_millis - System.currentTimeMillis();
		if(time < 0) {
			time = 0;
		}
		return time;
	}

	/**
	 * クエストのアイテムIDを決定
	 * @param gameData
	 * @return
	 */
	private static int calcRequiredItem(GameData gameData) {
		// Weighted draw over items at the player's level with a positive adv2_select_amount.
		// Example: weights 5, 3, 2 give a total of 10; a roll of 7 passes the first item (7 > 5,
		// leaving 2) and picks the second (3 >= 2). The order from findByLevel decides which roll
		// range maps to which item.
		int total = 0;
		Array<Item> itemList = new Array<Item>();
		for (Item item : ItemHolder.INSTANCE.findByLevel(gameData.coreData.lv)) {
			if (item.adv2_select_amount > 0) {
				total += item.adv2_select_amount;
				itemList.add(item);
			}
		}
		
		int select = MathUtils.random(1, total);
		Item selectedItem = null;
		for (Item item : itemList) {
			if (item.adv2_select_amount >= select) {
				selectedItem = item;
				break;
			}
			else {
				select -= item.adv2_select_amount;
			}
		}
		return selectedItem.id;
	}

	/**
	 * 個数計算
	 * @param gameData
	 * @param required_item_id
	 * @return
	 */
	private static int calcRequiredNumber(GameData gameData, int required_item_id) {
		// The count is a random value in [adv2_cost_min, adv2_cost_max] scaled by the level's
		// adv2_item_ratio per thousand, using integer division. For example, 25 × 1200 / 1000 =
		// 30, and 3 × 500 / 1000 = 1 after truncation.
		Item item = ItemHolder.INSTANCE.findById(required_item_id);
		Level level = LevelHolder.INSTANCE.findById(gameData.coreData.lv);
		int number = MathUtils.random(item.adv2_cost_min, item.adv2_cost_max);
		number = number * level.adv2_item_ratio / 1000;
		return number;
	}

	/**
	 * 報酬の種類を決定
	 * @param adventureCharaQuestData
	 * @param adventure2
	 */
	private static void calcReward(AdventureCharaQuestData adventureCharaQuestData, Adventure2 adventure2) {
		// The same cumulative-weight draw over the four reward slots. Example: amounts 50, 30, 0,
		// 20 with a roll of 85 go 85→35→5; slot 3 (0 < 5) is skipped and slot 4 is picked. The
		// remaining roll stays at 1 or more, so a slot with weight zero is never picked.
		int total = adventure2.reward_item1_amount
				+ adventure2.reward_item2_amount
				+ adventure2.reward_item3_amount
				+ adventure2.reward_item4_amount;
		Array<Integer> array = new Array<Integer>();
		array.add(adventure2.reward_item1_amount);
		array.add(adventure2.reward_item2_amount);
		array.add(adventure2.reward_item3_amount);
		array.add(adventure2.reward_item4_amount);
		
		int next = MathUtils.random(1, total);
		// i counts from 1 so it matches the switch cases and the reward slot numbers.
		for(int i = 1; i <= array.size; ++i) {
			int amount = array.get(i-1);
			if(amount < next) {
				next -= amount;
			} else {
				switch (i) {
				case 1:
					adventureCharaQuestData.reward_item_type = adventure2.reward_item1_type;
					adventureCharaQuestData.reward_item_id = adventure2.reward_item1_id;
					adventureCharaQuestData.reward_item_number = adventure2.reward_item1_number;
					break;
				case 2:
					adventureCharaQuestData.reward_item_type = adventure2.reward_item2_type;
					adventureCharaQuestData.reward_item_id = adventure2.reward_item2_id;
					adventureCharaQuestData.reward_item_number = adventure2.reward_item2_number;
					break;
				case 3:
					adventureCharaQuestData.reward_item_type = adventure2.reward_item3_type;
					adventureCharaQuestData.reward_item_id = adventure2.reward_item3_id;
					adventureCharaQuestData.reward_item_number = adventure2.reward_item3_number;
					break;
				case 4:
					adventureCharaQuestData.reward_item_type = adventure2.reward_item4_type;
					adventureCharaQuestData.reward_item_id = adventure2.reward_item4_id;
					adventureCharaQuestData.reward_item_number = adventure2.reward_item4_number;
					break;
				default:
					break;
				}
				return;
			}
		}
	}

	/**
	 * Builds a new phase object from the stored ids on each call; changes to it reach the save
	 * data only through saveNyoroIslandQuestPhase.
	 */
	public static NyoroIslandQuestPhase getCurrentNyoroIsLandQuestPhase(GameData gameData) {
		NyoroIslandQuestPhase.PhaseType type = NyoroIslandQuestPhase.PhaseType.valueOf(gameData.userData.nyoro_island_quest_data.phase_type);
		NyoroIslandQuestPhase.PhaseState state = NyoroIslandQuestPhase.PhaseState.valueOf(gameData.userData.nyoro_island_quest_data.phase_state);
		return new NyoroIslandQuestPhase(type, state);
	}

	public static void saveNyoroIslandQuestPhase(GameData gameData, NyoroIslandQuestPhase phase) {
		gameData.userData.nyoro_island_quest_data.phase_type = phase.phaseType.phaseId;
		gameData.userData.nyoro_island_quest_data.phase_state = phase.phaseState.stateId;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Acts only in NOT_BEGIN, so calling it again later changes nothing; it moves the quest to the
	 * first phase in READY.
	 */
	public static void startNyoroNyoroIslandQuestIfReady(GameData gameData) {
		if (gameData.userData.nyoro_island_quest_data.phase_type != NyoroIslandQuestPhase.PhaseType.NOT_BEGIN.phaseId) return;

		//最初のフェーズはパパの材料１
		gameData.userData.nyoro_island_quest_data.phase_type = NyoroIslandQuestPhase.PhaseType.PAPA_MATERIALS1.phaseId;
		gameData.userData.nyoro_island_quest_data.phase_state = NyoroIslandQuestPhase.PhaseState.READY.stateId;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * FINISH stays FINISH/CLEAR, and an ACTIVE MAMA_FOODS3 jumps straight to FINISH/CLEAR.
	 * Otherwise, when the state would reach CLEAR and the next phase has the same helping
	 * character, the CLEAR step is skipped and the next phase opens in READY. Failing that, the
	 * state advances within the phase if a next state exists, or the next phase opens in READY.
	 * Null is returned when neither exists.
	 */
	public static NyoroIslandQuestPhase getNextNyoroIslandQuestPhaseOf(NyoroIslandQuestPhase phase) {
		if (phase.phaseType == NyoroIslandQuestPhase.PhaseType.FINISH) return new NyoroIslandQuestPhase(NyoroIslandQuestPhase.PhaseType.FINISH, NyoroIslandQuestPhase.PhaseState.CLEAR);
		if (phase.phaseType == NyoroIslandQuestPhase.PhaseType.MAMA_FOODS3 && phase.phaseState == NyoroIslandQuestPhase.PhaseState.ACTIVE) {//これ以上フェーズは存在しない
			return new NyoroIslandQuestPhase(NyoroIslandQuestPhase.PhaseType.FINISH, NyoroIslandQuestPhase.PhaseState.CLEAR);
		}

		NyoroIslandQuestPhase.PhaseType nextType = phase.phaseType.getNextPhaseType();
		NyoroIslandQuestPhase.PhaseState nextState = phase.phaseState.getNextPhaseState();
		if (nextState == NyoroIslandQuestPhase.PhaseState.CLEAR //フェーズクリア
				&& nextType != null && nextType.getHelpingChara() == phase.getHelpingChara()) {//キャラが変わらない
			return new NyoroIslandQuestPhase(nextType, NyoroIslandQuestPhase.PhaseState.READY);
		}
		else if (nextState != null) {
			return new NyoroIslandQuestPhase(phase.phaseType, nextState);
		}
		else if (nextType != null){
			return new NyoroIslandQuestPhase(nextType, NyoroIslandQuestPhase.PhaseState.READY);
		}
		else {
			return null;
		}
	}

	/**
	 * Pays by passing the negated count to addWarehouse, then grants the phase reward with a cause
	 * naming the phase, e.g. "NyoroQuest:phase = PAPA_MATERIALS1". The stored phase is not changed
	 * here.
	 */
	public static void payCostAndGainReward(GameData gameData, NyoroIslandQuestPhase phase) {
		NyoroIslandRequiredItem needsItem = phase.getRequiredItem();
		WarehouseManager.addWarehouse(gameData, needsItem.itemId, -needsItem.count, ApiCause.CauseType.ADVENTURE);

		ApiCause cause = new ApiCause(ApiCause.CauseType.ADVENTURE, "NyoroQuest:phase = " + phase.phaseType.name());
		phase.getRewardItem().receiveReward(gameData, cause);
	}

	/**
	 * 規定のフェーズ数を終えていたらtrue
	 */
	public static boolean canGoToNyoroIslandByShipOnFarm(GameData gameData) {
		// True only once the stored phase type is FINISH.
		NyoroIslandQuestPhase phase = getCurrentNyoroIsLandQuestPhase(gameData);
		return phase.phaseType == NyoroIslandQuestPhase.PhaseType.FINISH;
	}

	public static boolean isAllowedToShowNyoroIslandQuest(GameData gameData) {
		//Lv26以上の場合のみ
		if (gameData.coreData.lv < 26) return false;

		//アプリバージョンが高い場合のみ
		Version v = Version.valueOf("5.0.0");
		// minimumVersion is parsed as a semantic version string, so "4.9.2" fails this check and
		// "5.0.0" passes.
		Version userAppVersion = Version.valueOf(gameData.sessionData.minimumVersion);
		if (userAppVersion.greaterThanOrEqualTo(v) == false) return false;

		return true;
	}
}
