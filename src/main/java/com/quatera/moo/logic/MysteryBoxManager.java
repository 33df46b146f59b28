/*
 * Runs two kinds of mystery box. One recommended ("osusume") box is drawn from the social
 * recommendations once per new date. Each mutual follow gets its own timed friend box. refresh
 * rebuilds the friend boxes from the current follow lists and moves each through waiting, showing
 * and expired states, using random hour ranges from Setting. It then rerolls the recommended box
 * when the date advances and runs the daily reset of the open counter that isLock reads.
 * openBoxReward picks a reward by two weighted draws, first a table and then a reward within it.
 * Show flags feed the badge counts, and most changes set isModifySaveData.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.MBoxData;
import com.quatera.moo.entity.staticdata.BoxReward;
import com.quatera.moo.entity.staticdata.BoxRewardHolder;
import com.quatera.moo.entity.staticdata.BoxSetHolder;
import com.quatera.moo.entity.staticdata.BoxTable;
import com.quatera.moo.entity.staticdata.BoxTableHolder;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class MysteryBoxManager {

    /**
     * Map coordinates of the box spots; a box stores an index into this table, not the coordinates
     * themselves.
     */
    private static final float[][] POSITIONS = new float[][]{
        {3900f, 3180f},
        {4500f, 2650f},
        {6200f, 2200f},
        {6700f, 840f},
        {3000f, 790f},
        {800f, 1750f},
        {450f, 700f},
        {430f, 1880f},
    };

    /**
     * Exclusive upper bound for the random position indices drawn in createFriendMbox and
     * createOsusumeMbox, which is 8 for the table above.
     */
    public static final int MBOX_MAX_POSITION_SIZE = POSITIONS.length;

    public static float[] getPosition(int n) {
        // Out-of-range indices are clamped, so -1 gives row 0 and 9 gives row 7; the literal 7
        // matches the last row of the eight-row table.
        n = MathUtils.clamp(n, 0, 7);
        // A new array is returned, so callers cannot alter POSITIONS through it.
        return new float[] {POSITIONS[n][0], POSITIONS[n][1]};
    }

    public static void refresh(GameData gameData, TimeZone zone, long time) {
        // Read before anything changes. While the tutorial is pending, new friend boxes are based
        // on time 0, and the recommended box takes the first recommended id instead of a random
        // one.
        boolean first_tutorial = hasMboxTutorial(gameData);

        Logger.debug("refresh mbox:");
        MBoxData mBoxData = gameData.userData.mbox_data;
        // Set up front because refresh may rewrite friend_visible, the recommended box and the
        // open counter.
        gameData.sessionData.isModifySaveData = true;

        //1.ここで有効なフレンドコード一覧を抽出

        Array<String> followCodeArray = new Array<String>();
        // A code counts as a friend only if the user follows it and it also appears in either
        // follower list; contains with false compares with equals rather than identity.
        for (String code: gameData.sessionData.followingCodeArray) {
            if (gameData.sessionData.followerCodeArray.contains(code, false) || gameData.sessionData.followerCodeArray2.contains(code, false)) {
                followCodeArray.add(code);
            }
        }

        //1.フレンドボックスデータリフレッシュ

        Map<String, MBoxData.MboxFriend> friendMbox = new HashMap<String, MBoxData.MboxFriend>(mBoxData.friend_visible);
        mBoxData.friend_visible.clear();

        for (String code: followCodeArray) {
            mBoxData.friend_visible.put(code, friendMbox.get(code));
        }

        // A box is created waiting, with a future start_time and end_time Long.MAX_VALUE. Once
        // time reaches start_time, setEndDate gives it a finite end and it shows. Once time
        // reaches end_time, it is replaced by a new waiting box.
        for (String code: followCodeArray) {
            final MBoxData.MboxFriend friend = mBoxData.friend_visible.get(code);

            if (friend == null) {
                MBoxData.MboxFriend friendBox;
                Logger.debug("new friend mbox :" + code);
                if (first_tutorial) {
                    // Based on time 0, the start lies only a few hours after the epoch, so the
                    // next refresh already finds it past its start and gives it an end date.
                    friendBox = createFriendMbox(code, 0);
                } else {
                    friendBox = createFriendMbox(code, time);
                }
                mBoxData.friend_visible.put(code, friendBox);
                continue;
            }

            if (time >= friend.start_time) {
                if (time >= friend.end_time) {
                    Logger.debug("end friend mbox :" + code);

                    MBoxData.MboxFriend friendBox;
                    // The replacement is chained from the old end_time, not from now. For example,
                    // with end_time 10:00, a 3-hour wait and a refresh at 15:00, the new start is
                    // 13:00. Since 13:00 is not after 15:00, the box gets its showing window at
                    // once.
                    friendBox = createFriendMbox(code, friend.end_time);
                    mBoxData.friend_visible.put(code, friendBox);
                    if (time >= friendBox.start_time) {
                        setEndDate(friendBox, time);
                    }
                } else if (friend.end_time == Long.MAX_VALUE) {
                    Logger.debug("start friend mbox :" + code);
                    setEndDate(friend, time);
                } else {
                    Logger.debug("show friend mbox :" + code);
                }
            } else {
                //スタート前
                Logger.debug("before start friend  mbox :" + code);
            }
        }

        //2.おすすめボックスデータリフレッシュ

        int date = DatetimeUtils.formatDateInt(zone, time);
        // The stored date only moves forward here, so a date equal to or earlier than
        // mbox_osusume_date keeps the current box, including a null one.
        if (date > mBoxData.mbox_osusume_date) {
            Logger.debug("reset osusume mbox:" + date);
            mBoxData.mbox_osusume_date = date;
            if (!gameData.userData.social2_data.recommended_ids.isEmpty()) {
                int rIndex;
                if(!first_tutorial) {
                    // MathUtils.random(int, int) includes both ends, so with 3 recommended ids the
                    // index is 0, 1 or 2.
                    rIndex = MathUtils.random(0, gameData.userData.social2_data.recommended_ids.size() - 1);
                } else {
                    rIndex = 0;
                }
                mBoxData.mbox_osusume = createOsusumeMbox(gameData.userData.social2_data.recommended_ids.get(rIndex));
                // A fresh recommended box starts unseen, so isBoxFlashOsusume and badgeOsusumeNum
                // report it.
                mBoxData.mbox_osusume_show = false;
            } else {
                mBoxData.mbox_osusume = null;
            }
        } else {
            if (mBoxData.mbox_osusume != null) {
                Logger.debug("before start osusume mbox:" + date + "/code=" + mBoxData.mbox_osusume.code);
            }
        }

        // The open counter keeps its own open_date, so it rolls over independently of
        // mbox_osusume_date.
        resetOpenCount(gameData, zone, time);
    }

    /**
     * The end is time plus a random whole number of hours between box_time_reward_min and
     * box_time_reward_max inclusive; 5 hours after T gives T + 18,000,000 ms. The 60L literals
     * make the product long. Clearing show makes the box flash again.
     */
    protected static void setEndDate(MBoxData.MboxFriend friend, long time) {
        final Setting setting = SettingHolder.INSTANCE.getSetting();
        int show_time = MathUtils.random(setting.box_time_reward_min, setting.box_time_reward_max);
        friend.end_time = time + show_time * 60L * 60L * 1000L;
        friend.show = false;
        Logger.debug("friend mbox end_time:code=" + friend.code + "/show time(h)=" + show_time);
    }

    /**
     * Clearing the box and stamping today's date stops refresh from drawing another recommended
     * box until the date advances.
     */
    public static void openOsusumeBox(GameData gameData, TimeZone zone, long time) {
        MBoxData mBoxData = gameData.userData.mbox_data;
        mBoxData.mbox_osusume = null;
        mBoxData.mbox_osusume_date = DatetimeUtils.formatDateInt(zone, time);
        openCountUp(gameData, zone, time);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Unknown codes return without counting an open. A known friend box is replaced by a fresh
     * waiting box whose start is counted from now.
     */
    public static void openFriendBox(GameData gameData, String code, TimeZone zone, long time) {
        MBoxData mBoxData = gameData.userData.mbox_data;
        if (!mBoxData.friend_visible.containsKey(code)) {
            return;
        }
        MBoxData.MboxFriend friendBox;
        friendBox = createFriendMbox(code, time);
        mBoxData.friend_visible.put(code, friendBox);
        openCountUp(gameData, zone, time);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * The increment happens first and resetOpenCount runs afterwards, so the counter ends at 0
     * whenever the stored open_date is older than today.
     */
    protected static void openCountUp(GameData gameData, TimeZone zone, long time) {
        MBoxData mBoxData = gameData.userData.mbox_data;
        mBoxData.open_count++;
        resetOpenCount(gameData, zone, time);
        Logger.debug("mbox open date=" + mBoxData.open_date + "/count = " + mBoxData.open_count);

    }

    /**
     * Resets the counter to 0 and stores the new date only when today's date int is greater than
     * open_date.
     */
    protected static void resetOpenCount(GameData gameData, TimeZone zone, long time) {
        MBoxData mBoxData = gameData.userData.mbox_data;
        int date = DatetimeUtils.formatDateInt(zone, time);
        if (date > mBoxData.open_date) {
            Logger.debug("mbox open count :reset");
            mBoxData.open_count = 0;
            mBoxData.open_date = date;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * start_time is time plus a random number of hours between box_time_min and box_time_max
     * inclusive; time 0 with 2 hours gives 7,200,000. end_time stays Long.MAX_VALUE until
     * setEndDate runs.
     */
    protected static MBoxData.MboxFriend createFriendMbox(String code, long time) {
        Logger.debug("friend mbox create friend:code=" + code);

        final Setting setting = SettingHolder.INSTANCE.getSetting();
        final MBoxData.MboxFriend mbox = new MBoxData.MboxFriend(code);
        mbox.start_time = time + MathUtils.random(setting.box_time_min, setting.box_time_max) * 60L * 60L * 1000L;
        mbox.end_time = Long.MAX_VALUE;
        mbox.rare = BoxSetHolder.INSTANCE.getRandomBoxType();
        mbox.position = MathUtils.random(0, MBOX_MAX_POSITION_SIZE - 1);
        return mbox;
    }

    /**
     * Unlike friend boxes, the recommended box carries no times; isShowMbox shows it whenever it
     * exists and its code matches.
     */
    protected static MBoxData.MboxDetail createOsusumeMbox(String code) {
        Logger.debug("osusume mbox create osusume:code=" + code);

        final MBoxData.MboxDetail mbox = new MBoxData.MboxDetail(code);
        mbox.rare = BoxSetHolder.INSTANCE.getRandomBoxType();
        mbox.position = MathUtils.random(0, MBOX_MAX_POSITION_SIZE - 1);
        return mbox;
    }

    /**
     * The table whose type equals old_table_type is removed from the candidates before the draw.
     * That field is read here but not updated.
     */
    public static BoxReward openBoxReward(GameData gameData, boolean rare) {
        MBoxData mBoxData = gameData.userData.mbox_data;

        Array<BoxTable> boxTableArray = BoxTableHolder.INSTANCE.findByRare(rare);

        int old_table_type = mBoxData.old_table_type;
        removeOldTable(boxTableArray, old_table_type);
        // Tables with table_type 16 stay in the draw only when canGoToNyoroIslandByShipOnFarm
        // returns true.
        BoxTable nowTable = randomTable(boxTableArray, AdventureCharaQuestDataManager.canGoToNyoroIslandByShipOnFarm(gameData));

        BoxReward boxReward = randomBoxReward(nowTable.table_type);
        Logger.debug("boxReward:id=" + boxReward.id + "/tableType=" + boxReward.teble_type
                + "/old tableType=" + old_table_type + "/rare=" + rare);
        return boxReward;
    }

    /**
     * Weighted pick: x is drawn from 1 to the total weight and walks the list, subtracting each
     * weight in turn. With weights 5, 3, 2 and x = 7, the first entry fails (7 > 5) and x becomes
     * 2, which picks the second. Each reward is therefore chosen with probability weight / total.
     */
    protected static BoxReward randomBoxReward(int teble_type) {
        Array<BoxReward> boxRewardArray = BoxRewardHolder.INSTANCE.findByTableType(teble_type);

        int total = 0;
        for (BoxReward data: boxRewardArray) {
            total += data.reward_amount;
        }

        int x = MathUtils.random(1, total);
        for (BoxReward data: boxRewardArray) {
            if (x <= data.reward_amount) {
                return data;
            } else {
                x -= data.reward_amount;
            }
        }

        return boxRewardArray.first();
    }

    /**
     * Uses the same weighted walk as randomBoxReward, with table_amount as the weight, over a
     * filtered copy of the candidate tables.
     */
    protected static BoxTable randomTable(Array<BoxTable> rareTables, boolean isInitializedIslandSystem) {
        final Array<BoxTable> targetTables = createTargetTables(rareTables, isInitializedIslandSystem);

        int total = 0;
        for (BoxTable data: targetTables) {
            total += data.table_amount;
        }

        int x = MathUtils.random(1, total);
        for (BoxTable data: targetTables) {
            if (x <= data.table_amount) {
                return data;
            } else {
                x -= data.table_amount;
            }
        }

        return targetTables.first();
    }

    private static Array<BoxTable> createTargetTables(Array<BoxTable> rareTables, boolean isInitializedIslandSystem) {
        // The filtering works on a new Array, so the rareTables passed in is left unchanged.
        final Array<BoxTable> targetTables = new Array<BoxTable>(rareTables);

        if (!isInitializedIslandSystem) {
            removeIslandExpansionTables(targetTables);
        }

        return targetTables;
    }

    private static void removeIslandExpansionTables(Array<BoxTable> tables) {
        final Array<BoxTable> removeTables = new Array<BoxTable>();

        for (BoxTable table : tables) {
            if (table.table_type == 16) {
                removeTables.add(table);
            }
        }

        // Matches are collected first and removed afterwards, so nothing is removed during the
        // iteration; true removes by identity, taking exactly the collected instances.
        tables.removeAll(removeTables, true);
    }

    /**
     * Removes only the first table whose table_type matches; any others with the same type stay,
     * and no match leaves the array as it is.
     */
    protected static void removeOldTable(Array<BoxTable> rareTables, int old_table_type) {
        int remove_index = -1;
        for (int i = 0; i < rareTables.size; i++) {
            BoxTable data = rareTables.get(i);
            if (data.table_type == old_table_type) {
                remove_index = i;
                Logger.debug("oldId:" + data.id + "は対象から削除");
                break;
            }
        }

        if (remove_index >= 0) {
            rareTables.removeIndex(remove_index);
        }
    }

    public static boolean isLock(GameData gameData) {
        // Locks once open_count reaches 2 or more.
        return !(gameData.userData.mbox_data.open_count < 2);
    }

    /**
     * A recommended box is visible when it exists and its code equals the given one. A friend box
     * is visible while start_time ≤ time ≤ end_time. That includes a started box whose end is
     * still Long.MAX_VALUE, but not a waiting box.
     */
    public static boolean isShowMbox(GameData gameData, boolean isOsusume, String code, long time) {
        MBoxData mBoxData = gameData.userData.mbox_data;
        if (isOsusume) {
            if (mBoxData.mbox_osusume == null) {
                return false;
            }
            if (code != null && code.equals(mBoxData.mbox_osusume.code)) {
                Logger.debug("osusume mbox:" + code);
                return true;
            } else {
                return false;
            }
        } else {
            MBoxData.MboxFriend friendBox;
            friendBox = mBoxData.friend_visible.get(code);
            if (friendBox == null) {
                return false;
            }
            if (time >= friendBox.start_time && time <= friendBox.end_time) {
                Logger.debug("friend mbox:" + code);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Rare means the box's rare field equals 2; unknown or null codes give false.
     */
    public static boolean isRare(MBoxData mBoxData, boolean isOsusume, String code) {
        if (isOsusume) {
            return isRareWhenRecommended(mBoxData, code);
        } else {
            return isRareWhenFollowOrFollowing(mBoxData, code);
        }
    }

    private static boolean isRareWhenRecommended(MBoxData mBoxData, String code) {
        if (mBoxData.mbox_osusume == null) {
            return false;
        }
        return (code != null && code.equals(mBoxData.mbox_osusume.code) && mBoxData.mbox_osusume.rare == 2);
    }

    private static boolean isRareWhenFollowOrFollowing(MBoxData mBoxData, String code) {
        MBoxData.MboxFriend friendBox;
        friendBox = mBoxData.friend_visible.get(code);
        if (friendBox == null) {
            return false;
        }
        return friendBox.rare == 2;
    }

    /**
     * Only posts a local info message describing the reward; crediting it is not done here. Detail
     * is a localized label for currency-like types or the localized name of the entity found by
     * reward_code. A reward_type not listed leaves rewardType unset and detail empty.
     */
    public static void receiveReward(GameData gameData, BoxReward reward) {
        String detail = "";
        InfoData info = new InfoData();
        info.id = "mystery_box";
        info.type = InfoData.Type.MYSTERY_BOX;
        switch (reward.reward_type) {
            case 2:
                info.rewardType = InfoData.RewardType.XP;
                detail = LocalizeHolder.INSTANCE.getText("in_xp");
                break;
            case 3:
                info.rewardType = InfoData.RewardType.SHELL;
                detail = LocalizeHolder.INSTANCE.getText("in_shell");
                break;
            case 4:
                info.rewardType = InfoData.RewardType.RUBY;
                detail = LocalizeHolder.INSTANCE.getText("in_ruby");
                break;
            case 5:
                info.rewardType = InfoData.RewardType.ITEM;
                detail = ItemHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
                break;
            case 6:
                info.rewardType = InfoData.RewardType.DECO;
                detail = ShopHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
                break;
            case 7:
                info.rewardType = InfoData.RewardType.EXPANSION;
                detail = ItemHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
                break;
            case 8:
                info.rewardType = InfoData.RewardType.DINNER;
                detail = ItemHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
                break;
            case 11:
                info.rewardType = InfoData.RewardType.ROULETTE_TICKET;
                detail = LocalizeHolder.INSTANCE.getText("in_ticket");
                break;
            case 12:
                info.rewardType = InfoData.RewardType.MATERIAL;
                detail = ItemHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
                break;
            case 13:
                info.rewardType = InfoData.RewardType.HOME_DECO;
                detail = HomeHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
                break;
            case 14:
                info.rewardType = InfoData.RewardType.HOME_BG_DECO;
                detail = HomeBgHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
                break;
            case 15:
                info.rewardType = InfoData.RewardType.ISLAND_EXPANSION;
                detail = ItemHolder.INSTANCE.findById(reward.reward_code).getName(gameData.sessionData.lang);
                break;
        }
        info.rewardId = reward.reward_code;
        info.rewardCount = reward.reward_value;
        info.title = LocalizeHolder.INSTANCE.getText("s_text27", "");
        info.note = LocalizeHolder.INSTANCE.getText("s_text28", detail);
        // Stored in seconds, not milliseconds.
        info.createDateTime = System.currentTimeMillis() / 1000L;
        InfoManager.addLocalInfoData(gameData, info);
    }

    // story progress 32 tracks the mystery box tutorial
    public static boolean hasMboxTutorial(GameData gameData) {
        // completeTutorial sets progress to exactly 100, which ends the pending state.
        return UserDataManager.getStoryProgress(gameData, 32) < 100;
    }

    public static void completeTutorial(GameData gameData) {
        UserDataManager.setStoryProgress(gameData, 32, 100);
        gameData.sessionData.isModifySaveData = true;
    }

    public static boolean isBoxFlashOsusume(GameData gameData) {
        // Also true when no recommended box exists, which is why badgeOsusumeNum checks for null
        // first.
        return !gameData.userData.mbox_data.mbox_osusume_show;
    }

    public static boolean isBoxFlashFriend(GameData gameData, String code) {
        MBoxData.MboxFriend friendBox;
        friendBox = gameData.userData.mbox_data.friend_visible.get(code);
        return friendBox != null && !friendBox.show;
    }

    /**
     * Each setter writes isModifySaveData only when it actually flips a flag.
     */
    public static void mboxAllShowFlag(GameData gameData) {
        MBoxData mBoxData = gameData.userData.mbox_data;
        mboxOsusumeShowFlag(gameData);
        for (String code: mBoxData.friend_visible.keySet()) {
            mboxFriendShowFlag(gameData, code);
        }
    }

    public static void mboxOsusumeShowFlag(GameData gameData) {
        MBoxData mBoxData = gameData.userData.mbox_data;
        if (!mBoxData.mbox_osusume_show) {
            mBoxData.mbox_osusume_show = true;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    public static void mboxFriendShowFlag(GameData gameData, String code) {
        MBoxData.MboxFriend friendBox;
        friendBox = gameData.userData.mbox_data.friend_visible.get(code);
        if (friendBox != null && !friendBox.show) {
            friendBox.show = true;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * Returns 0 or 1: one when the recommended box exists, is shown and has not been seen.
     */
    public static int badgeOsusumeNum(GameData gameData, long time) {
        MBoxData mBoxData = gameData.userData.mbox_data;
        int badge = 0;
        if (mBoxData.mbox_osusume == null) {
            return badge;
        }
        if (isShowMbox(gameData, true, mBoxData.mbox_osusume.code, time)) {
            if (isBoxFlashOsusume(gameData)) {
                badge++;
            }
        }
        return badge;
    }

    /**
     * Counts the friend boxes that are inside their display window and not yet seen.
     */
    public static int badgeFllowNum(GameData gameData, long time) {
        int badge = 0;
        for (String code: gameData.userData.mbox_data.friend_visible.keySet()) {
            if (isShowMbox(gameData, false, code, time)) {
                if (isBoxFlashFriend(gameData, code)) {
                    badge++;
                }
            }
        }
        return badge;
    }
}
