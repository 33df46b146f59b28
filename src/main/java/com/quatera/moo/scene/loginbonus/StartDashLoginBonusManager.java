/*
 * Decides and records the daily "start dash" login bonus series held in static data. A bonus can
 * be received only when the tutorial is finished, the last entry is still unreceived and the date
 * has changed in Tokyo time since the last reward. The series is converted into the generic
 * LoginBonus model so the shared login bonus screens can display it. Each day is marked received,
 * today's or future from the user's last received id. receiveLoginBonus stores today's day and the
 * current time, flags save data as modified and adds an inbox entry for the reward.
 */
package com.quatera.moo.scene.loginbonus;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.loginbonus.model.LoginBonus;
import com.quatera.moo.api.loginbonus.model.LoginBonusItem;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.StartDashLoginBonusData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.StartDashLoginBonus;
import com.quatera.moo.entity.staticdata.StartDashLoginBonusHolder;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.InfoManager;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * 起動ダッシュ用ログインボーナス受け取り判定クラス
 */
public class StartDashLoginBonusManager {

    /**
     * 起動ダッシュ用ログインボーナスを受け取れるかどうかを返す
     *
     * @param gameData ゲームデータ
     * @return 起動ダッシュ用ログインボーナスを受け取れるならtrue
     */
    public static boolean canReceiveLoginBonus(GameData gameData) {
        long nowMillis = System.currentTimeMillis();
        // The day boundary is measured in Tokyo time whatever the device's zone.
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");

        Array<StartDashLoginBonus> loginBonuses = StartDashLoginBonusHolder.INSTANCE.findAll();

        return canReceiveLoginBonus(gameData, loginBonuses, timeZone, nowMillis);
    }

    static boolean canReceiveLoginBonus(GameData gameData, Array<StartDashLoginBonus> loginBonuses, TimeZone timeZone, long nowMillis) {
        // チュートリアルが完了していない
        if (gameData.coreData.tutorial_progress < 100) return false;

        StartDashLoginBonusData loginBonusData = gameData.userData.start_dash_login_bonus_data;

        // 取得済み
        if (hasReceivedAllLoginBonus(loginBonusData, loginBonuses)) return false;

        // 前回取得から1日経っているかどうか
        if (!isMoreThanOneDayPassedSinceLastReceived(loginBonusData, timeZone, nowMillis)) return false;

        return true;
    }

    static boolean hasReceivedAllLoginBonus(StartDashLoginBonusData loginBonusData, Array<StartDashLoginBonus> loginBonuses) {
        // Takes the final entry as the end of the series, so the list must not be empty and must
        // be ordered with the highest id last.
        StartDashLoginBonus lastLoginBonus = loginBonuses.peek();
        int lastLoginBonusId = lastLoginBonus.id;
        // E.g. with a last entry id of 7, a stored id of 7 counts as all received and 6 does not.
        return loginBonusData.last_login_bonus_id >= lastLoginBonusId;
    }

    static boolean isMoreThanOneDayPassedSinceLastReceived(StartDashLoginBonusData loginBonusData, TimeZone timeZone, long nowMillis) {
        int interval = 1; // 一日だけ日付切り替え間隔にする
        // The date must have changed at least once between the last reward time and now in the
        // given zone.
        return DatetimeUtils.isDateChanged(timeZone, loginBonusData.last_reward_get_time_millisec, nowMillis, interval);
    }

    /**
     * 起動ダッシュ用ログインボーナスを全て受け取っている場合trueを返す
     */
    public static boolean hasReceivedAllLoginBonus(StartDashLoginBonusData loginBonusData) {
        return hasReceivedAllLoginBonus(loginBonusData, StartDashLoginBonusHolder.INSTANCE.findAll());
    }

    /**
     * StartDashLoginBonus(起動ダッシュ用ログインボーナス)をLoginBonusに変換する
     */
    public static LoginBonus getLoginBonus(UserData userData) {
        Array<StartDashLoginBonus> loginBonuses = StartDashLoginBonusHolder.INSTANCE.findAll();
        return getLoginBonus(userData, loginBonuses);
    }

    static LoginBonus getLoginBonus(UserData userData, Array<StartDashLoginBonus> loginBonuses) {
        LoginBonus loginBonus = new LoginBonus();

        setLoginBonusTitle(loginBonus, loginBonuses);
        setLoginBonusItems(loginBonus, loginBonuses, userData);

        return loginBonus;
    }

    private static void setLoginBonusTitle(LoginBonus loginBonus, Array<StartDashLoginBonus> loginBonuses) {
        // Titles for every language come from the first entry only.
        StartDashLoginBonus firstLoginBonus = loginBonuses.first();
        loginBonus.titleJa = firstLoginBonus.inbox_title_ja;
        loginBonus.titleEn = firstLoginBonus.inbox_title_en;
        loginBonus.titleZhTw = firstLoginBonus.inbox_title_zh_tw;
        loginBonus.titleTh = firstLoginBonus.inbox_title_th;
    }

    private static void setLoginBonusItems(LoginBonus loginBonus, Array<StartDashLoginBonus> loginBonuses, UserData userData) {
        loginBonus.items = new ArrayList<>();

        for (StartDashLoginBonus startDashLoginBonus: loginBonuses) {

            LoginBonusItem item = createLoginBonus(startDashLoginBonus, userData.start_dash_login_bonus_data);
            loginBonus.items.add(item);
        }
    }

    private static LoginBonusItem createLoginBonus(StartDashLoginBonus startDashLoginBonus, StartDashLoginBonusData loginBonusData) {
        int last_login_bonus_id = loginBonusData.last_login_bonus_id;

        LoginBonusItem item = new LoginBonusItem();
        item.day = startDashLoginBonus.id;
        // With a stored last id of 3, ids 1 to 3 become received (today 1), id 4 is the next to
        // receive (today 2) and id 5 onward are future (today 3).
        if (startDashLoginBonus.id <= last_login_bonus_id) {
            item.today = 1;
            item.isReceived = true;
        } else if (startDashLoginBonus.id == last_login_bonus_id + 1) {
            item.today = 2;
            item.isReceived = false;
        } else {
            item.today = 3;
            item.isReceived = false;
        }
        item.isSpecial = startDashLoginBonus.frame_design == StartDashLoginBonus.FrameDesign.Gorgeous;
        item.itemType = startDashLoginBonus.reward_type;
        // Kept as a string here; addLoginBonusIntoInBox parses it back to an int.
        item.itemCode = String.valueOf(startDashLoginBonus.reward_code);
        item.itemValue = startDashLoginBonus.reward_value;
        item.itemTextJa = startDashLoginBonus.inbox_message_ja;
        item.itemTextEn = startDashLoginBonus.inbox_message_en;
        item.itemTextZhTw = startDashLoginBonus.inbox_message_zh_tw;
        item.itemTextTh = startDashLoginBonus.inbox_message_th;

        return item;
    }

    /**
     * ログインボーナスを受け取り済みにする
     */
    public static void receiveLoginBonus(GameData gameData, LoginBonus loginBonus) {
        LoginBonusItem item = getTodaysReceivableLoginBonusItem(loginBonus);
        // When no item can be received today, nothing is changed.
        if (item == null) {
            return;
        }
        updateUserData(gameData, item);
        addLoginBonusIntoInBox(gameData, loginBonus, item);
    }

    private static LoginBonusItem getTodaysReceivableLoginBonusItem(LoginBonus loginBonus) {
        return LoginBonusManager.getTodaysReceivableLoginBonusItem(loginBonus);
    }

    private static void updateUserData(GameData gameData, LoginBonusItem item) {
        StartDashLoginBonusData loginBonusData = gameData.userData.start_dash_login_bonus_data;

        // item.day holds the StartDashLoginBonus id, so the stored last id moves to that entry.
        loginBonusData.last_login_bonus_id = item.day;
        loginBonusData.last_reward_get_time_millisec = System.currentTimeMillis();

        // Flags the modified user data so it is saved.
        gameData.sessionData.isModifySaveData = true;
    }

    private static void addLoginBonusIntoInBox(GameData gameData, LoginBonus loginBonus, LoginBonusItem item) {
        if (item == null) return;
        InfoData data = new InfoData();
        data.type = InfoData.Type.LOGIN_BONUS;
        data.reasonCode = InfoData.ReasonCode.START_DASH_LOGIN_BONUS;
        // For day 4 this gives "start_dash_login_bonus,id=4".
        data.id = "start_dash_login_bonus" + ",id=" + item.day;
        data.title = loginBonus.getTitle(gameData.sessionData.lang);
        data.note = item.getItemText(gameData.sessionData.lang);
        data.rewardType = item.itemType;
        // A null or empty code becomes 0; any other value must be numeric or parseInt throws.
        data.rewardId = (item.itemCode != null && !item.itemCode.isEmpty()) ? Integer.parseInt(item.itemCode) : 0;
        data.rewardCount = item.itemValue;
        // Stored in seconds, while the user data keeps milliseconds.
        data.createDateTime = System.currentTimeMillis() / 1000;
        data.limitDateTime = 0;
        InfoManager.addLocalInfoData(gameData, data);
    }
}
