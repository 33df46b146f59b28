/*
 * Provides a platform game-service button whose face shows one of two prebuilt layers depending on
 * whether the player is signed in. `init` builds both layers, then the service icon, then a
 * repeating action that checks `isLogIn()` on every act and flips which layer is visible. A click
 * opens achievements when signed in; otherwise it shows the loading layer, waits half a second,
 * and starts a sign-in. The sign-in callbacks post their work to the game thread, where they hide
 * the loading layer again, and a successful sign-in also calls `achieve()`. The `login` flag is
 * shared by the click handler and the polling action, and it is seeded from the manager when the
 * button is constructed.
 */
package com.quatera.moo.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PlatformServiceManager;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class PlayGameServiceButton extends CommonButton {
    /**
     * Collects the text labels made for both layers. It is created unordered with an initial
     * capacity of 8, which is room for the four labels built here.
     */
    Array<Disposable> autoDisposables = new Array<>(false, 8, Disposable.class);
    private final Group notLoginGroup = new Group();
    private final Group loginGroup = new Group();
    private final PlatformServiceManager platformServiceManager;

    /**
     * Cached copy of the manager's login state. Only the polling action in `init` changes it after
     * construction, so a click sees the state from the most recent act.
     */
    private boolean login;

    public PlayGameServiceButton(RootStage rootStage) {
        super(rootStage);
        platformServiceManager = rootStage.environment.getPlatformServiceManager();
        // Reads the state once at construction so that `init` can show the right layer before the
        // first poll runs.
        login = platformServiceManager.isLogIn();
    }

    @Override
    public void init() {
        super.init();
        // Not Login Group
        imageGroup.addActor(notLoginGroup);
        notLoginGroup.setSize(imageGroup.getWidth(), imageGroup.getHeight());
        PositionUtil.setCenter(notLoginGroup, 0, 0);
        notLoginGroup.setVisible(!login);
        initNotLoginGroup();

        // Login Group
        imageGroup.addActor(loginGroup);
        loginGroup.setSize(imageGroup.getWidth(), imageGroup.getHeight());
        PositionUtil.setCenter(loginGroup, 0, 0);
        loginGroup.setVisible(login);
        initLoginGroup();


        // The icon is added after both layers. Scene2d draws children in the order they were
        // added, so the icon stays on top whichever layer is showing.
        final TextureAtlas atlas = rootStage.assetManager.get("image/social_1.txt", TextureAtlas.class);
        final AtlasImage img = new AtlasImage(atlas.findRegion("social_play_game_service"));
        imageGroup.addActor(img);
        img.setScale(0.13f);
        // The icon is scaled down to 0.13 and anchored 25 units in from the left edge, which
        // leaves the right side free for the labels that each layer centres 24 units right of
        // middle.
        PositionUtil.setAnchor(img, Align.left, 25, 0);

        // keep the visible group in sync with the current login state
        this.addAction(Actions.forever(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The flag and the visibility are changed only when the manager reports a
                        // different state. A sign-in or sign-out made anywhere is therefore
                        // reflected within one act, without rebuilding any actors.
                        if (login != platformServiceManager.isLogIn()) {
                            login = !login;
                            loginGroup.setVisible(login);
                            notLoginGroup.setVisible(!login);
                        }
                    }
                })
        ));
    }

    /**
     * Builds the signed-in face, which has the same layout as the signed-out face but a different
     * background region and a different second-line text key.
     */
    private void initLoginGroup() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
        final AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Draws a drop shadow at 0.66 alpha, offset by (2, -2), before drawing the image
                // itself, so the shadow ends up underneath it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        loginGroup.addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        {
            final TextObject label = new TextObject(rootStage, 256, 64);
            loginGroup.addActor(label);
            autoDisposables.add(label);
            label.setFont(2);
            final String text = LocalizeHolder.INSTANCE.getText("s_top_text8", "");
            label.setText(text, 21, 0, -1);
            label.setColor(Color.BLACK);
            PositionUtil.setCenter(label, 24, 12);
        }
        {
            final TextObject label = new TextObject(rootStage, 256, 64);
            loginGroup.addActor(label);
            autoDisposables.add(label);
            label.setFont(1);
            final String text = LocalizeHolder.INSTANCE.getText("s_top_text11", "");
            label.setText(text, 21, 0, -1);
            label.setColor(Color.BLACK);
            label.setScale(label.getScaleX());
            PositionUtil.setCenter(label, 24, -15);
        }
    }

    private void initNotLoginGroup() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
        final AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_base3")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        notLoginGroup.addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        {
            final TextObject label = new TextObject(rootStage, 256, 64);
            notLoginGroup.addActor(label);
            autoDisposables.add(label);
            label.setFont(2);
            final String text = LocalizeHolder.INSTANCE.getText("s_top_text8", "");
            label.setText(text, 21, 0, -1);
            label.setColor(Color.BLACK);
            PositionUtil.setCenter(label, 24, 12);
        }
        {
            final TextObject label = new TextObject(rootStage, 256, 64);
            notLoginGroup.addActor(label);
            autoDisposables.add(label);
            label.setFont(1);
            final String text = LocalizeHolder.INSTANCE.getText("s_top_text9", "");
            label.setText(text, 21, 0, -1);
            label.setColor(Color.BLACK);
            label.setScale(label.getScaleX());
            PositionUtil.setCenter(label, 24, -15);
        }
    }

    @Override
    public void onClick() {
        Logger.debug("Google Play Game Service");

        if (login) {
            platformServiceManager.showAchievement();
        } else {
            // The sign-in goes through an action sequence on this actor. The loading layer is
            // shown first, and the sign-in call starts 0.5 seconds later on a later act.
            addAction(Actions.sequence(
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.loadingLayer.showNoTips();
                        }
                    }),
                    Actions.delay(0.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            platformServiceManager.logIn(listener);
                        }
                    })
            ));
        }
    }

    /**
     * This listener is assigned when the object is constructed and is handed to `logIn` on each
     * sign-in attempt from `onClick`.
     */
    private final PlatformServiceManager.LogInListener listener = new PlatformServiceManager.LogInListener() {

        @Override
        public void onLogInSucceeded() {
            // Both callbacks post to the game thread before touching the loading layer, so the
            // scene graph is changed only from that thread, whichever thread delivered the result.
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    platformServiceManager.achieve();
                    // The success path does not set `login` itself. The polling action picks up
                    // the new state from the manager and switches the visible layer.
                    rootStage.loadingLayer.setVisible(false);
                }
            });
        }

        @Override
        public void onLogInFailed() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    rootStage.loadingLayer.setVisible(false);
                }
            });
        }
    };
}
