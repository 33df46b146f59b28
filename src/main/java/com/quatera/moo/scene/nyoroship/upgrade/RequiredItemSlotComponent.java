/*
 * A tappable tile for one required item slot of a ship upgrade, showing the slot base, the item or
 * shell icon and, while the slot is still uncollected, an "x" amount label plus a check mark when
 * the scene model says the slot can be collected. init builds these pieces once from the slot's
 * current state. refresh is called later to re-read that state: it darkens the tile once the slot
 * is collected and re-decides whether the check mark shows. A collected slot is made untouchable.
 * The count label is kept in a disposables list and released in dispose.
 */
package com.quatera.moo.scene.nyoroship.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.NyoroShipUpgradeManager;
import com.quatera.moo.logic.ShadowUtils;

public abstract class RequiredItemSlotComponent extends AbstractButton {

    private final NyoroShipUpgradeSceneModel upgradeSceneModel;
    private final NyoroShipUpgradeManager.RequiredItemSlot slot;
    /**
     * Text objects created by this tile that need explicit disposal; they are released after
     * super.dispose().
     */
    private Array<Disposable> disposables;
    private BoldEdgingTextObject countLabel;
    private AtlasImage foregroundGray;
    private AtlasImage checkMark;

    public RequiredItemSlotComponent(RootStage rootStage, NyoroShipUpgradeSceneModel upgradeSceneModel, NyoroShipUpgradeManager.RequiredItemSlot slot) {
        // The background region comes from a static helper because instance fields are not yet
        // assigned when the superclass constructor runs.
        super(rootStage, getBackgroundAtlasRegion(rootStage, slot));
        this.upgradeSceneModel = upgradeSceneModel;
        this.slot = slot;
        this.disposables = new Array<>();
    }

    public NyoroShipUpgradeManager.RequiredItemSlot getSlot() {
        return slot;
    }

    /**
     * Returns the same base region whatever the slot is. The upgrade atlas must already be loaded
     * in the asset manager.
     */
    private static TextureAtlas.AtlasRegion getBackgroundAtlasRegion(RootStage rootStage, NyoroShipUpgradeManager.RequiredItemSlot slot) {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.NYORO_SHIP_UPGRADE, TextureAtlas.class);
        return atlas.findRegion("uis_itembase");
    }

    @Override
    public void init() {
        super.init();
        shadow.setVisible(false);
        // Regions in the upgrade atlas are drawn at the reciprocal of NYORO_SHIP_UPGRADE_SCALE.
        // For example, if the constant were 2, a 200-pixel region would be shown and sized as 100
        // units.
        setDefaultScale(1f / TextureAtlasConstants.NYORO_SHIP_UPGRADE_SCALE);
        setSize(getWidth() / TextureAtlasConstants.NYORO_SHIP_UPGRADE_SCALE, getHeight() / TextureAtlasConstants.NYORO_SHIP_UPGRADE_SCALE);
        // The touch area uses the same reciprocal scale times 0.95, so it is slightly smaller than
        // the drawn base.
        touchArea.setScale(1f / TextureAtlasConstants.NYORO_SHIP_UPGRADE_SCALE * 0.95f);
        PositionUtil.setCenter(imageGroup, 0, 0);
        PositionUtil.setCenter(touchArea, 0, 0);
        setScale(0.9f);

        initItemImage();
        // The dark overlay is tied to collection state, and at this point only a slot that is
        // already collected gets it.
        if (shouldShowForegroundGray()) {
            initForegroundGray();
        }
        if (!slot.hasCollected()) {
            //未回収ならOKマークと必要数を表示
            if (upgradeSceneModel.canCollect(slot)) {
                showCheckMark();
            }
            initCountLabel();
        }
        refreshTouchable();
    }

    private void initItemImage() {
        GeneralIcon.IconType iconType = GeneralIcon.IconType.ITEM;
        if (slot.isShellSlot()) {
            iconType = GeneralIcon.IconType.SHELL;
        }
        // Shell slots use the SHELL icon type and every other slot uses ITEM, with slot.itemId
        // used as the id in both cases.
        GeneralIcon itemIcon = new GeneralIcon(rootStage, iconType, slot.itemId, 1.5f, true);
        // Scaled by the atlas constant itself, the opposite of the reciprocal that init applies to
        // the tile's own size.
        itemIcon.setScale(TextureAtlasConstants.NYORO_SHIP_UPGRADE_SCALE);
        imageGroup.addActor(itemIcon);
        PositionUtil.setCenter(itemIcon, 0, 0);
    }

    private void initForegroundGray() {
        foregroundGray = new AtlasImage(getBackgroundAtlasRegion(rootStage, slot));
        // Black at half alpha, drawn over the icon to dim a collected slot.
        foregroundGray.setColor(0, 0, 0, 0.5f);
        imageGroup.addActor(foregroundGray);
        PositionUtil.setCenter(foregroundGray, -0.5f, 0);
    }

    private void initCountLabel() {
        countLabel = new BoldEdgingTextObject(rootStage, 128, 64);
        disposables.add(countLabel);
        countLabel.setFont(2);
        countLabel.setColor(Color.WHITE);
        countLabel.setEdgeColor(NyoroShipUpgradeSceneConstants.ITEM_COUNT_TEXT_COLOR);
        // The label shows the required amount prefixed with "x"; an itemAmount of 5 shows "x5".
        countLabel.setText("x" + slot.itemAmount, 30, Align.left, -1);
        countLabel.setScale(TextureAtlasConstants.NYORO_SHIP_UPGRADE_SCALE);
        imageGroup.addActor(countLabel);
        PositionUtil.setAnchor(countLabel, Align.bottomRight, -5, -17);
    }

    private void showCheckMark() {
        // Created lazily on the first call, so repeated calls only make the same image visible
        // again.
        if (checkMark == null) {
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.NYORO_SHIP_UPGRADE, TextureAtlas.class);
            checkMark = new AtlasImage(atlas.findRegion("uis_ok")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the sprite so it sits underneath it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            imageGroup.addActor(checkMark);
            PositionUtil.setAnchor(checkMark, Align.topLeft, -2, 2);
        }
        checkMark.setVisible(true);
    }

    private void hideCheckMark() {
        // If the mark was never created, there is nothing to hide.
        if (checkMark == null) {
            return;
        }
        checkMark.setVisible(false);
    }

    /**
     * Touch is only ever switched off here. A slot that is not collected keeps whatever
     * touchability it already has.
     */
    public void refreshTouchable() {
        if (slot.hasCollected()) {
            this.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Re-reads slot and model state after collection changes. It can run many times after init.
     */
    public void refresh() {
        image.updateAtlasRegion(getBackgroundAtlasRegion(rootStage, slot));

        // The null check means the overlay is added only once, on the first refresh after the slot
        // becomes collected. The count label is hidden at that moment as well.
        if (foregroundGray == null && shouldShowForegroundGray()) {
            initForegroundGray();
            countLabel.setVisible(false);
        }

        // The mark is hidden first and shown again only if the slot is still uncollected and
        // collectible. A slot that was just collected, or is no longer collectible, therefore
        // loses its mark.
        hideCheckMark();
        if (!slot.hasCollected()) {
            //OKマーク表示
            if (upgradeSceneModel.canCollect(slot)) {
                showCheckMark();
            }
        }
        refreshTouchable();

    }

    private boolean shouldShowForegroundGray() {
        return slot.hasCollected();
    }

    /**
     * Releases the superclass resources first, then every text object this tile created.
     */
    @Override
    public void dispose() {
        super.dispose();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
