/*
 * Builds the view model for one week's bingo sheet, choosing the current or the previous week's
 * data from BingoData and keeping the other week's data only for the toggle badge. The constructor
 * wraps each quest entry in a BingoQuestModel whose index is its list position. Actions on a cell
 * (reset, punch) find that cell's position by identity and pass it to BingoManager with the shared
 * GameData. Most queries pass the selected week's data to BingoManager; expiry is checked against
 * the system clock at call time.
 */
package com.quatera.moo.scene.bingo.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.BingoData;
import com.quatera.moo.entity.BingoGameData;
import com.quatera.moo.entity.BingoQuestData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.BingoManager;

import java.util.List;

public class BingoSheetModel {
    private final GameData gameData;
    private final BingoGameData bingoGameData;
    private final BingoGameData bingoGameDataOfOtherWeek;
    private final boolean currentWeek;
    private final boolean canToggle;
    private final Array<BingoQuestModel> bingoQuestModels;

    public BingoSheetModel(final GameData gameData, final BingoData bingoData, final boolean currentWeek) {
        this.gameData = gameData;
        bingoGameData = currentWeek ? bingoData.current_week : bingoData.previous_week;
        // Kept so the toggle badge can reflect rewards or unpunched clears waiting on the week not
        // currently shown.
        bingoGameDataOfOtherWeek = currentWeek ? bingoData.previous_week : bingoData.current_week;
        this.currentWeek = currentWeek;
        // The previous-week sheet can always toggle; the current-week sheet can toggle only when
        // the previous week's update time is greater than zero, so a zero or negative value
        // disables it.
        canToggle = (!currentWeek || (bingoData.previous_week.update_time_millisec > 0));
        bingoQuestModels = createBingoQuestModels();
    }

    private Array<BingoQuestModel> createBingoQuestModels() {
        final Array<BingoQuestModel> array = new Array<>();
        final List<BingoQuestData> bingo_quest_data_list = bingoGameData.bingo_quest_data_list;
        // The list position becomes each model's index, which drives getSquareId and the free-cell
        // check at index 12; reordering the list would shift both.
        for (int i = 0; i < bingo_quest_data_list.size(); i++) {
            final BingoQuestData data = bingo_quest_data_list.get(i);
            final int template_id = bingoGameData.template_id;
            array.add(new BingoQuestModel(data, currentWeek, i, template_id));
        }
        return array;
    }

    public long getEndDate() {
        return BingoManager.getBingoQuestAchievementDeadline(bingoGameData);
    }

    public BingoGameData getBingoGameData() {
        return bingoGameData;
    }

    public Array<BingoQuestModel> getBingoQuestModels() {
        return bingoQuestModels;
    }

    public boolean isCurrentWeek() {
        return currentWeek;
    }

    public boolean canToggle() {
        return canToggle;
    }

    public void checkConfirmedBingoScene() {
        // Always marks the current week as confirmed, even when this sheet shows the previous
        // week.
        gameData.userData.bingo_data.current_week.has_confirmed = true;
        // Flags the session so the changed save data is written out.
        gameData.sessionData.isModifySaveData = true;
    }

    public int getCountOfCompletedLine() {
        return BingoManager.getCountOfCompletedLine(bingoGameData);
    }

    public boolean hasFinishedAllQuest() {
        return BingoManager.hasPunchedAll(bingoGameData);
    }

    public boolean shouldShowRewardButtonBadge() {
        return BingoManager.existsReceivableReward(bingoGameData);
    }

    public boolean shouldShowToggleButtonBadge() {
        return BingoManager.existsReceivableReward(bingoGameDataOfOtherWeek)
                || BingoManager.hasClearedAndUnPunchedBingoQuest(bingoGameDataOfOtherWeek);
    }

    public void resetBingoQuest(final BingoQuestModel model) {
        // The model is found by identity; if it is not in this sheet, nothing is reloaded and no
        // observer is notified.
        for (int i = 0; i < bingoQuestModels.size; i++) {
            if (bingoQuestModels.get(i) == model) {
                BingoManager.reloadBingoQuest(gameData, bingoGameData, i);
                // Observers are notified only after reloadBingoQuest returns.
                model.notifyObserversOfQuestReload();
                break;
            }
        }
    }

    public void punchBingoQuest(final BingoQuestModel model) {
        // Unlike resetBingoQuest, punching does not notify the cell's observers.
        for (int i = 0; i < bingoQuestModels.size; i++) {
            if (bingoQuestModels.get(i) == model) {
                BingoManager.punchBingoQuest(gameData, bingoGameData, i);
                break;
            }
        }
    }

    public void checkUsedFreeResetFlag() {
        BingoManager.checkUsedFreeResetFlag(gameData, bingoGameData);
    }

    public boolean canUseFreeQuestReset() {
        return BingoManager.canUseFreeQuestReset(bingoGameData);
    }

    public boolean hasExpiredThatBingoQuest() {
        // A single time snapshot is used for whichever check applies.
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentWeek) {
            // The current week counts as expired once progress is no longer allowed; the previous
            // week counts as expired once rewards can no longer be received.
            return !BingoManager.isAllowedToProgressQuest(bingoGameData, currentTimeMillis);
        } else {
            return !BingoManager.isAllowedToReceiveReward(bingoGameData, currentTimeMillis);
        }
    }
}
