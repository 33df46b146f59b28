/*
 * A ribbon window that hosts three page layers: settings, change land and how-to. They are built
 * in the constructor, then sized to the window, added to it and registered for disposal in init.
 * The change-land layer is added only when ChangeLandManager.canChangeLand allows it.
 * showMenuItemLayer shows a layer only if it is in the window, and raises the root block layer
 * first. The close button and the back key close the scene, but back is ignored while the block
 * layer or fade layer is visible.
 */
package com.quatera.moo.scene.menu;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.dialog.RibbonWindow;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.menu.changeland.ChangeLandLayer;
import com.quatera.moo.scene.menu.helpreview.HowtoLayer;

public class SubMenuScene extends RibbonWindow {
    public final FarmScene farmScene;
    protected final MenuSettingLayer settingLayer;
    protected final ChangeLandLayer changeLandLayer;
    protected final HowtoLayer howtoLayer;
    boolean landChanged;

    public SubMenuScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        this.settingLayer = new MenuSettingLayer(rootStage, this);
        this.changeLandLayer = new ChangeLandLayer(rootStage, this);
        this.howtoLayer = new HowtoLayer(rootStage, this);
    }

    @Override
    protected void init(Group rootGroup) {
        super.init(rootGroup);
        settingLayer.setSize(window.getWidth(), window.getHeight());
        changeLandLayer.setSize(window.getWidth(), window.getHeight());
        howtoLayer.setSize(window.getWidth(), window.getHeight());
        autoDisposables.add(settingLayer);
        window.addActor(settingLayer);
        // The change-land layer is always constructed but is only attached and registered when
        // allowed. If it is not attached, showMenuItemLayer refuses to show it.
        if (shouldShowChangeLandButton()) {
            window.addActor(changeLandLayer);
            autoDisposables.add(changeLandLayer);
        }
        window.addActor(howtoLayer);
        autoDisposables.add(howtoLayer);

        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeMenuScene();
            }
        };
        // The close button is shrunk to 79% of its current scale and plays "se/dialog2.wav".
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = "se/dialog2.wav";
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
    }

    public void hideBackground() {
        fill.setVisible(false);
    }

    private boolean shouldShowChangeLandButton() {
        return ChangeLandManager.canChangeLand(rootStage.gameData);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    protected void onBack() {
        if (rootStage.blockLayer.isVisible()) {
            return;
        }
        if (rootStage.fadeLayer.isVisible()) {
            return;
        }
        closeMenuScene();
    }

    private void closeMenuScene() {
        closeScene();
    }

    void showMenuItemLayer(MenuItemLayer layer, String title, int fontSize) {
        // The true argument makes contains compare by identity, so only this exact layer instance
        // counts.
        if (!window.getChildren().contains(layer, true)) {
            return;
        }

        // The block layer is turned on before the page is set up; while it stays visible, onBack
        // returns without closing.
        rootStage.blockLayer.setVisible(true);
        layer.setup(title, fontSize);
    }

    /**
     * Package-private so the page layers can add their text objects to this scene's disposal list.
     */
    Array<Disposable> getAutoDisposable() {
        return autoDisposables;
    }

    /**
     * The landChanged flag is only stored here; the code shown never reads it except through this
     * getter.
     */
    public boolean hasLandChanged() {
        return landChanged;
    }

    public void setLandChanged(boolean landChanged) {
        this.landChanged = landChanged;
    }
}
