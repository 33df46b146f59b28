/*
 * Shows the final ranking-reward dialog and claims the reward through the server. The constructor
 * reads the player's ranking info once and, for ranks 1 to 10000, sends an AppsFlyer event. init
 * loads the reward atlas set synchronously, then builds the window, the title, the rank text, one
 * cell per reward, and the OK and close buttons. Both buttons call receive, which asks
 * RankingEventManager to grant the reward, then sends save data and closes the dialog. dispose
 * unloads the atlas set that init loaded.
 */
package com.quatera.moo.scene.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.ranking.model.RankingReceiveRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.GeneralIcon.IconType;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.ad.AppsFlyerManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.RankingEventManager.Callback;
import com.quatera.moo.logic.RankingEventManager.RankingEventInfo;
import com.quatera.moo.logic.RankingEventManager.RankingEventInfo.RankReward;
import com.quatera.moo.logic.RankingEventManager.RankingEventInfo.RankReward.RewardDetail;

/**
 * ランキング最終報酬ダイアログ.
 */
public class RankingRewardDialog extends SceneObject {

    /**
     * Sized to the scaled window in init, so children anchored to it line up with the visible
     * window, including the close button at its top-right corner.
     */
    protected Group content = new Group();
    private final String eventId;
    private final RankReward rankReward;
    private final RankingEventScene parentScene;
    /**
     * Snapshot taken once in the constructor: rank drives both the tracking check and the
     * displayed rank text, and id is the event id sent to AppsFlyer.
     */
    private RankingEventInfo info;

    public RankingRewardDialog(RootStage rootStage, RankingEventScene parentScene, String eventId, RankReward rankReward) {
        super(rootStage);
        this.eventId = eventId;
        this.rankReward = rankReward;
        this.parentScene = parentScene;
        info = RankingEventManager.getRankEventInfo(rootStage.gameData);

        // A rank below 1 means the player has no rank; init shows it as "---". Only ranks 1 to
        // 10000 inclusive are tracked, so 10000 sends the event and 10001 does not. Every
        // construction of the dialog sends it again.
        if (1 <= info.rank && info.rank <= 10000) {
            trackAppsFlyerRankedTo10000thPlace();    // AppsFlyer計測
        }
    }

    private void trackAppsFlyerRankedTo10000thPlace() {
        AppsFlyerManager am = rootStage.environment.getAppsFlyerManager();
        final int playerLv = rootStage.gameData.coreData.lv;
        am.trackRankedTo10000thPlaceInRankingEvent(info.id, playerLv);
    }

    @Override
    protected void init(final Group group) {
        // finishLoading blocks until the asset manager's pending loads complete, so the get calls
        // below can read the atlases in this same call.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_REWARD);

        rootStage.assetManager.finishLoading();

        TextureAtlas ta = rootStage.assetManager.get("image/common.txt");

        TextureAtlas assetTexture = rootStage.assetManager.get("image/event.txt");
        TextureAtlas limitEventIncentiveAssetTexture = rootStage.assetManager.get("image/limiteve_incentive_base.txt");
        TextureAtlas saleWindowBase = rootStage.assetManager.get("image/sale_window.txt");

        AtlasImage saleWindowImage = new AtlasImage(saleWindowBase.findRegion("sale_window"));
        // A second copy of the same region, tinted black at half alpha, acts as a drop shadow. It
        // is added before the window so it draws beneath it, and it sits 10 right and 10 lower
        // than the window (10,-30 against 0,-20).
        AtlasImage saleWindowShadowImage = new AtlasImage(saleWindowBase.findRegion("sale_window"));
        group.addActor(saleWindowShadowImage);
        group.addActor(saleWindowImage);
        saleWindowShadowImage.setColor(0, 0, 0, 0.5f);
        PositionUtil.setCenter(saleWindowShadowImage, 10, -30);
        PositionUtil.setCenter(saleWindowImage, 0, -20);
        saleWindowShadowImage.setScale(0.95f);
        saleWindowImage.setScale(0.95f);

        // getWidth and getHeight ignore scale, so they are multiplied by the 0.95 scale to match
        // the window's on-screen size.
        content.setSize(
                saleWindowImage.getWidth() * saleWindowImage.getScaleX(),
                saleWindowImage.getHeight() * saleWindowImage.getScaleY());
        group.addActor(content);
        PositionUtil.setCenter(content, 0, -20);


        AtlasImage baseIcon = new AtlasImage(limitEventIncentiveAssetTexture.findRegion("limiteve_incentive_base"));
        AtlasImage baseIconShadow = new AtlasImage(limitEventIncentiveAssetTexture.findRegion("limiteve_incentive_base"));
        content.addActor(baseIconShadow);
        content.addActor(baseIcon);
        // Same shadow technique as the window: half-alpha black copy drawn first and offset by
        // 3,-3.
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

        // Any rank of 0 or below is shown as "---" instead of a number.
        String rank;
        if (info.rank >= 1) {
            rank = Integer.toString(info.rank);
        } else {
            rank = "---";
        }

        String text = LocalizeHolder.INSTANCE.getText("ranking_event19", rank);
        TextObject description = new TextObject(rootStage, 256, 32);
        // Each text object made in this dialog is registered in autoDisposables.
        autoDisposables.add(description);
        description.setColor(Color.BLACK);
        description.setFont(1);
        description.setText(text, 28, 0, -1);
        content.addActor(description);
        PositionUtil.setCenter(description, 0, 70);

        setupItems(ta);

        String receivedLabel = LocalizeHolder.INSTANCE.getText("ranking_event16", "");
        BoldEdgingTextObject receivedTextObject = new BoldEdgingTextObject(rootStage, 512, 32);
        autoDisposables.add(receivedTextObject);
        receivedTextObject.setColor(64 / 255f, 136 / 255f, 198 / 255f, 1);
        receivedTextObject.setEdgeColor(Color.WHITE);
        receivedTextObject.setFont(1);
        receivedTextObject.setText(receivedLabel, 24, Align.center, -1);
        content.addActor(receivedTextObject);
        PositionUtil.setCenter(receivedTextObject, 0, -165);

        // The OK button and the close button both call receive, so any way of closing the dialog
        // claims the reward.
        CommonSmallButton getButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                receive();
            }
        };
        content.addActor(getButton);
        PositionUtil.setCenter(getButton, 0, -220);
        getButton.setScale(.75f);

        AtlasImage baseImage = new AtlasImage(ta.findRegion("common_icon_base1"));
        baseImage.setScale(0.93f);
        getButton.imageGroup.addActor(baseImage);
        PositionUtil.setCenter(baseImage, 0, 3);

        String label = LocalizeHolder.INSTANCE.getText("button_ok", "");
        TextObject labelTextObject = new TextObject(rootStage, 128, 32);
        autoDisposables.add(labelTextObject);
        labelTextObject.setFont(1);
        labelTextObject.setColor(Color.BLACK);
        labelTextObject.setText(label, 24, 0, -1);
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
        // Anchored to the top-right of content, nudged by 7,10.
        PositionUtil.setAnchor(closeButton, Align.topRight, 7, 10);

        // Runs last, after every child is placed, because it may rescale the whole scene.
        adjustScaleToGameHeight();
    }

    /**
     * ワイド画面の場合に、ランキング最終報酬シーンが画面サイズに収まるようにスケール調整します。
     */
    private void adjustScaleToGameHeight() {
        // The layout is taken as 500 units tall, and multiplying by the parents' total scale gives
        // its on-screen height. If that height is over GAME_HEIGHT minus 70, the scene is shrunk
        // about its centre by the ratio. For example, if maxHeight were 800 and the scaled height
        // 1000, the scale would be 0.8. Otherwise nothing changes.
        float parentTotalScale = calcParentTotalScale();
        float contentHeight = 500;
        float scaledHeight = parentTotalScale * contentHeight;

        float maxHeight = RootStage.GAME_HEIGHT - 70;
        if (scaledHeight > maxHeight) {
            float scale = maxHeight / scaledHeight;
            setScale(scale);
            setOrigin(Align.center);
            fill.clearListeners();
            Logger.debug("ワイド画面のためにランク報酬シーンのスケール調整 scale = " + scale);
        }
    }

    private void setupItems(TextureAtlas ta) {
        Group group = new Group();
        content.addActor(group);
        // Each reward takes a 130-wide slot, and cell centres sit at i*130+65 from the left edge,
        // so the row is centred. With 3 rewards the width is 390 and the centres are at 65, 195
        // and 325, with the middle cell on the row centre.
        group.setSize(rankReward.rewards.length * 130, 1);
        PositionUtil.setCenter(group, 0, -50);
        int i = 0;
        for (RewardDetail reward : rankReward.rewards) {
            Group rewardGroup = new Group();
            rewardGroup.setOrigin(Align.center);
            group.addActor(rewardGroup);
            PositionUtil.setAnchor(rewardGroup, Align.left, i * 130 + 65, 0);

            AtlasImage baseImage = new AtlasImage(ta.findRegion("limit_cel"));
            baseImage.setOrigin(Align.center);
            baseImage.setScale(0.3f);
            rewardGroup.addActor(baseImage);
            PositionUtil.setCenter(baseImage, 0, 0);

            // These defaults apply where the switch does not set them. DECO, HOME_DECO, HOME_BG
            // and SQUARE_DECO keep scale 1.66, ICON uses 1.5, and any other type falls back to the
            // RUBY icon at scale 1.
            IconType iconType = IconType.RUBY;
            float iconScale = 1.66f;

            switch (reward.rewardType) {
                case SHELL:    //貝
                    iconType = IconType.SHELL;
                    iconScale = 1f;
                    break;
                case RUBY:    //ルビー
                    iconType = IconType.RUBY;
                    iconScale = 1f;
                    break;
                case XP:    //経験値
                    iconType = IconType.XP;
                    iconScale = 1f;
                    break;
                case ITEM:    //アイテム
                    iconType = IconType.ITEM;
                    iconScale = 1f;
                    break;
                case TICKET:    //チケット
                    iconType = IconType.TICKET;
                    iconScale = 1f;
                    break;
                case DECO:    //デコ
                    iconType = IconType.DECO;
                    break;
                case HOME_DECO:    //ほーむデコ
                    iconType = IconType.HOME_DECO;
                    break;
                case HOME_BG:    //ほーむ壁紙/床
                    iconType = IconType.HOME_BG;
                    break;
                case SQUARE_DECO:    //定規デコ
                    iconType = IconType.S_DECO;
                    break;
                case ICON: {    //アイコン
                    iconType = IconType.ICON;
                    iconScale = 1.5f;
                }
                break;
                default:
                    iconScale = 1f;
                    break;
            }
            try {
                GeneralIcon generalIcon = new GeneralIcon(rootStage, iconType, reward.rewardSubType, iconScale, true);
                rewardGroup.addActor(generalIcon);
                PositionUtil.setCenter(generalIcon, 0, 0);
            } catch (NullPointerException e) {
                Logger.debug("ランキングイベント：報酬アイテムの画像が見つかりませんでした。", e);
                // アイコン画像が見つからない場合は、空のActorを配置します。（アプリのクラッシュを防ぐため）
                Actor emptyActor = new Actor();
                // The 64x64 size gives the placeholder a size for setCenter, so the cell still has
                // a centred child.
                emptyActor.setSize(64, 64);
                rewardGroup.addActor(emptyActor);
                PositionUtil.setCenter(emptyActor, 0, 0);
            }
            // The count label appears only for 2 or more. A single reward shows just its icon,
            // with the label set at 40,-70 from the cell centre.
            if (reward.rewardCount >= 2) {
                String text = "x" + reward.rewardCount;
                BoldEdgingTextObject textObject = new BoldEdgingTextObject(rootStage, 128, 32);
                autoDisposables.add(textObject);
                textObject.setColor(Color.BLACK);
                textObject.setEdgeColor(Color.WHITE);
                textObject.setFont(2);
                textObject.setText(text, 26, Align.center, -1);
                rewardGroup.addActor(textObject);
                PositionUtil.setCenter(textObject, 40, -70);
            }
            i++;
        }
    }

    private void receive() {
        // The loading layer covers the dialog during the request. Every later path hides it again
        // through hideWaitTime.
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        // Both callbacks pass their work to runGameThread, so scene and loading-layer changes
        // happen on the game thread whatever thread the callback arrives on.
        RankingEventManager.receiveEventReward(rootStage, eventId, new Callback<RankingReceiveRes>() {
            @Override
            public void onSuccess(RankingReceiveRes res) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshInfo();
                    }
                });
            }

            @Override
            public void onError() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Animations are turned off so this dialog and its parent scene close at
                        // once, before the error dialog queues.
                        useAnimation = false;
                        closeScene();
                        parentScene.useAnimation = false;
                        parentScene.closeScene();

                        rootStage.loadingLayer.hideWaitTime(null);
                        // Dismissing this error dialog sends the player to the title screen, since
                        // the ranking scene has already closed.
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
        });
    }

    private void refreshInfo() {
        // The session's save data is flagged as modified before sendSaveData is called after the
        // grant. On success the dialog closes only once the loading layer has finished hiding.
        rootStage.gameData.sessionData.isModifySaveData = true;
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {

            @Override
            public void onSuccess() {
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

            // The error code is ignored. The dialog stays open under the error dialog, so pressing
            // OK again repeats receive from the grant request.
            @Override
            public void onFailure(int errorCode) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                new NetworkErrorDialog(rootStage).showQueue();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Empty on purpose in effect: the back key does nothing, so the dialog leaves only through its
     * two buttons.
     */
    @Override
    protected void onBack() {
    }

    @Override
    protected void dispose() {
        // Releases only the atlas set loaded at the start of init. The other atlases read there
        // are not unloaded here.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_REWARD);
    }

    /**
     * Appends the session language's enum name in lower case. For example, base "limiteve_tex05"
     * with a constant named EN gives "limiteve_tex05_en".
     */
    protected String getLangResourceName(String base) {
        return base + "_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
    }
}
