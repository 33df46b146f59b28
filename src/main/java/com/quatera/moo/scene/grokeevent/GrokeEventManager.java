/*
 * Static helpers that answer questions about the event from GameData and the server's event
 * response. They decide whether the player's level unlocks the event, which phase the event is in,
 * whether a groke may appear, how cargo slots are classified and filled, and whether all
 * milestones are done. The phase is worked out again on every call by comparing the response's
 * dates with the current time in seconds, and nothing is cached.
 */
package com.quatera.moo.scene.grokeevent;

import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.grokeevent.model.GrokeEventStatus;

/** やさしき集会に関して最小構成で構築するマネージャ。 */
public class GrokeEventManager {

	/** やさしき集会が解放されるレベル */
	public static int getGrokeEventUnlockedLevel() { return 9; }

	/** レベルがやさしき集会を許容するかどうか */
	public static boolean isUnlockedGrokeEvent(GameData gameData) {
		return gameData.coreData.lv >= getGrokeEventUnlockedLevel();
	}
	/**
	 * Cargo needs both level 9 or higher and the EVENT phase. shouldFetchFriendHelpState checks
	 * only the phase and ignores the level.
	 */
	public static boolean isEnabledCargo(GameData gameData) {
		if (isUnlockedGrokeEvent(gameData) == false) {
			return false;
		}
		GrokeEventRes resModel = GrokeEventDataManager.getGrokeEvent(gameData);
		return calcGrokeEventStatus(resModel) == GrokeEventStatus.EVENT;
	}

	// やさしき集会期間中かどうかで、他プレイヤーの状態を通信で取得するべきか判断する
	public static boolean shouldFetchFriendHelpState(GameData gameData) {
		GrokeEventRes eventRes = GrokeEventDataManager.getGrokeEvent(gameData);
		return calcGrokeEventStatus(eventRes) == GrokeEventStatus.EVENT;
	}

	/**
	 * An empty id, or a time before announceDate, gives NONE. Before startDate the phase is INFO,
	 * and EVENT lasts until 60 seconds past endDate. After that comes RESULT if resultStartDate is
	 * set and reached, as long as resultEndDate is zero or not yet 60 seconds past; once that
	 * passes it is NONE, and TOTALING otherwise. For example, with endDate 1000, a now of 1059 is
	 * still EVENT, while 1060 with resultStartDate 0 is TOTALING.
	 */
	public static GrokeEventStatus calcGrokeEventStatus(GrokeEventRes resModel) {
		if (resModel.id == null || resModel.id.isEmpty()) {
			return GrokeEventStatus.NONE;
		}

		long now = System.currentTimeMillis()/1000;

		if (now < resModel.announceDate) {
			return GrokeEventStatus.NONE;
		}

		if (now < resModel.startDate) {
			return GrokeEventStatus.INFO;
		}

		if (now < resModel.endDate + 60L) {
			return GrokeEventStatus.EVENT;
		}

		if (resModel.resultStartDate != 0 && now >= resModel.resultStartDate) {
			if (resModel.resultEndDate == 0 || now < resModel.resultEndDate + 60L) {
				return GrokeEventStatus.RESULT;
			} else {
				return GrokeEventStatus.NONE;
			}
		} else {
			return GrokeEventStatus.TOTALING;
		}
	}

	/**
	 * やさしきスロットの生成条件
	 * <p>以下の条件をすべて満たすこと</p>
	 * <ol>
	 *   <li>貨車(やさしき)がイベント時間内であること</li>
	 *   <li>すでにやさしきが出現していないこと</li>
	 *   <li>他プレイヤーからのリクエストがないこと</li>
	 * </ol>
	 */
	public static boolean isReadyToLetGrokeAppear(GameData gameData) {
		// A slot id of -1 means no slot currently shows a groke.
		return isEnabledCargo(gameData) &&
			GrokeEventDataManager.getGrokeAppearingSlotId(gameData) == -1 &&
			gameData.sessionData.grokeRequiringCargo == null;
	}

	/**
	 * アイテムスロットかどうかを判定する。
	 */
	public static boolean isItemSlot(Slot s) {
		// Every slot whose slotExtension is not 2 counts as an item slot, whatever its other
		// values.
		return !isShellSlot(s);
	}

	/**
	 * 殻スロットかどうかを判定する。
	 */
	public static boolean isShellSlot(Slot s) {
		return s.slotExtension == 2;
	}

	public static String getGrokeEventUrl(RootStage rootStage) {
		// Japanese gets the ja page and every other language gets the en page. Any OS other than
		// iOS uses the android path.
		if (rootStage.environment.getOS() == ApiConstants.OS_IOS) {
			if (rootStage.gameData.sessionData.lang == Lang.JA) {
				return "https://notice.example/notice/ios/release/web_ja/groke_event.html";
			} else {
				return "https://notice.example/notice/ios/release/web_en/groke_event.html";
			}
		} else {
			if (rootStage.gameData.sessionData.lang == Lang.JA) {
				return "https://notice.example/notice/android/release/web_ja/groke_event.html";
			} else {
				return "https://notice.example/notice/android/release/web_en/groke_event.html";
			}
		}
	}

	/**
	 * スロットに対して、いまアイテムを埋められるかどうかを判定する。
	 * アイテムの充足状況{@link WarehouseManager}を利用して、足りていればtrueを返す。
	 */
	public static boolean hasItemsToFillSlotNow(GameData gameData, Slot s) {
		// A filled slot (slotState 1) always returns false. Item slots compare the warehouse stock
		// of itemId with itemAmount. Shell slots compare the player's shell count instead, so
		// shell 50 with itemAmount 50 returns true.
		if (isFilledSlot(s)) {
			return false;
		}
		if (isItemSlot(s)) {
			return WarehouseManager.getWarehouse(gameData, s.itemId) >= s.itemAmount;
		} else {
			return gameData.coreData.shell >= s.itemAmount;
		}
	}

	/**
	 * スロットが埋まっているかどうかを判定する。
	 */
	public static boolean isFilledSlot(Slot s) {
		return s.slotState == 1;
	}

	/**
	 * 全マイルストーンをクリア済みかどうかの判定
	 */
	public static boolean hasAchievedAllMilestones(GameData gameData) {
		// The largest clearCount among the milestones is the final one. For example, milestones at
		// 3, 5 and 10 with completedCount 10 return true. With no milestones the value stays -1,
		// so any completedCount of -1 or more returns true.
		final MilestoneReward[] milestones = GrokeEventDataManager.getGrokeEvent(gameData).milestoneRewards;
		int finalMilestoneClearCount = -1;
		for (MilestoneReward milestone : milestones) {
			finalMilestoneClearCount = Math.max(finalMilestoneClearCount, milestone.clearCount);
		}
		final int completedCount = GrokeEventDataManager.getGrokeEvent(gameData).completedCount;
		return finalMilestoneClearCount <= completedCount;
	}

}
