/*
 * Holds static operations that read and change a player's GameData: level and experience, shell,
 * ruby and roulette-ticket balances, storage counts, function-deco levels, products and slots,
 * farm and island expansions, story progress, new-deco markers and announcement dates. Most
 * mutating methods write straight into the coreData or userData objects they are given and set
 * sessionData.isModifySaveData, leaving the save for later. The settings and receipt setters
 * instead call saveLocalData at once. XP, shell, ruby and ticket changes also queue an ApiDetail
 * with the caller's cause through SaveDataManager.addApiDetails. checkLvUp tests canLvUp and
 * passes the next level number to a listener; lvUp takes that same number and applies its rewards.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.Receipt;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Expansion;
import com.quatera.moo.entity.staticdata.ExpansionHolder;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.IslandArea;
import com.quatera.moo.entity.staticdata.IslandAreaHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.SaveDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserDataManager {
    /**
     * Storage and new-deco id for the level reward counted by given_hateke: lvUp adds that many to
     * storage under this id, and updateUnlockedNewDecos marks it new.
     */
    public static final int HATAKE_ID = 10001;

    /**
     * These caps are only applied upward after an addition; no lower bound is enforced, so a
     * negative amount can take a balance below zero.
     */
    private static final int MAX_SHELL = 99_999_999;
    private static final int MAX_RUBY = 99_999_999;
    private static final int MAX_TICKET = 99_999_999;

    /**
     * Used by isFunctionLevelMax: function type 4 stops at level 9, and types 2 and 3 stop at
     * level 5.
     */
    public static final int FUNCTION4_LEVEL_MAX = 9;
    public static final int FUNCTION23_LEVEL_MAX = 5;

    /**
     * 始まりフラグが3のキャラクターの進捗を200にします。
     */
    public static void initUserData(GameData gameData) {
        // Any existing progress value for a matching chara is overwritten with 200, and
        // isModifySaveData is not set here.
        for (Chara chara : CharaHolder.INSTANCE.findAll()) {
            if (chara.start_end_status[0] == 3) {
                gameData.userData.collection_data.chara_progress.put(chara.id, 200);
            }
        }
    }

    /**
     * lv is the level being reached. If it has no Level row, nothing changes, not even
     * coreData.lv.
     */
    public static void lvUp(GameData gameData, int lv) {
        Level level = LevelHolder.INSTANCE.findById(lv);
        if (level == null) {
            return;
        }

        //報酬の付与
        addRuby(gameData, level.given_ruby, new ApiCause(ApiCause.CauseType.LEVEL_UP, "lv_id=" + level.id));
        // Going through addTicket marks the roulette ticket as unlocked even when given_ticket is
        // 0, because setTicket always sets the flag.
        addTicket(gameData, TicketType.roulette, level.given_ticket, new ApiCause(ApiCause.CauseType.LEVEL_UP, "lv_id=" + level.id));
        if (level.given_hateke > 0) {
            addStorage(gameData, HATAKE_ID, level.given_hateke);
        }
        //解禁アイテムの追加
        for (Item item : ItemHolder.INSTANCE.findByType(1)) {
            if (lv == item.unlocked_lv) {
                WarehouseManager.addWarehouse(gameData, item.id, 3, ApiCause.CauseType.LEVEL_UP);
                break;
            }
        }
        //新着Deco判定
        UserDataManager.updateUnlockedNewDecos(gameData, lv);

        //レベルUP 必要経験値を差し引く
        gameData.coreData.lv = lv;
        // Surplus XP carries over. For example, 130 XP reaching a level that requires 100 leaves
        // 30. The subtraction is also logged as a negative XP ApiDetail.
        addXp(gameData, -level.required_xp,
                new ApiCause(ApiCause.CauseType.LEVEL_UP, "lv_id=" + level.id));

        gameData.sessionData.isModifySaveData = true;
    }

    public interface LvUpListener {
        void onLvUp (int lv);
    }

    /**
     * False at MAX_LV or when the next Level row is missing. Otherwise true once xp reaches that
     * row's required_xp; for example, level 4 with 50 XP and a level-5 requirement of 50 gives
     * true.
     */
    public static boolean canLvUp(GameData gameData) {
        if (gameData.coreData.lv >= Constants.MAX_LV) {
            return false;
        }

        Level nextLevelEntity = LevelHolder.INSTANCE.findById(gameData.coreData.lv + 1);
        if (nextLevelEntity == null) {
            return false;
        }

        if (gameData.coreData.xp >= nextLevelEntity.required_xp) {
            return true;
        }
        return false;
    }

    /**
     * The value is added without any clamp, and lvUp passes a negative amount here to consume XP.
     */
    public static void addXp(GameData gameData, int xp, ApiCause cause) {
        gameData.coreData.xp += xp;
        SaveDataManager.addApiDetails(gameData, new ApiDetail(ApiDetail.Type.XP, xp, cause));
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * The listener fires at most once per call, with lv+1, even when the XP would cover several
     * levels.
     */
    public static void checkLvUp(GameData gameData, LvUpListener listener) {
        if (canLvUp(gameData)) {
            listener.onLvUp(gameData.coreData.lv + 1);
        }
    }

    /**
     * The ApiDetail records the requested amount, not the clamped change. For example, 99,999,990
     * plus 20 stores 99,999,999 but logs 20.
     */
    public static void addShell(GameData gameData, int add_shell, ApiCause cause) {
        gameData.coreData.shell += add_shell;
        if (gameData.coreData.shell > MAX_SHELL) gameData.coreData.shell = MAX_SHELL;
        gameData.sessionData.isModifySaveData = true;
        SaveDataManager.addApiDetails(gameData,
                new ApiDetail(ApiDetail.Type.SHELL, add_shell, cause));
    }

    /**
     * Same clamp-then-log order as addShell: the log keeps add_ruby even when the stored balance
     * was capped.
     */
    public static void addRuby(GameData gameData, int add_ruby, ApiCause cause) {
        gameData.coreData.ruby += add_ruby;
        if (gameData.coreData.ruby > MAX_RUBY) gameData.coreData.ruby = MAX_RUBY;
        gameData.sessionData.isModifySaveData = true;
        SaveDataManager.addApiDetails(gameData,
                new ApiDetail(ApiDetail.Type.RUBY, add_ruby, cause));
    }

    /**
     * Reads, adds, clamps and writes through getTicket and setTicket. A type other than roulette
     * reads 0 and is not stored, but its ApiDetail is still queued under type.api.
     */
    public static void addTicket(GameData gameData, TicketType type, int num, ApiCause cause) {
        int ticket = getTicket(gameData, type) + num;
        if (ticket > MAX_TICKET) ticket = MAX_TICKET;
        setTicket(gameData, type, ticket);
        gameData.sessionData.isModifySaveData = true;
        SaveDataManager.addApiDetails(gameData,
                new ApiDetail(type.api, num, cause));
    }

    /**
     * Only roulette has a stored count; every other type yields 0.
     */
    public static int getTicket(GameData gameData, TicketType type) {
        switch (type) {
        case roulette:
            return gameData.coreData.roulette_ticket;
        }
        return 0;
    }

    /**
     * Writing the roulette count also sets the unlocked flag, so the first grant of any size
     * unlocks the ticket.
     */
    private static void setTicket(GameData gameData, TicketType type, int value) {
        switch (type) {
        case roulette:
            gameData.coreData.roulette_ticket = value;
            gameData.userData.roulette_ticket_unlocked = true;
            break;
        }
    }

    /**
     * Reflects the flag set by setTicket; any type other than roulette reports false.
     */
    public static boolean isTicketUnlocked(GameData gameData, TicketType type) {
        switch (type) {
        case roulette:
            return gameData.userData.roulette_ticket_unlocked;
        }
        return false;
    }

    /**
     * リサイクルとチケット交換はレベル3から使用可能
     */
    public static boolean canUseRecycleAndTicketTrade(GameData gameData) {
        return gameData.coreData.lv >= 3;
    }

    public static boolean isAllowedToShowLayoutMode(GameData gameData) {
        return gameData.coreData.lv >= Constants.LAYOUT_MODE_LV;
    }

    /**
     * 収納に登録する
     */
    public static void addStorage(GameData gameData, int id, int count) {
        UserData userData = gameData.userData;

        Integer storage = userData.storage.get(id);
        if (storage == null) {
            storage = 0;
        }
        int new_count = storage + count;

        Logger.debug("収納 " + id + "/count = " + new_count);
        userData.storage.put(id, new_count);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * 収納されている個数を返す
     */
    public static int getStorage(GameData gameData, int id) {
        // An id never stored reads as 0; the map is not changed.
        Integer count = gameData.userData.storage.get(id);

        if (count == null) {
            count = 0;
        }
        Logger.debug("収納 " + id + "/count = " + count);
        return count;
    }

    /**
     * BGMのON/OFF設定
     */
    public static void setBgm(GameData gameData, SaveDataManager saveDataManager, boolean enableBgm) {
        // Unlike the game-state setters, these settings write localSaveData and save it
        // immediately instead of flagging isModifySaveData.
        gameData.localSaveData.setting_data.bgm = enableBgm;
        saveDataManager.saveLocalData(gameData);
    }

    /**
     * SEのON/OFF設定
     */
    public static void setSe(GameData gameData, SaveDataManager saveDataManager, boolean enableSe) {
        gameData.localSaveData.setting_data.se = enableSe;
        saveDataManager.saveLocalData(gameData);
    }

    /**
     * 言語設定
     */
    public static void setLanguageToGameData(GameData gameData, SaveDataManager saveDataManager, Lang language) {
        gameData.localSaveData.language = language;
        saveDataManager.saveLocalData(gameData);
    }

    /**
     * 終了通知のON/OFF設定
     */
    public static void setFinishNotification(GameData gameData, SaveDataManager saveDataManager, boolean enable) {
        gameData.localSaveData.setting_data.finish_notification = enable;
        saveDataManager.saveLocalData(gameData);
    }

    /**
     * 開始通知のON/OFF設定
     */
    public static void setStartNotification(GameData gameData, SaveDataManager saveDataManager, boolean enable) {
        gameData.localSaveData.setting_data.start_notification = enable;
        saveDataManager.saveLocalData(gameData);
    }

    /**
     * イベント通知のON/OFF設定
     */
    public static void setEventNotification(GameData gameData, SaveDataManager saveDataManager, boolean enable) {
        gameData.localSaveData.setting_data.event_notification = enable;
        saveDataManager.saveLocalData(gameData);
    }

    /**
     * 領収書情報の追加
     */
    public static void addReceipt(GameData gameData, SaveDataManager saveDataManager, Receipt receipt) {
        gameData.localSaveData.receipts.add(receipt);
        saveDataManager.saveLocalData(gameData);
    }

    /**
     * 領収書情報の消去
     */
    public static void removeReceipt(GameData gameData, SaveDataManager saveDataManager, Receipt receipt) {
        // List.remove(Object) drops only the first element equal to receipt, and the local data is
        // saved even when nothing matched.
        gameData.localSaveData.receipts.remove(receipt);
        saveDataManager.saveLocalData(gameData);
    }

    /**
     * 領収書情報の取得
     */
    public static List<Receipt> getReceipt(GameData gameData) {
        // Returns the live list, not a copy, so changes made through it reach localSaveData but
        // are only persisted on the next saveLocalData.
        return gameData.localSaveData.receipts;
    }

    /**
     * 与えられたIDを持つ機能デコのレベルを返す
     */
    public static int getFunctionLevel(GameData data, int functionId) {
        // A function id with no entry is treated as level 0.
        Integer level = data.userData.function_level.get(functionId);
        if (level == null) return 0;
        return level;
    }

    /**
     * 与えられたIDを持つ機能デコのレベルが最大かどうかを返す
     */
    public static boolean isFunctionLevelMax(GameData data, int functionId) {
        // Types 2 and 3 are at max from level 5, and type 4 from level 9. Every other function
        // type counts as already at max, so upgradeFunctionLevel never raises it.
        final int level = getFunctionLevel(data, functionId);
        FunctionDeco fd = FunctionDecoHolder.INSTANCE.findById(functionId);
        switch (fd.function_type) {
        case 2:
        case 3:
            if (level >= FUNCTION23_LEVEL_MAX) {
                return true;
            }
            break;
        case 4:
            if (level >= FUNCTION4_LEVEL_MAX) {
                return true;
            }
            break;
        default:
            // レベルアップしない機能タイプ
            return true;
        }
        return false;
    }

    /**
     * 与えられたIDを持つ機能デコのレベルをアップグレードする
     */
    public static void upgradeFunctionLevel(GameData data, int functionId) {
        // Raises the level by exactly one. At max it returns early, leaving both the map and
        // isModifySaveData untouched.
        final int level = getFunctionLevel(data, functionId);
        if (isFunctionLevelMax(data, functionId)) {
            return;
        }
        data.userData.function_level.put(functionId, level + 1);
        data.sessionData.isModifySaveData = true;
    }

    /**
     * 与えられたIDを持つ機能デコの生産物一覧を返す
     * 空の場合でもnullではなく空のリストを返す
     */
    public static List<Integer> getFunctionProduct(GameData data, int functionId) {
        // A function with no entry gets an immutable empty list, so callers must not add to the
        // result.
        List<Integer> list = data.userData.function_product.get(functionId);
        if (list == null) {
            return Collections.emptyList();
        }
        return new ArrayList<>(list); // 参照を渡さずにcopyを渡す
    }

    /**
     * 与えられたIDを持つ機能デコに生産物を追加する
     */
    public static void addFunctionProduct(GameData data, int functionId, int productId) {
        // The list is created and registered on first use. Products queue in insertion order, and
        // takeFunctionProduct removes them from the front.
        UserData userData = data.userData;
        List<Integer> list = userData.function_product.get(functionId);
        if (list == null) {
            list = new ArrayList<>();
            userData.function_product.put(functionId, list);
        }
        list.add(productId);
        data.sessionData.isModifySaveData = true;
    }

    /**
     * 与えられたIDを持つ機能デコの生産物を先頭から一つ取り出す。
     * @return 生産物。0は生産物なし
     */
    public static int takeFunctionProduct(GameData data, int functionId) {
        // Returns 0 when there is no list or it is empty. An emptied list stays in the map.
        List<Integer> list = data.userData.function_product.get(functionId);
        if (list == null || list.isEmpty()) return 0;

        data.sessionData.isModifySaveData = true;
        return list.remove(0);
    }

    /**
     * 機能デコのスロットに追加されたアイテムを返す
     */
    public static int getSlotItem(GameData data, int functionId, int index) {
        // Returns -1 both when the function has no slot list and when index is outside it,
        // negative indexes included.
        List<Integer> list = data.userData.function_slot.get(functionId);
        if (list == null) {
            return -1;
        }
        try {
            return list.get(index);
        } catch (IndexOutOfBoundsException e){
            return -1;
        }
    }

    /**
     * 機能デコのスロットにアイテムを追加する
     */
    public static void addSlotItem(GameData data, int functionId, int itemId) {
        // The number of slots equals the function level, so at level 0 nothing can be added. An
        // item offered to a full list, such as a third item at level 2, is silently ignored,
        // though an empty list may already have been created and stored.
        List<Integer> list = data.userData.function_slot.get(functionId);
        if (list == null) {
            list = new ArrayList<>();
            data.userData.function_slot.put(functionId, list);
        }
        int level = getFunctionLevel(data, functionId);
        if (list.size() >= level) {
            return;
        }
        list.add(itemId);
        data.sessionData.isModifySaveData = true;
    }

    /**
     * 機能デコのスロットから先頭のアイテムを取り出す
     */
    public static int removeSlotItem(GameData data, int functionId) {
        // Removes from the front, so slot items come out in the order addSlotItem added them; -1
        // means there was nothing to take.
        List<Integer> list = data.userData.function_slot.get(functionId);
        if (list == null) {
            return -1;
        }
        if (list.isEmpty()) {
            return -1;
        }

        data.sessionData.isModifySaveData = true;
        return list.remove(0);
    }

    /**
     * 機能デコのスロットにアイテムが入っている場合はそのリストを返す
     */
    public static List<Integer> getSlotItems(GameData data, int functionId) {
        List<Integer> list = data.userData.function_slot.get(functionId);
        if (list == null) {
            return Collections.emptyList();
        }
        return new ArrayList<>(list); // 参照を渡さずにcopyを渡す
    }

    /**
     * 与えられたdecoIdのものがタイルに何個設置されているか返す
     */
    public static int getFarmDecoCount(GameData data, int decoId) {
        // Counts tiles on the farm grid whose id equals decoId.
        return countDeco(decoId, data.tiles);
    }

    private static int countDeco(int decoId, TileData[][] tileData) {

        // Each row is walked over its own length, so rows of different lengths are handled, and
        // null cells are skipped.
        final int len = tileData.length;
        int count = 0;
        for (int y = 0; y < len; y++) {
            TileData[] rows = tileData[y];

            for (TileData tile : rows) {
                if (tile == null) {
                    continue;
                }

                if (decoId == tile.id) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 与えられたdecoIdのものがニョロ島に何個設置されているか返す
     */
    public static int getNyoroIslandDecoCount(GameData data, int decoId) {
        // A player without island tiles gets 0 rather than a scan.
        if (data.nyoroIslandTiles == null) {
            return 0;
        }
        return countDeco(decoId, data.nyoroIslandTiles);
    }

    /**
     * The id is added only when isExpansionEnabled returns 0; either negative result leaves the
     * data unchanged.
     */
    public static void expansionFarm(GameData data, int expansionId) {
        int result = isExpansionEnabled(data, expansionId);
        if (result != 0) return;

        data.coreData.expansion.add(expansionId);
        data.sessionData.isModifySaveData = true;
    }

    /**
     * @return    0:有効 -1:前提条件未達成 -2:レベル条件未達成
     */
    public static int isExpansionEnabled(GameData data, int expansionId) {
        Expansion expansionEntity = ExpansionHolder.INSTANCE.findById(expansionId);

        // A required_expansion_id of 0 or less means no prerequisite. The prerequisite is checked
        // before the level, so -1 is returned when both conditions fail.
        if (expansionEntity.required_expansion_id > 0
                && !data.coreData.expansion.contains(expansionEntity.required_expansion_id)) {
            return -1;
        }

        if (data.coreData.lv < expansionEntity.unlocked_lv) {
            return -2;
        }
        return 0;
    }

    public static void expansionNyoroIsland(GameData data, int islandId) {
        int result = isNyoroIslandExpansionEnabled(data, islandId);
        if (result != 0) return;

        data.coreData.island_expansion.add(islandId);
        data.sessionData.isModifySaveData = true;
    }

    /**
     * @return   0:有効 -1:未達成
     */
    public static int isNyoroIslandExpansionEnabled(GameData data, int islandId) {
        // A null requirement list, or an empty one, means no prerequisite. Otherwise every listed
        // island id must already be expanded, and the first missing one gives -1.
        IslandArea islandAreaEntity = IslandAreaHolder.INSTANCE.findById(islandId);
        if (islandAreaEntity.required_expansion_id != null) {
            for (int reqIslandId : islandAreaEntity.required_expansion_id) {
                if (!data.coreData.island_expansion.contains(reqIslandId)) {
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * ストーリーの進行度を返却
     */
    public static int getStoryProgress(GameData gameData, int storyID) {
        // A story with no stored entry reads as progress 0.
        if (gameData.userData.storyProgress.containsKey(storyID)) {
            return gameData.userData.storyProgress.get(storyID);
        } else {
            return 0;
        }
    }

    /**
     * ストーリーの進行度を保存
     */
    public static void setStoryProgress(GameData gameData, int storyID, int progress) {
        gameData.userData.storyProgress.put(storyID, progress);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * レベルアップ時に新着Decoを更新
     */
    static void updateUnlockedNewDecos(GameData data, int level) {
        // Clearing first means the result lists only what this level unlocks.
        UserData userData = data.userData;
        userData.new_decos.clear();

        Level levelEntity = LevelHolder.INSTANCE.findById(level);
        // The HATAKE_ID marker is added whenever the level grants some, without the ownership
        // check applied to shop decos below.
        if (levelEntity.given_hateke > 0) {
            Logger.debug("New hatake");
            userData.new_decos.add(HATAKE_ID);
        }
        int farmDecoCount;
        for (Shop s : ShopHolder.INSTANCE.findByUnlockLevel(level)) {
            //販売していないなら表示しない
            if (s.sell_flag == 0) {
                continue;
            }
            //すでに持ってるなら表示しない
            farmDecoCount = getFarmDecoCount(data, s.id) + getNyoroIslandDecoCount(data, s.id);
            // Owned means any count in storage, on the farm or on the island; any such deco is not
            // marked new.
            if (getStorage(data, s.id) + farmDecoCount > 0) {
                continue;
            }
            Logger.debug("New deco id:" + s.id + " name:" + s.name_en);
            userData.new_decos.add(s.id);
        }
        data.sessionData.isModifySaveData = true;
    }

    /**
     * 未解禁のDecoを新着に追加する
     */
    public static boolean updateLockedNewDecos(GameData data, int id) {
        // Adds a marker only for a deco unlocked above the current level that the player owns
        // nowhere and that is not already listed. Returns true only when the marker was added.
        Shop shopEntity = ShopHolder.INSTANCE.findById(id);
        //解禁レベルが自分のレベル以下なら処理しない
        if (shopEntity.unlocked_lv <= data.coreData.lv) {
            return false;
        }
        int farmDecoCount = getFarmDecoCount(data, id) + getNyoroIslandDecoCount(data, id);
        if (getStorage(data, id) + farmDecoCount > 0) {
            return false;
        }
        if (data.userData.new_decos.contains(id)) {
            return false;

        }

        data.userData.new_decos.add(id);
        data.sessionData.isModifySaveData = true;
        return true;
    }

    /**
     * 新着Decoから削除する
     */
    public static void removeNewDeco(GameData data, int id) {
        // Integer.valueOf makes this call List.remove(Object), removing the id value rather than
        // the element at index id.
        data.userData.new_decos.remove(Integer.valueOf(id));
        data.sessionData.isModifySaveData = true;
    }

    public static boolean updateNewSquareDecos(GameData data, int id) {
        // A square deco counts as owned if the square warehouse holds any, or if it is the deco
        // returned for any square expansion. Owned or already-listed ids return false; otherwise
        // the id is added and true is returned.
        if (SquareDecoManager.getSquareDecoWarehouse(data, id) > 0) {
            return false;
        }
        for (SquareExpansion exp : SquareExpansionHolder.INSTANCE.findAll()) {
            if (SquareDecoManager.getSquareDeco(data, exp.id) == id) {
                return false;
            }
        }

        if (data.userData.new_square_decos.contains(id)) {
            return false;
        }

        data.userData.new_square_decos.add(id);
        data.sessionData.isModifySaveData = true;
        return true;
    }

    public static void removeNewSquareDeco(GameData data, int id) {
        // Boxing again selects remove by value instead of remove by index.
        data.userData.new_square_decos.remove(Integer.valueOf(id));
        data.sessionData.isModifySaveData = true;
    }

    public static void setDeviceToken(GameData data, String token) {
        data.userData.deviceToken = token;
        data.sessionData.isModifySaveData = true;
    }

    /**
     * 最終広告確認時間を保管
     */
    public static void updateAnnouncement(GameData data, int sceneId, boolean disable_announcement, int nowDate) {
        // The save flag is set on both paths. Passing false deletes the entry, so isAnnouncement
        // shows it again next time; passing true stores nowDate, which hides it for the rest of
        // that day.
        data.sessionData.isModifySaveData = true;
        UserData userData = data.userData;

        if (!disable_announcement) {
            Logger.debug("delete announcement/sceneId=" + sceneId);
            userData.game_start_announcement_date.remove(sceneId);
            return;
        }

        Logger.debug("set announcement/sceneId=" + sceneId + "/now=" + nowDate);
        userData.game_start_announcement_date.put(sceneId, nowDate);
    }

    /**
     * アナウンスを出すか判定
     */
    public static boolean isAnnouncement(GameData data, int sceneId, int today) {
        UserData userData = data.userData;
        Integer entry = userData.game_start_announcement_date.get(sceneId);
        //まだ見たことない広告（初見時）
        if (entry == null) {
            return true;
        }

        //同じ日に開いたら表示しない
        if (entry == today) {
            return false;
        }
        return true;
    }

    /**
     * 最終広告確認時間を保管
     *
     * @param disable_announcement 広告を出さない場合
     */
    public static void updateLimitedTimePackageAnnouncement(GameData data, int limitedTimePackageId, boolean disable_announcement, int nowDate) {
        // Same rule as updateAnnouncement, keyed by limited-time package id and stored in a
        // separate map.
        data.sessionData.isModifySaveData = true;
        if (!disable_announcement) {
            Logger.debug("delete announcement/limitedTimePackageId=" + limitedTimePackageId);
            data.userData.game_start_limited_time_package_announcement_date.remove(limitedTimePackageId);
            return;
        }

        Logger.debug("set announcement/limitedTimePackageId=" + limitedTimePackageId + "/now=" + nowDate);
        data.userData.game_start_limited_time_package_announcement_date.put(limitedTimePackageId, nowDate);
    }

    /**
     * Shown when no entry exists or the stored day differs from today; hidden only when they are
     * equal.
     */
    public static boolean isLimitedTimePackageAnnouncement(GameData data, int limitedTimePackageId, int today) {
        Integer entry = data.userData.game_start_limited_time_package_announcement_date.get(limitedTimePackageId);
        //まだ見たことない広告（初見時）
        if (entry == null) {
            return true;
        }

        //同じ日に開いたら表示しない
        if (entry == today) {
            return false;
        }
        return true;
    }

    //Limitedpackage で id 以外にあるのは破棄
    public static void removeLimitedPackageAnnoucementWithoutIds(GameData data, Array<LimitedPackage> packages) {
        // Entries whose key is not the id of any given package are removed; an empty packages
        // array clears the whole map.
        data.sessionData.isModifySaveData = true;
        Map<Integer,Integer> map = data.userData.game_start_limited_time_package_announcement_date;
        Array<Integer> ids = new Array<>();
        for (LimitedPackage p: packages) {
            ids.add(p.id);
        }
        // Keys are collected first and removed afterwards, because removing from the map while
        // iterating its keySet would break the iteration.
        Array<Integer> will_delete_ids = new Array<>();
        for (Integer key: map.keySet() ) {
            // contains with identity false compares by equals, so boxed ids match by value even
            // outside the small cached Integer range.
            if (!ids.contains(key, false)) {
                will_delete_ids.add(key);
            }
        }
        for (Integer key:will_delete_ids) {
            Logger.debug("delete announcement/limitedTimePackageId=" + key);
            map.remove(key);
        }

    }
}
