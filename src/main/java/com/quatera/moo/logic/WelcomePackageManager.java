/*
 * Manages two kinds of purchasable packages: welcome packages that unlock by player level, whose
 * purchase window is kept in user data, and limited-time packages listed by the server. fetch and
 * fetchLimitedTime post requests through connectionManager and store each response in sessionData
 * on the game thread. The lookups below read those stored responses, so they assume a fetch has
 * already filled them. checkUnlock and checkAnnouncing compare the player's level with thresholds
 * from SettingHolder, then record the window's start time and type. Limited-time packages are
 * filtered by purchase state, end time and pending IapManager state, and a purchase grants inbox
 * items locally before posting a request that carries a full save snapshot.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.OnMemoryDownloader;
import com.quatera.moo.api.limitedpackage.LimitedPackageList;
import com.quatera.moo.api.limitedpackage.LimitedPackagePurchase;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageItem;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListReq;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListRes;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageProduct;
import com.quatera.moo.api.limitedpackage.model.LimitedPackagePurchaseReq;
import com.quatera.moo.api.limitedpackage.model.LimitedPackagePurchaseRes;
import com.quatera.moo.api.user.WelcomePackage;
import com.quatera.moo.api.user.model.WelcomePackageReq;
import com.quatera.moo.api.user.model.WelcomePackageRes;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class WelcomePackageManager {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private WelcomePackageManager() {
	}

	/**
	 * Requests the welcome package list for the player's code and stores the response in
	 * sessionData.welcomePackageData before onSuccess runs; every welcome lookup below reads that
	 * field.
	 */
	public static void fetch(RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
		WelcomePackageReq req = new WelcomePackageReq();
		req.code = rootStage.gameData.coreData.code;

		WelcomePackage welcomePackage = new WelcomePackage("https://game-api.example/c/user/welcome_package2", req,
				rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final WelcomePackageRes response) {
				super.onSuccess(response);
				// The session field is written and onSuccess invoked inside runGameThread, so game
				// state changes on the game thread rather than on the network callback thread.
				rootStage.environment.runGameThread(new Runnable() {

					@Override
					public void run() {
						rootStage.gameData.sessionData.welcomePackageData = response;
						onSuccess.run();
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] body) {
				super.onFailure(statusCode, body);
				// Unlike the success path, onFailure runs directly on the callback's thread and is
				// not posted to the game thread.
				onFailure.run();
			}
		};
		rootStage.connectionManager.post(welcomePackage);
	}

	/**
	 * Collects each type's product id and skips empty ones. none always yields "", so it never
	 * contributes, and a type with no matching server item is skipped as well. Array.of(false, 2,
	 * ...) makes an unordered array with initial capacity 2.
	 */
	public static Array<String> getProductIds(GameData gameData) {
		Array<String> productIds = Array.of(false, 2, String.class);
		for (Type type : Type.values()) {
			String productId = type.getProductId(gameData.sessionData);
			if (productId.isEmpty()) {
				continue;
			}
			productIds.add(productId);
		}
		return productIds;
	}

	/**
	 * Returns the first type whose product id equals the argument, or none. none comes first in
	 * values() and its id is "", so an empty argument resolves to none.
	 */
	public static Type getType(GameData gameData, String targetProductId) {
		for (Type type : Type.values()) {
			String productId = type.getProductId(gameData.sessionData);
			if (productId.equals(targetProductId)) {
				return type;
			}
		}
		return Type.none;
	}

	/**
	 * Keeps the fetched items whose package_type equals the type's value, in server order (ordered
	 * array with capacity 5).
	 */
	public static Array<com.quatera.moo.entity.remotedata.WelcomePackage> getPackages(GameData gameData,
			Type targetType) {
		com.quatera.moo.entity.remotedata.WelcomePackage[] all = gameData.sessionData.welcomePackageData.welcomePackageItems;
		Array<com.quatera.moo.entity.remotedata.WelcomePackage> packages = Array
				.of(true, 5, com.quatera.moo.entity.remotedata.WelcomePackage.class);
		for (com.quatera.moo.entity.remotedata.WelcomePackage p : all) {
			if (p.package_type == targetType.value) {
				packages.add(p);
			}
		}
		return packages;
	}

	/**
	 * Each constant's value matches package_type from the server and welcome_package_type in user
	 * data. Start levels and durations come from settings; getActiveType treats the duration as
	 * hours.
	 */
	public enum Type {
		none(0) {
			@Override public int getStartLv() {return 0;}

			@Override public int getDuration() {return 0;}

			@Override public String getProductId(SessionData sessionData) {return "";}
		},
		welcome(1) {
			@Override public int getStartLv() {return SettingHolder.INSTANCE.getSetting().specialpack1_start_lv;}

			@Override public int getDuration() {return SettingHolder.INSTANCE.getSetting().specialpack1_limit_time;}
		},
		limited1(2) {
			@Override public int getStartLv() {return SettingHolder.INSTANCE.getSetting().specialpack2_start_lv;}

			@Override public int getDuration() {return SettingHolder.INSTANCE.getSetting().specialpack2_limit_time;}
		},
		limited2(3) {
			@Override public int getStartLv() {return SettingHolder.INSTANCE.getSetting().specialpack3_start_lv;}

			@Override public int getDuration() {return SettingHolder.INSTANCE.getSetting().specialpack3_limit_time;}
		};

		public final int value;

		/**
		 * Per-constant cache of the resolved product id, where empty means not resolved yet.
		 */
		private String productId = "";

		Type(int value) {
			this.value = value;
		}

		/**
		 * Resolves the id lazily from the first fetched item with a matching package_type and
		 * keeps it on the enum constant, so later calls return it without reading sessionData. If
		 * nothing matches, it stays "" and the scan repeats on the next call.
		 */
		public String getProductId(SessionData sessionData) {
			if (productId.isEmpty() == false) {
				return productId;
			}
			for (com.quatera.moo.entity.remotedata.WelcomePackage p : sessionData.welcomePackageData.welcomePackageItems) {
				if (p.package_type == this.value) {
					productId = p.product_id;
					break;
				}
			}
			return productId;
		}

		public abstract int getStartLv();

		public abstract int getDuration();

		/**
		 * Maps a stored integer back to a constant; unknown values fall back to none instead of
		 * throwing like Enum.valueOf(String).
		 */
		public static Type valueOf(int value) {
			for (Type type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return none;
		}
	}

	/**
	 * 最後に開放されたパッケージのタイプ
	 */
	static Type getLastType(GameData gameData) {
		//タイプ未設定でも開始日時があればウェルカムパッケージ
		final int packageType = gameData.userData.welcome_package_type;
		// A stored type of 0 normally means none, but a nonzero start time turns it into welcome.
		// For example, type 0 with start 5000 gives welcome, while type 0 with start 0 reaches the
		// loop and matches none, whose value is 0.
		if (packageType == 0 && gameData.userData.welcome_package_start > 0) {
			return Type.welcome;
		}
		//保存されたタイプに一致するものを選ぶ
		for (final Type type : Type.values()) {
			if (type.value == packageType) {
				return type;
			}
		}
		// Stored values that match no constant also end up as none.
		return Type.none;
	}

	/**
	 * 購入期間内かつ未購入のパッケージのタイプ
	 */
	public static Type getActiveType(GameData gameData, long now, IapManager iapManager) {
		// 最後に開放されたタイプを選ぶ
		final Type targetType = getLastType(gameData);
		// Nothing has been unlocked, so there is no window to test.
		if (targetType == Type.none) {
			return Type.none;
		}
		final long start = gameData.userData.welcome_package_start;
		// The window runs from start inclusive to start plus the duration in hours, exclusive.
		// With start 1,000,000 ms and duration 24, end is 1,000,000 + 86,400,000 = 87,400,000, so
		// now 87,399,999 is active and now 87,400,000 is not.
		final long end = start + TimeUnit.HOURS.toMillis(targetType.getDuration());
		if (now >= start && end > now) {
			//購入済みか購入処理途中なら非アクティブ
			if (isPurchased(gameData, targetType, iapManager)) {
				return Type.none;
			}
			return targetType;
		}
		return Type.none;
	}

	/**
	 * 最後に開放されたパッケージの次のパッケージ
	 */
	static Type getNextType(GameData gameData) {
		// Threshold of the last unlocked type. none gives 0, so when nothing is unlocked, the
		// lowest positive start level wins.
		final int lv = getLastType(gameData).getStartLv();
		Type nextType = Type.none;
		// Picks the smallest start level strictly above the current one. For example, thresholds
		// 5, 10 and 20 with 5 last unlocked give the type at 10. On equal levels the earlier
		// constant stays, and when no level is higher the result is none.
		for (Type type : Type.values()) {
			int startLv = type.getStartLv();
			//レベルが現在のパッケージのレベルより大きく、nextTypeとしてより小さい
			if (startLv > lv && (nextType == Type.none || startLv < nextType.getStartLv())) {
				nextType = type;
			}
		}
		return nextType;
	}

	/**
	 * Counts as purchased, and so not offerable, when the type has no product id, when the id is
	 * in the server's purchasedPackages, when IapManager holds an unapplied receipt for it, or
	 * when a store purchase for it is in progress.
	 */
	private static boolean isPurchased(GameData gameData, Type targetType, IapManager iapManager) {
		final String productId = targetType.getProductId(gameData.sessionData);
		// An empty id means the fetched list has no item of this type; returning true keeps
		// getActiveType from offering it.
		if (productId.isEmpty()) {
			return true;
		}
		for (String purchasedId : gameData.sessionData.welcomePackageData.purchasedPackages) {
			if (productId.equals(purchasedId)) {
				return true;
			}
		}
		//未反映の復旧対象の購入レシートが残っていたら、購入済みとする
		if (iapManager.hasRemainingReceiptOfTargetProduct(productId)) {
			return true;
		}
		return iapManager.isProcessing(productId);
	}


	/**
	 * ローカルでのパッケージ開放処理
	 */
	public static Type checkUnlock(GameData gameData, long welcome_package_start, IapManager iapManager) {
		// The welcome_package_start argument acts as the current time. It is used both to test for
		// an active package and, on unlock, as the new window's start.
		Type active = getActiveType(gameData, welcome_package_start, iapManager);
		//アクティブなものがすでにあればおわり
		if (active != Type.none) {
			// A new window is not started while an earlier one is still open and unpurchased.
			return Type.none;
		}
		Type nextType = getNextType(gameData);
		if (nextType == Type.none) {
			return Type.none;
		}
		// The player's level must reach the next type's start level. For example, level 9 against
		// threshold 10 returns none and changes nothing.
		int lv = gameData.coreData.lv;
		if (lv < nextType.getStartLv()) {
			return Type.none;
		}
		//購入期間の開始として保存
		gameData.userData.welcome_package_start = welcome_package_start;
		//最後に開放したタイプとして保存
		gameData.userData.welcome_package_type = nextType.value;
		// Flags announcement key 2, the same key checkAnnouncing reads through isAnnouncement,
		// after the new start time and type are written; the session is then marked as having
		// modified save data.
		UserDataManager.updateAnnouncement(gameData, 2, false, 0);
		gameData.sessionData.isModifySaveData = true;
		//解放中のパッケージを返す
		return nextType;
	}

	/**
	 * True when getActiveType finds an open, unpurchased window at now.
	 */
	public static boolean canPurchase(GameData gameData, IapManager iapManager, long now) {
		final Type targetType = getActiveType(gameData, now, iapManager);
		return targetType != Type.none;
	}

	/**
	 * Unlocking is tried first, so a newly opened package is returned whatever today's
	 * announcement state is. Otherwise the active type is returned only when key 2 is due for
	 * today's date integer in tz.
	 */
	static Type checkAnnouncing(GameData gameData, IapManager iapManager, TimeZone tz, long now) {
		// 新たに開放されたものがあればそれを返す
		Type checkedType = checkUnlock(gameData, now, iapManager);
		if (checkedType != Type.none) {
			return checkedType;
		}
		// 告知対象でなければ何もしない
		int dateInt = DatetimeUtils.formatDateInt(tz, now);
		if (UserDataManager.isAnnouncement(gameData, 2, dateInt) == false) {
			return Type.none;
		}
		return getActiveType(gameData, now, iapManager);
	}

	/**
	 * Appends productId by copying purchasedPackages into an array one element longer. Duplicates
	 * are not checked, and isPurchased needs only one match.
	 */
	public static void addPurchased(GameData gameData, String productId) {
		int newLen = gameData.sessionData.welcomePackageData.purchasedPackages.length + 1;
		gameData.sessionData.welcomePackageData.purchasedPackages = Arrays
				.copyOf(gameData.sessionData.welcomePackageData.purchasedPackages, newLen);
		gameData.sessionData.welcomePackageData.purchasedPackages[newLen - 1] = productId;
	}


	//region 期間限定パッケージ 関連
	public static void fetchLimitedTime(RootStage rootStage, Runnable completion, Runnable failure) {
		// Builds the list request for this player and app version and posts it; the response
		// replaces sessionData.limitedTimePackageData.
		LimitedPackageList api = newLimitedPackageList(rootStage, completion, failure);
		rootStage.connectionManager.post(api);
	}


	/**
	 * Both callbacks are moved to the game thread, so completion and failure run on the thread
	 * that reads session data.
	 */
	private static LimitedPackageList newLimitedPackageList(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
		LimitedPackageListReq req = newLimitedPackageListReq(rootStage);
		return new LimitedPackageList("https://game-api.example/c/limited_package/list", req, rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(LimitedPackageListRes response) {
				super.onSuccess(response);

				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// Replaces the whole previous response, including limitedPackageList and
						// limitedPackageProducts, which the methods below read.
						rootStage.gameData.sessionData.limitedTimePackageData = response;
						onSuccess.run();
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] body) {
				super.onFailure(statusCode, body);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						onFailure.run();
					}
				});
			}
		};
	}

	private static LimitedPackageListReq newLimitedPackageListReq(RootStage rootStage) {
		LimitedPackageListReq req = new LimitedPackageListReq();
		req.code = rootStage.gameData.coreData.code;
		req.clientVersion = rootStage.environment.getAppVersion();
		return req;
	}


	// region 期間限定パッケージ 購入
	public static void downloadBannerImage(final RootStage rootStage, final LimitedPackage limitedPackage, final Runnable onDownloadSuccess, final Runnable onDownloadFailure) {
		// Downloads the banner for the session language into memory and caches it by package id.
		// Download callbacks run on the game thread, but the two early exits call
		// onDownloadFailure on the caller's thread.
		final GameData gameData = rootStage.gameData;
		final Environment environment = rootStage.environment;

		final String bannerImgUrl = limitedPackage.getBannerImgUrl(gameData.sessionData.lang);

		// URLが空の場合は、即終了
		if ((bannerImgUrl == null) || (bannerImgUrl.length() == 0)) {
			onDownloadFailure.run();
			return;
		}

		// URLの形式が有効でない場合は、即終了
		if (!HttpUtil.isValidUrl(bannerImgUrl)) {
			Logger.debug(String.format("Invalid banner image url for limited time package was dectected: %s", bannerImgUrl));
			onDownloadFailure.run();
			return;
		}

		final String url = bannerImgUrl;
		OnMemoryDownloader downloader = new OnMemoryDownloader(url) {
			@Override
			public void onSuccess(final byte[] bytes) {
				// A null or empty body is routed into onFailure, so the caller gets the same
				// game-thread failure callback as for an HTTP error.
				if (bytes == null || bytes.length == 0) {
					onFailure(-1001, null);
					return;
				}
				environment.runGameThread(new Runnable() {

					@Override
					public void run() {
						Logger.debug(String.format("期間限定パッケージタイトルバナーダウンロード 成功: %s", bannerImgUrl));
						// Stores the bytes under limitedPackage.id, replacing any earlier banner
						// for that id.
						addLimitedTimePackageBannerImage(gameData.sessionData, limitedPackage.id, bytes);
						onDownloadSuccess.run();
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] body) {
				environment.runGameThread(new Runnable() {

					@Override
					public void run() {
						Logger.debug(String.format("期間限定パッケージタイトルバナーダウンロード 失敗: %s", bannerImgUrl));
						onDownloadFailure.run();
					}
				});
			}
		};
		rootStage.connectionManager.post(downloader);
	}

	public static void addLimitedTimePackageBannerImage(SessionData sessionData, long limitedTimePackageID, byte[] img) {
		sessionData.limitedTimePackageBannerImages.put(limitedTimePackageID, img);
	}

	/**
	 * Called from purchaseLimitedTimePackage once a package is bought.
	 */
	public static void removeLimitedTimePackageBannerImage(SessionData sessionData, long limitedTimePackageID) {
		sessionData.limitedTimePackageBannerImages.remove(limitedTimePackageID);
	}

	public static byte[] getLimitedTimePackageBannerImage(SessionData sessionData, long limitedTimePackageID) {
		return sessionData.limitedTimePackageBannerImages.get(limitedTimePackageID);
	}

	/**
	 * Copies every fetched package into a new Array without filtering, so callers can change the
	 * returned list without changing the session list.
	 */
	public static Array<LimitedPackage> getLimitedTimePackages(SessionData sessionData) {
		Array<LimitedPackage> filtered = new Array<>();
		for (LimitedPackage limitedPackage : sessionData.limitedTimePackageData.limitedPackageList) {
			filtered.add(limitedPackage);
		}
		return filtered;
	}

	/**
	 * 期間限定パッケージ中、購入可能なものを取り出し
	 * @param gameData data
	 * @return パッケージのリスト
	 */
	public static Array<LimitedPackage> getPurchasableLimitedTimePackages(GameData gameData, IapManager iapManager) {
		// Uses the wall clock in milliseconds; the overload below takes now explicitly for the
		// same filtering.
		return getPurchasableLimitedTimePackages(gameData, System.currentTimeMillis(), iapManager);
	}

	//フィルタ条件※
	// 購入済みである
	// 期限切れで購入不可能
	// 未反映の復旧対象の購入レシートが残っている
	// 購入処理中
	static Array<LimitedPackage> getPurchasableLimitedTimePackages(GameData gameData, long now, IapManager iapManager) {
		Array<LimitedPackage> filtered = new Array<>();

		SessionData sessionData = gameData.sessionData;
		for (LimitedPackage limitedPackage : sessionData.limitedTimePackageData.limitedPackageList) {
			if (limitedPackage.isPurchased) {
				continue;
			}
			// endDate is treated as seconds and given 60 extra seconds before converting to
			// milliseconds. endDate 1,000 gives 1,060,000 ms, so the package is still listed at
			// now 1,060,000 and dropped at 1,060,001.
			long terminationTime = (limitedPackage.endDate + 60L) * 1000L;
			if (terminationTime < now) {
				continue;
			}
			// Packages with a pending store receipt or purchase are hidden, so they cannot be
			// bought again while the earlier purchase is unresolved.
			if (iapManager.hasRemainingReceiptOfLimitedPackage(limitedPackage)) {
				continue;
			}
			if (isProcessingInStore(limitedPackage, iapManager)) {
				continue;
			}
			filtered.add(limitedPackage);
		}

		return filtered;
	}

	/**
	 * Packages with value 0 or less fall through to IapManager's processing check for their
	 * productId.
	 */
	private static boolean isProcessingInStore(LimitedPackage limitedPackage, IapManager iapManager) {
		// ルビー価格のあるパッケージはストアの購入処理中かを判定しない
		if (limitedPackage.value > 0) {
			return false;
		}
		return iapManager.isProcessing(limitedPackage.productId);
	}

	/**
	 * Narrows the purchasable packages to those whose per-package announcement is due for today's
	 * date integer in timeZone, keeping the session list order.
	 */
	public static Array<LimitedPackage> getLimitedTimePackagesThatShouldAnnounce(GameData gameData, TimeZone timeZone, long now, IapManager iapManager) {
		Array<LimitedPackage> filtered = new Array<>();
		Array<LimitedPackage> packages = getPurchasableLimitedTimePackages(gameData, now, iapManager);

		int todayDate = DatetimeUtils.formatDateInt(timeZone, now);

		for (LimitedPackage limitedPackage : packages) {
			if (UserDataManager.isLimitedTimePackageAnnouncement(gameData, limitedPackage.id, todayDate) == false) {
				continue;
			}
			filtered.add(limitedPackage);
		}

		return filtered;
	}

	/**
	 * Linear search of the fetched list that returns the first package with this id, or null when
	 * none matches.
	 */
	public static LimitedPackage findLimitedPackage(GameData gameData, int packageID) {
		SessionData sessionData = gameData.sessionData;

		for (LimitedPackage limitedPackage : sessionData.limitedTimePackageData.limitedPackageList) {
			if (limitedPackage.id != packageID) {
				continue;
			}
			return limitedPackage;
		}
		return null;
	}

	/**
	 * Grants the items to the local inbox, marks the package purchased and drops its cached banner
	 * before the request is sent. These local changes stay whatever the server replies; the reply
	 * only chooses whether onSuccess or onFailure runs.
	 */
	public static void purchaseLimitedTimePackage(final RootStage rootStage, final LimitedPackage limitedPackage, final Runnable onSuccess, final Runnable onFailure) {
		addLimitedTimePackageIntoInbox(rootStage.gameData, limitedPackage);
		limitedPackage.isPurchased = true;
		removeLimitedTimePackageBannerImage(rootStage.gameData.sessionData, limitedPackage.id);

		callLimitedPackagePurchaseApi(rootStage, limitedPackage, onSuccess, onFailure);
	}

	private static void addLimitedTimePackageIntoInbox(GameData gameData, LimitedPackage lp) {
		// One inbox entry per item, all sharing an id string built from the package id.
		for (LimitedPackageItem lpi : lp.items) {
			addLimitedTimePackageItemIntoInbox(gameData, lp, lpi);
		}
	}

	/**
	 * rewardId is parsed from presentCode and is 0 when the code is null or empty; a non-numeric
	 * code makes parseInt throw NumberFormatException.
	 */
	private static void addLimitedTimePackageItemIntoInbox(GameData gameData, LimitedPackage lp, LimitedPackageItem lpi) {

		InfoData infoData = new InfoData();
		infoData.type = 14;
		infoData.id = "limited_time_package_id=" + lp.id;
		infoData.title = lp.getName(gameData.sessionData.lang);
		infoData.note = lpi.getMessage(gameData.sessionData.lang);
		infoData.rewardType = lpi.presentType;
		if ((lpi.presentCode == null) || lpi.presentCode.isEmpty()) {
			infoData.rewardId = 0;
		} else {
			infoData.rewardId = Integer.parseInt(lpi.presentCode);
		}
		infoData.rewardCount = lpi.getValue();
		// Seconds since the epoch; for example, 1,234,567 ms becomes 1,234.
		infoData.createDateTime = System.currentTimeMillis() / 1000;
		infoData.limitDateTime = 0;

		InfoManager.addLocalInfoData(gameData, infoData);
	}

	/**
	 * A null request means building the save snapshot failed; onFailure is then posted to the game
	 * thread, matching the thread of a network failure.
	 */
	private static void callLimitedPackagePurchaseApi(final RootStage rootStage, final LimitedPackage limitedPackage, final Runnable onSuccess, final Runnable onFailure) {
		LimitedPackagePurchase api = newLimitedPackagePurchase(rootStage, limitedPackage, onSuccess, onFailure);
		if (api == null) {
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					onFailure.run();
				}
			});
			return;
		}
		rootStage.connectionManager.post(api);
	}

	private static LimitedPackagePurchase newLimitedPackagePurchase(final RootStage rootStage, final LimitedPackage limitedPackage, final Runnable onSuccess, final Runnable onFailure) {
		LimitedPackagePurchaseReq req = newLimitedPackagePurchaseReq(rootStage, limitedPackage);
		if (req == null) {
			return null;
		}
		// Both server callbacks are moved to the game thread before the caller's runnables run.
		return new LimitedPackagePurchase("https://game-api.example/c/limited_package/purchase", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(LimitedPackagePurchaseRes response) {
				super.onSuccess(response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						onSuccess.run();
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] body) {
				super.onFailure(statusCode, body);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						onFailure.run();
					}
				});
			}
		};
	}

	private static LimitedPackagePurchaseReq newLimitedPackagePurchaseReq(final RootStage rootStage, final LimitedPackage limitedPackage) {
		// Fills the request with a save snapshot: a copy of core data, compressed user data,
		// compressed tiles for the current save mode, optional home data and detail lists. Returns
		// null on any IOException while building it.
		LimitedPackagePurchaseReq req = new LimitedPackagePurchaseReq();
		final GameData gameData = rootStage.gameData;

		req.code = gameData.coreData.code;
		req.packageId = limitedPackage.id;
		// ルビーを減算
		ApiCause cause = new ApiCause(ApiCause.CauseType.LIMITED_TIME_PURCHASED, "limited_time_package_id=" + limitedPackage.id);
		cause.id = String.valueOf(limitedPackage.id);
		// Ruby is subtracted before userData is serialized below, so the uploaded user data
		// carries the reduced balance. For example, value 50 lowers ruby by 50, and value 0 leaves
		// it unchanged.
		UserDataManager.addRuby(rootStage.gameData, -limitedPackage.value, cause);

		req.uuid = gameData.localSaveData.uuid;
		req.clientVersion = rootStage.environment.getAppVersion();
		req.targetType = rootStage.environment.getOS();
		// device_time is stamped before the CoreData copy, so the snapshot carries the send time.
		gameData.coreData.device_time = System.currentTimeMillis();
		req.coreData = new CoreData(gameData.coreData);

		ObjectMapper om = new ObjectMapper();
		try {
			// save_version is set on the live userData before serialization, so the compressed
			// JSON includes it.
			gameData.userData.save_version = rootStage.environment.getAppVersion();
			req.userData = ZlibUtils.deflate(om.writeValueAsString(gameData.userData).getBytes(ApiConstants.UTF8));
		} catch (IOException e) {
			Logger.debug("userData parse error:", e);
			return null;
		}
		try {
			SaveDataManager saveDataManager = rootStage.saveDataManager;
			String json = saveDataManager.tileDataToJson(saveDataManager.getCurrentSaveTargetTiles(gameData));
			int saveMode = saveDataManager.getCurrentSaveMode(gameData);
			// Mode 0 fills tiles and mode 1 fills islandTiles. Any other mode throws
			// IllegalStateException, which the IOException handler does not catch, so it reaches
			// the caller.
			if (saveMode == 0) {
				req.tiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
			} else if (saveMode == 1) {
				req.islandTiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
			} else {
				throw new IllegalStateException("WelcomePackageManager:不正なセーブモード");
			}
			req.saveMode = saveMode;
			Logger.debug("LimitedPackagePurchase:saveMode=" + saveMode);
		} catch (IOException e) {
			Logger.debug(e.toString());
			return null;
		}

		// homeData is optional; when it is null, req.homeData is left unset.
		if (gameData.homeData != null) {
			try {
				req.homeData = ZlibUtils.deflate(
						rootStage.saveDataManager.homeDataToJson(gameData.homeData).getBytes(ApiConstants.UTF8));
			} catch (IOException e) {
				Logger.debug("convert error homeData:", e);
				return null;
			}
		}

		req.details = SaveDataManager.getApiDetailsCopy(gameData);
		req.couponDetails = SaveDataManager.getCouponDetailsCopy(gameData);
		req.videoWatchHistories = SaveDataManager.getVideoWatchHistoriesCopy(gameData);

		return req;
	}

	/**
	 * Accessor pair for the session announce flag; setLimitedPackageAnnouncing is its only writer
	 * in this class.
	 */
	public static boolean shouldAnnounceLimitedPackage(SessionData sessionData) {
		return sessionData.shouldAnnounceLimitedTimePackage;
	}

	public static void setLimitedPackageAnnouncing(SessionData sessionData, boolean shouldAnnounce) {
		sessionData.shouldAnnounceLimitedTimePackage = shouldAnnounce;
	}

	/**
	 * Sets isSuspensionSaveData, and completePackagePurchase clears it. A repeat call while the
	 * flag is set only logs, so calling it twice has no further effect.
	 */
	public static void startLimitedTimePackagePurchase(RootStage rootStage) {
		if (rootStage.gameData.sessionData.isSuspensionSaveData) {
			Logger.debug("期間限定パッケージの告知ダイアログ表示開始。すでにセーブデータ送信停止済み");
			return;
		}
		rootStage.gameData.sessionData.isSuspensionSaveData = true;
		Logger.debug("期間限定パッケージの告知ダイアログ表示開始。セーブデータ送信停止");
	}

	/**
	 * Clears the flag set by startLimitedTimePackagePurchase, and only logs when it is already
	 * clear.
	 */
	public static void completePackagePurchase(RootStage rootStage) {
		if (rootStage.gameData.sessionData.isSuspensionSaveData == false) {
			Logger.debug("期間限定パッケージの告知ダイアログ表示終了。すでにセーブデータ送信再開済み");
			return;
		}
		rootStage.gameData.sessionData.isSuspensionSaveData = false;
		Logger.debug("期間限定パッケージの告知ダイアログ表示終了。セーブデータ送信再開");
	}

	// endregion

	// region 有効期限付きスペシャルチケット
	public static Array<SPTicketModel> getEnabledSPTickets(GameData gameData, int targetPackageID) {
		// Uses the current wall-clock time in milliseconds.
		return getEnabledSPTickets(gameData, targetPackageID, System.currentTimeMillis());
	}

	/**
	 * Returns an empty array for an unknown package id, and the manager's result as-is when no
	 * ticket is enabled at now. Otherwise it returns only the enabled tickets that the package
	 * grants.
	 */
	public static Array<SPTicketModel> getEnabledSPTickets(GameData gameData, int targetPackageID, long now) {
		LimitedPackage limitedPackage = findLimitedPackage(gameData, targetPackageID);
		if (limitedPackage == null) {
			return new Array<>();
		}

		Array<SPTicketModel> enabledSPTickets = SPTicketManager.getEnabledSPTickets(gameData.sessionData, now);
		if (enabledSPTickets.size == 0) {
			return enabledSPTickets;
		}

		Array<SPTicketModel> filtered = new Array<>();
		for (SPTicketModel spTicket : enabledSPTickets) {
			if (containsSPTicket(limitedPackage, spTicket) == false) {
				continue;
			}
			filtered.add(spTicket);
		}

		return filtered;
	}

	private static boolean containsSPTicket(LimitedPackage limitedPackage, SPTicketModel spTicket) {
		// A ticket matches when an item has the ticket present type, its presentCode parses to the
		// ticket's itemId, and its value is nonzero. presentCode must be numeric for such items,
		// or parseInt throws.
		for (LimitedPackageItem lpi : limitedPackage.items) {
			if (lpi.presentType != 19) { // PRESENT_TYPE_SP_TICKET
				continue;
			}

			int ticketID = Integer.parseInt(lpi.presentCode);
			if (ticketID != spTicket.itemId) {
				continue;
			}

			if (lpi.value == 0) {
				continue;
			}

			return true;
		}
		return false;
	}
	// endregion

    public static Array<String> getLimitedTimePackageProductIds(SessionData sessionData) {
        // A null products list gives an empty array, and entries with an empty product_id are
        // skipped.
        List<LimitedPackageProduct> products = sessionData.limitedTimePackageData.limitedPackageProducts;
        if (products == null) {
            return new Array<>();
        }
        Array<String> productIds = new Array<>();
        for (LimitedPackageProduct product : products) {
            if (product.product_id.isEmpty()) {
                continue;
            }
            productIds.add(product.product_id);
        }
        return productIds;
    }

	/**
	 * Maps productId to packageID in user data for the first fetched package with this id and a
	 * non-empty productId; markLimitedTimePackageAsPurchased reads that map later.
	 * isModifySaveData is set even when no package matches.
	 */
	public static void reserveLimitedTimePackage(GameData gameData, int packageID) {
		final SessionData sessionData = gameData.sessionData;
		sessionData.isModifySaveData = true;

		for (LimitedPackage limitedPackage : sessionData.limitedTimePackageData.limitedPackageList) {
			if (limitedPackage.productId.isEmpty()) {
				continue;
			}
			if (limitedPackage.id != packageID) {
				continue;
			}
			// A second reservation for the same productId overwrites the earlier package id.
			gameData.userData.reserved_limited_time_packages.put(limitedPackage.productId, packageID);
			break;
		}
	}

	public static Integer findReservedLimitedTimePackageId(GameData gameData, String productId) {
		return gameData.userData.reserved_limited_time_packages.get(productId);
	}

	/**
	 * Finds the package reserved for productId and sets isPurchased on it in session data. It
	 * returns silently when there is no reservation or the package is not in the fetched list, and
	 * the reservation entry itself is kept.
	 */
	public static void markLimitedTimePackageAsPurchased(GameData gameData, String productId) {
		Integer id = findReservedLimitedTimePackageId(gameData, productId);
		if (id == null) {
			return;
		}

		LimitedPackage limitedPackage = findLimitedPackage(gameData, id);
		if (limitedPackage == null) {
			return;
		}

		limitedPackage.isPurchased = true;
	}

	//endregion
}
