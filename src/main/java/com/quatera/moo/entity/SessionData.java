/*
 * Runtime state kept outside the save records, with no Jackson annotations: screens and API code
 * read and write its public fields directly. clear resets only some fields, replacing some
 * containers with new instances and emptying others in place. Other fields, such as the scales,
 * crypto key, session id, follower lists and move grids, keep their values through clear. Two
 * placement grids come from static map data: setupMove fills move, and setupNyoroMove builds
 * nyoroMove when called, with hasSetupNyoroMove telling whether it exists yet.
 */
package com.quatera.moo.entity;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.api.campaign.model.BonusRes;
import com.quatera.moo.api.campaign.model.SaleRes;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.api.event.model.EventRes;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.help.model.GrokeEventHelp;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListRes;
import com.quatera.moo.api.loginbonus.model.LoginBonus;
import com.quatera.moo.api.mailbox.model.Mailbox;
import com.quatera.moo.api.partycampaign.model.PartyCampaignRes;
import com.quatera.moo.api.ranking.model.BorderRanker;
import com.quatera.moo.api.ranking.model.Ranker;
import com.quatera.moo.api.ranking.model.RankingEventRes;
import com.quatera.moo.api.social.model.Friend;
import com.quatera.moo.api.social2.model.SocialUser;
import com.quatera.moo.api.ticket.model.TicketHistoryData;
import com.quatera.moo.api.user.model.WelcomePackageRes;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.remotedata.RubyHolder;
import com.quatera.moo.entity.staticdata.MapData;
import com.quatera.moo.entity.staticdata.MapDataHolder;
import com.quatera.moo.entity.staticdata.NyoroMapData;
import com.quatera.moo.entity.staticdata.NyoroMapDataHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.MoominValleyLayoutSaveDataManager;
import com.quatera.moo.logic.NyoroIslandLayoutSaveDataManager;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketsModel;
import com.quatera.moo.scene.social2.Social2UserDBProxy;

import java.util.ArrayList;

public class SessionData {
			public Lang lang = Lang.NONE;
	public long lastMillisToSendSavedataSuccess = 0;//MBPに保存データを送信成功した時間
	public boolean isSuspensionSaveData;//セーブを中断する状態
	public int saveMode;
	public boolean isModifySaveData;//保存データが変更されたかどうか

	public float farmScale = 1f;
	public float homeScale = 1f;
	public float homeCreateScroll;
			public float nyoroIslandScale = 0.58f;
	public boolean isShowDecoTypeWindow; //デコのタイプ変更画面を出したかどうか

	public long pauseTime = -1;

	// [y][x]
	public final int[][] move = new int[54][114];
			/**
			 * Null until setupNyoroMove allocates it; check with hasSetupNyoroMove before
			 * indexing, as [y][x].
			 */
			public int[][] nyoroMove;

	/**
	 * These are ordered libGDX Arrays with a typed backing array. clear locks each one while
	 * emptying it, so other code that uses them across threads should lock the same object.
	 */
	public final Array<ApiDetail> apiDetails = new Array<>(true, 32, ApiDetail.class);
	public final Array<CouponDetail> couponDetails = new Array<>(true, 32, CouponDetail.class);
	public final Array<VideoWatchHistory> videoWatchHistories = new Array<>(true, 4, VideoWatchHistory.class);

	public byte[] cryptoKey;
	public String sessionId;
	public RubyHolder rubyHolder = new RubyHolder();

	public final ObjectMap<String, String> priceStrings = new ObjectMap<>(16);

	/**
	 * Private so that every change goes through setFarmMode, which logs the new mode.
	 */
	private FarmMode farmMode = FarmMode.NORAML;

	public final Array<Mailbox> mailList = new Array<>();
	/**
	 * These stay null until assigned, and clear does not reset them.
	 */
	public com.badlogic.gdx.utils.Array<String> followerCodeArray = null;
	public com.badlogic.gdx.utils.Array<String> followingCodeArray = null;

			public com.badlogic.gdx.utils.Array<String> followerCodeArray2 = null;
			public Social2UserDBProxy social2UserDBProxy;

	public String minimumVersion;
	public int updateIntervalSec = 30;
	public long last_login;
	public long created_time;
	public int shopTab = 0;
	public IntFloatMap shopScroll = new IntFloatMap(6);
	public Array<Roulette> rouletteList = new Array<Roulette>(true, 4, Roulette.class);

	public SaleRes sale = new SaleRes();
	public BonusRes purchaseBonus = new BonusRes();
	public byte[] purchaseBonusImage;

	public boolean isUsingPartyCompornent = false;

	public boolean hasReceivableEventPoint;

	public TicketHistoryData[] ticketHistoriesCache;

	public EventRes eventData = new EventRes();
	public byte[] eventImage;

	public RankingEventRes rankingEvent = new RankingEventRes();;
	public Ranker[] rankers;
	public Ranker[] rankersFriend;
	public BorderRanker[] rankersBorder;
	public int rankingEventRank = 0;
	public int rankingEventResultPoint = 0;
	public boolean isRankingEventPopup = false;
	public boolean rewardBannerShown;
	public boolean rankingEventReceived;
	public int rankingEventShellMilestoneCheckCount;
			public Array<Friend> friendList = new Array<>();
	public Array<Friend> friendRequestList = new Array<>();
	public int newFriendRequestCount = 0;
	public int tokenStatus = -1;

	public boolean sceneAdventure = false;

	public int homeStorageTab = 0;
	public IntFloatMap homeStorageScroll = new IntFloatMap(5);

	/**
	 * The first constructor argument is false, so this Array is unordered; a libGDX removal may
	 * move the last element into the freed slot.
	 */
	public Array<AssetInfo> assetInfoList = new Array<>(false, 8, AssetInfo.class);

	public WelcomePackageRes welcomePackageData = new WelcomePackageRes();

	public Array<CoordinatePack> coordinatePacks = new Array<>(true, 4, CoordinatePack.class);

	public GrokeEventRes grokeEvent = new GrokeEventRes();
			public Cargo grokeRequiringCargo = null;
	public byte[] grokeEventImage = null;
	public ObjectMap<String, SocialUser> userCache = new ObjectMap<>();

			public GrokeEventHelp[] socialUserHelpState = null;
	public boolean shouldShowGrokeEvent;
			public long lastFollowedTimeInCurrentFetchedUsers;

			public Array<LoginBonus> loginBonuses = new Array<>();
			public LongMap<byte[]> loginBonusImages = new LongMap<>();
			public LimitedPackageListRes limitedTimePackageData;
			public LongMap<byte[]> limitedTimePackageBannerImages = new LongMap<>();
			public boolean shouldAnnounceLimitedTimePackage = true;

	public SPTicketsModel spTicketsModel = new SPTicketsModel();

			/**
			 * Null until assigned; clearDecoLayoutThumbImage resets both of these, and clear does
			 * not.
			 */
			public Array<MoominValleyLayoutSaveDataManager.MoominValleyLayoutSaveData> moominValleylayoutDatas = null;
			public Array<NyoroIslandLayoutSaveDataManager.NyoroIslandLayoutSaveData> nyoroIslandLayoutDatas = null;

	public PartyCampaignRes partyCampaign;

	public boolean unlockedBingoInCurrentSession;

			public String nextReceiptIdForDebug = "";

	/**
	 * Stores the mode and writes it to the debug log.
	 */
	public void setFarmMode(FarmMode farmMode) {
		this.farmMode = farmMode;
		Logger.debug("farm mode:" + farmMode);
	}

	public FarmMode getFarmMode() {
		return farmMode;
	}

	/**
	 * Resets the per-session lists, flags and caches. Some fields, such as mailList and
	 * friendList, are emptied in place, so existing references see them become empty. Others, such
	 * as grokeEvent, loginBonuses and spTicketsModel, get new objects, so references taken earlier
	 * still point to the old data.
	 */
	public void clear() {
		lastMillisToSendSavedataSuccess = 0;
		isSuspensionSaveData = false;
		saveMode = 0;
		mailList.clear();
		rouletteList.clear();
		hasReceivableEventPoint = false;
		shopTab = 0;
		shopScroll.clear();
		isUsingPartyCompornent = false;
		tokenStatus = -1;
		// Resets to the same 0.58 as the field's initial value; farmScale and homeScale are not
		// reset here.
		nyoroIslandScale = 0.58f;
		{
			friendList.clear();
			friendRequestList.clear();
			newFriendRequestCount = 0;
		}
		homeStorageTab = 0;
		homeStorageScroll.clear();
		synchronized (apiDetails) {
			apiDetails.clear();
		}
		synchronized (couponDetails) {
			couponDetails.clear();
		}
		synchronized (videoWatchHistories) {
			videoWatchHistories.clear();
		}
		ticketHistoriesCache = null;
		clearPurchaseBonus();
		assetInfoList.clear();
		rankingEventShellMilestoneCheckCount = 0;
		grokeEvent = new GrokeEventRes();
		grokeRequiringCargo = null;
		grokeEventImage = null;
		socialUserHelpState = null;
		social2UserDBProxy = null;
		shouldShowGrokeEvent = false;
		minimumVersion = "";
		loginBonuses = new Array<>();
		loginBonusImages = new LongMap<>();
		// After clear this is a non-null object with an empty list, whereas before the first clear
		// the field is null.
		limitedTimePackageData = new LimitedPackageListRes();
		limitedTimePackageData.limitedPackageList = new ArrayList<>();
		limitedTimePackageBannerImages = new LongMap<>();
		shouldAnnounceLimitedTimePackage = true;
		spTicketsModel = new SPTicketsModel();
		partyCampaign = null;
		unlockedBingoInCurrentSession = false;
		nextReceiptIdForDebug = "";
	}

	public void clearDecoLayoutThumbImage() {
		moominValleylayoutDatas = null;
		nyoroIslandLayoutDatas = null;
	}

	/**
	 * For each static map entry, writes its placement_type at move[y][x] and skips entries outside
	 * 0..113 for x and 0..53 for y. For example, x=10, y=5 sets move[5][10], while x=114 is
	 * ignored. The array is not reset first, so cells with no entry keep their earlier value.
	 */
	public void setupMove() {
		for (MapData e : MapDataHolder.INSTANCE.findAll()) {
			int y = e.y_position;
			int x = e.x_position;

			if (0 <= x && x < 114 && 0 <= y && y < 54) {
				this.move[y][x] = e.placement_type;
			}
		}
	}

			public boolean hasSetupNyoroMove() {
				return nyoroMove != null;
			}

			/**
			 * Allocates a new 132×168 grid on every call, dropping any earlier values, then fills
			 * it the same way as setupMove, with x below 168 and y below 132.
			 */
			public void setupNyoroMove() {
				// [y][x]
				nyoroMove = new int[132][168];
				for (NyoroMapData e : NyoroMapDataHolder.INSTANCE.findAll()) {
					int y = e.y_position;
					int x = e.x_position;

					if (0 <= x && x < 168 && 0 <= y && y < 132) {
						nyoroMove[y][x] = e.placement_type;
					}
				}
			}

	/**
	 * Drops the bonus image and swaps in a new empty bonus response; clear also calls this.
	 */
	public void clearPurchaseBonus() {
		purchaseBonusImage = null;
		purchaseBonus = new BonusRes();
	}

}
