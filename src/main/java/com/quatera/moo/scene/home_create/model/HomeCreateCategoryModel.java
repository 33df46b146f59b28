/*
 * Models one creation category: the constructor wraps a CreateType, its saved
 * HomeCreateCategoryData and the player's character progress, and builds item models for the
 * requested items. The static helpers derive levels and unlock rules from the master thresholds.
 * Status, level, bonus and request changes are written through HomeCreateDataManager instead of
 * being kept in fields here. The deco category has its own day cycle. isAppearDecoType and
 * checkAppearDecoType decide from the weekday in the given time zone whether to unlock, lock or
 * regenerate it, and updateTypeDeco then resets it to READY, creates a new deco and rebuilds its
 * request items, in that order.
 */
package com.quatera.moo.scene.home_create.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.staticdata.CreateDeco;
import com.quatera.moo.entity.staticdata.CreateDecoHolder;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.CreateTypeHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.home_create.HomeCreateDataManager;
import com.quatera.moo.scene.home_create.HomeCreateLogic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HomeCreateCategoryModel {

    private GameData gameData;

    public CreateType createType;
    public HomeCreateData.HomeCreateCategoryData data;
    public Array<HomeCreateItemModel> request = new Array<>(4);
    /**
     * Character progress is read once, at construction, and is not refreshed if progress changes
     * later.
     */
    public int charaStatus;

    /**
     * Zone used by getBonusDecoList to read the current day of week.
     */
    TimeZone timeZone;

    public HomeCreateCategoryModel(GameData gameData, CreateType createType, HomeCreateData.HomeCreateCategoryData data, TimeZone timeZone) {
        this.gameData = gameData;
        this.createType = createType;
        this.data = data;
        this.timeZone = timeZone;
        this.charaStatus = CollectionManager.getCharaProgress(gameData, createType.character_id);

        // Requested items that no longer exist in the item master are skipped
        for (Map.Entry<Integer, Integer> entry : data.request_item.entrySet()) {
            if (ItemHolder.INSTANCE.findById(entry.getKey()) != null) {
                request.add(new HomeCreateItemModel(gameData, entry.getKey(), entry.getValue()));
            }
        }
    }

    /**
     * Each transition writes the status through HomeCreateDataManager for this category's
     * CreateType; nothing checks the current status first, so any state can be set from any other.
     */
    void toStatusReady() {
        HomeCreateDataManager.updateStatus(gameData, createType, HomeCreateCategoryStatus.READY);
    }

    void toStatusMaking() {
        HomeCreateDataManager.updateStatus(gameData, createType, HomeCreateCategoryStatus.MAKING);
    }

    public void toStatusComplete() {
        HomeCreateDataManager.updateStatus(gameData, createType, HomeCreateCategoryStatus.COMPLETE);
    }

    void toStatusReceived() {
        HomeCreateDataManager.updateStatus(gameData, createType, HomeCreateCategoryStatus.RECEIVED);
    }

    /**
     * The total count is updated before the threshold check reads data.total_count, and at most
     * one level is gained per call, so a count that jumps past two thresholds needs two calls to
     * catch up.
     */
    void updateCreateLv() {
        HomeCreateDataManager.updateTotalCount(gameData, createType);
        int currentLv = HomeDataManager.getCreateLv(gameData, createType.id);
        if (isLevelUp(createType, currentLv, data.total_count)) {
            HomeCreateDataManager.updateCreateLv(gameData, createType, currentLv + 1);
        }
    }

    /**
     * Thresholds are tested from the highest down, so the first one reached wins: with
     * to_create_lv2=5, lv3=15 and lv4=30, a total of 20 gives 3, and a total below 5 gives 1.
     */
    public static int getCreateLv(CreateType createType, int totalCount) {
        if (createType.to_create_lv4 <= totalCount) {
            return 4;
        } else if (createType.to_create_lv3 <= totalCount) {
            return 3;
        } else if (createType.to_create_lv2 <= totalCount) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Returns the size of the step from the current level's threshold to the next, not what is
     * still missing: with lv2=5 and lv3=15, currentLv 2 gives 15-5=10. The target is capped at
     * level 4, so a currentLv of 3 or more gives lv4-lv3, and a currentLv below 1 falls to the
     * default and gives 0.
     */
    public static int getNextTotalCount(CreateType createType, int currentLv) {
        int nextLv = currentLv + 1;
        if (4 <= nextLv) {
            nextLv = 4;
        }
        int nextNum = 0;
        switch (nextLv) {
            case 2:
                nextNum = createType.to_create_lv2;
                break;
            case 3:
                nextNum = createType.to_create_lv3 - createType.to_create_lv2;
                break;
            case 4:
                nextNum = createType.to_create_lv4 - createType.to_create_lv3;
                break;
            case 5:
                nextNum = createType.to_create_lv5 - createType.to_create_lv4;
                break;
            default:
                break;
        }

        return nextNum;
    }

    /**
     * Returns how many more creations reach the next threshold, clamped at 0: at level 2 with
     * lv3=15 and a total of 12 it returns 3, and a total already past 15 returns 0; levels of 4 or
     * more, or below 1, also return 0.
     */
    public static int getNextCount(CreateType createType, int currentLv, int totalCount) {
        if (4 <= currentLv) {
            return 0;
        }

        int nextNum = 0;
        switch (currentLv) {
            case 1:
                nextNum = createType.to_create_lv2;
                break;
            case 2:
                nextNum = createType.to_create_lv3;
                break;
            case 3:
                nextNum = createType.to_create_lv4;
                break;
            case 4:
                nextNum = createType.to_create_lv5;
                break;
            default:
                return 0;
        }

        int restNum = nextNum - totalCount;
        return (restNum >= 0) ? restNum : 0;
    }

    /**
     * True when the total has reached the threshold of the level above createLv, the same
     * threshold getNextCount measures against; level 4 or higher and levels below 1 never level
     * up.
     */
    public static boolean isLevelUp(CreateType createType, int createLv, int totalCount) {
        if (4 <= createLv) {
            return false;
        }

        switch (createLv) {
            case 1:
                return createType.to_create_lv2 <= totalCount;
            case 2:
                return createType.to_create_lv3 <= totalCount;
            case 3:
                return createType.to_create_lv4 <= totalCount;
            case 4:
                return createType.to_create_lv5 <= totalCount;
            default:
                break;
        }
        return false;
    }

    /**
     * Ties each weekday from Monday to Friday, stored as java.util.Calendar DAY_OF_WEEK values
     * (MONDAY is 2, FRIDAY is 6), to one create type id; Saturday and Sunday have no entry, so
     * getByWeek returns null for them.
     */
    static enum BonusWeek {
        MON(2, 1),
        TUE(3, 3),
        WED(4, 2),
        THU(5, 4),
        FRI(6, 5),;

        public int week;
        public int create_type_id;

        BonusWeek(int week, int create_type_id) {
            this.week = week;
            this.create_type_id = create_type_id;
        }

        /**
         * Both lookups scan the five constants in declaration order and return the first match, or
         * null when none matches.
         */
        static BonusWeek getByCreateType(int create_type_id) {
            for (BonusWeek bonusWeek : BonusWeek.values()) {
                if (bonusWeek.create_type_id == create_type_id) {
                    return bonusWeek;
                }
            }
            return null;
        }

        static BonusWeek getByWeek(int week) {
            for (BonusWeek bonusWeek : BonusWeek.values()) {
                if (bonusWeek.week == week) {
                    return bonusWeek;
                }
            }
            return null;
        }
    }

    /**
     * Finds the first create type whose unlock_number equals the given value, in holder order, or
     * null if none does.
     */
    public static CreateType unlockChara(int unlock_number) {
        for (CreateType createType : CreateTypeHolder.INSTANCE.findAll()) {
            if (createType.unlock_number == unlock_number) {
                return createType;
            }
        }
        return null;
    }

    /**
     * Candidates are decos for which isZeroTbAmount holds for this category and whose add ratio
     * for the given DAY_OF_WEEK is positive; unlike the no-argument overload it draws nothing at
     * random and stores nothing.
     */
    public Array<CreateDeco> getBonusDecoList(int week) {
        Array<CreateDeco> decoList = new Array<>();
        for (CreateDeco createDeco : CreateDecoHolder.INSTANCE.findAll()) {
            if (HomeCreateDecoModel.isZeroTbAmount(createType, createDeco)) {
                if (0 < HomeCreateDecoModel.getAddRatioByWeek(createDeco, week)) {
                    decoList.add(createDeco);
                }
            }
        }

        return decoList;
    }

    /**
     * Builds the same candidate set for today in this model's zone, then draws a random selection
     * and offers it to HomeCreateDataManager as the bonus list.
     */
    public Array<CreateDeco> getBonusDecoList() {
        Array<CreateDeco> decoList = new Array<>();
        for (CreateDeco createDeco : CreateDecoHolder.INSTANCE.findAll()) {
            if (HomeCreateDecoModel.isZeroTbAmount(createType, createDeco)) {
                if (0 < HomeCreateDecoModel.getAddRatioByWeek(createDeco, Calendar.getInstance(timeZone).get(Calendar.DAY_OF_WEEK))) {
                    decoList.add(createDeco);
                }
            }
        }

        // Draws between 1 and 3 distinct decos, capped at the candidate count: with 2 candidates
        // and a roll of 3 both are taken, and with no candidates the selection is empty.
        Array<CreateDeco> returnList = new Array<>(3);
        List<Integer> idList = new ArrayList<>(3);
        int maxLimit = 3;
        int randomCount = MathUtils.random(1, maxLimit);
        if (decoList.size < randomCount) {
            randomCount = decoList.size;
        }

        for (int i = 0; i < randomCount; i++) {
            CreateDeco createDeco = decoList.random();
            idList.add(createDeco.id);
            returnList.add(createDeco);
            // Removing each pick by identity keeps later draws from returning it again.
            decoList.removeValue(createDeco, true);
        }

        boolean isUpdate = HomeCreateDataManager.updateBonusDecoList(gameData, idList, timeZone);

        // Already chosen for this period: use the stored list instead
        if (isUpdate == false) {
            returnList.clear();
            // Ids are resolved through CreateDecoHolder one by one, so the returned list keeps the
            // stored order.
            for (int id : HomeCreateDataManager.getBonusDecoList(gameData)) {
                CreateDeco createDeco = CreateDecoHolder.INSTANCE.findById(id);
                returnList.add(createDeco);
            }
        }

        return returnList;
    }

    /**
     * Only deco-type categories get generated requests; the result replaces the stored request map
     * through updateRequestItem, and a deco with no cost stores an empty map.
     */
    public static void createTypeDecoReqItem(GameData gameData, CreateType createType, HomeCreateData.HomeCreateCategoryData data) {
        if (createType.type != CreateType.TYPE_DECO) {
            return;
        }

        IntIntMap requestItem = new IntIntMap(4);

        CreateDeco deco = CreateDecoHolder.INSTANCE.findById(data.create_deco_id);
        if (deco.item_cost <= 0) {
            HomeCreateDataManager.updateRequestItem(gameData, createType, requestItem);
            return;
        }
        //本来のreq_item
        requestItem.put(deco.required_item, deco.item_cost / 2);

        // Half the cost, by integer division, goes to the deco's own required item and the other
        // half is spread over random materials, so a cost of 10 asks for 5 and 5, and a cost of 7
        // for 3 and 3.
        int maxKind = 2;
        int maxAmount = deco.item_cost / 2;
        // One or two random draws are made; a draw that lands on an item already in the map is
        // skipped but still uses up its turn.
        int randomCount = MathUtils.random(1, maxKind);

        Array<Item> items = ItemHolder.INSTANCE.findByType(Item.ItemType.MATERIAL);
        // The item with id 10036 is removed from the candidate materials before any draw.
        items.removeValue(ItemHolder.INSTANCE.findById(10036), true);

        int amount = maxAmount;
        for (int i = 0; i < randomCount && 0 < amount; i++) {
            Item item = items.random();
            if (requestItem.containsKey(item.id)) {
                continue;
            }
            // Each draw takes between 1 and what is left: with 5 to spread, a draw of 3 leaves 2,
            // and a second draw of 2 uses it all and ends the loop.
            int ra = MathUtils.random(1, amount);
            requestItem.put(item.id, ra);
            amount -= ra;
            if (amount <= 0) {
                break;
            }
        }

        // Remaining amount goes to the first item not yet requested
        if (0 < amount) {
            // If every candidate material is already in the map, the remainder is not placed
            // anywhere.
            for (Item item : items) {
                if (requestItem.containsKey(item.id)) {
                    continue;
                }

                requestItem.put(item.id, amount);
                break;
            }
        }

        HomeCreateDataManager.updateRequestItem(gameData, createType, requestItem);
    }

    /**
     * The int value is what the category data's status field holds, as checkDecoTypeMaking
     * compares them directly.
     */
    public enum HomeCreateCategoryStatus {
        READY(0),
        MAKING(1),
        COMPLETE(2),
        RECEIVED(3),;

        public final int value;

        HomeCreateCategoryStatus(int value) {
            this.value = value;
        }

        /**
         * Overloads the enum's built-in valueOf(String) with an int lookup; an unknown value gives
         * null rather than an exception.
         */
        public static HomeCreateCategoryStatus valueOf(int value) {
            for (HomeCreateCategoryStatus type : HomeCreateCategoryStatus.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * A category is usable once the character's progress reaches the VISITOR threshold of
     * CollectionManager.CharaStatus.
     */
    public static boolean checkCreateCharaStatus(GameData gameData, CreateType createType) {
        int charaStatus = CollectionManager.getCharaProgress(gameData, createType.character_id);
        return CollectionManager.CharaStatus.VISITOR.threshold <= charaStatus;
    }

    /**
     * Categories whose unlock_number is not after the one of HomeConstants.CREATE_TYPE_MOOMIN_MAMA
     * pass at once, so that category itself is always reachable; later ones wait until it has been
     * made at least once.
     */
    public static boolean checkTutorialFinish(GameData gameData, CreateType createType) {
        CreateType moominMama = CreateTypeHolder.INSTANCE.findById(HomeConstants.CREATE_TYPE_MOOMIN_MAMA);

        if (createType.unlock_number <= moominMama.unlock_number) {
            return true;
        }

        return checkTutorialFinish(gameData);
    }

    public static boolean checkTutorialFinish(GameData gameData) {
        HomeCreateData.HomeCreateCategoryData moomin = HomeCreateDataManager.getCategoryData(gameData, HomeConstants.CREATE_TYPE_MOOMIN_MAMA);
        return 1 <= moomin.total_count;
    }

    public static boolean checkItem(int id) {
        return ItemHolder.INSTANCE.findById(id) != null;
    }

    public static boolean isSnufkin(CreateType createType) {
        return createType.id == HomeConstants.CREATE_TYPE_SNUFKIN;
    }

    /**
     * All three must hold; the last compares the category's unlock_number with
     * HomeCreateDataManager.getAllTotalCount, so an unlock_number of 10 opens once that count
     * reaches 10.
     */
    public static boolean isUnlockCategory(GameData gameData, CreateType createType) {
        return checkCreateCharaStatus(gameData, createType)
                && checkTutorialFinish(gameData, createType)
                && createType.unlock_number <= HomeCreateDataManager.getAllTotalCount(gameData);
    }

    /**
     * Only the category matching HomeConstants.CREATE_TYPE_SNUFKIN can pass. It also needs the
     * tutorial done and its unlocked flag set, and is then shown on Saturday, Sunday or the drawn
     * weekday, or on any day while a deco is MAKING or COMPLETE, so one in progress stays
     * reachable after its day ends.
     */
    static boolean isShowDecoType(GameData gameData, CreateType decoType, TimeZone timeZone) {
        return isSnufkin(decoType)
                && HomeCreateCategoryModel.checkTutorialFinish(gameData)
                && true == HomeCreateDataManager.getCategoryData(gameData, decoType.id).unlocked
                && (checkDecoTypeWeek(gameData, timeZone) || checkDecoTypeMaking(gameData, decoType));
    }

    /**
     * Runs the deco category's daily cycle and reports whether it was opened now, also setting
     * sessionData.isShowDecoTypeWindow, which is cleared first so a false result always leaves it
     * false. Nothing changes while a deco is MAKING or COMPLETE.
     */
    public static boolean isAppearDecoType(GameData gameData, TimeZone timeZone) {
        gameData.sessionData.isShowDecoTypeWindow = false;
        CreateType decoType = CreateTypeHolder.INSTANCE.findById(HomeConstants.CREATE_TYPE_SNUFKIN);
        if (checkTutorialFinish(gameData)) {
            if (!checkDecoTypeMaking(gameData, decoType)) {
                HomeCreateData.HomeCreateCategoryData data = HomeCreateDataManager.getCategoryData(gameData, decoType.id);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(timeZone);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                long currentMillis = System.currentTimeMillis();
                // Weekend: on the first call of a new day since last_create_deco_millis_holiday, a
                // fresh deco is generated, the time recorded and the category unlocked straight
                // away.
                if (Calendar.SATURDAY == dayOfWeek || Calendar.SUNDAY == dayOfWeek) {
                    if (HomeCreateLogic.checkNextDay(timeZone, gameData.homeData.home_create_data.last_create_deco_millis_holiday, currentMillis)) {
                        gameData.sessionData.isShowDecoTypeWindow = true;
                        updateTypeDeco(gameData, decoType, data, timeZone);
                        HomeCreateDataManager.updateLastCreateDecoMillis(gameData, timeZone, System.currentTimeMillis());
                        HomeCreateDataManager.updateUnlocked(gameData, decoType, true);
                        return true;
                    }
                } else {
                    // Weekday: when checkNextDay, given Calendar.SATURDAY, reports a change since
                    // last_create_deco_millis, a new weekday is drawn from the pool and a fresh
                    // deco generated, which also locks the category again.
                    if (HomeCreateLogic.checkNextDay(timeZone, gameData.homeData.home_create_data.last_create_deco_millis, currentMillis, Calendar.SATURDAY)) {
                        updateWeek(gameData);
                        HomeCreateDataManager.updateLastCreateDecoMillis(gameData, timeZone, System.currentTimeMillis());
                        updateTypeDeco(gameData, decoType, data, timeZone);
                    }

                    // The category is unlocked only when the new-day check against
                    // last_create_deco_millis_weekday passes, it is still locked, and today is the
                    // drawn week; the data is fetched again here because updateTypeDeco may have
                    // just changed the flag.
                    if (HomeCreateLogic.checkNextDay(timeZone, gameData.homeData.home_create_data.last_create_deco_millis_weekday, currentMillis)) {
                        HomeCreateData.HomeCreateCategoryData homeCreateDecoData = HomeCreateDataManager.getCategoryData(gameData, decoType.id);
                        if (!homeCreateDecoData.unlocked) {
                            if (dayOfWeek == gameData.homeData.home_create_data.week) {
                                gameData.sessionData.isShowDecoTypeWindow = true;
                                HomeCreateDataManager.updateUnlocked(gameData, decoType, true);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Applies the same day checks as isAppearDecoType but only locks the category, without
     * generating a deco or recording times; HomeCreateModel calls it just before isShowDecoType
     * reads the unlocked flag.
     */
    static void checkAppearDecoType(GameData gameData, TimeZone timeZone) {
        gameData.sessionData.isShowDecoTypeWindow = false;
        CreateType decoType = CreateTypeHolder.INSTANCE.findById(HomeConstants.CREATE_TYPE_SNUFKIN);
        if (checkTutorialFinish(gameData)) {
            if (!checkDecoTypeMaking(gameData, decoType)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(timeZone);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                long currentMillis = System.currentTimeMillis();
                if (Calendar.SATURDAY == dayOfWeek || Calendar.SUNDAY == dayOfWeek) {
                    if (HomeCreateLogic.checkNextDay(timeZone, gameData.homeData.home_create_data.last_create_deco_millis_holiday, currentMillis)) {
                        HomeCreateDataManager.updateUnlocked(gameData, decoType, false);
                    }
                } else {
                    if (HomeCreateLogic.checkNextDay(timeZone, gameData.homeData.home_create_data.last_create_deco_millis, currentMillis, Calendar.SATURDAY)) {
                        HomeCreateDataManager.updateUnlocked(gameData, decoType, false);
                    }
                }
            }
        }
    }

    /**
     * The weekList pool is refilled with two copies of Monday to Friday, ten entries, only when it
     * is empty; it is then shuffled, and its first entry becomes the new week, with the list
     * handed to updateWeekList.
     */
    private static void updateWeek(GameData gameData) {
        List<Integer> weekList = gameData.homeData.home_create_data.weekList;
        if (weekList.size() <= 0) {
            for (int j = 0; j < 2; j++) {
                weekList.add(Calendar.MONDAY);
                weekList.add(Calendar.TUESDAY);
                weekList.add(Calendar.WEDNESDAY);
                weekList.add(Calendar.THURSDAY);
                weekList.add(Calendar.FRIDAY);
            }
        }
        Collections.shuffle(weekList);
        int newWeek = weekList.get(0);
        HomeCreateDataManager.updateWeekList(gameData, newWeek, weekList);
    }

    /**
     * True on Saturday, on Sunday, or on the DAY_OF_WEEK stored as the category's week.
     */
    private static boolean checkDecoTypeWeek(GameData gameData, TimeZone timeZone) {
        int dayOfWeek = Calendar.getInstance(timeZone).get(Calendar.DAY_OF_WEEK);
        boolean isInWeek = Calendar.SATURDAY == dayOfWeek || Calendar.SUNDAY == dayOfWeek || gameData.homeData.home_create_data.week == dayOfWeek;
        return isInWeek;
    }

    /**
     * MAKING and COMPLETE both count as in progress; READY and RECEIVED do not.
     */
    private static boolean checkDecoTypeMaking(GameData gameData, CreateType decoType) {
        HomeCreateData.HomeCreateCategoryData homeCreateDecoData = HomeCreateDataManager.getCategoryData(gameData, decoType.id);
        boolean isMaking = HomeCreateCategoryStatus.MAKING.value == homeCreateDecoData.status || HomeCreateCategoryStatus.COMPLETE.value == homeCreateDecoData.status;
        return isMaking;
    }

    /**
     * Order matters: lock and status are reset first, createDeco runs before create_deco_id, rare
     * and complete_millis are read from data and written back, and the request items come last
     * because createTypeDecoReqItem reads data.create_deco_id.
     */
    private static void updateTypeDeco(GameData gameData, CreateType decoType, HomeCreateData.HomeCreateCategoryData data, TimeZone timeZone) {
        if (decoType.type != CreateType.TYPE_DECO) {
            return;
        }

        HomeCreateDataManager.updateUnlocked(gameData, decoType, false);
        HomeCreateDataManager.updateStatus(gameData, decoType, HomeCreateCategoryModel.HomeCreateCategoryStatus.READY);
        HomeCreateDecoModel.createDeco(
                data, decoType, HomeCreateCategoryModel.getCreateLv(decoType, data.total_count), Calendar.getInstance(timeZone).get(Calendar.DAY_OF_WEEK),
                HomeCreateDataManager.getBonusDecoList(gameData), data.last_deco_id, checkTutorialFinish(gameData));
        HomeCreateDataManager.updateDeco(gameData, decoType, data.create_deco_id);
        HomeCreateDataManager.updateRare(gameData, decoType, data.rare);
        HomeCreateDataManager.updateCompleteMillis(gameData, decoType, data.complete_millis);
        HomeCreateCategoryModel.createTypeDecoReqItem(gameData, decoType, data);
    }
}
