/*
 * Sends game progress and purchase events to AppsFlyer. Each public track method builds an event
 * name and a map of values and passes them to trackEvent, which logs them through the SDK with the
 * launcher as context and writes a debug line. The quest-based methods first check the id against
 * a target set from the interface, then look up the matching quest in QuestHolder and name the
 * event after the quest id. Nothing is sent when the id is not a target or no quest matches.
 */
package com.quatera.moo.ad;

import com.appsflyer.AppsFlyerLib;
import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.entity.staticdata.QuestHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.ad.AppsFlyerManager;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerManagerImpl implements AppsFlyerManager {

    private final AndroidLauncher launcher;

    public AppsFlyerManagerImpl(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void setCustomerUserId(String chocofreshCode) {
        // Passes the code straight to the SDK singleton as the customer user id.
        AppsFlyerLib.getInstance().setCustomerUserId(chocofreshCode);
    }

    @Override
    public void trackTutorialClear() {
        String eventName = "af_tutorial_completion";
        // The map is empty, so the event carries only its name.
        Map<String, Object> eventValue = new HashMap<>();
        trackEvent(eventName, eventValue);
    }

    @Override
    public void trackEnteredMoominHouse(int level) { /* ムーミンハウスにいけるようになった */
        String eventName = "af_quest_achieved_03001";
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_level", level);
        trackEvent(eventName, eventValue);
    }

    /**
     * Every event in this class goes through here; the map is passed as-is, so keys such as
     * af_level become event parameters.
     */
    private void trackEvent(String eventName, Map<String, Object> eventValue) {
        AppsFlyerLib.getInstance().logEvent(launcher, eventName, eventValue);
        Logger.debug("AppsFlyer track event: " + eventName + ", " + eventValue);
    }

    @Override
    public void trackLevelAchieved(int level) {
        // Only levels in TARGET_LEVEL_ARRAY produce an event; any other level returns without
        // logging.
        if (!TARGET_LEVEL_ARRAY.contains(level)) return;

        // %02d pads to at least two digits: level 5 gives af_level_achieved_05, and level 120
        // gives af_level_achieved_120.
        String eventName = String.format("af_level_achieved_%02d", level);
        Map<String, Object> eventValue = new HashMap<>();
        trackEvent(eventName, eventValue);
    }

    @Override
    public void trackPartyAchieved() {
        String eventName = "af_party_achieved";
        Map<String, Object> eventValue = new HashMap<>();
        trackEvent(eventName, eventValue);
    }

    @Override
    public void trackFunctionDecoUnlocked(int decoId, int level) {
        // Two filters: the deco id must be a target, and a quest of type UNLOCK_FUNCTION_DECO with
        // that id must exist.
        if (!TARGET_FUNCTIONAL_DECOS.contains(decoId)) return;

        Quest quest = QuestHolder.INSTANCE.findByQuestTypeAndSpecifiedId(
                Quest.Type.UNLOCK_FUNCTION_DECO, decoId);
        if (quest == null) return;
        trackQuestEvent(quest.id, level);
    }

    private void trackQuestEvent(int questId, int level) {
        // %05d pads the quest id to five digits, so quest 3001 gives af_quest_achieved_03001, the
        // same name that trackEnteredMoominHouse writes out directly.
        String eventName = String.format("af_quest_achieved_%05d", questId);
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_level", level);
        trackEvent(eventName, eventValue);
    }

    @Override
    public void trackWentToNyoroIsland(int level) { /* ニョロニョロ島に移動 */
        // Looks the quest up by type alone, with no id filter; the id of the quest returned names
        // the event.
        Quest quest = QuestHolder.INSTANCE.findByQuestType(Quest.Type.WENT_TO_NYORO_ISLAND);
        if (quest == null) return;
        trackQuestEvent(quest.id, level);
    }

    @Override
    public void trackMetChara(int charaId, int level) { /* はじめて友達と合う */
        // Same pattern as the deco unlock: a target-set check, then a MEET_CHARA quest lookup by
        // character id.
        if (!TARGET_CHARAS.contains(charaId)) return;

        Quest quest = QuestHolder.INSTANCE.findByQuestTypeAndSpecifiedId(
                Quest.Type.MEET_CHARA, charaId);
        if (quest == null) return;
        trackQuestEvent(quest.id, level);
    }

    @Override
    public void trackBoughtSpecificDeco(int itemId, int level) {
        // Same pattern again, with TARGET_SHOPS and a SPECIFIC_DECO quest keyed by item id.
        if (!TARGET_SHOPS.contains(itemId)) return;
        Quest quest = QuestHolder.INSTANCE.findByQuestTypeAndSpecifiedId(
                Quest.Type.SPECIFIC_DECO, itemId);
        if (quest == null) return;
        trackQuestEvent(quest.id, level);
    }

    @Override
    public void trackStartDashLoginBonusCompletion(int level) {
        String eventName = "af_sdloginbonus_completion";
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_level", level);
        trackEvent(eventName, eventValue);
    }

    @Override
    public void trackRankedTo10000thPlaceInRankingEvent(String rankingEventId, int level) {
        // The event name is fixed, and the ranking event id goes in af_content_id, so every
        // ranking event shares one name.
        String eventName = "af_ranking_achieved_10000";
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_content_id", rankingEventId);
        eventValue.put("af_level", level);
        trackEvent(eventName, eventValue);
    }

    @Override
    public void trackPurchaseSpecialPack1(String productId, String currency, int quantity) { /* ようこそパッケージを購入 */
        // The content type is fixed to welcome_package; product id, currency and quantity come
        // from the caller, and no price key is sent.
        String eventName = "af_purchase_specialpack1";
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_content_type", "welcome_package");
        eventValue.put("af_content_id", productId);
        eventValue.put("af_currency", currency);
        eventValue.put("af_quantity", quantity);
        trackEvent(eventName, eventValue);
    }
}
