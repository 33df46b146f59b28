package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TutorialHelpScene;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.entity.BingoQuestData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.IslandTreasureHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.IslandTreasureManager;
import com.quatera.moo.logic.NyoroShipPassengersManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.layout.Spot;
import com.quatera.moo.scene.bingo.BingoQuestClearScene;
import com.quatera.moo.scene.bingo.BingoQuestComponent;
import com.quatera.moo.scene.bingo.BingoRewardContent;
import com.quatera.moo.scene.bingo.BingoScene;
import com.quatera.moo.scene.adventure.layout.NyoroIslandQuestChara;
import com.quatera.moo.scene.bingo.BingoSheetContent;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.collection.component.award.AwardItem;
import com.quatera.moo.scene.collection.component.reward.RewardScene;
import com.quatera.moo.scene.collection.layout.CollectionTab;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeDecoObject;
import com.quatera.moo.scene.home_create.HomeCreateCharaUnlockWindow;
import com.quatera.moo.scene.home_create.HomeCreateCompleteWindow;
import com.quatera.moo.scene.home_create.HomeCreateLevelUpWindow;
import com.quatera.moo.scene.home_create.HomeCreateScene;
import com.quatera.moo.scene.home_create.HomeCreateSkillUpWindow;
import com.quatera.moo.scene.home_create.layout.HomeCreateButton;
import com.quatera.moo.scene.home_create.layout.HomeCreateCategory;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandScene;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroIslandBgLayer;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroIslandExpansionLayer;
import com.quatera.moo.scene.home_limited.CoordinatePackConfirmDialog;
import com.quatera.moo.scene.home_limited.CoordinatePackResultDialog;
import com.quatera.moo.scene.home_limited.CoordinatePackScene;
import com.quatera.moo.scene.home_limited.layout.Cell;
import com.quatera.moo.scene.home_storage.layout.HomeStorageDeco;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.PartyWindowScene;
import com.quatera.moo.scene.party.candidate.CandidateChara;
import com.quatera.moo.scene.party.table.Location;
import com.quatera.moo.scene.party.window.PartyWindow;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.scene.home_storage.HomeStorageScene;
import com.quatera.moo.scene.levelup.script.LevelUpStoryDispatcher;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.menu.SubMenuScene;
import com.quatera.moo.scene.nyoroisland.treasure.TreasureListScene;
import com.quatera.moo.scene.shop.ShopItem;
import com.quatera.moo.scene.shop.ShopScene;
import com.quatera.moo.scene.shop.ShopTab;
import com.quatera.moo.scene.shop.model.ShopTabModel;
import com.quatera.moo.scene.travel.TravelScene;
import com.quatera.moo.scene.squareshop.SdecoTicketExchangeScene;
import com.quatera.moo.scene.squareshop.SquareShopScene;
import com.quatera.moo.scene.squareshop.component.exchange.SdecoTicketExchangeListItem;
import com.quatera.moo.scene.squareshop.component.exchange.SdecoTicketExchangeTargetDecoStatus;
import com.quatera.moo.component.dialog.YesNoDialog;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.info.layout.InfoModelAdapter;
import com.quatera.moo.scene.info.layout.MultipleReceiveButton;
import com.quatera.moo.scene.info.layout.MultipleReceiveDialog;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackagesScene;
import com.quatera.moo.scene.nyoroship.passengers.NyoroShipPassengersScene;
import com.quatera.moo.scene.nyoroship.passengers.NyoroShipSeat;
import com.quatera.moo.scene.nyoroship.passengers.PassengerCandidateChara;
import com.quatera.moo.scene.nyoroship.upgrade.NyoroShipFuncSelectScene;
import com.quatera.moo.scene.nyoroship.upgrade.NyoroShipUpgradeScene;
import com.quatera.moo.scene.nyoroship.upgrade.NyoroShipUpgradingDialog;
import com.quatera.moo.scene.nyoroship.upgrade.RequiredItemSlotComponent;
import com.quatera.moo.scene.nyoroship.upgrade.SelectingSlotDetailDisplay;
import com.quatera.moo.scene.nyoroship.upgrade.UpgradeExecutionBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs that read the house, square story, collection, how-to, wish, bingo, island and ship tables,
 * one after another on one start (each part says which job it checks).
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsAndHouseDataTest {
    private GameStart.Host host;

    @Test
    public void eachJobShowsItsRowsAndCompletesOnThem() throws Exception {
        host = Ui.start();
        long end = System.currentTimeMillis() + 70000;
        while (System.currentTimeMillis() < end && !(host.stage() != null && top(host.stage().rootLayer) instanceof FarmScene
                && ((FarmScene) top(host.stage().rootLayer)).iconLayer != null)) {
            host.step();
            Thread.sleep(16);
        }
        FarmScene farm = (FarmScene) top(host.stage().rootLayer);
        RootStage stage = host.stage();
        GameData data = stage.gameData;
        closePopups(stage);

        // House: level 3 starts story 23 on the farm, which lets the house open; there it ends.
        UserDataManager.lvUp(data, 3);
        new LevelUpStoryDispatcher(farm).dispatch(3);
        Ui.until(host, "story 23 started", () -> UserDataManager.getStoryProgress(data, HomeScene.HOME_TUTORIAL_STORY_ID) > 0
                && !farm.storyManager.isActive());
        farm.showMoominHouse();
        Ui.until(host, "house", () -> farm.homeScene != null && farm.homeScene.getStage() != null);
        Ui.until(host, "story 23 done in the house", () -> UserDataManager.getStoryProgress(data, HomeScene.HOME_TUTORIAL_STORY_ID) == 100);
        // House storage: the default home items are listed; one is taken out and put in the room.
        farm.iconLayer.homeIconLayer.storageButton.onClick();
        Ui.until(host, "storage", () -> top(stage.popupLayer) instanceof HomeStorageScene);
        HomeStorageScene storage = (HomeStorageScene) top(stage.popupLayer);
        Ui.idle(host);
        HomeStorageDeco stored = null;
        for (HomeStorageDeco deco : Ui.all(storage, HomeStorageDeco.class)) {
            if (deco.model.getId() == 300103) {
                stored = deco;
            }
        }
        assertTrue("300103 in storage", stored != null);
        stored.model.getDecoCallBack().onClickDeco(stored);
        Ui.until(host, "storage closed", () -> storage.getStage() == null);
        assertTrue("placed", farm.homeScene.homeLayer.confirmDeploy());
        assertEquals(Integer.valueOf(0), data.homeData.home_deco_storage.get(300103));
        assertTrue("in the room", java.util.Arrays.stream(farm.homeScene.getCurrentRoom().deco).flatMap(java.util.Arrays::stream)
                .anyMatch(tile -> tile != null && tile.id == 300103));
        Ui.idle(host);
        // Put back: a long press on the placed item returns it to storage.
        HomeDecoObject placed = Ui.all(farm.homeScene, HomeDecoObject.class).stream().filter(d -> d.home.id == 300103).findFirst().get();
        Vector2 at = stage.stageToScreenCoordinates(placed.localToStageCoordinates(new Vector2(placed.getWidth() / 2, placed.getHeight() / 2)));
        stage.touchDown((int) at.x, (int) at.y, 0, 0);
        Ui.frames(host, 1200);
        stage.touchUp((int) at.x, (int) at.y, 0, 0);
        assertEquals(Integer.valueOf(1), data.homeData.home_deco_storage.get(300103));
        assertTrue("left the room", placed.getStage() == null);
        // Home create: papa (type 1) makes the tutorial's piece, then its curtain (a home background).
        papaMakes(farm, stage);
        assertEquals(1, HomeDataManager.HomeDecoStrage.getStorageCount(data, HomeConstants.TUTORIAL_DECO_ID_HOME));
        papaMakes(farm, stage);
        assertEquals(1, HomeDataManager.HomeBgStrage.getStorageCount(data, HomeConstants.TUTORIAL_DECO_ID_HOME_BG));
        // Then he makes again, each piece kept in storage with the window's close button, until charas join a show
        // (the rubies these makes take are given back for the jobs below).
        int rubies = data.coreData.ruby;
        for (int i = 0; !papaMakes(farm, stage); i++) {
            assertTrue("charas joined none of 40 shows", i < 39);
        }
        data.coreData.ruby = rubies;
        close((SceneObject) top(stage.popupLayer));
        farm.returnToFarm();
        Ui.until(host, "farm again", () -> farm.homeScene == null && farm.isShowingMoominValley() && !stage.fadeLayer.isVisible());
        Ui.idle(host);
        // Travel, with the house open, runs story 28, then its close button shows and closes it.
        farm.iconLayer.farmIconLayer.travelButton.onClick();
        Ui.until(host, "story 28 done", () -> top(stage.popupLayer) instanceof TravelScene
                && UserDataManager.getStoryProgress(data, 28) == 100 && Ui.all(stage.popupLayer, StoryTalkLayer.class).isEmpty());
        TravelScene travel = (TravelScene) top(stage.popupLayer);
        Ui.idle(host);
        java.lang.reflect.Field travelClose = TravelScene.class.getDeclaredField("closeButton");
        travelClose.setAccessible(true);
        CloseButton closeTravel = (CloseButton) travelClose.get(travel);
        assertTrue("travel's close button", closeTravel.isVisible());
        Ui.tap(stage, closeTravel);
        Ui.until(host, "travel closed", () -> travel.getStage() == null);
        Ui.idle(host);

        // Square: level 4's story 30 finishes progress 31, which opens the shop's square tab.
        assertTrue(ShopTabModel.TabType.square.isLocked(data));
        UserDataManager.lvUp(data, 4);
        new LevelUpStoryDispatcher(farm).dispatch(4);
        Ui.until(host, "story 30 done", () -> UserDataManager.getStoryProgress(data, 31) == 100 && !farm.storyManager.isActive());
        assertFalse(ShopTabModel.TabType.square.isLocked(data));
        Ui.idle(host);
        Ui.until(host, "the story's layer closed", () -> Ui.all(farm, StoryTalkLayer.class).isEmpty());
        // Square ticket: the login bonus's first day, shown at start, left ticket 13001 in the inbox; its row is checked and received.
        MenuScene.MenuItem.INFO_BOX.onClick(menu(farm, stage), farm);
        InfoScene inbox = shown(stage, InfoScene.class);
        Ui.until(host, "the inbox's story (16) ended", () -> !farm.storyManager.isActive());
        Ui.tap(stage, Ui.all(inbox, InfoModelAdapter.class).stream().filter(row -> row.infoData.rewardId == 13001).findFirst().get());
        Ui.tap(stage, Ui.all(inbox, MultipleReceiveButton.class).get(0));
        close(shown(stage, MultipleReceiveDialog.class));
        close(inbox);
        assertEquals(1, WarehouseManager.getWarehouse(data, 13001));
        // The shop's square tab opens the square shop on the square; its ticket exchange opens.
        Ui.tap(stage, farm.iconLayer.shopButton);
        ShopScene shop = shown(stage, ShopScene.class);
        for (ShopTab tab : Ui.all(shop, ShopTab.class)) {
            if (tab.isEnabled() && Ui.all(stage.getRoot(), SquareShopScene.class).isEmpty()) {
                Ui.tap(stage, tab);
                Ui.frames(host, 300);
            }
        }
        SquareShopScene squareShop = shown(stage, SquareShopScene.class);
        Ui.tap(stage, Ui.all(squareShop, CommonButton.class).stream().filter(b -> b.getClass().getEnclosingClass() == SquareShopScene.class
                && b.getClass().getSuperclass() == CommonButton.class).findFirst().get());
        // There the deco row is selected and its exchange confirmed: the ticket is spent, the deco (102) comes to the inbox.
        SdecoTicketExchangeScene exchange = shown(stage, SdecoTicketExchangeScene.class);
        Ui.tap(stage, Ui.all(exchange, SdecoTicketExchangeListItem.class).stream().filter(i -> i.model != null && i.model.getExchangeableSquareShop() != null).findFirst().get());
        Ui.tap(stage, Ui.all(Ui.all(exchange, SdecoTicketExchangeTargetDecoStatus.class).get(0), CommonButton.class).get(0));
        Ui.tap(stage, Ui.all(shown(stage, YesNoDialog.class), CommonSmallButton.class).get(0));
        Ui.until(host, "exchanged", () -> WarehouseManager.getWarehouse(data, 13001) == 0);
        assertTrue(data.userData.local_info_data.stream().anyMatch(info -> info.rewardType == 15 && info.rewardId == 102));
        close(exchange);
        close(squareShop);
        close(shown(stage, ShopScene.class));

        // Collection and awards: the menu's collection lists the award rows.
        MenuScene menu = menu(farm, stage);
        MenuScene.MenuItem.COLLECTION.onClick(menu, farm);
        Ui.until(host, "collection", () -> top(stage.popupLayer) instanceof CollectionScene);
        CollectionScene collection = (CollectionScene) top(stage.popupLayer);
        Ui.idle(host);
        Ui.all(collection, CommonButton.class).get(0).onClick();
        close(shown(stage, RewardScene.class));
        collection.switchComponent(CollectionTab.Type.AWARD);
        Ui.idle(host);
        assertEquals(8, Ui.all(collection, AwardItem.class).size());
        collection.switchComponent(CollectionTab.Type.HOME);
        Ui.idle(host);
        close(collection);

        // How-to: the entries are listed; the first (story 1) opens its help pages.
        menu = menu(farm, stage);
        MenuScene.MenuItem.HOW_TO.onClick(menu, farm);
        SubMenuScene howto = shown(stage, SubMenuScene.class);
        Ui.idle(host);
        java.util.List<CommonButton> entries = Ui.all(howto, CommonButton.class);
        assertTrue("how-to entries " + entries.size(), entries.size() >= 2);
        entries.get(0).onClick();
        close(shown(stage, TutorialHelpScene.class));
        close(howto);
        close(menu);

        // Wish (adventure): at its level (setting adv2_unlock_lv) the screen opens.
        UserDataManager.lvUp(data, SettingHolder.INSTANCE.getSetting().adv2_unlock_lv);
        menu = menu(farm, stage);
        MenuScene.MenuItem.ADVENTURE.onClick(menu, farm);
        Ui.until(host, "adventure", () -> top(stage.popupLayer) instanceof AdventureScene);
        // Chara 1's wish spot comes first (charas 1 and 2 are the ones wishes bring).
        assertEquals(1, Ui.all(stage.popupLayer, Spot.class).get(0).model.adventure.chara_id);
        close((SceneObject) top(stage.popupLayer));
        coordinatePackByTaps(farm, stage);

        // Bingo at level 9: the menu's bingo draws the week's sheet from the template, saves and opens the
        // scene; a done square (the login quest) is punched.
        UserDataManager.lvUp(data, 9);
        menu = menu(farm, stage);
        MenuScene.MenuItem.BINGO.onClick(menu, farm);
        Ui.until(host, "bingo", () -> top(stage.popupLayer) instanceof BingoScene);
        BingoScene bingo = (BingoScene) top(stage.popupLayer);
        Ui.idle(host);
        BingoQuestComponent done = null;
        for (BingoQuestComponent square : Ui.all(bingo, BingoQuestComponent.class)) {
            if (square.getBingoQuestModel().getBingoQuestState() == BingoQuestData.BingoQuestState.NOTIFIED) {
                done = square;
            }
        }
        assertTrue("a done square", done != null);
        Ui.tap(stage, done);
        assertEquals(BingoQuestData.BingoQuestState.PUNCHED, done.getBingoQuestModel().getBingoQuestState());
        // The sheet's reward button shows the rewards of line counts 1-12.
        Ui.idle(host);
        Ui.tap(stage, Ui.all(bingo, CommonSmallButton.class).stream().filter(b -> b.getClass().getEnclosingClass() == BingoSheetContent.class)
                .filter(b -> b.getStage() != null).findFirst().get());
        Ui.until(host, "bingo rewards", () -> Ui.all(bingo, BingoRewardContent.class).stream().anyMatch(Actor::isVisible));
        close(bingo);
        // Squares finished on the farm (a decoration bought and placed finishes the five decoration squares)
        // bring a notice each in turn; a tap closes each back to the farm, its square marked notified.
        Ui.tap(stage, farm.iconLayer.shopButton);
        ShopScene decoShop = shown(stage, ShopScene.class);
        Ui.tap(stage, Ui.all(decoShop, ShopItem.class).get(0));
        Ui.until(host, "placing", () -> decoShop.getStage() == null);
        Ui.idle(host);
        Ui.tap(stage, Ui.all(farm, CommonSmallButton.class).stream().filter(b -> b.getClass().getEnclosingClass() == FarmScene.class
                && b.ancestorsVisible()).reduce((a, b) -> b).get());
        Ui.until(host, "bingo notice", () -> top(stage.popupLayer) instanceof BingoQuestClearScene);
        while (top(stage.popupLayer) instanceof BingoQuestClearScene) {
            SceneObject notice = (SceneObject) top(stage.popupLayer);
            Actor pane = notice.contentLayer.getChildren().first();
            Ui.until(host, "notice shown", pane::isTouchable);
            Ui.tap(stage, pane);
            assertFalse("the tap takes the notice away", pane.isTouchable());
            Ui.until(host, "notice closed", () -> notice.getStage() == null);
        }
        assertTrue(data.userData.bingo_data.current_week.bingo_quest_data_list.stream().noneMatch(q -> q.state == BingoQuestData.BingoQuestState.COMPLETE));

        // Island: the initial area opens, the locked ones stay hidden; the treasure list shows the rows.
        farm.showNyoroIsland();
        Ui.until(host, "island", () -> farm.nyoroIslandScene != null && farm.nyoroIslandScene.getStage() != null);
        assertEquals("boards of the locked areas 2 and 3", 2,
                Ui.all(farm.nyoroIslandScene, NyoroIslandExpansionLayer.class).get(0).getChildren().size);
        // The bg layer's groups, in the order it adds them: ground of the opened areas, land, middle, rocks.
        Group bg = Ui.all(farm.nyoroIslandScene, NyoroIslandBgLayer.class).get(0);
        assertEquals("ground of area 1", 1, ((Group) bg.getChildren().get(0)).getChildren().size);
        assertEquals("rocks over areas 2 and 3", 2, ((Group) bg.getChildren().get(3)).getChildren().size);
        // Treasures: areas 2 and 3, opened from their boards (their items bought with rubies), hold them all.
        openNextArea(farm, stage);
        openNextArea(farm, stage);
        assertEquals(IslandTreasureHolder.INSTANCE.findAll().size, IslandTreasureManager.getObtainedTreasures(data).size);
        new TreasureListScene(stage, farm).showQueue();
        Ui.until(host, "treasures", () -> top(stage.popupLayer) instanceof TreasureListScene);
        close((SceneObject) top(stage.popupLayer));
        farm.returnToFarm();
        Ui.until(host, "farm from the island", () -> farm.nyoroIslandScene == null && !stage.fadeLayer.isVisible());

        // Ship (what a tap on the ship opens once the island is reached): its upgrade lists the next level's items.
        new NyoroShipFuncSelectScene(stage, farm).showQueue();
        Ui.until(host, "ship menu", () -> top(stage.popupLayer) instanceof NyoroShipFuncSelectScene);
        Ui.idle(host);
        Ui.all(stage.popupLayer, CommonButton.class).get(0).onClick();
        Ui.until(host, "ship upgrade", () -> top(stage.popupLayer) instanceof NyoroShipUpgradeScene);
        Ui.idle(host);
        assertEquals("level 1's items", 2, Ui.all(stage.popupLayer, RequiredItemSlotComponent.class).size());
        // Each slot's items bought with rubies, the upgrade started; its time shortened with rubies
        // (what a tap on the upgrading ship offers) finishes it: the ship is at level 1.
        NyoroShipUpgradeScene upgrade = (NyoroShipUpgradeScene) top(stage.popupLayer);
        for (RequiredItemSlotComponent slot : Ui.all(upgrade, RequiredItemSlotComponent.class)) {
            Ui.tap(stage, slot);
            Ui.idle(host);
            Ui.tap(stage, Ui.all(Ui.all(upgrade, SelectingSlotDetailDisplay.class).get(0), CommonButton.class).get(0));
            // Items held are collected at once; short ones are offered for rubies.
            Ui.until(host, "collected or offered", () -> slot.getSlot().hasCollected() || !Ui.all(upgrade, ShortItemDialog.class).isEmpty());
            if (!slot.getSlot().hasCollected()) {
                Ui.idle(host);
                Ui.tap(stage, Ui.all(upgrade, ShortItemDialog.class).get(0).button);
                Ui.until(host, "slot collected", () -> Ui.all(upgrade, ShortItemDialog.class).isEmpty() && slot.getSlot().hasCollected());
            }
            Ui.idle(host);
        }
        Ui.tap(stage, Ui.all(Ui.all(upgrade, UpgradeExecutionBlock.class).get(0), CommonButton.class).get(0));
        Ui.until(host, "upgrade started", () -> upgrade.getStage() == null);
        new NyoroShipUpgradingDialog(stage, farm).showQueue();
        Ui.until(host, "upgrading", () -> top(stage.popupLayer) instanceof NyoroShipUpgradingDialog);
        Ui.idle(host);
        Ui.tap(stage, Ui.all(stage.popupLayer, CommonButton.class).get(0));
        Ui.tap(stage, Ui.all(shown(stage, NyoroShipUpgradingDialog.ShortenByRubyConfirmationDialog.class), CommonButton.class).get(0));
        Ui.until(host, "upgraded", () -> top(stage.popupLayer) == null);
        assertEquals(1, data.userData.nyoro_ship_upgrade_data.ship_level);

        // Ship passengers (the ship at level 1 has two seats): the
        // passengers screen lists chara 4 (1-3 never board), chara 4 is dragged to a seat, and the
        // go-to-island button saves the passengers, closes the screen and opens the island.
        new NyoroShipFuncSelectScene(stage, farm).showQueue();
        Ui.until(host, "ship menu again", () -> top(stage.popupLayer) instanceof NyoroShipFuncSelectScene);
        Ui.idle(host);
        Ui.all(stage.popupLayer, CommonButton.class).get(1).onClick();
        Ui.until(host, "passengers", () -> top(stage.popupLayer) instanceof NyoroShipPassengersScene);
        NyoroShipPassengersScene passengers = (NyoroShipPassengersScene) top(stage.popupLayer);
        Ui.idle(host);
        java.util.List<PassengerCandidateChara> candidates = Ui.all(passengers, PassengerCandidateChara.class);
        assertEquals("candidates", 1, candidates.size());
        assertEquals(4, candidates.get(0).chara.id);
        NyoroShipSeat seat = passengers.getSeats().first();
        drag(stage, candidates.get(0), seat);
        Ui.idle(host);
        assertEquals("chara 4 on the seat", 4, seat.getCurrentChara().id);
        for (CommonButton button : Ui.all(passengers, CommonButton.class)) {
            if (button.getClass().getSuperclass().getSimpleName().equals("GoNyoroIslandButton")) {
                button.onClick();
            }
        }
        Ui.until(host, "passengers closed, island", () -> passengers.getStage() == null
                && farm.nyoroIslandScene != null && farm.nyoroIslandScene.getStage() != null);
        assertTrue("chara 4 saved on board", NyoroShipPassengersManager.getCurrentPassengers(data).contains(4, false));
        farm.returnToFarm();
        Ui.until(host, "farm from the ship", () -> farm.nyoroIslandScene == null);

        // Wish at level 26: the island quest's character stands on screen and a tap on it starts its quest.
        UserDataManager.lvUp(data, 26);
        menu = menu(farm, stage);
        MenuScene.MenuItem.ADVENTURE.onClick(menu, farm);
        Ui.until(host, "adventure at 26", () -> top(stage.popupLayer) instanceof AdventureScene);
        islandQuest(stage);
    }

    /**
     * Coordinate pack: after the party story (level 6) the party screen runs story 29; with story 28
     * done the house shows the pack button, and a pack bought with rubies shows its result behind
     * the curtain, which closes back to the pack.
     */
    private void coordinatePackByTaps(FarmScene farm, RootStage stage) throws InterruptedException {
        GameData data = stage.gameData;
        UserDataManager.lvUp(data, 6);
        new LevelUpStoryDispatcher(farm).dispatch(6);
        // The party story: its window opens the party, the chara shown is dragged to the table's centre and the party held.
        openParty(stage, false);
        PartyScene first = shown(stage, PartyScene.class);
        Ui.frames(host, 9000); // the story's own demonstration of the drag
        drag(stage, Ui.all(first, CandidateChara.class).get(0), Ui.all(first, Location.class).get(1));
        Ui.frames(host, 1000);
        Ui.tap(stage, Ui.all(Ui.all(first, PartyWindow.class).get(0), RoundButton.class).get(0));
        // The party held; the scenes after it (hearts, new residents) are left with the back key.
        for (int i = 0; i < 20 && top(stage.popupLayer) != null; i++) {
            Ui.frames(host, 1500);
            if (top(stage.popupLayer) != null) stage.back();
        }
        assertEquals(100, UserDataManager.getStoryProgress(data, FarmScene.TUTORIAL2_STORY_ID));
        openParty(stage, true);
        Ui.until(host, "story 29 done", () -> top(stage.popupLayer) instanceof PartyScene
                && UserDataManager.getStoryProgress(data, 29) == 100 && Ui.all(stage.popupLayer, StoryTalkLayer.class).isEmpty());
        close((SceneObject) top(stage.popupLayer));
        farm.showMoominHouse();
        Ui.until(host, "house", () -> farm.homeScene != null && farm.homeScene.getStage() != null && !stage.fadeLayer.isVisible());
        Ui.idle(host);
        assertTrue("pack button", farm.iconLayer.homeIconLayer.limitedButton.isVisible());
        Ui.tap(stage, farm.iconLayer.homeIconLayer.limitedButton);
        Ui.until(host, "packs", () -> !Ui.all(stage.popupLayer, Cell.class).isEmpty() && !stage.blockLayer.isVisible());
        Ui.tap(stage, Ui.all(Ui.all(stage.popupLayer, Cell.class).get(0), CommonButton.class).get(0));
        CoordinatePackScene pack = shown(stage, CoordinatePackScene.class);
        int rubies = data.coreData.ruby + data.coreData.freeRuby - data.sessionData.coordinatePacks.get(0).price;
        Ui.tap(stage, Ui.all(pack, CommonSmallButton.class).get(0));
        Ui.until(host, "confirm", () -> !Ui.all(pack, CoordinatePackConfirmDialog.class).isEmpty() && !stage.blockLayer.isVisible());
        Ui.tap(stage, Ui.all(pack, CoordinatePackConfirmDialog.class).get(0).okButton);
        Ui.until(host, "result", () -> Ui.all(pack, CoordinatePackResultDialog.class).stream().anyMatch(r -> r.window.isVisible() && r.window.getScaleX() == 1));
        CoordinatePackResultDialog result = Ui.all(pack, CoordinatePackResultDialog.class).get(0);
        assertEquals(rubies, data.coreData.ruby + data.coreData.freeRuby);
        assertTrue(HomeDataManager.HomeDecoStrage.getStorageCount(data, 300101) > 0);
        Ui.frames(host, 1000);
        Ui.tap(stage, Ui.all(result, CloseButton.class).get(0));
        Ui.until(host, "back to the pack", () -> result.getStage() == null && pack.getStage() != null && !stage.blockLayer.isVisible());
        close(pack);
        close((SceneObject) top(stage.popupLayer));
        farm.returnToFarm();
        Ui.until(host, "farm again", () -> farm.homeScene == null && farm.isShowingMoominValley() && !stage.fadeLayer.isVisible());
    }

    /** Taps the farm's party button (or waits for the story's window), then the window's button that opens the party. */
    private void openParty(RootStage stage, boolean button) throws InterruptedException {
        if (button) Ui.tap(stage, ((FarmScene) top(stage.rootLayer)).iconLayer.farmIconLayer.partyButton);
        Ui.until(host, "party window", () -> top(stage.popupLayer) instanceof PartyWindowScene && !stage.blockLayer.isVisible());
        Ui.tap(stage, Ui.all((Group) top(stage.popupLayer), CommonSmallButton.class).stream()
                .filter(b -> b.getClass().getSuperclass().getSimpleName().equals("IconBaseButton")).findFirst().get());
    }

    /** Wish: the island quest's character stands on screen and a tap on it starts its quest. */
    private void islandQuest(RootStage stage) throws InterruptedException {
        Ui.idle(host);
        AdventureScene wish = (AdventureScene) top(stage.popupLayer);
        Ui.until(host, "quest character", () -> Ui.all(wish, NyoroIslandQuestChara.class).stream().anyMatch(Actor::ancestorsVisible));
        Ui.frames(host, 1000);
        NyoroIslandQuestChara chara = Ui.all(wish, NyoroIslandQuestChara.class).get(0);
        Vector2 at = chara.localToStageCoordinates(new Vector2(chara.getWidth() / 2, chara.getHeight() / 2));
        assertTrue("on screen: " + at, at.x > 0 && at.x < stage.getWidth() && at.y > 0 && at.y < stage.getHeight());
        assertFalse(wish.touchArea.isVisible());
        Ui.tap(stage, chara);
        Ui.until(host, "quest started", () -> wish.touchArea.isVisible());
    }

    /**
     * Papa makes a piece in the DIY screen: its items bought with rubies, the piece put into storage (by the window's
     * close button where it has one, else by its put button). True if charas joined the making show.
     */
    private boolean papaMakes(FarmScene farm, RootStage stage) throws InterruptedException {
        Ui.idle(host);
        if (!(top(stage.popupLayer) instanceof HomeCreateScene)) {
            farm.iconLayer.homeIconLayer.diyButton.onClick();
            Ui.until(host, "home create", () -> top(stage.popupLayer) instanceof HomeCreateScene);
        }
        HomeCreateScene create = (HomeCreateScene) top(stage.popupLayer);
        Ui.idle(host);
        Ui.tap(stage, Ui.all(create, HomeCreateCategory.class).stream().filter(c -> c.model.createType.id == 1).findFirst().get());
        Ui.until(host, "papa", () -> create.decoScene != null && create.decoScene.getStage() != null);
        Ui.idle(host);
        Ui.tap(stage, create.balloon.button);
        // Items 31 and 32 cost 2 rubies each: with 3 rubies the buy opens the ruby screen and buys nothing, with enough it takes 4.
        ShortItemDialog buy = shown(stage, ShortItemDialog.class);
        assertEquals("4", ReflectionHelpers.getField(ReflectionHelpers.getField(buy, "rubyText"), "text"));
        int rubies = stage.gameData.coreData.ruby;
        stage.gameData.coreData.ruby = 3;
        Ui.tap(stage, buy.button);
        Ui.until(host, "ruby screen", () -> !Ui.all(buy, PurchaseScene.class).isEmpty() && !stage.loadingLayer.isVisible());
        close(Ui.all(buy, PurchaseScene.class).get(0));
        assertEquals(0, WarehouseManager.getWarehouse(stage.gameData, 31));
        stage.gameData.coreData.ruby = rubies;
        Ui.tap(stage, buy.button);
        // In about one make in five charas 1 and 7 join the show (HomeCreateDecoModel.togetherChara), seen on screen at their last frame.
        boolean[] charas = {false};
        Ui.until(host, "the show's end", () -> {
            charas[0] |= charasOnScreen(stage, create).equals(java.util.List.of("1-9-1", "7-9-1"));
            return !Ui.all(stage.getRoot(), HomeCreateCompleteWindow.class).isEmpty();
        });
        assertFalse("the game exited during the show", host.controller.get().isFinishing());
        HomeCreateCompleteWindow made = shown(stage, HomeCreateCompleteWindow.class);
        assertEquals(rubies - 4, stage.gameData.coreData.ruby);
        // The skill-up window, then a level-up or a new maker's window, each closed with its OK.
        while (Ui.all(made, HomeCreateButton.class).isEmpty()) {
            Ui.until(host, "put button or a window's OK", () -> !Ui.all(made, HomeCreateButton.class).isEmpty() || windowOk(stage) != null);
            Ui.idle(host);
            HomeCreateButton ok = windowOk(stage);
            if (ok != null) {
                Ui.tap(stage, ok);
                Ui.until(host, "window closed", () -> ok.getStage() == null);
            }
        }
        // The show's fade may still cover the window's buttons.
        Ui.until(host, "faded in", () -> !stage.fadeLayer.isVisible());
        Ui.idle(host);
        java.util.List<CloseButton> keep = Ui.all(made, CloseButton.class);
        Ui.tap(stage, keep.isEmpty() ? Ui.all(made, HomeCreateButton.class).get(0) : keep.get(0));
        Ui.until(host, "window closed", () -> made.getStage() == null);
        return charas[0];
    }

    /** The regions of the charas that joined the making show, those whose centre is on screen. */
    private static java.util.List<String> charasOnScreen(RootStage stage, HomeCreateScene create) {
        Group together = ReflectionHelpers.getField(create.decoScene, "together");
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (Actor chara : together == null || !together.isVisible() ? new Actor[0] : together.getChildren().toArray(Actor.class)) {
            Vector2 at = chara.localToStageCoordinates(new Vector2(chara.getWidth() / 2, chara.getHeight() / 2));
            if (chara instanceof AtlasImage && at.x > 0 && at.x < stage.getWidth() && at.y > 0 && at.y < stage.getHeight()) {
                shown.add(((AtlasImage) chara).getSprite().getAtlasRegion().name);
            }
        }
        return shown;
    }

    /** The OK of a window shown after a piece is made, or null. */
    private static HomeCreateButton windowOk(RootStage stage) {
        return Ui.all(stage.popupLayer, HomeCreateButton.class).stream().filter(b -> b.firstAscendant(SceneObject.class) instanceof HomeCreateSkillUpWindow
                || b.firstAscendant(SceneObject.class) instanceof HomeCreateLevelUpWindow || b.firstAscendant(SceneObject.class) instanceof HomeCreateCharaUnlockWindow)
                .findFirst().orElse(null);
    }

    /** Pans the island to the first locked area's board, as a finger drags the map, taps it and buys its items. */
    private void openNextArea(FarmScene farm, RootStage stage) throws InterruptedException {
        NyoroIslandScene island = farm.nyoroIslandScene;
        NyoroIslandExpansionLayer boards = Ui.all(island, NyoroIslandExpansionLayer.class).get(0);
        int locked = boards.getChildren().size;
        Actor board = boards.getChildren().first();
        Vector2 at = board.localToActorCoordinates(island.scroll, new Vector2(board.getWidth() / 2, board.getHeight() / 2));
        island.scroll.setScrollX(island.scroll.getScrollX() + at.x - island.scroll.getWidth() / 2);
        island.scroll.setScrollY(island.scroll.getScrollY() + island.scroll.getHeight() / 2 - at.y);
        Ui.frames(host, 1500);
        Ui.until(host, "island still", () -> !stage.fadeLayer.isVisible() && !stage.blockLayer.isVisible());
        Ui.tap(stage, board);
        Ui.tap(stage, shown(stage, ShortItemDialog.class).button);
        Ui.until(host, "area opened", () -> boards.getChildren().size == locked - 1 && top(stage.popupLayer) == null);
    }

    /** Drags the actor's centre onto the other's centre through the stage, as a finger would (a drop counts after 250 ms). */
    private static void drag(RootStage stage, Actor from, Actor to) throws InterruptedException {
        Vector2 start = stage.stageToScreenCoordinates(from.localToStageCoordinates(new Vector2(from.getWidth() / 2, from.getHeight() / 2)));
        Vector2 end = stage.stageToScreenCoordinates(to.localToStageCoordinates(new Vector2(to.getWidth() / 2, to.getHeight() / 2)));
        stage.touchDown((int) start.x, (int) start.y, 0, 0);
        for (int i = 1; i <= 10; i++) {
            stage.touchDragged((int) (start.x + (end.x - start.x) * i / 10), (int) (start.y + (end.y - start.y) * i / 10), 0);
            Thread.sleep(40);
        }
        stage.touchUp((int) end.x, (int) end.y, 0, 0);
    }

    private MenuScene menu(FarmScene farm, RootStage stage) throws InterruptedException {
        Ui.idle(host);
        farm.iconLayer.menuButton.onClick();
        Ui.until(host, "menu", () -> top(stage.popupLayer) instanceof MenuScene);
        Ui.idle(host);
        return (MenuScene) top(stage.popupLayer);
    }

    /** Waits for a scene of the type anywhere on the stage (popups open on the scene that opened them). */
    private <T extends SceneObject> T shown(RootStage stage, Class<T> type) throws InterruptedException {
        Ui.until(host, type.getSimpleName(), () -> !Ui.all(stage.getRoot(), type).isEmpty());
        Ui.idle(host);
        return Ui.all(stage.getRoot(), type).get(0);
    }

    private void close(SceneObject scene) throws InterruptedException {
        scene.closeScene();
        Ui.until(host, "closed " + scene.getClass().getSimpleName(), () -> scene.getStage() == null);
        Ui.idle(host);
    }

    /** Closes the popups the farm shows by itself at start, innermost first (a list of announcements closes when its dialogs do). */
    private void closePopups(RootStage stage) throws InterruptedException {
        Ui.frames(host, 3000);
        while (top(stage.popupLayer) instanceof SceneObject) {
            // The innermost first, as a tap on its backdrop does; a list of announcements closes with its dialogs.
            Ui.idle(host);
            java.util.List<SceneObject> open = Ui.all(stage.popupLayer, SceneObject.class);
            if (!(open.get(open.size() - 1) instanceof LimitedTimePackagesScene)) {
                close(open.get(open.size() - 1));
            }
            Ui.frames(host, 1000);
        }
    }

    private static Actor top(Group layer) {
        return layer.getChildren().size == 0 ? null : layer.getChildren().peek();
    }
}
