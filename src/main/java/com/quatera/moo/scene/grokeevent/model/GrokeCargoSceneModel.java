/*
 * Wraps one cargo and the event model for a cargo scene, and runs its server actions: collecting a
 * slot (helping a friend's slot in friend mode), shipping the cargo and requesting help. Collect
 * and help requests first send save data and mark it suspended, then apply local changes through
 * an applier before calling the server. Each of their outcomes clears the suspension flag, and any
 * rejection or error rolls the applier back. Results reach the caller through a callback with
 * success, a rejection carrying the server's result code, or an error.
 */
package com.quatera.moo.scene.grokeevent.model;

import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.CargoPublishRes;
import com.quatera.moo.api.groke.cargo.model.CargoUpdateRes;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.api.groke.help.model.HelpProcessRes;
import com.quatera.moo.api.groke.help.model.HelpRequestRes;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.GrokeLimitedRewardVideoManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;

public class GrokeCargoSceneModel {
	public final GrokeEventModel grokeEventModel;
	public final Cargo cargo;
	private final boolean friendMode;

	public GrokeCargoSceneModel(GrokeEventModel grokeEventModel, Cargo cargo, boolean friendMode) {
		this.grokeEventModel = grokeEventModel;
		this.cargo = cargo;
		this.friendMode = friendMode;
	}

	public boolean isFriendMode() {
		return friendMode;
	}

	/**
	 * Friend mode doubles the points, so a rewardPoint of 10 becomes 20.
	 */
	public int getEarnablePoint(Slot slot) {
		if (isFriendMode() == true) {
			return slot.rewardPoint * 2;
		}
		return slot.rewardPoint;
	}

	/**
	 * Returns the boss reward points only once every slot is filled, and 0 otherwise.
	 */
	public int getCurrentEarnablePointByShipment() {
		if (isFilledAllSlot() == true) {
			return cargo.bossReward.rewardPoint;
		}
		return 0;
	}

	public boolean isFilledAllSlot() {
		return GrokeEventDataManager.hasFilled(cargo);
	}

	/**
	 * Gives how many more items or shells are needed, which is negative when there is a surplus.
	 * For itemAmount 5, holding 3 gives 2 and holding 7 gives -2.
	 */
	public static int countShortCount(final Slot slot, final GameData gameData) {
		if (GrokeEventManager.isShellSlot(slot) == true) {
			return slot.itemAmount - gameData.coreData.shell;
		} else {
			return slot.itemAmount - WarehouseManager.getWarehouse(gameData, slot.itemId);
		}
	}

	/**
	 * Counts every slot with helpState 1, whether or not it is finished.
	 */
	public int countHelpingSlot() {
		int helpingCounts = 0;
		for (final Slot slot : cargo.slots) {
			if (slot.helpState == 1) {
				helpingCounts++;
			}
		}
		return helpingCounts;
	}

	public boolean canRequestHelpWithoutCosts() {
		return countHelpingSlot() < grokeEventModel.getMaxHelpCount();
	}

	/**
	 * Applies only once the free help count is used up, so it never overlaps with
	 * canRequestHelpWithoutCosts.
	 */
	public boolean canRequestHelpWithRewardVideo(final RootStage rootStage) {
		return countHelpingSlot() >= grokeEventModel.getMaxHelpCount() && GrokeLimitedRewardVideoManager.GROKE_EVENT_HELP.getRemainingPlayableCounts(rootStage) > 0;
	}

	/**
	 * Local changes are applied only inside the save-success callback. A save failure therefore
	 * leaves game data untouched and reports onError.
	 */
	public void executeCollectSelectingSlot(final RootStage rootStage, final Slot slot, final CollectCallback callback) {
		rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
			@Override
			public void onSuccess() {
				final CollectApplier collectApplier = new CollectApplier(cargo, slot);
				collectApplier.apply(rootStage.gameData);

				if (isFriendMode() == true) {
					executeCollectFriendSlotItem(rootStage, cargo, slot, collectApplier, callback);
				} else {
					executeCollectMySlotItem(rootStage, slot, collectApplier, callback);
				}
			}

			@Override
			public void onFailure(int status) {
				rootStage.gameData.sessionData.isSuspensionSaveData = false;
				callback.onError();
			}
		});

		// The flag is set after the save send is started, and every callback path in this class
		// clears it again.
		rootStage.gameData.sessionData.isSuspensionSaveData = true;
	}

	/**
	 * Result 1 marks the slot finished. Results 2 and 4 are rejections, and 4 also marks the slot
	 * finished locally. Any other code is treated as an error. Every non-1 result rolls back the
	 * local changes.
	 */
	static void executeCollectMySlotItem(final RootStage rootStage, final Slot slot, final CollectApplier collectApplier, final CollectCallback callback) {
		GrokeEventDataManager.collectMyItem(rootStage, slot, new GrokeEventDataManager.Callback<CargoUpdateRes>() {
			@Override
			public void onSuccess(CargoUpdateRes res) {
				rootStage.gameData.sessionData.isSuspensionSaveData = false;
				if (res.updateResult == 1) { // 「成功」
					slot.slotState = 1;
					callback.onSuccess();
				} else {
					collectApplier.rollback(rootStage.gameData);

					if (res.updateResult == 2 || res.updateResult == 4) {
						if (res.updateResult == 4) { // 対象スロットを終了状態にする
							slot.slotState = 1;
						}

						callback.onReject(res.updateResult);
					} else { // 不明なエラー
						callback.onError();
					}
				}
			}

			@Override
			public void onError() {
				collectApplier.rollback(rootStage.gameData);

				rootStage.gameData.sessionData.isSuspensionSaveData = false;
				callback.onError();
			}
		});
	}

	/**
	 * Result 1 also records the local user as the slot's helper. Result 3 finishes every slot in
	 * the cargo and result 4 only the target slot, and both still reject. Codes 2 to 4 reject, and
	 * others report an error.
	 */
	static void executeCollectFriendSlotItem(final RootStage rootStage, final Cargo cargo, final Slot slot, final CollectApplier collectApplier, final CollectCallback callback) {
		GrokeEventDataManager.collectFriendItem(rootStage, cargo, slot, new GrokeEventDataManager.Callback<HelpProcessRes>() {
			@Override
			public void onSuccess(HelpProcessRes res) {
				rootStage.gameData.sessionData.isSuspensionSaveData = false;
				if (res.helpResult == 1) { // 「援助成功」
					// スロットを昇天状態に移行
					slot.slotState = 1;

					slot.helperId = rootStage.gameData.coreData.code;
					slot.helperName = rootStage.gameData.coreData.user_name;
					callback.onSuccess();
				} else {
					collectApplier.rollback(rootStage.gameData);

					if (res.helpResult == 2 || res.helpResult == 3 || res.helpResult == 4) {
						if (res.helpResult == 3) { // 全スロットを終了状態にする
							for (final Slot s : cargo.slots) {
								s.slotState = 1;
							}
						} else if (res.helpResult == 4) { // 対象スロットを終了状態にする
							slot.slotState = 1;
						}

						callback.onReject(res.helpResult);
					} else { // 不明なエラー
						callback.onError();
					}
				}
			}

			@Override
			public void onError() {
				collectApplier.rollback(rootStage.gameData);

				rootStage.gameData.sessionData.isSuspensionSaveData = false;
				callback.onError();
			}
		});
	}

	/**
	 * Shipping makes no local changes, so nothing is rolled back. Result 1 passes the response on,
	 * 2 rejects and anything else is an error.
	 */
	public void executeShipment(final RootStage rootStage, final ShipCallback callback) {
		GrokeEventDataManager.shipForCurrentBoss(rootStage, grokeEventModel.getEventId(), new GrokeEventDataManager.Callback<CargoPublishRes>() {
			@Override
			public void onSuccess(CargoPublishRes res) {
				if (res.publishResult == 1) { // 成功
					callback.onSuccess(res);
				} else if (res.publishResult == 2) {
					callback.onReject(res.publishResult);
				} else { // 不明なエラー
					callback.onError();
				}
			}

			@Override
			public void onError() {
				callback.onError();
			}
		});
	}

	/**
	 * usedRubyCount is deducted before the server call. helpState becomes 1 only when the server
	 * returns 1.
	 */
	public void requestHelp(final RootStage rootStage, final Slot slot, final int usedRubyCount, final boolean watchedVideo, final RequestHelpCallback callback) {
		rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
			@Override
			public void onSuccess() {
				final HelpApplier helpApplier = new HelpApplier(usedRubyCount, cargo.appearanceId, slot.slotId);
				helpApplier.apply(rootStage.gameData);

				GrokeEventDataManager.makeHelpRequest(rootStage, slot, watchedVideo, new GrokeEventDataManager.Callback<HelpRequestRes>() {
					@Override
					public void onSuccess(HelpRequestRes res) {
						rootStage.gameData.sessionData.isSuspensionSaveData = false;
						if (res.helpResult == 1) { // 「成功」
							slot.helpState = 1;
							callback.onSuccess();
						} else {
							helpApplier.rollback(rootStage.gameData);
							callback.onReject(res.helpResult);
						}
					}

					@Override
					public void onError() {
						helpApplier.rollback(rootStage.gameData);

						rootStage.gameData.sessionData.isSuspensionSaveData = false;
						callback.onError();
					}
				});
			}

			@Override
			public void onFailure(int status) {
				rootStage.gameData.sessionData.isSuspensionSaveData = false;
				callback.onError();
			}
		});

		rootStage.gameData.sessionData.isSuspensionSaveData = true;
	}

	/** アイテム回収（フレンドモード時は援助）の結果通知 */
	public interface CollectCallback {
		void onSuccess();

		/** @param resultId サーバーから返された結果コード */
		void onReject(int resultId);

		void onError();
	}

	/**
	 * Applies one collect's local changes and can undo them. hasRun makes apply and rollback take
	 * effect only in alternation.
	 */
	private static class CollectApplier {
		private boolean hasRun = false;

		private final Cargo cargo;
		private final Slot slot;
		private int beforeItemCount;
		private int usedRubyCount;

		public CollectApplier(final Cargo cargo, final Slot slot) {
			this.cargo = cargo;
			this.slot = slot;
		}

		/**
		 * Any shortfall is bought first. For a shell slot needing 5 with 3 held, 2 shells are
		 * added and the ruby for 2 is charged, then 5 are removed, leaving 0. Shell slots grant XP
		 * only, while item slots also grant rewardShell.
		 */
		public synchronized void apply(GameData gameData) {
			if (hasRun == true) {
				return;
			}

			final ApiCause apiCause = new ApiCause(ApiCause.CauseType.GROKE_EVENT, "collect[appearanceId=" + cargo.appearanceId + ",slotId=" + slot.slotId + "]");
			final int shortCount = countShortCount(slot, gameData);
			if (GrokeEventManager.isShellSlot(slot) == true) {
				beforeItemCount = gameData.coreData.shell;
				if (0 < shortCount) {
					UserDataManager.addShell(gameData, shortCount, apiCause);
					// toRuby's result is negated to get a deduction, and usedRubyCount keeps the
					// positive amount for rollback.
					final int rubyCount = -CalcUtil.toRuby(gameData.coreData.lv, shortCount);
					UserDataManager.addRuby(gameData, rubyCount, apiCause);
					usedRubyCount = -rubyCount;
				}
				UserDataManager.addShell(gameData, -slot.itemAmount, apiCause);
				UserDataManager.addXp(gameData, slot.rewardXp, apiCause);
			} else {
				beforeItemCount = WarehouseManager.getWarehouse(gameData, slot.itemId);
				if (0 < shortCount) {
					WarehouseManager.addWarehouse(gameData, slot.itemId, shortCount, ApiCause.CauseType.GROKE_EVENT);
					final IntIntMap m = new IntIntMap();
					m.put(slot.itemId, shortCount);
					final int rubyCount = CalcUtil.toRubyConsideringExtentionItem(gameData.coreData.lv, m);
					UserDataManager.addRuby(gameData, -rubyCount, apiCause);
					usedRubyCount = rubyCount;
				}
				WarehouseManager.addWarehouse(gameData, slot.itemId, -slot.itemAmount, ApiCause.CauseType.GROKE_EVENT);
				UserDataManager.addXp(gameData, slot.rewardXp, apiCause);
				UserDataManager.addShell(gameData, slot.rewardShell, apiCause);
			}

			hasRun = true;
		}

		/**
		 * Sets the count back to beforeItemCount by adding the difference rather than reversing
		 * each step. For example, 3 before and 0 now adds 3. Then it removes the granted XP and
		 * shell reward and refunds any ruby spent.
		 */
		public synchronized void rollback(GameData gameData) {
			if (hasRun == false) {
				return;
			}

			if (GrokeEventManager.isShellSlot(slot) == true) {
				UserDataManager.addShell(gameData, beforeItemCount - gameData.coreData.shell, new ApiCause(ApiCause.CauseType.GROKE_EVENT, ""));
				UserDataManager.addXp(gameData, -slot.rewardXp, new ApiCause(ApiCause.CauseType.GROKE_EVENT, ""));
			} else {
				final int currentItemCount = WarehouseManager.getWarehouse(gameData, slot.itemId);
				WarehouseManager.addWarehouse(gameData, slot.itemId, beforeItemCount - currentItemCount, ApiCause.CauseType.GROKE_EVENT);
				UserDataManager.addShell(gameData, -slot.rewardShell, new ApiCause(ApiCause.CauseType.GROKE_EVENT, ""));
				UserDataManager.addXp(gameData, -slot.rewardXp, new ApiCause(ApiCause.CauseType.GROKE_EVENT, ""));
			}

			if (usedRubyCount != 0) {
				UserDataManager.addRuby(gameData, usedRubyCount, new ApiCause(ApiCause.CauseType.GROKE_EVENT, ""));
			}

			SaveDataManager.getApiDetailsCopy(gameData);

			// Clearing hasRun lets the same applier be applied again.
			hasRun = false;
		}
	}

	/**
	 * Unlike the other callbacks, success passes the server response through.
	 */
	public interface ShipCallback {
		void onSuccess(final CargoPublishRes res);

		/** @param resultId サーバーから返された結果コード */
		void onReject(int resultId);

		void onError();
	}

	public interface RequestHelpCallback {
		void onSuccess();

		/** @param resultId サーバーから返された結果コード */
		void onReject(int resultId);

		void onError();
	}

	/**
	 * Its only local effect is the ruby cost of a help request, and a cost of 0 changes nothing.
	 */
	private static class HelpApplier {
		private boolean hasRun = false;

		private final int usedRubyCount;
		private final long appearanceId;
		private final int slotId;

		public HelpApplier(int usedRubyCount, long appearanceId, int slotId) {
			this.usedRubyCount = usedRubyCount;
			this.appearanceId = appearanceId;
			this.slotId = slotId;
		}

		public synchronized void apply(GameData gameData) {
			if (hasRun == true) {
				return;
			}

			if (usedRubyCount != 0) {
				UserDataManager.addRuby(gameData, -usedRubyCount, new ApiCause(ApiCause.CauseType.GROKE_EVENT, "help[appearanceId=" + appearanceId + ",slotId=" + slotId + "]"));
			}

			hasRun = true;
		}

		public synchronized void rollback(GameData gameData) {
			if (hasRun == false) {
				return;
			}

			if (usedRubyCount != 0) {
				UserDataManager.addRuby(gameData, usedRubyCount, new ApiCause(ApiCause.CauseType.GROKE_EVENT, "help[appearanceId=" + appearanceId + ",slotId=" + slotId + "]"));
			}

			SaveDataManager.getApiDetailsCopy(gameData);

			hasRun = false;
		}
	}
}
