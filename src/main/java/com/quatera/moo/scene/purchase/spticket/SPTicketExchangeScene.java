/*
 * Builds the full-screen exchange scene where a ticket item is traded for a decoration, and runs
 * the exchange round trip. The constructor loads a shop atlas chosen by platform and creates the
 * scrolling tab content, giving it an exchanger callback. init then lays out the background,
 * scroll pane, title, buttons, end date and possession count. When the tab content asks for an
 * exchange, a confirmation dialog starts the consume request through SPTicketManager, with success
 * and failure runnables that first pass through the loading layer's hideWaitTime. Success
 * refreshes the count label and tab content and shows a bonus dialog. Failure marks the scene as
 * errored, and disposing the error dialog sends the player to the title screen.
 */
package com.quatera.moo.scene.purchase.spticket;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.HelpInfoButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.BonusDialog;
import com.quatera.moo.component.dialog.BonusItemRow;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.spticket.exchange.ExchangeTabContent;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketTradeItemModel;

import java.util.TimeZone;

public class SPTicketExchangeScene extends SceneObject {

    /**
     * Set only by the failure runnable, just before the network error dialog is shown; nothing in
     * this class sets it on success or resets it.
     */
    protected boolean hasError = false;

    private ScrollPaneH scroll;
    /**
     * Assigned in initNumberOfPossessions, so it stays null until init has run; update() and
     * updateCountLabel() dereference it and must not be called before then.
     */
    private TextObject spticketCountLabel;

    private final FarmScene farmScene;
    private final SPTicketModel model;
    /**
     * Final and fixed by platform in the constructor; the same value is loaded there and unloaded
     * in dispose, so the load and unload always refer to one set.
     */
    private final ResourceManager.TextureAtlasSet atlasSet;
    private final ExchangeTabContent exchangeTabContent;

    /**
     * Always throws after the super call, so only the four-argument constructor yields a usable
     * scene.
     */
    public SPTicketExchangeScene(final RootStage rootStage) {
        super(rootStage);
        throw new IllegalStateException("Should use SPTicketExchangeScene(RootStage, SPTicketModel, boolean)");
    }

    /**
     * canStartTutorial is passed straight through to ExchangeTabContent, and the atlas load is
     * issued before that content is constructed.
     */
    public SPTicketExchangeScene(final RootStage rootStage, FarmScene farmScene, SPTicketModel model, boolean canStartTutorial) {
        super(rootStage);
        this.farmScene = farmScene;
        this.model = model;

        // iOS gets SHOP_IOS; every other application type, desktop included, gets SHOP_ANDROID.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            atlasSet = ResourceManager.TextureAtlasSet.SHOP_IOS;
        } else {
            atlasSet = ResourceManager.TextureAtlasSet.SHOP_ANDROID;
        }
        ResourceManager.INSTANCE.loadTextureAtlas(atlasSet);

        // createExchanger runs before exchangeTabContent is assigned, but its callbacks read that
        // field only when an exchange is requested, by which time the constructor has finished.
        SPTicketExchanger spTicketExchanger = createExchanger();
        exchangeTabContent = new ExchangeTabContent(rootStage, model, spTicketExchanger, canStartTutorial);
    }

    private SPTicketExchanger createExchanger() {
        // The single-argument exchange fills in this scene's model and forwards to the
        // two-argument form, so both entry points share one confirmation flow.
        return new SPTicketExchanger() {
            @Override
            public void exchange(SPTicketTradeItemModel tradeItemModel) {
                this.exchange(model, tradeItemModel);
            }

            @Override
            public void exchange(final SPTicketModel spticketModel, final SPTicketTradeItemModel tradeItemModel) {
                // Both runnables are built before the dialog opens and captured by it; each is
                // already wrapped by wrapRunnableInHideWaitTimeRunnable.
                Runnable sucessRunnable = createOnSuccessRunnable(tradeItemModel);
                Runnable failRunnable = createOnFailureRunnable();

                new ExchangeConfirmationDialog(rootStage, exchangeTabContent.getSelectingDecoImage()) {
                    @Override
                    protected void onExchangeButtonClick() {
                        // Shows the loading layer in wait mode for the duration of the request;
                        // the wrapped success or failure runnable goes through hideWaitTime
                        // afterwards.
                        rootStage.loadingLayer.showAndInitWaitMode();
                        rootStage.loadingLayer.showNoTips();

                        // startSPTicketConsume precedes the request, and the matching
                        // completeSPTicketConsume is called only from the success runnable.
                        SPTicketManager.startSPTicketConsume(rootStage);
                        SPTicketManager.consumeForExchange(rootStage,
                                spticketModel,
                                tradeItemModel,
                                sucessRunnable,
                                failRunnable);
                        // Clears the inherited closeSe before closeScene closes the confirmation
                        // dialog while the request is still pending; the success and failure
                        // runnables show their dialogs on this exchange scene, not on the closed
                        // dialog.
                        closeSe = null;
                        closeScene();
                    }
                }.showScene(SPTicketExchangeScene.this);
            }
        };
    }

    /**
     * The success steps run in a fixed order: completeSPTicketConsume finishes the consume, and
     * update() refreshes the count label and tab content. Because this happens before the bonus
     * dialog opens, the scene behind that dialog already shows the new count.
     */
    private Runnable createOnSuccessRunnable(final SPTicketTradeItemModel tradeItemModel) {
        Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.debug("SP チケットの交換に成功しました");

                SPTicketManager.completeSPTicketConsume(rootStage);
                update();
                rootStage.seManager.play("se/kira.wav");

                BonusDialog bonusDialog = createBonusDialog(tradeItemModel);
                bonusDialog.showScene(SPTicketExchangeScene.this);
            }
        };

        return wrapRunnableInHideWaitTimeRunnable(successRunnable);
    }

    /**
     * Passes the runnable to loadingLayer.hideWaitTime instead of running it directly, so both the
     * success and failure callbacks go through the same wait-hiding step.
     */
    private Runnable wrapRunnableInHideWaitTimeRunnable(final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                rootStage.loadingLayer.hideWaitTime(runnable);
            }
        };
    }

    private Runnable createOnFailureRunnable() {
        Runnable failRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.debug("SP チケットの交換に失敗しました");

                // Recorded before the error dialog appears, so anything reading hasError sees the
                // failure while that dialog is open.
                hasError = true;
                createNetworkErrorDialog().showScene(SPTicketExchangeScene.this);
            }

            // On failure, disposing this dialog is the way out of the scene. The override clears
            // the scene's useAnimation flag and closes it, then calls goToTitle.
            private NetworkErrorDialog createNetworkErrorDialog() {
                return new NetworkErrorDialog(rootStage) {
                    @Override
                    public void dispose() {
                        super.dispose();

                        SPTicketExchangeScene.this.useAnimation = false;

                        SPTicketExchangeScene.this.closeScene();
                        rootStage.goToTitle();
                    }
                };
            }
        };

        return wrapRunnableInHideWaitTimeRunnable(failRunnable);
    }

    /**
     * Builds a one-row bonus list for the traded item. The icon is the tab content's currently
     * selected decoration image and the reward type is fixed at 6. Both the id and the type id are
     * the trade's decoId, and the count is its amount. The title and note are empty, and the
     * dialog's own title and label are set in the init override below.
     */
    private BonusDialog createBonusDialog(final SPTicketTradeItemModel tradeItemModel) {
        Array<BonusItemRow> bonusItems = Array.with(new BonusItemRow() {
            @Override
            public Actor getIconImage(RootStage rootStage) {
                return exchangeTabContent.getSelectingDecoImage();
            }

            @Override
            public String getBonusTitle() {
                return "";
            }

            @Override
            public String getBonusNote() {
                return "";
            }

            @Override
            public int getInfoRewardType() {
                return 6;
            }

            @Override
            public int getInfoRewardTypeId() {
                return tradeItemModel.decoId;
            }

            @Override
            public int getId() {
                return tradeItemModel.decoId;
            }

            @Override
            public int getRewardCount() {
                return tradeItemModel.amount;
            }
        });

        return new BonusDialog(rootStage, bonusItems, farmScene, true) {
            @Override
            protected void init(Group window) {
                super.init(window);

                title.setText(LocalizeHolder.INSTANCE.getText("spticket_trade7"), 34, 0, Color.BLACK, -1);
                label.setText(LocalizeHolder.INSTANCE.getText("spticket_trade8"), 24, 0, Color.BLACK, 130);

                // Scales the icon uniformly to 120 units tall, e.g. a height of 240 gives scale
                // 0.5 and a height of 60 gives 2.0; the count label is then moved 15 units down.
                iconImage.setScale(120f / iconImage.getHeight());
                countLabel.moveBy(0, -15f);
            }
        };
    }

    /**
     * Called from the success runnable to refresh the possession count and the tab content;
     * requires init to have run because spticketCountLabel is created there.
     */
    public void update() {
        updateCountLabel();
        exchangeTabContent.update();
    }

    private void updateCountLabel() {
        // Reads the ticket item's warehouse count from gameData on every call, so the label shows
        // the count stored at the moment update() runs.
        final int warehouseItemCount = WarehouseManager.getWarehouse(rootStage.gameData, model.itemId);
        final String countTextString = LocalizeHolder.INSTANCE.getText("spticket_trade5", warehouseItemCount);
        spticketCountLabel.setText(countTextString, 20, 0, Color.BLACK, -1);
    }

    @Override
    protected void init(Group window) {
        // Blocks until every asset queued in the asset manager is loaded, before any of the images
        // below are created.
        rootStage.assetManager.finishLoading();
        this.initBg();

        // The scroll pane wraps the tab content built in the constructor, is sized to the whole
        // game area and centred in the window; the fixed labels and buttons go into contentLayer
        // instead.
        scroll = new ScrollPaneH(rootStage, exchangeTabContent);
        scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        window.addActor(scroll);
        PositionUtil.setAnchor(scroll, Align.center, 0, 0);

        initTitle();
        initHelpInfoButton();
        initCloseButton();
        initEndDate();
        initNumberOfPossessions();
    }

    private void initBg() {
        CommonBackground commonBackground = new CommonBackground(rootStage,
                CommonBackground.Type.SP_TICKET);

        // Registered for automatic disposal, like each text object and button built in this scene;
        // dispose itself releases only the atlas and the tab content.
        autoDisposables.add(commonBackground);
        contentLayer.addActor(commonBackground);
        PositionUtil.setCenter(commonBackground, 0, 0);
    }

    private void initTitle() {
        final TextObject title = new TextObject(rootStage, 512, 32);
        final String text = LocalizeHolder.INSTANCE.getText("spticket_trade1");
        title.setFont(1);
        title.setText(
                text,
                29,
                0,
                Color.WHITE,
                -1
        );
        contentLayer.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, -23);
        autoDisposables.add(title);
    }

    private void initHelpInfoButton() {
        String url = SPTicketManager.getHelpUrl(rootStage);
        HelpInfoButton helpInfoButton = new HelpInfoButton(rootStage, this, url);

        contentLayer.addActor(helpInfoButton);
        helpInfoButton.setScale(helpInfoButton.getScaleX() * 0.9f);
        // Scaled to 0.9 of its current scale and anchored 112 left of the top-right corner, where
        // the close button sits, then pushed down by the iPhone X vertical corner offset.
        PositionUtil.setAnchor(helpInfoButton, Align.topRight, -112, -PositionUtil.IPhoneX.getCornerOffsetY());
        autoDisposables.add(helpInfoButton);
    }

    private void initCloseButton() {
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                onClickCloseButton();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);

        contentLayer.addActor(closeButton);
        // Inset 5 from the top-right corner plus the iPhone X corner offsets on both axes; the
        // help button uses only the vertical offset.
        PositionUtil.setAnchor(closeButton, Align.topRight,-5 - PositionUtil.IPhoneX.getCornerOffsetX(), -5 - PositionUtil.IPhoneX.getCornerOffsetY());
        autoDisposables.add(closeButton);
    }

    /**
     * Only closes the scene; no exchange or ticket state is touched here.
     */
    public void onClickCloseButton() {
        closeScene();
    }

    private void initEndDate() {
        {
            // Two lines share the same x of -150: the trade2 text sits 25 above the bottom edge
            // and the formatted end date sits on the bottom edge.
            final TextObject startDateText = new TextObject(rootStage, 512, 64);
            final String text = LocalizeHolder.INSTANCE.getText("spticket_trade2");
            startDateText.setFont(1);
            startDateText.setText(
                    text,
                    20,
                    0,
                    Color.BLACK,
                    -1
            );
            contentLayer.addActor(startDateText);
            PositionUtil.setAnchor(startDateText, Align.bottom, -150, 25);
            autoDisposables.add(startDateText);
        }

        {
            final TextObject endDateText = new TextObject(rootStage, 512, 64);
            final TimeZone timeZone = rootStage.environment.getTimeZone();
            // endDate is multiplied by a long literal, so the millisecond value is computed in
            // long arithmetic, e.g. 1,000,000 becomes 1,000,000,000 ms. The result is formatted as
            // month/day hour:minute in the environment's time zone.
            final String endDateString = DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, model.endDate * 1000L);
            final String endDateTextString = LocalizeHolder.INSTANCE.getText("spticket_trade3", endDateString);
            endDateText.setFont(1);
            endDateText.setText(
                    endDateTextString,
                    20,
                    0,
                    Color.BLACK,
                    -1
            );
            contentLayer.addActor(endDateText);
            PositionUtil.setAnchor(endDateText, Align.bottom, -150, 0);
            autoDisposables.add(endDateText);
        }
    }

    private void initNumberOfPossessions() {
        // Keeps the bounds returned by the label's setText so the count label can be placed to the
        // right of the label text.
        int[] textBounds = null;
        {
            TextObject text = new TextObject(rootStage, 512, 64);
            final String possessionsText = LocalizeHolder.INSTANCE.getText("spticket_trade4") + " : ";
            text.setFont(1);
            textBounds = text.setText(
                    possessionsText,
                    20,
                    0,
                    Color.BLACK,
                    -1
            );
            contentLayer.addActor(text);
            PositionUtil.setAnchor(text, Align.bottom, 150, 10);
            autoDisposables.add(text);
        }

        {
            spticketCountLabel = new TextObject(rootStage, 512, 64);
            // Same lookup and text as updateCountLabel, done inline here because the label object
            // is only now being created.
            final int warehouseItemCount = WarehouseManager.getWarehouse(rootStage.gameData, model.itemId);
            final String countTextString = LocalizeHolder.INSTANCE.getText("spticket_trade5", warehouseItemCount);
            spticketCountLabel.setFont(1);
            spticketCountLabel.setText(
                    countTextString,
                    20,
                    0,
                    Color.BLACK,
                    -1
            );
            contentLayer.addActor(spticketCountLabel);
            // The x offset follows the label text: 150 plus half of the first returned bound plus
            // a gap of 20, e.g. a first bound of 100 gives 150 + 50 + 20 = 220.
            PositionUtil.setAnchor(spticketCountLabel, Align.bottom, 150 + textBounds[0] / 2 + 20, 10);
            autoDisposables.add(spticketCountLabel);
        }
    }

    @Override
    protected void dispose() {
        // Releases the atlas set loaded in the constructor and the tab content; neither is
        // registered in autoDisposables by this class.
        ResourceManager.INSTANCE.unloadTextureAtlas(atlasSet);
        exchangeTabContent.dispose();
    }

    /**
     * Callback handed to ExchangeTabContent; the implementation in createExchanger routes both
     * forms to one confirmation dialog.
     */
    public interface SPTicketExchanger {
        void exchange(SPTicketModel model, SPTicketTradeItemModel tradeItemModel);
        void exchange(SPTicketTradeItemModel tradeItemModel);
    }

    /**
     * Confirmation dialog that shows the decoration to be exchanged. Subclasses supply the yes
     * action through onExchangeButtonClick, while the extra close button only closes the dialog.
     */
    private static abstract class ExchangeConfirmationDialog extends CommonMessageDialog {

        private final Actor image;

        public ExchangeConfirmationDialog(RootStage rootStage, Actor image) {
            // Uses the trade9 text as the wrap message, with an empty message and the close-button
            // flag set.
            this(
                    rootStage,
                    LocalizeHolder.INSTANCE.getText("spticket_trade9"),
                    "",
                    true,
                    image
            );
        }

        public ExchangeConfirmationDialog(RootStage rootStage,
                                          String messageWrapText,
                                          String message,
                                          boolean hasCloseButton,
                                          Actor image) {
            super(rootStage, messageWrapText, message, hasCloseButton);
            this.image = image;
        }

        @Override
        protected void init(Group window) {
            super.init(window);

            // Adds its own close button at the window's top-right, with se cleared and the same
            // 0.79 scale factor as the scene's close button.
            CloseButton closeButton = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    ExchangeConfirmationDialog.this.closeScene();
                }
            };
            autoDisposables.add(closeButton);
            closeButton.setScale(closeButton.getScaleX() * 0.79f);
            closeButton.se = null;

            window.addActor(closeButton);
            PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);

            CommonButton yesButton = new CommonButton(rootStage) {
                @Override
                public void onClick() {
                    onExchangeButtonClick();
                }
            };
            autoDisposables.add(yesButton);

            window.addActor(yesButton);
            yesButton.setScale(0.66f);
            PositionUtil.setAnchor(yesButton, Align.bottom, 0, 70);

            // assetManager.get requires image/common.txt to be loaded already; the yes button's
            // face is the common_icon_base4 region with the trade10 text centred on it.
            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
            AtlasImage buttonImage = new AtlasImage(commonAtlas.findRegion("common_icon_base4"));
            yesButton.imageGroup.addActor(buttonImage);
            PositionUtil.setCenter(buttonImage, 0, 0);

            TextObject text = new TextObject(rootStage, 256, 64);
            autoDisposables.add(text);
            text.setFont(1);
            text.setText(
                    LocalizeHolder.INSTANCE.getText("spticket_trade10"),
                    35,
                    0,
                    Color.BLACK,
                    -1
            );

            yesButton.imageGroup.addActor(text);
            PositionUtil.setCenter(text, 0, 0);

            // The passed image is scaled to 120 units tall, added to this window and centred 20
            // above the middle.
            image.setScale(120f / image.getHeight());
            window.addActor(image);
            PositionUtil.setCenter(image, 0, 20);
        }

        protected abstract void onExchangeButtonClick();
    }
}
