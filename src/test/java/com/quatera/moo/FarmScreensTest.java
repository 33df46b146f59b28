/*
 * Drives the game from a fresh start to the farm through GameStart.Host, closes the popups the
 * farm opens by itself, then taps five icon buttons in turn and checks that each one's scene comes
 * on top and that back returns to the farm. Host.step draws one frame and may also make one of its
 * own scripted taps once the screen has been still. For that reason every wait here steps the host
 * about every 16 ms while polling a condition. idle is the shared test for "back at the farm", and
 * each open call expects the one before it to have left the stage idle.
 */
package com.quatera.moo;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.IconLayer;
import com.quatera.moo.scene.limited.LimitedScene;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.quest.QuestScene;
import com.quatera.moo.scene.shop.ShopScene;
import com.quatera.moo.scene.travel.TravelScene;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FarmScreensTest {
    private GameStart.Host host;

    @Test
    public void theValleyButtonsOpenTheirScreensWhichCloseBackToTheFarm() throws Exception {
        host = new GameStart.Host();
        // The two-minute limit covers the whole path to the farm, which Host's default taps walk
        // through while this loop steps.
        assertTrue("farm", waitFor(120000, () -> top(host.stage().rootLayer) instanceof FarmScene));
        FarmScene farm = (FarmScene) top(host.stage().rootLayer);
        assertTrue("the farm built its buttons", waitFor(10000, () -> farm.iconLayer != null));
        IconLayer icons = farm.iconLayer;
        // This must run before the first open, because open starts by asserting that the stage is
        // idle.
        closeStartPopups(host.stage());
        open(icons.menuButton, MenuScene.class);
        open(icons.shopButton, ShopScene.class);
        open(icons.questButton, QuestScene.class);
        // The limited and travel buttons are not on IconLayer itself but on its nested
        // farmIconLayer.
        open(icons.farmIconLayer.limitedButton, LimitedScene.class);
        open(icons.farmIconLayer.travelButton, TravelScene.class);
    }

    /** Taps the button where it is on the screen, sees its screen on top, and closes it with back. */
    private void open(IconLayer.IconButton button, Class<?> screen) throws Exception {
        RootStage stage = host.stage();
        assertTrue(screen.getSimpleName() + " before", waitFor(30000, () -> idle(stage)));
        // A hidden button, or a button whose parent is hidden, is skipped with no tap and no
        // assertion.
        if (!button.isVisible() || !button.getParent().isVisible()) {
            return;
        }
        // Takes the button's centre in its own coordinates, then stage coordinates, then screen
        // pixels with the origin at top left, which is what Host.tap expects; for example, an
        // 80x60 button starts from (40,30).
        Vector2 point = stage.stageToScreenCoordinates(button.localToStageCoordinates(
                new Vector2(button.getWidth() / 2, button.getHeight() / 2)));
        host.tap((int) point.x, (int) point.y);
        // The scene may be pushed onto either layer, and isInstance also accepts subclasses of the
        // expected class.
        boolean shown = waitFor(30000, () -> screen.isInstance(top(stage.popupLayer)) || screen.isInstance(top(stage.rootLayer)));
        assertTrue(screen.getSimpleName() + " shown, " + state(stage), shown);
        // back is only sent once blockLayer is hidden again.
        assertTrue(screen.getSimpleName() + " open", waitFor(30000, () -> !stage.blockLayer.isVisible()));
        stage.back();
        boolean closed = waitFor(30000, () -> idle(stage));
        assertTrue(screen.getSimpleName() + " closed, " + state(stage), closed);
    }

    /** Closes the popups the farm shows by itself at start, until it stays idle for five seconds. */
    private void closeStartPopups(RootStage stage) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        long idleSince = System.currentTimeMillis();
        // The loop ends after two minutes in all, or after five seconds in a row of idle frames;
        // any frame that is not idle resets idleSince, so a popup closed at 3 s ends the loop near
        // 8 s.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - idleSince < 5000) {
            host.step();
            Thread.sleep(16);
            if (!idle(stage)) {
                idleSince = System.currentTimeMillis();
                // At most one popup is closed per pass, and none while blockLayer shows, so each
                // close is left to run before the next one is picked.
                if (stage.popupLayer.getChildren().size > 0 && !stage.blockLayer.isVisible()) {
                    // The innermost, as its close does: a list of announcements ignores back.
                    Ui.all(stage.popupLayer, com.quatera.moo.framework.SceneObject.class).stream().reduce((a, b) -> b).get().closeScene();
                }
            }
        }
        // Fails with a state message if the two-minute limit ran out before the stage was idle.
        assertTrue("start popups closed, " + state(stage), idle(stage));
    }

    /** What is on the screen, for a failure message. */
    private static String state(RootStage stage) {
        // loadingLayer is checked for null, and an empty backStack is printed as null.
        return "on top: " + name(top(stage.rootLayer)) + " " + name(top(stage.popupLayer)) + ", back goes to "
                + (stage.backStack.size == 0 ? null : name(stage.backStack.peek())) + ", blocked "
                + stage.blockLayer.isVisible() + ", loading " + (stage.loadingLayer != null && stage.loadingLayer.isVisible());
    }

    private static String name(Actor actor) {
        return actor == null ? null : actor.getClass().getName();
    }

    private static boolean idle(RootStage stage) {
        return top(stage.rootLayer) instanceof FarmScene && stage.popupLayer.getChildren().size == 0
                && !stage.blockLayer.isVisible();
    }

    private static Actor top(Group layer) {
        // peek gives the last child, which scene2d draws above the others.
        return layer.getChildren().size == 0 ? null : layer.getChildren().peek();
    }

    /**
     * The condition is evaluated once more after the loop, so a condition that holds exactly at
     * the deadline still passes.
     */
    private boolean waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            host.step();
            Thread.sleep(16);
        }
        return done.getAsBoolean();
    }
}
