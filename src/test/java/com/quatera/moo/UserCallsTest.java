/*
 * Plays the game end to end under Robolectric through GameStart.Host and checks that the player's
 * actions change both the client's data and the matching user record held by the host's
 * GameServer. One test starts at the farm and covers news, pause and resume, the inbox's
 * receive-all and history, a name change, the option screen with its ruby confirmation, and saved
 * layouts. The other issues a transfer code from the menu, deletes the data at the title, and
 * moves the account back with that code. Both tests drive the game by stepping frames until a
 * condition holds or a wall-clock limit fails the test. Every step adds the texts the host reports
 * to one shared list, and reflection helpers reach private buttons and methods.
 */
package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.FramedWebViewScene;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.LayoutSaveDataManager;
import com.quatera.moo.logic.LayoutSaveUtil;
import com.quatera.moo.logic.MoominValleyLayoutSaveDataManager;
import com.quatera.moo.logic.MoominValleyLayoutSaveDataManager.MoominValleyLayoutSaveData;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.info.InboxReceiveHistoryScene;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.info.layout.MultipleReceiveButton;
import com.quatera.moo.scene.info.layout.MultipleReceiveDialog;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.name_change.NameChangeDialog;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackagesScene;
import com.quatera.moo.scene.savelayout.SaveLayoutScene;
import com.quatera.moo.scene.ruby.RubyConfirmationDialog;
import com.quatera.moo.scene.title.TitleScene;
import com.quatera.moo.scene.transfer.input.TransferCodeInputScene;
import com.quatera.moo.scene.transfer.issue.TransferScene;
import com.quatera.moo.server.GameServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user's own calls through the game server's stand-in, driven from the farm and the title. */
@RunWith(RobolectricTestRunner.class)
public class UserCallsTest {
    /**
     * Each test assigns this first; farm(), closeStartPopups() and step() read it, so they only
     * work once a test has made the host.
     */
    private GameStart.Host host;
    /**
     * Only step() adds to this list, and tests clear it just before an action, so a later contains
     * or filter sees only texts drawn after that action.
     */
    private final List<String> texts = new ArrayList<>();

    @Test
    @Config(qualifiers = "ja-rJP")
    public void newsGiftsHistoryNameRubyAndLayoutsGoThroughTheServer() throws Exception {
        host = new GameStart.Host();
        RootStage stage = host.stage();
        FarmScene farm = farm();
        List<Class<?>> popups = closeStartPopups();
        // The server's record is found by the code the client holds, so each later check compares
        // the two sides for the same account.
        GameServer.User user = host.server.users.get(stage.gameData.coreData.code);
        assertTrue("a user code is six letters: " + user.code, user.code.matches("[A-Z]{6}"));

        // News: the notice page's Last-Modified is newer than the last shown, so it shows by itself.
        assertTrue("news shown at start: " + popups, popups.stream().anyMatch(FramedWebViewScene.class::isAssignableFrom));
        // A stored time above zero shows the notice's Last-Modified was kept after the page was
        // shown.
        assertTrue("news time kept", stage.gameData.userData.news_data.last_modified > 0);

        // Pause after a first log-in saves and records the pause; resume stays on the farm.
        host.controller.pause();
        // Pausing works across frames, so the test steps until the session records a pause time.
        until("pause recorded", () -> stage.gameData.sessionData.pauseTime > 0);
        host.controller.resume();
        until("resumed on the farm", () -> top(stage.rootLayer) == farm && idle(stage));

        // Server gifts: the two in the mailbox are received with "receive all".
        assertEquals(2, stage.gameData.sessionData.mailList.size);
        // The inbox also holds the start-dash bonus; receive-all takes it with the two gifts.
        long shells = stage.gameData.coreData.shell;
        // Rubies are compared as ruby plus freeRuby, so the check holds whichever of the two
        // balances a reward lands in.
        long rubies = stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby;
        for (InfoData info : InfoManager.createInfoList(stage.gameData)) {
            if (info.type != 5) {
                shells += info.rewardType == 3 ? info.rewardCount : 0;
                rubies += info.rewardType == 4 ? info.rewardCount : 0;
            }
        }
        // showQueue opens the inbox straight on the popup layer without going through the farm's
        // button.
        new InfoScene(stage, farm).showQueue();
        until("inbox", () -> top(stage.popupLayer) instanceof InfoScene && !stage.blockLayer.isVisible());
        InfoScene inbox = (InfoScene) top(stage.popupLayer);
        // The rows' dates (the gifts' among them) read as today's.
        String today = DatetimeUtils.formatDateAsMilliSec("yyyy/M/d : ", stage.environment.getTimeZone(), System.currentTimeMillis());
        // Waits until some drawn text has the row-date shape (digits and slashes, ending in " : ")
        // and input is no longer blocked.
        until("row dates", () -> texts.stream().anyMatch(t -> t.matches("\\d+/\\d+/\\d+ : ")) && !stage.blockLayer.isVisible());
        // A distinct list equal to just today's string means every drawn row date formats as today
        // in the environment's time zone.
        assertEquals(List.of(today), texts.stream().filter(t -> t.matches("\\d+/\\d+/\\d+ : ")).distinct().collect(Collectors.toList()));
        Ui.all(inbox, MultipleReceiveButton.class).get(0).onClick();
        // The confirmation class is looked up by name and matched with Ui.all; its
        // onReceiveButtonClick is then run through call().
        Class<?> confirmation = Class.forName("com.quatera.moo.scene.info.layout.ReceiveAllConfirmDialog");
        until("receive-all confirmation", () -> !Ui.all(inbox, confirmation).isEmpty() && !stage.blockLayer.isVisible());
        call(Ui.all(inbox, confirmation).get(0), "onReceiveButtonClick");
        // The result dialog appearing marks the receive as finished on both sides.
        until("received", () -> !Ui.all(inbox, MultipleReceiveDialog.class).isEmpty());
        // The two gifts add 100 shells and 10 rubies on top of the other rows' rewards, the same
        // counts the server's history holds for them below.
        assertEquals("shells received", shells + 100, stage.gameData.coreData.shell);
        assertEquals("rubies received", rubies + 10, stage.gameData.coreData.ruby + stage.gameData.coreData.freeRuby);
        assertTrue("mailbox read on the server", user.mailbox.isEmpty());
        assertEquals(0, stage.gameData.sessionData.mailList.size);

        // Receive history: the save carrying the received presents, then the history shows them.
        stage.back();
        // Back closes the result dialog, leaving the inbox on top again.
        until("inbox again", () -> top(stage.popupLayer) == inbox && !stage.blockLayer.isVisible());
        // Cleared so the history check below only matches gift titles drawn by the history.
        texts.clear();
        for (CommonSmallButton button : Ui.all(inbox, CommonSmallButton.class)) {
            // Only buttons whose class is nested inside InfoScene are clicked; one of them opens
            // the receive history.
            if (button.getClass().getEnclosingClass() == InfoScene.class) {
                button.onClick();
            }
        }
        // The history counts as shown once its scene exists and both gift titles have been drawn.
        until("history shown", () -> !Ui.all(inbox, InboxReceiveHistoryScene.class).isEmpty()
                && texts.contains("shell_gift") && texts.contains("ruby_gift"));
        assertTrue("gifts in the server's history", user.couponHistory.stream().anyMatch(h -> h.title.equals("shell_gift") && h.presentCount == 100)
                && user.couponHistory.stream().anyMatch(h -> h.title.equals("ruby_gift") && h.presentCount == 10));
        stage.back();
        until("history closed", () -> Ui.all(inbox, InboxReceiveHistoryScene.class).isEmpty() && !stage.blockLayer.isVisible());
        // Back closes the inbox (its tutorial, story 16, ran when it opened).
        backToFarm(stage);
        // A null stage means the inbox was removed from the stage, not just hidden.
        assertNull(inbox.getStage());

        // Name change: the typed name is stored, v2/home gives it back, and after the name quest
        // (quest_type 4) the game shows its completion.
        MenuScene menu = menu(stage, farm);
        MenuScene.MenuItem.CHANGE_NAME.onClick(menu, farm);
        until("name dialog", () -> !Ui.all(stage.popupLayer, NameChangeDialog.class).isEmpty() && !stage.blockLayer.isVisible());
        NameChangeDialog nameDialog = Ui.all(stage.popupLayer, NameChangeDialog.class).get(0);
        // updateText puts the name into the dialog as if it had been typed.
        nameDialog.updateText("Snufkin");
        texts.clear();
        ((CommonButton) field(nameDialog, "okButton")).onClick();
        // name_change_text5 is the text drawn once the change is done.
        until("name change completed", () -> texts.contains("name_change_text5"));
        assertEquals("Snufkin", stage.gameData.coreData.user_name);
        // The server's record must hold the same name as the client.
        assertEquals("Snufkin", user.coreData.user_name);
        until("name dialog closed", () -> nameDialog.getStage() == null);
        backToFarm(stage);

        // Ruby confirmation (option screen, Japanese locale): the balances come from c/user/ruby.
        menu = menu(stage, farm);
        MenuScene.MenuItem.SETTING.onClick(menu, farm);
        // The option layer's class is looked up by name and matched against the popup layer's
        // children.
        Class<?> optionLayer = Class.forName("com.quatera.moo.scene.menu.MenuSettingLayer");
        until("option", () -> !Ui.all(stage.popupLayer, optionLayer).isEmpty() && !stage.blockLayer.isVisible());
        Group option = (Group) Ui.all(stage.popupLayer, optionLayer).get(0);
        // The finish-notification switch (the third after BGM and SE) flips under a tap.
        boolean finish = stage.gameData.localSaveData.setting_data.finish_notification;
        List<Actor> switches = new ArrayList<>();
        for (Actor child : option.getChildren()) {
            // Switches are recognised by their direct superclass's simple name; child order puts
            // the finish-notification switch at index 2.
            if (child.getClass().getSuperclass().getSimpleName().equals("SettingButton")) {
                switches.add(child);
            }
        }
        Ui.tap(stage, switches.get(2));
        assertEquals(!finish, stage.gameData.localSaveData.setting_data.finish_notification);
        Ui.tap(stage, rubyButton(option));
        until("ruby confirmation", () -> !Ui.all(stage.popupLayer, RubyConfirmationDialog.class).isEmpty());
        // Equal balances on both sides show the confirmation refreshed them from the server.
        assertEquals(user.coreData.ruby, stage.gameData.coreData.ruby);
        assertEquals(user.coreData.freeRuby, stage.gameData.coreData.freeRuby);
        backToFarm(stage);

        // Saved layouts at the level that unlocks them: save, load from the list, rename, delete.
        stage.gameData.coreData.lv = 10;
        assertTrue(UserDataManager.isAllowedToShowLayoutMode(stage.gameData));
        // The deco layout screen from the menu closes back to a usable valley, and opens again.
        for (int i = 0; i < 2; i++) {
            MenuScene.MenuItem.SAVE_DECO_LAYOUT.onClick(menu(stage, farm), farm);
            until("layout screen", () -> top(stage.popupLayer) instanceof SaveLayoutScene && !stage.blockLayer.isVisible());
            ((SceneObject) top(stage.popupLayer)).closeScene();
            until("valley usable", () -> idle(stage) && !farm.layoutModeLayer.isVisible());
        }
        MoominValleyLayoutSaveDataManager layouts = MoominValleyLayoutSaveDataManager.INSTANCE;
        // The first fetch fills the session's layout list before a save into slot 0.
        await(callback -> layouts.fetchLayoutSaveDatas(stage, callback));
        // A 64 by 64 RGB888 pixmap is passed to the save as the layout's picture.
        Pixmap shot = new Pixmap(64, 64, Pixmap.Format.RGB888);
        await(callback -> layouts.saveCurrentLayout(stage, 0, "layout_name1", shot, callback));
        assertEquals("layout_name1", user.layouts.get(0).name);
        // Loaded as on a new install: no list in the session and no cached thumbnail.
        stage.gameData.sessionData.moominValleylayoutDatas = null;
        LayoutSaveUtil.clearAllCachedLayoutThumb(stage.environment, stage.gameData);
        await(callback -> layouts.fetchLayoutSaveDatas(stage, callback));
        MoominValleyLayoutSaveData saved = layouts.getLayoutSaveData(stage.gameData, 0);
        assertNotNull("layout listed", saved);
        // loadLayoutSaveData returns true when the saved layout was applied to the farm.
        assertTrue("layout loaded", layouts.loadLayoutSaveData(stage, farm, saved));
        await(callback -> layouts.renameLayoutSaveData(stage, 0, "layout_name2", callback));
        assertEquals("layout_name2", user.layouts.get(0).name);
        await(callback -> layouts.deleteLayoutSaveData(stage, saved, callback));
        assertTrue(user.layouts.isEmpty());
    }

    @Test
    public void aCodeIssuedInTheMenuMovesTheUserThroughTheTitlesModelChange() throws Exception {
        host = new GameStart.Host();
        RootStage stage = host.stage();
        FarmScene farm = farm();
        closeStartPopups();
        GameServer.User user = host.server.users.get(stage.gameData.coreData.code);

        // Issue: the menu's transfer screen asks for the token status, then issues a token.
        MenuScene menu = menu(stage, farm);
        MenuScene.MenuItem.CHANGE_MACHINE.onClick(menu, farm);
        until("transfer", () -> !Ui.all(stage.popupLayer, TransferScene.class).isEmpty() && !stage.blockLayer.isVisible());
        ((CommonButton) field(Ui.all(stage.popupLayer, TransferScene.class).get(0), "issueCodeButton")).onClick();
        // Cleared after the click but before any step, so nothing the issue draws is lost: texts
        // only grows inside step().
        texts.clear();
        // Code and token are each drawn as "model_change_11 " plus a value, code first; the prefix
        // is 16 characters, so substring(16) leaves just the value.
        until("code and token shown", () -> texts.stream().filter(t -> t.startsWith("model_change_11 ")).count() >= 2);
        List<String> shown = texts.stream().filter(t -> t.startsWith("model_change_11 ")).map(t -> t.substring(16)).collect(Collectors.toList());
        String code = shown.get(0);
        String token = shown.get(1);
        assertEquals(user.code, code);
        // The issued token is exactly nine digits.
        assertTrue("token: " + token, token.matches("\\d{9}"));

        // Back to the title, delete the data there, and enter the code on the model-change screen.
        MenuScene.MenuItem.TO_TITLE.onClick(menu, farm);
        until("title", () -> top(stage.rootLayer) instanceof TitleScene && !stage.blockLayer.isVisible());
        TitleScene title = (TitleScene) top(stage.rootLayer);
        ((AbstractButton) field(title, "userDeleteButton")).onClick();
        // Deleting asks twice, so confirm() runs once per dialog.
        confirm(stage);
        confirm(stage);
        // The local flag and the data_delete_text9 text together show the delete finished.
        until("data deleted", () -> stage.gameData.localSaveData.user_data_delete && texts.contains("data_delete_text9"));
        closePopups(stage);
        ((AbstractButton) field(title, "changeDeviceButton")).onClick();
        until("code input", () -> top(stage.popupLayer) instanceof TransferCodeInputScene && !stage.blockLayer.isVisible());
        TransferCodeInputScene input = (TransferCodeInputScene) top(stage.popupLayer);

        // A wrong pair gets the model-change error.
        enter(stage, input, code, token.equals("000000000") ? "000000001" : "000000000");
        until("wrong pair refused", () -> texts.contains("model_change_16"));
        // A refused pair leaves the server's token unchanged, so the right pair still works
        // afterwards.
        assertEquals(token, user.token);
        until("error shown", () -> !stage.blockLayer.isVisible());
        Ui.tap(stage, Ui.all(input, MessageDialog.class).get(0).okButton);
        until("input again", () -> Ui.all(input, MessageDialog.class).isEmpty() && !stage.blockLayer.isVisible());

        enter(stage, input, code, token);
        until("moved", () -> texts.contains("model_change_15"));
        // A successful move uses up the token on the server, leaving it null.
        assertNull("the token is used up", user.token);
        assertEquals(user.code, stage.gameData.localSaveData.code);
        // The client now stores the moved account's code and uuid in its local save.
        assertEquals(user.uuid, stage.gameData.localSaveData.uuid);

        // The moved account starts with a tap on the title.
        closePopups(stage);
        host.tap(640, 360);
        // Its assets are downloaded again: confirmed, then tapped through once done, as at the first start.
        until("download confirmation", () -> texts.contains("system_11") && !stage.blockLayer.isVisible());
        host.tap(640, 580);
        Class<?> download = Class.forName("com.quatera.moo.scene.title.DownloadScene");
        // At most 60 rounds; in each, while the download scene is on top of the popup layer a tap
        // goes to a fixed point, and the loop ends once the farm is the root scene.
        for (int i = 0; i < 60 && !(top(stage.rootLayer) instanceof FarmScene); i++) {
            Ui.frames(host, 1000);
            if (download.isInstance(top(stage.popupLayer))) {
                host.tap(1180, 620);
            }
        }
        // farm() then waits up to 180 seconds for the farm and its icon layer, failing the test
        // otherwise.
        farm();
        assertEquals(user.code, stage.gameData.coreData.code);
    }

    /** Taps the code and the token fields, types each into the device's text input, and taps OK. */
    private void enter(RootStage stage, TransferCodeInputScene input, String code, String token) throws Exception {
        // Each field is filled through the Android text dialog a tap opens, as type() does.
        type(stage, (Actor) field(input, "inputCodeBtn"), code);
        type(stage, (Actor) field(input, "inputTransferCodeBtn"), token);
        until("code and token entered", () -> {
            // Reflection throws checked exceptions, which a BooleanSupplier cannot throw, so
            // failures are wrapped in an AssertionError.
            try {
                return field(input, "code").equals(code) && field(input, "token").equals(token)
                        && ((CommonButton) field(input, "okButton")).isEnabled();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // Cleared right before OK so callers only match texts caused by this entry's answer.
        texts.clear();
        Ui.tap(stage, (CommonButton) field(input, "okButton"));
    }

    private void type(RootStage stage, Actor field, String text) throws InterruptedException {
        Ui.tap(stage, field);
        // The game asks for text with an Android AlertDialog, so the wait looks at Robolectric's
        // record of the latest one.
        until("text input", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Reset so the next type() waits for a newly opened dialog instead of finding this one.
        ShadowAlertDialog.reset();
    }

    /** OK on the two-button dialog on top. */
    private void confirm(RootStage stage) throws Exception {
        // The top is captured before waiting, so the final wait can tell when this dialog has
        // gone.
        Actor dialog = top(stage.popupLayer);
        until("dialog", () -> !stage.blockLayer.isVisible());
        call(dialog, "ok");
        until("dialog closed", () -> top(stage.popupLayer) != dialog);
    }

    /** The option screen's ruby confirmation button: the one after the notification switches. */
    private static CommonButton rubyButton(Group layer) {
        // Each SettingButton child clears the pick, so the result is the first CommonButton after
        // the last switch; children [switch, switch, A, B] give A, while [switch, A, switch] gives
        // null.
        CommonButton found = null;
        for (Actor child : layer.getChildren()) {
            if (child.getClass().getSuperclass().getSimpleName().equals("SettingButton")) {
                found = null;
            } else if (found == null && child instanceof CommonButton) {
                found = (CommonButton) child;
            }
        }
        return found;
    }

    private MenuScene menu(RootStage stage, FarmScene farm) throws InterruptedException {
        farm.iconLayer.menuButton.onClick();
        until("menu", () -> top(stage.popupLayer) instanceof MenuScene && !stage.blockLayer.isVisible());
        return (MenuScene) top(stage.popupLayer);
    }

    /**
     * Lets await() take a lambda that starts one layout call with the callback it is given.
     */
    private interface Call {
        @SuppressWarnings("rawtypes")
        void start(LayoutSaveDataManager.Callback callback);
    }

    /** Starts a layout call and waits for its callback, which must report success. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void await(Call call) throws InterruptedException {
        // A one-element array lets the anonymous callback store a result that the wait can read;
        // null means no answer yet.
        final Boolean[] result = new Boolean[1];
        call.start(new LayoutSaveDataManager.Callback() {
            @Override
            public void onSuccess(Object value) {
                result[0] = true;
            }

            @Override
            public void onFailure() {
                result[0] = false;
            }
        });
        until("layout call answered", () -> result[0] != null);
        // onFailure stores false, which fails the test here.
        assertTrue("layout call succeeded", result[0]);
    }

    private FarmScene farm() throws InterruptedException {
        // Reaching the farm includes the start-up, so this wait gets 180 seconds rather than
        // until's 30.
        long end = System.currentTimeMillis() + 180000;
        // The farm counts as reached only once its icon layer exists, since the tests click
        // buttons on it.
        while (!(host.stage() != null && top(host.stage().rootLayer) instanceof FarmScene
                && ((FarmScene) top(host.stage().rootLayer)).iconLayer != null)) {
            assertTrue("farm reached", System.currentTimeMillis() < end);
            step();
        }
        return (FarmScene) top(host.stage().rootLayer);
    }

    /** Closes with back the popups the farm shows by itself at start; returns their classes. */
    private List<Class<?>> closeStartPopups() throws InterruptedException {
        RootStage stage = host.stage();
        List<Class<?>> seen = new ArrayList<>();
        // The loop ends after 120 seconds in all, or once the stage has stayed idle for 5 seconds
        // in a row.
        long end = System.currentTimeMillis() + 120000;
        long idleSince = System.currentTimeMillis();
        SceneObject still = null;
        int stillFrames = 0;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - idleSince < 5000) {
            step();
            if (!idle(stage)) {
                // Any non-idle step restarts the 5-second idle window.
                idleSince = System.currentTimeMillis();
                Actor popup = top(stage.popupLayer);
                // Each popup class is recorded once, in the order it first appeared on top.
                if (popup != null && !seen.contains(popup.getClass())) {
                    seen.add(popup.getClass());
                }
                // The last SceneObject Ui.all finds inside the popup layer is the one closed.
                SceneObject inner = Ui.all(stage.popupLayer, SceneObject.class).stream().reduce((a, b) -> b).orElse(null);
                // Counts consecutive steps with the same scene; it must equal exactly 60, so a
                // scene that stays after its close is not closed again until another takes its
                // place.
                stillFrames = inner == still ? stillFrames + 1 : 0;
                still = inner;
                // The innermost once it has been still for a second, as its close does; a list of
                // announcements closes when its dialogs do.
                if (inner != null && stillFrames == 60 && !(inner instanceof LimitedTimePackagesScene)
                        && !stage.blockLayer.isVisible() && !stage.loadingLayer.isVisible()) {
                    inner.closeScene();
                }
            }
        }
        // Fails when the 120-second limit ran out before the farm became idle.
        assertTrue("start popups closed", idle(stage));
        return seen;
    }

    private void closePopups(RootStage stage) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        // Back is pressed only while input is unblocked; the loop ends once no popup or block
        // remains, within 60 seconds.
        while (top(stage.popupLayer) != null || stage.blockLayer.isVisible()) {
            assertTrue("popups closed", System.currentTimeMillis() < end);
            if (top(stage.popupLayer) != null && !stage.blockLayer.isVisible()) {
                stage.back();
            }
            step();
        }
    }

    private void backToFarm(RootStage stage) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!idle(stage)) {
            // The failure message carries the top popup, the block state and the back stack.
            assertTrue("back to the farm: " + top(stage.popupLayer) + " blocked " + stage.blockLayer.isVisible()
                    + " back stack " + stage.backStack, System.currentTimeMillis() < end);
            if (top(stage.popupLayer) != null && !stage.blockLayer.isVisible()) {
                stage.back();
            }
            step();
        }
    }

    /**
     * Idle means the farm is the root scene, no popup is open and input is not blocked.
     */
    private static boolean idle(RootStage stage) {
        return top(stage.rootLayer) instanceof FarmScene && stage.popupLayer.getChildren().size == 0
                && !stage.blockLayer.isVisible();
    }

    private static Actor top(Group layer) {
        // A Group's last child is drawn last, so peek() gives the one on top; an empty layer gives
        // null.
        return layer.getChildren().size == 0 ? null : layer.getChildren().peek();
    }

    /**
     * One host step, then a 16 ms sleep, about one frame at 60 frames a second.
     */
    private void step() throws InterruptedException {
        texts.addAll(host.step());
        Thread.sleep(16);
    }

    private void until(String what, BooleanSupplier done) throws InterruptedException {
        // Each wait gets 30 seconds of wall time, and the message names what it waited for.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            step();
        }
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        // Walks from the runtime class up through its superclasses, so private fields declared
        // higher up are found; the nearest declaring class wins.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    /**
     * Only methods without parameters can be called; the first match in the chain runs, and an
     * exception it throws arrives wrapped by reflection.
     */
    private static void call(Object target, String name) throws ReflectiveOperationException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                method.invoke(target);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
