/*
 * Builds the reward-offer buttons anchored at the top right of the farm screen, choosing atlas and
 * button by platform. create must be used because it runs the constructor, then the init methods
 * that register buttons in the buttons array and add them as children, then setup, which anchors
 * them. On iOS only the banner button is added; elsewhere only the Tapjoy button is. Both buttons
 * open the Tapjoy offer wall through clickTapjoy, whose callback hides and later restores the farm
 * status, background music and stage layers around the offer screen. blink starts a pulsing white
 * overlay on each registered button.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.ad.tapjoy.TapjoyManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;

public class RewardButtons extends Group {
    /**
     * Ordered array with initial capacity 3. It holds only the buttons added by the init methods,
     * and both setup and the counting code walk it.
     */
    private final Array<BlinkButton> buttons = new Array<>(true, 3, BlinkButton.class);
    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final SceneObject parent;
    /**
     * Fixed at construction from the running platform; it decides which atlas loads and which init
     * method adds its button.
     */
    private final boolean ios;
    private final TextureAtlas atlas;
    private final BlinkButton iosReward;
    private final BlinkButton tapjoy;
    private final BlinkButton appDriver;

    public static RewardButtons create(RootStage rootStage, FarmScene farmScene, SceneObject parent) {
        RewardButtons rb = new RewardButtons(rootStage, farmScene, parent);
        // The init calls must come before setup, since setup positions only buttons already in the
        // buttons array.
        rb.initIOSReward();
        rb.initTapjoy();
        rb.initAppDriver();
        rb.setup();
        return rb;
    }

    private void setup() {
        if (ios) {
            PositionUtil.setAnchor(iosReward, Align.topRight, -10, -95);
        } else {
            // Reversing puts the last added button in the rightmost slot. Each visible button sits
            // 143.9 further left (123.9 step plus 20 gap): i=0 at -10, i=1 at -153.9. Hidden
            // buttons are skipped and take no slot.
            int i = 0;
            buttons.reverse();
            for (BlinkButton b : buttons) {
                if (!b.isVisible()) continue;
                PositionUtil.setAnchor(b, Align.topRight, -10 - i * 123.9f - i * 20, -95);
                i++;
            }
        }
    }

    public RewardButtons(RootStage rootStage, FarmScene farmScene, SceneObject parent) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.parent = parent;
        this.ios = Gdx.app.getType() == Application.ApplicationType.iOS;

        // The banner art comes from a platform-specific atlas, while button backgrounds come from
        // the shared common atlas.
        final String assetName = ios ? "image/reward_ios.txt" : "image/reward_android.txt";
        this.atlas = rootStage.assetManager.get(assetName, TextureAtlas.class);
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        // The iOS button opens the same Tapjoy offer wall as the Android Tapjoy button.
        iosReward = new BlinkButton(rootStage, common.findRegion("common_button_halfsquare2")) {
            @Override
            public void onClick() {
                clickTapjoy();
            }
        };
        {
            final Color shadowColor = new Color(0, 0, 0, 0.55f);
            // Each shadow is a second copy of the button's own region, tinted black at 55% alpha
            // and set after the button is built.
            iosReward.shadow = new AtlasImage(common.findRegion("common_button_halfsquare2"));
            iosReward.shadow.setColor(shadowColor);
        }

        tapjoy = new BlinkButton(rootStage, common.findRegion("common_button_halfsquare1")) {
            @Override
            public void onClick() {
                clickTapjoy();
            }
        };
        {
            final Color shadowColor = new Color(0, 0, 0, 0.55f);
            tapjoy.shadow = new AtlasImage(common.findRegion("common_button_halfsquare1"));
            tapjoy.shadow.setColor(shadowColor);
        }

        appDriver = new BlinkButton(rootStage, common.findRegion("common_button_halfsquare1")) {
            @Override
            public void onClick() {
                clickAppDriver();
            }
        };
        {
            final Color shadowColor = new Color(0, 0, 0, 0.55f);
            appDriver.shadow = new AtlasImage(common.findRegion("common_button_halfsquare1"));
            appDriver.shadow.setColor(shadowColor);
        }

        // The group itself takes no hits and only its children do, so touches on the gaps between
        // buttons pass through.
        this.setTouchable(Touchable.childrenOnly);
    }

    private void initIOSReward() {
        if (!ios) return;

        buttons.add(iosReward);
        addActor(iosReward);
        // Images inside imageGroup do not receive touches.
        iosReward.imageGroup.setTouchable(Touchable.disabled);

        // The extra 1.277 factor widens only the x axis (total 1.6601 against 1.3 in y) to fit the
        // banner. The button's size is then the image's scaled size, so anchoring matches what is
        // drawn.
        iosReward.image.setScaleX(iosReward.image.getScaleX() * 1.277f * 1.3f);
        iosReward.image.setScaleY(iosReward.image.getScaleY() * 1.3f);
        iosReward.setSize(iosReward.image.getWidth() * iosReward.image.getScaleX(), iosReward.image.getHeight() * iosReward.image.getScaleY());
        PositionUtil.setCenter(iosReward.image, 0, 0);

        // The shadow and touch area get the same scales as the image so all three stay aligned;
        // the shadow is offset 7, -7.
        iosReward.shadow.setScaleX(iosReward.shadow.getScaleX() * 1.277f * 1.3f);
        iosReward.shadow.setScaleY(iosReward.shadow.getScaleY() * 1.3f);
        PositionUtil.setCenter(iosReward.shadow, 7, -7);

        iosReward.touchArea.setScaleX(iosReward.touchArea.getScaleX() * 1.277f * 1.3f);
        iosReward.touchArea.setScaleY(iosReward.touchArea.getScaleY() * 1.3f);
        PositionUtil.setCenter(iosReward.touchArea, 0, 0);

        PositionUtil.setCenter(iosReward.imageGroup, 0, 0);

        // The banner region is picked by language; for example, a lang constant named EN selects
        // "reward_banner_en".
        final String name = "reward_banner_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
        final TextureAtlas.AtlasRegion region = atlas.findRegion(name);
        final AtlasImage banner = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Draws its shadow offset 4, -4 before the banner itself.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4f, -4f);
                super.draw(batch, parentAlpha);
            }
        };
        iosReward.imageGroup.addActor(banner);

        banner.setScale(banner.getScaleX() * 1.3f);
        PositionUtil.setCenter(banner, -3f, 8f);

        // Called last because setWhiteImage copies the banner's final scale, origin and position.
        iosReward.setWhiteImage(banner, region);
    }

    private void initTapjoy() {
        if (ios) return;

        buttons.add(tapjoy);
        addActor(tapjoy);
        // The whole button is doubled while its image, shadow, touch area and banner are each
        // scaled by 0.7, giving 1.4 on screen. setSize uses only the image's 0.7 because the
        // button's own scale is applied on top when drawn.
        tapjoy.setScale(tapjoy.getScaleX() * 2f);
        tapjoy.imageGroup.setTouchable(Touchable.disabled);

        tapjoy.image.setScale(tapjoy.image.getScaleX() * 0.7f);
        tapjoy.setSize(tapjoy.image.getWidth() * tapjoy.image.getScaleX(), tapjoy.image.getHeight() * tapjoy.image.getScaleY());
        PositionUtil.setCenter(tapjoy.image, 0, 0);

        tapjoy.shadow.setScale(tapjoy.shadow.getScaleX() * 0.7f);
        PositionUtil.setCenter(tapjoy.shadow, 7, -7);

        tapjoy.touchArea.setScale(tapjoy.touchArea.getScaleX() * 0.7f);
        PositionUtil.setCenter(tapjoy.touchArea, 0, 0);

        PositionUtil.setCenter(tapjoy.imageGroup, 0, 0);

        // Same language rule with the prefix "tapjoy_".
        final String name = "tapjoy_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
        final TextureAtlas.AtlasRegion region = atlas.findRegion(name);
        final AtlasImage banner = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        tapjoy.imageGroup.addActor(banner);

        banner.setScale(banner.getScaleX() * 0.7f);
        PositionUtil.setCenter(banner, -2f, 5);

        tapjoy.setWhiteImage(banner, region);
    }

    private void initAppDriver() {
    }

    private void clickTapjoy() {
        // An opaque white rectangle sized to this group at click time; it is attached only while
        // the offer wall is on screen.
        final FillRectObject fill = new FillRectObject(1, 1, 1, 1);
        fill.setSize(getWidth(), getHeight());

        // Each callback body is posted with runGameThread, so changes to actors, layers and music
        // run on the game thread.
        final TapjoyManager.OffersCallback callback = new TapjoyManager.OffersCallback() {
            @Override
            public void onAppear() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.setVisible(false);
                        farmScene.mainStatus.setVisible(false);
                        // onAppear attaches the cover to the parent's content layer and pauses
                        // music; onDisappear and the Android onReady fade it out.
                        parent.contentLayer.addActor(fill);
                        rootStage.bgmManager.pause();
                    }
                });
            }

            @Override
            public void onDisappear() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        farmScene.mainStatus.setVisible(true);
                        // Fades and removes the cover only if onAppear attached it; the fade takes
                        // 0.3 s before removeActor runs.
                        if (fill.hasParent()) {
                            fill.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.fade), Actions.removeActor()));
                        }
                        rootStage.bgmManager.resume();
                        rootStage.loadingLayer.setVisible(false);
                        rootStage.blockLayer.setVisible(false);
                    }
                });
            }

            @Override
            public void onError(final TapjoyManager.OffersErrorType errorType) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        SceneObject dialog;
                        // AdTrackingLimited gets its own message dialog, and every other error
                        // type shows the generic network error dialog over parent.
                        switch (errorType) {
                            case AdTrackingLimited:
                                dialog = new AdTrackingLimitedDialog(rootStage);
                                break;
                            default:
                                dialog = new NetworkErrorDialog(rootStage);
                        }
                        dialog.showScene(parent);
                    }
                });
            }

            @Override
            public void onReady() {
                // Only Android reacts to onReady; on other platforms this callback does nothing.
                switch (Gdx.app.getType()) {
                    case Android:
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                if (fill.hasParent()) {
                                    fill.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.fade), Actions.removeActor()));
                                }
                                rootStage.loadingLayer.setVisible(false);
                                rootStage.blockLayer.setVisible(false);

                                // This second action on the cover runs alongside the fade. It
                                // waits the same 0.3 s before showing the status and resuming
                                // music.
                                fill.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        farmScene.mainStatus.setVisible(true);
                                        rootStage.bgmManager.resume();
                                    }
                                })));
                            }
                        });
                        break;
                    default:
                        // do nothing
                }
            }
        };
        // The block and loading layers go up before showOffers. onDisappear and the Android
        // onReady hide them again.
        rootStage.blockLayer.setVisible(true);
        rootStage.loadingLayer.showNoTips();
        rootStage.environment.getTapjoyManager().showOffers(callback);
    }

    private void clickAppDriver() {
        rootStage.environment.getAppDriverManager().showOffers();
    }

    public void blink() {
        // Buttons with no white overlay ignore the call.
        for (BlinkButton button : buttons) {
            button.blink();
        }
    }

    public int getVisibledButtonsCount() {
        // On iOS this reports 1 without checking visibility.
        return ios ? 1 : countVisibleButtons();
    }

    private int countVisibleButtons() {
        int count = 0;
        for (BlinkButton button : buttons) {
            if (!button.isVisible()) continue;
            count++;
        }
        return count;
    }

    /**
     * Message dialog with an empty title and body text from the localization key "sh_text17", plus
     * a close button.
     */
    private static class AdTrackingLimitedDialog extends CommonMessageDialog {
        public AdTrackingLimitedDialog(RootStage rootStage) {
            super(rootStage, createTitle(), createContent(), false);
        }

        private static String createContent() {
            return LocalizeHolder.INSTANCE.getText("sh_text17");
        }

        private static String createTitle() {
            return "";
        }

        @Override
        protected void init(Group stage) {
            super.init(stage);

            CloseButton closeButton = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    AdTrackingLimitedDialog.this.closeScene();
                }
            };
            // The close button is shrunk to 0.375 and anchored to the window's top right with
            // offset 5, 5; a click closes only this dialog.
            closeButton.setScale(0.375f);
            window.addActor(closeButton);
            PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
        }
    }

    /**
     * A button that can carry a white overlay image; the overlay stays hidden until blink shows
     * it.
     */
    private abstract class BlinkButton extends AbstractButton {
        private AtlasImage white;

        public BlinkButton(RootStage rootStage, TextureAtlas.AtlasRegion region) {
            super(rootStage, region);
        }

        private void blink() {
            if (white == null) return;
            white.setVisible(true);
        }

        public void setWhiteImage(AtlasImage target, TextureAtlas.AtlasRegion region) {
            final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();
            white = new AtlasImage(region) {

                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The single-colour shader applies only to this image. Resetting to null
                    // afterwards returns the batch to its default shader for later actors.
                    batch.setShader(shader);
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            // Added after the target in imageGroup, so it draws on top of it.
            imageGroup.addActor(white);

            white.setScale(target.getScaleX());
            white.setVisible(false);
            white.setOrigin(target.getOriginX(), target.getOriginY());
            white.setPosition(target.getX(), target.getY());
            // Starts white at alpha 0.1 and hidden. The forever action cycles alpha 0.1 to 0.85
            // and back, 0.5 s each way, so blink only needs to make it visible.
            white.setColor(1f, 1f, 1f, 0.1f);

            final RepeatAction repeat = Actions.forever(Actions.sequence(
                    Actions.alpha(0.85f, 0.5f, Interpolation.fade),
                    Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
            white.addAction(repeat);
        }
    }
}
