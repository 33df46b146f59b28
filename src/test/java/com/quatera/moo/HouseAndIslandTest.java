/*
 * Starts the game through GameStart.Host and steps it until a FarmScene is on top of rootLayer. It
 * then drives the farm by calling its methods directly rather than by tapping: it closes the
 * start-up popups, shows the house, opens the house's storage, returns, shows the island and
 * returns again. At each step it checks that the scenes are attached or detached, the icon layer
 * mode and whether the farm's scroll is visible. until advances with host.frame, which makes no
 * scripted taps, and counts frames rather than time.
 */
package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.IconLayer;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandScene;
import com.quatera.moo.scene.home_storage.HomeStorageScene;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HouseAndIslandTest {
    @Test
    public void theHouseWithItsStorageAndTheIslandOpenFromTheFarmAndReturnToIt() throws Exception {
        GameStart.Host host = new GameStart.Host();
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end
                && !(host.stage().rootLayer.getChildren().peek() instanceof FarmScene)) {
            host.step();
            Thread.sleep(16);
        }
        FarmScene farm = (FarmScene) host.stage().rootLayer.getChildren().peek();
        // The start-up popups (the start-dash login bonus) are closed as a tap on their backdrop does.
        while (until(host, 100, () -> top(host) != null)) {
            SceneObject popup = (SceneObject) top(host);
            popup.closeScene();
            assertTrue(until(host, 300, () -> popup.getStage() == null));
        }
        assertNotNull(farm.iconLayer);

        farm.showMoominHouse();
        HomeScene house = farm.homeScene;
        // house is taken as soon as showMoominHouse returns, and it counts as shown once it has a
        // stage.
        assertTrue(until(host, 300, () -> house.getStage() != null));
        assertEquals(IconLayer.Mode.HOME, farm.iconLayer.getMode());

        // onClick is called directly, so the button's position and any hit test play no part here.
        farm.iconLayer.homeIconLayer.storageButton.onClick();
        assertTrue(until(host, 300, () -> top(host) instanceof HomeStorageScene));
        HomeStorageScene storage = (HomeStorageScene) top(host);
        storage.closeScene();
        assertTrue(until(host, 300, () -> storage.getStage() == null));

        farm.returnToFarm();
        // Leaving the house is asynchronous: homeScene becomes null only after some frames, and
        // only then are the mode and scroll checked.
        assertTrue(until(host, 300, () -> farm.homeScene == null));
        assertNull(house.getStage());
        assertEquals(IconLayer.Mode.FARM, farm.iconLayer.getMode());
        assertTrue(farm.scroll.isVisible());

        farm.showNyoroIsland();
        assertTrue(until(host, 300, () -> farm.nyoroIslandScene != null && farm.nyoroIslandScene.getStage() != null));
        NyoroIslandScene island = farm.nyoroIslandScene;
        // The farm's scroll is hidden while the island is shown.
        assertTrue(island.nyoroIslandLayer != null && !farm.scroll.isVisible());
        farm.returnToFarm();
        assertTrue(until(host, 300, () -> farm.nyoroIslandScene == null));
        assertNull(island.getStage());
        // After leaving the island, the farm must report the valley again with its scroll visible.
        assertTrue(farm.isShowingMoominValley() && farm.scroll.isVisible());
    }

    private static Actor top(GameStart.Host host) {
        return host.stage().popupLayer.getChildren().size == 0 ? null : host.stage().popupLayer.getChildren().peek();
    }

    /** Draws frames until the condition holds (at most the given number). */
    private static boolean until(GameStart.Host host, int frames, BooleanSupplier condition) throws InterruptedException {
        // The limit is in frames; 300 frames with a 16 ms sleep each is at least about 4.8 s.
        for (int i = 0; i < frames && !condition.getAsBoolean(); i++) {
            host.frame();
            Thread.sleep(16);
        }
        return condition.getAsBoolean();
    }
}
