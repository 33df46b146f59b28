/*
 * Shows recommended users in a horizontal list placed next to a featured-valley panel in the
 * Social2 scene. init builds the layout. The list gets its user codes from
 * parent.model.getRecommendedUsers(true) and its order from this class's compare, which puts new
 * helping users first when enabled and otherwise keeps the model's order. After a successful
 * fetch, a pulsing balloon is placed over the first user card until the player has seen someone's
 * valley, and act moves it every frame. setVisible keeps the tab's "new" mark in step with the
 * Social2DataManager flags, and dispose releases the child components.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.FeaturedValleyComponent;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2Scene;
import com.quatera.moo.scene.social2.Social2TabContent;
import com.quatera.moo.scene.social2.Social2UserComponent;
import com.quatera.moo.scene.social2.Social2UserList;
import com.quatera.moo.scene.social2.Social2UserListComponent;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.Comparator;

public class RecommendedUsersListTab extends Social2TabContent implements Comparator<Social2User>{
    final Social2Scene parent;
    /**
     * When true, any comparison that involves a new helping user is handed to
     * parent.compareHelpingSocialUser.
     */
    private final boolean showHelpingUserFirst;
    private Group base;
    private Social2UserListComponent social2UserListComponent;
    private FeaturedValleyComponent featuredValleyComponent;
    /**
     * A snapshot taken when the tab is shown. Every card returns it from shouldShowRedNewMark, so
     * all cards show the mark or none do.
     */
    boolean showNewMarkForUsers = false;
    /**
     * Null until addTapPromptingBalloon creates it, which happens at most once, so every use
     * checks for null.
     */
    TapPromptingBalloon tapPromptingBalloon;

    public RecommendedUsersListTab(Social2Scene parent, boolean showHelpingUserFirst) {
        this.parent = parent;
        this.showHelpingUserFirst = showHelpingUserFirst;
    }

    @Override
    public void init() {
        // Sizing reads getParent(), so init may only run after the tab has been added to a parent
        // group.
        setSize(getParent().getWidth(), getParent().getHeight());

        addActor(base = new Group());
        base.setSize(getWidth(), getHeight());

        // Showing a valley turns farm viewing off in the parent scene, and closing it turns farm
        // viewing back on.
        featuredValleyComponent = new FeaturedValleyComponent(parent.rootStage, parent.farmScene) {
            @Override
            protected void onShowValleyAnimationComplete() {
                super.onShowValleyAnimationComplete();
                RecommendedUsersListTab.this.parent.disableFarmViewing();
            }

            @Override
            protected void onCloseValleyAnimation() {
                super.onCloseValleyAnimation();
                RecommendedUsersListTab.this.parent.enableFarmViewing();
            }
        };
        RecommendedUserComponentFactory componentFactory = new RecommendedUserComponentFactory(this);
        // The list asks this tab for its codes and its ordering. A successful fetch also stores
        // the users in the model and may add the balloon.
        social2UserListComponent = new Social2UserListComponent(parent.rootStage, parent, componentFactory) {
            @Override
            protected Array<String> getTargetSocial2UsersCodes() {
                return getRecommendedUsersCodes();
            }

            @Override
            public int compare(Social2User o1, Social2User o2) {
                return RecommendedUsersListTab.this.compare(o1,o2);
            }

            @Override
            protected void onSuccessInFetchingUsers(ObjectMap<String, Social2User> users) {
                super.onSuccessInFetchingUsers(users);
                parent.model.updateExistingRecommendedUsersData(users);
                if (!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData)) {
                    addTapPromptingBalloon();
                }
            }
        };

        base.addActor(social2UserListComponent);
        base.addActor(featuredValleyComponent);
        featuredValleyComponent.setSize(220, getHeight());

        // The list starts at half the panel's width and gets the same left padding, so its first
        // card clears the 220 px panel. Example: a 1000 px tab gives leftPad 110, a list at x 110
        // that is 890 wide, and content starting at x 220.
        final float leftPad = featuredValleyComponent.getWidth() / 2;
        final float soclai2UserListComponentWidth = getWidth() - leftPad;
        social2UserListComponent.setSize(soclai2UserListComponentWidth, getHeight());
        social2UserListComponent.setX(leftPad);
        social2UserListComponent.getSocial2UserList().getHorizontalGroup().padLeft(leftPad);
        social2UserListComponent.refreshScrollbarArea();
        // The custom scroll knob is the common scroll-bar sprite at 0.77 scale. It is drawn twice,
        // first as a 60% black shadow offset by (+3, -2), then in the batch colour.
        social2UserListComponent.getScrollPaneH().getStyle().hScrollKnob = new BaseDrawable() {
            private TextureAtlas atlas = parent.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            private TextureAtlas.AtlasRegion region = atlas.findRegion("common_bar_scroll");
            private Sprite sprite = new Sprite(region);
            private float scale = 0.77f;

            {
                sprite.setSize(region.getRegionWidth()*scale, region.getRegionHeight()*scale);
            }

            @Override
            public float getMinWidth() {
                return sprite.getWidth();
            }

            @Override
            public void draw(Batch batch, float x, float y, float width, float height) {
                Color color = batch.getColor();
                sprite.setColor(new Color(0, 0, 0, 0.6f).mul(color));
                // x*(W-L)/W+L squeezes the knob's range so it never reaches the covered left
                // strip. With W=890 and L=110, x=0 maps to 110 and x=890 stays at 890.
                sprite.setPosition((x+3)*(soclai2UserListComponentWidth-leftPad)/soclai2UserListComponentWidth+leftPad, y-2);
                sprite.draw(batch);
                // The batch colour is restored before the second draw because the shadow pass left
                // the sprite tinted.
                sprite.setColor(color);
                sprite.setPosition(x*(soclai2UserListComponentWidth-leftPad)/soclai2UserListComponentWidth+leftPad, y);
                sprite.draw(batch);
            }
        };
    }

    /**
     * A new Array is built on every call, and compare calls this for every comparison, so each
     * comparison reads the model again.
     */
    protected Array<String> getRecommendedUsersCodes() {
        Array<String> usersCodes = new Array<>();
        for (Social2User user : parent.model.getRecommendedUsers(true)) {
            usersCodes.add(user.code);
        }
        return usersCodes;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        GameData gameData = parent.rootStage.gameData;
        // On show, the "updated" flag is captured into the mark and then cleared in the game data,
        // so the mark lasts only until the next update.
        if (visible) {
            showNewMarkForUsers = Social2DataManager.isUpdatedRecommendedUsers(gameData);
            Social2DataManager.setRecommendedUsersAreUpdated(false, gameData);
            if (tapPromptingBalloon != null) {
                tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(gameData));
            }
        } else {
            // On hide, the cards are refreshed only if the flag changed while the tab was visible,
            // which avoids a rebuild when nothing changed.
            if (showNewMarkForUsers != Social2DataManager.isUpdatedRecommendedUsers(gameData)) {
                showNewMarkForUsers = Social2DataManager.isUpdatedRecommendedUsers(gameData);
                social2UserListComponent.refreshUserComponents();
            }
            // New helping recommended users are reported to the parent only once the event is
            // unlocked.
            if (GrokeEventManager.isUnlockedGrokeEvent(gameData)) {
                parent.addNewKnownHelpingUsers(GrokeEventDataManager.getNewHelpingRecommendedUsers(gameData));
            }
        }
    }

    /**
     * The balloon needs at least one card to size against. With no cards nothing is created, but
     * the position is still recalculated.
     */
    void addTapPromptingBalloon() {
        final Social2UserComponent userComponent = social2UserListComponent.getSocial2UserList().getSocialUserComponents().size != 0
                ? social2UserListComponent.getSocial2UserList().getSocialUserComponents().get(0)
                : null;
        if (tapPromptingBalloon == null && userComponent != null) {
            addActor(tapPromptingBalloon = new TapPromptingBalloon(parent.rootStage));
            // The base scale makes the balloon 90% as wide as the first card, and it pulses to
            // 110% of that over 0.5 s and back. Example: a 200 px card and a 120 px balloon give
            // 1.5, pulsing to 1.65.
            final float defaultScale = (userComponent.getWidth()*0.9f)/tapPromptingBalloon.getWidth();
            tapPromptingBalloon.setScale(defaultScale);
            tapPromptingBalloon.addAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(1.1f*defaultScale, 1.1f*defaultScale, 0.5f, Interpolation.pow2),
                    Actions.scaleTo(defaultScale, defaultScale, 0.5f, Interpolation.pow2)
            )));
        }
        calcTapPromptingBalloonPosition();
    }

    private void calcTapPromptingBalloonPosition() {
        if (tapPromptingBalloon != null) {
            if (social2UserListComponent.getSocial2UserList().getSocialUserComponents().size != 0) {
                final Social2UserComponent userComponent = social2UserListComponent.getSocial2UserList().getSocialUserComponents().get(0);
                // The point at 46.125% of the card's width and 80% of its height is converted into
                // this tab's coordinates, and the balloon's bottom centre is placed there.
                final Vector2 accessBtnPos = new Vector2(userComponent.getWidth()*0.46125f, userComponent.getHeight()*0.8f);
                userComponent.localToAscendantCoordinates(this, accessBtnPos);
                tapPromptingBalloon.setPosition(accessBtnPos.x, accessBtnPos.y, Align.bottom);
            }
        }
    }

    /**
     * The balloon is moved before the children act, so it follows the first card as the list
     * scrolls.
     */
    @Override
    public void act(float delta) {
        calcTapPromptingBalloonPosition();
        super.act(delta);
    }

    @Override
    public void update(Social2Scene.UpdateEvent updateEvent, Social2User targetUser) {
        // Every card is refreshed whatever the event or target user is.
        social2UserListComponent.refreshUserComponents();
        if (tapPromptingBalloon != null) {
            tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
        }
    }

    @Override
    public int compare(Social2User o1, Social2User o2) {
        if (showHelpingUserFirst && (
                GrokeEventDataManager.isNewHelpingSocialUser(parent.rootStage.gameData, o1.code)
                || GrokeEventDataManager.isNewHelpingSocialUser(parent.rootStage.gameData, o2.code)
        )) {
            return parent.compareHelpingSocialUser(o1, o2);
        }

        // Keep the order of the recommended users list.
        Array<String> codes = getRecommendedUsersCodes();
        // indexOf with identity set to false compares codes by equals. A code that is missing gets
        // -1 and sorts before listed ones. Example: with codes [a,b,c], compare(c,a) compares 2
        // with 0 and returns 1.
        int o1Index = codes.indexOf(o1.code, false);
        int o2Index = codes.indexOf(o2.code, false);
        if (o1Index < o2Index) {
            return -1;
        } else if (o1Index > o2Index) {
            return 1;
        }
        return 0;
    }

    @Override
    public void dispose() {
        // The tapPromptingBalloon is released only if it was created.
        super.dispose();
        social2UserListComponent.dispose();
        featuredValleyComponent.dispose();
        if (tapPromptingBalloon != null) {
            tapPromptingBalloon.dispose();
        }
    }

    /**
     * The factory is a static class, so it reaches the tab only through the reference it holds.
     */
    private static final class RecommendedUserComponentFactory implements Social2UserList.Social2UserComponentFactory {
        final RecommendedUsersListTab recommendedTab;

        RecommendedUserComponentFactory(RecommendedUsersListTab recommendedTab) {
            this.recommendedTab = recommendedTab;
        }

        @Override
        public Social2UserComponent create(Social2User param) {
            final Social2Scene parent = recommendedTab.parent;
            final Social2UserComponent.FriendListFactory friendListFactory = new Social2UserComponent.FriendListFactory() {
                @Override
                public Array<String> createFriendList(Social2Model model) {
                    final Array<String> usersCodes = new Array<>();
                    for (Social2User user : model.getRecommendedUsers(true)) {
                        usersCodes.add(user.code);
                    }
                    return usersCodes;
                }
            };
            return new Social2UserComponent(recommendedTab.parent.rootStage, recommendedTab.parent, param, recommendedTab.parent.model, friendListFactory, parent, Social2UserComponent.Tab.RECOMMENDED) {
                @Override
                protected void onRequestedToShowValley() {
                    // After the default request handling, the visit is recorded in the parent and
                    // the balloon is hidden at once instead of waiting for the next update.
                    super.onRequestedToShowValley();
                    recommendedTab.parent.checkVisitedSomeonesValley();
                    if (recommendedTab.tapPromptingBalloon != null) {
                        recommendedTab.tapPromptingBalloon.setVisible(false);
                    }
                }

                @Override
                protected void onShowValleyAnimationComplete() {
                    recommendedTab.parent.disableFarmViewing();
                }

                @Override
                protected void onCloseValleyAnimation() {
                    recommendedTab.parent.enableFarmViewing();
                }

                @Override
                public boolean shouldShowRedNewMark(Social2User targetUser) {
                    return recommendedTab.showNewMarkForUsers;
                }
            };
        }
    }
}
