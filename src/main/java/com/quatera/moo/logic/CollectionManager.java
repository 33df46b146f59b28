/*
 * Keeps the player's collection records inside GameData and turns them into star counts for five
 * collection tabs. Setter methods write purchases, roulette results, character progress and award
 * steps into gameData.userData.collection_data, and each change they store also raises
 * sessionData.isModifySaveData so it gets saved. The star getters recount from that data against
 * the static holders on every call, and getStar picks one of them by tab id. star_display keeps
 * the count last shown for each tab, so getTotalStarNotDisplay reports stars earned since then,
 * and updateStarDisplay or the default-registration methods bring the shown counts level again.
 */
package com.quatera.moo.logic;

import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.CollectionDataHolder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.RoomBgSet;
import com.quatera.moo.entity.staticdata.RoomBgSetHolder;
import com.quatera.moo.entity.staticdata.RoomDecoSet;
import com.quatera.moo.entity.staticdata.RoomDecoSetHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.scene.collection.layout.CollectionTab;
import com.quatera.moo.scene.home_storage.model.HomeBgDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;

import java.util.Map;

public class CollectionManager {

    /**
     * Upper bound applied by addAwardProgress, so stored award progress never goes above this
     * value.
     */
    private static final int MAX_AWARD_PROGRESS = 99999999;

    /**
     * Roulette progress at or above this count marks that roulette complete, both in
     * isRouletteComplete and in the roulette star count.
     */
    public static final int ROULETTE_COMPLETE_COUNT = 5;

    /**
     * Gives one star per character whose progress has reached 200, the RESIDENT threshold; for
     * example, progress values 200, 150 and 200 give two stars.
     */
    public static int getCharaStar(GameData gameData) {

        int star = 0;

        for(Map.Entry<Integer, Integer> entry : gameData.userData.collection_data.chara_progress.entrySet()) {
            int charaId = entry.getKey();
            int progress = entry.getValue();

            if (progress >= 200) {
                star += 1;
            }
        }

        return star;
    }

    /**
     * Counts purchased deco ids that still resolve to a Shop record, so ids missing from
     * ShopHolder add nothing and the result can be lower than the size of deco_flag.
     */
    public static int getDecoStar(GameData gameData) {
        int star = 0;
        for(int shopId : gameData.userData.collection_data.deco_flag) {
            Shop shopData = ShopHolder.INSTANCE.findById(shopId);
            if(shopData == null) continue;
            star++;
        }
        return star;
    }

    public static int getRouletteStar(GameData gameData) {
        // The earned count is capped by the tab's maximum from CollectionDataHolder, so seven
        // completed roulettes with a maximum of 5 return 5.
        int total = CollectionDataHolder.INSTANCE.findMaxStarByTabId(CollectionTab.Type.ROULETTE.index);

        int star = 0;
        for(Map.Entry<String, Integer> entry : gameData.userData.collection_data.roulette_progress.entrySet()) {
            if(entry.getValue() >= ROULETTE_COMPLETE_COUNT) {
                star++;
            }
        }
        return Math.min(star, total);
    }

    /**
     * Each award can give up to three stars, and a step counts only when progress reaches its
     * required number and the stored clear status has reached that step. With required numbers 10,
     * 50 and 100, progress 60 and status TASK1_CLEAR, only the first step counts, because the
     * second also needs TASK2_CLEAR.
     */
    public static int getAwardStar(GameData gameData) {
        int star = 0;

        for(Map.Entry<Integer, Integer> entry : gameData.userData.collection_data.award_progress.entrySet()) {
            int awardId = entry.getKey();

            Award awardData = AwardHolder.INSTANCE.findById(awardId);
            if (awardData == null) continue;
            int progress = entry.getValue();

            AwardClearStatus awardClearStatus = getAwardClearStatus(gameData, awardData.id);
            if(progress >= awardData.required_number_1 && awardClearStatus.index >= AwardClearStatus.TASK1_CLEAR.index) {
                star += 1;
            }
            if(progress >= awardData.required_number_2 && awardClearStatus.index >= AwardClearStatus.TASK2_CLEAR.index) {
                star += 1;
            }

            if(progress >= awardData.required_number_3 && awardClearStatus.index >= AwardClearStatus.TASK3_CLEAR.index) {
                star += 1;
            }
        }

        return star;
    }

    /**
     * Counts recorded homes and home backgrounds that still resolve and still pass
     * isHomeDecoForCollection, so a record that no longer qualifies adds no star.
     */
    public static int getHomeDecoStar(GameData gameData) {
        int star = 0;
        for (int homeId : gameData.userData.collection_data.home_flag) {
            Home home = HomeHolder.INSTANCE.findById(homeId);
            if (home == null) continue;
            if(!isHomeDecoForCollection(home.id, 1)) continue;
            star++;
        }
        for (int homeBgId : gameData.userData.collection_data.home_bg_flag) {
            HomeBg homeBg = HomeBgHolder.INSTANCE.findById(homeBgId);
            if (homeBg == null) continue;
            if(!isHomeDecoForCollection(homeBg.id, 2)) continue;
            star++;
        }
        return star;
    }

    /**
     * A character with no entry reads as 0.
     */
    public static int getCharaProgress(GameData gameData, int charaId) {
        if(gameData.userData.collection_data.chara_progress.containsKey(charaId)) {
            return gameData.userData.collection_data.chara_progress.get(charaId);
        } else {
            return 0;
        }
    }

    /**
     * 住人ステータス分(100)を除いた進捗
     */
    public static int getCharaProgressInStatus(GameData gameData, int charaId) {
        // Values of 100 or more have 100 removed, so 150 becomes 50 and 200 becomes 100, while 80
        // stays 80.
        int value = getCharaProgress(gameData, charaId);
        return (100 <= value) ? value - 100 : value;
    }

    public static void addCharaProgress(GameData gameData, int charaId, int addition) {
        int currentAmount = 0;
        try {
            // With no entry the unboxing throws, and the empty catch absorbs it so the sum starts
            // from 0.
            currentAmount = gameData.userData.collection_data.chara_progress.get(charaId);
        } catch(Exception e) {}

        int nextAmount = 0;
        // The cap depends on the status before the addition, so a FRIEND stops at 100 and cannot
        // become RESIDENT in one call. For example, 90 plus 30 is held at 100, which makes the
        // character a VISITOR, and a later call can then climb to 200.
        CharaStatus charaStatus = getCharaStatus(gameData, charaId);
        switch(charaStatus) {
        case FRIEND:
            nextAmount = Math.min(currentAmount + addition, CharaStatus.VISITOR.threshold);
            break;
        case VISITOR:
        case RESIDENT:
        default:
            nextAmount = Math.min(currentAmount + addition, CharaStatus.RESIDENT.threshold);
            break;
        }

        gameData.userData.collection_data.chara_progress.put(charaId, nextAmount);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * True only at exactly 200, the highest value addCharaProgress stores.
     */
    public static boolean isMaxCharaProgress(GameData gameData, int charaId) {
        return 200 == getCharaProgress(gameData, charaId);
    }

    public static CharaStatus getCharaStatus(GameData gameData, int charaId) {
        // Progress below 100 is FRIEND, 100 to 199 is VISITOR, and 200 or more is RESIDENT.
        int progress = getCharaProgress(gameData, charaId);

        if(progress < CharaStatus.VISITOR.threshold) {
            return CharaStatus.FRIEND;
        } else if(progress < CharaStatus.RESIDENT.threshold) {
            return CharaStatus.VISITOR;
        } else {
            return CharaStatus.RESIDENT;
        }
    }

    public static String getCharaStatusName(GameData gameData, int charaId) {
        // Each status maps to a localized text key, and the friend text is also returned if the
        // switch falls through.
        CharaStatus charaStatus = getCharaStatus(gameData, charaId);
        switch(charaStatus) {
        case FRIEND:
            return LocalizeHolder.INSTANCE.getText("w_friend");
        case VISITOR:
            return LocalizeHolder.INSTANCE.getText("w_guest");
        case RESIDENT:
            return LocalizeHolder.INSTANCE.getText("w_resident");
        }
        return LocalizeHolder.INSTANCE.getText("w_friend");
    }

    // deco title id
    public static class Types {
        public static final int TYPE_HARVEST = 1; // 収穫
        public static final int TYPE_EXPANSION = 2; // 開拓
        public static final int TYPE_TRAVEL = 3;
        public static final int TYPE_PARTY = 4; // パーティ
        public static final int TYPE_BUY_SHELL_DECO = 5;
        public static final int TYPE_DECO_TAP = 7;
        public static final int TYPE_HELP_QUEST = 16; // 精霊クエスト達成
        public static final int TYPE_HOME_CREATE = 17; // 家コンプ
        public static final int TYPE_BINGO_COMPLETE = 18; // ビンゴ完了
    }

    /**
     * Only tests membership in deco_flag by shop id; it does not apply isDecoForCollection.
     */
    public static boolean isDecoPurchased(GameData gameData, Shop shop) {
        return gameData.userData.collection_data.deco_flag.contains(shop.id);
    }

    public static void setDecoPurchased(GameData gameData, Shop shop) {
        gameData.userData.collection_data.deco_flag.add(shop.id);
        gameData.sessionData.isModifySaveData = true;
    }

    public static boolean isDecoForCollection(Shop shop) {
        // A deco counts only if its unlock level is not 1000 and not above Constants.MAX_LV, its
        // effect is not 10, 11 or 12, and its sell_flag is nonzero.
        if(shop.unlocked_lv == 1000) return false;
        // テーブルトップ除外
        if(shop.effect == 10 || shop.effect == 11 || shop.effect == 12) return false;
        // 未解禁・非売品は除外
        if(Constants.MAX_LV < shop.unlocked_lv) return false;
        return shop.sell_flag != 0;
    }

    //家のデコが対象になるかの判定（role == 1:家 or role == 2:家の背景）
    public static boolean isHomeDecoForCollection(int id, int role) {
        // An id qualifies only if it resolves in the matching holder and the deco model's valueOf
        // returns non-null; any role other than 1 or 2 gives false.
        if (role == 1) {
            final Home home = HomeHolder.INSTANCE.findById(id);
            if (home == null) return false;
            final HomeDecoModel.HomeDecoType model = HomeDecoModel.HomeDecoType.valueOf(home);
            if (model == null) return false;
            return true;
        } else if (role == 2) {
            final HomeBg homeBg = HomeBgHolder.INSTANCE.findById(id);
            if (homeBg == null) return false;
            final HomeBgDecoModel.HomeBgDecoType model = HomeBgDecoModel.HomeBgDecoType.valueOf(homeBg);
            if (model == null) return false;
            return true;
        }
        return false;
    }

    public static void setHomePurchased(GameData gameData, Home home) {
        // Null or non-qualifying homes are ignored, so home_flag only gains ids that
        // getHomeDecoStar will count.
        if (home == null) return;
        if (!isHomeDecoForCollection(home.id, 1)) return;
        gameData.userData.collection_data.home_flag.add(home.id);
        gameData.sessionData.isModifySaveData = true;
    }

    public static void setHomeBgPurchased(GameData gameData, HomeBg homeBg) {
        if (homeBg == null) return;
        if(!isHomeDecoForCollection(homeBg.id, 2)) return;
        gameData.userData.collection_data.home_bg_flag.add(homeBg.id);
        gameData.sessionData.isModifySaveData = true;
    }

    public static boolean isRouletteDecoCollected(GameData gameData, int shopId) {
        return gameData.userData.collection_data.roulette_deco_flag.contains(shopId);
    }

    public static void setRouletteDecoCollected(GameData gameData, int shopId) {
        // Only ids that resolve to a limited deco, with an unlock level of 999 or more, are
        // recorded; others return without touching the save flag.
        final Shop shop = ShopHolder.INSTANCE.findById(shopId);
        if(shop == null || !isLimitedDeco(shop)) return;

        gameData.userData.collection_data.roulette_deco_flag.add(shopId);
        gameData.sessionData.isModifySaveData = true;
    }

    public static boolean isLimitedDeco(Shop shop) {
        // An unlock level of 1000 also fails isDecoForCollection, so such a deco is limited but
        // never counts in the deco tab.
        return 999 <= shop.unlocked_lv;
    }

    public static int getRouletteProgress(GameData gameData, String rouletteId) {
        if(gameData.userData.collection_data.roulette_progress.containsKey(rouletteId)) {
            return gameData.userData.collection_data.roulette_progress.get(rouletteId);
        } else {
            return 0;
        }
    }

    public static void addRouletteProgress(GameData gameData, String rouletteId, int addition) {
        // Adds without any cap, unlike award progress.
        int amount = getRouletteProgress(gameData, rouletteId) + addition;
        gameData.userData.collection_data.roulette_progress.put(rouletteId, amount);
        gameData.sessionData.isModifySaveData = true;
    }

    public static boolean isRouletteComplete(GameData gameData, String rouletteId) {
        return ROULETTE_COMPLETE_COUNT <= getRouletteProgress(gameData, rouletteId);
    }

    public static int getAwardProgress(GameData gameData, int awardId) {
        if(gameData.userData.collection_data.award_progress.containsKey(awardId)) {
            return gameData.userData.collection_data.award_progress.get(awardId);
        } else {
            return 0;
        }
    }

    public static void incrementAwardProgress(GameData gameData, int awardId) {
        addAwardProgress(gameData, awardId, 1);
    }

    public static void addAwardProgress(GameData gameData, int awardId, int addition) {
        // Clamps after adding, so 99999998 plus 5 is stored as 99999999.
        int amount = getAwardProgress(gameData, awardId) + addition;
        amount = amount > MAX_AWARD_PROGRESS ? MAX_AWARD_PROGRESS : amount;
        gameData.userData.collection_data.award_progress.put(awardId, amount);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * A tab with no entry reads as 0, except tab 0, which reads as 3.
     */
    public static int getStarDisplay(GameData gameData, int tabId) {
        if(gameData.userData.collection_data.star_display.containsKey(tabId)) {
            return gameData.userData.collection_data.star_display.get(tabId);
        } else {
            // 未登録時のデフォルト値
            if(tabId == 0) return 3;
            return 0;
        }
    }

    public static int getStar(GameData gameData, int tabId) {
        // Tab ids 0 to 4 select character, deco, roulette, award and home deco stars, and any
        // other id gives 0.
        switch(tabId) {
        case 0:
            return getCharaStar(gameData);
        case 1:
            return getDecoStar(gameData);
        case 2:
            return getRouletteStar(gameData);
        case 3:
            return getAwardStar(gameData);
        case 4:
            return getHomeDecoStar(gameData);
        }
        return 0;
    }

    public static int getTotalStarNotDisplay(GameData gameData) {
        int total = 0;
        // For each tab type, adds only the amount by which earned stars exceed the shown count: 5
        // earned with 3 shown adds 2, while 2 earned with 3 shown adds nothing.
        for(CollectionTab.Type type : CollectionTab.Type.values()) {
            final int star = getStar(gameData, type.index);
            final int display = getStarDisplay(gameData, type.index);
            if(display < star) total += (star - display);
        }

        return total;
    }

    /**
     * Registers every qualifying home and background named by the room deco sets, the room
     * background sets, a fixed background id and the default home items in settings. It then sets
     * tab 4's shown count to the current count, so these defaults never appear as new stars in
     * getTotalStarNotDisplay.
     */
    public static void setDefaultHomeDeco(GameData gameData) {
        {
            //家のデコが複数存在するので対象のもの全てを登録
            for (RoomDecoSet set : RoomDecoSetHolder.INSTANCE.findAll()) {
                // The same check runs again inside setHomePurchased, so checking here only skips
                // the lookup.
                if(!isHomeDecoForCollection(set.home_id, 1)) continue;
                final Home home = HomeHolder.INSTANCE.findById(set.home_id);
                setHomePurchased(gameData, home); //家のデコ
            }
        }
        {
            //家背景のデコ
            for (RoomBgSet set : RoomBgSetHolder.INSTANCE.findAll()) {
                if(!isHomeDecoForCollection(set.home_bg_id, 2)) continue;
                final HomeBg homeBg = HomeBgHolder.INSTANCE.findById(set.home_bg_id);
                setHomeBgPurchased(gameData, homeBg); //家背景のデコ
            }
        }
        {
            //固定IDの家背景
            final HomeBg homeBg = HomeBgHolder.INSTANCE.findById(200101);
            // If this id is not found, setHomeBgPurchased receives null and returns without
            // recording anything.
            setHomeBgPurchased(gameData, homeBg);
        }
        {
            //初期設定時の家のデコ
            final int[] homeArray = SettingHolder.INSTANCE.getSetting().default_home_item;
            for (int i = 0; i < homeArray.length; i++) {
                final Home home = HomeHolder.INSTANCE.findById(homeArray[i]);
                setHomePurchased(gameData, home); // 初期設定時の家のデコ
            }
        }
        // 家デコタブのstar_displayを上書き
        gameData.userData.collection_data.star_display.put(4, getHomeDecoStar(gameData));

        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Records a qualifying deco only once and raises tab 1's shown count to match, so a default
     * deco does not show as a newly earned star.
     */
    public static void setDefaultDeco(GameData gameData, Shop shop) {
        if(!isDecoForCollection(shop)) return;
        if(!isDecoPurchased(gameData, shop)) {
            setDecoPurchased(gameData, shop);
            gameData.userData.collection_data.star_display.put(1, getDecoStar(gameData));
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * Writes each tab's current count as shown, which brings getTotalStarNotDisplay to 0 until
     * more stars are earned.
     */
    public static void updateStarDisplay(GameData gameData) {
        gameData.userData.collection_data.star_display.put(0, getCharaStar(gameData));
        gameData.userData.collection_data.star_display.put(1, getDecoStar(gameData));
        gameData.userData.collection_data.star_display.put(2, getRouletteStar(gameData));
        gameData.userData.collection_data.star_display.put(3, getAwardStar(gameData));
        gameData.userData.collection_data.star_display.put(4, getHomeDecoStar(gameData));
        gameData.sessionData.isModifySaveData = true;
    }

    public static void sendToInfo(GameData gameData, int awardId) {
        // Stores 1 for this award id in collection_status, while receiveFromInfo stores 2 under
        // the same key.
        gameData.userData.collection_data.collection_status.put(awardId, 1);
        gameData.sessionData.isModifySaveData = true;
    }

    public static void receiveFromInfo(GameData gameData, int awardId) {
        gameData.userData.collection_data.collection_status.put(awardId, 2);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Tells whether the step after the stored clear status has reached its required progress;
     * after the third step nothing remains, so the result is false.
     */
    public static boolean isAwardClear(GameData gameData, int awardId) {
        int progress = getAwardProgress(gameData, awardId);
        Award award = AwardHolder.INSTANCE.findById(awardId);
        AwardClearStatus awardClearStatus = getAwardClearStatus(gameData, awardId);
        switch(awardClearStatus) {
        case NOT_CLEAR: return progress >= award.required_number_1;
        case TASK1_CLEAR: return progress >= award.required_number_2;
        case TASK2_CLEAR: return progress >= award.required_number_3;
        case TASK3_CLEAR: return false;
        }
        return false;
    }

    public static AwardClearStatus getAwardClearStatus(GameData gameData, int awardId) {
        // A missing entry is NOT_CLEAR, stored values 1 to 3 map to the three cleared steps, and
        // any other stored value reads as TASK3_CLEAR.
        if(!gameData.userData.collection_data.award_clear_status.containsKey(awardId)) {
            return AwardClearStatus.NOT_CLEAR;
        }
        int status = gameData.userData.collection_data.award_clear_status.get(awardId);
        switch(status) {
        case 1: return AwardClearStatus.TASK1_CLEAR;
        case 2: return AwardClearStatus.TASK2_CLEAR;
        case 3: return AwardClearStatus.TASK3_CLEAR;
        }
        return AwardClearStatus.TASK3_CLEAR;
    }

    public static void upgradeAwardClearStatus(GameData gameData, int awardId) {
        // Moves the stored status forward by one step; at TASK3_CLEAR nothing changes, but the
        // save flag is still raised.
        AwardClearStatus awardClearStatus = getAwardClearStatus(gameData, awardId);
        switch(awardClearStatus) {
        case NOT_CLEAR: gameData.userData.collection_data.award_clear_status.put(awardId, 1); break;
        case TASK1_CLEAR: gameData.userData.collection_data.award_clear_status.put(awardId, 2); break;
        case TASK2_CLEAR: gameData.userData.collection_data.award_clear_status.put(awardId, 3); break;
        case TASK3_CLEAR:
        default: break;
        }
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * The thresholds are read by getCharaStatus for classification and by addCharaProgress as
     * caps.
     */
    public enum CharaStatus {
        FRIEND(1, 0),
        VISITOR(2, 100),
        RESIDENT(3, 200);

        public final int index;
        public final int threshold;

        CharaStatus(int index, int threshold) {
            this.index = index;
            this.threshold = threshold;
        }
    }

    /**
     * getAwardStar compares index values, so the declared order of the steps must stay ascending.
     */
    public enum AwardClearStatus {
        NOT_CLEAR(0),
        TASK1_CLEAR(1),
        TASK2_CLEAR(2),
        TASK3_CLEAR(3);

        public final int index;

        AwardClearStatus(int index) {
            this.index = index;
        }
    }

    /**
     * Marks as collected every deco found in storage with a positive count or placed on any
     * non-null tile, leaving setRouletteDecoCollected to skip those that are not limited.
     */
    public static void patch(GameData gameData) {
        // 倉庫にあるルーレットのデコステータス
        for(Map.Entry<Integer, Integer> entry : gameData.userData.storage.entrySet()) {
            Integer shopId = entry.getKey();
            Integer count = entry.getValue();
            if(shopId == null) continue;
            if(count == null) continue;
            if(count <= 0) continue;
            setRouletteDecoCollected(gameData, shopId);
        }

        // ホームにあるルーレットのデコステータス
        for(TileData[] tileDataArray : gameData.tiles) {
            for(TileData tileData : tileDataArray) {
                if(tileData == null) continue;
                setRouletteDecoCollected(gameData, tileData.id);
            }
        }
    }

    // コレクション完了時にコールされるリスナーインターフェイス
    public interface CollectionListener {
        void collectionClear(int masterId);
    }

    /**
     * The constructor is private because every member is static.
     */
    private CollectionManager() {}
}
