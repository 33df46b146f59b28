/*
 * Wraps one Adventure row together with the player's saved progress for it. State is read through
 * AdventureDataManager on each call. The shell and ruby payment models are created here with a
 * reference back to this spot, and each one's cap calls getRestTime with the other's pending
 * total, so the two limits depend on each other. pay commits both pending amounts, checkComplete
 * moves the spot to COMPLETE once its finish time has passed, and toClearState grants the clear
 * rewards.
 */
package com.quatera.moo.scene.adventure.model;

import com.quatera.moo.entity.AdventureData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;
import com.quatera.moo.scene.adventure.logic.SpotState;

import java.util.concurrent.TimeUnit;

public class SpotModel {
    public final Adventure adventure;
    public final Chara chara;
    public final PaymentModel shell;
    public final PaymentModel ruby;
    private final GameData gameData;

    public SpotModel(GameData gameData, Adventure adventure) {
        this.gameData = gameData;
        this.adventure = adventure;
        this.chara = CharaHolder.INSTANCE.findById(adventure.chara_id);
        this.shell = new ShellPaymentModel(gameData, this);
        this.ruby = new RubyPaymentModel(gameData, this);
    }

    public SpotState getState() {
        AdventureData.AdventureSpotData data = AdventureDataManager.getSpotData(gameData, adventure);
        return SpotState.get(data.state);
    }

    /**
     * 状態をREADYに変更します
     */
    public void toReadyState() {
        AdventureDataManager.updateState(gameData, adventure, SpotState.READY);
    }

    /**
     * どっちの状態に関わらず、必要なデータやコインを処理、更新します
     */
    public void pay() {
        // Both totals are read before the state switch, so the same amounts are recorded and
        // deducted; the payment models are not cleared here.
        int shorten_shell_time_cost = shell.getTotal();
        int shorten_ruby_time_cost = ruby.getTotal();
        ApiCause cause = new ApiCause(ApiCause.CauseType.ADVENTURE, "adventure_id=" + adventure.id);
        SpotState state = getState();
        // Only READY and ACTIVE change anything; in any other state nothing is recorded or
        // deducted.
        switch (state) {
            case READY:
                final long now = System.currentTimeMillis();
                // Starting stamps the current time, which getRestTime later treats as the start
                // when it subtracts elapsed time.
                AdventureDataManager.start(gameData, adventure, now, shorten_shell_time_cost, shorten_ruby_time_cost);
                // Costs are removed by adding negative amounts, after the save data has been
                // updated.
                UserDataManager.addShell(gameData, -shorten_shell_time_cost, cause);
                UserDataManager.addRuby(gameData, -shorten_ruby_time_cost, cause);
                break;
            case ACTIVE:
                AdventureDataManager.add(gameData, adventure, shorten_shell_time_cost, shorten_ruby_time_cost);
                UserDataManager.addShell(gameData, -shorten_shell_time_cost, cause);
                UserDataManager.addRuby(gameData, -shorten_ruby_time_cost, cause);
                break;
        }
    }

    public void toClearState() {
        AdventureDataManager.updateState(gameData, adventure, SpotState.CLEAR);
        // Clearing adds adventure.add_heart to this spot character's progress, then advances quest
        // progress for this adventure id.
        CollectionManager.addCharaProgress(gameData, adventure.chara_id, adventure.add_heart);

        QuestManager.progressQuestType32(gameData, adventure.id);

        Award award = AwardHolder.INSTANCE.findByType(16, 0);
        if (award != null) {
            CollectionManager.incrementAwardProgress(gameData, award.id);
        }
    }

    public boolean shouldRemain() {
        return adventure.remain_flag != 0;
    }

    public void checkComplete(long now) {
        final long complete = AdventureDataManager.getCompleteTime(gameData, adventure);
        // A complete time of 0 or less never triggers completion, even though it is earlier than
        // now.
        if ((0 < complete && complete <= now)) {
            AdventureDataManager.updateState(gameData, adventure, SpotState.COMPLETE);
        }
    }

    /**
     * Returns the milliseconds left, never negative, counting the saved shell and ruby plus the
     * extra amounts passed in. Example: max_time 2 is 7,200,000 ms, and if the shortenings come to
     * 1,800,000 ms while READY, 5,400,000 ms remain.
     */
    public long getRestTime(long now, int add_shell, int add_ruby) {
        SpotState state = getState();
        switch (state) {
            case ERROR:
            case HIDDEN:
            case READY: {
                AdventureData.AdventureSpotData spotSaveData = AdventureDataManager.getSpotData(gameData, adventure);
                long shell_shorten_time = shell.toTime(spotSaveData.shell + add_shell);
                long ruby_shorten_time = ruby.toTime(spotSaveData.ruby + add_ruby);
                return Math.max((TimeUnit.HOURS.toMillis(adventure.max_time) - shell_shorten_time - ruby_shorten_time), 0);
            }
            case ACTIVE: {
                AdventureData.AdventureSpotData spotSaveData = AdventureDataManager.getSpotData(gameData, adventure);
                // While the spot is active, the time elapsed since the saved start is also
                // subtracted.
                long pass_time = now - spotSaveData.start;
                long shell_shorten_time = shell.toTime(spotSaveData.shell + add_shell);
                long ruby_shorten_time = ruby.toTime(spotSaveData.ruby + add_ruby);
                return Math.max((TimeUnit.HOURS.toMillis(adventure.max_time) - pass_time - shell_shorten_time - ruby_shorten_time), 0);
            }
            // Any other state, such as COMPLETE or CLEAR, has no time left.
            default: {
                return 0;
            }
        }
    }
}
