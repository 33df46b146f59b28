package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.expansionshop.ExpansionItem;
import com.quatera.moo.scene.expansionshop.ExpansionItemShopScene;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.levelup.LevelUpScene;
import com.quatera.moo.scene.levelup.layout.ReceiveButton;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.purchase.layout.PurchaseItem;
import com.quatera.moo.scene.purchase.layout.TicketTradeItem;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel.TabType;
import com.quatera.moo.scene.purchase.recycle.layout.RecyclableDecoComponent;
import com.quatera.moo.scene.purchase.recycle.layout.RecycleTab;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackageConfirmDialog;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackagePurchaseDialog;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackagesScene;
import com.quatera.moo.scene.shop.ShopItem;
import com.quatera.moo.scene.shop.ShopScene;
import com.quatera.moo.scene.shop.ShopTab;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purchase screen from the farm's ruby button, its rows priced by the store stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {
    private GameStart.Host host;

    @Test
    public void purchaseScreenFromTheRubyButtonListsItsTabs() throws Exception {
        FarmScene farm = farm();
        RootStage stage = host.stage();
        // Level 3 opens the recycle and ticket trade tabs, reached as a player does: two decos bought and
        // placed clear quest 1, whose 30 xp pass levels 2 and 3. Level 3's story 23 then waits for the house.
        for (int id : new int[]{1001, 1002}) {
            settle();
            farm.scroll.setScrollX(farm.scroll.getScrollX() + 300);
            Ui.tap(stage, farm.iconLayer.shopButton);
            Ui.until(host, "shop", () -> Ui.top(stage.popupLayer) instanceof ShopScene);
            Ui.idle(host);
            ShopScene shop = (ShopScene) Ui.top(stage.popupLayer);
            for (ShopTab tab : Ui.all(shop, ShopTab.class)) {
                if (Ui.all(shop, ShopItem.class).stream().noneMatch(item -> item.model.shop.id == id)) {
                    Ui.tap(stage, tab);
                    Ui.idle(host);
                }
            }
            ShopItem deco = Ui.all(shop, ShopItem.class).stream().filter(item -> item.model.shop.id == id).findFirst().get();
            Ui.until(host, "shop row", deco::isVisible);
            Ui.tap(stage, deco);
            Ui.until(host, "placing", () -> shop.getStage() == null);
            settle();
            Ui.tap(stage, Ui.all(farm, CommonSmallButton.class).stream().filter(b -> b.getX() > 0).findFirst().get());
        }
        for (int level = 2; level <= 3; level++) {
            Ui.until(host, "level up", () -> Ui.top(stage.popupLayer) instanceof LevelUpScene);
            LevelUpScene levelUp = (LevelUpScene) Ui.top(stage.popupLayer);
            ReceiveButton receive = Ui.all(levelUp, ReceiveButton.class).get(0);
            Ui.until(host, "receive", () -> !Ui.all(levelUp, KiraKiraEffectObject.class).isEmpty() && !receive.getParent().hasActions());
            Ui.tap(stage, receive);
            Ui.until(host, "received", () -> levelUp.getStage() == null && !farm.storyManager.isActive());
        }
        assertEquals(3, stage.gameData.coreData.lv);
        assertEquals(1, UserDataManager.getStoryProgress(stage.gameData, 23));
        // The storage holds two of each lot deco (one is kept).
        stage.gameData.userData.storage.put(1011, 2);
        stage.gameData.userData.storage.put(1012, 2);

        // Job: the store's catalogue prices the log-in's rubies; the screen opens after the model-change confirm.
        assertEquals(-1, stage.gameData.sessionData.tokenStatus);
        Ui.tap(stage, farm.mainStatus.rubyIcon);
        Ui.until(host, "purchase screen", () -> Ui.top(stage.popupLayer) instanceof PurchaseScene && !stage.loadingLayer.isVisible());
        Ui.idle(host);
        PurchaseScene purchase = (PurchaseScene) Ui.top(stage.popupLayer);
        assertTrue("model change confirmed", stage.gameData.sessionData.tokenStatus != -1);
        assertEquals("$0.99", stage.gameData.sessionData.priceStrings.get("ruby_120"));
        // The ruby tab lists the two ruby products (packages from events, if any, come beside them).
        assertEquals(2, types(purchase).stream().filter(PurchaseItemModel.Type.RUBY::equals).count());

        // Job: buying rubies with real money ends unpaid: the store's flow ends, nothing is granted or kept.
        stage.gameData.coreData.ruby = 60;
        Ui.tap(stage, item(purchase, PurchaseItemModel.Type.RUBY).button);
        Ui.until(host, "purchase flow", () -> stage.loadingLayer.isVisible());
        Ui.until(host, "purchase flow ended", () -> !stage.loadingLayer.isVisible());
        int rubies = stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby;
        assertEquals(60, stage.gameData.coreData.ruby);
        assertTrue(stage.gameData.localSaveData.receipts.isEmpty() && Ui.top(stage.popupLayer) == purchase);

        // Job: the ruby-priced limited package (1) is bought with rubies (its price confirmed first).
        Ui.tap(stage, items(purchase).stream().filter(item -> item.model.type == PurchaseItemModel.Type.LIMITED_PACKAGE
                && item.model.entity.getId() == 1).findFirst().get().button);
        Ui.until(host, "package dialog", () -> !Ui.all(purchase, LimitedTimePackagePurchaseDialog.class).isEmpty() && !stage.blockLayer.isVisible());
        LimitedTimePackagePurchaseDialog dialog = Ui.all(purchase, LimitedTimePackagePurchaseDialog.class).get(0);
        Ui.tap(stage, Ui.all(dialog, CommonSmallButton.class).stream().filter(b -> b.getClass().getEnclosingClass() == LimitedTimePackagePurchaseDialog.class).findFirst().get());
        Ui.until(host, "confirm", () -> !Ui.all(dialog, LimitedTimePackageConfirmDialog.class).isEmpty() && !stage.blockLayer.isVisible());
        Ui.tap(stage, Ui.all(dialog, LimitedTimePackageConfirmDialog.class).get(0).okButton);
        Ui.until(host, "package bought", () -> stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby == rubies - 50);
        Ui.until(host, "package dialogs closed", () -> {
            if (dialog.getStage() != null && !stage.blockLayer.isVisible() && !stage.loadingLayer.isVisible()) {
                ((SceneObject) Ui.all(dialog, SceneObject.class).stream().reduce((a, b) -> b).orElse(dialog)).closeScene();
            }
            return dialog.getStage() == null;
        });

        // Job: the shells tab lists the shell rows; buying the first takes its rubies and gives its shells.
        purchase.showTab(TabType.SHELL);
        Ui.idle(host);
        List<PurchaseItem> shells = items(purchase);
        assertEquals(6, shells.size());
        stage.gameData.coreData.ruby = 10;
        long shell = stage.gameData.coreData.shell;
        long ruby = stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby;
        shells.get(0).button.onClick();
        Ui.until(host, "shell dialog", () -> !Ui.all(purchase, IconNumDialog.class).isEmpty() && !stage.blockLayer.isVisible());
        List<CommonButton> buttons = Ui.all(Ui.all(purchase, IconNumDialog.class).get(0), CommonButton.class);
        buttons.get(buttons.size() - 1).onClick();
        Ui.until(host, "shells bought", () -> stage.gameData.coreData.shell == shell + 100);
        assertEquals(ruby - 1, stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby);
        Ui.until(host, "dialogs closed", () -> {
            List<IconNumDialog> dialogs = Ui.all(purchase, IconNumDialog.class);
            if (!dialogs.isEmpty() && !stage.blockLayer.isVisible()) {
                dialogs.get(dialogs.size() - 1).closeScene();
            }
            return dialogs.isEmpty();
        });

        // Job: the ticket trade tab lists its rows.
        purchase.showTab(TabType.TICKET_TRADE);
        Ui.idle(host);
        assertTrue("ticket trade rows", Ui.all(purchase, TicketTradeItem.class).size() >= 2);

        // Job: the recycle tab lists the valley's recyclable decos.
        purchase.showTab(TabType.RECYCLE);
        Ui.idle(host);
        assertEquals(1, Ui.all(purchase, RecycleTab.class).size());
        assertEquals("lot decos 1011 and 1012 in storage", 2, Ui.all(purchase, RecyclableDecoComponent.class).size());

        // Job: the expansion items tab opens the expansion item shop with items 51 and 52.
        purchase.showTab(TabType.EXPANSION_ITEM_SHOP);
        Ui.until(host, "expansion item shop", () -> !Ui.all(purchase, ExpansionItemShopScene.class).isEmpty());
        Ui.idle(host);
        assertEquals(2, Ui.all(purchase, ExpansionItem.class).size());
        while (Ui.top(stage.popupLayer) != null) {
            Ui.close(host);
        }
        assertTrue(Ui.top(stage.rootLayer) == farm);
    }

    /** Waits out one of the farm's one-second checks and the award or quest clear screen it brings up. */
    private void settle() throws InterruptedException {
        Ui.frames(host, 1500);
        Ui.until(host, "clear screens gone", () -> Ui.top(host.stage().popupLayer) == null);
    }

    /**
     * Runs the game to the farm and closes the start's popups innermost first, as their close buttons do (the
     * packages list closes with its dialogs), until none has come for five seconds: the start then ends with
     * the farm's quest and level-up checks.
     */
    private FarmScene farm() throws Exception {
        host = new GameStart.Host();
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end && !(host.stage() != null && Ui.top(host.stage().rootLayer) instanceof FarmScene)) {
            host.step();
            Thread.sleep(16);
        }
        RootStage stage = host.stage();
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 5000; Ui.frames(host, 1000)) {
            SceneObject inner = Ui.all(stage.popupLayer, SceneObject.class).stream().reduce((a, b) -> b).orElse(null);
            if (inner != null) {
                quiet = System.currentTimeMillis();
                if (!(inner instanceof LimitedTimePackagesScene) && !stage.blockLayer.isVisible() && !stage.loadingLayer.isVisible()) {
                    inner.closeScene();
                }
            }
        }
        return (FarmScene) Ui.top(stage.rootLayer);
    }

    private static List<PurchaseItemModel.Type> types(PurchaseScene purchase) {
        List<PurchaseItemModel.Type> types = new ArrayList<>();
        for (PurchaseItem item : items(purchase)) {
            types.add(item.model.type);
        }
        return types;
    }

    /** The first item of the given type in the tab shown. */
    private static PurchaseItem item(PurchaseScene purchase, PurchaseItemModel.Type type) {
        return items(purchase).stream().filter(item -> item.model.type == type).findFirst().get();
    }

    /** The items of the tab shown (the scroll pane of the selected tab). */
    private static List<PurchaseItem> items(PurchaseScene purchase) {
        List<PurchaseItem> shown = new ArrayList<>();
        for (PurchaseItem item : Ui.all(purchase, PurchaseItem.class)) {
            if (item.getStage() != null) {
                shown.add(item);
            }
        }
        return shown;
    }

}
