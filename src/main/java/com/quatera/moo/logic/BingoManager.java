/*
 * Runs the weekly 5x5 bingo sheet: it decides when a new sheet is due, builds it from a template
 * and quest master data, counts progress into its cells, punches finished cells, counts completed
 * lines and hands out tiered line rewards into the inbox. All state lives in
 * gameData.userData.bingo_data, which holds a current_week and a previous_week sheet, and almost
 * every mutator sets sessionData.isModifySaveData so the change gets saved. A sheet's
 * update_time_millisec anchors two Monday-based windows in Tokyo time: one for quest progress and
 * a later one for claiming rewards. showBingoScene ties the flow together by refreshing the sheet,
 * marking completed cells as notified, saving to the server and only then opening the scene.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.BingoData;
import com.quatera.moo.entity.BingoGameData;
import com.quatera.moo.entity.BingoQuestData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.BingoQuest;
import com.quatera.moo.entity.staticdata.BingoQuestHolder;
import com.quatera.moo.entity.staticdata.BingoReward;
import com.quatera.moo.entity.staticdata.BingoRewardHolder;
import com.quatera.moo.entity.staticdata.BingoTemplateHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.scene.bingo.BingoScene;
import com.quatera.moo.scene.farm.FarmScene;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class BingoManager {
    /**
     * Player level at which bingo opens; isUnlocked, isJustUnlockLevel, shouldUpdate and
     * shouldShowBadge all compare against it.
     */
    public static final int UNLOCKED_LV = 9;
    /**
     * Side length of the square sheet; cells are stored row-major, so cell (row r, column c) is
     * list index r * 5 + c.
     */
    public static final int BINGO_SHEET_SIZE = 5;
    /**
     * Centre cell (row 2, column 2 → 2 * 5 + 2 = 12); it is created already punched and lies on
     * row 2, column 2 and both diagonals.
     */
    public static final int FREE_CELL_INDEX = 12;
    /**
     * Total cells, 5 * 5 = 25.
     */
    static final int QUEST_COUNT = BINGO_SHEET_SIZE * BINGO_SHEET_SIZE;
    /**
     * Zone used for the weekly Monday boundaries and deadlines, independent of the device's zone;
     * login-day counting uses the environment's zone instead.
     */
    public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("Asia/Tokyo");

    /**
     * ビンゴ開放済みか
     * @param gameData ゲーム内データ
     * @return 開放済みならtrue
     */
    public static boolean isUnlocked(GameData gameData) {
        // True from level 9 upward, so it stays true once reached.
        return gameData.coreData.lv >= UNLOCKED_LV;
    }

    /**
     * 開放したレベルそのものか
     * @param gameData ゲーム内データ
     * @return そうならtrue
     */
    public static boolean isJustUnlockLevel(GameData gameData) {
        // Exact-match check, true only while the player is at level 9 itself.
        return gameData.coreData.lv == UNLOCKED_LV;
    }

    /**
     * ビンゴの開放済み通知が済んでいるかどうか
     * @param gameData ゲーム内データ
     * @return 開放済み通知が済んでいたらtrue
     */
    public static boolean hasAnnouncedUnlockOfBingo(GameData gameData) {
        return gameData.userData.bingo_data.has_announced_unlock;
    }

    /**
     * ビンゴの開放済み通知済みフラグを立てる
     * @param gameData ゲーム内データ
     */
    public static void checkAnnouncedUnlockFlag(GameData gameData) {
        // Persisted flag, so isModifySaveData is set to have the change saved.
        gameData.userData.bingo_data.has_announced_unlock = true;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * ゲームの現在セッション中にビンゴを解除したフラグを建てる。
     * @param gameData ゲーム内データ
     */
    public static void checkUnlockedBingo(GameData gameData) {
        // Session-only flag: it does not mark save data as modified, so it is lost when the
        // session ends.
        gameData.sessionData.unlockedBingoInCurrentSession = true;
    }

    /**
     * ゲームの現在セッション中にビンゴを解除したかどうか。
     * @param gameData ゲーム内データ
     * @return ビンゴを解除していたらtrue
     */
    public static boolean hasUnlockedBingoInCurrentSession(GameData gameData) {
        return gameData.sessionData.unlockedBingoInCurrentSession;
    }

    /**
     * ビンゴの更新通知表示を行うかどうか。
     * @param gameData ゲーム内データ
     * @return ビンゴの更新通知表示を行う場合はtrue
     */
    public static boolean shouldAnnounceUpdateOfBingo(GameData gameData) {
        BingoData bingoData = gameData.userData.bingo_data;
        // Needs both: the update notice has not been shown yet and the player has not confirmed
        // the current sheet; updateBingoData resets has_announced_update to false on each new
        // sheet.
        return !bingoData.has_announced_update && !bingoData.current_week.has_confirmed;
    }

    /**
     * ビンゴの更新通知済みフラグを立てる
     * @param gameData ゲーム内データ
     */
    public static void checkAnnouncedUpdateFlag(GameData gameData) {
        gameData.userData.bingo_data.has_announced_update = true;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * 無料クエスト再抽選が可能かどうか
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @return 可能ならtrue
     */
    public static boolean canUseFreeQuestReset(BingoGameData bingoGameData) {
        // One free redraw per sheet; a fresh sheet from createBingoGameData starts with the flag
        // at its default.
        return !bingoGameData.has_used_free_quest_reset;
    }

    /**
     * 無料クエスト再抽選の使用済みフラグを立てる。
     * @param gameData ゲーム内データ
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     */
    public static void checkUsedFreeResetFlag(GameData gameData, BingoGameData bingoGameData) {
        // Guarded so that only the first use marks save data as modified; repeated calls change
        // nothing.
        if (!bingoGameData.has_used_free_quest_reset) {
            bingoGameData.has_used_free_quest_reset = true;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * ビンゴデータを更新する（必要な場合のみ）
     * @param gameData ゲーム内データ
     * @param nowMillis 現在時刻
     */
    public static void updateBingoDataIfNecessary(GameData gameData, long nowMillis) {
        // Cheap check first so the sheet is rebuilt at most once per weekly boundary, however
        // often this is called.
        if (!shouldUpdate(gameData, nowMillis)) {
            return;
        }
        updateBingoData(gameData, nowMillis);
    }

    private static boolean shouldUpdate(GameData gameData, long nowMillis) {
        // Reads the level and the current sheet's update time and delegates to the testable
        // overload.
        return shouldUpdate(gameData.coreData.lv, gameData.userData.bingo_data.current_week.update_time_millisec, nowMillis);
    }

    /**
     * ビンゴを更新すべきかどうか
     * @param lv ユーザーのLv
     * @param updateTimeMillisec 最終更新時間（ミリ秒）
     * @param nowMillis 現在時刻
     * @return 更新すべきならtrue
     */
    static boolean shouldUpdate(int lv, long updateTimeMillisec, long nowMillis) {
        // Locked players never get a sheet built, even if their stored one is stale.
        if (lv < UNLOCKED_LV) {
            return false;
        }
        // A rebuild is due when the current sheet was made before the most recent Monday boundary
        // in Tokyo time that DatetimeUtils returns for now; a sheet made after that boundary is
        // kept until the next one passes.
        return updateTimeMillisec < DatetimeUtils.getPreviousWeekdayMillis(TIME_ZONE, Calendar.MONDAY, nowMillis);
    }

    /**
     * ビンゴデータの更新
     * @param gameData ゲーム内データ
     * @param nowMillis 現在時刻
     */
    public static void updateBingoData(GameData gameData, long nowMillis) {
        // Order matters: the old sheet is captured before current_week is replaced, and
        // createBingoGameData reads the old template_id to choose the next template.
        final BingoGameData beforeData = gameData.userData.bingo_data.current_week;
        // The old sheet becomes previous_week only while its rewards can still be claimed;
        // otherwise an empty BingoGameData takes its place, so stale sheets never offer rewards.
        BingoGameData prevData = isAllowedToReceiveReward(beforeData, nowMillis) ? beforeData : new BingoGameData();
        gameData.userData.bingo_data.previous_week = prevData;
        gameData.userData.bingo_data.current_week = createBingoGameData(gameData, nowMillis);
        // Reset so shouldAnnounceUpdateOfBingo can report the new sheet.
        gameData.userData.bingo_data.has_announced_update = false;
        // Must run after current_week is replaced, because it inspects the new sheet for a login
        // quest.
        saveLastLoginDateIfNecessary(gameData.userData, nowMillis);
        gameData.sessionData.isModifySaveData = true;
        // Logs the update date in Tokyo time; nowMillis / 1000 converts to seconds for formatDate.
        Logger.debug(String.format("ビンゴを更新しました: %s (%d)", DatetimeUtils.formatDate(TIME_ZONE, nowMillis / 1000), nowMillis));
    }

    /**
     * Builds a new sheet stamped with the given time, using the template that follows the current
     * one, with no rewards received yet.
     */
    private static BingoGameData createBingoGameData(GameData gameData, long update_time_millisec) {
        final int currentBingoTemplateId = getCurrentTemplateId(gameData);
        // Templates advance in the sequence defined by BingoTemplateHolder rather than being
        // picked at random.
        int nextBingoTemplateId = BingoTemplateHolder.INSTANCE.getNextTemplateId(currentBingoTemplateId);

        // マス一覧を生成・設定
        List<BingoQuestData> bingoQuestDataList = createBingoQuestDataList(gameData, nextBingoTemplateId);

        BingoGameData newBingoGameData = new BingoGameData();
        newBingoGameData.template_id = nextBingoTemplateId;
        newBingoGameData.update_time_millisec = update_time_millisec;
        newBingoGameData.bingo_quest_data_list = bingoQuestDataList;
        newBingoGameData.received_rewards = new HashSet<>();
        return newBingoGameData;
    }

    /**
     * Reads the sheet still stored as current_week, so it must be called before that field is
     * replaced.
     */
    private static int getCurrentTemplateId(GameData gameData) {
        return gameData.userData.bingo_data.current_week.template_id;
    }

    /**
     * ビンゴシートの全マス情報を生成する。
     *
     * @param gameData ゲーム内データ
     * @param templateId テンプレートID
     * @return 全マスの情報
     */
    public static List<BingoQuestData> createBingoQuestDataList(GameData gameData, int templateId) {
        // Cells are appended in template order, so position i in the template becomes cell index i
        // in the row-major layout used by the line checks.
        List<BingoQuestData> result = new ArrayList<>();
        IntArray squareIds = getTemplateSquareIds(templateId);
        // The loop length comes from the template; the line checks index up to 24, so a template
        // is expected to list 25 square ids.
        for (int i = 0; i < squareIds.size; i++) {
            BingoQuest bingoQuest = getBingoQuest(squareIds.get(i));
            BingoQuestData bingoQuestData = createBingoQuestData(gameData, bingoQuest, i);
            result.add(bingoQuestData);
        }
        return result;
    }

    /**
     * Returns the square-id sequence of the template, one id per cell.
     */
    private static IntArray getTemplateSquareIds(int templateId) {
        return BingoTemplateHolder.INSTANCE.findByTemplateId(templateId);
    }

    /**
     * A square id names a pool of candidate quests; each new sheet draws one of them, so two
     * sheets from the same template can differ.
     */
    private static BingoQuest getBingoQuest(int squareId) {
        // 同じマスIDの候補からランダムに1つ選ぶ
        return BingoQuestHolder.INSTANCE.findBySquareId(squareId).random();
    }

    /**
     * Turns a drawn quest into cell data, replacing quests the player cannot do yet with
     * alternates listed in quest_code3 when possible.
     */
    private static BingoQuestData createBingoQuestData(GameData gameData, BingoQuest bingoQuest, int bingoSquareIndex) {
        // フリーマスの処理
        if (bingoSquareIndex == FREE_CELL_INDEX) {
            final BingoQuestData bingoQuestData = new BingoQuestData();
            bingoQuestData.state = BingoQuestData.BingoQuestState.PUNCHED;
            return bingoQuestData;
        }

        // A usable quest is kept as drawn.
        if (isEnabledQuest(gameData, bingoQuest)) {
            return BingoQuestData.create(gameData, bingoQuest);
        }

        // With no alternates listed, the unusable quest is kept anyway.
        if (bingoQuest.quest_code3 == null || bingoQuest.quest_code3.length == 0) {
            return BingoQuestData.create(gameData, bingoQuest);
        }

        // Picks one alternate id at random from quest_code3 (libGDX IntArray.random).
        final BingoQuest newBingoQuest = BingoQuestHolder.INSTANCE.findById(IntArray.with(bingoQuest.quest_code3).random());
        // An alternate id missing from master data also falls back to the original quest.
        if (newBingoQuest == null) {
            return BingoQuestData.create(gameData, bingoQuest);
        }

        // Recurses with the same index so the alternate is itself checked and may be replaced by
        // its own alternates.
        return createBingoQuestData(gameData, newBingoQuest, bingoSquareIndex);
    }

    /**
     * 選択されたマスのクエストが有効か
     * 
     * @param gameData ゲーム内データ
     * @param bingoQuest ビンゴクエスト
     * @return 有効ならtrue
     */
    public static boolean isEnabledQuest(GameData gameData, BingoQuest bingoQuest) {
        // Quests above the player's level are never usable.
        if (bingoQuest.unlocked_lv > gameData.coreData.lv) {
            return false;
        }

        // クエストの達成に必要な対象が存在するか
        return bingoQuest.quest_type.getEnabledTargets(gameData, bingoQuest.quest_code1).length > 0;
    }

    /**
     * 現在のシートにログインクエストがあれば、最終ログイン日時を更新する。
     * @param userData ユーザーデータ
     * @param nowMillis 現在時刻
     */
    private static void saveLastLoginDateIfNecessary(UserData userData, long nowMillis) {
        // Only sheets with a login quest touch last_login.
        if (!hasLoginQuest(userData.bingo_data.current_week)) {
            return;
        }
        // Starting the login clock at sheet creation means shouldAddLoginCount measures date
        // changes from this moment.
        userData.last_login = nowMillis;
    }

    /**
     * ログインクエストが含まれるか
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @return 含まれていればtrue
     */
    private static boolean hasLoginQuest(BingoGameData bingoGameData) {
        // Stops at the first login quest; the free centre cell is skipped, and the lookup result
        // is then used without a null check.
        for (int i = 0; i < bingoGameData.bingo_quest_data_list.size(); i++) {
            if (i == FREE_CELL_INDEX) {
                continue;
            }
            BingoQuestData bingoQuestData = bingoGameData.bingo_quest_data_list.get(i);
            BingoQuest bingoQuest = BingoQuestHolder.INSTANCE.findById(bingoQuestData.id);
            if (bingoQuest.quest_type == BingoQuest.QuestType.LOGIN) {
                return true;
            }
        }
        return false;
    }

    /**
     * 指定したマスのクエストを再抽選する。
     * @param gameData ゲーム内データ
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @param bingoSquareIndex 再抽選対象のマス
     */
    public static void reloadBingoQuest(GameData gameData, BingoGameData bingoGameData, int bingoSquareIndex) {
        // 不正なindexが指定されてないかチェック
        if (bingoSquareIndex >= bingoGameData.bingo_quest_data_list.size() || bingoSquareIndex < 0) {
            Logger.debug("不正なビンゴマス番号のクエストを再抽選しようとしました。");
            return;
        }
        final BingoQuestData bingoQuestData = bingoGameData.bingo_quest_data_list.get(bingoSquareIndex);

        // Cleared cells keep their quest; only unfinished ones can be redrawn.
        if (bingoQuestData.hasCleared()) {
            Logger.debug("すでに達成しているクエストを再抽選しようとしました。");
            return;
        }

        // 再抽選に必要な条件を満たした選択肢のリストを作成する
        Array<BingoQuest> list = new Array<>();

        // Scans every master quest and keeps those that pass all three filters below.
        for (BingoQuest bingoQuest : BingoQuestHolder.INSTANCE.findAll()) {
            // 条件1：現在のシートのクエストと被っていない
            boolean condition1 = true;
            // Compares against every cell, including the one being redrawn, so the redraw always
            // yields a different quest and never duplicates another cell.
            for (BingoQuestData checkedBingoQuestData : bingoGameData.bingo_quest_data_list) {
                if (bingoQuest.id == checkedBingoQuestData.id) {
                    condition1 = false;
                    break;
                }
            }
            if (!condition1) {
                continue;
            }
            // 条件2：有効なクエストである
            if (!isEnabledQuest(gameData, bingoQuest)) {
                continue;
            }
            // 条件3：再抽選してはいけないフラグが立っていない
            if (bingoQuest.not_redrawn_flag == 1) {
                continue;
            }
            list.add(bingoQuest);
        }
        // With no candidate the cell is left unchanged and save data is not marked.
        if (list.size == 0) {
            // 候補が無い場合は何もしない
            Logger.debug("交換できるやつがない!");
            return;
        }

        // The new quest is drawn uniformly from the candidates via libGDX Array.random.
        final BingoQuest randomBingoQuest = list.random();
        final BingoQuestData newBingoQuestData = BingoQuestData.create(gameData, randomBingoQuest);
        // Fields are copied into the existing cell object instead of replacing the list entry, so
        // anything holding that cell keeps seeing the current data.
        bingoQuestData.id = newBingoQuestData.id;
        bingoQuestData.target_code = newBingoQuestData.target_code;
        bingoQuestData.required_count = newBingoQuestData.required_count;
        bingoQuestData.count = newBingoQuestData.count;
        bingoQuestData.state = newBingoQuestData.state;

        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * ビンゴクエストの穴あけ処理
     *
     * @param gameData ゲーム内データ
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @param bingoSquareIndex 穴あけするマスのインデックス
     */
    public static void punchBingoQuest(GameData gameData, BingoGameData bingoGameData, int bingoSquareIndex) {
        // 不正なindexが指定されてないかチェック
        if (bingoSquareIndex >= bingoGameData.bingo_quest_data_list.size() || bingoSquareIndex < 0) {
            Logger.debug("不正なビンゴマス番号のクエストを穴あけしようとしました。");
            return;
        }
        final BingoQuestData targetData = bingoGameData.bingo_quest_data_list.get(bingoSquareIndex);

        // A cell can be punched only after its quest has left BEGIN, that is once it is completed
        // or notified.
        if (targetData.state == BingoQuestData.BingoQuestState.BEGIN) {
            Logger.debug("終わっていないクエストを穴あけしようとしました。");
            return;
        }

        // Punching is one-way; a second punch on the same cell is rejected.
        if (targetData.state == BingoQuestData.BingoQuestState.PUNCHED) {
            Logger.debug("すでに穴あけをしているクエストを穴あけしようとしました。");
            return;
        }

        // 穴あけ処理
        bingoGameData.bingo_quest_data_list.get(bingoSquareIndex).state = BingoQuestData.BingoQuestState.PUNCHED;

        // ビンゴの全部穴あけ回数のインクリメント
        if (hasPunchedAll(bingoGameData)) {
            // The arguments are passed as they stand; a null result skips the increment.
            Award award = AwardHolder.INSTANCE.findByType(18, 0);
            if (award != null) {
                Logger.debug("ビンゴのコンプリート回数をインクリメント");
                CollectionManager.incrementAwardProgress(gameData, award.id);
            }
        }

        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * シートのマスが全部クリアしているか
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @return 全部クリアしていたらtrue
     */
    public static boolean hasPunchedAll(BingoGameData bingoGameData) {
        // Compares the completed-line count with the 12 possible lines; equal only when every row,
        // column and diagonal is punched.
        return getAllLineCount() == getCountOfCompletedLine(bingoGameData);
    }

    /**
     * ログインクエストの進捗をインクリメントする。
     * @param rootStage ルートステージ
     * @param nowMillis 現在時刻
     */
    public static void addLoginCountIfShouldAddCount(final RootStage rootStage, long nowMillis) {
        // Outside the current sheet's progress window, logins are not counted.
        if (!isAllowedToProgressQuest(rootStage.gameData.userData.bingo_data.current_week, nowMillis)) {
            return;
        }
        // Counts at most once per calendar date change, measured in the device environment's time
        // zone, against the stored last_login.
        if (!shouldAddLoginCount(rootStage.getEnvironment().getTimeZone(), rootStage.gameData.userData.last_login, nowMillis)) {
            return;
        }
        addCount(rootStage.gameData, BingoQuest.QuestType.LOGIN, 1);
    }

    /**
     * ログインクエストの進捗をインクリメントするかチェックする。
     * 前回ログイン日時と現在日時を比較し、日付が変わっていた場合のみログイン進捗をインクリメント。
     * @param timeZone タイムゾーン
     * @param lastLoginMillis 最終ログイン時刻
     * @param nowMillis 現在時刻
     * @return 最終ログイン時刻と現在時刻で日付が変わっていた場合のみtrue
     */
    static boolean shouldAddLoginCount(TimeZone timeZone, long lastLoginMillis, long nowMillis) {
        // Delegates to DatetimeUtils.isDateChanged with a step of 1, meaning the date must differ
        // from the last login's.
        return DatetimeUtils.isDateChanged(timeZone, lastLoginMillis, nowMillis, 1);
    }

    /**
     * Shorthand with progress id 0.
     */
    public static void addCount(GameData gameData, BingoQuest.QuestType questType, int addCount) {
        addCount(gameData, questType, 0, addCount);
    }

    /**
     * Shorthand that stamps the call with the current system time.
     */
    public static void addCount(GameData gameData, BingoQuest.QuestType questType, int progressId, int addCount) {
        addCount(gameData, questType, progressId, addCount, System.currentTimeMillis());
    }

    /**
     * ビンゴクエストの進捗をインクリメントする。
     * ただし、有効期間外のときはインクリメントしない。
     * @param gameData ゲーム内データ
     * @param questType クエストタイプ
     * @param progressId 進捗対象ID
     * @param addCount インクリメントする値
     * @param nowMillis 現在時刻
     */
    static void addCount(GameData gameData, BingoQuest.QuestType questType, int progressId, int addCount, long nowMillis) {
        // Missing bingo data or sheet silently skips counting, so callers elsewhere in the game
        // can call this before bingo exists.
        final BingoData bingoData = gameData.userData.bingo_data;
        if (bingoData == null) {
            return;
        }
        final BingoGameData bingoGameData = bingoData.current_week;
        if (bingoGameData == null) {
            return;
        }

        // Progress after the sheet's deadline, or before its update time, is discarded.
        if (!isAllowedToProgressQuest(gameData.userData.bingo_data.current_week, nowMillis)) {
            return;
        }

        // Every cell, punched or not, receives the event; BingoQuestData.addCount decides whether
        // the type and progress id match that cell.
        for (BingoQuestData bingoQuestData : bingoGameData.bingo_quest_data_list) {
            addCount(bingoQuestData, questType, progressId, addCount);
        }
    }

    /**
     * Per-cell step: cells whose id has no master quest are left untouched.
     */
    private static void addCount(BingoQuestData bingoQuestData, BingoQuest.QuestType questType, int progressId, int addCount) {
        final BingoQuest bingoQuest = BingoQuestHolder.INSTANCE.findById(bingoQuestData.id);
        if (bingoQuest == null) {
            return;
        }

        bingoQuestData.addCount(questType, progressId, addCount);
    }

    /**
     * Callback for checkQuestClear; index is the cell position 0..24.
     */
    public interface BingoQuestClearListener {
        void questClear(BingoGameData bingoGameData, int index);
    }

    /**
     * シート内のクエストに達成済みのクエストが存在するかチェックして、
     * 存在した場合に、BingoQuestClearListenerに通知する
     * @param gameData - ゲーム内データ
     * @param listener - 達成済みクエストを見つけた場合に発火させるイベントリスナー
     */
    public static void checkQuestClear(GameData gameData, BingoQuestClearListener listener) {
        final BingoData bingoData = gameData.userData.bingo_data;
        if (bingoData == null) {
            return;
        }
        final BingoGameData bingoGameData = bingoData.current_week;
        if (bingoGameData == null) {
            return;
        }

        // Reports each COMPLETE cell in index order without changing its state; the caller moves
        // it on, for example with checkAsNotifiedClearQuestIfCompleted, or it is reported again
        // next time.
        for (int i = 0; i < bingoGameData.bingo_quest_data_list.size(); i++) {
            final BingoQuestData bingoQuestData = bingoGameData.bingo_quest_data_list.get(i);
            if (bingoQuestData.state == BingoQuestData.BingoQuestState.COMPLETE) {
                listener.questClear(bingoGameData, i);
            }
        }
    }

    /**
     * ビンゴクエストの達成状況のステータスが達成済みになっている場合のみ、「ステータスを通知済み」に変更する。
     * @param gameData ゲーム内データ
     * @param bingoQuestData ビンゴのクエストデータ
     */
    public static void checkAsNotifiedClearQuestIfCompleted(GameData gameData, BingoQuestData bingoQuestData) {
        // Only COMPLETE moves to NOTIFIED; BEGIN, NOTIFIED and PUNCHED cells are left as they are.
        if (bingoQuestData.state == BingoQuestData.BingoQuestState.COMPLETE) {
            bingoQuestData.state = BingoQuestData.BingoQuestState.NOTIFIED;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * 受け取り可能な報酬が残っているかどうか調べる。
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @return 受け取り可能な報酬が残っていればtrue
     */
    public static boolean existsReceivableReward(BingoGameData bingoGameData) {
        // 未更新の場合は処理しない
        if (bingoGameData.update_time_millisec == 0L) {
            return false;
        }
        // Rewards are tiers keyed by how many lines are complete, not by which line; for example 3
        // lines with tiers {1, 2} received leaves tier 3 claimable, so this returns true.
        for (int i = 1; i <= getCountOfCompletedLine(bingoGameData); i++) {
            if (!hasReceivedCompleteReward(bingoGameData, i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 達成済みかつ未受け取りのビンゴコンプリート報酬をすべて受け取り、プレゼントボックスに送る。
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @param gameData ゲーム内データ
     * @return 受け取った報酬リスト
     */
    public static Array<GeneralRewardManager.GeneralRewardModel> receiveAllReceivableCompleteRewards(BingoGameData bingoGameData, GameData gameData) {
        final Array<GeneralRewardManager.GeneralRewardModel> models = new Array<>();
        // Claims every tier from 1 up to the current line count; tiers already received, or
        // without a master reward, yield null and are skipped.
        for (int i = 1; i <= getCountOfCompletedLine(bingoGameData); i++) {
            GeneralRewardManager.GeneralRewardModel model = receiveLineCompleteReward(bingoGameData, gameData, i);
            if (model != null) {
                models.add(model);
            }
        }
        return models;
    }

    /**
     * 指定したライン数の報酬が未受け取りなら、報酬を受け取り、プレゼントボックスに送る。
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @param gameData ゲーム内データ
     * @param lineCount 達成ライン数
     * @return 受け取り報酬、ただし受け取らなかった場合はnull
     */
    public static GeneralRewardManager.GeneralRewardModel receiveLineCompleteReward(BingoGameData bingoGameData, GameData gameData, int lineCount) {
        // Identity checks: only the exact sheet objects stored as current or previous week can pay
        // out.
        boolean isCurrent = bingoGameData == gameData.userData.bingo_data.current_week;
        boolean isPrev = bingoGameData == gameData.userData.bingo_data.previous_week;
        if (!isCurrent && !isPrev) {
            return null;
        }

        // Valid tiers are 1..12 (getAllLineCount).
        if (lineCount > getAllLineCount() || lineCount <= 0) {
            return null;
        }

        // The received_rewards set makes each tier payable once per sheet.
        if (hasReceivedCompleteReward(bingoGameData, lineCount)) {
            return null;
        }
        // A tier with no master reward pays nothing and is not recorded.
        final BingoReward reward = BingoRewardHolder.INSTANCE.findByCompletedLineCount(lineCount);
        if (reward == null) {
            return null;
        }
        final GeneralRewardManager.GeneralRewardModel model = toGeneralRewardModel(reward);
        // The key combines the sheet's update time with the tier, for example update time 1000 and
        // tier 3 give "1000complete3", so each sheet and tier pair gets its own inbox entry.
        GeneralRewardManager.dropIntoInbox(
                gameData,
                model,
                String.valueOf(bingoGameData.update_time_millisec) + "complete" + lineCount,
                InfoData.Type.BINGO,
                InfoData.ReasonCode.BINGO,
                LocalizeHolder.INSTANCE.getText("in_text23"),
                reward.getMessage(gameData.sessionData.lang)
        );
        // 受け取ったことを記録
        bingoGameData.received_rewards.add(lineCount);
        gameData.sessionData.isModifySaveData = true;

        return model;
    }

    public static GeneralRewardManager.GeneralRewardModel toGeneralRewardModel(BingoReward bingoReward) {
        // Maps the master reward's type, code and value one-to-one onto the generic reward model.
        return new GeneralRewardManager.GeneralRewardModel(bingoReward.reward_type, bingoReward.reward_code, bingoReward.reward_value);
    }

    /**
     *  指定したライン数の報酬を受け取り済みか否かを判定
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @param lineCount 達成ライン数
     * @return 受け取っていたらtrue
     */
    public static boolean hasReceivedCompleteReward(BingoGameData bingoGameData, int lineCount) {
        // Membership in the sheet's received set; the set is created empty by createBingoGameData.
        return bingoGameData.received_rewards.contains(lineCount);
    }

    /**
     * ビンゴシートの達成済みライン数を返す。
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @return 達成済みライン数
     */
    public static int getCountOfCompletedLine(BingoGameData bingoGameData) {
        // Ranges 0..12: five rows, five columns and two diagonals, each counted once.
        int count = 0;
        for (int i = 0; i < BINGO_SHEET_SIZE; i++) {
            if (hasPunchedAllOfRow(bingoGameData, i)) {
                count++;
            }
        }
        for (int i = 0; i < BINGO_SHEET_SIZE; i++) {
            if (hasPunchedAllOfColumn(bingoGameData, i)) {
                count++;
            }
        }
        // Both diagonals pass through the centre cell, so it can contribute to four lines at once.
        if (hasPunchedAllOfSlantingLineFromTopLeft(bingoGameData)) {
            count++;
        }
        if (hasPunchedAllOfSlantingLineFromBottomLeft(bingoGameData)) {
            count++;
        }
        return count;
    }

    /**
     * 指定した行がシングルビンゴ？（その行のマスが全て穴あけ済みか否かで判定）
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @param index ビンゴシートの行
     * @return 指定した行がシングルビンゴならtrue
     */
    public static boolean hasPunchedAllOfRow(BingoGameData bingoGameData, int index) {
        // Row index r covers cells 5r..5r+4; for example row 2 is 10..14.
        for (int i = 0; i < BINGO_SHEET_SIZE; i++) {
            BingoQuestData data = bingoGameData.bingo_quest_data_list.get(BINGO_SHEET_SIZE * index + i);
            // A null entry counts as unpunched, so the line is incomplete.
            if (data == null) {
                return false;
            }
            if (!data.hasBeenPunched()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 指定した列がシングルビンゴ？（その列のマスが全て穴あけ済みか否かで判定）
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @param index ビンゴシートの列
     * @return 指定した列がシングルビンゴならtrue
     */
    public static boolean hasPunchedAllOfColumn(BingoGameData bingoGameData, int index) {
        for (int i = 0; i < BINGO_SHEET_SIZE; i++) {
            // Column index c covers c, c+5, …, c+20; for example column 3 is 3, 8, 13, 18, 23.
            BingoQuestData data = bingoGameData.bingo_quest_data_list.get(index + i * BINGO_SHEET_SIZE);
            if (data == null) {
                return false;
            }
            if (!data.hasBeenPunched()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 左上から右下までの斜めビンゴかチェックする。
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @return 斜めのラインが揃っていればtrue
     */
    public static boolean hasPunchedAllOfSlantingLineFromTopLeft(BingoGameData bingoGameData) {
        for (int i = 0; i < BINGO_SHEET_SIZE; i++) {
            // Cells i * 5 + i: 0, 6, 12, 18, 24.
            BingoQuestData data = bingoGameData.bingo_quest_data_list.get(i * BINGO_SHEET_SIZE + i);
            if (data == null) {
                return false;
            }
            if (!data.hasBeenPunched()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 左下から右上までの斜めビンゴかチェックする。
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @return 斜めのラインが揃っていればtrue
     */
    public static boolean hasPunchedAllOfSlantingLineFromBottomLeft(BingoGameData bingoGameData) {
        for (int i = 0; i < BINGO_SHEET_SIZE; i++) {
            // Cells (4 - i) * 5 + i: 20, 16, 12, 8, 4, from bottom-left up to top-right.
            BingoQuestData data = bingoGameData.bingo_quest_data_list.get((BINGO_SHEET_SIZE - i - 1) * BINGO_SHEET_SIZE + i);
            if (data == null) {
                return false;
            }
            if (!data.hasBeenPunched()) {
                return false;
            }
        }
        return true;
    }

    /**
     * ビンゴクエストの達成可能な期限を取得する
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @return 達成可能な期限
     */
    public static long getBingoQuestAchievementDeadline(BingoGameData bingoGameData) {
        long targetTime = bingoGameData.update_time_millisec;
        // Adds one day (86,400,000 ms) to the update time before asking DatetimeUtils for the next
        // Monday in Tokyo time, so the search starts past the update day itself.
        return DatetimeUtils.getNextWeekdayMillis(TIME_ZONE, Calendar.MONDAY, targetTime + 86400000L);
    }

    /**
     * ビンゴクエストが達成可能な期間内か否か
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @param nowMillis 現在時刻
     * @return 達成可能な期間内ならtrue
     */
    public static boolean isAllowedToProgressQuest(BingoGameData bingoGameData, long nowMillis) {
        // Window is half-open: it includes the update time and excludes the deadline.
        return bingoGameData.update_time_millisec <= nowMillis && nowMillis < getBingoQuestAchievementDeadline(bingoGameData);
    }

    /**
     * ビンゴの報酬の受け取り期限を取得する
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @return 報酬の受け取り期限
     */
    public static long getRewardReceiveDeadline(BingoGameData bingoGameData) {
        // The reward deadline is found from the quest deadline, not from the update time.
        long todayMillis = getBingoQuestAchievementDeadline(bingoGameData);
        // Same one-day step, giving the next Monday after the quest deadline, so rewards stay
        // claimable for a further week after progress stops.
        return DatetimeUtils.getNextWeekdayMillis(TIME_ZONE, Calendar.MONDAY, todayMillis + 86400000L);
    }

    /**
     * ビンゴの報酬受け取りが可能な期間内か否か
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @param nowMillis 現在時刻
     * @return 報酬受け取りが可能な期間内ならtrue
     */
    public static boolean isAllowedToReceiveReward(BingoGameData bingoGameData, long nowMillis) {
        // Half-open like isAllowedToProgressQuest; updateBingoData uses it to decide whether the
        // old sheet survives as previous_week.
        return bingoGameData.update_time_millisec <= nowMillis && nowMillis < getRewardReceiveDeadline(bingoGameData);
    }

    /**
     * バッジを表示するかチェックする
     * 
     * @param gameData ゲーム内データ
     * @return バッジが必要ならtrue
     */
    public static boolean shouldShowBadge(GameData gameData) {
        // 未開放なら
        if (!isUnlocked(gameData)) {
            return false;
        }

        // 指定ストーリーの進捗が完了していないとき
        if (UserDataManager.getStoryProgress(gameData, 104) < 100) {
            return true;
        }

        // 今週のシートを未確認の時
        final BingoData bingoData = gameData.userData.bingo_data;
        // An unconfirmed current sheet alone is enough to show the badge.
        if (!bingoData.current_week.has_confirmed) {
            return true;
        }
        // 達成したのに未押印のクエストがある時
        if (hasClearedAndUnPunchedBingoQuest(bingoData.current_week) ||
                hasClearedAndUnPunchedBingoQuest(bingoData.previous_week)) {
            return true;
        }

        // 未受け取りの報酬がある時
        if (BingoManager.existsReceivableReward(bingoData.current_week) ||
                BingoManager.existsReceivableReward(bingoData.previous_week)) {
            return true;
        }
        return false;
    }

    /**
     * 達成済みかつ押印していないクエストが存在するか
     * 
     * @param bingoGameData ある一週間のビンゴシートゲーム内データ
     * @return 存在すればtrue
     */
    public static boolean hasClearedAndUnPunchedBingoQuest(BingoGameData bingoGameData) {
        // True for any cell that is cleared but not yet punched.
        for (BingoQuestData bingoQuestData : bingoGameData.bingo_quest_data_list) {
            if (bingoQuestData.hasCleared() && !bingoQuestData.hasBeenPunched()) {
                return true;
            }
        }
        return false;
    }

    /**
     * ビンゴシーンを表示する
     * @param rootStage ルートステージ
     * @param farmScene ファームシーン
     */
    public static void showBingoScene(RootStage rootStage, FarmScene farmScene) {
        // Refreshes the sheet first, so the scene never opens on an outdated week.
        updateBingoDataIfNecessary(rootStage.gameData, System.currentTimeMillis());
        // Marks every completed cell of the current sheet as notified before saving, so the saved
        // data already carries those states.
        for (BingoQuestData bingoQuestData : rootStage.gameData.userData.bingo_data.current_week.bingo_quest_data_list) {
            BingoManager.checkAsNotifiedClearQuestIfCompleted(rootStage.gameData, bingoQuestData);
        }
        BingoManager.sendSaveAndShowBingoScene(rootStage, farmScene);
    }
    
    public static int getAllLineCount() {
        // 5 rows + 5 columns + 2 diagonals = 12.
        return 2 * BINGO_SHEET_SIZE + 2;
    }

    /**
     * セーブデータ送信してビンゴ画面を表示する。
     * @param rootStage ルートステージ
     * @param farmScene ファームシーン
     */
    private static void sendSaveAndShowBingoScene(final RootStage rootStage, final FarmScene farmScene) {
        // Save callbacks hop to the game thread via runGameThread before touching stage or UI
        // objects.
        SaveDataManager.SaveDataCallback callback = new SaveDataManager.SaveDataCallback() {
            @Override public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override public void run() {
                        long now = System.currentTimeMillis();
                        // Guards against a device clock behind the sheets' update times; an empty
                        // previous week has update time 0 and always passes.
                        boolean updatedWeek = now >= rootStage.gameData.userData.bingo_data.current_week.update_time_millisec;
                        boolean updatedPrevWeek = now >= rootStage.gameData.userData.bingo_data.previous_week.update_time_millisec;
                        if (updatedWeek && updatedPrevWeek) {
                            // The bingo scene is created only after the loading layer has finished
                            // hiding.
                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override public void run() {
                                    BingoScene bingoScene = new BingoScene(rootStage, farmScene);
                                    bingoScene.showQueue();
                                }
                            });
                        } else {
                            // 現在時刻がシートの更新時刻より前の場合は、エラーダイアログを出してタイトルへ戻す
                            Logger.debug("ビンゴの更新時刻 < 現在時刻のためビンゴ画面ではなくエラーダイアログを表示");
                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override public void run() {
                                    // Closing the dialog returns to the title screen, and no bingo
                                    // scene is opened.
                                    NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                                        @Override public void dispose() {
                                            super.dispose();
                                            rootStage.goToTitle();
                                        }
                                    };
                                    dialog.showQueue();
                                }
                            });
                        }
                    }
                });
            }
            @Override public void onFailure(final int errorCode) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override public void run() {
                        // Hides the wait layer immediately, with no follow-up action, and then
                        // shows the same error dialog that leads back to the title.
                        rootStage.loadingLayer.hideWaitTime(null);
                        NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                            @Override public void dispose() {
                                super.dispose();
                                rootStage.goToTitle();
                            }
                        };
                        dialog.showQueue();
                    }
                });
            }
        };

        // The loading layer is shown before the save request so it covers the screen while the
        // request runs; both callbacks hide it again.
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        rootStage.saveDataManager.sendSaveData(rootStage, callback);
    }
}
