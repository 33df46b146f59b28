/*
 * Decides when the sale dialog shows and keeps the current sale in session data. fetch posts the
 * player code and OS and, on the game thread, stores the response as sessionData.sale, which
 * hasSale and both update methods read. Sale start and end are read as seconds, and the update
 * methods record the shown sale id and time in userData and mark save data as modified.
 */
package com.quatera.moo.logic;

import com.quatera.moo.api.campaign.Sale;
import com.quatera.moo.api.campaign.model.SaleReq;
import com.quatera.moo.api.campaign.model.SaleRes;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SaleManager {
	private SaleManager() {}

	@Deprecated
	public static boolean shouldShowSaleDialogInShop(GameData gameData, long now, TimeZone timeZone) {
		// Always returns false, so this check never shows the dialog in the shop.
		return false;
	}

	public static boolean shouldShowSaleDialogInFarm(GameData gameData, long now, TimeZone timeZone) {
		// The farm dialog needs tutorial progress of at least 100 and a running sale, and then
		// defers to UserDataManager.isAnnouncement for kind 4 on today's date in the given time
		// zone.
		if (gameData.coreData.tutorial_progress < 100) {
			return false;
		}
		if (!hasSale(gameData, now)) {
			return false;
		}
		int currentDate = DatetimeUtils.formatDateInt(timeZone, now);
		return UserDataManager.isAnnouncement(gameData, 4, currentDate);
	}

	public static boolean hasSale(GameData gameData, long now) {
		final long openTimeMils = TimeUnit.SECONDS.toMillis(gameData.sessionData.sale.startDate);
		// The end gets 60000 ms extra, so a sale ending at second 1000 still counts until now
		// reaches 1060000 ms; start is inclusive and end exclusive.
		final long closeTimeMils = TimeUnit.SECONDS.toMillis(gameData.sessionData.sale.endDate) + 60000L;
		return openTimeMils <= now && now < closeTimeMils;
	}

	// ショップでのセールダイアログ表示情報を更新する。
	public static void updateLastShowDialogInShop(GameData gameData, long now) {
		gameData.userData.saleData.lastShowIdInShop = gameData.sessionData.sale.saleId;
		gameData.userData.saleData.lastShowDialogInShop = now;
		gameData.sessionData.isModifySaveData = true;
	}

	// ファームでのセールダイアログ表示情報を更新する。
	public static void updateLastShowDialogInFarm(GameData gameData, long now) {
		gameData.userData.saleData.lastShowIdInFarm = gameData.sessionData.sale.saleId;
		gameData.userData.saleData.lastShowDialogInFarm = now;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void fetch(final RootStage rootStage) {
		// Overload for callers that need no result: both callbacks do nothing.
		fetch(rootStage, new Runnable() {
			@Override
			public void run() {
			}
		}, new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public static void fetch(final RootStage rootStage, final Runnable successCallback, final Runnable failCallback) {

		// リクエストパラメータ
		final SaleReq saleReq = new SaleReq();
		saleReq.code = rootStage.gameData.coreData.code;
		saleReq.targetType = rootStage.environment.getOS();

		final Sale sale = new Sale("https://api.service.example/c/campaign/sale", saleReq, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(SaleRes response) {
				super.onSuccess(response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.sessionData.sale = response;
						successCallback.run();
					}
				});
			}
			@Override
			public void onFailure(int code, byte[] response) {
				super.onFailure(code, response);
				// The failure callback runs directly here rather than being queued on the game
				// thread as the success path is.
				failCallback.run();
			}
		};
		rootStage.connectionManager.post(sale);
	}


}
