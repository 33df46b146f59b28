/*
 * Exercises the framework's UI pieces in the started game, brought to the title through the Ui
 * helpers. Probe counts init, dispose and back calls. Through it the tests check that queued
 * popups show one at a time, that return-to-title drops the queue, and that back runs one frame
 * later and is dropped while a scene opens or loading shows. Other tests press CommonButton while
 * enabled, disabled and selected, record what TextObject passes to the text renderer, and run two
 * hideWaitTime calls on the loading layer.
 */
package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The framework's scene stack, popup queue, buttons and text objects in the running game. */
@RunWith(RobolectricTestRunner.class)
public class RootStageUiTest {

    /** A scene that counts its lifecycle calls; back closes it as the default does. */
    static class Probe extends SceneObject {
        /**
         * Lifecycle counters read directly by the assertions.
         */
        int inits;
        int disposes;
        int backs;

        Probe(RootStage rootStage) {
            super(rootStage);
        }

        @Override
        protected void init(Group parent) {
            inits++;
        }

        @Override
        protected void dispose() {
            disposes++;
        }

        @Override
        protected void onBack() {
            backs++;
            // Delegates to the default, which the back test shows removes the scene from the back
            // stack and closes it.
            super.onBack();
        }
    }

    static class CountingButton extends CommonButton {
        int clicks;

        CountingButton(RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void onClick() {
            clicks++;
        }
    }

    @Test
    public void popupsPostedToTheQueueShowOnThePopupLayerOneAtATime() throws Exception {
        GameStart.Host host = Ui.start();
        Ui.title(host);
        RootStage stage = host.stage();
        Probe first = new Probe(stage);
        Probe second = new Probe(stage);

        // One popup is posted through the stage and the other through the scene's own showQueue;
        // both enter the same queue.
        stage.postQueue(first);
        second.showQueue();
        assertSame(stage.popupLayer, first.getParent());
        assertEquals(1, first.inits);
        assertNull(second.getParent());
        assertEquals(0, second.inits);
        // The queue size of two includes the popup being shown.
        assertEquals(2, stage.popupLayer.getQueueSize());
        assertSame(first, stage.backStack.peek());

        // Lets the opening finish so closeScene is not ignored.
        Ui.idle(host);
        first.closeScene();
        // While the first fades out, the second still waits.
        host.frame();
        assertNull(second.getParent());
        Ui.until(host, "first popup removed", () -> first.getParent() == null);
        assertEquals(1, first.disposes);
        assertSame(stage.popupLayer, second.getParent());
        assertEquals(1, second.inits);
        assertEquals(1, stage.popupLayer.getQueueSize());
        assertSame(second, stage.backStack.peek());

        Ui.idle(host);
        second.closeScene();
        // The repeated close must not dispose again or advance the queue twice.
        second.closeScene();
        Ui.until(host, "second popup removed", () -> second.getParent() == null);
        assertEquals("closing runs once", 1, second.disposes);
        assertEquals(0, stage.popupLayer.getQueueSize());
    }

    @Test
    public void returningToTitleClosesTheShownPopupAndShowsNoneOfTheQueued() throws Exception {
        GameStart.Host host = Ui.start();
        Ui.title(host);
        RootStage stage = host.stage();
        Probe first = new Probe(stage);
        Probe second = new Probe(stage);
        stage.postQueue(first);
        stage.postQueue(second);
        Ui.idle(host);

        // Removes and disposes the shown popup at once, with no frames run, and empties the queue.
        stage.popupLayer.initForReturnToTitle();
        assertNull(first.getParent());
        assertEquals(1, first.disposes);
        assertNull("the queued popup is not shown", second.getParent());
        assertEquals(0, second.inits);
        assertEquals(0, stage.popupLayer.getQueueSize());
    }

    @Test
    public void backRunsTheTopScenesBackOnTheNextFrameUnlessOpeningOrLoading() throws Exception {
        GameStart.Host host = Ui.start();
        Ui.title(host);
        RootStage stage = host.stage();
        Probe probe = new Probe(stage);
        // Shown on the root layer, the scene goes onto the back stack.
        probe.showScene(stage.rootLayer);
        assertSame(probe, stage.backStack.peek());

        // Still opening: the back is dropped.
        stage.back();
        host.frame();
        assertEquals(0, probe.backs);
        Ui.idle(host);

        // The loading layer is shown: the back is dropped.
        stage.loadingLayer.showNoTips();
        stage.back();
        host.frame();
        assertEquals(0, probe.backs);
        stage.loadingLayer.setVisible(false);

        stage.back();
        // back only flags the request; the top scene's onBack runs in the next frame.
        assertEquals("runs on the next frame, not at once", 0, probe.backs);
        host.frame();
        assertEquals(1, probe.backs);
        assertFalse("closing leaves the back stack", stage.backStack.contains(probe, true));
        Ui.until(host, "probe removed", () -> probe.getParent() == null);
        assertEquals(1, probe.disposes);
    }

    @Test
    public void buttonClickRunsItsActionOnceAndNothingWhenDisabledOrSelected() throws Exception {
        GameStart.Host host = Ui.start();
        Ui.title(host);
        RootStage stage = host.stage();
        CountingButton button = new CountingButton(stage);
        stage.addActor(button);
        // Centers the button on the stage, so taps at the stage center hit it.
        Ui.center(stage, button);
        assertSame("init puts the parts on the button", button, button.touchArea.getParent());

        Ui.tap(stage, button);
        assertEquals(1, button.clicks);
        // Lets the click's press animation finish before the manual press.
        Ui.frames(host, 300);

        // A press shrinks the image while held; release restores it.
        Vector2 screen = stage.stageToScreenCoordinates(new Vector2(stage.getWidth() / 2, stage.getHeight() / 2));
        stage.touchDown((int) screen.x, (int) screen.y, 0, 0);
        Ui.frames(host, 200);
        // While held, the image group shrinks to 0.85 scale.
        assertEquals(0.85f, button.imageGroup.getScaleX(), 0.001f);
        stage.touchUp((int) screen.x, (int) screen.y, 0, 0);
        Ui.frames(host, 400);
        assertEquals(1f, button.imageGroup.getScaleX(), 0.001f);
        // Releasing over the button counts as the second click.
        assertEquals(2, button.clicks);

        button.setEnabled(false);
        stage.touchDown((int) screen.x, (int) screen.y, 0, 0);
        Ui.frames(host, 200);
        assertEquals("a disabled button does not shrink", 1f, button.imageGroup.getScaleX(), 0.001f);
        stage.touchUp((int) screen.x, (int) screen.y, 0, 0);
        assertEquals(2, button.clicks);

        button.setEnabled(true);
        // A selected but enabled button must still ignore taps, until unselect.
        button.select();
        Ui.tap(stage, button);
        assertEquals("a selected button ignores clicks", 2, button.clicks);
        button.unselect();
        Ui.tap(stage, button);
        assertEquals(3, button.clicks);
    }

    @Test
    public void textObjectRendersThroughTheTextRendererInTheSessionLanguagesFont() throws Exception {
        GameStart.Host host = Ui.start();
        RootStage stage = host.stage();
        // Replaces the controller's private textRenderer field by reflection with a subclass that
        // records each drawText argument and then draws as usual.
        Field field = EnvironmentImpl.class.getDeclaredField("textRenderer");
        field.setAccessible(true);
        Object[] call = new Object[6];
        field.set(host.controller.get().env, new TextRendererImpl(host.controller.get()) {
            @Override
            public void drawText(Pixmap pixmap, String text, float size, Color color, int w, int align, int font,
                                 int[] desired) {
                call[0] = pixmap;
                call[1] = text;
                call[2] = size;
                call[3] = color;
                call[4] = new int[] {w, align, font};
                call[5] = desired;
                super.drawText(pixmap, text, size, color, w, align, font, desired);
            }
        });

        stage.gameData.sessionData.lang = Lang.JA;
        TextObject ja = new TextObject(stage, 256, 32);
        ja.setFont(1);
        // Japanese with font 1: text, size 30, width 200, align 4 and font 1 reach the renderer
        // unchanged.
        int[] size = ja.setText("ok", 30, 4, Color.RED, 200);
        assertEquals("ok", call[1]);
        assertEquals(30f, (Float) call[2], 0.001f);
        // The text is drawn white and the requested red becomes the actor's color.
        assertEquals("drawn white, tinted when drawn", Color.WHITE, call[3]);
        assertEquals(200, ((int[]) call[4])[0]);
        assertEquals(4, ((int[]) call[4])[1]);
        assertEquals(1, ((int[]) call[4])[2]);
        // The int array returned by setText is the one the renderer filled.
        assertSame(size, call[5]);
        assertEquals(256, ((Pixmap) call[0]).getWidth());
        assertEquals(Color.RED, ja.getColor());

        stage.gameData.sessionData.lang = Lang.EN;
        TextObject en = new TextObject(stage, 256, 32);
        en.setFont(1);
        en.setText("ok", 30, 0, Color.BLACK, -1);
        // In English, font 1 reaches the renderer as font 2, and size 30 arrives as 27.
        assertEquals("English uses its own font", 2, ((int[]) call[4])[2]);
        assertEquals(27f, (Float) call[2], 0.001f);

        stage.addActor(en);
        // The actor's size is the 256 by 32 given to the constructor.
        assertEquals(256f, en.getWidth(), 0f);
        assertEquals(32f, en.getHeight(), 0f);
        en.dispose();
        ja.dispose();
    }

    @Test
    public void aSecondHideWaitTimeStillRunsItsCallback() throws Exception {
        GameStart.Host host = Ui.start();
        Ui.title(host);
        RootStage stage = host.stage();
        // One counter per hideWaitTime callback.
        final int[] finished = new int[2];

        stage.loadingLayer.showAndInitWaitMode();
        stage.loadingLayer.hideWaitTime(() -> finished[0]++);
        // Half a second passes between the two hide calls.
        stage.loadingLayer.act(0.5f);
        stage.loadingLayer.hideWaitTime(() -> finished[1]++);
        // Thirty steps of 0.1 s run three seconds on the loading layer alone, with no frames; both
        // callbacks must run once and the layer ends hidden.
        for (int i = 0; i < 30; i++) {
            stage.loadingLayer.act(0.1f);
        }
        assertEquals(1, finished[0]);
        assertEquals("the later call's callback runs too", 1, finished[1]);
        assertFalse(stage.loadingLayer.isVisible());
    }
}
