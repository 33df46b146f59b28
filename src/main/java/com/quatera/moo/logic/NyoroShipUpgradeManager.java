/*
 * Drives the ship's level progression through three phases kept in the saved upgrade data. First
 * the next level's request items are collected slot by slot, then a timed upgrade is started once
 * every slot is filled, and finally the level rises once the finish time has passed. Slots are
 * rebuilt from static request data on each call and matched to the saved collected_slot_ids by
 * position, so a slot's hasCollected flag only mirrors that saved list. upgrade_finish_date
 * doubles as the phase marker: 0 means not upgrading, and any positive value is the end time in
 * milliseconds. Shortfalls in shells or items, and the remaining wait, can be paid in rubies.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.ShipRequestItem;
import com.quatera.moo.entity.staticdata.ShipRequestItemHolder;
import com.quatera.moo.entity.staticdata.ShipUpgrade;
import com.quatera.moo.entity.staticdata.ShipUpgradeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;

/**
 * ニョロニョロ島へ行くための船のアップグレードを管理
 */
public class NyoroShipUpgradeManager {

    /**
     * Twelve hours in milliseconds, 43,200,000, which fits in an int before being widened to long.
     */
    final static long UPGRADE_MILL_SEC = 1000 * 60 * 60 * 12;
    /**
     * Ruby price for skipping a full twelve-hour wait; shorter remaining times are charged in
     * proportion.
     */
    final static int MAX_RUBY_TO_SHORTEN = 50;

    private NyoroShipUpgradeManager() {
    }

    public static int getNyoroShipLevel(GameData gameData) {
        return gameData.userData.nyoro_ship_upgrade_data.ship_level;
    }

    /**
     * 次のレベルへのアップグレードに必要なアイテムのスロットを生成し、回収済みのスロットに印を付けて返す。
     */
    public static Array<RequiredItemSlot> getCurrentRequiredItemSlots(GameData gameData) {
        final Array<RequiredItemSlot> requiredSlots = createRequiredItemSlotsForNextLevel(gameData);
        if (requiredSlots.size == 0) {
            return requiredSlots;
        }
        // Each saved id marks at most one slot, the one whose position index equals it; saved ids
        // with no matching slot are ignored.
        for (Integer collectedSlotId : gameData.userData.nyoro_ship_upgrade_data.collected_slot_ids) {
            for (RequiredItemSlot slot : requiredSlots) {
                if (slot.slotId == collectedSlotId.intValue()) {
                    slot.checkCollected();
                    break;
                }
            }
        }
        return requiredSlots;
    }


    private static Array<RequiredItemSlot> createRequiredItemSlotsForNextLevel(GameData gameData) {
        // Slot ids are the 0-based positions of the request items returned for the next level, so
        // the saved ids depend on that order staying the same.
        final int targetLevel = gameData.userData.nyoro_ship_upgrade_data.ship_level + 1;
        final Array<RequiredItemSlot> requiredSlots = new Array<>();
        int slotId = 0;
        for (ShipRequestItem requestItem : ShipRequestItemHolder.INSTANCE.findByLevel(targetLevel)) {
            requiredSlots.add(new RequiredItemSlot(slotId, requestItem));
            ++slotId;
        }
        return requiredSlots;
    }

    /**
     * RequiredItemSlotを1つ受け取り、現状所持または不足分がルビーで支払われることによる状態変化を反映する
     */
    public static boolean collectSlot(GameData gameData, RequiredItemSlot slotHasAddedToStep) {
        // Refuses collection when the next level's condition is unmet or an upgrade is already
        // running.
        if (!isCollectionPhaseForNextShipLevel(gameData)) {
            Logger.debug("\u8239\u30a2\u30c3\u30d7\u30b0\u30ec\u30fc\u30c9\u306e\u30b9\u30ed\u30c3\u30c8\u57cb\u3081\u5931\u6557\uff1a\u30b9\u30ed\u30c3\u30c8\u3092\u57cb\u3081\u3066\u3044\u3044\u72b6\u614b\u3067\u306f\u306a\u3044");
            return false;
        }
        // Both the object's flag and the saved ids are checked, so a stale slot object or a second
        // call for the same slot spends nothing.
        if (slotHasAddedToStep.hasCollected()) {
            return false;
        }
        if (gameData.userData.nyoro_ship_upgrade_data.collected_slot_ids.contains(slotHasAddedToStep.slotId)) {
            return false;
        }

        final String shortSlotLog = "nyoroShip[targetLevel=" + (getNyoroShipLevel(gameData) + 1) + ",slotId=" + slotHasAddedToStep.slotId + "]";
        final ApiCause cause = new ApiCause(ApiCause.CauseType.SHIP_UPGRADE_SLOT, shortSlotLog);

        // Zero or negative when enough is already held, in which case nothing is charged in
        // rubies.
        int shortCount = slotHasAddedToStep.countShortCount(gameData);
        // 貝，または対象アイテムの不足分があるならルビーで補う
        if (slotHasAddedToStep.isShellSlot()) {
            // The shortfall is first granted and billed in rubies, then the full amount is taken.
            // For example, needing 10 shells with 4 held grants 6, charges toRuby(lv, 6) rubies
            // and then removes 10, leaving 0 shells.
            if (shortCount > 0) {
                UserDataManager.addShell(gameData, shortCount, cause);
                UserDataManager.addRuby(gameData, -CalcUtil.toRuby(gameData.coreData.lv, shortCount), cause);
            }
            // 要求数の貝を消費する
            UserDataManager.addShell(gameData, -slotHasAddedToStep.itemAmount, cause);
        } else {
            if (shortCount > 0) {
                WarehouseManager.addWarehouse(gameData, slotHasAddedToStep.itemId, shortCount, ApiCause.CauseType.SHIP_UPGRADE_SLOT);
                // The item ruby price is computed from a map of item id to count, which here holds
                // only this slot's item and its shortfall.
                final IntIntMap paidByRuby = new IntIntMap();
                paidByRuby.put(slotHasAddedToStep.itemId, shortCount);
                UserDataManager.addRuby(gameData, -CalcUtil.toRubyConsideringExtentionItem(gameData.coreData.lv, paidByRuby), cause);
            }
            // 要求数のアイテムを消費する
            WarehouseManager.addWarehouse(gameData, slotHasAddedToStep.itemId, -slotHasAddedToStep.itemAmount, ApiCause.CauseType.SHIP_UPGRADE_SLOT);
        }
        // The slot is marked on the object and in the saved ids; startToUpgrade later compares the
        // saved id count with the slot count.
        slotHasAddedToStep.checkCollected();
        gameData.userData.nyoro_ship_upgrade_data.collected_slot_ids.add(slotHasAddedToStep.slotId);
        gameData.sessionData.isModifySaveData = true;
        return true;
    }

    /**
     * アップグレード時間が経過していればレベルを1進める
     */
    public static boolean upgradeNyoroShip(GameData gameData) {
        // Reads the device clock. Returns false while not upgrading or before upgrade_finish_date.
        if (!hasSpentUpgradeTime(gameData, System.currentTimeMillis())) {
            return false;
        }
        final int nextShipLevel = gameData.userData.nyoro_ship_upgrade_data.ship_level + 1;
        gameData.userData.nyoro_ship_upgrade_data.ship_level = nextShipLevel;

        // Clearing the collected ids and the finish date returns the data to the collection phase
        // for the following level.
        gameData.userData.nyoro_ship_upgrade_data.collected_slot_ids.clear();
        gameData.userData.nyoro_ship_upgrade_data.upgrade_finish_date = 0;
        gameData.sessionData.isModifySaveData = true;
        Logger.debug("\u30cb\u30e7\u30ed\u30cb\u30e7\u30ed\u5cf6\u3078\u306e\u8239\u306e\u30a2\u30c3\u30d7\u30b0\u30ec\u30fc\u30c9\u6210\u529f " + (nextShipLevel - 1) + "=>" + nextShipLevel);
        return true;
    }

    /**
     * アップグレード条件を満たし、アップグレードがまだ始まっていない状態かどうか
     */
    public static boolean isCollectionPhaseForNextShipLevel(GameData gameData) {
        return satisfiesNextUpgradeCondition(gameData) && !isUpgrading(gameData);
    }

    /**
     * existsNextShipLevel is checked first, so the upgrade record looked up below is known to be
     * non-null. The method compares the number of obtained treasures with that record's
     * treasure_number.
     */
    public static boolean satisfiesNextUpgradeCondition(GameData gameData) {
        if (!existsNextShipLevel(gameData)) {
            return false;
        }
        final int nextShipLevel = gameData.userData.nyoro_ship_upgrade_data.ship_level + 1;
        final ShipUpgrade nextShipUpgrade = ShipUpgradeHolder.INSTANCE.findByLevel(nextShipLevel);
        final int necessaryTreasureNumInNextLevel = nextShipUpgrade.treasure_number;
        return IslandTreasureManager.getObtainedTreasures(gameData).size >= necessaryTreasureNumInNextLevel;
    }

    /**
     * True only when both an upgrade record and at least one request item exist for the next
     * level.
     */
    public static boolean existsNextShipLevel(GameData gameData) {
        final int currentShipLevel = gameData.userData.nyoro_ship_upgrade_data.ship_level;
        if (ShipUpgradeHolder.INSTANCE.findByLevel(currentShipLevel + 1) == null) {
            return false;
        }
        return createRequiredItemSlotsForNextLevel(gameData).size != 0;
    }

    /**
     * 次の船レベルへのアップグレードを開始する
     */
    public static boolean startToUpgrade(GameData gameData) {
        if (!satisfiesNextUpgradeCondition(gameData)) {
            Logger.debug("\u4e88\u671f\u305b\u306c\u30cb\u30e7\u30ed\u30cb\u30e7\u30ed\u5cf6\u3078\u306e\u8239\u306e\u30a2\u30c3\u30d7\u30b0\u30ec\u30fc\u30c9\u5931\u6557:\u30a2\u30c3\u30d7\u30b0\u30ec\u30fc\u30c9\u89e3\u653e\u6761\u4ef6\u3092\u6e80\u305f\u3057\u3066\u3044\u306a\u3044");
            return false;
        }
        // The checks run in this order, and each failure only logs and returns false without
        // changing any data.
        final Array<RequiredItemSlot> requiredSlots = createRequiredItemSlotsForNextLevel(gameData);
        if (requiredSlots.size == 0) {
            Logger.debug("\u4e88\u671f\u305b\u306c\u30cb\u30e7\u30ed\u30cb\u30e7\u30ed\u5cf6\u3078\u306e\u8239\u306e\u30a2\u30c3\u30d7\u30b0\u30ec\u30fc\u30c9\u5931\u6557:\u30a2\u30c3\u30d7\u30b0\u30ec\u30fc\u30c9\u5148\u306e\u30ec\u30d9\u30eb\u304c\u5b58\u5728\u3057\u306a\u3044");
            return false;
        }
        // Slot ids are unique within a level and collectSlot refuses repeats, so an equal count
        // means every slot is filled.
        if (requiredSlots.size != gameData.userData.nyoro_ship_upgrade_data.collected_slot_ids.size()) {
            Logger.debug("\u4e88\u671f\u305b\u306c\u30cb\u30e7\u30ed\u30cb\u30e7\u30ed\u5cf6\u3078\u306e\u8239\u306e\u30a2\u30c3\u30d7\u30b0\u30ec\u30fc\u30c9\u5931\u6557:\u30a2\u30c3\u30d7\u30b0\u30ec\u30fc\u30c9\u306b\u5fc5\u8981\u306a\u30a2\u30a4\u30c6\u30e0\u304c\u63c3\u3063\u3066\u3044\u306a\u3044");
            return false;
        }
        if (isUpgrading(gameData)) {
            Logger.debug("\u4e88\u671f\u305b\u306c\u30cb\u30e7\u30ed\u30cb\u30e7\u30ed\u5cf6\u3078\u306e\u8239\u306e\u30a2\u30c3\u30d7\u30b0\u30ec\u30fc\u30c9\u5931\u6557:\u3059\u3067\u306b\u30a2\u30c3\u30d7\u30b0\u30ec\u30fc\u30c9\u4e2d\u306b\u30a2\u30c3\u30d7\u30b0\u30ec\u30fc\u30c9\u958b\u59cb\u304c\u5b9f\u884c\u3055\u308c\u305f");
            return false;
        }
        // Any positive value puts the data into the upgrading phase that isUpgrading reads.
        gameData.userData.nyoro_ship_upgrade_data.upgrade_finish_date = System.currentTimeMillis() + UPGRADE_MILL_SEC;
        gameData.sessionData.isModifySaveData = true;
        return true;
    }

    /**
     * Both this method and hasSpentUpgradeTime return false when not upgrading. Otherwise they
     * split on whether serverTime is before the finish time, and a time equal to it counts as
     * finished.
     */
    public static boolean isWaitingToFinishUpgrade(GameData gameData, long serverTime) {
        if (!isUpgrading(gameData)) {
            return false;
        }
        return gameData.userData.nyoro_ship_upgrade_data.upgrade_finish_date > serverTime;
    }

    public static boolean hasSpentUpgradeTime(GameData gameData, long serverTime) {
        if (!isUpgrading(gameData)) {
            return false;
        }
        return gameData.userData.nyoro_ship_upgrade_data.upgrade_finish_date <= serverTime;
    }

    public static boolean isUpgrading(GameData gameData) {
        return gameData.userData.nyoro_ship_upgrade_data.upgrade_finish_date > 0;
    }

    public static long getUpgradeFinishDate(GameData gameData) {
        return gameData.userData.nyoro_ship_upgrade_data.upgrade_finish_date;
    }

    public static int getRubyCountToShortenUpgradeTime(GameData gameData) {
        // Fraction of the twelve-hour wait still left. It is negative once the time has passed or
        // when no upgrade runs (finish date 0), which gives 0 rubies. For example, 6 hours left
        // gives 0.5 and 25 rubies, while one minute left gives about 0.0014, so 0.07 rubies rounds
        // up to 1.
        float rateLeft = (gameData.userData.nyoro_ship_upgrade_data.upgrade_finish_date - System.currentTimeMillis()) / (float) UPGRADE_MILL_SEC;
        // A finish time more than twelve hours ahead is capped at the maximum price.
        if (rateLeft > 1.0f) {
            return MAX_RUBY_TO_SHORTEN;
        }
        float rubyLeft = MAX_RUBY_TO_SHORTEN * rateLeft;
        return (int) Math.ceil(Math.max(0, rubyLeft));
    }

    public static int useRubyToShortenUpgradeTime(GameData gameData) {
        final int rubyConsumed = getRubyCountToShortenUpgradeTime(gameData);
        // Nothing is charged when no time remains or the player holds fewer rubies than the price;
        // both cases return 0.
        if (rubyConsumed <= 0) {
            return 0;
        }
        if (gameData.coreData.ruby < rubyConsumed) {
            return 0;
        }
        UserDataManager.addRuby(gameData, -rubyConsumed, new ApiCause(ApiCause.CauseType.SHIP_UPGRADE_SHOTEN, "shorten upgrade time, target ship level = " + (getNyoroShipLevel(gameData) + 1)));
        // Setting the finish date to now makes hasSpentUpgradeTime true, but the level only rises
        // when upgradeNyoroShip is then called.
        gameData.userData.nyoro_ship_upgrade_data.upgrade_finish_date = System.currentTimeMillis();
        return rubyConsumed;
    }

    /**
     * Does nothing when no next level exists. The first unlock (level 1) is recorded in its own
     * boolean, and later levels are recorded by level number.
     */
    public static void checkAnnouncedFlagForNextShipUpgrade(GameData gameData) {
        if (!existsNextShipLevel(gameData)) {
            return;
        }
        final int nextLevel = getNyoroShipLevel(gameData) + 1;
        if (nextLevel == 1) {
            gameData.userData.nyoro_ship_upgrade_data.has_announced_unlock = true;
        } else {
            gameData.userData.nyoro_ship_upgrade_data.announced_next_upgrades.add(nextLevel);
        }
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Reads the same two places that checkAnnouncedFlagForNextShipUpgrade writes, chosen by the
     * same next-level test.
     */
    public static boolean hasAnnouncedNextUpgrade(GameData gameData) {
        final int nextLevel = getNyoroShipLevel(gameData) + 1;
        if (nextLevel == 1) {
            return gameData.userData.nyoro_ship_upgrade_data.has_announced_unlock;
        } else {
            return gameData.userData.nyoro_ship_upgrade_data.announced_next_upgrades.contains(nextLevel);
        }
    }

    /**
     * One request item of the next level, holding the id, type and count taken from static data
     * plus a collected flag that is not saved.
     */
    public static class RequiredItemSlot {
        public final int slotId;
        private final SlotType slotType;
        public final int itemId;
        public final int itemAmount; // 要求数は最低1として扱う

        private boolean hasCollected;

        RequiredItemSlot(int slotId, ShipRequestItem requestItem) {
            this.slotId = slotId;
            // Throws IllegalArgumentException for a request type not listed in SlotType, which
            // aborts building the whole slot list.
            this.slotType = SlotType.valueOf(requestItem.request_type);
            this.itemId = requestItem.request_code;
            this.itemAmount = Math.max(1, requestItem.request_value);
        }

        void checkCollected() {
            this.hasCollected = true;
        }

        public boolean hasCollected() {
            return hasCollected;
        }

        /**
         * 貝を要求するスロットかどうか
         */
        public boolean isShellSlot() {
            return this.slotType == SlotType.SHELL;
        }

        /**
         * 要求数から所持数を差し引いた不足数（スロットを埋める際にルビー消費で補う量）
         */
        public int countShortCount(GameData gameData) {
            final int remains;
            // Shell slots compare against the shell balance in coreData, and other slots against
            // the warehouse count of itemId. For example, requiring 5 with 8 held gives -3.
            if (isShellSlot()) {
                remains = itemAmount - gameData.coreData.shell;
            } else {
                remains = itemAmount - WarehouseManager.getWarehouse(gameData, itemId);
            }
            return remains;
        }

        /**
         * Maps static request type numbers to the two payment paths used by collectSlot; each
         * number is listed under only one constant.
         */
        public enum SlotType {
            SHELL(3),
            ITEM(5, 7, 8, 9, 10, 12, 17);

            private final int[] boundTypeIds;

            SlotType(int... boundTypeIds) {
                this.boundTypeIds = boundTypeIds;
            }

            /**
             * Overload beside the enum's generated valueOf(String). It scans every constant's
             * listed numbers in declaration order and throws when none matches.
             */
            public static SlotType valueOf(int requestItemType) {
                for (SlotType slotType : SlotType.values()) {
                    for (int itemTypeId : slotType.boundTypeIds) {
                        if (itemTypeId == requestItemType) {
                            return slotType;
                        }
                    }
                }
                throw new IllegalArgumentException("\u30cb\u30e7\u30ed\u30cb\u30e7\u30ed\u5cf6\u3078\u306e\u8239\u30a2\u30c3\u30d7\u30b0\u30ec\u30fc\u30c9\uff1a\u5b9a\u7fa9\u3055\u308c\u3066\u3044\u306a\u3044\u8981\u6c42\u30a2\u30a4\u30c6\u30e0\u30bf\u30a4\u30d7");
            }
        }
    }
}
