/*
 * Stands for one travel destination slot, identified by index, and caches the Explore that
 * TravelDataManager holds for that slot. A null explore means the slot is canceled: startWaiting
 * sets it to null, and update, updateCanceled, updateTutorial and updateExplore reload it from the
 * stored data. Rewards, costs, countdown text and event state are all read through
 * TravelDataManager, TravelLogic and TravelEventLogic, using the same gameData and index.
 * updateEventType sets the value that getEventType and getEventPoint later read.
 */
package com.quatera.moo.scene.travel.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelEventLogic;
import com.quatera.moo.scene.travel.logic.TravelLogic;

public class TravelDestinationModel {
    public final int index;
    private final GameData gameData;
    private int eventType;
    private Explore explore;

    /**
     * Loads the explore at once, so isCanceled is meaningful right after construction.
     */
    TravelDestinationModel(GameData gameData, int index) {
        this.gameData = gameData;
        this.index = index;
        updateExplore();
    }

    public boolean isCanceled() {
        return explore == null;
    }

    public boolean isWaiting() {
        return TravelDataManager.isWaiting(gameData, index);
    }

    public boolean isNew() {
        return TravelDataManager.isNew(gameData, explore);
    }

    /**
     * The waiting state is written through the gameData argument, not the field. The cached
     * explore is then dropped, so the slot reads as canceled until it is reloaded.
     */
    public void startWaiting(GameData gameData) {
        TravelDataManager.startWaiting(gameData, index);
        explore = null;
    }

    public int getCostRuby() {
        return SettingHolder.INSTANCE.getSetting().explore_next_price;
    }

    /**
     * Advances the slot's stored data before reading its explore back. The log line reads
     * explore.id, so a null explore after the reload would throw here.
     */
    public final void update() {
        TravelDataManager.update(gameData, index);
        explore = TravelDataManager.getExplore(gameData, index);
        Logger.debug("Next explore id: " + explore.id);
    }

    public final void updateCanceled() {
        TravelDataManager.updateCanceled(gameData, index);
        explore = TravelDataManager.getExplore(gameData, index);
        Logger.debug("Next explore id: " + explore.id);
    }

    /**
     * Works like update, but rewrites the slot for the tutorial before reading it back, so the
     * cached explore reflects the rewritten data.
     */
    public final void updateTutorial() {
        TravelDataManager.update(gameData, index);
        TravelDataManager.rewriteForTutorial(gameData, index);
        explore = TravelDataManager.getExplore(gameData, index);
        Logger.debug("Next explore id: " + explore.id);
    }

    private static final String REST_TIME_FORMAT = "%02d:%02d";

    /**
     * While the slot is waiting, restTime in milliseconds is shown as minutes and seconds: 125000
     * ms is 125 s, which prints "02:05". Otherwise the configured next-explore duration is shown
     * as whole minutes with ":00". %02d only pads, so 100 or more minutes print with extra digits.
     */
    public String getRestString(long restTime) {
        long minutes;
        long seconds;
        if (isWaiting()) {
            long totalSeconds = restTime / 1000;
            minutes = totalSeconds / 60;
            seconds = totalSeconds % 60;
        } else {
            minutes = SettingHolder.INSTANCE.getSetting().explore_next_duration_min;
            seconds = 0;
        }
        return String.format(REST_TIME_FORMAT, minutes, seconds);
    }

    public long getRestTime() {
        return TravelDataManager.getRestTime(gameData, index);
    }

    public boolean canExecute() {
        // A slot can run only when it has an explore and no required item is short.
        return !isCanceled() && TravelDataManager.getShortItems(gameData, index).size == 0;
    }

    public int getReward2() {
        // With a ruby event on this slot, the second reward is the event amount; otherwise it is
        // the XP that TravelLogic computes.
        if (TravelEventLogic.hasRubyEvent(gameData, index)) {
            return gameData.sessionData.eventData.amount;
        } else {
            return TravelLogic.calcXp(gameData, index);
        }
    }

    public int getReward1() {
        return TravelLogic.calcShell(gameData, index);
    }

    /**
     * The order matters: the event time is reset, the slot is reloaded so explore is the new one,
     * and then material items and the ruby charge both use that new explore. A requireRuby of zero
     * skips the charge.
     */
    public void forceUpdate(int requireRuby) {
        TravelDataManager.resetEventLastExecTime(gameData);
        updateCanceled();
        TravelDataManager.updateMaterialItemByRuby(gameData, explore);
        if (requireRuby != 0) {
            UserDataManager.addRuby(gameData, -requireRuby, new ApiCause(ApiCause.CauseType.EXPLORE_RESET, "explore_id=" + explore.id));
        }
    }

    /**
     * A positive result is the number of rubies missing; zero or a negative result means the
     * player has enough.
     */
    public int getForceRubyShortCount() {
        return getCostRuby() - gameData.coreData.ruby;
    }

    public String getExploreName() {
        return explore.getName(gameData.sessionData.lang);
    }

    public void addNewExplore() {
        TravelDataManager.addNewExplore(gameData, explore);
    }

    public final void updateExplore() {
        explore = TravelDataManager.getExplore(gameData, index);
    }

    /**
     * Only the slot whose index matches the stored event_index gets an event type. If the
     * reward-up event has ended at the current time, the shared event state is cleared for every
     * slot and the type becomes NONE. Shell is checked before ruby, and a slot with neither
     * becomes RANKING.
     */
    public void updateEventType() {
        if (gameData.userData.travel_data.event_index != index) {
            this.eventType = EventType.NONE;
            return;
        }
        long serverTime = System.currentTimeMillis();
        if (TravelEventLogic.hasTravelRewardUpEvent(gameData, serverTime)) {
            if (TravelEventLogic.hasShellEvent(gameData, index)) {
                this.eventType = EventType.SHELL;
            } else if (TravelEventLogic.hasRubyEvent(gameData, index)) {
                this.eventType = EventType.RUBY;
            } else {
                this.eventType = EventType.RANKING;
            }
        } else {
            Logger.debug("Travel event end");
            TravelDataManager.clearEventState(gameData);
            this.eventType = EventType.NONE;
        }
    }

    public void checkNewEvent() {
        TravelDataManager.updateEventState(gameData, index);
    }

    public void checkGrokeEvent() {

        TravelDataManager.updateGrokeEventTravelState(gameData, index);
    }

    public int getEventType() {
        return this.eventType;
    }

    public boolean hasMaterialItem() {
        return TravelLogic.canGetMaterialItem(gameData, explore);
    }

    public int getEventPoint() {
        // Returns 0 when there is no event type or when the slot has no explore; otherwise the
        // points are computed at the current time.
        if (eventType == EventType.NONE) {
            return 0;
        }
        if (isCanceled()) {
            return 0;
        }
        long serverTime = System.currentTimeMillis();
        return TravelEventLogic.calcEventPoint(gameData, index, serverTime);
    }

    /**
     * NONE is -1 and RANKING is 100, which keeps them apart from the shell and ruby codes 0 and 1.
     */
    public interface EventType {
        int NONE = -1;
        int SHELL = 0;
        int RUBY = 1;
        int RANKING = 100;
    }

    /**
     * The base class returns false; TravelModel replaces this in anonymous subclasses so that it
     * returns TravelModel's flag.
     */
    public boolean canUseRewardVideoForReloadDestination() {
        return false;
    }

    public Explore getCurrentExplore() {
        return explore;
    }

    public boolean isCoveredByShellBeginnerBonus() {
        return TravelLogic.canWinShellBeginnerBonus(gameData);
    }

    public boolean isCoveredByXpBeginnerBonus() {
        return TravelLogic.canWinXpBeginnerBonus(gameData);
    }
}
