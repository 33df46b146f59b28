/*
 * End-to-end Robolectric tests that boot the whole game through GameStart.Host, drive it frame by
 * frame, and check each event against the server that host.server runs. A test builds a host
 * (through start when it must pick an event or its results by system properties) and reaches the
 * farm at a chosen level with startAtLevel. It then closes the popups the start shows, or stops at
 * one, and drives screens by taps or managers by callbacks. Every wait goes through until, which
 * steps the host and sleeps 16 ms per frame, so each asynchronous answer and animation depends on
 * it. The host field is shared by all helpers and is replaced by each test.
 */
package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.CargoCreateRes;
import com.quatera.moo.api.groke.cargo.model.CargoPublishRes;
import com.quatera.moo.api.groke.cargo.model.CargoUpdateRes;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.api.groke.help.model.HelpProcessRes;
import com.quatera.moo.api.groke.help.model.HelpRequestRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventBorderRankersRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReceiveRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingRankersRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserResultRes;
import com.quatera.moo.api.campaign.model.PreRegistrationRes;
import com.quatera.moo.entity.Receipt;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.CryptoUtil;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.logic.ZlibUtils;
import com.quatera.moo.scene.event.EventScene;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.info.layout.InfoModelAdapter;
import com.quatera.moo.scene.info.layout.MultipleReceiveButton;
import com.quatera.moo.scene.info.layout.MultipleReceiveDialog;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.social2.Social2Scene;
import com.quatera.moo.scene.social2.Social2UserComponent;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;
import com.quatera.moo.scene.loginbonus.LoginBonusDataManager;
import com.quatera.moo.scene.menu.reward.logic.RewardCodeManager;
import com.quatera.moo.scene.loginbonus.LoginBonusScene;
import com.quatera.moo.scene.purchase.callback.IapDefaultCallbackImpl;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackageAnnounceDialog;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackagesScene;
import com.quatera.moo.api.deco.model.Item;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.api.ranking.model.RankingBorderRankersRes;
import com.quatera.moo.api.ranking.model.RankingRankersRes;
import com.quatera.moo.api.ranking.model.RankingReceiveRes;
import com.quatera.moo.component.RoundButton;
import com.badlogic.gdx.math.Vector2;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.scene.grokeevent.tab.MainTabContent;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.scene.limited.LimitedLotScene;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.TutorialMessageWindow;
import com.quatera.moo.scene.levelup.layout.ReceiveButton;
import com.quatera.moo.scene.limited.layout.RouletteButtonSingle;
import com.quatera.moo.scene.limited.layout.RouletteButtonTicket;
import com.quatera.moo.scene.limited.layout.RouletteConfirmDialog;
import com.quatera.moo.scene.limited.layout.RouletteResultWindow;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.party.window.PartyWindowBase;
import com.quatera.moo.scene.party.window.PreparedPartyWindow;
import com.quatera.moo.scene.ranking.RankingEventScene;
import com.quatera.moo.scene.ranking.RankingRewardDialog;
import com.quatera.moo.scene.ranking.TabButton;
import com.quatera.moo.scene.ranking.tab.RankingListTabObject;
import com.quatera.moo.scene.ranking.tab.RankingResultTabObject;
import com.quatera.moo.scene.ranking.tab.RankingRowButton;
import com.quatera.moo.scene.grokeevent.GrokeRankingRewardDialog;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.grokeevent.ShipForGrokeScene;
import com.quatera.moo.scene.grokeevent.tab.MainTabContent;
import com.quatera.moo.scene.travel.TravelScene;
import com.quatera.moo.scene.travel.layout.TravelDestination;
import com.quatera.moo.scene.travel.layout.TravelWindow;
import com.quatera.moo.component.CommonSmallButton;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What runs for a time, from the start, through the server stand-in's events.json. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * Assigned first in every test; each helper reads host.stage() from it, so a helper called
     * before the assignment fails on a null field.
     */
    private GameStart.Host host;

    @Test
    public void theRankingEventShowsAtStartAndItsLotsAndCampaignRun() throws Exception {
        host = new GameStart.Host();
        // startAtLevel first waits for the first start to reach the farm, then restarts as a
        // level-10 player and returns the new farm.
        FarmScene farm = startAtLevel(10);
        RootStage stage = host.stage();
        // Ranking event: the start shows its screen, with the own rank and, on its list tab, the
        // top (every player of the stand-in), the friends (the player alone) and the borders.
        List<Class<?>> shown = new ArrayList<>();
        // Stops at the ranking screen and leaves it open; each popup closed before it is recorded
        // in shown, which the login bonus and limited package checks further down still read.
        SceneObject ranking = closeStartPopupsUntil(RankingEventScene.class, shown);
        assertNotNull("ranking event shown at start: " + shown, ranking);
        // The block layer must also be hidden, because a tap while it shows would land on it
        // instead of the tab.
        assertTrue("tabs", until(600, () -> Ui.all(ranking, RankingListTabObject.class).size() == 1 && !stage.blockLayer.isVisible()));
        assertTrue("own rank", stage.gameData.sessionData.rankingEventRank > 0);
        // The second TabButton opens the list tab; its sort arrow is then tapped twice, moving the
        // list from top to friends and then to borders as the assertions expect.
        Ui.tap(stage, Ui.all(ranking, TabButton.class).get(1));
        RankingListTabObject list = Ui.all(ranking, RankingListTabObject.class).get(0);
        assertTrue("list tab", list.isVisible());
        // The expected row count is derived from the server's user list: with three users, four
        // rows must be drawn.
        assertEquals("top", host.server.users.size() + 1, Ui.all(list, RankingRowButton.class).size());
        Ui.tap(stage, Ui.all(list, ArrowButton.class).get(1));
        assertEquals("friends", 2, Ui.all(list, RankingRowButton.class).size());
        // The player's row draws the own rank as a number.
        String rank = "ranking_event03 " + stage.gameData.sessionData.rankingEventRank;
        List<String> texts = new ArrayList<>();
        // Up to 600 frames without the 16 ms sleep until uses, stopping once the text has been
        // collected.
        for (int i = 0; i < 600 && !texts.contains(rank); i++) {
            texts.addAll(host.step());
        }
        assertTrue("own rank drawn: " + texts, texts.contains(rank));
        Ui.tap(stage, Ui.all(list, ArrowButton.class).get(1));
        assertTrue("borders", Ui.all(list, RankingRowButton.class).size() > 1);
        ranking.closeScene();
        // Closes the popups the start queued after the ranking screen, appending them to shown for
        // the later checks.
        shown.addAll(closeStartPopups());
        // The event id is captured here because every RankingEventManager call below needs it.
        String id = stage.gameData.sessionData.rankingEvent.id;

        // Lot: drawn with rubies, the deco lands in storage and the ranking points grow (ahead of players with none).
        Roulette lot = stage.gameData.sessionData.rouletteList.get(0);
        // Paid and free rubies are summed, since the draw may take from either; only the total is
        // compared.
        int rubies = stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby;
        // The lot helper hands its callback to runSingle and waits for one result, failing the
        // test if the draw reports failure.
        Item[] drawn = lot(cb -> RouletteManager.runSingle(stage, lot, cb));
        assertEquals(1, drawn.length);
        // The total must fall by exactly the lot's firstUnit: 500 rubies and a firstUnit of 50
        // must leave 450.
        assertEquals(rubies - lot.firstUnit, stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby);
        assertTrue(stage.gameData.userData.ranking_event_data.point > 0);
        // Lot: drawn with a ticket.
        stage.gameData.coreData.roulette_ticket = 1;
        // One ticket is given just before, so the ticket draw has exactly one to spend; the
        // roulette is read from the list again because each draw updates it, and executed then
        // counts the ruby draw and the ticket draw.
        assertEquals(1, lot(cb -> RouletteManager.runTicket(stage, stage.gameData.sessionData.rouletteList.get(0), cb)).length);
        assertEquals(0, stage.gameData.coreData.roulette_ticket);
        assertEquals(2, stage.gameData.sessionData.rouletteList.get(0).executed);
        // lotByTaps gives itself a fresh ticket, so it does not depend on the count left here.
        lotByTaps(farm);

        // Ranking event: progress (own rank, the top, friends, borders), results and the reward.
        assertEquals(1, (int) this.<Integer>ranking(cb -> RankingEventManager.fetchRank(stage, id, RankingEventManager.RankingEventStatus.EVENT, cb)));
        RankingRankersRes top = ranking(cb -> RankingEventManager.fetchRankers(stage, id, RankingEventManager.RankingEventStatus.EVENT, cb));
        assertEquals(stage.gameData.coreData.code, top.rankers[0].code);
        // With no one followed, the friends ranking holds the player alone, so one ranker comes
        // back.
        assertEquals(1, this.<RankingRankersRes>ranking(cb -> RankingEventManager.fetchRankersFriend(stage, id, null, cb)).rankers.length);
        assertNotNull(this.<RankingBorderRankersRes>ranking(cb -> RankingEventManager.fetchRankersBorder(stage, id, null, cb)));
        assertEquals(1, (int) this.<Integer>ranking(cb -> RankingEventManager.fetchRank(stage, id, RankingEventManager.RankingEventStatus.RESULT, cb)));
        // The receive flag is false before the call and true after it, so it reflects this receive
        // and not an earlier state.
        assertFalse(RankingEventManager.isReceiveEventReward(stage.gameData));
        assertNotNull(this.<RankingReceiveRes>ranking(cb -> RankingEventManager.receiveEventReward(stage, id, cb)));
        assertTrue(RankingEventManager.isReceiveEventReward(stage.gameData));
        // call is used instead of ranking because ranking would fail the test on the "error"
        // answer that this refusal must produce.
        assertEquals("a second receive is refused", "error", this.<RankingReceiveRes>call(cb -> RankingEventManager.receiveEventReward(stage, id, cb)));

        // Login bonus: the start shows today's (the first day's) and receives it into the inbox.
        assertTrue("login bonus shown at start: " + shown, shown.contains(LoginBonusScene.class));
        // The local info entry id carries the bonus id and day, so it proves the first day's
        // reward reached the inbox; the empty bonus list shows nothing is left to receive.
        assertTrue(stage.gameData.userData.local_info_data.stream().anyMatch(info -> "login_bonusId=1,day=1".equals(info.id)));
        assertTrue(LoginBonusDataManager.getLoginBonuses(stage.gameData).isEmpty());

        // Limited package: the start announces the packages running.
        assertTrue("limited package shown at start: " + shown, shown.contains(LimitedTimePackageAnnounceDialog.class));

        // SP ticket: held, it is exchanged for one of its decos.
        WarehouseManager.addWarehouse(stage.gameData, 81, 1, ApiCause.CauseType.LIMITED_TIME_PURCHASED);
        // The same id is both added to the warehouse and looked up as an SP ticket, so the ticket
        // is listed only because it is now held.
        SPTicketModel ticket = SPTicketManager.getSPTicket(stage.gameData.sessionData, 81);
        assertNotNull("SP ticket listed", ticket);
        // done waits until one of the two runnables sets the flag; the exchange then takes the
        // first trade item and must leave none of the ticket in the warehouse.
        assertTrue("SP ticket used", done(ok -> SPTicketManager.consumeForExchange(stage, ticket, ticket.tradeItems.get(0), () -> ok.set(true), () -> ok.set(false))));
        assertEquals(0, WarehouseManager.getWarehouse(stage.gameData, 81));

        // Campaign serial code: taken once, its present comes as mail.
        AtomicReference<Object> reward = new AtomicReference<>();
        // The shared reward box holds the response on success and the status code on failure, so
        // the type of its value tells which path ran.
        RewardCodeManager.RewardCallback rewardCallback = new RewardCodeManager.RewardCallback() {
            public void onSuccess(PreRegistrationRes res) {
                reward.set(res);
            }

            public void onFailure(int statusCode) {
                reward.set(statusCode);
            }
        };
        // The first send must succeed and carry a mail coupon worth 10; the box is then cleared so
        // the second wait sees only the second answer.
        new RewardCodeManager(stage).sendRewardCode("MOO001", rewardCallback);
        assertTrue(until(1800, () -> reward.get() != null));
        assertEquals(10, ((PreRegistrationRes) reward.get()).mail.coupon.value);
        reward.set(null);
        new RewardCodeManager(stage).sendRewardCode("MOO001", rewardCallback);
        assertTrue(until(1800, () -> reward.get() != null));
        // The same code sent again must fail, with -1 as the status code.
        assertEquals("a code taken twice", -1, reward.get());

        // A purchase with real money: the stand-in cannot verify the receipt and grants nothing.
        Receipt receipt = new Receipt();
        // The receipt carries the signature "unsigned" and an empty JSON order; the test expects
        // onFailure and an unchanged ruby total.
        receipt.productId = "ruby_1";
        receipt.signature = "unsigned";
        receipt.order = "{}";
        rubies = stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby;
        // The cast reaches sendRubyReceipt on the concrete IAP manager; only onFailure is
        // overridden to capture the error code, and the wait ends once any code arrives.
        AtomicReference<Integer> failure = new AtomicReference<>();
        ((IapManagerImpl) stage.environment.getIapManager()).sendRubyReceipt(receipt, new IapDefaultCallbackImpl(farm, null, stage) {
            @Override
            public void onFailure(String skuId, int errorCode) {
                failure.set(errorCode);
            }
        });
        assertTrue("receipt answered", until(1800, () -> failure.get() != null));
        assertEquals(rubies, stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby);

        // Party campaign: the party window the farm's party button opens (after the party story) shows the campaign's button.
        UserDataManager.setStoryProgress(stage.gameData, FarmScene.TUTORIAL2_STORY_ID, 100);
        // Marking the party story as finished (progress 100) lets the party button open the party
        // window instead of the story.
        farm.iconLayer.farmIconLayer.partyButton.onClick();
        assertTrue("party window", until(600, () -> !Ui.all(stage.popupLayer, PreparedPartyWindow.class).isEmpty()));
        PreparedPartyWindow window = Ui.all(stage.popupLayer, PreparedPartyWindow.class).get(0);
        // The campaign button is told apart from other round buttons by its class being nested in
        // PartyWindowBase, and it must be visible.
        assertTrue("campaign button", Ui.all(window, RoundButton.class).stream()
                .anyMatch(button -> button.getClass().getEnclosingClass() == PartyWindowBase.class && button.isVisible()));
    }

    @Test
    public void theRankingResultsShowAtStartUntilTheirRewardIsReceived() throws Exception {
        // start sets the results property as well, so the server answers with the ranking results
        // instead of the running event.
        host = start("ranking", true);
        FarmScene farm = startAtLevel(10);
        RootStage stage = host.stage();
        List<Class<?>> shown = new ArrayList<>();
        // Ranking results: the start shows them, with the reward of the player's rank to receive.
        assertNotNull("ranking results shown at start: " + shown, closeStartPopupsUntil(RankingRewardDialog.class, shown));
        // The reward dialog opens on top of the ranking window, which is looked up separately so
        // it can be closed after the reward.
        SceneObject window = Ui.all(stage.popupLayer, RankingEventScene.class).get(0);
        assertTrue("reward dialog", until(600, () -> Ui.all(stage.popupLayer, RankingRewardDialog.class).size() == 1 && !stage.blockLayer.isVisible()));
        assertEquals(1, Ui.all(window, RankingResultTabObject.class).size());
        RankingRewardDialog dialog = Ui.all(stage.popupLayer, RankingRewardDialog.class).get(0);
        // TabButton extends CommonSmallButton, so tabs are filtered out to reach the dialog's
        // receive button.
        Ui.tap(stage, Ui.all(dialog, CommonSmallButton.class).stream().filter(b -> !(b instanceof TabButton)).findFirst().get());
        assertTrue("received", until(900, () -> dialog.getStage() == null));
        // The reward is checked by its mail, found by its English coupon title among the session's
        // mails.
        assertTrue("reward mail", Ui.all(stage.popupLayer, RankingRewardDialog.class).isEmpty()
                && stage.gameData.sessionData.mailList.select(mail -> "rank_title_1".equals(mail.coupon.titleEn)).iterator().hasNext());
        window.closeScene();
        closeStartPopups();
        // The reward mail: the inbox (menu, its mail button) lists it; a tap on its row and on receive take it.
        int rubies = stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby;
        // Place 0 among the menu's square buttons opens the inbox.
        tapMenu(farm, 0);
        // Its tutorial talk (story 16) runs by itself first.
        assertTrue("inbox", until(600, () -> top(stage.popupLayer) instanceof InfoScene && settled(stage) && !farm.storyManager.isActive()
                && Ui.all(stage.popupLayer, InfoModelAdapter.class).stream().anyMatch(row -> "rank_title_1".equals(row.infoData.title))));
        // The row is found by its title, the same title the reward mail carries, so the tap checks
        // that very mail.
        InfoModelAdapter row = Ui.all(stage.popupLayer, InfoModelAdapter.class).stream().filter(r -> "rank_title_1".equals(r.infoData.title)).findFirst().get();
        Ui.tap(stage, row);
        // A tap on a row toggles its check; the multiple receive button then receives every
        // checked row.
        assertTrue("checked", row.isChecked());
        Ui.tap(stage, Ui.all(stage.popupLayer, MultipleReceiveButton.class).get(0));
        assertTrue("received from the inbox", until(900, () -> !Ui.all(stage.popupLayer, MultipleReceiveDialog.class).isEmpty()));
        // The reward adds 10 rubies to the total taken before opening the inbox.
        assertEquals(rubies + 10, stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby);
        closeStartPopups();
        // A fresh start at level 10 must no longer open the ranking screen, because its reward has
        // been received.
        startAtLevel(10);
        assertFalse("shown once received", closeStartPopups().contains(RankingEventScene.class));
    }

    @Test
    public void theRankingFriendsTabListsAPlayerFollowed() throws Exception {
        host = new GameStart.Host();
        // farm() stops at the first start, without restarting at a level as startAtLevel does.
        FarmScene farm = farm();
        RootStage stage = host.stage();
        closeStartPopups();
        // Follow: the friends screen (the menu's fifth button) recommends the stand-in's players; a tap follows the first.
        tapMenu(farm, 4);
        // Place 4 among the menu's buttons opens the friends screen; the wait also needs a
        // recommended user card and a still screen before tapping.
        assertTrue("recommended", until(1800, () -> top(stage.popupLayer) instanceof Social2Scene
                && !Ui.all(stage.popupLayer, Social2UserComponent.class).isEmpty() && settled(stage)));
        Social2Scene social = (Social2Scene) top(stage.popupLayer);
        Social2UserComponent card = Ui.all(social, Social2UserComponent.class).get(0);
        // Following asks for confirmation in a MessageDialog, whose OK button completes the
        // follow.
        Ui.tap(stage, Ui.all(card, FollowButton.class).get(0));
        assertTrue("follow asked", until(300, () -> top(stage.popupLayer) instanceof MessageDialog && !stage.blockLayer.isVisible()));
        Ui.tap(stage, ((MessageDialog) top(stage.popupLayer)).okButton);
        // The follow is confirmed through the screen's own model, by the followed user's code.
        assertTrue("followed", until(900, () -> social.model.isFollowingUser(card.getShowingUser().code)));
        closeStartPopups();
        // Ranking: the next start shows the event, whose list tab's friends ranking holds the player and the one followed.
        startAtLevel(10);
        // This start at level 10 reloads the friends list, now holding the player and the one
        // followed.
        SceneObject ranking = closeStartPopupsUntil(RankingEventScene.class, new ArrayList<>());
        assertTrue("tabs", until(600, () -> Ui.all(ranking, RankingListTabObject.class).size() == 1 && !stage.blockLayer.isVisible()));
        Ui.tap(stage, Ui.all(ranking, TabButton.class).get(1));
        RankingListTabObject list = Ui.all(ranking, RankingListTabObject.class).get(0);
        Ui.tap(stage, Ui.all(list, ArrowButton.class).get(1));
        // After one follow, the friends ranking counts 3 rows, one more than the 2 the first
        // ranking test expects with no one followed.
        assertEquals("friends", 3, Ui.all(list, RankingRowButton.class).size());
        // The followed user's code must also be among the session's friend rankers that the list
        // tab draws from.
        assertTrue(java.util.Arrays.stream(stage.gameData.sessionData.rankersFriend).anyMatch(r -> r.code.equals(card.getShowingUser().code)));
    }

    @Test
    public void theRankingMilestonesShowOnAShortLastPage() throws Exception {
        host = new GameStart.Host();
        FarmScene farm = startAtLevel(10);
        RootStage stage = host.stage();
        closeStartPopups();
        // Seven milestones give a last page of two; the player stands on the sixth, so that page shows.
        com.quatera.moo.api.ranking.model.Milestone[] milestones = java.util.Arrays.copyOf(stage.gameData.sessionData.rankingEvent.milestones, 7);
        // copyOf pads the array with nulls up to seven entries; this loop fills the sixth and
        // seventh, copying the fifth's type, hints and present, so the event must have at least
        // five milestones.
        for (int i = 5; i < 7; i++) {
            milestones[i] = new com.quatera.moo.api.ranking.model.Milestone();
            milestones[i].id = i + 1;
            milestones[i].milestoneType = milestones[4].milestoneType;
            milestones[i].clearValue = 77;
            milestones[i].hintJa = milestones[4].hintJa;
            milestones[i].hintEn = milestones[4].hintEn;
            milestones[i].presentType = milestones[4].presentType;
            milestones[i].presentValue = milestones[4].presentValue;
        }
        // Ids 6 and 7 follow the index plus one, so current_milestone set to milestones[5].id
        // points at the sixth, and with progress 0 its text reads "0/77".
        stage.gameData.sessionData.rankingEvent.milestones = milestones;
        stage.gameData.userData.ranking_event_data.current_milestone = milestones[5].id;
        stage.gameData.userData.ranking_event_data.current_milestone_progress = 0;
        stage.gameData.userData.ranking_event_data.moominIndex = 5;
        // The scene is built and queued directly, without a restart, so it reads the milestones
        // just replaced.
        new RankingEventScene(stage, farm, RankingEventManager.RankingEventStatus.EVENT).showQueue();
        // The main tab shows the sixth milestone's progress.
        List<String> texts = new ArrayList<>();
        // Steps up to 900 frames with the same 16 ms sleep as until, collecting the drawn strings
        // until the sixth milestone's progress appears.
        for (int i = 0; i < 900 && !texts.contains("0/77"); i++) {
            texts.addAll(host.step());
            Thread.sleep(16);
        }
        assertTrue("sixth milestone's progress drawn: " + texts, texts.contains("0/77"));
    }

    @Test
    public void theGrokeResultsShowAtStart() throws Exception {
        host = start("groke", true);
        startAtLevel(10);
        RootStage stage = host.stage();
        List<Class<?>> shown = new ArrayList<>();
        // Groke results: the start shows them, with the reward of the player's rank, once.
        SceneObject dialog = closeStartPopupsUntil(GrokeRankingRewardDialog.class, shown);
        // The result dialog opens over a single groke event window, and the save records that the
        // result has been shown.
        assertNotNull("groke results shown at start: " + shown, dialog);
        assertEquals(1, Ui.all(stage.popupLayer, GrokeEventScene.class).size());
        assertTrue(stage.gameData.userData.groke_event_data.has_shown_result);
        // The reward received by its button, a tap on the centre of the window's close button closes it.
        SceneObject window = Ui.all(stage.popupLayer, GrokeEventScene.class).get(0);
        // The dialog's first small button receives the reward; the dialog leaves the stage once
        // the server has answered.
        Ui.tap(stage, Ui.all(dialog, CommonSmallButton.class).get(0));
        assertTrue("received", until(900, () -> dialog.getStage() == null && !stage.blockLayer.isVisible()));
        // Only the close button whose class is nested in GrokeEventScene is tapped, so a close
        // button of an inner part cannot be taken by mistake.
        Ui.tap(stage, Ui.all(window, CloseButton.class).stream().filter(b -> b.getClass().getEnclosingClass() == GrokeEventScene.class).findFirst().get());
        assertTrue("closed by its button", until(300, () -> window.getStage() == null));
    }

    @Test
    public void theGrokeEventShowsAtStartAndItsCargoHelpAndRankingRun() throws Exception {
        host = start("groke", false);
        farm();
        // The groke event shows at the start that first sees it: a save from before it began.
        host.stage().gameData.userData.groke_event_data.current_groke_event = "";
        // Clearing the saved event id makes this start treat the running groke event as unseen, so
        // the screen shows again.
        startAtLevel(10);
        RootStage stage = host.stage();
        // Groke event: it runs alone, and the start shows its screen, from which the part-filled
        // cargo (the groke met on a travel, its first slot filled) ships through the game's confirm.
        List<Class<?>> shown = new ArrayList<>();
        // Up to this screen the start's popups are closed and recorded, leaving the groke screen
        // open.
        SceneObject groke = closeStartPopupsUntil(GrokeEventScene.class, shown);
        assertNotNull("groke event shown at start: " + shown, groke);
        assertTrue("tabs", until(600, () -> Ui.all(groke, MainTabContent.class).size() == 1 && !stage.blockLayer.isVisible()));
        // Creating a cargo directly stands for the groke met on a travel; one held item of id 11
        // then fills its first slot, which must report updateResult 1.
        Cargo met = this.<CargoCreateRes>groke(cb -> GrokeEventDataManager.createGrokeEventBoss(stage, cb)).cargo;
        WarehouseManager.addWarehouse(stage.gameData, 11, 1, ApiCause.CauseType.HARVEST);
        assertEquals(1, this.<CargoUpdateRes>groke(cb -> GrokeEventDataManager.collectMyItem(stage, met.slots[0], cb)).updateResult);
        // The main tab's button (its class nested in MainTabContent) opens the cargo screen; the
        // wait also needs the loading layer gone.
        Ui.tap(stage, Ui.all(groke, CommonButton.class).stream().filter(b -> b.getClass().getEnclosingClass() == MainTabContent.class).findFirst().get());
        assertTrue("cargo", until(600, () -> Ui.all(groke, GrokeCargoScene.class).size() == 1 && !stage.blockLayer.isVisible() && !stage.loadingLayer.isVisible()));
        GrokeCargoScene cargo = Ui.all(groke, GrokeCargoScene.class).get(0);
        // The ship button is found by its superclass being named ShipmentButton, since its own
        // class is not.
        Ui.tap(stage, Ui.all(cargo, CommonButton.class).stream().filter(b -> b.getClass().getSuperclass().getSimpleName().equals("ShipmentButton")).findFirst().get());
        assertTrue("confirm", until(300, () -> Ui.all(cargo, CommonWindow.class).size() == 1 && !stage.blockLayer.isVisible()));
        // The confirm window's first small button confirms the shipment, after which a
        // ShipForGrokeScene appears anywhere under the root.
        Ui.tap(stage, Ui.all(Ui.all(cargo, CommonWindow.class).get(0), CommonSmallButton.class).get(0));
        assertTrue("shipped", until(600, () -> !Ui.all(stage.getRoot(), ShipForGrokeScene.class).isEmpty()));
        // Shipping the part-filled cargo through the screen leaves completedCount at 0.
        assertEquals(0, stage.gameData.sessionData.grokeEvent.completedCount);
        shown.addAll(closeStartPopups());

        // Cargo: created, each slot filled with the player's items and shells, then published.
        CargoCreateRes created = groke(cb -> GrokeEventDataManager.createGrokeEventBoss(stage, cb));
        // A second cargo is filled through the manager; two each of items 11 and 21 are added so
        // every slot can take the player's items.
        assertEquals(1, created.createResult);
        WarehouseManager.addWarehouse(stage.gameData, 11, 2, ApiCause.CauseType.HARVEST);
        WarehouseManager.addWarehouse(stage.gameData, 21, 2, ApiCause.CauseType.HARVEST);
        // Each slot must accept its item, with updateResult 1, before the cargo can be published.
        for (Slot slot : created.cargo.slots) {
            assertEquals(1, this.<CargoUpdateRes>groke(cb -> GrokeEventDataManager.collectMyItem(stage, slot, cb)).updateResult);
        }
        // Publishing this full cargo counts one completion and gives the event points.
        CargoPublishRes published = groke(cb -> GrokeEventDataManager.shipForCurrentBoss(stage, stage.gameData.sessionData.grokeEvent.id, cb));
        assertEquals(1, published.publishResult);
        assertEquals(1, stage.gameData.sessionData.grokeEvent.completedCount);
        assertTrue(stage.gameData.sessionData.grokeEvent.point > 0);

        // Help: the player asks for help on a new cargo; another player sees it.
        Cargo next = this.<CargoCreateRes>groke(cb -> GrokeEventDataManager.createGrokeEventBoss(stage, cb)).cargo;
        // The help request is made on the new cargo's first slot, and the second argument is
        // passed as false.
        assertEquals(1, this.<HelpRequestRes>groke(cb -> GrokeEventDataManager.makeHelpRequest(stage, next.slots[0], false, cb)).helpResult);
        // OtherPlayer opens its own session on the same server, so its calls are seen as another
        // user.
        OtherPlayer other = new OtherPlayer(host.server.address());
        // The other player asks for helps available from the given code; the first help's code
        // must be the player's.
        assertEquals(stage.gameData.coreData.code,
                other.call("c/groke_event/help/other/availables", "{\"targetIds\":[\"" + stage.gameData.coreData.code + "\"]}").path("helps").path(0).path("code").asText());
        // Help: the player gives the other player's asked slot its item.
        other.call("c/groke_event/cargo/create", "{\"lv\":10}");
        // The other player creates a cargo at level 10 and asks for help on slot 1, which the
        // player then fetches by the other's code.
        other.call("c/groke_event/help/me/request", "{\"slotId\":1}");
        Cargo theirs = this.<Cargo[]>groke(cb -> GrokeEventDataManager.fetchBossInfo(stage, new String[]{other.code}, cb))[0];
        // The player fills the other's first slot with its own item; the other's cargo list must
        // then show slotState 1 on that slot.
        assertEquals(1, this.<HelpProcessRes>groke(cb -> GrokeEventDataManager.collectFriendItem(stage, theirs, theirs.slots[0], cb)).helpResult);
        assertEquals(1, other.call("c/groke_event/cargo/list", "{\"codes\":[\"" + other.code + "\"]}").path("cargos").path(0).path("slots").path(0).path("slotState").asInt());

        // Ranking: progress, results, the reward received once.
        assertEquals(1, this.<GrokeRankingUserRankRes>groke(cb -> GrokeEventDataManager.fetchMyRankProgress(stage, cb)).rank);
        // With the player's points alone, the player ranks first in progress and tops the first
        // 300 rankers.
        assertEquals(stage.gameData.coreData.code, this.<GrokeRankingRankersRes>groke(cb -> GrokeEventDataManager.fetchTop300RankersProgress(stage, cb)).rankers[0].code);
        assertNotNull(this.<GrokeRankingRankersRes>groke(cb -> GrokeEventDataManager.fetchFriendsRankingPointsProgress(stage, cb)));
        assertNotNull(this.<GrokeEventBorderRankersRes>groke(cb -> GrokeEventDataManager.fetchBorderRankersProgress(stage, cb)));
        // The result must carry the same points as the session's event and show no reward received
        // yet.
        GrokeRankingUserResultRes result = groke(cb -> GrokeEventDataManager.fetchMyRankResult(stage, cb));
        assertEquals(stage.gameData.sessionData.grokeEvent.point, result.point);
        assertFalse(result.received);
        // Receiving the reward flips the received flag that the next fetch reports.
        assertNotNull(this.<GrokeEventReceiveRes>groke(cb -> GrokeEventDataManager.receiveRankingReward(stage, stage.gameData.sessionData.grokeEvent.id, cb)));
        assertTrue(this.<GrokeRankingUserResultRes>groke(cb -> GrokeEventDataManager.fetchMyRankResult(stage, cb)).received);
    }

    /**
     * The event windows shown at start: each tab, the ranking list's sort arrows and the groke
     * window's ship button lie on top under the finger as each tab is tapped in turn.
     */
    private void eventWindowTakesTaps(SceneObject popup) throws InterruptedException {
        // Only the ranking and groke windows are checked; other start popups pass through
        // untouched.
        if (!(popup instanceof RankingEventScene) && !(popup instanceof GrokeEventScene)) {
            return;
        }
        RootStage stage = host.stage();
        for (CommonSmallButton tab : Ui.all(popup, CommonSmallButton.class)) {
            // Both events' TabButton classes are accepted, since either window may be open.
            if (tab instanceof com.quatera.moo.scene.ranking.TabButton || tab instanceof com.quatera.moo.scene.grokeevent.TabButton) {
                assertTrue("tab under the finger", underFinger(stage, tab));
                Ui.tap(stage, tab);
                // With a condition that never holds, until runs exactly 60 frames, giving the tab
                // time to switch before its controls are hit-tested.
                until(60, () -> false);
                // Each sort arrow and each main tab button that is shown, by its whole ancestry,
                // must be the first thing hit at its centre.
                for (Actor control : Ui.all(popup, Actor.class)) {
                    if ((control instanceof ArrowButton || control instanceof CommonButton && control.getClass().getEnclosingClass() == MainTabContent.class)
                            && control.ancestorsVisible()) {
                        assertTrue(control + " under the finger", underFinger(stage, control));
                    }
                }
            }
        }
    }

    /** No opening blocks input and nothing on the popups moves but their endless pulses. */
    private static boolean settled(RootStage stage) {
        // Repeating actions are ignored, because endless pulses never end and would keep the
        // screen from ever counting as still.
        return !stage.blockLayer.isVisible() && Ui.all(stage.popupLayer, Actor.class).stream()
                .allMatch(actor -> !actor.getActions().select(action -> !(action instanceof RepeatAction)).iterator().hasNext());
    }

    /**
     * The actor's centre is turned into stage coordinates and hit-tested for touchable actors;
     * libGDX isDescendantOf also holds for the actor itself, so a hit on it or on any of its
     * children counts.
     */
    private static boolean underFinger(RootStage stage, Actor actor) {
        Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Actor hit = stage.hit(at.x, at.y, true);
        return hit != null && hit.isDescendantOf(actor);
    }

    /** Taps the farm's menu and, once it has slid in, its button at the given place (0: the inbox, 4: the friends screen). */
    private void tapMenu(FarmScene farm, int place) throws InterruptedException {
        // The menu counts only once on top, visible and settled, so the button tap does not land
        // while it is still sliding in.
        RootStage stage = host.stage();
        Ui.tap(stage, farm.iconLayer.menuButton);
        assertTrue("menu", until(600, () -> top(stage.popupLayer) instanceof MenuScene && top(stage.popupLayer).isVisible() && settled(stage)));
        // The menu's square buttons, those nested in MenuScene, are counted in child order, and
        // place skips that many.
        Ui.tap(stage, Ui.all(stage.popupLayer, SquareButton.class).stream().filter(b -> b.getClass().getEnclosingClass() == MenuScene.class).skip(place).findFirst().get());
    }

    /** Lot by taps: a draw with rubies and one with a ticket each show their result, which closes back to the lot. */
    private void lotByTaps(FarmScene farm) throws InterruptedException {
        RootStage stage = host.stage();
        // One ticket is given so the ticket draw below can run and so the roulette story, which
        // the first opening with a ticket starts, runs here.
        stage.gameData.coreData.roulette_ticket = 1;
        // The lot list counts as open once a lot cell (a button nested in RouletteGroup) appears
        // with no block layer over it.
        Ui.tap(stage, farm.iconLayer.farmIconLayer.limitedButton);
        assertTrue("lots", until(600, () -> Ui.all(stage.popupLayer, CommonButton.class).stream().anyMatch(EventsTest::lotCell)
                && !stage.blockLayer.isVisible()));
        // The first opening with a ticket runs the roulette story (20) to its end by a tap on its text.
        followStory(farm, 20);
        // The first lot cell opens that lot's scene.
        Ui.tap(stage, Ui.all(stage.popupLayer, CommonButton.class).stream().filter(EventsTest::lotCell).findFirst().get());
        assertTrue("lot", until(600, () -> !Ui.all(stage.popupLayer, LimitedLotScene.class).isEmpty() && !stage.blockLayer.isVisible()));
        LimitedLotScene lot = Ui.all(stage.popupLayer, LimitedLotScene.class).get(0);
        // The ruby draw and the ticket draw run through the same steps: button, confirm OK,
        // result, close.
        for (Class<? extends Actor> draw : List.of(RouletteButtonSingle.class, RouletteButtonTicket.class)) {
            Ui.tap(stage, Ui.all(lot, draw).get(0));
            assertTrue("confirm", until(300, () -> !Ui.all(lot, RouletteConfirmDialog.class).isEmpty() && !stage.blockLayer.isVisible()));
            Ui.tap(stage, Ui.all(lot, RouletteConfirmDialog.class).get(0).okButton);
            // A scale of exactly 1 means the result window has finished growing in, so its close
            // button sits where it will be hit.
            assertTrue("result", until(900, () -> Ui.all(lot, RouletteResultWindow.class).stream().anyMatch(w -> w.isVisible() && w.getScaleX() == 1)));
            RouletteResultWindow result = Ui.all(lot, RouletteResultWindow.class).get(0);
            // A fixed 120-frame pause before closing; the wait below then needs the result gone
            // and the roulette stopped, with the lot still open.
            until(120, () -> false);
            Ui.tap(stage, Ui.all(result, CloseButton.class).get(0));
            assertTrue("back to the lot", until(300, () -> result.getStage() == null && !lot.isRouletteStarted() && lot.getStage() != null));
        }
        // The lot list is then the top popup; closing it and waiting for it to leave the stage
        // returns to the farm.
        SceneObject lots = (SceneObject) top(stage.popupLayer);
        lots.closeScene();
        assertTrue(until(300, () -> lots.getStage() == null));
    }

    @Test
    public void theLimitedStoryRunsAtLevelSevenByTaps() throws Exception {
        host = new GameStart.Host();
        FarmScene farm = startAtLevel(6);
        RootStage stage = host.stage();
        closeStartPopups();
        // Level 7 starts the limited story (6): its text, the lot button, the lot, a draw and each close, as its arrow points.
        stage.gameData.coreData.xp = 60;
        // Setting 60 xp and running the level check raises a level-6 player to level 7, as the
        // test's name and comment state.
        farm.addAction(farm.mainStatus.checkLvUpAction());
        // The level-up screen counts as shown only once its receive button is the first thing hit
        // at its centre.
        assertTrue("level up", until(900, () -> Ui.all(stage.popupLayer, ReceiveButton.class).stream().anyMatch(b -> underFinger(stage, b))));
        Ui.tap(stage, Ui.all(stage.popupLayer, ReceiveButton.class).get(0));
        followStory(farm, 6);
        // The story must end with no popup left and the farm scroll accepting touches again.
        assertTrue("limited story ended on the farm", until(300, () -> top(stage.popupLayer) == null && farm.scroll.isTouchable()));
    }

    /** Follows a story to its end as a player does: taps its text, and each button its arrow points at once on top. */
    private void followStory(FarmScene farm, int story) throws InterruptedException {
        // tapped remembers the last pointed button so a round does not tap it again while the
        // story is still moving on from it.
        RootStage stage = host.stage();
        AtomicReference<Actor> tapped = new AtomicReference<>();
        // A story ends only when its progress reads 100 and the story manager has stopped;
        // progress alone could reach 100 while its last step is still running.
        BooleanSupplier ended = () -> UserDataManager.getStoryProgress(stage.gameData, story) == 100 && !farm.storyManager.isActive();
        BooleanSupplier text = () -> !Ui.all(stage.helpLayer, TutorialMessageWindow.class).isEmpty();
        // No pointed button when there is no arrow, when the arrow or one of its ancestors is
        // hidden, or when it is off the stage; otherwise it is the nearest AbstractButton above
        // the arrow.
        Supplier<AbstractButton> pointed = () -> farm.storyManager.currentArrow == null || !farm.storyManager.currentArrow.ancestorsVisible()
                || farm.storyManager.currentArrow.getStage() == null ? null : farm.storyManager.currentArrow.firstAscendant(AbstractButton.class);
        // Each round waits for the end, a text window, or a new pointed button under the finger
        // with nothing blocking; if none comes within 900 frames the story is taken to be stuck
        // and the test fails with its number.
        while (!ended.getAsBoolean()) {
            assertTrue("story " + story + " waits for a tap", until(900, () -> ended.getAsBoolean() || text.getAsBoolean()
                    || !stage.blockLayer.isVisible() && pointed.get() != null && pointed.get() != tapped.get() && underFinger(stage, pointed.get())));
            // Text comes first: the window is tapped frame after frame until it leaves the stage,
            // since one tap may only finish the text without closing it.
            if (text.getAsBoolean()) {
                TutorialMessageWindow window = Ui.all(stage.helpLayer, TutorialMessageWindow.class).get(0);
                until(300, () -> {
                    if (window.getStage() != null) {
                        Ui.tap(stage, window);
                    }
                    return window.getStage() == null;
                });
            } else if (!ended.getAsBoolean()) {
                // A button is tapped only when no text shows and the story has not ended, so a
                // story that ends during the wait is left alone.
                tapped.set(pointed.get());
                Ui.tap(stage, tapped.get());
            }
        }
    }

    /**
     * getEnclosingClass is null for a top-level class, which is why the null check precedes the
     * name comparison.
     */
    private static boolean lotCell(CommonButton button) {
        Class<?> in = button.getClass().getEnclosingClass();
        return in != null && in.getSimpleName().equals("RouletteGroup");
    }

    @Test
    public void theEventsGoalsPayIntoTheInboxAfterATravel() throws Exception {
        host = start("event", false);
        FarmScene farm = startAtLevel(5);
        RootStage stage = host.stage();
        assertTrue("event shown at start", closeStartPopups().contains(EventScene.class));
        // The crops and food the travels ask for, as the fields and kitchens give them.
        for (int type : new int[]{com.quatera.moo.entity.staticdata.Item.ItemType.CROP, com.quatera.moo.entity.staticdata.Item.ItemType.FOOD}) {
            // Fifty of every crop and food item are added, so any destination's request can be
            // met.
            ItemHolder.INSTANCE.findByType(type).forEach(item -> WarehouseManager.addWarehouse(stage.gameData, item.id, 50, ApiCause.CauseType.HARVEST));
        }
        // A travel to the destination the event sits on.
        Ui.tap(stage, farm.iconLayer.farmIconLayer.travelButton);
        // The travel screen must be on top with no block layer before its window is read.
        assertTrue("travel", until(300, () -> top(stage.popupLayer) instanceof TravelScene && !stage.blockLayer.isVisible()));
        TravelScene travel = (TravelScene) top(stage.popupLayer);
        TravelWindow window = Ui.all(travel, TravelWindow.class).get(0);
        assertTrue(until(300, window::isReady));
        // The destination is picked by the index the save keeps for the event; the fixed 30-frame
        // pause lets the choice take before execute.
        Ui.tap(stage, Ui.all(travel, TravelDestination.class).get(stage.gameData.userData.travel_data.event_index));
        until(30, () -> false);
        Ui.tap(stage, window.executeButton);
        // The found item and the result, each left with the back key; then the event's screen
        // fills its meter and hands each goal reached, each received with the back key.
        List<Class<?>> shown = new ArrayList<>();
        // The receive dialog is recognised by its simple class name, matched on every open popup.
        BooleanSupplier receiving = () -> Ui.all(stage.popupLayer, SceneObject.class).stream().anyMatch(dialog -> dialog.getClass().getSimpleName().equals("ReceiveDialog"));
        // At most ten backs; each needs a popup on top with no block layer within 900 frames, and
        // the loop ends as soon as none comes.
        for (int back = 0; back < 10 && until(900, () -> top(stage.popupLayer) != null && !stage.blockLayer.isVisible()); back++) {
            // This wait may end without a receive dialog; together with the next fixed 60 frames
            // it only leaves time for the goals' dialogs to appear before the popups are recorded.
            until(180, receiving);
            until(60, () -> false);
            // Every open popup's type is recorded before the back, so EventScene is caught even
            // when it sits under another popup.
            Ui.all(stage.popupLayer, SceneObject.class).forEach(scene -> shown.add(scene.getClass()));
            // The back key closes the top popup, as it does for the found item, the result and
            // each goal reward.
            stage.back();
        }
        assertTrue("event shown after the travel: " + shown, shown.contains(EventScene.class));
        assertTrue("back at the farm", top(stage.popupLayer) == null);
        // Exactly two inbox entries whose id starts with the event's prefix must exist after the
        // travel.
        assertTrue("goal rewards in the inbox", stage.gameData.userData.local_info_data.stream().filter(info -> info.id.startsWith("limit_eventId=event_1")).count() == 2);
    }

    /** Starts the game with the stand-in running the given event, or its results. */
    private static GameStart.Host start(String event, boolean results) throws Exception {
        // The properties are read while the host is constructed, because they are cleared as soon
        // as the constructor returns.
        System.setProperty("event", event);
        // The results property is only set when results is true; its presence is what asks for
        // results.
        if (results) {
            System.setProperty("eventResults", "");
        }
        // Both properties are cleared in finally, so later hosts in the same JVM start without
        // them, even when construction throws.
        try {
            return new GameStart.Host();
        } finally {
            System.clearProperty("event");
            System.clearProperty("eventResults");
        }
    }

    /** Another player on the stand-in, whose device speaks the game's protocol. */
    private static final class OtherPlayer {
        /**
         * The server's base address, to which each request's path is appended after a slash.
         */
        private final String address;
        final String code;
        /**
         * Null until the constructor has begun a session; post sends encrypted bodies only once it
         * is set.
         */
        private String session;
        private byte[] key;

        /**
         * Both opening posts run with no session, so they go out only deflated; the code from the
         * first identifies the user in the second.
         */
        OtherPlayer(String address) throws Exception {
            this.address = address;
            code = post("x/user/begin", "{}").path("code").asText();
            JsonNode begun = post("x/user/session", "{\"code\":\"" + code + "\"}");
            session = begun.path("sessionId").asText();
            // Jackson's binaryValue decodes the key sent as base64 text into the bytes used for
            // AES.
            key = begun.path("cryptoKey").binaryValue();
        }

        /**
         * Requests are zlib-deflated; within a session they are also encrypted with AES-CFB under
         * the current key, and replies go the opposite way: decrypted first, then inflated.
         */
        private JsonNode post(String path, String json) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(address + "/" + path).openConnection();
            connection.setDoOutput(true);
            // The session header is sent only within a session, matching the encryption chosen
            // below.
            if (session != null) {
                connection.setRequestProperty("sessionId", session);
            }
            byte[] body = ZlibUtils.deflate(json.getBytes(StandardCharsets.UTF_8));
            connection.getOutputStream().write(session == null ? body : CryptoUtil.encryptByAesCfbNoPadding(body, key));
            byte[] reply = connection.getInputStream().readAllBytes();
            // A new ObjectMapper is built for every reply; the result is the parsed JSON tree.
            return new ObjectMapper().readTree(ZlibUtils.inflate(session == null ? reply : CryptoUtil.decryptByAesCfbNoPadding(reply, key)));
        }

        /** A call in the player's session, which each reply renews. */
        JsonNode call(String path, String json) throws Exception {
            // post alone keeps the old session and key; call takes both from the reply, so each
            // following call uses what the last reply handed out.
            JsonNode reply = post(path, json);
            session = reply.path("sessionId").asText();
            key = reply.path("cryptoKey").binaryValue();
            return reply;
        }
    }

    /**
     * Runs the first start to the farm, then starts again as a player of the given level: taps
     * the title, the download's OK and its end, each once the screen is still.
     */
    private FarmScene startAtLevel(int level) throws InterruptedException {
        // Waits for the first start's farm, so the level written below goes into the data loaded
        // for it.
        farm();
        host.stage().gameData.coreData.lv = level;
        // Going back to the title restarts with the data just changed; Ui.title then takes the
        // host through the title screen.
        host.stage().goToTitle();
        Ui.title(host);
        // Three taps in screen coordinates, each spent in order once the screen has stood still.
        List<String> taps = new ArrayList<>(List.of("640,360", "640,580", "1180,620"));
        String shown = "";
        int still = 0;
        // The loop ends when the farm is on top, even with taps left, or when every tap has been
        // spent.
        while (!taps.isEmpty() && !(top(host.stage().rootLayer) instanceof FarmScene)) {
            host.step();
            Thread.sleep(16);
            // The screen is described by the tops of the root and popup layers together; any
            // change resets the still count.
            String now = GameStart.Host.top(host.stage().rootLayer) + GameStart.Host.top(host.stage().popupLayer);
            if (!now.equals(shown)) {
                shown = now;
                still = 0;
            } else if (++still > 200) {
                // After more than 200 unchanged frames (about 3.2 s with the 16 ms sleep) the next
                // tap is taken from the list and sent.
                String[] point = taps.remove(0).split(",");
                host.tap(Integer.parseInt(point[0]), Integer.parseInt(point[1]));
                still = 0;
            }
        }
        // farm() waits again, covering the case where the loop ended by spending every tap before
        // the farm appeared.
        FarmScene farm = farm();
        assertEquals(level, host.stage().gameData.coreData.lv);
        return farm;
    }

    /** Calls and waits for a pair of success and failure runnables setting true or false. */
    private boolean done(java.util.function.Consumer<AtomicReference<Boolean>> start) throws InterruptedException {
        // Null until a runnable sets it; with no answer within 1800 frames the assertion fails
        // before the unboxing below.
        AtomicReference<Boolean> ok = new AtomicReference<>();
        start.accept(ok);
        assertTrue("answered", until(1800, () -> ok.get() != null));
        return ok.get();
    }

    /** Calls and waits for a GrokeEventDataManager callback; fails on its error. */
    @SuppressWarnings("unchecked")
    private <T> T groke(Start<GrokeEventDataManager.Callback<T>> start) throws InterruptedException {
        // Holds the value or the "error" marker; a success that delivers null leaves the box
        // empty, so the wait times out and fails.
        AtomicReference<Object> box = new AtomicReference<>();
        start.call(new GrokeEventDataManager.Callback<T>() {
            public void onSuccess(T value) {
                box.set(value);
            }

            public void onError() {
                box.set("error");
            }
        });
        // Up to 1800 frames of 16 ms, then any answer other than the marker is returned by an
        // unchecked cast to T.
        assertTrue("answered", until(1800, () -> box.get() != null));
        assertFalse("call failed", "error".equals(box.get()));
        return (T) box.get();
    }

    /**
     * Lets each test's lambda hand the helper's own callback to the manager call it starts.
     */
    private interface Start<C> {
        void call(C callback);
    }

    /** Calls and waits for a RankingEventManager callback: its value, or "error". */
    @SuppressWarnings("unchecked")
    private <T> T ranking(Start<RankingEventManager.Callback<T>> start) throws InterruptedException {
        // Delegates the waiting to call and only adds the failure check, so refused calls can go
        // through call instead.
        Object result = call(start);
        assertFalse("call failed", "error".equals(result));
        return (T) result;
    }

    /**
     * Returns the raw answer, the value or the "error" marker, without failing, so a test can
     * assert that a call is refused.
     */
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

    /**
     * Same waiting scheme as the other helpers: the items on success, the marker on failure, and a
     * failed draw fails the test.
     */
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

    /**
     * Waits up to 7200 frames for the stage, a FarmScene on top of the root layer, and its icon
     * layer, which tests read as soon as this returns.
     */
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
        // Passing no stop type means no popup matches it, so every closable start popup is closed.
        List<Class<?>> shown = new ArrayList<>();
        closeStartPopupsUntil(null, shown);
        return shown;
    }

    /** Closes the start's popups as closeStartPopups does, up to one of the given type, left open. */
    private SceneObject closeStartPopupsUntil(Class<?> stop, List<Class<?>> shown) throws InterruptedException {
        // Each round waits up to 300 frames for a closable popup and ends the loop once none
        // comes.
        while (until(300, () -> closable() != null)) {
            // A fixed 60-frame pause lets a popup finish opening; the popup is then looked up
            // again, since the top may have changed meanwhile, and a null skips to the next wait.
            until(60, () -> false);
            SceneObject popup = closable();
            if (popup == null) {
                continue;
            }
            Class<?> type = popup.getClass();
            // Anonymous subclasses are walked up to their first named superclass, so shown and the
            // stop comparison use the named type.
            while (type.isAnonymousClass()) {
                type = type.getSuperclass();
            }
            shown.add(type);
            if (type == stop) {
                return popup;
            }
            // The event windows have their tabs and buttons hit-tested before they close.
            eventWindowTakesTaps(popup);
            popup.closeScene();
            // Each popup must leave the stage within 300 frames before the next is looked for.
            assertTrue(until(300, () -> popup.getStage() == null));
        }
        return null;
    }

    /** The innermost popup open and still, unless it is a list that closes when its dialogs do. */
    private SceneObject closable() {
        // Nothing counts as closable while the top of the popup layer is not a scene or the block
        // layer shows.
        if (!(top(host.stage().popupLayer) instanceof SceneObject) || host.stage().blockLayer.isVisible()) {
            return null;
        }
        List<SceneObject> open = Ui.all(host.stage().popupLayer, SceneObject.class);
        // The last SceneObject that Ui.all returns is taken as the innermost popup.
        SceneObject popup = open.get(open.size() - 1);
        // The limited package list yields null, which ends closeStartPopupsUntil's wait when it is
        // the popup found here.
        return popup instanceof LimitedTimePackagesScene ? null : popup;
    }

    /**
     * In a scene2d group the last child is drawn last, so it is the top one; an empty layer gives
     * null.
     */
    private static Actor top(com.badlogic.gdx.scenes.scene2d.Group layer) {
        return layer.getChildren().size == 0 ? null : layer.getChildren().peek();
    }

    /** Draws frames until the condition holds (at most the given number). */
    private boolean until(int frames, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each frame, so one that already holds costs no frames;
        // with a condition that never holds, exactly the given number of frames is drawn.
        for (int i = 0; i < frames && !condition.getAsBoolean(); i++) {
            host.step();
            Thread.sleep(16);
        }
        // The final check is returned, so the caller learns whether the condition came true within
        // the limit.
        return condition.getAsBoolean();
    }
}
