/*
 * Builds the announcement popup for one limited-time package and routes the player from it to
 * purchase or SP ticket exchange. initContent lays out the background, title banner, description,
 * up to four item icons, a countdown and one or two buttons on the content group, and registers
 * most of the created objects in autoDisposables. The purchase button either confirms token status
 * over the network first or goes straight to createPurchaseDialog. That method picks an
 * UnderTransferDialog or a LimitedTimePackagePurchaseDialog, and each one closes this dialog
 * through closeWithAnnouncementState when it is disposed. The checkbox state and announcement date
 * are read and written per package id through UserDataManager.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.CountDown;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.UnderTransferDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.spticket.SPTicketExchangeScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;
import com.quatera.moo.scene.purchase.welcome.model.LimitedTimePackageAnnounceModel;
import com.quatera.moo.scene.purchase.welcome.model.LimitedTimePackagePurchaseModel;
import com.quatera.moo.scene.transfer.TransferManager;

/**
 * Every cast of model to LimitedTimePackageAnnounceModel below relies on the five-argument
 * constructor, which is the only constructor that completes.
 */
public class LimitedTimePackageAnnounceDialog extends PackageAnnounceDialog {

    /**
     * Always throws after calling super, so this constructor never yields a usable dialog; callers
     * must pass the model, farm scene and base scene.
     */
    public LimitedTimePackageAnnounceDialog(final RootStage rootStage, final WelcomePackageManager.Type welcomePackageType) {
        super(rootStage, welcomePackageType);
        throw new UnsupportedOperationException("must use: LimitedTimePackageAnnounceDialog(RootStage, Type, PackageAnnounceModel)");
    }

    public LimitedTimePackageAnnounceDialog(final RootStage rootStage, final FarmScene farmScene, final WelcomePackageManager.Type welcomePackageType, final LimitedTimePackageAnnounceModel model, final SceneObject baseScene) {
        super(rootStage, welcomePackageType, model);
        // Both references are handed on to the SP ticket exchange scene and the purchase dialog.
        this.farmScene = farmScene;
        this.baseScene = baseScene;
    }

    @Override
    protected void initContent(final Group content) {
        // Each step adds actors to the same group, so this order is also the draw order: the
        // background goes first and later actors sit on top of it.
        try {
            initBackgroundImage(content);
            initTitle(content);
            initDisplayText(content);
            initItems(content);
            initRemainingTimeCountDown(content);
            initPurchaseButton(content);
            initSPTicketExchangeButton(content);
        } catch (final GdxRuntimeException e) {
            dispose();
        }
    }

    private void initBackgroundImage(final Group group) {
        final TextureAtlas bgAtlas = rootStage.assetManager.get(
                "image/sale_banner_welcomepack2_bg.txt");
        final AtlasImage background = new AtlasImage(bgAtlas.findRegion("sale_banner_welcomepack2_bg")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // The shadow is drawn before the image at 0.4 alpha, offset 3 right and 3 down, so
                // it appears behind the image.
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.4f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        group.addActor(background);
        background.setScale(0.8f);
        PositionUtil.setAnchor(background, Align.top, 0, -13);
    }

    private void initTitle(final Group group) {
        final AtlasImage title = getTitleImage();
        group.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, -40);
        // Scales relative to the image's current scale, so both a downloaded banner and the atlas
        // fallback are multiplied by 0.75 divided by the atlas scale constant.
        title.setScale(title.getScaleX() * 0.75f / TextureAtlasConstants.LIMITED_PACKAGE_SCALE);
    }

    private AtlasImage getTitleImage() {
        final LimitedTimePackageAnnounceModel m = (LimitedTimePackageAnnounceModel) model;
        final long packageId = m.getId();
        // Uses the banner bytes already fetched for this package id; null means there is no
        // banner, so the localized atlas title is used instead.
        final byte[] bytes = WelcomePackageManager.getLimitedTimePackageBannerImage(rootStage.gameData.sessionData, packageId);
        if (bytes == null) {
            return getDefaultTitleImage();
        }
        try {
            final Texture texture = TextureManager.loadBytes(bytes);
            // The texture is created here rather than by the asset manager, so it is registered
            // for disposal together with the dialog.
            autoDisposables.add(texture);
            final TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
            return new AtlasImage(region);
        } catch (final Throwable t) {
            Logger.debug("期間限定パッケージタイトルバナー画像テクスチャ読み込み失敗", t);
            return getDefaultTitleImage();
        }
    }

    private AtlasImage getDefaultTitleImage() {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.LIMITED_PACKAGE, TextureAtlas.class);
        // The region name ends in the session language's enum name in lower case; for example,
        // Lang.ZH_TW looks up limitedpack_title_zh_tw.
        final TextureAtlas.AtlasRegion title = atlas.findRegion("limitedpack_title_" + getSuffix(rootStage.gameData.sessionData.lang));
        return new AtlasImage(title);
    }

    private String getSuffix(final Lang lang) {
        return lang.name().toLowerCase();
    }

    private void initDisplayText(final Group content) {
        final BoldEdgingTextObject description = new BoldEdgingTextObject(rootStage, 1024, 64);
        autoDisposables.add(description);
        content.addActor(description);
        description.setFont(1);
        description.setText(getDescriptionText(), 17, 1, -1);
        description.setColor(new Color(0.10980392f, 0.47843137f, 0.80784315f, 1));
        description.setEdgeColor(Color.WHITE);
        PositionUtil.setAnchor(description, Align.top, 0, -105);
    }

    private String getDescriptionText() {
        // The description comes from the model in the session language.
        return ((LimitedTimePackageAnnounceModel) model).getDisplayText(rootStage.gameData.sessionData.lang);
    }

    private static final int MAX_ITEMS = 4;

    private void initItems(final Group group) {
        //アイテム
        final Array packages = model.getPackages();
        final TextureAtlas.AtlasRegion baseRegion = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class).findRegion("sale_banner_welcomepack2_cel");
        // Caps the row at MAX_ITEMS, so packages beyond the fourth are not shown, and an empty
        // list draws no icons.
        final int max = packages.size < MAX_ITEMS ? packages.size : MAX_ITEMS;
        for (int i = 0; i < max; i++) {
            final WelcomePackageItemIcon.IWelcomePackage p = (WelcomePackageItemIcon.IWelcomePackage) packages.get(i);
            final WelcomePackageItemIcon itemIcon = new WelcomePackageItemIcon(rootStage, p) {
                @Override
                protected AtlasImage createBase() {
                    final AtlasImage portion = new AtlasImage(baseRegion) {
                        @Override
                        public void draw(final Batch batch, final float parentAlpha) {
                            ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.3f, 4, -4);
                            super.draw(batch, parentAlpha);
                        }
                    };
                    portion.setScale(portion.getScaleX() * 7.0f / 5.0f * 0.49f);
                    return portion;
                }
            };
            autoDisposables.add(itemIcon);
            group.addActor(itemIcon);
            itemIcon.setScale(itemIcon.getScaleX() * 0.75f);
            // The amount label appears only for quantities above one; a single item shows just the
            // icon.
            if (p.getValue() > 1) {
                itemIcon.showAmount();
            }
            // Slot width is the icon width plus a 3-unit gap, multiplied by the icon's scale, so
            // the spacing follows the 0.75 scale applied just above.
            final float w = (itemIcon.getWidth() + 3) * itemIcon.getScaleX();
            // Centres the row on x = 0. For max = 4 the factor is i − 1.5, giving −1.5w, −0.5w,
            // 0.5w and 1.5w. For max = 3 it is i − 1, giving −w, 0 and w.
            PositionUtil.setCenter(itemIcon, (i - max / 2 - (max % 2 - 1) * 0.5f) * w, -10);
        }
    }

    private void initRemainingTimeCountDown(final Group group) {
        // The countdown runs from the model's time limit and sits left of centre, below the items.
        final long timeLimit = model.getTimeLimit();
        final CountDown countDown = new CountDown(rootStage, timeLimit);
        autoDisposables.add(countDown);
        group.addActor(countDown);
        countDown.setScale(countDown.getScaleX() * 0.9f);
        PositionUtil.setCenter(countDown, -250, -145);
    }

    private void initPurchaseButton(final Group group) {
        final CommonSmallButton button = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                onPurchaseButtonClick();
            }
        };
        group.addActor(button);
        button.setScale(1.0f);
        // The image and shadow are shrunk to 90 percent height. imageGroup and the button are then
        // resized to the scaled image, so the touch area and the bottom anchor match the visible
        // size.
        button.image.setScale(1f, 0.9f);
        button.shadow.setScale(1f, 0.9f);
        button.imageGroup.setSize(button.image.getWidth() * button.image.getScaleX(), button.image.getHeight() * button.image.getScaleY());
        button.setSize(button.imageGroup.getWidth(), button.imageGroup.getHeight());
        PositionUtil.setCenter(button.image, 0, 0);
        PositionUtil.setCenter(button.shadow, 3, -3);
        PositionUtil.setCenter(button.imageGroup, 0, 0);
        PositionUtil.setCenter(button.touchArea, 0, 0);
        PositionUtil.setAnchor(button, Align.bottom, 0, 10);
        autoDisposables.add(button);

        // A second base image and the localized label are layered inside imageGroup, on top of the
        // button image that is already there.
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage shadow = new AtlasImage(commonAtlas.findRegion("common_icon_base6"));
        button.imageGroup.addActor(shadow);
        shadow.setScale(shadow.getScaleX() * 0.7f, shadow.getScaleY() * 0.65f);
        PositionUtil.setCenter(shadow, 0, 2);

        final TextObject limitText = new TextObject(rootStage, 256, 32);
        autoDisposables.add(limitText);
        limitText.setFont(1);
        limitText.setColor(Color.BLACK);
        limitText.setText(LocalizeHolder.INSTANCE.getText("ad_text6"), 23, 0, -1);
        button.imageGroup.addActor(limitText);
        PositionUtil.setCenter(limitText, 0, 0);

    }

    private void onPurchaseButtonClick() {
        final LimitedTimePackageAnnounceModel m = (LimitedTimePackageAnnounceModel) model;
        // Token status is confirmed first only when the model asks for it; otherwise the purchase
        // dialog opens at once.
        if (m.shouldFixTokenStatus()) {
            fixTokenStatus();
        } else {
            showLimitedTimePackagePurchaseDialog();
        }
    }

    private void fixTokenStatus() {
        // The loading layer stays up while the request runs, and both callback paths hide it
        // before opening the next dialog.
        rootStage.loadingLayer.showAndInitWaitMode();
        TransferManager.confirmTokenStatus(rootStage, new TransferManager.TransferCallback<ModelChangeReq>() {
            @Override
            public void onSuccess(final ModelChangeReq data) {
                // The transfer callback is posted back to the game thread before anything on the
                // stage is touched.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                showLimitedTimePackagePurchaseDialog();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(final int statusCode, final byte[] body) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                // On failure no purchase dialog opens; the network error dialog is
                                // shown over this announcement, which stays open.
                                new NetworkErrorDialog(rootStage).showScene(LimitedTimePackageAnnounceDialog.this);
                            }
                        });
                    }
                });
            }
        });
    }

    private void showLimitedTimePackagePurchaseDialog() {
        final SceneObject scene = createPurchaseDialog();
        // Hides this dialog's content while the child is on screen; it is not shown again here,
        // because the child's dispose closes this dialog.
        contentLayer.setVisible(false);
        scene.showScene(this);
    }

    private void initSPTicketExchangeButton(final Group group) {
        final LimitedTimePackageAnnounceModel m = (LimitedTimePackageAnnounceModel) model;
        final int id = m.getId();
        final Array ticketModels = WelcomePackageManager.getEnabledSPTickets(rootStage.gameData, id);
        // No button is added when no SP ticket is enabled for this package id.
        if (ticketModels.size == 0) {
            return;
        }

        final CommonSmallButton button = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // Only the first enabled ticket is offered, even when several are enabled.
                final SPTicketModel ticketModel = (SPTicketModel) ticketModels.first();
                final SPTicketExchangeScene scene = new SPTicketExchangeScene(rootStage, farmScene, ticketModel, false);
                // The exchange scene is opened over baseScene rather than over this dialog, and
                // this dialog is not closed first.
                scene.showScene(baseScene);
            }
        };
        group.addActor(button);
        button.setScale(1.0f);
        button.image.setScale(1f, 0.9f);
        button.shadow.setScale(1f, 0.9f);
        button.imageGroup.setSize(button.image.getWidth() * button.image.getScaleX(), button.image.getHeight() * button.image.getScaleY());
        button.setSize(button.imageGroup.getWidth(), button.imageGroup.getHeight());
        PositionUtil.setCenter(button.image, 0, 0);
        PositionUtil.setCenter(button.shadow, 3, -3);
        PositionUtil.setCenter(button.imageGroup, 0, 0);
        PositionUtil.setCenter(button.touchArea, 0, 0);
        // Anchored bottom-right, 35 units in from the edge, while the purchase button is centred
        // at the bottom.
        PositionUtil.setAnchor(button, Align.bottomRight, -35, 10);
        autoDisposables.add(button);

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        final AtlasImage shadow = new AtlasImage(commonAtlas.findRegion("common_icon_base7")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.33f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        button.imageGroup.addActor(shadow);
        shadow.setScaleX(1.0f);
        shadow.setScaleY(0.90f);
        PositionUtil.setCenter(shadow, 0, 2);

        final TextObject limitText = new TextObject(rootStage, 256, 64);
        autoDisposables.add(limitText);
        limitText.setFont(1);
        limitText.setColor(Color.BLACK);
        limitText.setText(LocalizeHolder.INSTANCE.getText("lp_popup_text"),
                rootStage.gameData.sessionData.lang == Lang.ZH_TW ? 16: 17, 0, -1);
        button.imageGroup.addActor(limitText);
        PositionUtil.setCenter(limitText, 0, 0);

    }

    private final FarmScene farmScene;
    private final SceneObject baseScene;

    @Override
    protected SceneObject createPurchaseDialog() {
        final LimitedTimePackageAnnounceModel m = (LimitedTimePackageAnnounceModel) model;
        // If the package is not paid with ruby and tokenStatus is anything other than 2, an
        // UnderTransferDialog is shown instead of the purchase dialog.
        if (!m.isPurchaseByRuby() && rootStage.gameData.sessionData.tokenStatus != 2) {
            final SceneObject dialog = new UnderTransferDialog(rootStage) {
                @Override
                public void onOk() {
                    // OK just closes the child, and its dispose then closes this announcement as
                    // well.
                    closeScene();
                }

                @Override
                protected void init(final Group group) {
                    super.init(group);
                    // The child's own fill actor is hidden while the child is open.
                    this.fill.setVisible(false);
                }

                @Override
                public void onCloseAnimation() {
                    super.onCloseAnimation();
                    // After the base close animation, the child's fill field refers to this
                    // dialog's fill instead of its own.
                    this.fill = LimitedTimePackageAnnounceDialog.this.fill;
                }

                @Override
                public void dispose() {
                    super.dispose();
                    // Disposing the child also closes this announcement with its announcement
                    // state, so both dialogs leave the screen together.
                    LimitedTimePackageAnnounceDialog.this.closeWithAnnouncementState();
                }
            };
            // The child takes its animation setting from this dialog.
            dialog.useAnimation = this.useAnimation;
            return dialog;
        } else {
            // Ruby purchases, and any purchase when tokenStatus is 2, get a purchase dialog built
            // on a fresh purchase model. Its overrides match those of the under-transfer dialog.
            final LimitedTimePackagePurchaseModel m2 = newPurchaseModel();
            return new LimitedTimePackagePurchaseDialog(rootStage, farmScene, model.getWelcomePackageType(), m2, baseScene) {
                @Override
                protected void init(final Group content) {
                    super.init(content);
                    this.fill.setVisible(false);
                }

                @Override
                public void onCloseAnimation() {
                    super.onCloseAnimation();
                    this.fill = LimitedTimePackageAnnounceDialog.this.fill;
                }

                @Override
                public void dispose() {
                    super.dispose();
                    LimitedTimePackageAnnounceDialog.this.closeWithAnnouncementState();
                }
            };
        }
    }

    private LimitedTimePackagePurchaseModel newPurchaseModel() {
        final WelcomePackageManager.Type welcomePackageType = model.getWelcomePackageType();
        final IapManager iapManager = rootStage.getEnvironment().getIapManager();
        final LimitedPackage entiry = ((LimitedTimePackageAnnounceModel) model).getEntiry();
        return new LimitedTimePackagePurchaseModel(rootStage.gameData, iapManager, welcomePackageType, entiry);
    }

    @Override
    protected void updateNonAnnouncement() {
        // Today's date as an int in the environment's time zone, stored together with the checkbox
        // state for this package id.
        final int now = DatetimeUtils.formatDateInt(rootStage.environment.getTimeZone(), System.currentTimeMillis());
        final LimitedTimePackageAnnounceModel m = (LimitedTimePackageAnnounceModel) model;
        final int id = m.getId();
        UserDataManager.updateLimitedTimePackageAnnouncement(rootStage.gameData, id, check.isSelected(), now);
    }

    @Override
    protected boolean isAnnouncement(final int date) {
        final LimitedTimePackageAnnounceModel m = (LimitedTimePackageAnnounceModel) model;
        final int id = m.getId();
        // Whether to announce on the given date is decided per package id by UserDataManager.
        return UserDataManager.isLimitedTimePackageAnnouncement(rootStage.gameData, id, date);
    }

}
