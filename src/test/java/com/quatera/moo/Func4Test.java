package com.quatera.moo;

import static org.junit.Assert.assertEquals;

import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.deco.Func4DecoImage;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.ProductChoice;
import com.quatera.moo.scene.farm.farmlayer.deco.Func4Object;
import com.quatera.moo.scene.shop.ShopItem;
import com.quatera.moo.scene.shop.ShopScene;
import com.quatera.moo.scene.shop.ShopTab;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A function decoration of type 4 (shop 10006) makes its products in turn, from the README's start. */
@RunWith(RobolectricTestRunner.class)
public class Func4Test {
    private GameStart.Host host;
    private RootStage stage;

    @Test
    public void twoProductsAreMadeInTurnAndTakenInOrder() throws Exception {
        host = Ui.start();
        FarmScene farm = Ui.farm(host);
        stage = host.stage();
        GameData data = stage.gameData;

        // Bought in the shop and placed, the valley scrolled a little to a free spot first.
        farm.scroll.setScrollX(farm.scroll.getScrollX() + 300);
        farm.scroll.updateVisualScroll();
        Ui.tap(stage, farm.iconLayer.shopButton);
        Ui.until(host, "shop", () -> Ui.top(stage.popupLayer) instanceof ShopScene && !stage.blockLayer.isVisible());
        ShopScene shop = (ShopScene) Ui.top(stage.popupLayer);
        for (ShopTab tab : Ui.all(shop, ShopTab.class)) {
            if (Ui.all(shop, ShopItem.class).stream().noneMatch(i -> i.model.shop.id == 10006)) {
                Ui.tap(stage, tab);
                Ui.frames(host, 200);
            }
        }
        Ui.tap(stage, Ui.all(shop, ShopItem.class).stream().filter(i -> i.model.shop.id == 10006).findFirst().get());
        Ui.until(host, "placing", () -> shop.getStage() == null);
        Ui.idle(host);
        // The OK of the placing buttons (cancel, OK) that the farm shows.
        Ui.tap(stage, Ui.all(farm, CommonSmallButton.class).stream().filter(b -> b.getClass().getEnclosingClass() == FarmScene.class
                && b.getParent().isVisible()).reduce((a, b) -> b).get());
        Ui.until(host, "placed", () -> !farm.farmLayer.moveDecoLayer.isDeploying());
        Func4Object deco = Ui.all(farm.farmLayer, Func4Object.class).get(0);
        Func4DecoImage image = (Func4DecoImage) deco.decoImage;
        assertEquals(0, image.getState());

        // A tap unlocks it (level 1, idle).
        Ui.tap(stage, deco.decoImage);
        assertEquals(1, UserDataManager.getFunctionLevel(data, 4));
        Ui.until(host, "idle", () -> image.getState() == 1);

        // 601 starts at once, 602 waits in the one slot of level 1.
        choose(deco, 0);
        Ui.until(host, "running", () -> image.getState() == 2);
        assertEquals(601, deco.td.item_id);
        choose(deco, 1);
        assertEquals(List.of(602), UserDataManager.getSlotItems(data, 4));

        // With the queue full, the row offers the upgrade alone: level 2 for its shells.
        int shells = data.coreData.shell;
        ProductChoice choice = open(deco);
        assertEquals(0, Ui.all(choice, GeneralItemIcon.class).size());
        Ui.tap(stage, Ui.all(choice, CommonSmallButton.class).get(0));
        assertEquals(2, UserDataManager.getFunctionLevel(data, 4));
        assertEquals(shells - 5, data.coreData.shell);

        // Both are done in turn; a tap takes them into the warehouse.
        Ui.until(host, "both done", () -> UserDataManager.getFunctionProduct(data, 4).size() == 2);
        assertEquals(List.of(601, 602), UserDataManager.getFunctionProduct(data, 4));
        assertEquals(1, image.getState());
        Ui.tap(stage, deco.decoImage);
        assertEquals(1, WarehouseManager.getWarehouse(data, 601));
        assertEquals(1, WarehouseManager.getWarehouse(data, 602));
        assertEquals(0, UserDataManager.getFunctionProduct(data, 4).size());
        assertEquals(0, deco.td.item_id);
    }

    /** Taps the deco and waits for its product row. */
    private ProductChoice open(Func4Object deco) throws InterruptedException {
        Ui.tap(stage, deco.decoImage);
        Ui.until(host, "product row", () -> !Ui.all(stage.rootLayer, ProductChoice.class).isEmpty());
        Ui.frames(host, 200);
        return Ui.all(stage.rootLayer, ProductChoice.class).get(0);
    }

    /** Taps the deco, then the n-th product of its row. */
    private void choose(Func4Object deco, int n) throws InterruptedException {
        ProductChoice choice = open(deco);
        Ui.tap(stage, Ui.all(choice, GeneralItemIcon.class).get(n));
        Ui.until(host, "row closed", () -> choice.getStage() == null);
    }
}
