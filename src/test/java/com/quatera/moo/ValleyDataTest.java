package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.deco.Deco10103Image;
import com.quatera.moo.component.deco.Func3DecoImage;
import com.quatera.moo.component.deco.Func4DecoImage;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.component.deco.Func2DecoImage;
import com.quatera.moo.component.dialog.ShortShellDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.TestStaticData;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.notification.NotificationServiceManager;
import com.quatera.moo.scene.collection.component.award.AwardClearScene;
import com.quatera.moo.scene.expansionshop.ExpansionItem;
import com.quatera.moo.scene.expansionshop.ExpansionItemShopScene;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.MainStatus;
import com.quatera.moo.scene.farm.ProductChoice;
import com.quatera.moo.scene.farm.farmlayer.deco.Func1Object;
import com.quatera.moo.scene.farm.farmlayer.deco.Func3Object;
import com.quatera.moo.scene.farm.farmlayer.deco.Func4Object;
import com.quatera.moo.scene.farm.farmlayer.deco.Func2Object;
import com.quatera.moo.scene.icon.IconEditScene;
import com.quatera.moo.scene.icon.component.AvailableIconComponent;
import com.quatera.moo.scene.icon.component.SelectingIconDisplay;
import com.quatera.moo.scene.levelup.LevelUpScene;
import com.quatera.moo.scene.levelup.script.LevelUpStoryDispatcher;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.menu.changeland.ChangeLandLayer;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.PartyWindowScene;
import com.quatera.moo.scene.party.window.FirstTimePartyWindow;
import com.quatera.moo.scene.purchase.model.PurchaseModel;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;
import com.quatera.moo.scene.purchase.recycle.RecycleDataManager;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackagesScene;
import com.quatera.moo.scene.quest.QuestClearScene;
import com.quatera.moo.scene.shop.ShopItem;
import com.quatera.moo.scene.shop.ShopScene;
import com.quatera.moo.scene.shop.ShopTab;
import com.quatera.moo.scene.travel.TravelScene;
import com.quatera.moo.scene.travel.layout.TravelDestination;
import com.quatera.moo.scene.travel.layout.TravelWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The valley's jobs on the static data and the downloaded tables, from the README's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ValleyDataTest {
    private GameStart.Host host;

    @Test
    public void decorationsBoughtAndPlacedClearTheQuestWhoseRewardGainsALevel() throws Exception {
        FarmScene farm = startAtTheFarm();
        GameData data = host.stage().gameData;
        int shells = data.coreData.shell;
        int rubies = data.coreData.ruby;

        // Buy two decorations, one with shells and one with rubies, and place each.
        buyAndPlace(farm, 1001);
        assertEquals(shells - 10, data.coreData.shell);
        buyAndPlace(farm, 1002);
        assertEquals(rubies - 5, data.coreData.ruby);
        assertEquals(1, UserDataManager.getFarmDecoCount(data, 1001));
        assertEquals(1, UserDataManager.getFarmDecoCount(data, 1002));

        // Quest 1 (place two decorations) is cleared; its reward (10 shells, 30 xp) is received.
        int shellsBeforeReward = data.coreData.shell;
        assertTrue("quest clear", until(600, () -> top() instanceof QuestClearScene));
        until(120, () -> false);
        host.stage().back();
        assertTrue(until(300, () -> data.userData.questData.quest_complete.contains(1)));
        assertEquals(shellsBeforeReward + 10, data.coreData.shell);
        assertEquals(30, data.coreData.xp);

        // The reward's xp reaches level 2: the level-up screen shows and gives its rewards (a
        // ruby, and the crop that level 2 unlocks); once it closes, the next level's screen shows.
        int rubiesBeforeLevelUp = data.coreData.ruby;
        for (int level = 2; level <= 3; level++) {
            assertTrue("level up to " + level, until(600, () -> top() instanceof LevelUpScene));
            LevelUpScene levelUp = (LevelUpScene) top();
            until(200, () -> false);
            levelUp.run();
            assertTrue(until(300, () -> levelUp.getStage() == null));
            assertEquals(level, data.coreData.lv);
            if (level == 2) {
                assertEquals(20, data.coreData.xp);
                assertEquals(rubiesBeforeLevelUp + 1, data.coreData.ruby);
                assertEquals(3, WarehouseManager.getWarehouse(data, 12));
            }
        }
        assertEquals(0, data.coreData.xp);

        // Too few shells: the short-shell dialog offers rubies.
        ShopScene shop = openShop(farm);
        click(item(shop, 1003));
        assertTrue("short shell dialog", until(300, () -> !Ui.all(shop, ShortShellDialog.class).isEmpty()));
        ShortShellDialog dialog = Ui.all(shop, ShortShellDialog.class).get(0);
        dialog.closeScene();
        assertTrue(until(300, () -> dialog.getStage() == null));
        shop.closeScene();
        assertTrue(until(300, () -> top() == null));

        // A field planted with level 2's crop (two minutes, as a completion due within a minute gets no
        // notice): pausing registers its completion notice.
        buyAndPlace(farm, 10001);
        Func1Object field = plant(farm, 1);
        host.controller.pause();
        assertTrue("completion notice", until(300, () -> NotificationServiceManager.getNotificationData(RuntimeEnvironment.getApplication())
                .stream().anyMatch(n -> n.time == field.td.set_time + 120000 && n.text.equals(LocalizeHolder.INSTANCE.getText("notification_1", "")))));
    }

    @Test
    public void aCropPlantedOnAFieldGrowsAndIsHarvestedIntoTheWarehouse() throws Exception {
        FarmScene farm = startAtTheFarm();
        GameData data = host.stage().gameData;
        int crops = WarehouseManager.getWarehouse(data, 11);
        int xp = data.coreData.xp;
        buyAndPlace(farm, 10001);
        Func1Object field = plant(farm, 0);
        assertEquals(11, field.td.item_id);
        assertTrue("sprout shown", field.getGrowthStage() == 1 && field.decoFront.getChildren().size == 1);
        assertTrue("ripe", until(900, () -> field.getGrowthStage() == 3 && field.decoFront.getChildren().size == 1));
        tapDeco(field);
        assertEquals(crops + 1, WarehouseManager.getWarehouse(data, 11));
        assertEquals(0, field.td.item_id);
        assertEquals(xp + 2, data.coreData.xp);
    }

    /** Taps the last field placed, then the crop of the given place in the row it shows. */
    private Func1Object plant(FarmScene farm, int index) throws InterruptedException {
        List<Func1Object> fields = Ui.all(farm.farmLayer, Func1Object.class);
        Func1Object field = fields.get(fields.size() - 1);
        Ui.tap(host.stage(), Ui.all(productRow(farm, field), GeneralItemIcon.class).get(index));
        return field;
    }

    @Test
    public void aType3FunctionDecoIsUnlockedMakesAProductAndIsUpgraded() throws Exception {
        FarmScene farm = startAtTheFarm();
        GameData data = host.stage().gameData;
        buyAndPlace(farm, 10005);
        Func3Object deco = Ui.all(farm.farmLayer, Func3Object.class).get(0);
        Func3DecoImage image = (Func3DecoImage) deco.decoImage;
        assertEquals("disabled before its unlock", 0, image.getState());

        // A tap unlocks it (level 1, idle); the next shows its products, and a tap on 501 starts it.
        tapDeco(deco.decoImage);
        assertTrue("unlocked", until(60, () -> image.getState() == 1));
        assertEquals(1, UserDataManager.getFunctionLevel(data, 3));
        Ui.tap(host.stage(), Ui.all(productRow(farm, deco.decoImage), GeneralItemIcon.class).get(0));
        assertEquals(501, deco.td.item_id);
        assertEquals(3, image.getState());
        assertTrue("running after its start", until(300, () -> image.getState() == 2));

        // Done after 501's 10 seconds: idle with the sparkle; a tap takes it into the warehouse.
        KiraEffectObject kira = Ui.all(deco, KiraEffectObject.class).get(0);
        assertTrue("done", until(900, () -> image.getState() == 1 && kira.isVisible()));
        int xp = data.coreData.xp;
        tapDeco(deco.decoImage);
        assertEquals(1, WarehouseManager.getWarehouse(data, 501));
        assertEquals(xp + 2, data.coreData.xp);
        assertEquals(0, deco.td.item_id);

        // The row's upgrade button raises the level for price2_shell; the image is level 2's.
        int shells = data.coreData.shell;
        Ui.tap(host.stage(), Ui.all(productRow(farm, deco.decoImage), CommonSmallButton.class).get(0));
        assertEquals(2, UserDataManager.getFunctionLevel(data, 3));
        assertEquals(shells - 10, data.coreData.shell);
        assertTrue("level 2's image", until(60, () -> "10005-2".equals(image.layers[0].getAtlasRegion().name)));
    }

    @Test
    public void aFunctionDecoIsUnlockedMakesItsProductAndIsUpgraded() throws Exception {
        FarmScene farm = startAtTheFarm();
        GameData data = host.stage().gameData;
        buyAndPlace(farm, 10004);
        Func2Object deco = null;
        for (TileData[] row : data.tiles) {
            for (TileData tile : row) {
                if (tile != null && tile.id == 10004 && tile.blocker == TileUtil.TILE_DECO) {
                    deco = (Func2Object) tile.deco;
                }
            }
        }
        Func2DecoImage image = (Func2DecoImage) deco.decoImage;
        TileData tile = deco.td;
        assertEquals(0, image.getState());

        // A tap unlocks it (level 1), free; idle.
        tapDeco(image);
        assertEquals(1, UserDataManager.getFunctionLevel(data, 2));
        assertTrue("idle", until(60, () -> image.getState() == 1));

        // A tap shows the product row; product 401's icon starts it: the start animation, running,
        // then ready after the deco's 10 seconds; a tap takes it into the warehouse.
        Ui.tap(host.stage(), Ui.all(productRow(farm, image), GeneralItemIcon.class).get(0));
        assertEquals(401, tile.item_id);
        assertEquals(3, image.getState());
        assertTrue("running", until(300, () -> image.getState() == 2));
        assertTrue("ready", until(900, () -> image.getState() == 4));
        tapDeco(image);
        assertEquals(1, WarehouseManager.getWarehouse(data, 401));
        assertEquals(0, tile.item_id);
        assertEquals(1, image.getState());

        // The row's upgrade button raises the level to 2 for price2_shell.
        int shells = data.coreData.shell;
        Ui.tap(host.stage(), Ui.all(productRow(farm, image), CommonSmallButton.class).get(0));
        assertTrue("level 2", until(60, () -> UserDataManager.getFunctionLevel(data, 2) == 2));
        assertEquals(shells - 10, data.coreData.shell);
    }

    @Test
    public void aType4FunctionDecoMakesTwoProductsInTurnAndTheyAreTakenInOrder() throws Exception {
        FarmScene farm = startAtTheFarm();
        GameData data = host.stage().gameData;
        buyAndPlace(farm, 10006);
        Func4Object deco = Ui.all(farm.farmLayer, Func4Object.class).get(0);
        Func4DecoImage image = (Func4DecoImage) deco.decoImage;
        assertEquals(0, image.getState());

        // A tap unlocks it (level 1, idle); the first product starts at once, the second waits in
        // level 1's one slot.
        tapDeco(image);
        assertEquals(1, UserDataManager.getFunctionLevel(data, 4));
        assertTrue("idle", until(60, () -> image.getState() == 1));
        Ui.tap(host.stage(), Ui.all(productRow(farm, image), GeneralItemIcon.class).get(0));
        int first = deco.td.item_id;
        assertTrue("running", until(300, () -> image.getState() == 2));
        Ui.tap(host.stage(), Ui.all(productRow(farm, image), GeneralItemIcon.class).get(1));
        int second = first == 601 ? 602 : 601;
        assertEquals(List.of(second), UserDataManager.getSlotItems(data, 4));

        // With the queue full, the row offers the upgrade alone: level 2 for its shells.
        int shells = data.coreData.shell;
        ProductChoice choice = productRow(farm, image);
        assertEquals(0, Ui.all(choice, GeneralItemIcon.class).size());
        Ui.tap(host.stage(), Ui.all(choice, CommonSmallButton.class).get(0));
        assertEquals(2, UserDataManager.getFunctionLevel(data, 4));
        assertEquals(shells - 5, data.coreData.shell);

        // Both are done in turn; a tap takes them into the warehouse in order.
        assertTrue("both done", until(900, () -> UserDataManager.getFunctionProduct(data, 4).size() == 2));
        assertEquals(List.of(first, second), UserDataManager.getFunctionProduct(data, 4));
        tapDeco(image);
        assertEquals(1, WarehouseManager.getWarehouse(data, 601));
        assertEquals(1, WarehouseManager.getWarehouse(data, 602));
        assertEquals(0, deco.td.item_id);
    }

    @Test
    public void deco10103ShowsEachLayerOfItsLinkInItsOwnSlot() throws Exception {
        startAtTheFarm();
        // Its normal link (mode 0) has another region in layer 5 than in layer 1; the
        // travel-enabled link (mode 4) is required too.
        TestStaticData.load(ShopHolder.INSTANCE, "[{\"id\":10103,\"size\":1,\"animation\":1}]");
        TestStaticData.load(AnimationLinkHolder.INSTANCE, "["
                + "{\"id\":1,\"shop_id\":10103,\"layer1\":[\"1001\"],\"layer5\":[\"1002\"],\"anime_speed\":100},"
                + "{\"id\":2,\"shop_id\":10103,\"animation_mode\":4,\"layer1\":[\"1001\"],\"anime_speed\":100}]");
        DecoImage image = DecoImage.create(host.stage().assetManager, 10103);
        assertTrue(image instanceof Deco10103Image);
        assertEquals("1001", image.layers[0].getAtlasRegion().name);
        assertEquals("1002", image.layers[4].getAtlasRegion().name);
    }

    /** Taps a deco as a person does, once the clear screens that came up are closed. */
    private void tapDeco(Actor deco) throws InterruptedException {
        closeClears();
        Ui.tap(host.stage(), deco);
    }

    /**
     * Closes, as a person does, each quest or award clear screen that the farm's every-second check
     * brings up, until a check brings none: 90 frames of at least 16 ms each outlast one check.
     */
    private void closeClears() throws InterruptedException {
        boolean closed = true;
        while (closed) {
            until(90, () -> false);
            closed = false;
            while (top() instanceof QuestClearScene || top() instanceof AwardClearScene) {
                Actor clear = top();
                until(120, () -> false);
                host.stage().back();
                assertTrue(until(300, () -> clear.getStage() == null));
                closed = true;
            }
        }
    }

    /** Taps the deco and returns the product row it shows, once the clear screens are closed. */
    private ProductChoice productRow(FarmScene farm, Actor deco) throws InterruptedException {
        tapDeco(deco);
        assertTrue("product row", until(30, () -> !Ui.all(farm, ProductChoice.class).isEmpty()));
        closeClears();
        return Ui.all(farm, ProductChoice.class).get(0);
    }

    @Test
    public void aTravelIsSentAndRewardedAndAPartyIsPrepared() throws Exception {
        FarmScene farm = startAtTheFarm();
        GameData data = host.stage().gameData;
        // Crops and food in the warehouse, as the fields and kitchens give them.
        for (int type : new int[]{Item.ItemType.CROP, Item.ItemType.FOOD}) {
            for (Item item : ItemHolder.INSTANCE.findByType(type)) {
                WarehouseManager.addWarehouse(data, item.id, 50, ApiCause.CauseType.LEVEL_UP);
            }
        }

        // Travel: a destination chosen, the travellers sent, the reward received.
        farm.iconLayer.farmIconLayer.travelButton.onClick();
        assertTrue("travel", until(300, () -> top() instanceof TravelScene && !host.stage().blockLayer.isVisible()));
        TravelScene travel = (TravelScene) top();
        List<TravelDestination> destinations = Ui.all(travel, TravelDestination.class);
        assertEquals("one destination per explore row", 2, destinations.size());
        TravelWindow window = Ui.all(travel, TravelWindow.class).get(0);
        assertTrue(until(300, window::isReady));
        destinations.get(0).onTap();
        until(30, () -> false);
        int shells = data.coreData.shell;
        int xp = data.coreData.xp;
        window.executeButton.onClick();
        assertTrue("travel result", until(900, () -> scene(travel, "TravelResultScene") != null));
        SceneObject result = scene(travel, "TravelResultScene");
        until(120, () -> false);
        host.stage().back();
        assertTrue(until(300, () -> result.getStage() == null));
        assertTrue("travel reward: shells " + data.coreData.shell + ", xp " + data.coreData.xp,
                data.coreData.shell > shells && data.coreData.xp > xp);
        travel.closeScene();
        assertTrue(until(300, () -> top() == null));

        // Party story (level 6): it sets up the first party and opens its window.
        new LevelUpStoryDispatcher(farm).dispatch(6);
        assertTrue("first party window", until(900, () -> top() instanceof PartyWindowScene && !host.stage().blockLayer.isVisible()));
        assertTrue("first party items", data.userData.party_data.required.size() >= 3);
        ((SceneObject) top()).closeScene();
        assertTrue(until(300, () -> top() == null));

        // Party: the party button refuses before the party story is done. After it (its last step
        // marks it done), the party it prepared opens, with its items, and nothing is charged.
        Ui.tap(host.stage(), farm.iconLayer.farmIconLayer.partyButton);
        assertTrue("no party before its story", !until(60, () -> top() != null));
        UserDataManager.setStoryProgress(data, FarmScene.TUTORIAL2_STORY_ID, 100);
        PartyManager.updatePartyDataIfNecessary(data, host.stage().environment.getTimeZone());
        int rubies = data.coreData.ruby;
        Ui.tap(host.stage(), farm.iconLayer.farmIconLayer.partyButton);
        assertTrue("ready party", until(300, () -> !Ui.all(host.stage().popupLayer, FirstTimePartyWindow.class).isEmpty()
                && !host.stage().blockLayer.isVisible()));
        Map<Integer, Integer> required = data.userData.party_data.required;
        assertTrue("party items " + required, required.size() >= 3);
        for (int item : required.keySet()) {
            assertNotNull("item row " + item, ItemHolder.INSTANCE.findById(item));
        }
        assertEquals(rubies, data.coreData.ruby);
        ((SceneObject) top()).closeScene();
        assertTrue(until(300, () -> top() == null && !host.stage().blockLayer.isVisible()));
        // Reset (as the party's reset dialog does), the next party waits; rubies make it ready at once.
        PartyManager.updatePartyDataResetMode(data, host.stage().environment.getTimeZone());
        Ui.tap(host.stage(), farm.iconLayer.farmIconLayer.partyButton);
        assertTrue("party window", until(300, () -> top() instanceof PartyWindowScene && !host.stage().blockLayer.isVisible()));
        for (CommonSmallButton button : Ui.all((Group) top(), CommonSmallButton.class)) {
            if (button.getClass().getSuperclass().getSimpleName().equals("IconBaseButton")) {
                button.onClick();
            }
        }
        assertTrue("party scene", until(300, () -> top() instanceof PartyScene));
        assertTrue("rubies paid", data.coreData.ruby < rubies);
    }

    @Test
    public void theLandChangesThePlayerIconChangesAndThePurchaseScreenListsItsRows() throws Exception {
        FarmScene farm = startAtTheFarm();
        GameData data = host.stage().gameData;

        // Bg change: with the snow land's item (a ticket trade row gives it), the land is changed.
        int snowItem = SettingHolder.INSTANCE.getSetting().change_bgcolor1_item_id;
        WarehouseManager.addWarehouse(data, snowItem, 1, ApiCause.CauseType.TICKET_TRADE);
        farm.iconLayer.menuButton.onClick();
        assertTrue("menu", until(300, () -> top() instanceof MenuScene && !host.stage().blockLayer.isVisible()));
        MenuScene.MenuItem.CHANGE_LAND.onClick((MenuScene) top(), farm);
        assertTrue("land change", until(300, () -> !Ui.all(host.stage().popupLayer, ChangeLandLayer.class).isEmpty()
                && !host.stage().blockLayer.isVisible()));
        ChangeLandLayer land = Ui.all(host.stage().popupLayer, ChangeLandLayer.class).get(0);
        Ui.all(land, ArrowButton.class).get(1).onClick();
        Ui.all(land, CommonSmallButton.class).get(0).onClick();
        assertTrue("snow land", until(600, () -> data.coreData.bgcolor == ChangeLandManager.LandType.SNOW.landTypeNumber
                && top() == null));

        // Icon edit: an icon the player has (an inbox gift gives it) becomes the player's icon.
        ProfileManager.addIcon(data, 1);
        statusTaps(farm).get(0).clicked(null, 0, 0);
        assertTrue("icon edit", until(300, () -> top() instanceof IconEditScene && !host.stage().blockLayer.isVisible()));
        IconEditScene iconEdit = (IconEditScene) top();
        SelectingIconDisplay selecting = Ui.all(iconEdit, SelectingIconDisplay.class).get(0);
        for (AvailableIconComponent icon : Ui.all(iconEdit, AvailableIconComponent.class)) {
            if (selecting.getSelectingIconId() != 1) {
                Ui.tap(host.stage(), icon);
            }
        }
        Ui.tap(host.stage(), Ui.all(iconEdit, CommonSmallButton.class).get(0));
        assertTrue(until(300, () -> top() == null));
        assertEquals(1, ProfileManager.getUsingIconId(data));

        // Purchase screen rows, for a player at level 3 (where recycling and the ticket trade
        // open) with two of a lot decoration in storage (one is kept). The screen itself waits
        // for the store's prices, which the billing stand-in does not offer, so its rows are read
        // from its own model.
        data.coreData.lv = 3;
        UserDataManager.addStorage(data, 1011, 2);
        PurchaseModel purchase = new PurchaseModel(host.stage().environment, data);
        Array<PurchaseItemModel> shells = rows(purchase, PurchaseTabModel.TabType.SHELL);
        assertEquals("shells tab: one row per shell", 6, shells.size);
        for (PurchaseItemModel row : shells) {
            assertTrue("shells priced in rubies", row.entity.getAmount() > 0 && row.entity.getPrice() > 0);
        }
        assertEquals("ticket trade: the drawn decorations and the items", 4,
                rows(purchase, PurchaseTabModel.TabType.TICKET_TRADE).size);
        assertEquals("recycle: the stored lot decoration", 1,
                RecycleDataManager.getRecyclableLimitDecos(data).get(1011, 0));
        assertEquals("its share of a ticket", 10, RecycleDataManager.calcDecoPercentage(1, 1));
        // The expansion item shop (the purchase screen's fifth tab opens it) lists both items.
        new ExpansionItemShopScene(host.stage(), farm).showQueue();
        assertTrue("expansion items", until(300, () -> top() instanceof ExpansionItemShopScene
                && Ui.all((Group) top(), ExpansionItem.class).size() == 2));
    }

    private static Array<PurchaseItemModel> rows(PurchaseModel purchase, PurchaseTabModel.TabType type) {
        for (PurchaseTabModel tab : purchase.tabs) {
            if (tab.type == type) {
                return tab.items;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** The status bar's tap targets in order: the player icon, the rubies (its purchase screen). */
    private static List<ClickListener> statusTaps(FarmScene farm) {
        List<ClickListener> taps = new ArrayList<>();
        for (Actor actor : Ui.all(farm.mainStatus, Actor.class)) {
            for (EventListener listener : actor.getListeners()) {
                if (listener instanceof ClickListener && listener.getClass().getEnclosingClass() == MainStatus.class) {
                    taps.add((ClickListener) listener);
                }
            }
        }
        return taps;
    }

    private FarmScene startAtTheFarm() throws Exception {
        host = new GameStart.Host();
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end && !(host.stage().rootLayer.getChildren().peek() instanceof FarmScene)) {
            host.step();
            Thread.sleep(16);
        }
        FarmScene farm = (FarmScene) host.stage().rootLayer.getChildren().peek();
        // The start's popups, innermost first as their close does, each once it is still; a list
        // of announcements closes when its dialogs do.
        while (until(100, () -> top() != null)) {
            until(60, () -> false);
            SceneObject popup = Ui.all(host.stage().popupLayer, SceneObject.class).stream().reduce((a, b) -> b).orElse(null);
            if (popup == null || popup instanceof LimitedTimePackagesScene || host.stage().blockLayer.isVisible()
                    || host.stage().loadingLayer.isVisible()) {
                continue;
            }
            popup.closeScene();
            assertTrue(until(300, () -> popup.getStage() == null));
        }
        assertNotNull(farm.iconLayer);
        return farm;
    }

    private ShopScene openShop(FarmScene farm) throws InterruptedException {
        farm.iconLayer.shopButton.onClick();
        assertTrue("shop", until(300, () -> top() instanceof ShopScene && !host.stage().blockLayer.isVisible()));
        return (ShopScene) top();
    }

    private void buyAndPlace(FarmScene farm, int id) throws InterruptedException {
        // The valley scrolled a little, as a person does to place the next one elsewhere.
        farm.scroll.setScrollX(farm.scroll.getScrollX() + 300);
        farm.scroll.updateVisualScroll();
        ShopScene shop = openShop(farm);
        click(item(shop, id));
        until(30, () -> false);
        assertTrue("placing " + id, until(300, () -> shop.getStage() == null));
        assertTrue("placed " + id, farm.farmLayer.moveDecoLayer.deploy());
    }

    /** The shop item of the given deco, looked up tab after tab as a person would. */
    private ShopItem item(ShopScene shop, int id) throws InterruptedException {
        for (ShopTab tab : Ui.all(shop, ShopTab.class)) {
            if (tab.isEnabled()) {
                tab.onClick();
                until(10, () -> false);
            }
            for (ShopItem item : Ui.all(shop, ShopItem.class)) {
                if (item.model.shop.id == id) {
                    return item;
                }
            }
        }
        throw new AssertionError("no item " + id);
    }

    /** A tap on the item, as its click listener takes it. */
    private static void click(ShopItem item) {
        for (Actor child : item.getChildren()) {
            for (EventListener listener : child.getListeners()) {
                if (listener instanceof ShopItem.ShopItemClickListener) {
                    ((ShopItem.ShopItemClickListener) listener).clicked(null, 0, 0);
                }
            }
        }
    }

    /** The scene shown inside the given one whose class (or its superclass) has the given name. */
    private static SceneObject scene(Group group, String name) {
        for (SceneObject scene : Ui.all(group, SceneObject.class)) {
            for (Class<?> type = scene.getClass(); type != null; type = type.getSuperclass()) {
                if (type.getSimpleName().equals(name)) {
                    return scene;
                }
            }
        }
        return null;
    }

    private Actor top() {
        Group popups = host.stage().popupLayer;
        return popups.getChildren().size == 0 ? null : popups.getChildren().peek();
    }

    /** Draws frames until the condition holds (at most the given number). */
    private boolean until(int frames, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < frames && !condition.getAsBoolean(); i++) {
            host.frame();
            Thread.sleep(16);
        }
        return condition.getAsBoolean();
    }
}
