/*
 * Runs the first-purchase gift campaign for low-level players. After a ruby purchase,
 * checkFirstPurchase adds a local info message carrying the configured deco reward and flags the
 * player as purchased. Campaign checks look at the level cap and that flag, and the dialog checks
 * add a per-date announcement lookup. Every setter marks the save data as modified.
 */
package com.quatera.moo.logic;

import com.quatera.moo.entity.FirstPurchase;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;

import java.util.TimeZone;

/**
 * 初回購入時のプレゼントキャンペーンに関するマネージャー
 */
public class FirstPurchaseCampaignManager {

    private FirstPurchaseCampaignManager() {
    }

    /**
     * The gift is granted only when the level is within first_buy_reward_lv_max, the purchased
     * flag is not yet set, and ruby_last_charged is nonzero. Setting the flag at the end stops a
     * later call from adding a second message.
     */
    public static void checkFirstPurchase(GameData gameData) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        if (gameData.coreData.lv > setting.first_buy_reward_lv_max) {
            return;
        }
        if (gameData.userData.firstPurchase.purchased) {
            return;
        }
        if (gameData.localSaveData.ruby_last_charged == 0L) {
            return;
        }

        Shop decoShop = ShopHolder.INSTANCE.findById(setting.first_buy_reward_deco_id);
        InfoData infoData = new InfoData();
        infoData.type = 6;
        infoData.id = "first_purchased";
        infoData.title = LocalizeHolder.INSTANCE.getText("1st_text5");
        // decoShop is used without a null check, so the configured first_buy_reward_deco_id must
        // exist in ShopHolder.
        infoData.note = LocalizeHolder.INSTANCE.getText("1st_text6", decoShop.getName(gameData.sessionData.lang));
        // Reward type 6 is the deco reward type (DECO in GeneralRewardType), which DecoManager
        // counts as a mailbox deco.
        infoData.rewardType = 6;
        infoData.rewardId = decoShop.id;
        infoData.rewardCount = 1;
        // The creation time is stored in seconds, not milliseconds.
        infoData.createDateTime = System.currentTimeMillis() / 1000;
        infoData.limitDateTime = 0;
        InfoManager.addLocalInfoData(gameData, infoData);
        enableFirstPurchased(gameData);
    }

    public static void enableFirstPurchased(GameData gameData) {
        gameData.userData.firstPurchase.purchased = true;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * A player over the level cap loses the campaign even if they never bought anything.
     */
    public static boolean hasCampaign(GameData gameData) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        if (gameData.coreData.lv > setting.first_buy_reward_lv_max) {
            return false;
        }
        return !gameData.userData.firstPurchase.purchased;
    }

    /**
     * ショップ表示の最後にキャンペーンのダイアログを表示するか判定
     *
     * @param gameData     　ゲームデータ
     * @param globalTz     　タイムゾーン
     * @param timeInMillis 　現在のミリ秒表現での時刻
     * @return 初回購入時の記念ダイアログを表示するかどうか
     */
    public static boolean shouldShowFirstPurchaseDialogInShop(GameData gameData,
                                                              TimeZone globalTz,
                                                              long timeInMillis) {
        if (!hasCampaign(gameData)) {
            return false;
        }
        // Today's date is formatted in the given time zone and passed, with key 1, to
        // UserDataManager.isAnnouncement.
        return UserDataManager.isAnnouncement(gameData, 1, DatetimeUtils.formatDateInt(globalTz, timeInMillis));
    }

    /**
     * 農園表示の最後にキャンペーンのダイアログを表示するか判定
     *
     * @param gameData     　ゲームデータ
     * @param globalTz     　タイムゾーン
     * @param timeInMillis 　現在のミリ秒表現での時刻
     * @return 初回購入時の記念ダイアログを表示するかどうか
     */
    public static boolean shouldShowFirstPurchaseDialogInFarm(GameData gameData,
                                                              TimeZone globalTz,
                                                              long timeInMillis) {
        // Unlike the shop check, the farm dialog also needs the tutorial finished and level 3 or
        // higher before the campaign check.
        if (gameData.coreData.tutorial_progress < 100) {
            return false;
        }
        if (gameData.coreData.lv < 3) {
            return false;
        }
        if (!hasCampaign(gameData)) {
            return false;
        }
        return UserDataManager.isAnnouncement(gameData, 1, DatetimeUtils.formatDateInt(globalTz, timeInMillis));
    }

    public static boolean hasReceivedFirstPurchaseBonus(FirstPurchase firstPurchaseData, long firstPurchasedTime) {
        // A zero or negative purchase time means no bonus, whatever the flag says.
        if (firstPurchasedTime <= 0) {
            return false;
        }
        return firstPurchaseData.purchased;
    }

    /**
     * Only the timestamp is stored. Nothing here reads it back.
     */
    public static void updateLastShowDialogInShop(GameData gameData, long showTimeInMillis) {
        gameData.userData.firstPurchase.lastShowDialogInShop = showTimeInMillis;
        gameData.sessionData.isModifySaveData = true;
    }

    public static void updateLastShowDialogInFarm(GameData gameData, long showTimeInMillis) {
        gameData.userData.firstPurchase.lastShowDialogInFarm = showTimeInMillis;
        gameData.sessionData.isModifySaveData = true;
    }
}
