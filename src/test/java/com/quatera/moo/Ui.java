package com.quatera.moo;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.title.TitleScene;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


/** Small drivers for UI tests on a started GameStart.Host. */
final class Ui {
    private Ui() {
    }

    /** Starts the game. */
    static GameStart.Host start() throws Exception {
        return new GameStart.Host();
    }

    /** Draws frames (about 60 a second) until the condition holds; fails after the timeout. */
    static void until(GameStart.Host host, String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            host.frame();
            Thread.sleep(16);
        }
    }

    /** Draws frames for the given time. */
    static void frames(GameStart.Host host, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            host.frame();
            Thread.sleep(16);
        }
    }

    /** Starts the game and runs it until the title scene is shown and no scene is opening. */
    static TitleScene title(GameStart.Host host) throws InterruptedException {
        until(host, "title", () -> host.stage() != null
                && host.stage().rootLayer.getChildren().peek() instanceof TitleScene
                && !host.stage().fadeLayer.isVisible());
        idle(host);
        return (TitleScene) host.stage().rootLayer.getChildren().peek();
    }

    /** Runs frames until no opening or closing animation blocks input. */
    static void idle(GameStart.Host host) throws InterruptedException {
        host.frame();
        until(host, "idle", () -> !host.stage().blockLayer.isVisible());
    }

    /** Touches the actor's centre through the stage, as a finger on the screen would. */
    static void tap(RootStage stage, Actor actor) {
        Vector2 screen = stage.stageToScreenCoordinates(actor.localToStageCoordinates(
                new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        stage.touchDown((int) screen.x, (int) screen.y, 0, 0);
        stage.touchUp((int) screen.x, (int) screen.y, 0, 0);
    }

    /** Puts the actor's centre at the middle of the stage. */
    static void center(RootStage stage, Actor actor) {
        actor.setPosition(stage.getWidth() / 2, stage.getHeight() / 2, Align.center);
    }

    /** The descendants of the given type, depth first in child order. */
    static <T> List<T> all(Group group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Actor child : group.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Group) {
                found.addAll(all((Group) child, type));
            }
        }
        return found;
    }

    /** Runs the started game to the farm and closes the popups it shows by itself. */
    static FarmScene farm(GameStart.Host host) throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end && !(host.stage() != null && top(host.stage().rootLayer) instanceof FarmScene)) {
            host.step();
            Thread.sleep(16);
        }
        FarmScene farm = (FarmScene) top(host.stage().rootLayer);
        until(host, "farm built", () -> farm.iconLayer != null);
        frames(host, 3000);
        while (top(host.stage().popupLayer) != null) {
            close(host);
        }
        return farm;
    }

    /** Closes the scene on top of the popups as its close button does. */
    static void close(GameStart.Host host) throws InterruptedException {
        idle(host);
        SceneObject scene = (SceneObject) top(host.stage().popupLayer);
        scene.closeScene();
        until(host, "closed", () -> scene.getStage() == null);
    }

    /** The last child of the layer (the one on top), or null. */
    static Actor top(Group layer) {
        return layer.getChildren().size == 0 ? null : layer.getChildren().peek();
    }
}
