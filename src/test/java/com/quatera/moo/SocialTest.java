/*
 * Plays one long run through the friends screen the way a player would. The test starts the game
 * with Ui.start, steps until the farm is the top scene, closes the farm's start popups and opens
 * the screen from the farm menu. From there it moves through recommended players, featured
 * valleys, code search, follow, a valley and island visit, unfollow and house views, checking the
 * popup layer's top actor after each tap. Waits use Ui.until and Ui.frames on the shared host, and
 * server state is checked separately through Social2DataManager's follow list. Every helper reads
 * the host field, so helpers only work once the test has set it.
 */
package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.social2.model.FollowListRes;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.TopButton;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.social2.FeaturedValleyComponent;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2Scene;
import com.quatera.moo.scene.social2.Social2Tab;
import com.quatera.moo.scene.social2.Social2UserComponent;
import com.quatera.moo.scene.social2.social2tab.FollowingListTab;
import com.quatera.moo.scene.social2.social2tab.SearchTab;
import com.quatera.moo.scene.social2.view.valley.FeaturedViewFarmScene;
import com.quatera.moo.scene.social2.view.valley.FriendViewFarmScene;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * The test sets this at its start, and every helper reads it.
     */
    private GameStart.Host host;

    @Test
    public void theFriendsScreenListsFindsFollowsAndVisitsOtherPlayers() throws Exception {
        host = Ui.start();
        // Starting takes long, so the budget is 120 s; host.stage() is checked for null because
        // the stage may not exist during the first steps.
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end && !(host.stage() != null && host.stage().rootLayer.getChildren().peek() instanceof FarmScene)) {
            host.step();
            Thread.sleep(16);
        }
        RootStage stage = host.stage();
        // No assertion follows the loop, so if the farm never showed, this cast is what fails.
        FarmScene farm = (FarmScene) stage.rootLayer.getChildren().peek();
        // The menu button that open() taps lives in iconLayer, so iconLayer must exist first.
        Ui.until(host, "farm buttons", () -> farm.iconLayer != null);
        closePopups();

        // Open: menu, social; the tabs find their regions.
        Social2Scene social = open(farm);

        // Recommended: the stand-in's players, named.
        Ui.until(host, "two recommended players", () -> cards(social).size() >= 2);
        // The list of names is the failure message, so a mismatch shows what was actually listed.
        assertTrue(names(cards(social)).toString(), names(cards(social)).containsAll(List.of("Astera", "Boreal")));

        // Recommended data: the featured valleys, a valley first.
        FeaturedViewFarmScene featured = featured(social);
        // The featured view opens on a valley; its house comes only after next(), as the end of
        // the test shows.
        assertTrue(!featured.isShowingViewHomeScene());
        featured.closeScene();
        Ui.until(host, "featured valleys closed", () -> top() == social);

        // Search: five letters are refused with the game's message; six find the player.
        Ui.tap(stage, Ui.all(social, Social2Tab.class).get(3));
        // The tab order from Ui.all decides the indexes: 3 is search here, 1 is following and 0 is
        // recommended.
        SearchTab search = Ui.all(social, SearchTab.class).get(0);
        RoundButton ok = Ui.all(search, RoundButton.class).get(0);
        // The code field is the first AbstractButton in the tab that is neither a RoundButton nor
        // a SquareButton.
        AbstractButton idField = Ui.all(search, AbstractButton.class).stream()
                .filter(button -> !(button instanceof RoundButton) && !(button instanceof SquareButton)).findFirst().get();
        type(idField, "borea");
        Ui.until(host, "five letters refused", () -> top() instanceof MessageDialog);
        // Extra frames let the dialog's text be drawn so takeTexts reports it; the texts come back
        // as keys, such as s_request_text19.
        Ui.frames(host, 1000);
        List<String> shown = host.takeTexts();
        assertTrue(shown.toString(), shown.contains("s_request_text19"));
        ((MessageDialog) top()).okButton.onClick();
        Ui.until(host, "refusal closed", () -> top() == social);
        // Six letters pass the length check, but a code no player has leads to s_text3.
        type(idField, "zzzzzz");
        ok.onClick();
        Ui.until(host, "unknown code refused", () -> top() instanceof MessageDialog);
        Ui.frames(host, 1000);
        assertTrue(host.takeTexts().contains("s_text3"));
        ((MessageDialog) top()).okButton.onClick();
        Ui.until(host, "not-found closed", () -> top() == social);
        type(idField, "boreal");
        Ui.frames(host, 300);
        ok.onClick();
        Ui.until(host, "found", () -> card(search) != null);
        Social2UserComponent found = card(search);
        // The player typed lowercase, and the found card carries the code in uppercase.
        assertEquals("BOREAL", found.getShowingUser().code);

        // Follow: the following tab lists it, and so does the server.
        Ui.all(found, FollowButton.class).get(0).onClick();
        Ui.until(host, "follow asked", () -> top() instanceof MessageDialog);
        ((MessageDialog) top()).okButton.onClick();
        // Both must hold: the model counts the follow, and the confirm dialog is gone.
        Ui.until(host, "followed", () -> social.model.isFollowingUser("BOREAL") && top() == social);
        // following() asks the server, so this checks more than the screen's own model.
        assertEquals(List.of("BOREAL"), following(stage));
        Ui.tap(stage, Ui.all(social, Social2Tab.class).get(1));
        FollowingListTab followingTab = Ui.all(social, FollowingListTab.class).get(0);
        Ui.until(host, "following listed", () -> names(cards(followingTab)).contains("Boreal"));

        // Visit: its valley with the house and island buttons, and its island.
        FriendViewFarmScene valley = visit(cardOf(followingTab, "BOREAL"));
        // The visited player's own data is loaded: tile [24][54] holds id 1004.
        assertEquals(1004, valley.getCurrentUserData().tiles[24][54].id);
        // A friend's valley shows exactly two visible top buttons, the house one and the island
        // one.
        assertEquals("house and island buttons", 2, Ui.all(valley, TopButton.class).stream().filter(Actor::isVisible).count());
        valley.onShowIslandButtonClicked();
        // The hidden loading layer shows the island finished loading rather than only starting.
        Ui.until(host, "island", () -> valley.isShowingViewIslandScene() && !stage.loadingLayer.isVisible());
        valley.closeScene();
        Ui.until(host, "valley closed", () -> top() == social);

        // Unfollow: it leaves the following tab and the server's list.
        Ui.all(cardOf(followingTab, "BOREAL"), FollowButton.class).get(0).onClick();
        Ui.until(host, "unfollow asked", () -> top() instanceof MessageDialog);
        ((MessageDialog) top()).okButton.onClick();
        Ui.until(host, "unfollowed", () -> !social.model.isFollowingUser("BOREAL") && top() == social);
        assertEquals(List.of(), following(stage));

        social.closeScene();
        Ui.until(host, "friends screen closed", () -> top() == null);
        // Reopening builds the screen anew, so an empty following tab shows the unfollow lasted
        // beyond the closed scene.
        Social2Scene again = open(farm);
        Ui.tap(stage, Ui.all(again, Social2Tab.class).get(1));
        Ui.frames(host, 1000);
        assertEquals(List.of(), cards(Ui.all(again, FollowingListTab.class).get(0)));

        // Houses, which the game's house view opens with charas 1-3 in them: a featured one,
        // after its valley, and that of the recommended player whose valley holds today's box.
        assertNotNull("chara 1 (chara.json)", CharaHolder.INSTANCE.findById(1));
        Ui.tap(stage, Ui.all(again, Social2Tab.class).get(0));
        FeaturedViewFarmScene featuredHouse = featured(again);
        // next() moves the featured view from its valley to its house.
        featuredHouse.next();
        Ui.until(host, "featured house", featuredHouse::isShowingViewHomeScene);
        featuredHouse.closeScene();
        Ui.until(host, "featured valleys closed", () -> top() == again);
        // The recommended player is picked by the code in today's mbox data, since that player's
        // house is the one holding the charas.
        FriendViewFarmScene house = visit(cardOf(again, stage.gameData.userData.mbox_data.mbox_osusume.code));
        house.onShowHomeButtonClicked();
        Ui.until(host, "house", () -> house.isShowingViewHomeScene() && !stage.loadingLayer.isVisible());
    }

    /** Taps the featured banner and sees the recommended valleys and houses. */
    private FeaturedViewFarmScene featured(Social2Scene social) throws InterruptedException {
        // The first AtlasImage of the banner is the tap target, and the wait also requires the
        // loading layer to be hidden.
        FeaturedValleyComponent banner = Ui.all(social, FeaturedValleyComponent.class).get(0);
        Ui.tap(host.stage(), Ui.all(banner, AtlasImage.class).get(0));
        Ui.until(host, "featured valleys", () -> top() instanceof FeaturedViewFarmScene && !host.stage().loadingLayer.isVisible());
        return (FeaturedViewFarmScene) top();
    }

    /** Taps a player's card and sees its valley. */
    private FriendViewFarmScene visit(Social2UserComponent card) throws InterruptedException {
        Ui.tap(host.stage(), card);
        Ui.until(host, "valley", () -> top() instanceof FriendViewFarmScene
                && ((FriendViewFarmScene) top()).getCurrentUserData() != null && !host.stage().loadingLayer.isVisible());
        FriendViewFarmScene valley = (FriendViewFarmScene) top();
        // The valley shown must belong to the card that was tapped, compared by player code.
        assertEquals(card.getShowingUser().code, valley.getCurrentUserData().coreData.code);
        return valley;
    }

    /** Opens the friends screen from the farm's menu. */
    private Social2Scene open(FarmScene farm) throws InterruptedException {
        farm.iconLayer.menuButton.onClick();
        Ui.until(host, "menu", () -> top() instanceof MenuScene);
        // The social menu item is clicked directly, with the menu scene and the farm it came from.
        MenuScene.MenuItem.SOCIAL.onClick((MenuScene) top(), farm);
        Ui.until(host, "friends screen", () -> top() instanceof Social2Scene);
        // Going idle and then running 1000 frames gives the tabs time to load before any is
        // tapped.
        Ui.idle(host);
        Ui.frames(host, 1000);
        return (Social2Scene) top();
    }

    /** Taps the code field and types into the device's text input, as a person would. */
    private void type(AbstractButton field, String text) throws InterruptedException {
        field.onClick();
        // The field's click opens the platform text input as an AlertDialog, which Robolectric's
        // shadow exposes.
        Ui.until(host, "text input", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // The positive button submits the text typed into the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // reset forgets this dialog, so the next type() call waits for a new one instead of
        // finding the old.
        ShadowAlertDialog.reset();
        Ui.frames(host, 300);
    }

    /** The codes the server says the player follows. */
    private List<String> following(RootStage stage) throws InterruptedException {
        AtomicReference<FollowListRes> res = new AtomicReference<>();
        // The failure callback does nothing, so a failed fetch ends as a Ui.until timeout.
        Social2DataManager.fetchFollowingsCodes(stage.gameData, stage.connectionManager, new Social2DataManager.SocialCallback<FollowListRes>() {
            public void onSuccess(FollowListRes response) {
                res.set(response);
            }

            public void onFailure(int failureCode, FollowListRes response) {
            }
        });
        Ui.until(host, "following from the server", () -> res.get() != null);
        return List.of(Social2DataManager.getClientCodeArray(res.get().users).toArray(String.class));
    }

    private static List<Social2UserComponent> cards(Group group) {
        return Ui.all(group, Social2UserComponent.class);
    }

    private static List<String> names(List<Social2UserComponent> cards) {
        return cards.stream().map(card -> card.getShowingUser().name).collect(Collectors.toList());
    }

    private static Social2UserComponent cardOf(Group group, String code) {
        return cards(group).stream().filter(card -> card.getShowingUser().code.equals(code)).findFirst().get();
    }

    private static Social2UserComponent card(SearchTab search) {
        List<Social2UserComponent> cards = cards(search);
        // This is null while the search has shown no result yet, which the wait for "found" relies
        // on.
        return cards.isEmpty() ? null : cards.get(0);
    }

    private Actor top() {
        Array<Actor> popups = host.stage().popupLayer.getChildren();
        // Null when the popup layer is empty; otherwise the last child, which is the one on top.
        return popups.size == 0 ? null : popups.peek();
    }

    /** Closes the popups the farm shows by itself at start. */
    private void closePopups() throws InterruptedException {
        // 3000 frames give the farm time to show all its start popups before the loop checks for
        // them.
        Ui.frames(host, 3000);
        while (top() != null) {
            // Each popup is closed and the loop waits until it has left the stage, then runs more
            // frames in case closing it brings up the next.
            SceneObject popup = (SceneObject) top();
            popup.closeScene();
            Ui.until(host, "popup closed", () -> popup.getStage() == null);
            Ui.frames(host, 1000);
        }
    }
}
