/*
 * Shows a dialog that offers a ruby reward for watching a rewarded video, then handles the outcome
 * through a callback. Tapping the watch button shows the loading layer, pauses music and, after a
 * short delay, asks the environment's RewardedVideoManager to play a video with a new
 * RewardedVideoCallbackImpl. The callback methods run on the game thread: a client-side reward
 * adds rubies, a server-side one only records the watch time, and both save. On dismissal the
 * dialog closes and either plays the ruby effect on the farm scene or queues an InboxDialog. A
 * failure only restores the loading layer and music.
 */
package com.quatera.moo.framework.ad.chartboost;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;
import com.quatera.moo.framework.ad.RewardedVideoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;

public class RewardedVideoDialog extends CommonMessageDialog {
    private final FarmScene farmScene;

    public RewardedVideoDialog(final RootStage rootStage, final FarmScene farmScene) {
        // Title and content come from static helpers because they must exist for the super call,
        // before farmScene is set. The content text receives the configured reward_video_ruby
        // amount.
        super(rootStage, getTitle(), getContent(), true);
        this.farmScene = farmScene;
    }

    private static String getTitle() {
        return LocalizeHolder.INSTANCE.getText("rw_text4", "");
    }

    private static String getContent() {
        return LocalizeHolder.INSTANCE.getText("rw_text5", SettingHolder.INSTANCE.getSetting().reward_video_ruby);
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);

        final TextureAtlas atlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);

        AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_money2"));
        window.addActor(img);
        img.setScale(img.getScaleX() * 0.7f);
        PositionUtil.setAnchor(img, Align.center, 0, 5);

        // The amount is shown only when the manager grants rewards on the client.
        // SuperSonicManagerImpl returns false, so with it only the icon appears.
        if (rootStage.environment.getRewardedVideoManager().isClientSideReward()) {
            BitmapTextObject bto = new BitmapTextObject(rootStage, 32, 32);
            window.addActor(bto);
            bto.setText(Integer.toString(SettingHolder.INSTANCE.getSetting().reward_video_ruby), 30, 0, -1);
            bto.setColor(Color.BLACK);
            PositionUtil.setAnchor(bto, Align.center, 0, -35);
        }

        final CommonButton button = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // The loading layer and the pause take effect at once. The ad request waits until
                // 0.1 s of this button's actions have passed, so both are already in place when
                // the video is requested.
                rootStage.loadingLayer.setVisible(true);
                rootStage.bgmManager.pause();
                this.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        final RewardedVideoManager rewardedVideoManager = rootStage.environment.getRewardedVideoManager();
                        // Each tap creates a new callback, so its clientSideReceived flag starts
                        // false for every attempt.
                        rewardedVideoManager.showRewardedVideo(new RewardedVideoCallbackImpl());
                    }
                })));
            }
        };
        window.addActor(button);
        PositionUtil.setCenter(button, 0, -100);
        button.setScale(button.getScaleX() * 1.35f);
        button.image.setScaleY(button.image.getScaleY() * 1.2f);
        button.shadow.setScaleY(button.shadow.getScaleY() * 1.2f);
        // On top of the 1.35 button scale, the touch area grows more than the image (1.6 versus
        // 1.2 vertically, plus 1.2 horizontally), so taps just outside the visible button still
        // count.
        button.touchArea.setScaleY(button.touchArea.getScaleY() * 1.6f);
        button.touchArea.setScaleX(button.touchArea.getScaleX() * 1.2f);
        button.se = "";
        PositionUtil.setCenter(button.image, 0, 0);
        PositionUtil.setCenter(button.shadow, 7, -7);

        TextureAtlas atlas2 = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
        final AtlasImage img2 = new AtlasImage(atlas2.findRegion("common_icon_base6")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn first so the image covers it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                        0.55f, 3f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        button.imageGroup.addActor(img2);
        PositionUtil.setCenter(img2, 0, 4);

        TextObject to = new TextObject(rootStage, 128, 32);
        autoDisposables.add(to);
        button.imageGroup.addActor(to);
        to.setFont(1);
        to.setText(LocalizeHolder.INSTANCE.getText("rw_text6", ""), 20, 0, -1);
        to.setColor(Color.BLACK);
        to.setScale(1.5f);
        PositionUtil.setCenter(to, 0, 0);

        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Closing only dismisses the dialog; no video is requested.
                closeScene();
            }
        };
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = null;
        window.addActor(btn);
        PositionUtil.setAnchor(btn, Align.topRight, 5, 5);
    }

    /**
     * Queued after a dismissed video when no client-side reward arrived.
     */
    private class InboxDialog extends MessageDialog {
        public InboxDialog(RootStage rootStage) {
            super(rootStage,
                    LocalizeHolder.INSTANCE.getText("rw_text10"),
                    LocalizeHolder.INSTANCE.getText("rw_text11"),
                    true);
        }

        @Override
        protected void showContent(String text) {
            content = new TextObject(rootStage, 512, 256);
            content.setFont(1);
            content.setText(text, 21.3f, TextRenderer.ALIGN_TOP | TextRenderer.ALIGN_LEFT, Color.BLACK, -1);
            autoDisposables.add(content);
            // The content starts fully transparent and fades in over 0.3 s once placed.
            content.getColor().a = 0;
            window.addActor(content);
            PositionUtil.setAnchor(content, Align.top, 21, -110);
            content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        }

        @Override
        public void onOk() {
        }
    }

    private class RewardedVideoCallbackImpl implements RewardedVideoManager.RewardedVideoCallback {
        /**
         * Set only on the game thread by onClientSideRewarded and read by didDismissRewardedVideo.
         * It is true there only if the reward runnable ran before the dismiss runnable; otherwise
         * the inbox dialog is shown.
         */
        private boolean clientSideReceived = false;

        @Override
        public void onClientSideRewarded(final String adNetworkName) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Complete rewarded video. Receive rewards on a client.");
                    final int ruby = SettingHolder.INSTANCE.getSetting().reward_video_ruby;
                    final ApiCause cause = new ApiCause(ApiCause.CauseType.REWARDED_VIDEO, adNetworkName);
                    UserDataManager.addRuby(rootStage.gameData, ruby, cause);
                    // Recording the watch time starts the cooldown that isAvailable checks against
                    // INTERVAL. The save is sent after both the ruby change and the time change.
                    RewardedVideoManager.Logic.updateLastWatchRewardedVideo(rootStage.gameData);
                    rootStage.saveDataManager.sendSaveData(rootStage);
                    clientSideReceived = true;
                }
            });
        }

        @Override
        public void onServerSideRewarded(final String adNetworkName) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Complete rewarded video. A coupon will come into Mailbox.");
                    // No rubies are added here; only the cooldown timestamp is updated and saved.
                    RewardedVideoManager.Logic.updateLastWatchRewardedVideo(rootStage.gameData);
                    rootStage.saveDataManager.sendSaveData(rootStage);
                }
            });
        }

        @Override
        public void didDismissRewardedVideo() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Dismiss rewarded video");
                    rootStage.loadingLayer.setVisible(false);
                    rootStage.bgmManager.resume();
                    // The dialog closes on every dismissal, whether or not a reward arrived.
                    closeScene();
                    if (clientSideReceived) {
                        int ruby = SettingHolder.INSTANCE.getSetting().reward_video_ruby;
                        // The ruby effect starts at the screen centre, half of GAME_WIDTH and half
                        // of GAME_HEIGHT, over the farm scene.
                        rootStage.effectLayer.showGetRuby(
                                farmScene,
                                ruby,
                                RootStage.GAME_WIDTH / 2,
                                RootStage.GAME_HEIGHT / 2, 0f);
                    } else {
                        new InboxDialog(rootStage).showQueue();
                    }
                }
            });
        }

        @Override
        public void didFailToLoadRewardedVideo() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Failed to load rewarded video");
                    // The dialog stays open on failure, so the button can be tapped again.
                    rootStage.loadingLayer.setVisible(false);
                    rootStage.bgmManager.resume();
                }
            });
        }
    }
}
