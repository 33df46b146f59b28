/*
 * Shows a small button on the purchase scene that refreshes the ticket-trade lineup, paid for
 * either with rubies or by watching a reward video. init draws the current face and re-checks it
 * every two seconds. refreshAppearance builds one of two layers inside imageGroup the first time
 * it is needed and then only toggles which one is visible. A click opens a confirmation dialog
 * chosen by the remaining video count. Both the ruby path and the video path end in updateLineup,
 * which regenerates the lineup through TicketTradeManager, refreshes the tab items and then
 * refreshes this button's face. The text objects built for the layers are kept in disposables and
 * released in dispose.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.SelectRubyOrVideoDialog;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.scene.farm.MainStatus;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;

/**
 * チケット交換可能なアイテム画面の見直しボタン
 */
public class TicketTradeLineupButton extends CommonSmallButton {

    /**
     * Hosting scene: dialogs are shown on it, and it supplies showTab, refreshTicketTradeTabItems,
     * closeScene and, through farmScene.mainStatus, the ruby balance update.
     */
    PurchaseScene parent;
    /**
     * Collects the TextObject and BitmapTextObject instances created by either layer; dispose
     * releases them after the superclass dispose.
     */
    private Array<Disposable> disposables = new Array<>();
    /**
     * Null until first needed; once built, each layer stays a child of imageGroup and is only
     * shown or hidden afterwards.
     */
    private Group updateByOnlyRubyLayer;
    private Group updateByRubyOrVideoLayer;

    public TicketTradeLineupButton(PurchaseScene parent, RootStage rootStage) {
        super(rootStage);
        this.parent = parent;
    }

    @Override
    public void init() {
        super.init();
        refreshAppearance();

        // Re-checks every 2 seconds so the face switches whenever video availability changes,
        // without needing any other trigger.
        this.addAction(Actions.forever(Actions.delay(2, Actions.run(new Runnable() {
            @Override
            public void run() {
                refreshAppearance();
            }
        }))));
    }

    public void refreshAppearance() {
        Logger.debug("call setMainUIThreadRunnable TicketTradeLineupButton");
        // The swap is posted through setMainUIThreadRunnable rather than run in place, so callers
        // cannot rely on a layer existing right after this returns.
        rootStage.environment.setMainUIThreadRunnable(new Runnable() {
            @Override
            public void run() {
                /* cspell:disable-next-line */
                if(CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.isAvailable(rootStage)) {
                    // Builds on first use only; the other layer may already exist and is kept as a
                    // hidden child, so both can be attached at the same time.
                    if (updateByRubyOrVideoLayer == null) {
                        initUpdateByRubyOrVideoLayer();
                    }
                    updateByRubyOrVideoLayer.setVisible(true);
                    if (updateByOnlyRubyLayer != null) {
                        updateByOnlyRubyLayer.setVisible(false);
                    }
                } else {
                    if (updateByOnlyRubyLayer == null) {
                        initUpdateByOnlyRubyLayer();
                    }
                    updateByOnlyRubyLayer.setVisible(true);
                    if (updateByRubyOrVideoLayer != null) {
                        updateByRubyOrVideoLayer.setVisible(false);
                    }
                }
            }
        });
    }

    private void initUpdateByRubyOrVideoLayer() {
        // assetManager.get requires the common atlas to be loaded already; libGDX throws if it is
        // not.
        TextureAtlas commonAtlas =  rootStage.assetManager.get("image/common.txt");
        updateByRubyOrVideoLayer = new Group();
        // Sizing the layer to imageGroup makes every setCenter offset below relative to the centre
        // of the button face.
        updateByRubyOrVideoLayer.setSize(imageGroup.getWidth(), imageGroup.getHeight());
        imageGroup.addActor(updateByRubyOrVideoLayer);
        PositionUtil.setCenter(updateByRubyOrVideoLayer, 0, 0);
        AtlasImage baseImage = new AtlasImage(commonAtlas.findRegion("common_icon_base9"));
        baseImage.setScale(0.75f);
        updateByRubyOrVideoLayer.addActor(baseImage);
        PositionUtil.setCenter(baseImage, 0, 2);

        // The label and icons are added in a separate runGameThread call, so they may be attached
        // after the layer and its base image.
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                TextObject uiText11 = new TextObject(rootStage, 256, 64);
                uiText11.setFont(1);
                uiText11.setColor(Color.BLACK);
                uiText11.setText(LocalizeHolder.INSTANCE.getText("trade_text11"), 24, 0, -1);
                updateByRubyOrVideoLayer.addActor(uiText11);
                disposables.add(uiText11);
                PositionUtil.setCenter(uiText11, 0, 20);

                // Each icon overrides draw to paint its shadow first and then itself, so the icon
                // sits on top of its shadow.
                AtlasImage rubyImage = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
                    @Override
                    public void draw(Batch batch, float alpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.5f, 2, -1);
                        super.draw(batch, alpha);
                    }
                };
                AtlasImage watchVideoIcon = new AtlasImage(commonAtlas.findRegion("top_button_movie")) {
                    @Override
                    public void draw(Batch batch, float alpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.5f, 2, -1);
                        super.draw(batch, alpha);
                    }
                };
                rubyImage.setScale(0.375f);
                watchVideoIcon.setScale(0.375f);
                updateByRubyOrVideoLayer.addActor(rubyImage);
                updateByRubyOrVideoLayer.addActor(watchVideoIcon);

                // Ruby and video icons sit symmetrically at x = -26 and +26, both 11 below centre,
                // to present the two payment options side by side.
                PositionUtil.setCenter(rubyImage, -26, -11);
                PositionUtil.setCenter(watchVideoIcon, 26, -11);
            }
        });
    }

    private void initUpdateByOnlyRubyLayer() {
        TextureAtlas commonAtlas =  rootStage.assetManager.get("image/common.txt");
        updateByOnlyRubyLayer = new Group();
        updateByOnlyRubyLayer.setSize(imageGroup.getWidth(), imageGroup.getHeight());
        imageGroup.addActor(updateByOnlyRubyLayer);
        PositionUtil.setCenter(updateByOnlyRubyLayer, 0, 0);
        // Uses base6 where the video layer uses base9, so the two faces differ in background.
        AtlasImage baseImage = new AtlasImage(commonAtlas.findRegion("common_icon_base6"));
        baseImage.setScale(0.75f);
        updateByOnlyRubyLayer.addActor(baseImage);
        PositionUtil.setCenter(baseImage, 0, 2);

        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                TextObject uiText11 = new TextObject(rootStage, 256, 64);
                uiText11.setFont(1);
                uiText11.setColor(Color.BLACK);
                uiText11.setText(LocalizeHolder.INSTANCE.getText("trade_text11"), 24, 0, -1);
                updateByOnlyRubyLayer.addActor(uiText11);
                disposables.add(uiText11);

                PositionUtil.setCenter(uiText11, 0, 20);

                AtlasImage ruby2 = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
                    @Override
                    public void draw(Batch batch, float alpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.5f, 2, -1);
                        super.draw(batch, alpha);
                    }
                };
                ruby2.setScale(0.375f);

                updateByOnlyRubyLayer.addActor(ruby2);
                // Ruby icon at x = -15 and the price text at x = +40 read as an icon followed by
                // its amount.
                PositionUtil.setCenter(ruby2, -15, -11);

                final BitmapTextObject upRubyTxt = new BitmapTextObject(rootStage, 64, 64);
                upRubyTxt.setFont(2);
                // The price is read from the change_trade_ruby setting only once, when the layer
                // is built; the text is not refreshed afterwards.
                upRubyTxt.setText(String.valueOf(SettingHolder.INSTANCE.getSetting().change_trade_ruby),32, 4, Color.BLACK, -1);
                updateByOnlyRubyLayer.addActor(upRubyTxt);
                disposables.add(upRubyTxt);

                PositionUtil.setCenter(upRubyTxt, 40, -10.5f);
            }
        });
    }

    @Override
    public void onClick() {
        createConfirmationDialog().showScene(parent);
    }

    private CommonWindow createConfirmationDialog() {
        /* cspell:disable-next-line */
        int remainingTodaysPlayableCounts = CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.getRemainingTodaysPlayableCounts(rootStage);
        // For example, 1 remaining play opens the ruby-or-video choice, while 0 opens the
        // ruby-only confirmation.
        if (remainingTodaysPlayableCounts > 0) {
            return createSelectRubyOrVideoDialog();
        } else {
            return createConsumptionRubyConfirmationDialog();
        }
    }

    /**
     * Button callbacks route to the shared update methods, and init adds a trade_text14 message
     * that wraps at 65% of the window width and fades in.
     */
    private CommonWindow createSelectRubyOrVideoDialog() {
        /* cspell:disable-next-line */
        return new SelectRubyOrVideoDialog(rootStage, CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE, SettingHolder.INSTANCE.getSetting().change_trade_ruby, LocalizeHolder.INSTANCE.getText("trade_text15")) {

            @Override
            protected void init(Group group) {
                super.init(group);

                TextObject uiText = new TextObject(rootStage, 1024, 128);
                // Registered in the dialog's autoDisposables rather than this button's list, which
                // ties its lifetime to the dialog.
                autoDisposables.add(uiText);
                uiText.setFont(1);
                uiText.setText(LocalizeHolder.INSTANCE.getText("trade_text14"), 22, 0, Color.BLACK, (int)(window.getWidth() * 0.65f));
                window.addActor(uiText);
                PositionUtil.setAnchor(uiText, Align.top, 0, -80);
                uiText.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
            }

            @Override
            protected void onClickUseRubyButton() {
                updateLineupByUsingRuby();
            }

            @Override
            protected void onClickWatchVideoButton() {
                updateLineupByWatchingVideo();
            }
        };
    }

    private CommonWindow createConsumptionRubyConfirmationDialog() {
        return new ConsumptionRubyConfirmationDialog(rootStage) {
            @Override
            protected void onClickOK() {
                updateLineupByUsingRuby();
            }
        };
    }

    void updateLineupByUsingRuby() {
        int necessaryRuby = SettingHolder.INSTANCE.getSetting().change_trade_ruby;
        // Shortfall check, for example cost 30 with 20 held gives 10 > 0, so the RUBY tab opens to
        // buy more; holding exactly 30 gives 0 and the purchase proceeds.
        int notEnoughRuby = necessaryRuby - rootStage.gameData.coreData.ruby;
        if (notEnoughRuby > 0) {
            parent.showTab(PurchaseTabModel.TabType.RUBY);
        } else {
            MainStatus mainStatus = parent.farmScene.mainStatus;
            // The balance is deducted through MainStatus before the lineup regenerates, and the
            // negative cost is passed on as createFlg.
            mainStatus.addRuby(-necessaryRuby);
            updateLineup(-necessaryRuby);
            showUpdatedDialog();
        }
    }

    void updateLineupByWatchingVideo() {
        // Local copy captured by the anonymous callback below.
        RootStage rootStage = this.rootStage;
        /* cspell:disable-next-line */
        CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.playVideo(rootStage, this, new CountLimitedRewardVideoManager.CountLimitedRewardVideoCallback() {
            /* cspell:disable-next-line */
            @Override public void onClientSideSuccess(Constants.VideoHistoryConstants.MediaType mediaType) {
                /* cspell:disable-next-line */
                CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.increasePlayCount(rootStage, mediaType);
                // Passes 0 as createFlg for a video-paid update, where the ruby path passes the
                // negative cost.
                updateLineup(0);
                // Save data is sent only after the play count has been increased and the lineup
                // regenerated.
                rootStage.saveDataManager.sendSaveData(rootStage);
                rootStage.loadingLayer.setVisible(false);
            }
            // On load failure the face is refreshed, since video availability may have changed.
            @Override public void didFailToLoadRewardedVideo() {
                refreshAppearance();
                rootStage.loadingLayer.setVisible(false);
            }
            @Override public void didDismissRewardedVideoSuccessfully(Constants.VideoHistoryConstants.MediaType mediaType) {
                rootStage.loadingLayer.setVisible(false);
                // If a connection error dialog exists once the video is dismissed, the whole
                // purchase scene closes instead of showing the updated message.
                if(rootStage.connectionManager.errorDialog != null) {
                    parent.closeScene();
                } else {
                    showUpdatedDialog();
                }
            }
        });
    }

    void updateLineup(int createFlg) {
        // Order: regenerate the data first, then the tab items that display it, then this button's
        // face.
        TicketTradeManager.updateLineup(createFlg, rootStage.gameData);
        parent.refreshTicketTradeTabItems();
        refreshAppearance();
    }

    void showUpdatedDialog() {
        // Title is trade_text12 with empty content; onOk is overridden to do nothing.
        new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("trade_text12"), "", true) {
            @Override
            protected void showTitle(String titleText) {
                super.showTitle(titleText);
                // Moves the title 20 units down, since y grows upward in scene2d.
                title.moveBy(0, -20);
            }

            @Override
            public void onOk() {}
        }.showScene(parent);
    }

    @Override public void dispose() {
        super.dispose();
        // Only the collected text objects are released here; the atlas images are not in this
        // list.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    /** ルビーを消費して更新するときに表示するダイアログ */
    private static abstract class ConsumptionRubyConfirmationDialog extends MessageDialog {
        /**
         * Title trade_text10 and content trade_text14 are passed to MessageDialog, which then
         * calls the overridden showTitle and showContent.
         */
        public ConsumptionRubyConfirmationDialog(RootStage rootStage) {
            super(rootStage, LocalizeHolder.INSTANCE.getText("trade_text10"), LocalizeHolder.INSTANCE.getText("trade_text14"), true);
        }

        @Override
        protected void init(Group window) {
            super.init(window);
            label.setFont(1);
            // Replaces the inherited label's text with trade_text11 at size 32.
            label.setText(LocalizeHolder.INSTANCE.getText("trade_text11"), 32, 0, Color.BLACK, -1);
            CloseButton closeButton = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    ConsumptionRubyConfirmationDialog.this.closeScene();
                }
            };
            autoDisposables.add(closeButton);
            // Shrinks the close button to 79% of its current scale before anchoring it 5 units
            // beyond the window's top-right corner.
            closeButton.setScale(closeButton.getScaleX() * 0.79f);
            closeButton.se = null;
            this.window.addActor(closeButton);
            PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
        }

        @Override
        protected void showTitle(String titleText) {
            this.title = new TextObject(rootStage, 512, 128);
            this.title.setFont(1);
            this.title.setText(titleText, 32, 0, Color.BLACK, 460);
            this.autoDisposables.add(title);
            // Starts fully transparent so the 0.3 s fadeIn below animates it into view.
            this.title.getColor().a = 0;
            this.window.addActor(title);
            // Mini windows raise the title by 15, for example an anchor offset of -35 from the top
            // instead of -50.
            float movePos = isMiniWindow ? 15 : 0;
            PositionUtil.setAnchor(this.title, Align.top, 0, movePos - 50);
            this.title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        }

        @Override
        protected void showContent(String contentText) {
            this.content = new TextObject(rootStage, 1024, 256);
            this.content.setFont(1);
            this.content.setText(contentText, 27, 0, Color.BLACK, 480);
            this.autoDisposables.add(this.content);
            this.content.getColor().a = 0;
            this.window.addActor(this.content);
            PositionUtil.setAnchor(this.content, Align.center, 0, 15);
            this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        }

        @Override
        public void onOk() {
            // OK is forwarded to the abstract onClickOK, so each creator supplies the action, here
            // updateLineupByUsingRuby.
            onClickOK();
        }

        protected abstract void onClickOK();
    }
}
