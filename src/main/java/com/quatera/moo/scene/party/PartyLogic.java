/*
 * Builds a party's list of required ingredients and the rewards that follow from it, and picks
 * reward items and heart gains for each character. calcRequiredItems collects candidate items by
 * type, takes one fixed type-2 pick and two fixed type-6 picks, then fills the rest of the slots
 * from a shared pool. Each pick is removed from the array it was drawn from. Amounts come from the
 * level table, and calcRewardXp and calcRewardShell turn the finished list into the same sum of
 * base values. The class holds no state; its randomness comes from MathUtils and Array.random.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Dinner;
import com.quatera.moo.entity.staticdata.ExploreHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.CollectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartyLogic {
    /**
     * Characters with these ids are skipped by existsMoreVisitor, by calcRewardItem and by
     * PartyManager.addRewardItemToChara.
     */
    private static final int[] BASE_CHARACTERS = { 1, 2, 3 }; // 基礎キャラクターID

    private PartyLogic() {}

    /**
     * 必要素材を決める
     * スロットの数：「party_item_kind」＋２個
     * スロットには、すべて別の素材を設定する
     * １．タイプ2の素材から必ず１個選ばれる
     * ２．タイプ6の素材から必ず２個選ばれる
     * ３．残りのスロットは全候補からランダムに選ばれる
     * 個数：「party_range_min」以上「party_range_max」以下のランダムな値に
     * 対象の素材の「ratio」から求めた r = ratio / 100.0 をかけた値（1～99）
     * タイプ6の素材のみ、rを使わず「number_of_required_party_item」の個数で固定
     * @param dinner 晩餐会の情報
     * @param level プレイヤーのレベル
     * @return 要求アイテム一覧
     */
    public static List<RequiredItem> calcRequiredItems(Dinner dinner, int level) {
        Logger.debug(String.format("calcRequiredItems start level=%d", level));

        // Duplicate entries in required_food_kind collapse here, so each type is queried only
        // once.
        Set<Integer> typeSet = new HashSet<>();
        for (int type : dinner.required_food_kind) {
            typeSet.add(type);
        }

        // 素材を条件+レベルで絞り込む
        Map<Integer, Array<Item>> candidateItemMap = new HashMap<>();
        for (int type : typeSet) {
            Array<Item> result = ItemHolder.INSTANCE.findByTypeAndLevel(type, level);
            candidateItemMap.put(type, result);
            Logger.debug(String.format("type=%d,n=%d", type, result.size));
        }
        { // タイプ6のものはExploreHolderを利用してアイテムを検索
            Array<Integer> ids = ExploreHolder.INSTANCE.findDinnerItemIdByUnlockLevel(level);
            Array<Item> items = new Array<>();
            for (Integer id : ids) {
                items.add(ItemHolder.INSTANCE.findById(id));
            }
            // put replaces any type-6 list built in the loop above, so type-6 candidates always
            // come from the explore unlock list.
            candidateItemMap.put(6, items);
            Logger.debug(String.format("type=%d,n=%d", 6, items.size));
        }

        // タイプ6の候補はランダムに2つまで残す
        Array<Item> dinnerItems = candidateItemMap.get(6);
        // After this trim the type-6 array holds at most two items; when it holds exactly two, the
        // two picks below take both, and the pool built later gets no type-6 item.
        while (2 < dinnerItems.size) {
            getRandomAndRemove(dinnerItems);
        }

        // Example: party_item_kind 3 gives 5 slots, which are the three fixed picks below plus two
        // from the pool.
        int slotSize = getSlotSize(level);
        Logger.debug(String.format("スロットサイズ=%d", slotSize));
        List<RequiredItem> result = new ArrayList<>(slotSize);

        // These three picks run before the slot count is checked, so the result holds at least
        // three entries even when slotSize is smaller. Each pick removes its item from that type's
        // array, and that keeps it out of the pool built next.
        result.add(createRequiredItemAtRandom(candidateItemMap.get(2), level));
        result.add(createRequiredItemAtRandom(candidateItemMap.get(6), level));
        result.add(createRequiredItemAtRandom(candidateItemMap.get(6), level));

        // 残っている候補をまとめてプールしておく
        // 選ばれた素材は候補から取り除かれるので被りがなくなる
        Array<Item> availableItems = new Array<>();
        for (Map.Entry<Integer, Array<Item>> entry : candidateItemMap.entrySet()) {
            availableItems.addAll(entry.getValue());
        }

        // Each pool pick is removed from availableItems, so the filling loop never draws the same
        // object twice.
        while (result.size() < slotSize) {
            result.add(createRequiredItemAtRandom(availableItems, level));
        }

        Logger.debug("calcRequiredItems end");
        return result;
    }

    private static int getSlotSize(int level) {
        Level data = LevelHolder.INSTANCE.findById(level);
        return data.party_item_kind + 2; // 2は固定によるもの
    }

    /**
     * 素材をランダムに選ぶ
     * @param items 素材候補一覧
     * @param level レベル値
     * @return ランダムに選ばれた素材
     */
    private static RequiredItem createRequiredItemAtRandom(Array<Item> items, int level) {
        // The chosen item leaves the array that was passed in, so later draws from that array
        // cannot return it; the amount is then looked up by its id.
        Item randomItem = getRandomAndRemove(items);
        int requiredNumber = calcRequireNumber(level, randomItem.id);
        return new RequiredItem(randomItem.id, requiredNumber);
    }

    /**
     * Immutable pair of item id and amount. PartyManager copies these into party_data.required
     * keyed by item id, so two entries with the same id would collapse into one.
     */
    public static class RequiredItem {
        public final int itemId;
        public final int requiredNumber;

        public RequiredItem(int itemId, int requiredNumber) {
            this.itemId = itemId;
            this.requiredNumber = requiredNumber;
        }
    }

    /**
     * 必要数を求める
     * @param level プレイヤーのLV
     * @param itemId 素材のID値
     * @return 素材の個数
     */
    private static int calcRequireNumber(int level, int itemId) {
        // The item is fetched again by id to read its type, which decides how the amount is
        // derived.
        Item item = ItemHolder.INSTANCE.findById(itemId);

        final int result;
        // Dinner amounts come from the level table. All other types are scaled by the item's
        // ratio.
        if (item.item_type != Item.ItemType.DINNER) {
            result = calcRequiredNumberDefault(level, item);
        } else { // タイプ6の場合はLevelのnumber_of_required_party_itemの個数を返す
            result = calcRequiredNumberForDinner(level);
        }
        return result;
    }

    private static int calcRequiredNumberDefault(int level, Item item) {
        Level data = LevelHolder.INSTANCE.findById(level);
        // MathUtils.random(int, int) includes both bounds. Example: a range of 10 to 20 that draws
        // 15, with item_ratio 150, gives 15 × 1.5 = 22.5, cut to 22. Ratio 5 with a draw of 10
        // gives 0.5, which is cut to 0 and then raised to the floor of 1.
        int number = MathUtils.random(data.party_range_min, data.party_range_max);
        double r = item.item_ratio / 100.0;
        return MathUtils.clamp((int)(number * r), 1, 99);
    }

    /**
     * Every dinner-type item at a given level gets this same amount, whatever its ratio.
     */
    private static int calcRequiredNumberForDinner(int level) {
        Level data = LevelHolder.INSTANCE.findById(level);
        return data.number_of_required_party_item;
    }

    /**
     * 選択しつつ、元のリストからは破棄する
     * @param items ランダム対象アイテム一覧
     * @return 選ばれたアイテム
     */
    private static Item getRandomAndRemove(Array<Item> items) {
        // Array.random picks uniformly. removeValue with identity true removes the first element
        // that is this same object, so equal but distinct Item objects are left alone.
        Item item = items.random();
        items.removeValue(item, true);
        return item;
    }

    /**
     * 獲得経験値を計算する
     * @param requiredItems 必要素材一覧
     * @return 経験値
     */
    public static int calcRewardXp(List<RequiredItem> requiredItems) {
        return calcBaseValue(requiredItems); // 基礎価値の合計がそのまま経験値になる
    }

    /**
     * 獲得ムーンシェルを計算する
     * @param requiredItems 必要素材一覧
     * @return ムーンシェル
     */
    public static int calcRewardShell(List<RequiredItem> requiredItems) {
        return calcBaseValue(requiredItems); // 基礎価値の合計がそのままムーンシェルになる
    }

    /**
     * Sums base_value × requiredNumber. Example: an item with base value 10 required 22 times and
     * one with base value 5 required 3 times give 220 + 15 = 235. Dinner-type entries and ids with
     * no item add nothing.
     */
    private static int calcBaseValue(List<RequiredItem> requiredItems) {
        int result = 0;

        for (RequiredItem requiredItem : requiredItems) {
            Item item = ItemHolder.INSTANCE.findById(requiredItem.itemId);
            if (item == null || item.item_type == Item.ItemType.DINNER) { // 存在しないアイテムやタイプ6のアイテムの場合は基礎価値を加算しない
                continue;
            }

            int value = item.base_value * requiredItem.requiredNumber;
            result = result + value;
        }

        return result;
    }

    /**
     * 基礎キャラクター（普通の訪問者になってはいけないキャラクター）かを判定する
     * @param chara キャラクター
     * @return 基礎キャラクターの場合はtrue:そうじゃない場合はfalse
     */
    public static boolean isBaseChara(Chara chara) {
        // Linear scan over the fixed ids; a match on any of them counts.
        for (int id : BASE_CHARACTERS) {
            if (chara.id == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * 一般の訪問者が存在するか
     * @param gameData ゲームデータ
     * @return true:一般の訪問者が存在する、false:存在しない
     */
    public static boolean existsMoreVisitor(GameData gameData) {
        Array<Chara> charas = CharaHolder.INSTANCE.findAll();
        // The loop stops at the first character that qualifies, so the debug log names only that
        // one.
        for (Chara chara : charas) {
            if (isBaseChara(chara)) { // 基礎キャラクターは対象外
                continue;
            }

            // 訪問者以上になったキャラクターがいるか
            if (isMoreVisitor(gameData, chara)) {
                Logger.debug(chara.name_ja);
                return true;
            }
        }

        return false;
    }

    /**
     * 単体のキャラクターが訪問者以上かを判断
     * @param gameData ゲームデータ
     * @param chara キャラクター
     * @return 訪問者以上になっていればtrue
     */
    private static boolean isMoreVisitor(GameData gameData, Chara chara) {
        CollectionManager.CharaStatus status = CollectionManager.getCharaStatus(gameData, chara.id);
        // Enum compareTo compares declaration order, so this is true for VISITOR and for every
        // CharaStatus constant declared after it.
        return status.compareTo(CollectionManager.CharaStatus.VISITOR) >= 0;
    }

    /**
     * 晩餐会によって進捗される仲良し度を計算
     * @param gameData ゲームデータ
     * @param destChara 対象キャラクター
     * @return 増加する進捗
     */
    public static int calcRewardCharaProgress(GameData gameData, Chara destChara) {
        CollectionManager.CharaStatus status = CollectionManager.getCharaStatus(gameData, destChara.id);

        int result;
        // Only VISITOR status gains progress, drawn with both bounds included. Every other status
        // yields 0, including statuses declared after VISITOR.
        switch (status) {
            case VISITOR: result = MathUtils.random(destChara.add_heart2_min, destChara.add_heart2_max); break;
            default: result = 0;
        }

        return result;
    }

    /**
     * チュートリアル用の素材一覧を取得
     * @return 指定の素材と個数の一覧
     */
    public static List<RequiredItem> getTutorialItems() {
        // Fixed ids and amounts. PartyManager uses them while the party tutorial story is below
        // 20.
        List<RequiredItem> result = new ArrayList<>();
        result.add(new RequiredItem(201, 5));
        result.add(new RequiredItem(202, 5));
        result.add(new RequiredItem(10011, 1));
        result.add(new RequiredItem(10012, 1));
        return result;
    }

    /**
     * 素材を渡したキャラクターごとに報酬アイテムを決める
     * @param gameData ゲームデータ
     * @return キャラクターIDとアイテムIDのマップ
     */
    public static Map<Integer, Integer> calcRewardItem(GameData gameData) {
        // A new map is built on each call. Characters for whom no item can be picked get no entry,
        // so callers must handle a missing key.
        Map<Integer, Integer> result = new HashMap<>();
        Array<Chara> charas = CharaHolder.INSTANCE.findAll();
        for (Chara chara : charas) {
            if (isBaseChara(chara)) { // 基礎キャラクターは対象外
                continue;
            }
            if (CollectionManager.getCharaStatus(gameData, chara.id) == CollectionManager.CharaStatus.FRIEND) {
                continue; // 友達は対象外
            }

            int itemId = calcRewardItemForChara(chara);
            Item item = ItemHolder.INSTANCE.findById(itemId);
            if (item == null) {
                continue; // 1～3のアイテムのどれも選ばれなかった場合はIDがゼロになるので除外
            }

            result.put(chara.id, itemId);
        }
        return result;
    }

    /**
     * 設定されたキャラクターの素材情報をもとに、1つのアイテムIDを決定する
     * 素材ごとの発生の設定値を元に
     * 分布によって決める
     * @param chara 対象キャラクター
     * @return アイテムID
     */
    public static int calcRewardItemForChara(Chara chara) {
        // 1～3の中から選ぶ
        Array<Integer> pickAmounts = new Array<>();
        // Weights of the three item slots, in slot order; a slot whose weight is 0 or less is
        // never chosen.
        pickAmounts.add(chara.create_item1_amount);
        pickAmounts.add(chara.create_item2_amount);
        pickAmounts.add(chara.create_item3_amount);

        // 全体の確率を元にどのアイテムかを選ぶ
        int total = 0;
        for (int pickAmount : pickAmounts) {
            total = total + pickAmount;
        }

        // Both bounds are included, so rate can take total + 1 values. Example: weights 50, 30 and
        // 20 give a total of 100. A rate of 65 passes slot 1 (65 > 50, so rate becomes 15) and
        // then picks slot 2 because 30 >= 15. A rate of 0, or any rate up to the first positive
        // weight, picks that slot.
        int rate = MathUtils.random(0, total);
        for (int i = 1; i <= pickAmounts.size; ++i) {
            int pickAmount = pickAmounts.get(i - 1);
            if (pickAmount <= 0) {
                continue; // 発生率が0なら抜かす
            }

            if (pickAmount >= rate) {
                switch (i) {
                    case 1: return chara.create_item1_id; // 1が選ばれる
                    case 2: return chara.create_item2_id; // 2が選ばれる
                    case 3: return chara.create_item3_id; // 3が選ばれる
                }
            }
            rate -= pickAmount; // 選ばれなかったら発生率を引いておく
        }

        // Reached when no weight is positive, for example when all three are 0, so that total and
        // rate are both 0.
        return 0; // 何も選ばれなかった場合はゼロ
    }

    /**
     * NONE earns no event points; the other two states earn identical points.
     */
    public enum EventState {
        NONE,
        SHELL_UP_EVENT,
        RANKING_EVENT
    }

    /**
     * Either event gives 25 points per slot for 1 to 3 slots (25, 50 or 75). Any other slot count,
     * or the NONE state, returns 0.
     */
    public static int getEventPoint(EventState state, int slotCount) {
        switch (state) {
            case SHELL_UP_EVENT:
            case RANKING_EVENT:
                switch (slotCount) {
                    case 1: return 25;
                    case 2: return 50;
                    case 3: return 75;
                    default: return 0;
                }

            default:
                return 0;
        }
    }
}
