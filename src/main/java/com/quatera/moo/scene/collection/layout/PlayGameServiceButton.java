/*
 * Shows a button for the platform game service whose face depends on whether the player is signed
 * in. init builds two overlaid groups, one per sign-in state, and shows the one matching the
 * cached login flag. It then adds a per-frame action that polls PlatformServiceManager and swaps
 * the groups when the state changes. A click opens achievements when signed in. Otherwise it shows
 * the loading layer, waits half a second and starts sign-in, whose listener hides the loading
 * layer again on the game thread.
 */
package com.quatera.moo.scene.collection.layout;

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
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PlatformServiceManager;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class PlayGameServiceButton extends CommonButton {

    /**
     * Unordered array with room for eight entries, backed by a Disposable[]. It collects the four
     * TextObjects that the two group builders create.
     */
    Array<Disposable> autoDisposables = new Array<>(false, 8, Disposable.class);
    private final Group notLoginGroup = new Group();
    private final Group loginGroup = new Group();
    private final PlatformServiceManager platformServiceManager;
    /**
     * Both callbacks do their work through runGameThread, so the achieve call and the
     * loading-layer change run on the game thread. Both outcomes hide the loading layer shown by
     * onClick. Neither touches login; the polling action in init updates that flag.
     */
    private final PlatformServiceManager.LogInListener listener = new PlatformServiceManager.LogInListener() {
        @Override
        public void onLogInSucceeded() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    platformServiceManager.achieve();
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
    private boolean login;

    public PlayGameServiceButton(RootStage rootStage) {
        super(rootStage);
        this.platformServiceManager = rootStage.environment.getPlatformServiceManager();
        // Cached at construction so that init can pick the visible group before the first poll.
        this.login = this.platformServiceManager.isLogIn();
    }

    @Override
    public void init() {
        super.init();

        // Each group is sized to imageGroup and centred at 0,0, so both faces line up exactly and
        // only their visibility tells them apart.
        imageGroup.addActor(notLoginGroup);
        notLoginGroup.setSize(imageGroup.getWidth(), imageGroup.getHeight());
        PositionUtil.setCenter(notLoginGroup, 0f, 0f);
        notLoginGroup.setVisible(!login);
        initNotLoginGroup();

        imageGroup.addActor(loginGroup);
        loginGroup.setSize(imageGroup.getWidth(), imageGroup.getHeight());
        PositionUtil.setCenter(loginGroup, 0f, 0f);
        loginGroup.setVisible(login);
        initLoginGroup();

        // アイコン
        {
            // Added after both groups, so the service icon draws above whichever face is visible.
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);
            AtlasImage icon = new AtlasImage(atlas.findRegion("social_play_game_service"));
            imageGroup.addActor(icon);
            icon.setScale(0.13f / TextureAtlasConstants.SOCIAL2_SCALE);
            PositionUtil.setAnchor(icon, Align.left, 25f, 0);
        }

        // Actions.forever re-runs this on every act call, so the face follows the service state
        // even when sign-in completes through other code. Flipping login instead of assigning the
        // polled value keeps the two groups opposite each other.
        addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (login != platformServiceManager.isLogIn()) {
                    login = !login;
                    loginGroup.setVisible(login);
                    notLoginGroup.setVisible(!login);
                }
            }
        })));
    }

    /**
     * The signed-in face differs from the signed-out one only in its base plate and its second
     * text key; the first line uses the same key in both.
     */
    private void initLoginGroup() {
        // 後ろ
        {
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage baseImage = new AtlasImage(atlas.findRegion("common_icon_base4")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            loginGroup.addActor(baseImage);
            PositionUtil.setCenter(baseImage, 0f, 0f);
        }
        // テキスト1
        {
            TextObject text = new TextObject(rootStage, 256, 64);
            loginGroup.addActor(text);
            autoDisposables.add(text);
            text.setFont(2);
            text.setText(LocalizeHolder.INSTANCE.getText("s_top_text8", ""), 21, 0, -1);
            text.setColor(Color.BLACK);
            PositionUtil.setCenter(text, 24f, 12f);
        }
        // テキスト2
        {
            TextObject text = new TextObject(rootStage, 256, 64);
            loginGroup.addActor(text);
            autoDisposables.add(text);
            text.setFont(1);
            text.setText(LocalizeHolder.INSTANCE.getText("s_top_text11", ""), 21, 0, -1);
            text.setColor(Color.BLACK);
            text.setScale(text.getScaleX());
            PositionUtil.setCenter(text, 24f, -15f);
        }
    }

    private void initNotLoginGroup() {
        // 後ろ
        {
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage baseImage = new AtlasImage(atlas.findRegion("common_icon_base3")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            notLoginGroup.addActor(baseImage);
            PositionUtil.setCenter(baseImage, 0f, 0f);
        }
        // テキスト1
        {
            TextObject text = new TextObject(rootStage, 256, 64);
            notLoginGroup.addActor(text);
            autoDisposables.add(text);
            text.setFont(2);
            text.setText(LocalizeHolder.INSTANCE.getText("s_top_text8", ""), 21, 0, -1);
            text.setColor(Color.BLACK);
            PositionUtil.setCenter(text, 24f, 12f);
        }
        // テキスト2
        {
            TextObject text = new TextObject(rootStage, 256, 64);
            notLoginGroup.addActor(text);
            autoDisposables.add(text);
            text.setFont(1);
            text.setText(LocalizeHolder.INSTANCE.getText("s_top_text9", ""), 21, 0, -1);
            text.setColor(Color.BLACK);
            text.setScale(text.getScaleX());
            PositionUtil.setCenter(text, 24f, -15f);
        }
    }

    @Override
    public void onClick() {
        Logger.debug("Google Play Game Service");
        // Branches on the cached flag that the polling action keeps current, not on a fresh
        // isLogIn call.
        if (login == true) {
            platformServiceManager.showAchievement();
        } else {
            // The loading layer is shown first, and the 0.5 second delay comes before logIn, so
            // the overlay is up before sign-in starts. Only the listener hides it again.
            addAction(Actions.sequence(
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.loadingLayer.showNoTips();
                        }
                    }), Actions.delay(0.5f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            platformServiceManager.logIn(listener);
                        }
                    })));
        }
    }
}
