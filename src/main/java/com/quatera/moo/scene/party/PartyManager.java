/*
 * Runs the timed party cycle kept in userData.party_data: an open time, an end time derived from
 * it, the required items and the rewards. updatePartyDataIfNecessary calls updatePartyData once
 * the end has passed. updatePartyData asks PartyLogic for new items and rewards and sets the next
 * open time from the preparation interval. A campaign fetched from the server is kept in
 * sessionData.partyCampaign, and its rate shrinks durations, item counts and the ruby cost through
 * toDecreasingRate. The rate in force when a party is built is copied into
 * party_data.campaign_rate; the end time and consumed amounts read that copy, not the live
 * campaign.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.partycampaign.PartyCampaign;
import com.quatera.moo.api.partycampaign.model.PartyCampaignReq;
import com.quatera.moo.api.partycampaign.model.PartyCampaignRes;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.PartyData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Dinner;
import com.quatera.moo.entity.staticdata.DinnerHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ConnectionManager;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_create.HomeCreateLogic;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class PartyManager {
    private PartyManager() {}

    public static boolean isReady(GameData gameData) {
        // The window is inclusive at both ends. It runs from open_party_millis to the open time
        // plus the campaign-scaled on duration.
        long now = System.currentTimeMillis();
        long openTime = gameData.userData.party_data.open_party_millis;
        long endTime = getPartyEndMillis(gameData.userData.party_data);
        return openTime <= now && now <= endTime;
    }

    public static boolean displayedFirstTime(GameData gameData) {
        // The displayed mark is set by displayedFirstTimeSettingOn and cleared by updatePartyData
        // for each new party.
        return isReady(gameData) && !gameData.userData.party_data.alreadyDisplayed;
    }

    public static boolean canExecuteParty(GameData gameData) {
        if (!isReady(gameData)) { // 条件：まず、晩餐会の開催時間内である
            return false;
        }

        // 条件：必要素材のすべてが提供しきれる量分準備されている
        for (int itemId : getAllRequiredItemId(gameData)) {
            int storage = WarehouseManager.getWarehouse(gameData, itemId);
            int require = getNumberOfDecreasedRequiredItem(gameData, itemId);
            if (storage < require) {
                return false;
            }
        }

        return true;
    }

    /**
     * 晩餐会を表示済みであることを設定する
     * @param gameData ゲームデータ
     */
    public static void displayedFirstTimeSettingOn(GameData gameData) {
        // The save flag is raised only on the first change, so repeated calls do not mark the data
        // as modified again.
        if (gameData.userData.party_data.alreadyDisplayed == false) {
            gameData.userData.party_data.alreadyDisplayed = true;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    public static void updatePartyDataIfNecessary(GameData gameData, TimeZone tz) {
        if (UserDataManager.getStoryProgress(gameData, 2) < 100) { // 晩餐会チュートリアルが終わっていない
            return; // 何もしない
        }

        if (gameData.sessionData.isUsingPartyCompornent) {
            return; // ロジック系可変情報を更新しないでください
        }

        // 時間関係情報
        long now = System.currentTimeMillis();
        long endTime = getPartyEndMillis(gameData.userData.party_data);
        // Only a party whose window has fully ended is rebuilt; a party that is open or not yet
        // open is kept.
        if (endTime < now) {
            updatePartyData(gameData, tz); // 終了時刻が過ぎていたら作り直す
        }
    }

    /**
     * 晩餐会を開放して良い状態を示すタイムスタンプを今の時刻にする
     */
    public static void readyToCompleteParty(GameData gameData) {
        // Moving the open time to now makes isReady true at once, and the end time moves to now
        // plus the scaled on duration.
        gameData.userData.party_data.open_party_millis = System.currentTimeMillis();
    }

    /**
     * 実際のアイテムの消費数を取得する
     * キャンペーン(レート)が適用される
     * @param gameData ゲームデータ
     * @param itemId アイテムID
     * @return 減っている量
     */
    public static int getNumberOfDecreasedRequiredItem(GameData gameData, int itemId) {
        int origin = getNumberOfOriginRequiredItem(gameData, itemId);
        float rate = toDecreasingRate(gameData.userData.party_data.campaign_rate);
        // Rounds up. Example: 7 required at campaign rate 30 gives 7 × 0.7 = 4.9, so 5 are
        // consumed. Rate 0 leaves 7, and rate 100 is floored at 0.01, which gives 1.
        return MathUtils.ceil(origin * rate);
    }

    /**
     * 元々の必要数を取得する（キャンペーンレートを無視）
     * @param gameData ゲームデータ
     * @param itemId アイテムID
     * @return 元の量
     */
    public static int getNumberOfOriginRequiredItem(GameData gameData, int itemId) {
        // itemId must be a key of required, because the stored Integer is unboxed to int.
        return gameData.userData.party_data.required.get(itemId);
    }

    /**
     * 晩餐会に必要なアイテムID一覧を返す
     * @param gameData ゲームデータ
     * @return 必要アイテム一覧
     */
    public static Array<Integer> getAllRequiredItemId(GameData gameData) {
        Array<Integer> result = new Array<>();

        for (Map.Entry<Integer, Integer> entry : gameData.userData.party_data.required.entrySet()) {
            int itemId = entry.getKey();
            result.add(itemId);
        }

        // The map's keys come in no set order, so they are sorted ascending to give callers a
        // stable order.
        result.sort();
        return result;
    }

    /**
     * 獲得経験値を取得する
     * @param gameData ゲームデータ
     * @return 獲得経験値
     */
    public static int getRewardXp(GameData gameData) {
        // Set by updatePartyData from PartyLogic.calcRewardXp and not recomputed here.
        return gameData.userData.party_data.rewardXp;
    }

    /**
     * 獲得ムーンシェルを取得する
     * @param gameData ゲームデータ
     * @return　獲得ムーンシェル
     */
    public static int getRewardShell(GameData gameData) {
        return gameData.userData.party_data.rewardShell;
    }

    public static void updatePartyDataTutorial(GameData gameData, TimeZone tz) {
        // A fresh object replaces party_data, which drops the previous party's times, items and
        // rewards.
        gameData.userData.party_data = new PartyData();
        { // 晩餐会チュートリアルは1にしとく
            UserDataManager.setStoryProgress(gameData, 2, 1); // 2は「晩餐会」チュートリアルのIDに紐づく
            gameData.userData.collection_data.chara_progress.put(4, 100); // 特別の対応
            // 晩餐会アワード開放
            Award award = AwardHolder.INSTANCE.findByType(4, 0);
            if (award != null) {
                gameData.userData.collection_data.award_progress.put(award.id, 0);
            }
        }
        // Story progress 1 makes isInitTutorial true, so the fixed tutorial items are used. It
        // also makes isTutorial true, so updatePartyData leaves the save flag unset.
        updatePartyData(gameData, false, tz);
    }

    public static void updatePartyData(GameData gameData, TimeZone tz) {
        updatePartyData(gameData, false, tz);
    }

    /**
     * Reset mode measures the next open time from now instead of from the previous end.
     */
    public static void updatePartyDataResetMode(GameData gameData, TimeZone tz) {
        updatePartyData(gameData, true, tz);
    }

    /**
     * 晩餐会の情報を更新する
     * @param gameData ゲームデータ
     * @param resetMode リセットモード（次の晩餐会可能時刻を計算する時に有効な現在時刻をnowにするか次の晩餐会可能時刻にするかの指定ができるフラグ）
     */
    private static void updatePartyData(GameData gameData, boolean resetMode, TimeZone tz) {
        int unlockedLevel = SettingHolder.INSTANCE.getSetting().dinner_unlock_lv;
        // Each guard returns before any field is touched, so the existing party data stays as it
        // is.
        if (gameData.coreData.lv < unlockedLevel) { // 開放レベルに達していない
            return; // (1)レベル制限
        }
        if (gameData.coreData.tutorial_progress < 100) { // メインチュートリアルが終わっていない
            return; // (2)メインチュートリアル進行状況
        }
        if (!PartyLogic.existsMoreVisitor(gameData)) { // 訪問者がいない
            return; // (3)訪問者がいるか
        }

        PartyData partyData = gameData.userData.party_data;
        Dinner dinner = DinnerHolder.INSTANCE.findById(1); // パーティは「1」で固定
        Setting setMaster = SettingHolder.INSTANCE.getSetting();

        // キャンペーン適用値
        int rate = getCampaignRate(gameData); // 0%だったら未キャンペーン確定
        // Example: a campaign rate of 30 gives a ratio of 0.7, and rate 0 gives 1.
        float ratio = toDecreasingRate(rate);

        partyData.id = dinner.id;

        // 次の開始可能になるまでの経過時間
        partyData.open_party_millis = calcNextPartyMillis(resetMode, ratio, partyData, setMaster);
        partyData.alreadyDisplayed = false;

        // 必要素材を作成
        partyData.required.clear();
        List<PartyLogic.RequiredItem> partyItems;
        if (isInitTutorial(gameData)) {
            partyItems = PartyLogic.getTutorialItems(); // 初回は決めうちで用意
        } else {
            partyItems = PartyLogic.calcRequiredItems(dinner, gameData.coreData.lv);
        }
        for (PartyLogic.RequiredItem partyItem : partyItems) {
            // Keyed by item id, so a later entry with the same id replaces an earlier one.
            partyData.required.put(partyItem.itemId, partyItem.requiredNumber);
        }

        // Both rewards are the same sum of base values.
        partyData.rewardXp = PartyLogic.calcRewardXp(partyItems);
        partyData.rewardShell = PartyLogic.calcRewardShell(partyItems);
        // アイテム情報報酬
        if (isRoomUnlocked(gameData)) { // ルーム解放済みの場合は日付が変わっていたら計算し直す
            long currentTime = System.currentTimeMillis();
            // Reward items are recalculated only when HomeCreateLogic.checkNextDay reports a
            // change against the stored update time; otherwise the previous map and timestamp
            // remain.
            if (HomeCreateLogic.checkNextDay(tz, partyData.update_reward_item_millis, currentTime)) {
                partyData.rewardItem.clear();
                partyData.rewardItem = PartyLogic.calcRewardItem(gameData);
                partyData.update_reward_item_millis = currentTime;
            }
        }

        // キャンペーンレート
        partyData.campaign_rate = rate;

        // While the party tutorial is running, the save flag is left unset.
        if (!PartyManager.isTutorial(gameData)) {
            gameData.sessionData.isModifySaveData = true;
        }
    }

    static long calcNextPartyMillis(boolean resetMode, float ratio, PartyData partyData, Setting setMaster) {
        float interval = setMaster.dinner_off_duration;
        // dinner_off_duration is in hours and is scaled by the campaign ratio. Example: 2 hours at
        // ratio 1 gives 7,200,000 ms.
        interval = interval * MathUtils.clamp(ratio, 0.0f, 1.0f);

        long now = System.currentTimeMillis();
        if (resetMode) {
            return now + (long)(interval * (3600 * 1000));
        }

        // Outside reset mode, the interval is counted from the previous end if it has passed, or
        // from now if it has not. Example with a 2 hour interval: an end 30 minutes ago opens in
        // 1.5 hours. An end 3 hours ago gives a time 1 hour in the past, which the max raises to
        // now, so the party opens at once.
        long openMillis = Math.min(now, getPartyEndMillis(partyData));
        openMillis = openMillis + (long)(interval * (3600 * 1000));
        openMillis = Math.max(openMillis, now);
        return openMillis;
    }

    /**
     * 終了時刻までの時間を取得する（ミリ秒）
     * @param gameData ゲームデータ
     * @return 時間（ミリ秒）
     */
    public static long getLeftUntilEndTime(GameData gameData) {
        long now = System.currentTimeMillis();
        if (now < gameData.userData.party_data.open_party_millis) { // 再開時刻がまだであればゼロ
            return 0;
        }

        // This is not clamped, so it turns negative after the end.
        return getPartyEndMillis(gameData.userData.party_data) - now;
    }

    /**
     * 再開時刻までの時間を取得する（ミリ秒）
     * @param gameData ゲームデータ
     * @return　時間（ミリ秒）
     */
    public static long getLeftUntilOpenTime(GameData gameData) {
        // Negative once the open time has passed.
        return gameData.userData.party_data.open_party_millis - System.currentTimeMillis();
    }

    private static long getPartyEndMillis(PartyData partyData) {
        Setting m = SettingHolder.INSTANCE.getSetting();
        // dinner_on_duration is in hours and is scaled by the rate stored in party_data, not by
        // the live campaign. Example: 3 hours at a stored rate of 50 gives 3 × 3,600,000 × 0.5 =
        // 5,400,000 ms.
        long duration = (long)(m.dinner_on_duration * 1000L * 60L * 60L * toDecreasingRate(partyData.campaign_rate)); // 開催時間

        return partyData.open_party_millis + duration; // 終了時刻
    }

    /**
     * 晩餐会を実行した回数をインクリメントする
     * @param gameData ゲームデータ
     */
    public static void incrementPartyCount(GameData gameData) {
        gameData.userData.party_data.total_party_count++; // セーブ対象
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * チュートリアル中かどうかを判定
     * @param gameData ゲームデータ
     * @return true:チュートリアル中/false:チュートリアル中じゃない
     */
    public static boolean isTutorial(GameData gameData) {
        int value = UserDataManager.getStoryProgress(gameData, 2);
        // Progress from 1 to 99 counts as tutorial; 0 (not started) and 100 or more do not.
        return 0 < value && value < 100;
    }

    /**
     * 晩餐会の最初のチュートリアルが終わっていなければtrue
     * @param gameData ゲームデータ
     * @return true:晩餐会の最初のチュートリアルが終わっていない(初期状態)、false:晩餐会の最初のチュートリアルが終わっている
     */
    private static boolean isInitTutorial(GameData gameData) {
        // This includes 0, so a party generated before the party tutorial begins also uses the
        // fixed tutorial items.
        return UserDataManager.getStoryProgress(gameData, 2) < 20;
    }

    /**
     * ルーム解禁かどうかを判定
     * @param gameData ゲームデータ
     * @return true:ルーム解禁されている/false:ルーム解禁されていない
     */
    public static boolean isRoomUnlocked(GameData gameData) {
        // Requires both the room unlock level and completion of the home tutorial story.
        return SettingHolder.INSTANCE.getSetting().room_unlock_lv <= gameData.coreData.lv
        && 100 <= UserDataManager.getStoryProgress(gameData, HomeScene.HOME_TUTORIAL_STORY_ID);
    }

    public static boolean shouldStartMaterialTutorial(RootStage rootStage) {
        if (!isRoomUnlocked(rootStage.gameData)) {
            return false;
        }
        // Checked only after rooms are unlocked; true while story 29 is below 100.
        return UserDataManager.getStoryProgress(rootStage.gameData, 29) < 100;
    }

    /**
     * すべてのキャラクターに対して晩餐会用アイテムを割り当てます
     * @param rootStage スクリーン管理
     */
    public static void addRewardItemToChara(RootStage rootStage) {
        if (!isRoomUnlocked(rootStage.gameData)) {
            return; // 解禁されていない
        }

        // Unlike PartyLogic.calcRewardItem, which rebuilds the whole map, this fills only
        // characters missing from rewardItem and keeps the existing picks.
        Array<Chara> charas = CharaHolder.INSTANCE.findAll();
        for (Chara chara : charas) {
            if (PartyLogic.isBaseChara(chara)) { // 基礎キャラクターは対象外
                continue;
            }
            if (CollectionManager.getCharaStatus(rootStage.gameData, chara.id) == CollectionManager.CharaStatus.FRIEND) {
                continue; // 友達は対象外
            }
            if (rootStage.gameData.userData.party_data.rewardItem.containsKey(chara.id)) {
                continue; // ある場合は更新しない
            }

            int itemId = PartyLogic.calcRewardItemForChara(chara);
            if (ItemHolder.INSTANCE.findById(itemId) == null) {
                continue; // 1～3のアイテムのどれも選ばれなかった場合はIDがゼロになるので除外
            }

            rootStage.gameData.userData.party_data.rewardItem.put(chara.id, itemId);
        }
    }

    /**
     * パーティキャンペーン情報を外部から取得する
     * @param gameData  ゲームデータ
     * @param env       プラットフォーム処理
     * @param connectionManager 接続管理
     * @param callback  取得結果の通知先
     */
    public static void fetchPartyCampaignInformation(GameData gameData, Environment env, ConnectionManager connectionManager, PartyInfoCallback callback) {
        PartyCampaignReq req = new PartyCampaignReq();
        // The request carries only the player's code.
        req.code = gameData.coreData.code;
        connectionManager.post(new PartyCampaign("https://api.game.example/c/party_campaign", req, gameData.sessionData) {
            @Override
            public void onSuccess(PartyCampaignRes response) {
                super.onSuccess(response);
                // Results are applied through env.runGameThread, so sessionData is written and the
                // callback runs on the game thread.
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing response, or a zero start or end date, clears the campaign;
                        // onSuccess is still called in every case.
                        if (response == null || response.startDate == 0 || response.endDate == 0) {
                            gameData.sessionData.partyCampaign = null; // 無効なキャンペーンデータ
                        } else {
                            gameData.sessionData.partyCampaign = response; // キャンペーンデータ
                        }
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
                // On failure the stored campaign is left unchanged and only onFailure is called.
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        });
    }

    private static int getCampaignRate(GameData gameData) {
        // Returns 0 when no campaign is active by date, and toDecreasingRate maps 0 to the full
        // rate of 1.
        if (!isHoldingPartyCampaign(gameData)) {
            return 0;
        }

        return gameData.sessionData.partyCampaign.rate;
    }

    public static boolean isHoldingPartyCampaign(GameData gameData) {
        if (gameData.sessionData.partyCampaign == null) {
            return false;
        }

        // Campaign dates are in seconds, so the clock is divided down to match.
        long now = System.currentTimeMillis() / 1000;
        if (now < gameData.sessionData.partyCampaign.startDate) { // 時間がまだ
            return false;
        }

        return now < gameData.sessionData.partyCampaign.endDate + 60L; // 終了から1分後までは実行可能扱いとする
    }

    private static float toDecreasingRate(int campaignRate) {
        // Example: a campaign rate of 30 gives 0.7. A rate of 0 or any negative rate gives 1, and
        // a rate of 99 or more gives the floor of 0.01, so a positive base never scales to zero.
        return MathUtils.clamp((100 - campaignRate) / 100.0f, 0.01f, 1.0f);
    }

    /**
     * パーティの次の開始可能状態にするのに必要なルビー数
     * @param gameData ゲームデータ
     * @return ルビー数
     */
    public static int getRubyCostToMakePartyReady(GameData gameData) {
        float rate = toDecreasingRate(getCampaignRate(gameData));
        // Uses the live campaign. Example: a price of 50 at rate 30 gives ceil(35.0) = 35.
        return MathUtils.ceil(SettingHolder.INSTANCE.getSetting().dinner_next_price * rate);
    }

    /**
     * キャンペーンによる準備時間
     * @param gameData ゲームデータ
     * @return 準備時間(ミリ秒)
     */
    public static long getPartyPreparationDurationOnCampaign(GameData gameData) {
        // Unlike getCampaignRate, this reads any stored campaign regardless of its dates.
        if (gameData.sessionData.partyCampaign == null) {
            // Hours are converted to milliseconds, and 3600 * 1000L makes the product long.
            return SettingHolder.INSTANCE.getSetting().dinner_off_duration * (3600 * 1000L);
        }

        float rate = toDecreasingRate(gameData.sessionData.partyCampaign.rate);
        // toDecreasingRate already returns a value from 0.01 to 1, so the clamp leaves it
        // unchanged.
        return (long)(SettingHolder.INSTANCE.getSetting().dinner_off_duration * MathUtils.clamp(rate, 0, 1) * (3600 * 1000));
    }

    /**
     * キャンペーンによる調整量を考慮した調理時間
     * @param gameData  ゲームデータ
     * @return 調理時間
     */
    public static long getPartyDurationOnCampaign(GameData gameData) {
        if (gameData.sessionData.partyCampaign == null) {
            return SettingHolder.INSTANCE.getSetting().dinner_on_duration * (3600 * 1000L);
        }

        // This follows the same pattern with dinner_on_duration. The live campaign used here can
        // differ from the rate stored in party_data that getPartyEndMillis uses.
        float rate = toDecreasingRate(gameData.sessionData.partyCampaign.rate);
        return (long)(SettingHolder.INSTANCE.getSetting().dinner_on_duration * MathUtils.clamp(rate, 0, 1) * (3600 * 1000));
    }

    /**
     * 現在実行中のキャンペーンの終了時間
     * @param gameData ゲームデータ
     * @return キャンペーンの終了時間
     */
    public static long getPartyCampaignEndDate(GameData gameData) {
        if (gameData.sessionData.partyCampaign == null) {
            return 0;
        }

        // endDate is in seconds and the result is in milliseconds; with no campaign the result is
        // 0.
        return gameData.sessionData.partyCampaign.endDate * 1000L;
    }

    /**
     * キャンペーンフラグが成立したパーティデータを保持しているか
     * @param gameData ゲームデータ
     * @return 保持している場合はtrue/保持していない場合(存在せず・キャンペーン状態ではないときに作成したデータ)はfalse
     */
    public static boolean hasCampaignedPartyData(GameData gameData) {
        // campaign_rate is copied when the party is built, so this reflects the campaign active at
        // that time, not the current one.
        return gameData.userData.party_data.campaign_rate != 0;
    }

    /**
     * fetchPartyCampaignInformation invokes both methods through env.runGameThread.
     */
    public interface PartyInfoCallback {
        void onSuccess();
        void onFailure();
    }
}
