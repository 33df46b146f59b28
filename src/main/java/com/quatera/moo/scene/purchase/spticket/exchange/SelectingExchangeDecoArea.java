/*
 * Shows the trade item picked for exchange as a scene2d panel with a scaled preview, a name and
 * count row, an amount badge, optional info and land buttons, and an exchange button. init builds
 * the fixed children and must run before setSelectingStorageDecoComponent, which swaps the preview
 * and refreshes every part from the item's trade model. update, exchangeDeco and
 * getSelectingDecoImage read the current selection, so they need one to have been set. A click on
 * the exchange button hands the selected model to the exchanger. Created text objects, buttons and
 * windows are gathered in disposables and released together by dispose.
 */
package com.quatera.moo.scene.purchase.spticket.exchange;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.LandButton;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.purchase.spticket.SPTicketExchangeScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketTradeItemModel;
import com.quatera.moo.scene.shop.ShopInfoButton;
import com.quatera.moo.scene.shop.ShopInfoWindow;

/**
 * 選択中の交換デコを表示するエリア
 */
public class SelectingExchangeDecoArea extends AbstractComponent {

    private final RootStage rootStage;
    /**
     * Collects the children that need explicit release; dispose walks it after super.dispose.
     */
    private final Array<Disposable> disposables;

    // トレード可能か？
    private final boolean canExchange;

    /**
     * Stays hidden until the first selection makes it visible.
     */
    private AtlasImage decoStatusBg;
    private TextObject noSelectedDecoMessage;

    /**
     * Wrapper group around the current preview; it is removed and rebuilt whenever the selection
     * changes.
     */
    private Actor selectingDecoImage;
    private DecoStatus decoStatus;
    private HorizontalGroup infoButtons;
    private CommonButton exchangeButton;

    /**
     * Tag set on the amount text actor so setupAmountStatus can find it again inside amountStatus.
     */
    private static final String amountObjectName = "amount";
    private Group amountStatus;
    /**
     * Null until the first selection; exchangeDeco, update and getSelectingDecoImage dereference
     * it without a check.
     */
    private ExchangeDecoComponent selectingStorageDecoComponent;
    /**
     * These buttons and the window are made lazily on first need and reused across later
     * selections.
     */
    private ShopInfoButton shopInfoButton;
    private ShopInfoWindow shopInfoWindow;
    private LandButton snowLandButton;
    private LandButton normalLandButton;
    private LandButton autumnLandButton;

    private final SPTicketModel spTicketModel;
    private final SPTicketExchangeScene.SPTicketExchanger exchanger;

    public SelectingExchangeDecoArea(RootStage rootStage,
                                     SPTicketModel spTicketModel,
                                     SPTicketExchangeScene.SPTicketExchanger exchanger,
                                     boolean canExchange) {
        this.rootStage = rootStage;
        this.spTicketModel = spTicketModel;
        this.exchanger = exchanger;
        // Caller's permission flag; canExchange() also requires the exchange item to be in the
        // warehouse.
        this.canExchange = canExchange;
        this.disposables = new Array<>();
    }

    public ExchangeDecoComponent getSelectingStorageDecoComponent() {
        return selectingStorageDecoComponent;
    }

    @Override
    public void init() {
        // Height is capped at 500; for a game height of 600 the area is 250 by 420.
        setSize(250, Math.min(RootStage.GAME_HEIGHT - 180, 500));

        // Children are added in this order, so the background is drawn beneath the later ones.
        initDecoStatusBg();
        initNoSelectedDecoMessage();
        initAmountStatus();
        initDecoStatus();
        initExchangeButton();

        // The group is not added here; setupInfoButtons attaches it only when at least one button
        // applies.
        this.infoButtons = new HorizontalGroup();
        infoButtons.space(18);
        infoButtons.setScale(0.55f);
    }

    private void initDecoStatusBg() {
       final TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
       final AtlasRegion region = collectionAtlas.findRegion("collection_window_box");
       decoStatusBg = new AtlasImage(region);
       // Hidden until a deco is selected.
       decoStatusBg.setVisible(false);
       // 画像伸ばすなどして軽く調整
       decoStatusBg.setScaleX(decoStatusBg.getScaleX() * 1.3f);
       decoStatusBg.setScaleY(decoStatusBg.getScaleY() * 0.74f);
       addActor(decoStatusBg);
       PositionUtil.setAnchor(decoStatusBg, Align.bottom, 15, -8);
    }

    private void initNoSelectedDecoMessage() {
        noSelectedDecoMessage = new TextObject(rootStage, 256, 256);
        noSelectedDecoMessage.setFont(1);
        // Wraps the message at the area's width.
        noSelectedDecoMessage.setText(LocalizeHolder.INSTANCE.getText("wh_text1"),
                22,
                0,
                (int) getWidth());
        addActor(noSelectedDecoMessage);
        disposables.add(noSelectedDecoMessage);

        PositionUtil.setCenter(noSelectedDecoMessage, 0, 15);
    }

    private void initAmountStatus() {
        amountStatus = new Group();
        amountStatus.setVisible(false);
        addActor(amountStatus);

        // The group takes the scaled size of the background so both children can be centred inside
        // it.
        final AtlasImage bgImage = getAmountPopImage();
        final float w = bgImage.getWidth() * bgImage.getScaleX();
        final float h = bgImage.getHeight() * bgImage.getScaleY();
        amountStatus.setSize(w, h);
        amountStatus.addActor(bgImage);

        final TextObject amountTextObj = new TextObject(rootStage, 128, 64);
        amountTextObj.setFont(1);
        amountTextObj.setName(amountObjectName);
        amountStatus.addActor(amountTextObj);
        disposables.add(amountTextObj);

        PositionUtil.setAnchor(bgImage, Align.center, 0, 0);
        PositionUtil.setAnchor(amountTextObj, Align.center, 0, 0);
        // Bottom-right corner, raised 150 so it sits beside the preview rather than over the
        // button band.
        PositionUtil.setAnchor(amountStatus, Align.bottomRight, 0, 150);
    }

    private AtlasImage getAmountPopImage() {
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasRegion region = commonAtlas.findRegion("common_minipop");
        AtlasImage bgImage = new AtlasImage(region);
        bgImage.setScale(0.8f);

        return bgImage;
    }

    private void initDecoStatus() {
        // Full area width and a fixed height of 90.
        this.decoStatus = new DecoStatus(rootStage, getWidth(), 90);
        addActor(decoStatus);
        disposables.add(decoStatus);

        PositionUtil.setAnchor(decoStatus, Align.bottom, 0, 65);
    }

    private void initExchangeButton() {
        // ExchangeButton is abstract; this subclass forwards its click to exchangeDeco.
        exchangeButton = new ExchangeButton(rootStage, spTicketModel.itemId) {
            @Override
            public void onClick() {
                SelectingExchangeDecoArea.this.exchangeDeco();
            }
        };
        disposables.add(exchangeButton);
        addActor(exchangeButton);
        exchangeButton.setScale(exchangeButton.getScaleX() * 1.2f);

        PositionUtil.setAnchor(exchangeButton, Align.bottom, 12.5f, 0);
    }

    /**
     * Requires a selection to have been set, otherwise the first line fails.
     */
    void exchangeDeco() {
        final SPTicketTradeItemModel model = selectingStorageDecoComponent.getTradeItemModel();
        exchanger.exchange(model);
    }

    public void setSelectingStorageDecoComponent(ExchangeDecoComponent selectingStorageDecoComponent) {
        // Reselecting the same component returns early, so nothing is rebuilt.
        if (this.selectingStorageDecoComponent == selectingStorageDecoComponent) return;

        // The old preview is detached before the new one is added, so only one is ever shown.
        if (this.selectingDecoImage != null)
            this.selectingDecoImage.remove();

        // Preview box leaves 150 at the bottom for the status and button band plus a 30 margin; a
        // 250 by 420 area gives a 245 by 240 box.
        final float decoImageWidth = getWidth() - 5;
        final float decoImageHeight = getHeight() - 150 - 30;
        this.selectingDecoImage = createDecoImage(selectingStorageDecoComponent.getTradeItemModel().decoId, decoImageWidth, decoImageHeight);
        // The field is assigned only after the preview is built from the incoming component.
        this.selectingStorageDecoComponent = selectingStorageDecoComponent;
        addActor(selectingDecoImage);
        PositionUtil.setAnchor(selectingDecoImage, Align.bottom, 12.5f, 150);

        final SPTicketTradeItemModel model = this.selectingStorageDecoComponent.getTradeItemModel();

        // Refreshes and restacks the amount badge above the newly added preview.
        setupAmountStatus(model);

        decoStatusBg.setVisible(true);
        decoStatus.update(model);
        // The preview was added after decoStatus, so this keeps the name and count row drawn on
        // top.
        decoStatus.toFront();
        setupInfoButtons(model);
        // Closes any info window left open for the previous selection.
        hideShopInfoWindow();

        // Re-evaluates permission and stock on each selection.
        exchangeButton.setTouchable(canExchange() ? Touchable.enabled : Touchable.disabled);

        // Once any item is selected the placeholder message stays hidden.
        noSelectedDecoMessage.setVisible(false);
    }

    /**
     * Fits the deco into the box with scale = min(1, widthRatio, heightRatio), so it shrinks but
     * never grows; a 490 by 240 image in a 245 by 240 box gets 0.5, is 120 high, and is lifted
     * (240 - 120) / 2 = 60 to centre it vertically.
     */
    private Actor createDecoImage(int decoId, float decoImageWidth, float decoImageHeight) {

        Group group = new Group() ;
        group.setSize(getWidth(), decoImageHeight);

        final DecoImage image = DecoImage.create(rootStage.assetManager, decoId);
        final float scaleX = decoImageWidth / image.getWidth();
        final float scaleY = decoImageHeight / image.getHeight();
        final float maxScale = Math.min(1f, Math.min(scaleX, scaleY));
        // Multiplies into any scale DecoImage.create already set.
        image.setScale(image.getScaleX() * maxScale);
        image.setTouchable(Touchable.disabled);
        group.addActor(image);

        PositionUtil.setAnchor(image,
                Align.bottom,
                0,
                (group.getHeight() - image.getHeight() * maxScale) / 2);
        return group;
    }

    private void setupAmountStatus(SPTicketTradeItemModel model) {
        final Actor amountTextObj = getChildByName(amountStatus, amountObjectName);
        // Leaves the badge unchanged if the tagged child is absent or of another type.
        if (amountTextObj == null || !(amountTextObj instanceof TextObject)) return;

        ((TextObject) amountTextObj).setText("x" + model.amount, 28, 0, Color.BLACK, -1);
        amountStatus.setVisible(true);
        // Removing and re-adding moves the badge to the end of the child list so it draws over the
        // new preview.
        amountStatus.remove();
        addActor(amountStatus);
        // The badge is shown only for amounts above one; a single item shows no count.
        amountStatus.setVisible(model.amount > 1);
    }

    /**
     * Linear scan returning the first child whose name matches; unnamed children are skipped.
     */
    private Actor getChildByName(Group parent, String name) {
        for (Actor child : parent.getChildren()) {
            String childName = child.getName();
            if (childName == null) continue;

            if (childName.equals(name)) return child;
        }

        return null;
    }

    private void setupInfoButtons(SPTicketTradeItemModel model) {
        // Drops the previous selection's buttons and detaches the group before rebuilding it.
        infoButtons.clear();
        infoButtons.remove();

        // Buttons are appended in this order, so they read left to right as info, snow, normal,
        // autumn.
        if (model.isFunctional()) {
            infoButtons.addActor(getShopInfoButton());
        }

        if (model.isForOnlySnowLand()) {
            infoButtons.addActor(getSnowLandButton());
        }

        if (model.isForOnlyNormalLand()) {
            infoButtons.addActor(getNormalLandButton());
        }

        if (model.isForOnlyAutumnLand()) {
            infoButtons.addActor(getAutumnLandButton());
        }

        // With no applicable buttons the group stays detached and nothing is shown.
        if (infoButtons.getChildren().size == 0) return;

        // Sizing the group to its buttons lets the top-right anchor place it correctly.
        infoButtons.pack();

        addActor(infoButtons);
        PositionUtil.setAnchor(infoButtons, Align.topRight, 10, -10);
    }

    /**
     * Created and registered for disposal once, then returned on every later call.
     */
    private ShopInfoButton getShopInfoButton() {
        if (shopInfoButton != null) return shopInfoButton;

        shopInfoButton = createShopInfoButton();
        disposables.add(shopInfoButton);
        return shopInfoButton;
    }

    private LandButton getNormalLandButton() {
        if (normalLandButton != null) return normalLandButton;

        // Each land button carries its own localized message, shown in the info window on click.
        normalLandButton = createLandButton(ChangeLandManager.LandType.NORMAL, LocalizeHolder.INSTANCE.getText("sh_text26"));
        disposables.add(normalLandButton);
        return normalLandButton;
    }

    private LandButton getSnowLandButton() {
        if (snowLandButton != null) return snowLandButton;

        snowLandButton = createLandButton(ChangeLandManager.LandType.SNOW, LocalizeHolder.INSTANCE.getText("sh_text23"));
        disposables.add(snowLandButton);
        return snowLandButton;
    }

    private LandButton getAutumnLandButton() {
        if (autumnLandButton != null) return autumnLandButton;

        autumnLandButton = createLandButton(ChangeLandManager.LandType.AUTUMN, LocalizeHolder.INSTANCE.getText("sh_text31"));
        disposables.add(autumnLandButton);
        return autumnLandButton;
    }

    /**
     * The inited flag makes every init call after the first do nothing, so a button reused across
     * selections is not built twice.
     */
    private LandButton createLandButton(ChangeLandManager.LandType landType, String message) {
        return new LandButton(rootStage, landType) {

            private boolean inited = false;

            @Override
            public void init() {
                if (inited) return;
                super.init();
                inited = true;
            }

            @Override
            public void onClick() {
                SelectingExchangeDecoArea.this.showShopInfoWindow(message);
            }
        };
    }

    private ShopInfoButton createShopInfoButton() {
        return new ShopInfoButton(rootStage) {

            private boolean inited = false;

            @Override
            public void init() {
                if (inited) return;
                super.init();
                inited = true;
            }

            @Override
            public void onClick() {
                // With no selection there is no text to show, so the window is just closed.
                final ExchangeDecoComponent decoComponent = SelectingExchangeDecoArea.this.getSelectingStorageDecoComponent();
                if (decoComponent == null) {
                    SelectingExchangeDecoArea.this.hideShopInfoWindow();
                    return;
                }

                final SPTicketTradeItemModel model = decoComponent.getTradeItemModel();
                // Popup text is chosen by the session language.
                final String popupText = model.getPopupText(rootStage.gameData.sessionData.lang);
                SelectingExchangeDecoArea.this.showShopInfoWindow(popupText);
            }
        };
    }

    /**
     * The window is created and anchored once; later calls only replace its text and show it
     * again.
     */
    void showShopInfoWindow(String message) {
        if (shopInfoWindow == null) {
            // The window's close callback hides it rather than removing it, so it can be reused.
            shopInfoWindow = new ShopInfoWindow(rootStage, new Runnable() {
                @Override
                public void run() {
                    SelectingExchangeDecoArea.this.hideShopInfoWindow();
                }
            });
            addActor(shopInfoWindow);
            shopInfoWindow.setScale(0.7f);
            disposables.add(shopInfoWindow);

            PositionUtil.setAnchor(shopInfoWindow, Align.center, 10, 20);
        }

        shopInfoWindow.updateText(message);
        shopInfoWindow.setVisible(true);
        // Raised so it is drawn above the preview and the buttons.
        shopInfoWindow.toFront();
    }

    void hideShopInfoWindow() {
        // Nothing to hide before the window was first shown.
        if (shopInfoWindow == null) return;
        shopInfoWindow.setVisible(false);
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Disposable d : disposables) {
            d.dispose();
        }
    }

    /**
     * Refreshes the name and count row and the button state from the current model; a selection
     * must exist.
     */
    public void update() {
        final SPTicketTradeItemModel model = selectingStorageDecoComponent.getTradeItemModel();
        decoStatus.update(model);

        exchangeButton.setTouchable(canExchange() ? Touchable.enabled : Touchable.disabled);
    }

    /**
     * Both checks must pass; with permission granted but a warehouse count of 0 it returns false.
     */
    private boolean canExchange() {
        // 許可していない
        if (!canExchange) return false;

        // 交換アイテムを所持しているか
        final int itemCount = WarehouseManager.getWarehouse(rootStage.gameData, spTicketModel.itemId);
        return itemCount > 0;
    }

    /**
     * Builds a fresh, separate copy of the preview at the same box size instead of returning the
     * one on screen.
     */
    Actor getSelectingDecoImage() {
        final float decoImageWidth = getWidth() - 5;
        final float decoImageHeight = getHeight() - 150 - 30;
        return createDecoImage(selectingStorageDecoComponent.getTradeItemModel().decoId, decoImageWidth, decoImageHeight);
    }

    /**
     * Shows the item name at the top, an icon and count row at the bottom, and a new marker at the
     * top left while the count is zero; init must run before update.
     */
    private static class DecoStatus extends AbstractComponent {
        private final RootStage rootStage;
        private TextObject decoName;
        private TextObject priceOrStoragedCount;
        private NewIcon newIcon;
        private Group priceStatus;
        private AtlasImage showingIconImage;

        public DecoStatus(RootStage rootStage, float width, float height) {
            this.rootStage = rootStage;
            setSize(width, height);
        }

        @Override
        public void init() {
            decoName = new TextObject(rootStage, 256, 64);
            decoName.setFont(1);

            addActor(decoName);
            PositionUtil.setAnchor(decoName, Align.top, 13, -5);

            // Not added here; updatePriceStatus places it inside priceStatus each time.
            this.priceOrStoragedCount = new TextObject(rootStage, 128, 64);
            priceOrStoragedCount.setFont(1);

            priceStatus = new Group();
            addActor(priceStatus);
        }

        public void update(SPTicketTradeItemModel model) {
            // Name wraps at 95 percent of the panel width.
            final int drawWidth = (int) (getWidth() * 0.95f);
            decoName.setText(model.getName(rootStage.gameData.sessionData.lang), 22, 0, drawWidth);

            updatePriceStatus(model);
            updateNewIcon(model);
        }

        private void updatePriceStatus(SPTicketTradeItemModel model) {
            // getIconImage hands back the existing image once one exists, so the same icon is
            // hidden and shown again rather than duplicated.
            if (showingIconImage != null) showingIconImage.setVisible(false);

            showingIconImage = getIconImage();
            showingIconImage.setVisible(true);

            final int amount = model.getCount(rootStage);
            // setText returns the rendered size; its first entry is used as the text width.
            int[] size = priceOrStoragedCount.setText(String.valueOf(amount), 25, 8, -1);

            // Children are cleared and re-added so the row is rebuilt to the new width each
            // update.
            priceStatus.clearChildren();

            final float iconWidth = showingIconImage.getWidth() * showingIconImage.getScaleX();
            final float textWidth = size[0];

            final float internalPadding = 10;
            // A 100-wide icon scaled to 33, plus 10 padding and 40 of text, gives a row 83 wide.
            final float width = iconWidth + internalPadding + textWidth;
            final float height = showingIconImage.getHeight() * showingIconImage.getScaleY();
            priceStatus.setSize(width, height);

            priceStatus.addActor(showingIconImage);
            priceStatus.addActor(priceOrStoragedCount);

            // Icon at the left edge and count at the right edge, so the padding falls between
            // them.
            PositionUtil.setAnchor(showingIconImage, Align.left, 0, 0);
            PositionUtil.setAnchor(priceOrStoragedCount, Align.right, 0, 0);

            PositionUtil.setAnchor(priceStatus, Align.bottom, 9, -1.5f);
        }

        private AtlasImage getIconImage() {
            if (showingIconImage != null) return showingIconImage;

            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasRegion region = commonAtlas.findRegion("shop_icon_box");
            AtlasImage iconImage = new AtlasImage(region);
            // Icon is drawn at a third of its region size.
            iconImage.setScale(0.33f);

            return iconImage;
        }

        private void updateNewIcon(SPTicketTradeItemModel model) {
            // トレードしたアイテムならば、NewIconは不要
            if (model.getCount(rootStage) > 0) {
                if (newIcon != null) newIcon.setVisible(false);
                return;
            }

            // The marker is created once and afterwards only toggled.
            if (newIcon == null) {
                newIcon = new NewIcon(rootStage);
                addActor(newIcon);
                newIcon.setScale(0.65f);
                PositionUtil.setAnchor(newIcon, Align.topLeft, 20, 0);
            }

            newIcon.setVisible(true);
        }

        @Override
        public void dispose() {
            super.dispose();
            decoName.dispose();
            priceOrStoragedCount.dispose();
        }
    }

    /**
     * Button showing the exchange item icon and a label; subclasses supply onClick, and it starts
     * disabled under a grey overlay.
     */
    private static abstract class ExchangeButton extends CommonButton {

        private final int itemId;
        private AtlasImage white;
        private TextObject buttonLabel;

        public ExchangeButton(RootStage rootStage, int itemId) {
            super(rootStage);
            this.itemId = itemId;
        }

        @Override
        public void init() {
            super.init();

            final float baseIconRatio = 0.8f;
            // Scales the icon to 80 percent of button height against a 64-pixel base; a height of
            // 80 gives a scale of 1.
            final float scale = (getHeight() * baseIconRatio) / 64;
            final GeneralItemIcon itemIcon = GeneralItemIcon.create(rootStage.assetManager,
                    itemId,
                    scale,
                    0.55f,
                    2);

            imageGroup.addActor(itemIcon);
            PositionUtil.setAnchor(itemIcon, Align.left, 8, 0);

            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasRegion region = commonAtlas.findRegion("common_icon_base1");
            final AtlasImage iconBase = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the base image so it appears beneath it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            iconBase.setScaleX(iconBase.getScaleX() * 1.2f);
            imageGroup.addActor(iconBase);
            PositionUtil.setCenter(iconBase, 36, 1);

            buttonLabel = new TextObject(rootStage, 128, 64);
            buttonLabel.setFont(1);
            final String text = LocalizeHolder.INSTANCE.getText("spticket_trade6");
            buttonLabel.setText(text, 30, 0, Color.BLACK, -1);

            imageGroup.addActor(buttonLabel);
            PositionUtil.setCenter(buttonLabel, 36, 0);

            final TextureAtlas buttonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasRegion buttonRegion = buttonAtlas.findRegion("common_button_halfsquare2");
            // Overlay drawn with the single-colour shader in translucent grey; resetting the
            // shader afterwards keeps it from affecting later draws.
            white = new AtlasImage(buttonRegion) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            white.setColor(0.7f, 0.7f, 0.7f, 0.66f);
            imageGroup.addActor(white);
            PositionUtil.setCenter(white, 0, 0);
            // setTouchable reads white, so this call comes only after white exists; the button
            // starts disabled with the overlay shown.
            setTouchable(Touchable.disabled);
        }

        @Override
        public void setTouchable(Touchable touchable) {
            super.setTouchable(touchable);
            // The grey overlay is visible exactly while the button is disabled.
            white.setVisible(touchable == Touchable.disabled);
        }

        @Override
        public void dispose() {
            super.dispose();
            // The label was added to imageGroup but is released here explicitly.
            buttonLabel.dispose();
        }
    }
}
