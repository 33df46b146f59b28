package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.api.deco.model.Item;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.api.ranking.model.RankingBorderRankersRes;
import com.quatera.moo.api.ranking.model.RankingRankersRes;
import com.quatera.moo.api.ranking.model.RankingReceiveRes;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.party.PartyWindowScene;
import com.quatera.moo.scene.party.window.PreparedPartyWindow;
import com.quatera.moo.scene.ranking.RankingEventScene;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What runs for a time, from the start, through the server stand-in's events.json. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private GameStart.Host host;

    @Test
    public void theRankingEventShowsAtStartAndItsLotsAndCampaignRun() throws Exception {
        host = new GameStart.Host();
        FarmScene farm = farm();
        RootStage stage = host.stage();
        List<Class<?>> shown = closeStartPopups();
        // Ranking event: the start shows its screen.
        assertTrue("ranking event shown at start: " + shown, shown.contains(RankingEventScene.class));
        String id = stage.gameData.sessionData.rankingEvent.id;

        // Ranking event: progress (own rank, the top, friends, borders), results and the reward.
        assertEquals(1, (int) this.<Integer>ranking(cb -> RankingEventManager.fetchRank(stage, id, RankingEventManager.RankingEventStatus.EVENT, cb)));
        RankingRankersRes top = ranking(cb -> RankingEventManager.fetchRankers(stage, id, RankingEventManager.RankingEventStatus.EVENT, cb));
        assertEquals(stage.gameData.coreData.code, top.rankers[0].code);
        assertEquals(1, this.<RankingRankersRes>ranking(cb -> RankingEventManager.fetchRankersFriend(stage, id, null, cb)).rankers.length);
        assertNotNull(this.<RankingBorderRankersRes>ranking(cb -> RankingEventManager.fetchRankersBorder(stage, id, null, cb)));
        assertEquals(1, (int) this.<Integer>ranking(cb -> RankingEventManager.fetchRank(stage, id, RankingEventManager.RankingEventStatus.RESULT, cb)));
        assertFalse(RankingEventManager.isReceiveEventReward(stage.gameData));
        assertNotNull(this.<RankingReceiveRes>ranking(cb -> RankingEventManager.receiveEventReward(stage, id, cb)));
        assertTrue(RankingEventManager.isReceiveEventReward(stage.gameData));
        assertEquals("a second receive is refused", "error", this.<RankingReceiveRes>call(cb -> RankingEventManager.receiveEventReward(stage, id, cb)));

        // Lot: drawn with rubies, the deco lands in storage and the ranking points grow.
        Roulette lot = stage.gameData.sessionData.rouletteList.get(0);
        int rubies = stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby;
        Item[] drawn = lot(cb -> RouletteManager.runSingle(stage, lot, cb));
        assertEquals(1, drawn.length);
        assertEquals(rubies - lot.firstUnit, stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby);
        assertTrue(stage.gameData.userData.ranking_event_data.point > 0);
        // Lot: drawn with a ticket.
        stage.gameData.coreData.roulette_ticket = 1;
        assertEquals(1, lot(cb -> RouletteManager.runTicket(stage, stage.gameData.sessionData.rouletteList.get(0), cb)).length);
        assertEquals(0, stage.gameData.coreData.roulette_ticket);
        assertEquals(2, stage.gameData.sessionData.rouletteList.get(0).executed);

        // Party campaign: the prepared party window shows its button.
        new PartyWindowScene(stage, farm, PartyWindowScene.Mode.PREPARE).showQueue();
        assertTrue("party window", until(600, () -> !Ui.all(stage.popupLayer, PreparedPartyWindow.class).isEmpty()));
        PreparedPartyWindow window = Ui.all(stage.popupLayer, PreparedPartyWindow.class).get(0);
        assertTrue("campaign button", Ui.all(window, RoundButton.class).stream().anyMatch(Actor::isVisible));
    }

    private interface Start<C> {
        void call(C callback);
    }

    /** Calls and waits for a RankingEventManager callback: its value, or "error". */
    @SuppressWarnings("unchecked")
    private <T> T ranking(Start<RankingEventManager.Callback<T>> start) throws InterruptedException {
        Object result = call(start);
        assertFalse("call failed", "error".equals(result));
        return (T) result;
    }

    private <T> Object call(Start<RankingEventManager.Callback<T>> start) throws InterruptedException {
        AtomicReference<Object> box = new AtomicReference<>();
        start.call(new RankingEventManager.Callback<T>() {
            public void onSuccess(T value) {
                box.set(value);
            }

            public void onError() {
                box.set("error");
            }
        });
        assertTrue("answered", until(1800, () -> box.get() != null));
        return box.get();
    }

    private Item[] lot(Start<RouletteManager.RouletteCallback> start) throws InterruptedException {
        AtomicReference<Object> box = new AtomicReference<>();
        start.call(new RouletteManager.RouletteCallback() {
            public void onSuccess(Item[] items) {
                box.set(items);
            }

            public void onFailure() {
                box.set("error");
            }
        });
        assertTrue("drawn", until(1800, () -> box.get() != null));
        assertFalse("draw failed", "error".equals(box.get()));
        return (Item[]) box.get();
    }

    private FarmScene farm() throws InterruptedException {
        assertTrue("farm", until(7200, () -> host.stage() != null && top(host.stage().rootLayer) instanceof FarmScene
                && ((FarmScene) top(host.stage().rootLayer)).iconLayer != null));
        return (FarmScene) top(host.stage().rootLayer);
    }

    /**
     * Closes the popups the farm shows by itself at start, the innermost first, as a tap on their
     * backdrop does; returns their types.
     */
    private List<Class<?>> closeStartPopups() throws InterruptedException {
        List<Class<?>> shown = new ArrayList<>();
        while (until(300, () -> top(host.stage().popupLayer) instanceof SceneObject && !host.stage().blockLayer.isVisible())) {
            until(60, () -> false);
            List<SceneObject> open = Ui.all(host.stage().popupLayer, SceneObject.class);
            SceneObject popup = open.get(open.size() - 1);
            Class<?> type = popup.getClass();
            while (type.isAnonymousClass()) {
                type = type.getSuperclass();
            }
            shown.add(type);
            popup.closeScene();
            assertTrue(until(300, () -> popup.getStage() == null));
        }
        return shown;
    }

    private static Actor top(com.badlogic.gdx.scenes.scene2d.Group layer) {
        return layer.getChildren().size == 0 ? null : layer.getChildren().peek();
    }

    /** Draws frames until the condition holds (at most the given number). */
    private boolean until(int frames, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < frames && !condition.getAsBoolean(); i++) {
            host.step();
            Thread.sleep(16);
        }
        return condition.getAsBoolean();
    }
}
