/*
 * Drives the running game under Robolectric through jobs started from the farm and checks their
 * effects on game data, on the server's user record, on recorded request paths and on the popup
 * layer. The @Before method loads static rows into the holder singletons and the @After method
 * clears them, while each test builds a fresh host through farm(). Helpers tap area boards after
 * scrolling them into view, accept two-button confirmations, buy in the expansion item shop and
 * close the topmost popup. Each helper waits with Ui.until until the scene graph shows the
 * expected change.
 */
package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.dialog.TwoButtonDialog;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.staticdata.ExpansionHolder;
import com.quatera.moo.entity.staticdata.IslandAreaHolder;
import com.quatera.moo.entity.staticdata.IslandTreasureHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.TestStaticData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.expansionshop.ExpansionItem;
import com.quatera.moo.scene.expansionshop.ExpansionItemShopConfirmDialog;
import com.quatera.moo.scene.expansionshop.ExpansionItemShopScene;
import com.quatera.moo.scene.expansionshop.ExpansionItemShopSuccessDialog;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandScene;
import com.quatera.moo.scene.levelup.LevelUpScene;
import com.quatera.moo.scene.nyoroisland.treasure.TreasureListScene;
import com.quatera.moo.scene.transfer.TransferManager;
import com.quatera.moo.server.GameServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs run from the farm after the README's start: the model-change calls, the farm's periodic save,
 * land expansion from the valley's and the island's boards with items from the expansion item
 * shop, the island's treasure list, a level-up's receive and a rewarded video with no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmActionsTest {
    /**
     * Set anew by farm() at the start of each test; every helper reads its stage or steps its
     * frames, so the helpers work only after farm() has run.
     */
    private GameStart.Host host;

    @Before
    public void rows() throws Exception {
        // The rows these jobs read (items 51, 52; expansion 1, 2; island areas 1-3; levels 1-3).
        TestStaticData.load(ItemHolder.INSTANCE, "[{\"id\":1,\"item_type\":7},{\"id\":2,\"item_type\":8}," + item(51) + "," + item(52) + "]");
        // Expansion 1 has no prerequisite and needs one item 51; expansion 2 names expansion 1 as
        // required and needs one item 52, which is what makes the first tap on board 2 open
        // nothing.
        TestStaticData.load(ExpansionHolder.INSTANCE, "["
                + "{\"id\":1,\"unlocked_lv\":1,\"start_xy_position\":[0,0],\"end_xy_position\":[9,9],\"board_position\":[5,5],"
                + "\"required_item1_id\":51,\"required_item1_number\":1},"
                + "{\"id\":2,\"unlocked_lv\":1,\"required_expansion_id\":1,\"start_xy_position\":[10,0],\"end_xy_position\":[19,9],"
                + "\"board_position\":[15,5],\"required_item1_id\":52,\"required_item1_number\":1}]");
        // Island area 1 is the initial area and has no board; area 2 needs one item 52; area 3
        // requires expansion 2 and needs one item 51, which is gone by the time it is tapped.
        TestStaticData.load(IslandAreaHolder.INSTANCE, "["
                + "{\"id\":1,\"start_xy_position\":[60,50],\"end_xy_position\":[89,79],\"initial_area_flag\":1},"
                + "{\"id\":2,\"start_xy_position\":[90,50],\"end_xy_position\":[109,79],\"board_position\":[92,52],"
                + "\"required_item1_id\":52,\"required_item1_number\":1},"
                + "{\"id\":3,\"required_expansion_id\":[2],\"start_xy_position\":[60,80],\"end_xy_position\":[89,99],"
                + "\"board_position\":[62,82],\"required_item1_id\":51,\"required_item1_number\":1}]");
        // One treasure in island area 1 and one in area 2, each numbered by its id.
        TestStaticData.load(IslandTreasureHolder.INSTANCE, "[" + treasure(1, 1) + "," + treasure(2, 2) + "]");
        // Level 2 needs 10 xp and gives 1 ruby, level 3 needs 30, so the second test's xp of 10
        // reaches exactly level 2.
        TestStaticData.load(LevelHolder.INSTANCE, "[{\"id\":1},{\"id\":2,\"required_xp\":10,\"given_ruby\":1},{\"id\":3,\"required_xp\":30}]");
    }

    private static String item(int id) {
        // Every "ID" in the template is replaced, then single quotes become double quotes so the
        // JSON is valid; item(51) gives id 51, type 5 and "item_name51" in every name field.
        return ("{'id':ID,'item_type':5,'name_ja':'item_nameID','name_en':'item_nameID','name_zh_tw':'item_nameID',"
                + "'name_th':'item_nameID','description_ja':'item_textID','description_en':'item_textID',"
                + "'description_zh_tw':'item_textID','description_th':'item_textID'}").replace("ID", String.valueOf(id)).replace('\'', '"');
    }

    private static String treasure(int id, int area) {
        // Same template scheme: treasure_number equals the id and the area is spliced in as a
        // number, so treasure(2, 2) gives id 2, number 2, "island_treasure_name2" and area 2.
        return ("{'id':ID,'treasure_number':ID,'able_flag':1,'treasure_name_jp':'island_treasure_nameID','treasure_name_en':"
                + "'island_treasure_nameID','treasure_name_zh_tw':'island_treasure_nameID','treasure_name_th':'island_treasure_nameID',"
                + "'treasure_area':" + area + "}").replace("ID", String.valueOf(id)).replace('\'', '"');
    }

    @After
    public void clearRows() throws Exception {
        // Clears the same five holders rows() fills, so these singletons hold no rows from this
        // class after each test.
        TestStaticData.clear(ItemHolder.INSTANCE, ExpansionHolder.INSTANCE, IslandAreaHolder.INSTANCE, IslandTreasureHolder.INSTANCE,
                LevelHolder.INSTANCE);
    }

    @Test
    public void modelChangeSaveExpansionAndTreasureListRunFromTheFarm() throws Exception {
        FarmScene farm = farm();
        RootStage stage = host.stage();

        // Job: model change. Each call posts to its ApiConstants path (the answers are the stand-in's).
        List<String> paths = recordPaths();
        // Each call adds either its result or its status code, so the list's size counts finished
        // calls whether they succeeded or failed.
        List<Object> ends = new ArrayList<>();
        TransferManager.TransferCallback<Object> end = new TransferManager.TransferCallback<Object>() {
            @Override public void onSuccess(Object result) { ends.add(result); }
            @Override public void onFailure(int statusCode, byte[] body) { ends.add(statusCode); }
        };
        // cast lets the one Object-typed callback serve calls whose callback result types differ.
        TransferManager.confirmTokenStatus(stage, cast(end));
        TransferManager.issueToken(stage, cast(end));
        TransferManager.cancelToken(stage, cast(end));
        // The player's own code from local save data is passed as the code to change to.
        TransferManager.changeMachine(stage, stage.gameData.localSaveData.code, "AAAAAA", cast(end));
        Ui.until(host, "the four model-change calls end", () -> ends.size() == 4);
        for (String path : new String[]{ApiConstants.API_URL_MODEL_CHANGE_CONFIRM, ApiConstants.API_URL_MODEL_CHANGE,
                ApiConstants.API_URL_MODEL_CHANGE_CANCEL, ApiConstants.API_URL_MODEL_CHANGE_COMPLETE}) {
            // recordPaths strips scheme and host from each URL, so each constant is checked with a
            // leading slash.
            assertTrue(path + " in " + paths, paths.contains("/" + path));
        }

        // Job: valley expansion. Area 2 needs area 1 first: its board opens nothing.
        stage.gameData.coreData.warehouse.put(51, 1);
        // One item 51 is stocked before either tap, so board 2's silence can come only from
        // expansion 1 not being open yet.
        tapBoard(farm.farmLayer.expansionLayer, 2);
        // 500 frames leave time for any dialog to appear before the empty popup layer is asserted.
        Ui.frames(host, 500);
        assertEquals(0, stage.popupLayer.getChildren().size);
        tapBoard(farm.farmLayer.expansionLayer, 1);
        confirm();
        assertTrue(stage.gameData.coreData.expansion.contains(1));
        // Opening expansion 1 used up the only item 51.
        assertEquals(0, WarehouseManager.getWarehouse(stage.gameData, 51));

        // Job: the save reaches the stand-in within updateIntervalSec, with no pause.
        GameServer.User user = host.server.users.get(stage.gameData.localSaveData.code);
        // The limit is the save interval plus a 5-second margin, in milliseconds; an interval of
        // 60 gives 65000 ms.
        long deadline = System.currentTimeMillis() + (stage.gameData.sessionData.updateIntervalSec + 5) * 1000L;
        // Polls the server-side record every 200 frames until expansion 1 shows up or the deadline
        // passes; the assertion below reports which.
        while (!user.coreData.expansion.contains(1) && System.currentTimeMillis() < deadline) {
            Ui.frames(host, 200);
        }
        assertTrue("expansion 1 saved", user.coreData.expansion.contains(1));

        // Job: two items 52 bought in the expansion item shop open valley area 2 and island area 2.
        stage.gameData.coreData.shell = 1000;
        // Each purchase is confirmed and waited on until its success dialog, so a refused purchase
        // stalls inside this helper.
        buyInExpansionItemShop(farm, 52, 2);
        assertEquals(2, WarehouseManager.getWarehouse(stage.gameData, 52));
        tapBoard(farm.farmLayer.expansionLayer, 2);
        confirm();
        assertTrue(stage.gameData.coreData.expansion.contains(2));

        farm.showNyoroIsland();
        // Waits until the island scene exists, is on the stage and the fade layer is hidden, so
        // the board taps land after the transition.
        Ui.until(host, "island", () -> farm.nyoroIslandScene != null && farm.nyoroIslandScene.getStage() != null
                && !stage.fadeLayer.isVisible());
        NyoroIslandScene island = farm.nyoroIslandScene;
        Group islandBoards = island.nyoroIslandLayer.expansionLayer;
        tapBoard(islandBoards, 2);
        confirm();
        assertTrue(stage.gameData.coreData.island_expansion.contains(2));
        // Item 52 goes from 2 to 1 with valley area 2 and to 0 with island area 2.
        assertEquals(0, WarehouseManager.getWarehouse(stage.gameData, 52));
        // Area 3's item (51) is short: the game offers it for rubies.
        tapBoard(islandBoards, 3);
        // Item 51 is at 0 since expansion 1, so tapping board 3 brings up the short-item dialog.
        Ui.until(host, "short item dialog", () -> top(stage.popupLayer) instanceof ShortItemDialog);
        close(stage);
        // Closing the dialog without buying leaves area 3 unopened.
        assertFalse(stage.gameData.coreData.island_expansion.contains(3));

        // Job: the island's barometer box opens the treasure list.
        island.treasureCountDisplay.onClick();
        Ui.until(host, "treasure list", () -> top(stage.popupLayer) instanceof TreasureListScene);
        close(stage);
    }

    @Test
    public void rewardedVideoWithNoAdAndLevelUpReceiveEndOnTheFarm() throws Exception {
        FarmScene farm = farm();
        RootStage stage = host.stage();

        // Job: a rewarded video with no ad (travel reload) takes the game's no-ad path, granting nothing
        // (first, while the save it sends before the video holds nothing the stand-in refuses).
        List<String> calls = new ArrayList<>();
        CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST.playVideo(stage, farm,
                new CountLimitedRewardVideoManager.CountLimitedRewardVideoCallback() {
                    @Override public void onClientSideSuccess(Constants.VideoHistoryConstants.MediaType mediaType) { calls.add("reward"); }
                    @Override public void didDismissRewardedVideoSuccessfully(Constants.VideoHistoryConstants.MediaType mediaType) { calls.add("reward"); }
                    @Override public void didFailToLoadRewardedVideo() { calls.add("no ad"); }
                });
        // Waits for a callback and for the loading layer to hide; the extra 500 frames give a late
        // reward callback time to show up before the exact list is asserted.
        Ui.until(host, "the video's end", () -> !calls.isEmpty() && !stage.loadingLayer.isVisible());
        Ui.frames(host, 500);
        assertEquals("[no ad]", calls.toString());
        // The farm is still the topmost scene of the root layer after the video ends.
        assertTrue(top(stage.rootLayer) instanceof FarmScene);

        // Job: a level-up's receive returns to the farm.
        stage.gameData.coreData.xp = 10;
        // The check runs as an action on the farm, so it takes effect over later frames rather
        // than at once.
        farm.addAction(farm.mainStatus.checkLvUpAction());
        Ui.until(host, "level up", () -> top(stage.popupLayer) instanceof LevelUpScene);
        LevelUpScene levelUp = (LevelUpScene) top(stage.popupLayer);
        // 3000 frames pass before the receive is run on the level-up scene.
        Ui.frames(host, 3000);
        levelUp.run();
        Ui.until(host, "farm after level up", () -> levelUp.getStage() == null);
        // Level 2 and not 3, since 10 xp is below level 3's 30.
        assertEquals(2, stage.gameData.coreData.lv);
        assertTrue(farm.getStage() != null);
    }

    /** Starts the game, waits for the farm and closes the popups it shows by itself. */
    private FarmScene farm() throws Exception {
        host = new GameStart.Host();
        return Ui.farm(host);
    }

    /** Taps the board of the given area where it is on the screen, as a finger does. */
    private void tapBoard(Group boards, int id) throws Exception {
        Actor board = null;
        // Keeps the last child whose user object has a public int field id equal to the given id;
        // reflection lets the same loop serve the valley's and the island's boards, whatever the
        // user object's class, and children with no user object are skipped.
        for (Actor actor : boards.getChildren()) {
            Object area = actor.getUserObject();
            if (area != null && area.getClass().getField("id").getInt(area) == id) {
                board = actor;
            }
        }
        assertTrue("board " + id, board != null);
        // The map is scrolled so that the board is in the middle of the screen.
        Actor pane = boards;
        // Walks up the parents to the nearest ScrollPane holding the boards.
        while (!(pane instanceof com.badlogic.gdx.scenes.scene2d.ui.ScrollPane)) {
            pane = pane.getParent();
        }
        com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scroll = (com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) pane;
        // Board centre, expressed in the coordinates of the pane's content.
        Vector2 p = board.localToActorCoordinates(scroll.getActor(), new Vector2(board.getWidth() / 2, board.getHeight() / 2));
        // The point is scaled by the content's scale, since the pane scrolls in scaled units; a
        // 1×1 area is centred both ways.
        scroll.scrollTo(p.x * scroll.getActor().getScaleX(), p.y * scroll.getActor().getScaleY(), 1, 1, true, true);
        // Jumps straight to the target instead of animating, and one frame lays out the new
        // position before the tap.
        scroll.updateVisualScroll();
        host.frame();
        Ui.tap(host.stage(), board);
    }

    /** Says yes to the confirmation on top. */
    private void confirm() throws Exception {
        RootStage stage = host.stage();
        // The wait message names whatever is on top, which shows up when the wait times out.
        Ui.until(host, "confirmation, not " + top(stage.popupLayer), () -> top(stage.popupLayer) instanceof TwoButtonDialog);
        Ui.idle(host);
        TwoButtonDialog dialog = (TwoButtonDialog) top(stage.popupLayer);
        // The first small button in the dialog is taken as its yes button.
        Ui.all(dialog, CommonSmallButton.class).get(0).onClick();
        Ui.until(host, "confirmation closed", () -> dialog.getStage() == null);
    }

    /** Opens the expansion item shop, buys the item (confirming each purchase) and closes the shop. */
    private void buyInExpansionItemShop(FarmScene farm, int itemId, int count) throws Exception {
        RootStage stage = host.stage();
        new ExpansionItemShopScene(stage, farm).showQueue();
        Ui.until(host, "expansion item shop", () -> top(stage.popupLayer) instanceof ExpansionItemShopScene);
        Ui.idle(host);
        ExpansionItemShopScene shop = (ExpansionItemShopScene) top(stage.popupLayer);
        for (int i = 0; i < count; i++) {
            // The shop lists the expansion items (type 5) in id order: 51, 52.
            Ui.all(shop, ExpansionItem.class).get(itemId - 51).onClick();
            Ui.until(host, "purchase confirmation", () -> !Ui.all(shop, ExpansionItemShopConfirmDialog.class).isEmpty());
            ExpansionItemShopConfirmDialog confirm = Ui.all(shop, ExpansionItemShopConfirmDialog.class).get(0);
            confirm.onSuccess();
            // Done when the confirmation has left the stage and a success dialog has appeared
            // inside the shop.
            Ui.until(host, "purchase done", () -> confirm.getStage() == null && !Ui.all(shop, ExpansionItemShopSuccessDialog.class).isEmpty());
            ExpansionItemShopSuccessDialog done = Ui.all(shop, ExpansionItemShopSuccessDialog.class).get(0);
            Ui.idle(host);
            done.closeScene();
            Ui.until(host, "success dialog closed", () -> done.getStage() == null);
        }
        // The shop is closed through close(), since it is the topmost popup again once the success
        // dialog is gone.
        close(stage);
    }

    /** Closes the scene on top of the popups as its close button does. */
    private void close(RootStage stage) throws Exception {
        Ui.idle(host);
        SceneObject scene = (SceneObject) top(stage.popupLayer);
        scene.closeScene();
        Ui.until(host, "closed", () -> scene.getStage() == null);
    }

    /** Records the path of every request the game sends from now on. */
    private static List<String> recordPaths() {
        // Synchronized so paths added by whichever thread sends a request and the test's reads do
        // not interleave.
        List<String> paths = java.util.Collections.synchronizedList(new ArrayList<>());
        // The previous Net is kept and every proxied call is forwarded to it, so requests still go
        // out and only sendHttpRequest is recorded.
        Net net = Gdx.net;
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendHttpRequest")) {
                // The regex removes the scheme, "://" and host part, leaving the path from its
                // first slash onward.
                paths.add(((Net.HttpRequest) args[0]).getUrl().replaceFirst("^[a-z]+://[^/]*", ""));
            }
            return method.invoke(net, args);
        });
        return paths;
    }

    @SuppressWarnings("unchecked")
    private static <T> TransferManager.TransferCallback<T> cast(TransferManager.TransferCallback<Object> callback) {
        // A direct cast between two parameterized callback types does not compile, so it goes
        // through the wildcard type; the cast is unchecked.
        return (TransferManager.TransferCallback<T>) (TransferManager.TransferCallback<?>) callback;
    }

    private static Actor top(Group layer) {
        SnapshotArray<Actor> children = layer.getChildren();
        // The last child is drawn on top; an empty layer gives null, so the instanceof checks in
        // the waits simply stay false.
        return children.size == 0 ? null : children.peek();
    }
}
