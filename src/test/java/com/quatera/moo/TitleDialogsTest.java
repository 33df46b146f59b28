/*
 * Robolectric UI tests that drive the title scene with real touch events through the Ui helpers:
 * the first-start language dialog, the quit dialog opened by back, and the alert shown when the
 * session language differs from the saved one. Taps follow Ui.idle or Ui.until, so that opening
 * and closing animations have ended before the next input. Dialog types from the title package are
 * matched by class name through is(), and the top popup is the last child of popupLayer.
 */
package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.changelanguage.LanguageDicisionDialog;
import com.quatera.moo.scene.changelanguage.TitleChangeLanguageConfirmDialog;
import com.quatera.moo.scene.title.TitleScene;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dialogs the title opens without the server: language choice, quit, language alert. */
@RunWith(RobolectricTestRunner.class)
public class TitleDialogsTest {

    /**
     * Only direct children of the window are returned, in child order, so an index picks buttons
     * by the order they were added and nested buttons are not found.
     */
    private static List<CommonButton> buttons(Group window) {
        List<CommonButton> found = new ArrayList<>();
        for (Actor child : window.getChildren()) {
            if (child instanceof CommonButton) {
                found.add((CommonButton) child);
            }
        }
        return found;
    }

    /** Picks a language in the first-start dialog (buttons: JA, EN, ZH_TW, TH) and confirms or cancels. */
    private static void choose(GameStart.Host host, LanguageDicisionDialog dialog, int index, boolean ok)
            throws InterruptedException {
        // The tap opens a confirm dialog inside the language dialog's content layer; idle waits
        // for its opening animation before the second tap.
        Ui.tap(host.stage(), buttons(dialog.window).get(index));
        TitleChangeLanguageConfirmDialog confirm = Ui.all(dialog.contentLayer, TitleChangeLanguageConfirmDialog.class).get(0);
        Ui.idle(host);
        // Cancel first, OK second.
        Ui.tap(host.stage(), buttons(confirm.window).get(ok ? 1 : 0));
        // The method returns only after the confirm dialog has been removed from its parent.
        Ui.until(host, "confirm dialog closed", () -> confirm.getParent() == null);
    }

    /**
     * Confirms the language at index and waits until the language dialog is removed; with choose's
     * order, 0 is JA and 1 is EN.
     */
    private static TitleScene titleWithLanguage(GameStart.Host host, int index) throws InterruptedException {
        TitleScene title = Ui.title(host);
        LanguageDicisionDialog dialog = Ui.all(title.contentLayer, LanguageDicisionDialog.class).get(0);
        choose(host, dialog, index, true);
        Ui.until(host, "language dialog closed", () -> dialog.getParent() == null);
        return title;
    }

    private static Actor topPopup(RootStage stage) {
        // The last child of the popup layer is the one on top; an empty layer gives null.
        return stage.popupLayer.getChildren().size == 0 ? null : stage.popupLayer.getChildren().peek();
    }

    /**
     * Walks the superclass chain comparing full names, so a subclass of the named dialog also
     * matches, and null never does.
     */
    private static boolean is(String simpleName, Actor actor) {
        if (actor == null) {
            return false;
        }
        for (Class<?> type = actor.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals("com.quatera.moo.scene.title." + simpleName)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstStartLanguageDialogSetsTheChosenLanguageOnlyOnOkAndThenDrawsTheTitle() throws Exception {
        GameStart.Host host = Ui.start();
        TitleScene title = Ui.title(host);
        RootStage stage = host.stage();
        // A fresh save has no language, while the session holds the device language.
        assertEquals(Lang.NONE, stage.gameData.localSaveData.language);
        Lang deviceLang = stage.gameData.sessionData.lang;
        List<LanguageDicisionDialog> dialogs = Ui.all(title.contentLayer, LanguageDicisionDialog.class);
        assertEquals(1, dialogs.size());
        LanguageDicisionDialog dialog = dialogs.get(0);
        // Until a language is confirmed, the title's content layer holds the dialog alone.
        assertEquals("the title waits for the language", 1, title.contentLayer.getChildren().size);

        // Back while the language dialog is up keeps it on top of the back stack and opens no
        // popup.
        stage.back();
        host.frame();
        assertSame("back does not leave the language dialog", dialog, stage.backStack.peek());
        assertNull(topPopup(stage));

        // Index 3 is TH; cancelling it changes neither language and leaves the dialog in place
        // inside the title's content layer.
        choose(host, dialog, 3, false);
        assertEquals(Lang.NONE, stage.gameData.localSaveData.language);
        assertEquals(deviceLang, stage.gameData.sessionData.lang);
        assertSame(title, dialog.getParent().getParent());

        // OK on JA sets both the saved and the session language, then the dialog closes and the
        // title builds its buttons.
        choose(host, dialog, 0, true);
        assertEquals(Lang.JA, stage.gameData.localSaveData.language);
        assertEquals(Lang.JA, stage.gameData.sessionData.lang);
        Ui.until(host, "language dialog closed", () -> dialog.getParent() == null);
        assertSame(title, stage.backStack.peek());
        assertFalse("the title is drawn", Ui.all(title.contentLayer, AbstractButton.class).isEmpty());
    }

    @Test
    public void backOnTheTitleAsksToQuitAndOkEndsTheApp() throws Exception {
        GameStart.Host host = Ui.start();
        titleWithLanguage(host, 1);
        RootStage stage = host.stage();

        // Back on the title puts a QuitDialog on the popup layer, with one entry in its queue.
        stage.back();
        host.frame();
        Actor quit = topPopup(stage);
        assertTrue(String.valueOf(quit), is("QuitDialog", quit));
        assertEquals(1, stage.popupLayer.getQueueSize());
        Ui.idle(host);

        // Back on the open dialog closes it.
        stage.back();
        host.frame();
        Ui.until(host, "quit dialog closed", () -> quit.getParent() == null);
        assertEquals(0, stage.popupLayer.getQueueSize());
        // Closing the quit dialog with back leaves the activity running.
        assertFalse(host.controller.get().isFinishing());

        stage.back();
        host.frame();
        MessageDialog again = (MessageDialog) topPopup(stage);
        assertTrue(is("QuitDialog", again));
        Ui.idle(host);
        // OK on the quit dialog finishes the activity after one frame.
        Ui.tap(stage, again.okButton);
        host.frame();
        assertTrue(host.controller.get().isFinishing());
    }

    @Test
    public void startingAfterTheLanguageChangedShowsTheLanguageAlertInsteadOfStarting() throws Exception {
        GameStart.Host host = Ui.start();
        TitleScene title = titleWithLanguage(host, 0);
        RootStage stage = host.stage();
        // EN differs from the saved JA chosen at index 0, which is what makes the title show the
        // alert.
        stage.gameData.sessionData.lang = Lang.EN;

        // touchDown takes screen coordinates, so the stage centre is converted first. The tap
        // brings up a LangAlertDialog, the loading layer stays hidden and the title remains on top
        // of the root layer.
        Vector2 center = stage.stageToScreenCoordinates(new Vector2(stage.getWidth() / 2, stage.getHeight() / 2));
        stage.touchDown((int) center.x, (int) center.y, 0, 0);
        stage.touchUp((int) center.x, (int) center.y, 0, 0);
        Actor alert = topPopup(stage);
        assertTrue(String.valueOf(alert), is("LangAlertDialog", alert));
        assertFalse("the game does not start", stage.loadingLayer.isVisible());
        assertSame(title, stage.rootLayer.getChildren().peek());
        assertFalse("the title is drawn again", Ui.all(title.contentLayer, AbstractButton.class).isEmpty());

        Ui.idle(host);
        // The alert's first direct button closes it, and the popup queue is then empty.
        CommonButton ok = buttons(((CommonWindow) alert).window).get(0);
        Ui.tap(stage, ok);
        Ui.until(host, "alert closed", () -> alert.getParent() == null);
        assertEquals(0, stage.popupLayer.getQueueSize());
    }
}
