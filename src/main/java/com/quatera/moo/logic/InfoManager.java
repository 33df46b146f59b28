/*
 * Turns the player's inbox into InfoData entries, grants their rewards to the local game state,
 * and tells the server which mailbox coupons were claimed. createInfoList joins locally stored
 * entries with session mailbox coupons. receiveAll and the receivePurchased/receive*Decos helpers
 * apply rewards at once, then sendReceiveRequest posts the claimed coupon ids together with a
 * compressed snapshot of the save data. Server replies come back on the game thread, where claimed
 * mail is dropped from sessionData.mailList. The inbox meta data (known_server_coupon_count,
 * has_checked_current_inbox_state) drives the unread state, and every change to saved data also
 * sets sessionData.isModifySaveData.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.coupon.CouponHistory;
import com.quatera.moo.api.coupon.model.CouponHistoryData;
import com.quatera.moo.api.coupon.model.CouponHistoryReq;
import com.quatera.moo.api.coupon.model.CouponHistoryRes;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.api.mailbox.MailRead;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.api.mailbox.model.MailReadReq;
import com.quatera.moo.api.mailbox.model.MailReadRes;
import com.quatera.moo.api.mailbox.model.Mailbox;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.CouponDetail;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.staticdata.BingoQuest;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.info.model.InfoModel;
import com.quatera.moo.scene.ranking.RankingEventScene;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds only static methods; the private constructor blocks instances.
 */
public class InfoManager {

    private InfoManager() {
    }

    /**
     * Same as the two-argument form with unknown SP tickets filtered out, which is what the badge
     * count uses.
     */
    public static Array<InfoData> createInfoList(GameData gameData) {
        return createInfoList(gameData, true);
    }

    /**
     * Local entries come first, then one entry per mailbox coupon, so the order reflects source
     * rather than date. The result is a new Array, but it holds the same local InfoData objects,
     * so changing them changes the saved data.
     */
    public static Array<InfoData> createInfoList(GameData gameData, boolean filterUnknownSpTickets) {
        final Array<InfoData> infoDatas = new Array<>();
        for (final InfoData infoData : gameData.userData.local_info_data) {
            // An SP ticket entry is skipped when SPTicketManager can't resolve its rewardId in
            // this session.
            if (filterUnknownSpTickets && isUnknownSPTicket(gameData.sessionData, infoData)) continue;
            infoDatas.add(infoData);
        }
        for (final Mailbox mailbox : gameData.sessionData.mailList) {
            final InfoData mailInfoData = toInfoData(gameData, mailbox.coupon);
            if (filterUnknownSpTickets && isUnknownSPTicket(gameData.sessionData, mailInfoData)) continue;
            infoDatas.add(mailInfoData);
        }
        return infoDatas;
    }

    /**
     * Any other reward type is never treated as unknown.
     */
    private static boolean isUnknownSPTicket(SessionData sessionData, InfoData infoData) {
        if (infoData.rewardType != InfoData.RewardType.SP_TICKET) return false;
        return SPTicketManager.getSPTicket(sessionData, infoData.rewardId) == null;
    }

    /**
     * Each converted entry is a new object marked SERVER, which is what routes it to the mail-read
     * request in receiveAll. Title and note follow the session language.
     */
    private static InfoData toInfoData(GameData gameData, Coupon coupon) {
        final InfoData infoData = new InfoData();
        infoData.id = coupon.id;
        infoData.type = InfoData.Type.SERVER;
        infoData.title = coupon.getTitle(gameData.sessionData.lang);
        infoData.note = coupon.getMessage(gameData.sessionData.lang);
        infoData.rewardType = coupon.presentType;
        // A presentCode that doesn't parse as an int leaves rewardId at InfoData's default instead
        // of throwing.
        if (isNumber(coupon.presentCode)) {
            infoData.rewardId = Integer.parseInt(coupon.presentCode);
        }
        // The cast narrows the coupon value to int.
        infoData.rewardCount = (int) coupon.value;
        infoData.createDateTime = coupon.startDate;
        infoData.limitDateTime = coupon.endDate;
        infoData.reasonCode = coupon.reasonCode;
        infoData.orderId = coupon.orderId;

        return infoData;
    }

    /**
     * A new local entry also clears the "inbox checked" flag, so the player sees it as unread.
     */
    public static void addLocalInfoData(GameData gameData, InfoData infoData) {
        gameData.userData.local_info_data.add(infoData);
        uncheckUserInboxCheckState(gameData);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Before the entry is removed, an id such as "col:7" gives collection id 7, which is reported
     * to CollectionManager; ids that don't split into exactly two parts with a numeric second part
     * are skipped. The save is marked dirty even when the list is empty.
     */
    private static void removeLocalInfoData(GameData gameData, Array<InfoData> removeInfoDatas) {
        for (final InfoData info : removeInfoDatas) {
            if (info.id != null) {
                final int id = getCollectionId(info.id);
                if (id != -1) {
                    CollectionManager.receiveFromInfo(gameData, id);
                }
            }
            // Entries that aren't in local_info_data are passed over without error.
            if (gameData.userData.local_info_data.contains(info)) {
                gameData.userData.local_info_data.remove(info);
            }
        }
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Any exception counts as not a number, so null, "", "1.5" and values outside int range all
     * return false.
     */
    private static boolean isNumber(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "a:12" gives 12; "12", "a:b" and "a:1:2" give -1, the no-id sentinel checked by the caller.
     */
    private static int getCollectionId(String id) {
        final String[] splited = id.split(":");
        if (splited.length == 2 && isNumber(splited[1])) {
            return Integer.parseInt(splited[1]);
        }
        return -1;
    }

    /**
     * Every entry is granted locally before anything is sent, so local state changes even if the
     * later request fails. Entries then split by type: SERVER entries need a mail-read request,
     * the others are removed from local storage at once. With no remote entries the callback runs
     * synchronously on the caller's thread; otherwise it runs later on the game thread.
     */
    public static void receiveAll(RootStage rootStage, FarmScene farmScene, Array<InfoData> rewardInfo, boolean saveCouponHistory, Array<InfoData> currentReceiveInfoDatas, InfoCallback callback) {
        // サーバとAPIで通信するもの
        final Array<InfoData> remoteInfoDatas = new Array<>(InfoData.class);
        // サーバとAPIをしないもの
        final Array<InfoData> localInfoDatas = new Array<>(InfoData.class);

        for (final InfoData infoData : rewardInfo) {
            addInfoDataItem(rootStage, farmScene, infoData, saveCouponHistory, currentReceiveInfoDatas);
            if (isRemoteInfoData(infoData)) {
                remoteInfoDatas.add(infoData);
            } else {
                localInfoDatas.add(infoData);
            }
        }

        // Local entries are removed even when the server request is later refused.
        removeLocalInfoData(rootStage.gameData, localInfoDatas);
        if (remoteInfoDatas.size > 0) {
            sendReceiveRequest(rootStage, remoteInfoDatas, callback);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * One entry, through the same path as receiveAll, with its coupon history recorded.
     */
    public static void receive(RootStage rootStage, FarmScene farmScene, InfoData infoData, InfoCallback callback) {
        receiveAll(rootStage, farmScene, Array.with(infoData), true, null, callback);
    }

    /**
     * Records coupon history where needed, then changes the game state according to rewardType;
     * the cause type for the ApiCause comes from reasonCode. Reward types that no case lists
     * change nothing here.
     */
    private static void addInfoDataItem(RootStage rootStage, FarmScene farmScene, InfoData infoData, boolean saveCouponHistory, Array<InfoData> currentReceiveInfoDatas) {
        final ApiCause.CauseType causeType = getCauseType(infoData.reasonCode);

        if (saveCouponHistory) {
            // currentReceiveInfoDatas is matched by identity. Entries already in it are left out
            // of the history and only logged, with one message for SP tickets and another for
            // every other type.
            if (currentReceiveInfoDatas != null && currentReceiveInfoDatas.contains(infoData, true)) {
                if (infoData.rewardType == InfoData.RewardType.SP_TICKET) {
                    Logger.debug("SPチケットの履歴記録除外(期限切れによる自動変換検知)");
                } else {
                    Logger.debug("***********予期せず記録されない受信履歴***********" + "\n rewardType:" + infoData.rewardType);
                }
            } else {
                // Icons are left out here because case 16 records them itself, and only when the
                // icon is new.
                if (infoData.rewardType != InfoData.RewardType.ICON) {
                    SaveDataManager.addCouponDetails(rootStage.gameData, createCouponHistoryDataOf(infoData));
                }
            }
        }

        switch (infoData.rewardType) {
            case 2:
                UserDataManager.addXp(rootStage.gameData, infoData.rewardCount, new ApiCause(causeType, "coupon_id=" + infoData.id));
                break;
            case 3:
                UserDataManager.addShell(rootStage.gameData, infoData.rewardCount, new ApiCause(causeType, "coupon_id=" + infoData.id));
                // Shell rewards also advance the SHELL ranking milestone; the lambda opens the
                // ranking event scene when the milestone asks for it.
                RankingEventManager.addMilestoneProgress(rootStage.gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0, infoData.rewardCount, () ->
                        new RankingEventScene(rootStage, farmScene, RankingEventManager.RankingEventStatus.EVENT).showQueue());
                break;
            case 4:
                // For reasonCode 4 (the RUBY_SHOP cause) the purchase orderId is attached to the
                // ApiCause as its id; other ruby grants carry only the coupon id.
                if (infoData.reasonCode == 4) {
                    final ApiCause apiCause = new ApiCause(causeType, "coupon_id=" + infoData.id);
                    apiCause.id = infoData.orderId;
                    UserDataManager.addRuby(rootStage.gameData, infoData.rewardCount, apiCause);
                } else {
                    UserDataManager.addRuby(rootStage.gameData, infoData.rewardCount, new ApiCause(causeType, "coupon_id=" + infoData.id));
                }
                break;
            case 6:
                // The deco is flagged as new, stored, marked collected, and counted toward the
                // DECO bingo quest by rewardCount.
                UserDataManager.updateLockedNewDecos(rootStage.gameData, infoData.rewardId);
                UserDataManager.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                CollectionManager.setRouletteDecoCollected(rootStage.gameData, infoData.rewardId);
                BingoManager.addCount(rootStage.gameData, BingoQuest.QuestType.DECO, infoData.rewardCount);
                break;
            case 11:
                UserDataManager.addTicket(rootStage.gameData, TicketType.roulette, infoData.rewardCount, new ApiCause(causeType, "coupon_id=" + infoData.id));
                break;
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 17:
            case 18:
            case 19:
            case 20:
                // These reward types go into the warehouse together with the cause type from
                // reasonCode.
                WarehouseManager.addWarehouse(rootStage.gameData, infoData.rewardId, infoData.rewardCount, causeType);
                break;
            case 13:
                // Home decos are stored, marked purchased and added to the new-deco list; this
                // reads homeData without a null check, although sendReceiveRequest does check it.
                HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                CollectionManager.setHomePurchased(rootStage.gameData, HomeHolder.INSTANCE.findById(infoData.rewardId));
                rootStage.gameData.homeData.new_home_deco.add(infoData.rewardId);
                break;
            case 14:
                HomeDataManager.HomeBgStrage.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                CollectionManager.setHomeBgPurchased(rootStage.gameData, HomeBgHolder.INSTANCE.findById(infoData.rewardId));
                rootStage.gameData.homeData.new_home_bg_deco.add(infoData.rewardId);
                break;
            case 15:
                UserDataManager.updateNewSquareDecos(rootStage.gameData, infoData.rewardId);
                SquareDecoManager.addSquareDecoWarehouse(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                BingoManager.addCount(rootStage.gameData, BingoQuest.QuestType.DECO, infoData.rewardCount);
                break;
            case 16:
                // The exchange is computed before addIcon, because the public overload asks
                // whether the icon is owned; computing it afterward would treat the first copy as
                // a duplicate too.
                final InfoData exchangedInfoData = createExchangedIconInfoData(rootStage.gameData, infoData.rewardId, infoData);
                if (!ProfileManager.hasIcon(rootStage.gameData, infoData.rewardId)) {
                    ProfileManager.addIcon(rootStage.gameData, infoData.rewardId);
                    if (saveCouponHistory) {
                        SaveDataManager.addCouponDetails(rootStage.gameData, createCouponHistoryDataOf(infoData));
                    }
                }
                if (exchangedInfoData != null) {
                    // The converted reward runs through this same method, so it is granted and
                    // recorded with the same history rules.
                    addInfoDataItem(rootStage, farmScene, exchangedInfoData, saveCouponHistory, currentReceiveInfoDatas);
                }
                break;
        }
    }

    /**
     * receivedAt is in whole seconds, and rewardId is stored as a decimal string.
     */
    private static CouponDetail createCouponHistoryDataOf(InfoData infoData) {
        final CouponDetail historyData = new CouponDetail();
        historyData.presentType = infoData.rewardType;
        historyData.presentId = String.valueOf(infoData.rewardId);
        historyData.presentCount = infoData.rewardCount;
        historyData.title = infoData.title;
        historyData.message = infoData.note;
        historyData.receivedAt = System.currentTimeMillis() / 1000;
        return historyData;
    }

    /**
     * Ownership is read from the current profile, so it can't see other copies of the same icon in
     * a batch; getExchangeResultInfoDatas handles that case.
     */
    public static InfoData createExchangedIconInfoData(GameData gameData, int iconId, InfoData infoData) {
        return createExchangedIconInfoData(gameData, iconId, infoData, ProfileManager.hasIcon(gameData, iconId));
    }

    /**
     * Turns extra copies of an icon into the icon's exchange item. When the icon is already owned,
     * every copy converts; otherwise one copy is kept as the icon. Example with rewardCount 3 and
     * exchange_item_amount 10: owned gives 30, not owned gives (3-1)*10 = 20. A single unowned
     * copy gives 0 and returns null, as do non-icon entries and unknown icon ids.
     */
    private static InfoData createExchangedIconInfoData(GameData gameData, int iconId, InfoData originalInfoData,
                                                        boolean hasIcon) {
        if (originalInfoData.rewardType != InfoData.RewardType.ICON) return null;
        final Icon icon = IconHolder.INSTANCE.findById(iconId);
        if (icon == null) return null;

        final InfoData exchangedInfoData = new InfoData();
        // The id and type are copied, so the exchanged entry counts as remote or local just like
        // the original.
        exchangedInfoData.type = originalInfoData.type;
        exchangedInfoData.id = originalInfoData.id;
        exchangedInfoData.rewardType = icon.exchange_item_type;
        exchangedInfoData.rewardId = icon.exchange_item_id;
        if (hasIcon) {
            exchangedInfoData.rewardCount = originalInfoData.rewardCount * icon.exchange_item_amount;
        } else {
            exchangedInfoData.rewardCount = (originalInfoData.rewardCount - 1) * icon.exchange_item_amount;
        }
        if (exchangedInfoData.rewardCount == 0) return null;

        exchangedInfoData.createDateTime = originalInfoData.createDateTime;
        exchangedInfoData.limitDateTime = originalInfoData.limitDateTime;
        exchangedInfoData.reasonCode = originalInfoData.reasonCode;
        exchangedInfoData.orderId = originalInfoData.orderId;

        exchangedInfoData.title = LocalizeHolder.INSTANCE.getText("in_rh_text5", String.valueOf(icon.icon_priority));
        // Built after rewardType, rewardId and rewardCount are set, because the name is read from
        // exchangedInfoData.
        exchangedInfoData.note = LocalizeHolder.INSTANCE.getText("in_rh_text6", InfoModel.getName(exchangedInfoData, gameData.sessionData.lang),
                String.valueOf(exchangedInfoData.rewardCount));
        return exchangedInfoData;
    }

    /**
     * Predicts, for display, the exchanged entry that each icon in a batch will produce, keyed by
     * the original entry. Entries with no exchange are absent from the map.
     */
    public static ObjectMap<InfoData, InfoData> getExchangeResultInfoDatas(GameData gameData, Array<InfoData> rewardInfoDatas) {
        final ObjectMap<InfoData, InfoData> result = new ObjectMap<>();
        final IntSet havingIconIds = getHavingIconIds(gameData, rewardInfoDatas);
        for (final InfoData infoData : rewardInfoDatas) {
            if (infoData.rewardType != InfoData.RewardType.ICON) continue;

            final int iconId = infoData.rewardId;
            final InfoData exchangedInfoData = createExchangedIconInfoData(gameData, iconId, infoData, havingIconIds.contains(iconId));
            if (exchangedInfoData != null) {
                result.put(infoData, exchangedInfoData);
            }
            // Adding the id after the first copy makes later copies of the same icon in the batch
            // count as owned. For two unowned copies of count 1, the first maps to nothing and the
            // second to one full exchange.
            havingIconIds.add(iconId);
        }
        return result;
    }

    /**
     * Gathers the icon ids in the batch that the profile already holds.
     */
    private static IntSet getHavingIconIds(GameData gameData, Array<InfoData> rewardInfoDatas) {
        final IntSet havingIconIds = new IntSet();
        for (final InfoData infoData : rewardInfoDatas) {
            if (infoData.rewardType != InfoData.RewardType.ICON) continue;
            final int iconId = infoData.rewardId;
            if (ProfileManager.hasIcon(gameData, iconId)) {
                havingIconIds.add(iconId);
            }
        }
        return havingIconIds;
    }

    /**
     * Any reason code not listed falls back to COUPON.
     */
    private static ApiCause.CauseType getCauseType(int reasonCode) {
        switch (reasonCode) {
            case 4:
                return ApiCause.CauseType.RUBY_SHOP;
            case 8:
                return ApiCause.CauseType.WELCOME_PACKAGE;
            case 11:
                return ApiCause.CauseType.START_DASH_LOGIN_BONUS;
            case 12:
                return ApiCause.CauseType.BINGO;
            case 13:
                return ApiCause.CauseType.LIMITED_TIME_PURCHASED;
            case 14:
                return ApiCause.CauseType.SDECO_TICKET_EXCHANGE;
            default:
                return ApiCause.CauseType.COUPON;
        }
    }

    /**
     * Only SERVER entries need the server to confirm the claim.
     */
    private static boolean isRemoteInfoData(InfoData infoData) {
        return infoData.type == InfoData.Type.SERVER;
    }

    /**
     * Sends a mail-read request for these coupon ids, with a snapshot of core data, user data, the
     * current tiles, home data and the pending detail logs. Each serialization failure logs, calls
     * callback.onFailure and returns before anything is posted.
     */
    private static void sendReceiveRequest(RootStage rootStage, Array<InfoData> infoDatas, InfoCallback callback) {
        // device_time is set before coreData is copied into the request, so the copy carries the
        // send time.
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();
        final MailReadReq req = new MailReadReq();
        req.code = rootStage.gameData.coreData.code;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.couponIds = new ArrayList<>(infoDatas.size);
        for (final InfoData dd : infoDatas) {
            req.couponIds.add(dd.id);
        }

        req.coreData = new CoreData(rootStage.gameData.coreData);
        final ObjectMapper objectMapper = new ObjectMapper();
        try {
            // save_version must be set before userData is serialized, or the uploaded JSON would
            // carry the old version.
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            req.userData = ZlibUtils.deflate(objectMapper.writeValueAsString(rootStage.gameData.userData).getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            callback.onFailure();
            return;
        }

        try {
            final String json = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(rootStage.gameData));
            final int currentSaveMode = rootStage.saveDataManager.getCurrentSaveMode(rootStage.gameData);
            // Save mode 0 fills tiles and 1 fills islandTiles. Any other mode throws
            // IllegalStateException, which the IOException handler doesn't catch, so it goes up to
            // the caller.
            switch (currentSaveMode) {
                case 0:
                    req.tiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
                    break;
                case 1:
                    req.islandTiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
                    break;
                default:
                    throw new IllegalStateException("InfoManager:不正なセーブモード");
            }

            req.saveMode = currentSaveMode;
            Logger.debug("MailRead:saveMode=" + currentSaveMode);
        } catch (IOException e) {
            Logger.debug(e.toString());
            callback.onFailure();
            return;
        }
        req.targetType = rootStage.environment.getOS();
        // Home data is optional; when it is null the request goes out without it.
        if (rootStage.gameData.homeData != null) {
            try {
                req.homeData = ZlibUtils.deflate(rootStage.saveDataManager.homeDataToJson(rootStage.gameData.homeData).getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("convert error homeData:", e);
                callback.onFailure();
                return;
            }
        }

        // The detail lists are sent as copies from SaveDataManager.
        req.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
        req.couponDetails = SaveDataManager.getCouponDetailsCopy(rootStage.gameData);
        req.videoWatchHistories = SaveDataManager.getVideoWatchHistoriesCopy(rootStage.gameData);
        final MailRead create = new MailRead("https://app.example/c/mailbox/read", req, rootStage.gameData.sessionData) {
            // Set only by onFailure; getResultState reports it as the error flag and keeps the
            // parent's maintenance and retry values.
            private boolean isError = false;

            @Override
            public HttpClient.ResultState getResultState() {
                final HttpClient.ResultState result = super.getResultState();
                return new HttpClient.ResultState(isError, result.getMaintenanceRes(), result.isRetry(), result.getRetryCount());
            }

            @Override
            public void onSuccess(MailReadRes res) {
                super.onSuccess(res);
                // Mail removal and the callback run on the game thread, in that order, so callers
                // see the updated mail list.
                rootStage.environment.runGameThread(() -> {
                    removeMailboxFromSessionMailList(rootStage, infoDatas);
                    callback.onSuccess();
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] res) {
                // Setting -1 clears the last successful save-send time after a failed request.
                rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1L;
                isError = true;
                super.onFailure(statusCode, res);
                rootStage.environment.runGameThread(callback::onFailure);
            }
        };
        rootStage.connectionManager.post(create);
    }

    /**
     * Removes by equals() using a throwaway Mailbox that carries only the coupon id, so it matches
     * only if Mailbox equality uses that id. After removal the known coupon count is lowered to
     * the new list size.
     */
    private static void removeMailboxFromSessionMailList(RootStage rootStage, Array<InfoData> infoDatas) {
        rootStage.environment.runGameThread(() -> {
            final Array<Mailbox> mailList = rootStage.gameData.sessionData.mailList;
            for (final InfoData infoData : infoDatas) {
                final Mailbox m = new Mailbox();
                m.coupon = new Coupon();
                m.coupon.id = infoData.id;
                mailList.removeValue(m, false);
            }
            updateKnownServerCouponCount(rootStage.gameData);
        });
    }

    /**
     * The ruby is added before the request is sent, with the RUBY_SHOP cause and the purchase
     * orderId. The InfoData is built directly, only to carry the coupon id to sendReceiveRequest.
     */
    public static void receivePurchasedRuby(RootStage rootStage, Coupon c, InfoCallback callback) {
        final int addRuby = (int) c.value;
        final ApiCause apiCause = new ApiCause(ApiCause.CauseType.RUBY_SHOP, "coupon_id=" + c.id);
        apiCause.id = c.orderId;
        UserDataManager.addRuby(rootStage.gameData, addRuby, apiCause);
        final InfoData infoData = new InfoData();
        infoData.id = c.id;
        infoData.type = 5;
        infoData.rewardCount = (int) c.value;
        infoData.rewardType = 4;
        sendReceiveRequest(rootStage, Array.with(infoData), callback);
    }

    /**
     * Applies each welcome-package coupon under the WELCOME_PACKAGE cause whatever its reasonCode,
     * then sends all of them in one request. It handles fewer reward types than addInfoDataItem,
     * and coupons of unlisted types are still sent without being granted. No coupon history is
     * recorded here.
     */
    public static void receivePurchasedWelcomePackage(RootStage rootStage, FarmScene farmScene, Coupon[] coupons, InfoCallback callback) {
        final Array<InfoData> rewardInfoData = Array.of(false, coupons.length, InfoData.class);
        for (final Coupon c : coupons) {
            final InfoData infoData = toInfoData(rootStage.gameData, c);
            rewardInfoData.add(infoData);
            final ApiCause apiCause = new ApiCause(ApiCause.CauseType.WELCOME_PACKAGE, "coupon_id=" + infoData.id);
            switch (c.presentType) {
                case 2:
                    UserDataManager.addXp(rootStage.gameData, infoData.rewardCount, apiCause);
                    break;
                case 3:
                    UserDataManager.addShell(rootStage.gameData, infoData.rewardCount, apiCause);
                    RankingEventManager.addMilestoneProgress(rootStage.gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0, infoData.rewardCount, () ->
                            new RankingEventScene(rootStage, farmScene, RankingEventManager.RankingEventStatus.EVENT).showQueue());
                    break;
                case 4:
                    UserDataManager.addRuby(rootStage.gameData, infoData.rewardCount, apiCause);
                    break;
                case 11:
                    UserDataManager.addTicket(rootStage.gameData, TicketType.roulette, infoData.rewardCount, apiCause);
                    break;
                case 6:
                    UserDataManager.updateLockedNewDecos(rootStage.gameData, infoData.rewardId);
                    UserDataManager.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                    CollectionManager.setRouletteDecoCollected(rootStage.gameData, infoData.rewardId);
                    BingoManager.addCount(rootStage.gameData, BingoQuest.QuestType.DECO, infoData.rewardCount);
                    break;
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                case 17:
                case 20:
                    WarehouseManager.addWarehouse(rootStage.gameData, infoData.rewardId, infoData.rewardCount, ApiCause.CauseType.WELCOME_PACKAGE);
                    break;
            }
        }
        sendReceiveRequest(rootStage, rewardInfoData, callback);
    }

    /**
     * Only DECO coupons are granted and sent; any other coupon in the array is neither applied nor
     * reported.
     */
    public static void receiveRouletteDecos(RootStage rootStage, int times, Roulette roulette, Coupon[] coupons, InfoCallback callback) {
        final Array<InfoData> rewardInfoData = new Array<>(true, coupons.length, InfoData.class);
        for (final Coupon c : coupons) {
            final InfoData infoData = toInfoData(rootStage.gameData, c);
            if (infoData.rewardType == InfoData.RewardType.DECO) {
                UserDataManager.updateLockedNewDecos(rootStage.gameData, infoData.rewardId);
                UserDataManager.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                CollectionManager.setRouletteDecoCollected(rootStage.gameData, infoData.rewardId);
                BingoManager.addCount(rootStage.gameData, BingoQuest.QuestType.DECO, infoData.rewardCount);
                rewardInfoData.add(infoData);
            }
        }
        sendReceiveRequest(rootStage, rewardInfoData, callback);
    }

    /**
     * Only home deco and home background coupons are granted and sent; continue skips the add for
     * every other type.
     */
    public static void receiveCoordinatePackDecos(RootStage rootStage, Coupon[] coupons, InfoCallback callback) {
        final Array<InfoData> rewardInfoData = new Array<>(true, coupons.length, InfoData.class);
        for (final Coupon c : coupons) {
            final InfoData infoData = toInfoData(rootStage.gameData, c);
            switch (infoData.rewardType) {
                case 13:
                    HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                    CollectionManager.setHomePurchased(rootStage.gameData, HomeHolder.INSTANCE.findById(infoData.rewardId));
                    rootStage.gameData.homeData.new_home_deco.add(infoData.rewardId);
                    break;
                case 14:
                    HomeDataManager.HomeBgStrage.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                    CollectionManager.setHomeBgPurchased(rootStage.gameData, HomeBgHolder.INSTANCE.findById(infoData.rewardId));
                    rootStage.gameData.homeData.new_home_bg_deco.add(infoData.rewardId);
                    break;
                default:
                    continue;
            }
            rewardInfoData.add(infoData);
        }
        sendReceiveRequest(rootStage, rewardInfoData, callback);
    }

    /**
     * Returns an empty string at zero so no number is shown; otherwise the count as decimal text.
     */
    public static String getBadgeText(GameData gameData) {
        final int infoCount = getInfoCount(gameData);
        return infoCount == 0 ? "" : String.valueOf(infoCount);
    }

    /**
     * Builds the whole filtered list just to count it, so this does as much work as
     * createInfoList.
     */
    public static int getInfoCount(GameData gameData) {
        return createInfoList(gameData).size;
    }

    /**
     * Replaces the session mail list with the coupons whose presentType is 2 through 20; coupons
     * of any other type are dropped. The known count is then brought in line with the new size.
     */
    public static void refreshMailList(GameData gameData, Mailbox[] array) {
        gameData.sessionData.mailList.clear();
        for (final Mailbox m : array) {
            switch (m.coupon.presentType) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    gameData.sessionData.mailList.add(m);
                    break;
            }
        }
        updateKnownServerCouponCount(gameData);
    }

    /**
     * Returns false for any reward type other than 19.
     */
    public static boolean isExpiredSPTicket(SessionData sessionData, InfoData infoData) {
        if (infoData.rewardType != 19) return false;
        return SPTicketManager.getSPTicket(sessionData, infoData.rewardId).hasExpired(System.currentTimeMillis());
    }

    /**
     * Returns a new array of the expired entries and leaves the input unchanged.
     */
    public static Array<InfoData> getExpiredSPTicketInfoDatas(SessionData sessionData, Array<InfoData> infoDatas) {
        final Array<InfoData> removeInfoDatas = new Array<>();
        for (final InfoData infoData : infoDatas) {
            if (!isExpiredSPTicket(sessionData, infoData)) continue;
            removeInfoDatas.add(infoData);
        }
        return removeInfoDatas;
    }

    /**
     * Requests one page of claim history from the server using offset and limit. Both callbacks
     * run on the game thread.
     */
    public static void fetchInboxReceiveHistories(RootStage rootStage, int offset, int limit, InboxHistoryCallback callback) {
        final CouponHistoryReq couponHistoryReq = new CouponHistoryReq();
        couponHistoryReq.code = rootStage.gameData.coreData.code;
        couponHistoryReq.offset = offset;
        couponHistoryReq.limit = limit;

        final CouponHistory couponHistory = new CouponHistory("https://app.example/c/coupon/history", couponHistoryReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(CouponHistoryRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(() -> {
                    callback.onSuccess(response.histories);
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] res) {
                super.onFailure(statusCode, res);
                rootStage.environment.runGameThread(callback::onFailure);
            }
        };
        rootStage.connectionManager.post(couponHistory);
    }

    /**
     * Reads the saved "inbox checked" flag, which updateKnownServerCouponCount and
     * addLocalInfoData clear.
     */
    public static boolean hasCheckedCurrentInboxState(GameData gameData) {
        return gameData.userData.inbox_meta_data.has_checked_current_inbox_state;
    }

    /**
     * Marks the save dirty only when the flag actually changes.
     */
    public static void checkUserInboxCheckState(GameData gameData) {
        if (gameData.userData.inbox_meta_data.has_checked_current_inbox_state) return;

        gameData.userData.inbox_meta_data.has_checked_current_inbox_state = true;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Like checkUserInboxCheckState in reverse: the save is dirtied only on an actual change.
     */
    public static void uncheckUserInboxCheckState(GameData gameData) {
        if (!gameData.userData.inbox_meta_data.has_checked_current_inbox_state) return;

        gameData.userData.inbox_meta_data.has_checked_current_inbox_state = false;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Keeps the stored count equal to the mail list size. Growth also marks the inbox unchecked; a
     * drop only updates the count. Example: stored 3 with 5 mails gives 5 and unchecked; stored 5
     * with 4 mails gives 4 and leaves the flag alone. Equal counts change nothing.
     */
    public static void updateKnownServerCouponCount(GameData gameData) {
        final int knownServerCouponCount = gameData.sessionData.mailList.size;
        if (gameData.userData.inbox_meta_data.known_server_coupon_count < knownServerCouponCount) {
            gameData.userData.inbox_meta_data.known_server_coupon_count = knownServerCouponCount;
            gameData.userData.inbox_meta_data.has_checked_current_inbox_state = false;
            gameData.sessionData.isModifySaveData = true;
        } else if (gameData.userData.inbox_meta_data.known_server_coupon_count > knownServerCouponCount) {
            gameData.userData.inbox_meta_data.known_server_coupon_count = knownServerCouponCount;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * Called on the game thread after a server round trip, but synchronously from receiveAll when
     * nothing needed the server.
     */
    public interface InfoCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Receives the histories array from the server response on the game thread.
     */
    public interface InboxHistoryCallback {
        void onSuccess(CouponHistoryData[] histories);

        void onFailure();
    }
}
