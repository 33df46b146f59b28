/*
 * Shows the event's final ranking reward. The dialog is a shadowed window holding a title image,
 * the player's rank, one RewardComponent per reward and an OK button. OK and the close button both
 * call receive(), which shows the loading layer and claims the reward through
 * GrokeEventDataManager. After a successful claim the save data is uploaded, and the dialog closes
 * once the loading layer has hidden. A failed claim closes this dialog and the parent event scene,
 * then queues a network error dialog that goes to the title; init loads the GROKE_RANKING_REWARD
 * atlas set and dispose unloads it.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReceiveRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.grokeevent.component.RewardComponent;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel.GrokeEventRankinReward;

/**
 * やさしき集会のランキング最終報酬ダイアログ。OK か閉じるで報酬を受け取り、保存が済んだら閉じる。
 */
public class GrokeRankingRewardDialog extends SceneObject {

    /**
     * Holds every element except the window and its shadow. It is sized to the scaled window, so
     * elements anchored to it, such as the close button at its top right, line up with the visible
     * frame.
     */
    protected Group content = new Group();
    private final GrokeEventScene parentScene;
    /**
     * setupItems lays out one slot per entry; an empty array shows no rewards.
     */
    private final Array<GrokeEventRankinReward> rewards;

    public GrokeRankingRewardDialog(RootStage rootStage, GrokeEventScene parentScene, Array<GrokeEventRankinReward> rewards) {
        super(rootStage);
        this.parentScene = parentScene;
        this.rewards = rewards;
    }

    @Override
    protected void init(final Group group) {
        // finishLoading blocks until every queued asset is loaded, so the assetManager.get calls
        // below can find their atlases.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_RANKING_REWARD);
        rootStage.assetManager.finishLoading();

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        TextureAtlas assetTexture = rootStage.assetManager.get("image/event.txt");
        TextureAtlas limitEventIncentiveAssetTexture = rootStage.assetManager.get("image/limiteve_incentive_base.txt");
        TextureAtlas saleWindowBase = rootStage.assetManager.get("image/sale_window.txt");

        AtlasImage saleWindowImage = new AtlasImage(saleWindowBase.findRegion("sale_window"));
        // This is the same region as the window, tinted black at half alpha and added first so it
        // draws behind. Its centre offset (10,-30) against the window's (0,-20) puts it 10px right
        // of and 10px below the window.
        AtlasImage saleWindowShadowImage = new AtlasImage(saleWindowBase.findRegion("sale_window"));
        group.addActor(saleWindowShadowImage);
        group.addActor(saleWindowImage);
        saleWindowShadowImage.setColor(0, 0, 0, 0.5f);
        PositionUtil.setCenter(saleWindowShadowImage, 10, -30);
        PositionUtil.setCenter(saleWindowImage, 0, -20);
        saleWindowShadowImage.setScale(0.95f);
        saleWindowImage.setScale(0.95f);

        content.setSize(
                saleWindowImage.getWidth() * saleWindowImage.getScaleX(),
                saleWindowImage.getHeight() * saleWindowImage.getScaleY());
        group.addActor(content);
        PositionUtil.setCenter(content, 0, -20);

        AtlasImage baseIcon = new AtlasImage(limitEventIncentiveAssetTexture.findRegion("limiteve_incentive_base"));
        AtlasImage baseIconShadow = new AtlasImage(limitEventIncentiveAssetTexture.findRegion("limiteve_incentive_base"));
        content.addActor(baseIconShadow);
        content.addActor(baseIcon);
        baseIconShadow.setColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, 0.5f);
        PositionUtil.setCenter(baseIconShadow, 3, -3);
        PositionUtil.setCenter(baseIcon, 0, 0);
        baseIconShadow.setScale(0.66f);
        baseIcon.setScale(0.66f);

        // タイトル
        AtlasImage title = new AtlasImage(assetTexture.findRegion(getLangResourceName("limiteve_tex05")));
        title.setScale(0.8f);
        content.addActor(title);
        PositionUtil.setCenter(title, 0, 150);

        final int myRank = parentScene.eventModel.getMyRank();
        // A rank below 1, such as 0 or -1, is shown as "---"; rank 5 shows as "5".
        String rank = myRank >= 1 ? Integer.toString(myRank) : "---";
        TextObject description = new TextObject(rootStage, 256, 32);
        autoDisposables.add(description);
        description.setColor(Color.BLACK);
        description.setFont(1);
        description.setText(LocalizeHolder.INSTANCE.getText("ranking_event19", rank), 28, 0, -1);
        content.addActor(description);
        PositionUtil.setCenter(description, 0, 70);

        setupItems();

        BoldEdgingTextObject receivedTextObject = new BoldEdgingTextObject(rootStage, 512, 32);
        autoDisposables.add(receivedTextObject);
        receivedTextObject.setColor(64 / 255f, 136 / 255f, 198 / 255f, 1);
        receivedTextObject.setEdgeColor(Color.WHITE);
        receivedTextObject.setFont(1);
        receivedTextObject.setText(LocalizeHolder.INSTANCE.getText("ranking_event16", ""), 24, Align.center, -1);
        content.addActor(receivedTextObject);
        PositionUtil.setCenter(receivedTextObject, 0, -165);

        // This button and the close button both call receive(), and onBack does nothing, so the
        // dialog can only be left by claiming.
        CommonSmallButton getButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                receive();
            }
        };
        content.addActor(getButton);
        PositionUtil.setCenter(getButton, 0, -220);
        getButton.setScale(.75f);

        AtlasImage baseImage = new AtlasImage(commonAtlas.findRegion("common_icon_base1"));
        baseImage.setScale(0.93f);
        getButton.imageGroup.addActor(baseImage);
        PositionUtil.setCenter(baseImage, 0, 3);

        TextObject labelTextObject = new TextObject(rootStage, 128, 32);
        autoDisposables.add(labelTextObject);
        labelTextObject.setFont(1);
        labelTextObject.setColor(Color.BLACK);
        labelTextObject.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""), 24, 0, -1);
        getButton.imageGroup.addActor(labelTextObject);
        PositionUtil.setCenter(labelTextObject, 0, 3);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                receive();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = null;
        content.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 7, 10);

        adjustScaleToGameHeight();
    }

    /**
     * The dialog is treated as 500 units tall. With a total parent scale of 1.2 that is 600; if
     * GAME_HEIGHT were 570 the limit would be 500, and the dialog would be scaled by 500/600,
     * about 0.83. When the dialog already fits, nothing changes.
     */
    private void adjustScaleToGameHeight() {
        float scaledHeight = calcParentTotalScale() * 500;
        float maxHeight = RootStage.GAME_HEIGHT - 70;
        if (scaledHeight > maxHeight) {
            float scale = maxHeight / scaledHeight;
            setScale(scale);
            // Moving the origin to the centre makes the shrink keep the dialog centred, since
            // libGDX's default origin is the bottom-left corner.
            setOrigin(Align.center);
            fill.clearListeners();
            Logger.debug("ワイド画面のためにランク報酬シーンのスケール調整 scale = " + scale);
        }
    }

    private void setupItems() {
        Group group = new Group();
        content.addActor(group);
        // One 130px slot per reward, centred.
        group.setSize(rewards.size * 130, 1);
        PositionUtil.setCenter(group, 0, -50);
        int i = 0;
        for (GrokeEventRankinReward reward : rewards) {
            RewardComponent rewardComponent = new RewardComponent(rootStage, reward);
            autoDisposables.add(rewardComponent);
            group.addActor(rewardComponent);
            // Each component is centred in its own 130px slot, whose centre is at i*130+65. With
            // three rewards the group is 390 wide and the centres fall at 65, 195 and 325,
            // whatever each component's width.
            PositionUtil.setAnchor(rewardComponent, Align.left, i * 130 + 65 - rewardComponent.getWidth() / 2, 0);
            i++;
        }
    }

    private void receive() {
        // The layer stays up until one of the callback paths hides it.
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        GrokeEventDataManager.receiveRankingReward(rootStage, parentScene.eventModel.getEventId(), new GrokeEventDataManager.Callback<GrokeEventReceiveRes>() {
            @Override
            public void onSuccess(GrokeEventReceiveRes response) {
                refreshInfo();
            }

            @Override
            public void onError() {
                // A failed claim closes this dialog and the event scene; the error dialog then
                // returns to the title.
                useAnimation = false;
                closeScene();
                parentScene.useAnimation = false;
                parentScene.closeScene();

                // Here the layer is hidden with no follow-up, and the error dialog is queued
                // without waiting for the hide to finish.
                rootStage.loadingLayer.hideWaitTime(null);
                new NetworkErrorDialog(rootStage) {
                    @Override
                    public void dispose() {
                        super.dispose();
                        rootStage.goToTitle();
                    }
                }.showQueue();
            }
        });
    }

    private void refreshInfo() {
        // The save data is marked as modified, then uploaded; the loading layer stays up across
        // both the claim and this upload.
        rootStage.gameData.sessionData.isModifySaveData = true;
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                // Both save callbacks move to the game thread before they touch the loading layer
                // or the scene.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                closeScene();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                // On a failed save the dialog stays open with its buttons, so
                                // another tap calls receive() again.
                                new NetworkErrorDialog(rootStage).showQueue();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onBack() {
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_RANKING_REWARD);
    }

    protected String getLangResourceName(String base) {
        // Appends an underscore and the lower-cased name of the session language constant; for a
        // constant named EN, limiteve_tex05 becomes limiteve_tex05_en.
        return base + "_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
    }
}
