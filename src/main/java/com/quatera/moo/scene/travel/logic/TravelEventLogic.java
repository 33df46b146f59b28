/*
 * Decides whether a travel destination carries an event bonus (extra shell, ruby, event points,
 * heart-up) and when a new event destination should be picked. Each bonus check first requires
 * tutorial progress of at least 100, then looks at the session event data, the current event type
 * and the player level. A destination holds the event when its index equals
 * travel_data.event_index, with -1 meaning no destination. createEventData builds a
 * TravelEventData from the running ranking event if there is one, otherwise from the session
 * event. shouldSetNewEvent and shouldUpdateEventIndex then time new events against
 * travel_data.event_last_exec.
 */
package com.quatera.moo.scene.travel.logic;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TravelData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;

import java.util.concurrent.TimeUnit;

public class TravelEventLogic {
    /**
     * Returns true only when the tutorial is done, an event id is set, the level reaches
     * event_unlock_lv, the current event is TRAVEL_SHELL, and explore_index is the stored event
     * destination.
     */
    public static boolean hasShellEvent(GameData gameData, int explore_index) {
        if(gameData.coreData.tutorial_progress < 100) {
            return false;
        }
        if(gameData.sessionData.eventData.id == null || gameData.sessionData.eventData.id.isEmpty()) {
            return false;
        }
        if(gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().event_unlock_lv) {
            return false;
        }
        if(EventManager.getCurrentEventType(gameData) != EventManager.EventType.TRAVEL_SHELL) {
            return false;
        }
        if(gameData.userData.travel_data.event_index == explore_index) {
            return true;
        }
        return false;
    }

    /**
     * Same gate as hasShellEvent but for TRAVEL_RUBY. When it holds, TravelLogic.calcXp returns 0
     * and createTravelReward grants the event's ruby amount.
     */
    public static boolean hasRubyEvent(GameData gameData, int explore_index) {
        if(gameData.coreData.tutorial_progress < 100) {
            return false;
        }
        if(gameData.sessionData.eventData.id == null || gameData.sessionData.eventData.id.isEmpty()) {
            return false;
        }
        if(gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().event_unlock_lv) {
            return false;
        }
        if(EventManager.getCurrentEventType(gameData) != EventManager.EventType.TRAVEL_RUBY) {
            return false;
        }
        if(gameData.userData.travel_data.event_index == explore_index) {
            return true;
        }
        return false;
    }

    public static boolean hasTravelRewardUpEvent(GameData gameData, long timeMillis) {
        if(gameData.coreData.tutorial_progress < 100) {
            return false;
        }
        // A running ranking event counts as reward-up before EventManager's own enabled state is
        // checked, so it wins even when no normal event is enabled.
        if(RankingEventManager.getEventStatus(gameData, timeMillis) == RankingEventManager.RankingEventStatus.EVENT) {
            return true;
        }
        if(!EventManager.isEventEnabled(gameData, timeMillis)) {
            return false;
        }

        switch (EventManager.getCurrentEventType(gameData)) {
            case TRAVEL_SHELL:
            case TRAVEL_RUBY:
                return true;
            default:
                return false;
        }
    }

    public static boolean isHeartUpTarget(GameData gameData, Chara chara, long timeMillis) {
        if(gameData.coreData.tutorial_progress < 100) {
            return false;
        }
        if (!EventManager.isEventEnabled(gameData, timeMillis)) {
            return false;
        }
        if (EventManager.getCurrentEventType(gameData) != EventManager.EventType.TRAVEL_HEART) {
            return false;
        }
        if (gameData.coreData.tutorial_progress < 100) {
            return false;
        }
        // characterIds is a comma-separated list compared as strings, e.g. "3,12" with chara.id 12
        // matches on "12".
        String[] charaIdArray = gameData.sessionData.eventData.characterIds.split(",");
        String idStr = String.valueOf(chara.id);
        for(String id : charaIdArray) {
            if(idStr.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static int calcEventPoint(GameData gameData, int explore_index, long timeMillis) {
        if(!hasTravelRewardUpEvent(gameData, timeMillis)) {
            return 0;
        }
        return calcEventPointInner(gameData, explore_index);
    }

    /**
     * Points are ceil(log10((2·sum)²)). For example, sum 50 gives 100, then 10000, then log10 4.0,
     * which is not above base, so 4. Sum 60 gives 120, then 14400, then about 4.16, so 5.
     */
    static int calcEventPointInner(GameData gameData, int explore_index) {
        if(gameData.userData.travel_data.event_index != explore_index) {
            return 0;
        }
        int val = TravelLogic.calcBaseSum(gameData, explore_index);
        val *= 2;
        val *= val;
        final double logVal = Math.log10(val);
        final int base = (int) logVal;
        if(logVal > base) {
            return base + 1;
        } else {
            return base;
        }
    }

    public static TravelEventData createEventData(GameData gameData, long timeMillis) {
        TravelEventData.Builder data = new TravelEventData.Builder();
        // A ranking event gives duration 0 and probability 100, so the timing check is due at once
        // and the dice roll in shouldUpdateEventIndex always passes.
        if(RankingEventManager.getEventStatus(gameData, timeMillis) == RankingEventManager.RankingEventStatus.EVENT) {
            data.id = RankingEventManager.getRankEventInfo(gameData).id;
            data.duration = 0;
            data.probability = 100;
        } else {
            data.id = gameData.sessionData.eventData.id;
            data.duration = gameData.sessionData.eventData.frequency;
            data.probability = gameData.sessionData.eventData.probability;
        }
        return data.build();
    }

    public static boolean isEventChanged(GameData gameData, TravelEventData eventData) {
        return !eventData.id.equals(gameData.userData.travel_data.event_id);
    }

    /**
     * A new event destination is chosen only while none is set (-1). It is chosen at once on the
     * very first run (event_last_exec 0) or once the duration has elapsed, and otherwise by a 0–99
     * roll below probability.
     */
    public static boolean shouldUpdateEventIndex(GameData gameData, long timeMillis, TravelEventData eventData) {
        if (gameData.userData.travel_data.event_index != -1) {
            return false;
        }

        if (gameData.userData.travel_data.event_last_exec == 0L) {
            return true;
        }

        if (isTimeToAddEvent(gameData, eventData, timeMillis)) {
            return true;
        }

        final int dice = MathUtils.random(0, 99);
        if(dice < eventData.probability) {
            return true;
        }

        return false;
    }

    private static boolean isTimeToAddEvent(GameData gameData, TravelEventData eventData, long timeMillis) {
        // duration is in minutes. For example, 30 minutes with a last run at time T is due once
        // timeMillis ≥ T + 1,800,000.
        final long durationMillis = TimeUnit.MINUTES.toMillis(eventData.duration);
        return timeMillis >= gameData.userData.travel_data.event_last_exec + durationMillis;
    }

    /**
     * A new event is due when the event id differs from the stored one or its interval has
     * elapsed; unlike shouldUpdateEventIndex, there is no random roll.
     */
    public static boolean shouldSetNewEvent(GameData gameData, long timeMillis) {
        TravelEventData eventData = createEventData(gameData, timeMillis);
        if (isEventChanged(gameData, eventData)) {
            return true;
        }

        if (isTimeToAddEvent(gameData, eventData, timeMillis)) {
            return true;
        }
        return false;
    }
    
    public static boolean shouldSetNewGroke(GameData gameData) {
        return GrokeEventManager.isReadyToLetGrokeAppear(gameData);
    }

    public static boolean isShowingEvent(GameData gameData, long timeMillis) {
        TravelData data = gameData.userData.travel_data;
        // A negative index means no event destination. Otherwise the event shows once the
        // destination's next_found_time is reached.
        if(data.event_index < 0) {
            return false;
        }
        return timeMillis >= data.destinations.get(data.event_index).next_found_time;
    }
}
