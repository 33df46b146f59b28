/*
 * Side panel for the storage tab that shows the stored deco currently picked: a scaled preview, a
 * name and price or stock line, info buttons and a deploy button. init must run first, because the
 * selection methods use the status, button, message and button row it creates. Selecting a
 * StorageDecoComponent swaps the preview, refreshes the status, rebuilds the info buttons and
 * enables deploy. Unselecting reverts to the placeholder message. Deploying reuses ShopItem's
 * click handling. Sub-components are collected in disposables as they are created and disposed
 * together with the area.
 */
package com.quatera.moo.scene.shop.storage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.LandButton;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.shop.ShopCallback;
import com.quatera.moo.scene.shop.ShopInfoButton;
import com.quatera.moo.scene.shop.ShopInfoWindow;
import com.quatera.moo.scene.shop.ShopItem;
import com.quatera.moo.scene.shop.model.ShopItemModel;

import java.util.Iterator;

public class SelectingStorageDecoArea extends AbstractComponent {
    private final FarmScene farmScene;
    private final RootStage rootStage;
    /**
     * This and the other land buttons are created on first need and then cached for reuse.
     */
    private LandButton autumnLandButton;
    private DecoStatus decoStatus;
    private DeployButton deployButton;
    /**
     * Disposed in insertion order after super.dispose.
     */
    private final Array<Disposable> disposables;
    private HorizontalGroup infoButtons;
    private TextObject noSelectedDecoMessage;
    private LandButton normalLandButton;
    /**
     * Wrapper group holding the preview; it is removed and replaced on each new selection.
     */
    private Actor selectingDecoImage;
    /**
     * Null when nothing is selected; deploy and the info button read it at click time.
     */
    private StorageDecoComponent selectingStorageDecoComponent;
    private ShopInfoButton shopInfoButton;
    private ShopInfoWindow shopInfoWindow;
    private final ShopCallback shopCallback;
    private LandButton snowLandButton;

    public SelectingStorageDecoArea(RootStage rootStage, FarmScene farmScene, ShopCallback shopCallback) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.shopCallback = shopCallback;
        this.disposables = new Array<>();
    }

    public StorageDecoComponent getSelectingStorageDecoComponent() {
        return this.selectingStorageDecoComponent;
    }

    @Override
    public void init() {
        // Height is GAME_HEIGHT minus 180, capped at 500; a GAME_HEIGHT of 600 gives 420.
        setSize(250.0f, Math.min(RootStage.GAME_HEIGHT - 180, 500));
        initNoSelectedDecoMessage();
        initDecoStatus();
        initDeployButton();
        this.infoButtons = new HorizontalGroup();
        this.infoButtons.space(18.0f);
        // The row is not added here; setupInfoButtons attaches it only when it has buttons.
        this.infoButtons.setScale(0.55f);
    }

    private void initNoSelectedDecoMessage() {
        this.noSelectedDecoMessage = new TextObject(this.rootStage, 256, 256);
        this.noSelectedDecoMessage.setFont(1);
        this.noSelectedDecoMessage.setText(LocalizeHolder.INSTANCE.getText("wh_text1"), 22.0f, 0, (int) getWidth());
        addActor(this.noSelectedDecoMessage);
        this.disposables.add(this.noSelectedDecoMessage);
        PositionUtil.setCenter(this.noSelectedDecoMessage, 0.0f, 15.0f);
    }

    private void initDecoStatus() {
        this.decoStatus = new DecoStatus(this.rootStage, getWidth(), 90.0f);
        addActor(this.decoStatus);
        this.disposables.add(this.decoStatus);
        // Sits 65 units above the bottom, leaving room for the deploy button below it.
        PositionUtil.setAnchor(this.decoStatus, Align.bottom, 0.0f, 65.0f);
    }

    private void initDeployButton() {
        this.deployButton = new DeployButton(this.rootStage) {
            @Override
            public void onClick() {
                SelectingStorageDecoArea.this.deployDeco();
            }
        };
        addActor(this.deployButton);
        this.disposables.add(this.deployButton);
        // Multiplies the existing scale by 1.2 rather than setting an absolute value.
        this.deployButton.setScale(this.deployButton.getScaleX() * 1.2f);
        PositionUtil.setAnchor(this.deployButton, Align.bottom, 12.5f, 0.0f);
    }

    void deployDeco() {
        // reuse the shop item's click handling to place the selected deco
        final ShopItem item = new ShopItem(this.rootStage, this.farmScene, this.selectingStorageDecoComponent.getShopItemModel(), this.shopCallback);
        ShopItem.ShopItemClickListener clicker = item.new ShopItemClickListener();
        clicker.clicked(null, 0.0f, 0.0f);
    }

    public void setSelectingStorageDecoComponent(StorageDecoComponent storageDecoComponent) {
        // Picking the same component again does nothing, so the preview is not rebuilt.
        if (this.selectingStorageDecoComponent == storageDecoComponent) {
            return;
        }
        Actor actor = this.selectingDecoImage;
        if (actor != null) {
            actor.remove();
        }
        float width = getWidth() - 5.0f;
        // The preview box reserves 150 units for the status and button plus a 30-unit margin; a
        // height of 500 leaves 320.
        float height = (getHeight() - 150.0f) - 30.0f;
        Actor image = createDecoImage(storageDecoComponent.getShopItemModel().shop.id, width, height);
        // The fields are updated only after the new image is built.
        this.selectingStorageDecoComponent = storageDecoComponent;
        this.selectingDecoImage = image;
        addActor(image);
        // Anchored 150 above the bottom, so it sits above the status and deploy areas.
        PositionUtil.setAnchor(this.selectingDecoImage, Align.bottom, 12.5f, 150.0f);
        ShopItemModel shopItem = this.selectingStorageDecoComponent.getShopItemModel();
        this.decoStatus.setVisible(true);
        this.decoStatus.update(shopItem);
        // The status is added before the preview, so it must be raised to stay drawn on top.
        this.decoStatus.toFront();
        setupInfoButtons(shopItem);
        // Any open info text belongs to the previous selection, so it is hidden.
        hideShopInfoWindow();
        this.deployButton.setTouchable(Touchable.enabled);
        this.noSelectedDecoMessage.setVisible(false);
    }

    public void unSelectStorageDecoComponent() {
        Actor actor = this.selectingDecoImage;
        // The null checks let this run when nothing was ever selected.
        if (actor != null) {
            actor.remove();
        }
        this.decoStatus.setVisible(false);
        this.deployButton.setTouchable(Touchable.disabled);
        this.noSelectedDecoMessage.setVisible(true);
        if (this.selectingStorageDecoComponent != null) {
            // Unchecked before the reference is dropped, so the list entry loses its highlight.
            this.selectingStorageDecoComponent.uncheck();
        }
        this.selectingStorageDecoComponent = null;
    }

    private Actor createDecoImage(int id, float width, float height) {
        Group group = new Group();
        // The group spans the area's full width, while the fit uses the narrower width passed in.
        group.setSize(getWidth(), height);
        DecoImage image = DecoImage.create(this.rootStage.assetManager, id);
        // shrink to fit the area, never enlarge
        float scale = Math.min(1.0f, Math.min(width / image.getWidth(), height / image.getHeight()));
        image.setScale(image.getScaleX() * scale);
        image.setTouchable(Touchable.disabled);
        group.addActor(image);
        // Centers the scaled image vertically: (320 - 200 * 0.6125) / 2 = 98.75 for the example
        // above.
        PositionUtil.setAnchor(image, Align.bottom, 0.0f, (group.getHeight() - (image.getHeight() * scale)) / 2.0f);
        return group;
    }

    private void setupInfoButtons(ShopItemModel shopItemModel) {
        // Empties and detaches the row before rebuilding; the cached buttons are re-added rather
        // than recreated.
        this.infoButtons.clear();
        this.infoButtons.remove();
        // Buttons appear in a fixed order: info, snow, normal, then autumn.
        if (shopItemModel.isFunctional()) {
            this.infoButtons.addActor(getShopInfoButton());
        }
        if (shopItemModel.isForOnlySnowLand()) {
            this.infoButtons.addActor(getSnowLandButton());
        }
        if (shopItemModel.isForOnlyNormalLand()) {
            this.infoButtons.addActor(getNormalLandButton());
        }
        if (shopItemModel.isForOnlyAutumnLand()) {
            this.infoButtons.addActor(getAutumnLandButton());
        }
        // With no applicable buttons the row stays detached.
        if (this.infoButtons.getChildren().size == 0) {
            return;
        }
        this.infoButtons.pack();
        addActor(this.infoButtons);
        PositionUtil.setAnchor(this.infoButtons, Align.topRight, 10.0f, -10.0f);
    }

    private ShopInfoButton getShopInfoButton() {
        // Created once and registered for disposal on first use.
        ShopInfoButton shopInfoButton = this.shopInfoButton;
        if (shopInfoButton != null) {
            return shopInfoButton;
        }
        this.shopInfoButton = createShopInfoButton();
        this.disposables.add(this.shopInfoButton);
        return this.shopInfoButton;
    }

    private LandButton getNormalLandButton() {
        LandButton landButton = this.normalLandButton;
        if (landButton != null) {
            return landButton;
        }
        this.normalLandButton = createLandButton(ChangeLandManager.LandType.NORMAL, LocalizeHolder.INSTANCE.getText("sh_text26"));
        this.disposables.add(this.normalLandButton);
        return this.normalLandButton;
    }

    private LandButton getSnowLandButton() {
        LandButton landButton = this.snowLandButton;
        if (landButton != null) {
            return landButton;
        }
        this.snowLandButton = createLandButton(ChangeLandManager.LandType.SNOW, LocalizeHolder.INSTANCE.getText("sh_text23"));
        this.disposables.add(this.snowLandButton);
        return this.snowLandButton;
    }

    private LandButton getAutumnLandButton() {
        LandButton landButton = this.autumnLandButton;
        if (landButton != null) {
            return landButton;
        }
        this.autumnLandButton = createLandButton(ChangeLandManager.LandType.AUTUMN, LocalizeHolder.INSTANCE.getText("sh_text31"));
        this.disposables.add(this.autumnLandButton);
        return this.autumnLandButton;
    }

    private LandButton createLandButton(ChangeLandManager.LandType landType, final String message) {
        return new LandButton(this.rootStage, landType) {
            // The inited flag keeps the body of init from running more than once for this cached
            // button.
            private boolean inited = false;

            @Override
            public void init() {
                if (this.inited) {
                    return;
                }
                super.init();
                this.inited = true;
            }

            @Override
            public void onClick() {
                // Each land button shows a fixed localized message chosen when it was created.
                SelectingStorageDecoArea.this.showShopInfoWindow(message);
            }
        };
    }

    private ShopInfoButton createShopInfoButton() {
        return new ShopInfoButton(this.rootStage) {
            private boolean inited = false;

            @Override
            public void init() {
                if (this.inited) {
                    return;
                }
                super.init();
                this.inited = true;
            }

            @Override
            public void onClick() {
                // Reads the selection at click time; with none, the window is hidden instead.
                StorageDecoComponent c = SelectingStorageDecoArea.this.getSelectingStorageDecoComponent();
                if (c == null) {
                    SelectingStorageDecoArea.this.hideShopInfoWindow();
                } else {
                    String text = c.getShopItemModel().shop.getPopupText(this.rootStage.gameData.sessionData.lang);
                    SelectingStorageDecoArea.this.showShopInfoWindow(text);
                }
            }
        };
    }

    void showShopInfoWindow(String text) {
        // Built on first show with a close action that only hides it; later calls reuse it and
        // replace the text.
        if (this.shopInfoWindow == null) {
            ShopInfoWindow shopInfoWindow = new ShopInfoWindow(this.rootStage, new Runnable() {
                @Override
                public void run() {
                    SelectingStorageDecoArea.this.hideShopInfoWindow();
                }
            });
            this.shopInfoWindow = shopInfoWindow;
            addActor(shopInfoWindow);
            this.shopInfoWindow.setScale(0.7f);
            this.disposables.add(this.shopInfoWindow);
            PositionUtil.setAnchor(this.shopInfoWindow, Align.center, 10.0f, 20.0f);
        }
        this.shopInfoWindow.updateText(text);
        this.shopInfoWindow.setVisible(true);
        this.shopInfoWindow.toFront();
    }

    void hideShopInfoWindow() {
        ShopInfoWindow shopInfoWindow = this.shopInfoWindow;
        // Nothing to hide if the window was never shown.
        if (shopInfoWindow == null) {
            return;
        }
        shopInfoWindow.setVisible(false);
    }

    @Override
    public void dispose() {
        super.dispose();
        Iterator<Disposable> it = this.disposables.iterator();
        while (it.hasNext()) {
            Disposable disposable = it.next();
            disposable.dispose();
        }
    }

    /**
     * Abstract so the owner supplies onClick; starts disabled until a deco is selected.
     */
    private static abstract class DeployButton extends CommonButton {
        private TextObject buttonLabel;
        private AtlasImage white;

        public DeployButton(RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void init() {
            super.init();
            TextureAtlas atlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage base = new AtlasImage(atlas.findRegion("common_icon_base4")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn first so the base image lies over it.
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.75f, 2.0f, -2.0f);
                    super.draw(batch, parentAlpha);
                }
            };
            this.imageGroup.addActor(base);
            PositionUtil.setCenter(base, 0.0f, 1.0f);
            this.buttonLabel = new TextObject(this.rootStage, 256, 64);
            this.buttonLabel.setFont(1);
            this.buttonLabel.setText(LocalizeHolder.INSTANCE.getText("wh_text2"), 35.0f, 0, Color.BLACK, -1);
            this.imageGroup.addActor(this.buttonLabel);
            PositionUtil.setCenter(this.buttonLabel, 0.0f, 0.0f);
            // grey overlay shown while the button is disabled
            this.white = new AtlasImage(atlas.findRegion("common_button_halfsquare2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Draws the region in a single color taken from the actor's color, then resets
                    // to the default shader for later draws.
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            // 70% grey at 66% opacity.
            this.white.setColor(0.7f, 0.7f, 0.7f, 0.66f);
            this.imageGroup.addActor(this.white);
            PositionUtil.setCenter(this.white, 0.0f, 0.0f);
            // Starting disabled also shows the overlay through the override below.
            setTouchable(Touchable.disabled);
        }

        @Override
        public void setTouchable(Touchable enabled) {
            super.setTouchable(enabled);
            // Ties overlay visibility to touchability; relies on init having created white.
            this.white.setVisible(enabled == Touchable.disabled);
        }

        @Override
        public void dispose() {
            super.dispose();
            this.buttonLabel.dispose();
        }
    }

    /**
     * Status strip showing the deco's name, a status icon with its label, and a new badge.
     */
    private static class DecoStatus extends AbstractComponent {
        private TextObject decoName;
        private NewIcon newIcon;
        private TextObject priceOrStoragedCount;
        private Group priceStatus;
        private AtlasImage showingIconImage;
        /**
         * One icon per status, created on first use and reused when switching between decos.
         */
        private ObjectMap<ShopItemModel.Status, AtlasImage> iconImageCache = new ObjectMap<>();
        private final RootStage rootStage;

        public DecoStatus(RootStage rootStage, float width, float height) {
            this.rootStage = rootStage;
            setSize(width, height);
        }

        @Override
        public void init() {
            this.decoName = new TextObject(this.rootStage, 256, 64);
            this.decoName.setFont(1);
            addActor(this.decoName);
            PositionUtil.setAnchor(this.decoName, Align.top, 12.5f, 0.0f);
            this.priceOrStoragedCount = new TextObject(this.rootStage, 128, 64);
            this.priceOrStoragedCount.setFont(1);
            this.priceStatus = new Group();
            // The label is not attached here; updatePriceStatus places it into priceStatus.
            addActor(this.priceStatus);
        }

        public void update(ShopItemModel shopItem) {
            this.decoName.setText(shopItem.getShopName(), 25.0f, 0, 256);
            updatePriceStatus(shopItem);
            updateNewIcon(shopItem);
        }

        /**
         * The group width is the scaled icon width plus a 10-unit gap plus the text width from
         * setText. An icon 90 wide at 0.33 with text 60 wide gives 29.7 + 10 + 60 = 99.7.
         */
        private void updatePriceStatus(ShopItemModel shopItem) {
            AtlasImage atlasImage = this.showingIconImage;
            if (atlasImage != null) {
                atlasImage.setVisible(false);
            }
            this.showingIconImage = getIconImage(shopItem.status);
            this.showingIconImage.setVisible(true);
            int[] size = this.priceOrStoragedCount.setText(shopItem.getLabel(), 30.0f, 8, -1);
            // Clearing before re-adding keeps only the current icon and label as children.
            this.priceStatus.clearChildren();
            float w = (this.showingIconImage.getWidth() * this.showingIconImage.getScaleX()) + 10.0f + size[0];
            float h = this.showingIconImage.getHeight() * this.showingIconImage.getScaleY();
            this.priceStatus.setSize(w, h);
            this.priceStatus.addActor(this.showingIconImage);
            this.priceStatus.addActor(this.priceOrStoragedCount);
            PositionUtil.setAnchor(this.showingIconImage, Align.left, 0.0f, 0.0f);
            PositionUtil.setAnchor(this.priceOrStoragedCount, Align.right, 0.0f, 0.0f);
            PositionUtil.setAnchor(this.priceStatus, Align.bottom, 9.0f, -1.5f);
        }

        private AtlasImage getIconImage(ShopItemModel.Status status) {
            AtlasImage image = this.iconImageCache.get(status);
            if (image != null) {
                return image;
            }
            AtlasImage image2 = new AtlasImage(status.getIconRegion(this.rootStage.assetManager));
            image2.setScale(0.33f);
            this.iconImageCache.put(status, image2);
            return image2;
        }

        private void updateNewIcon(ShopItemModel shopItem) {
            // The badge shows only for new items that are not debug items; it is created once and
            // hidden otherwise.
            if (!shopItem.isForDebug() && shopItem.isNew(this.rootStage.gameData)) {
                if (this.newIcon == null) {
                    this.newIcon = new NewIcon(this.rootStage);
                    addActor(this.newIcon);
                    this.newIcon.setScale(0.65f);
                    PositionUtil.setAnchor(this.newIcon, Align.topLeft, 20.0f, 0.0f);
                }
                this.newIcon.setVisible(true);
                return;
            }
            NewIcon newIcon = this.newIcon;
            if (newIcon != null) {
                newIcon.setVisible(false);
            }
        }

        @Override
        public void dispose() {
            super.dispose();
            this.decoName.dispose();
            this.priceOrStoragedCount.dispose();
        }
    }
}
