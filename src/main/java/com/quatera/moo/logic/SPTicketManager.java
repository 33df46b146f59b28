/*
 * Fetches and consumes SP tickets through the server and answers local queries about them. fetch
 * builds a request from the player code, the app version and the SP ticket item ids found in the
 * warehouse, the inbox and limited packages, with each id sent once. On success it stores the
 * parsed list in sessionData.spTicketsModel, which every getter below reads. The two consume paths
 * first put a reward into the local inbox, then build a consume request that takes one ticket from
 * the warehouse and packs compressed user, tile and home save data. Every network callback is
 * handed to the game thread, and startSPTicketConsume and completeSPTicketConsume toggle the
 * session flag isSuspensionSaveData.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageItem;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListRes;
import com.quatera.moo.api.spticket.SPTicket;
import com.quatera.moo.api.spticket.SPTicketConsume;
import com.quatera.moo.api.spticket.model.SPTicketConsumeReq;
import com.quatera.moo.api.spticket.model.SPTicketConsumeRes;
import com.quatera.moo.api.spticket.model.SPTicketReq;
import com.quatera.moo.api.spticket.model.SPTicketRes;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketTradeItemModel;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketsModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no state of its own; the ticket state it reads and writes lives in
 * SessionData, GameData and the warehouse.
 */
public class SPTicketManager {

    /**
     * SPTicketリストを取得
     */
    public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        // The request, including its scan for item ids, is built on the calling thread; the
        // response is applied later through the callbacks of the returned entry.
        SPTicket entry = createSPTicket(rootStage, onSuccess, onFailure);
        rootStage.connectionManager.post(entry);
    }

    private static SPTicket createSPTicket(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        SPTicketReq req = createSPTicketReq(rootStage);
        // Each hook calls super first so the base handling still runs before the game-thread work
        // is queued.
        return new SPTicket("https://api.service.example/c/sp_ticket", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(SPTicketRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the whole cached ticket model; getters that run before this
                        // queued task see the previous model.
                        rootStage.gameData.sessionData.spTicketsModel = SPTicketsModel.createFrom(response.spTickets);
                        onSuccess.run();
                    }
                });
            }
            @Override
            public void onFailure(int statusCode, byte[] binary) {
                super.onFailure(statusCode, binary);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailure.run();
                    }
                });
            }
        };
    }

    private static SPTicketReq createSPTicketReq(RootStage rootStage) {
        SPTicketReq req = new SPTicketReq();
        req.code = rootStage.gameData.coreData.code;
        req.clientVersion = rootStage.environment.getAppVersion();
        // Ids come from the warehouse, then the inbox, then limited packages, with duplicates
        // removed by mergeArray.
        req.itemIds = SPTicketManager.getSPTicketItemIds(rootStage.gameData).toArray();
        return req;
    }

    /**
     * SPTicketを交換で消費してお礼の家具をインボックスに追加
     * @param rootStage RootStage
     * @param spTicket SPTicketModel
     * @param tradeItem 交換するSPTicketの情報
     * @param onSuccess 成功時に次にすること
     * @param onFailure 失敗時に次にすること
     */
    public static void consumeForExchange(final RootStage rootStage, SPTicketModel spTicket, SPTicketTradeItemModel tradeItem, final Runnable onSuccess, final Runnable onFailure) {
        // The inbox reward is added before the request is built; tradeItem supplies the deco id
        // and amount.
        addExchangeItemIntoInbox(rootStage.gameData, spTicket, tradeItem);
        SPTicketConsume entry = createSPTicketConsume(rootStage, SPTicketConsumeReq.ConsumeType.Exchange, spTicket, tradeItem, onSuccess, onFailure);
        // A null entry means part of the save data could not be serialized; onFailure is still
        // queued on the game thread, the same way a network failure reports.
        if (entry == null) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    onFailure.run();
                }
            });
            return;
        }
        rootStage.connectionManager.post(entry);
    }

    // お礼のアイテムをInboxにセット
    private static void addExchangeItemIntoInbox(GameData gameData, SPTicketModel source, SPTicketTradeItemModel tradeItem) {
        InfoData infoData = new InfoData();
        infoData.type = 15;
        // The id joins the ticket item id and the current millisecond time, e.g. item 501 at
        // 123456789 ms gives "spticket_id=501,123456789", so repeated exchanges of one ticket get
        // distinct ids unless made in the same millisecond.
        infoData.id = "spticket_id=" + source.itemId + "," + System.currentTimeMillis();
        infoData.title = LocalizeHolder.INSTANCE.getText("in_text12");
        infoData.note = LocalizeHolder.INSTANCE.getText("in_text13");
        infoData.rewardType = 6;
        infoData.rewardId = tradeItem.decoId;
        infoData.rewardCount = tradeItem.amount;
        // Creation time is stored in whole seconds, e.g. 123456789 ms becomes 123456.
        infoData.createDateTime = System.currentTimeMillis() / 1000L;
        infoData.limitDateTime = 0;
        InfoManager.addLocalInfoData(gameData, infoData);
    }

    /**
     * Builds the consume request with a snapshot of the player's save data and returns null when
     * any JSON conversion throws IOException. decoId and decoAmount are set only for Exchange, so
     * tradeItem may be null for other types.
     */
    private static SPTicketConsumeReq createSPTicketConsumeReq(RootStage rootStage,
                                                               SPTicketConsumeReq.ConsumeType type,
                                                               SPTicketModel spTicket, SPTicketTradeItemModel tradeItem) {
        SPTicketConsumeReq req = new SPTicketConsumeReq();
        final GameData gameData = rootStage.gameData;
        req.code = rootStage.gameData.coreData.code;
        req.itemId = spTicket.itemId;
        req.type = type;
        if (type == SPTicketConsumeReq.ConsumeType.Exchange) {
            req.decoId = tradeItem.decoId;
            req.decoAmount = tradeItem.amount;
        }

        // サーバーでの消費より先にこっちで消費
        WarehouseManager.addWarehouse(gameData, spTicket.itemId, -1, ApiCause.CauseType.SP_TICKET);

        // The warehouse has already lost one of this ticket by this point, so the userData
        // serialized below already includes that deduction.
        req.uuid = gameData.localSaveData.uuid;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.targetType = rootStage.environment.getOS();
        // device_time is stamped with the current time before coreData is passed to the CoreData
        // constructor for the request.
        gameData.coreData.device_time = System.currentTimeMillis();
        req.coreData = new CoreData(gameData.coreData);

        final ObjectMapper mapper = new ObjectMapper();
        try {
            // save_version is written into the live userData, so the game data keeps the new
            // version after this call. The JSON is UTF-8 encoded and zlib-deflated.
            gameData.userData.save_version = rootStage.environment.getAppVersion();
            final String str = mapper.writeValueAsString(gameData.userData);
            req.userData = ZlibUtils.deflate(str.getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            return null;
        }


        try {
            final SaveDataManager sdm = rootStage.saveDataManager;
            // Only the tiles of the current save target are sent; the save mode picks which single
            // field gets them, and the other field is left unset.
            final String str = sdm.tileDataToJson(sdm.getCurrentSaveTargetTiles(rootStage.gameData));
            final int saveMode = sdm.getCurrentSaveMode(rootStage.gameData);

            // 0: 農場, 1: 島
            if (saveMode == 0) {
                req.tiles = ZlibUtils.deflate(str.getBytes(ApiConstants.UTF8));
            } else if (saveMode == 1) {
                req.islandTiles = ZlibUtils.deflate(str.getBytes(ApiConstants.UTF8));
            } else {
                // This IllegalStateException is not caught here, unlike IOException, so it
                // propagates to the caller instead of producing a null request.
                throw new IllegalStateException("SPTicketManager:不正なセーブモード");
            }
            req.saveMode = saveMode;
            Logger.debug("SPTicketConsumeReq:saveMode=" + saveMode);
        } catch (IOException e) {
            Logger.debug(e.toString());
            return null;
        }

        // homeData is optional: when null, req.homeData stays unset and the request is still
        // built.
        if (gameData.homeData != null) {
            try {
                String str = rootStage.saveDataManager.homeDataToJson(gameData.homeData);
                req.homeData = ZlibUtils.deflate(str.getBytes(ApiConstants.UTF8));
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
     * SPTicketを有効期限切れで消費して代用通貨をインボックスに追加
     * @param rootStage RootStage
     * @param spTicket 有効期限切れになるSPTicketModel
     * @param onSuccess 成功時に次にすること
     * @param onFailure 失敗時に次にすること
     */
    public static void consumeForExpired(final RootStage rootStage, SPTicketModel spTicket, final Runnable onSuccess, final Runnable onFailure) {
        // Same flow as consumeForExchange but with no trade item; the inbox gets the ticket's
        // conversion reward instead of a deco.
        addSubstitutionItemIntoInbox(rootStage.gameData, spTicket);
        SPTicketConsume entry = createSPTicketConsume(rootStage, SPTicketConsumeReq.ConsumeType.Expired, spTicket, null, onSuccess, onFailure);
        if (entry == null) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    onFailure.run();
                }
            });
            return;
        }
        rootStage.connectionManager.post(entry);
    }

    // 代用品のアイテムをInboxにセット
    private static void addSubstitutionItemIntoInbox(GameData gameData, SPTicketModel source) {
        InfoData infoData = new InfoData();
        infoData.type = 15;
        infoData.id = "spticket_id=" + source.itemId + "," + System.currentTimeMillis();
        infoData.title = LocalizeHolder.INSTANCE.getText("in_text14");
        infoData.note = LocalizeHolder.INSTANCE.getText("in_text15");
        // Reward type, id and count come from the ticket's convert fields; a null or empty
        // convertCode gives reward id 0, while a non-numeric code makes parseInt throw
        // NumberFormatException.
        infoData.rewardType = source.convertType;
        if (source.convertCode != null && !source.convertCode.isEmpty()) {
            infoData.rewardId = Integer.parseInt(source.convertCode);
        } else {
            infoData.rewardId = 0;
        }
        infoData.rewardCount = source.convertValue;
        infoData.createDateTime = System.currentTimeMillis() / 1000L;
        infoData.limitDateTime = 0;
        InfoManager.addLocalInfoData(gameData, infoData);
    }

    private static SPTicketConsume createSPTicketConsume(final RootStage rootStage, SPTicketConsumeReq.ConsumeType consumeType, final SPTicketModel spTicket, SPTicketTradeItemModel tradeItem, final Runnable onSuccess, final Runnable onFailure) {
        // A null request becomes a null entry so the public consume methods can queue onFailure.
        SPTicketConsumeReq req = createSPTicketConsumeReq(rootStage, consumeType, spTicket, tradeItem);
        if (req == null) {
            return null;
        }
        return new SPTicketConsume("https://api.service.example/c/sp_ticket/consume", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(SPTicketConsumeRes response) {
                // The response body is not read here; only the caller's callback runs, on the game
                // thread.
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] binary) {
                super.onFailure(statusCode, binary);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailure.run();
                    }
                });
            }
        };
    }

    public static SPTicketModel getSPTicket(SessionData sessionData, int itemId) {
        // These getters dereference sessionData.spTicketsModel directly, so it must be set before
        // any of them runs.
        return sessionData.spTicketsModel.getSPTicket(itemId);
    }

    public static Array<SPTicketModel> getSPTickets(SessionData sessionData) {
        return getSPTickets(sessionData, System.currentTimeMillis());
    }

    static Array<SPTicketModel> getSPTickets(SessionData sessionData, final long now) {
        // Returns the model's own array, so changes the caller makes to it change the cached list.
        return sessionData.spTicketsModel.tickets;
    }

    /**
     * 有効期限切れでないSPTicketを取得
     */
    public static Array<SPTicketModel> getEnabledSPTickets(SessionData sessionData) {
        return getEnabledSPTickets(sessionData, System.currentTimeMillis());
    }

    public static Array<SPTicketModel> getEnabledSPTickets(SessionData sessionData, long now) {
        return sessionData.spTicketsModel.getEnabledSPTicket(now);
    }

    /**
     * 有効期限が切れたSPTicketを取得
     */
    public static Array<SPTicketModel> getExpiredSPTickets(SessionData sessionData) {
        return getExpiredSPTickets(sessionData, System.currentTimeMillis());
    }

    static Array<SPTicketModel> getExpiredSPTickets(SessionData sessionData, long now) {
        // Collects tickets whose hasExpired(now) is true into a new array, in model order; an
        // empty model gives an empty array.
        Array<SPTicketModel> ret = new Array<>();
        final Array<SPTicketModel> spTickets = sessionData.spTicketsModel.tickets;
        for (SPTicketModel spTicket : spTickets) {
            if (spTicket.hasExpired(now)) {
                ret.add(spTicket);
            }
        }
        return ret;
    }

    /**
     * 有効なSPTicketかどうか
     */
    public static boolean isEnabledSPTicket(SessionData sessionData, int itemId) {
        // Uses the current millisecond time; the package-private overload below takes an explicit
        // time.
        return sessionData.spTicketsModel.isEnabledSPTicket(itemId, System.currentTimeMillis());
    }

    static boolean isEnabledSPTicket(SessionData sessionData, int itemId, long now) {
        return sessionData.spTicketsModel.isEnabledSPTicket(itemId, now);
    }

    // 倉庫、インボックス、限定パッケージに含まれるSPTicketのitemキーを取得する
    public static IntArray getSPTicketItemIds(GameData gameData) {
        // Source order sets result order: warehouse ids first, then inbox, then packages, each id
        // kept at its first position.
        IntArray merge = mergeArray(
                SPTicketManager.findSPTicketInWarehouse(gameData),
                SPTicketManager.findSPTicketInMailbox(gameData),
                SPTicketManager.findSPTicketInLimitedPackage(gameData.sessionData.limitedTimePackageData));
        return merge;
    }

    /**
     * Keeps the first occurrence of each id across all arrays, e.g. [5,7], [7,9], [5] gives
     * [5,7,9]. contains is a linear scan, so cost grows with the square of the total count.
     */
    private static IntArray mergeArray(IntArray...arrays) {
        IntArray result = new IntArray();
        for ( IntArray array : arrays ) {
            for ( int i = 0; i < array.size; i++ ) {
                int item = array.get(i);
                if (!result.contains(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    // 倉庫にあるSPTicketのitemキーを取得する
    private static IntArray findSPTicketInWarehouse(GameData gameData) {
        // The map is item id to held count; a null or empty map gives an empty result.
        HashMap<Integer, Integer> warehouseMap = WarehouseManager.findAll(gameData);
        if (warehouseMap == null || warehouseMap.size() == 0) {
            return new IntArray();
        }
        IntArray result = new IntArray();
        for (Map.Entry<Integer, Integer> entry : warehouseMap.entrySet()) {
            // 個数をもとにフィルタリング
            if (entry.getValue() <= 0) {
                continue;
            }
            int item = entry.getKey();
            // SPTicketのみを選択する
            if (!isSPTicket(item)) {
                continue;
            }
            result.add(item);
        }
        return result;
    }

    private static boolean isSPTicket(int item) {
        Item itemMaster = ItemHolder.INSTANCE.findById(item);
        // An id counts as an SP ticket only when the item master has it with item_type 12; ids
        // missing from the master are rejected.
        return itemMaster != null && itemMaster.item_type == 12;
    }

    // 限定パッケージに含まれるSPTicketを取得する。
    private static IntArray findSPTicketInLimitedPackage(final LimitedPackageListRes limitedPackageListRes) {
        if (limitedPackageListRes == null) {
            return new IntArray();
        }
        // Only items with a positive value, present type 19 and a code that parses to an SP ticket
        // id are kept; duplicates across packages are left to mergeArray.
        final List<LimitedPackage> packages = limitedPackageListRes.limitedPackageList;
       if (packages == null || packages.isEmpty()) {
            return new IntArray();
        }
        IntArray result = new IntArray();
        for (LimitedPackage pack : packages) {
            for (LimitedPackageItem item : pack.items) {
                // 個数を確認する
                if (item.getValue() <= 0) {
                    continue;
                }
                // アイテム判定
                if (item.getPresentType() != 19) {
                    continue;
                }
                // A non-numeric code becomes -1, which then has to pass isSPTicket like any other
                // id.
                int ticket = stringToInt(item.getPresentCode());
                if (!isSPTicket(ticket)) {
                    continue;
                }
                result.add(ticket);
            }
        }
        return result;
    }

    // 数値に変換できない場合は-1
    private static int stringToInt(String strValue) {
        try {
            return Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // inbox
    public static IntArray findSPTicketInMailbox(GameData gameData) {
        // Unlike the other finders this one is public and accepts null gameData, returning an
        // empty array.
        if (gameData == null) {
            return new IntArray();
        }
        // Applies the same filters as the package scan: positive count, reward type 19 and an id
        // that passes isSPTicket.
        final Array<InfoData> infoDatas = InfoManager.createInfoList(gameData, false);
        IntArray result = new IntArray();
        for (InfoData infoData : infoDatas) {
            if (infoData.rewardCount <= 0) {
                continue;
            }
            if (infoData.rewardType != 19) {
                continue;
            }
            int spTicket = infoData.rewardId;
            if (!isSPTicket(spTicket)) {
                continue;
            }
            result.add(spTicket);
        }
        return result;
    }

    public static String getHelpUrl(final RootStage rootStage) {
        // Picks the help page from the device OS and the session language.
        return getHelpUrl(rootStage.environment.getOS(), rootStage.gameData.sessionData.lang);
    }

    // os 2: iOS, 1: Android
    static String getHelpUrl(int os, Lang lang) {
        // Only Japanese gets the Japanese page and every other language gets the English one; an
        // OS matching neither constant gives an empty string.
        if (os == ApiConstants.OS_IOS) {
            if (lang == Lang.JA) {
                return "https://help.service.example/notice/ios/release/web_ja/spticket.html";
            } else {
                return "https://help.service.example/notice/ios/release/web_en/spticket.html";
            }
        } else if (os == ApiConstants.OS_ANDROID) {
            if (lang == Lang.JA) {
                return "https://help.service.example/notice/android/release/web_ja/spticket.html";
            } else {
                return "https://help.service.example/notice/android/release/web_en/spticket.html";
            }
        }
        return "";
    }

    // ----------- SaveData送信制御メソッド ---------------
    public static void startSPTicketConsume(RootStage rootStage) {
        // Calling this twice leaves the flag set and only logs; within this class only
        // completeSPTicketConsume clears the flag again.
        if (rootStage.gameData.sessionData.isSuspensionSaveData) {
            Logger.debug("SP チケット消費開始。すでにセーブデータ送信停止済み");
        } else {
            rootStage.gameData.sessionData.isSuspensionSaveData = true;
            Logger.debug("SP チケット消費開始。セーブデータ送信停止");
        }
    }

    public static void completeSPTicketConsume(RootStage rootStage) {
        // Mirrors startSPTicketConsume: clears the flag if set, otherwise only logs.
        if(!rootStage.gameData.sessionData.isSuspensionSaveData) {
            Logger.debug("SP チケット消費終了。すでにセーブデータ送信再開済み");
        } else {
            rootStage.gameData.sessionData.isSuspensionSaveData = false;
            Logger.debug("SP チケット消費終了。セーブデータ送信再開");
        }
    }
}
