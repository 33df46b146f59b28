/*
 * Shows an abstract confirmation popup before a land change. Its message is chosen from the
 * current land type, and it has apply, cancel and close buttons. Subclasses supply the two hooks.
 * The apply and cancel buttons first close the dialog and then call their hook, while the close
 * button only closes it and calls neither hook.
 */
package com.quatera.moo.scene.menu.changeland;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;

public abstract class StoreConfirmationDialog extends CommonWindow {
    protected TextObject title;
    private CommonSmallButton applyButton;
    private CommonSmallButton cancelButton;

    public StoreConfirmationDialog(RootStage rootStage) {
        super(rootStage, true);
    }

    @Override
    protected void init(Group root) {
        super.init(root);
        // The common atlas must already be loaded, because AssetManager.get throws for an asset
        // that is not loaded.
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");

        {
            title = new TextObject(rootStage, 1024, 128);
            autoDisposables.add(title);
            title.setFont(1);
            // The message is laid out within 80 percent of the window width; a 600-wide window
            // gives 480.
            title.setText(getMessage(), 24, 0, Color.BLACK, (int)(window.getWidth() * 0.8f));
            window.addActor(title);
            PositionUtil.setAnchor(title, Align.top, 0, -60);
            title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        }

        {
            applyButton = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    // The dialog closes before the hook runs. In ChangeLandLayer the hook starts
                    // the land change.
                    closeScene();
                    onClickApplyButton();
                }
            };
            autoDisposables.add(applyButton);
            window.addActor(applyButton);
            applyButton.setScale(0.75f);
            // The apply button sits 115 units left of bottom centre, and the cancel button mirrors
            // it 115 units to the right; both are 70 units up.
            PositionUtil.setAnchor(applyButton, Align.bottom, -115, 70);

            AtlasImage okImage = new AtlasImage(atlas.findRegion("common_icon_base6"));
            okImage.setScale(0.75f);
            applyButton.imageGroup.addActor(okImage);
            PositionUtil.setCenter(okImage, 0, 2);

            TextObject text = new TextObject(rootStage, 256, 64);
            text.setFont(1);
            text.setColor(Color.BLACK);
            text.setText(LocalizeHolder.INSTANCE.getText("bg_change4"), 24, 0, -1);
            applyButton.imageGroup.addActor(text);
            autoDisposables.add(text);
            PositionUtil.setCenter(text, 0, 0);
        }

        {
            cancelButton = new CommonSmallButton(rootStage) {

                @Override
                public void onClick() {
                    closeScene();
                    onClickCancelButton();
                }
            };
            autoDisposables.add(cancelButton);
            window.addActor(cancelButton);
            cancelButton.setScale(0.75f);
            PositionUtil.setAnchor(cancelButton, Align.bottom, 115, 70);

            AtlasImage cancelImage = new AtlasImage(atlas.findRegion("common_icon_base9"));
            cancelImage.setScale(0.75f);
            cancelButton.imageGroup.addActor(cancelImage);
            PositionUtil.setCenter(cancelImage, 0, 2);

            TextObject text = new TextObject(rootStage, 256, 64);
            text.setFont(1);
            text.setColor(Color.BLACK);
            text.setText(LocalizeHolder.INSTANCE.getText("bg_change5"), 24, 0, -1);
            cancelButton.imageGroup.addActor(text);
            autoDisposables.add(text);
            PositionUtil.setCenter(text, 0, 0);
        }

        {
            CloseButton close = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    closeScene();
                }
            };
            // Shrinks the close button relative to its existing scale instead of replacing that
            // scale.
            close.setScale(close.getScaleX() * 0.79f);
            close.se = null;
            window.addActor(close);
            PositionUtil.setAnchor(close, Align.topRight, 5, 5);
        }
    }

    /**
     * Picks the message from the land in effect now, not the target land. Snow and autumn each
     * have their own key, and any other land falls back to the default key.
     */
    private String getMessage() {
        ChangeLandManager.LandType land = ChangeLandManager.getCurrentLandType(rootStage.gameData);
        if (land == ChangeLandManager.LandType.SNOW) {
            return LocalizeHolder.INSTANCE.getText("bg_change3");
        }
        if (land == ChangeLandManager.LandType.AUTUMN) {
            return LocalizeHolder.INSTANCE.getText("bg_change9");
        }
        return LocalizeHolder.INSTANCE.getText("bg_change7");
    }

    /**
     * Called after the dialog has closed, when the player confirms.
     */
    protected abstract void onClickApplyButton();

    /**
     * Called after the dialog has closed, when the player cancels. The close button does not call
     * it.
     */
    protected abstract void onClickCancelButton();
}
