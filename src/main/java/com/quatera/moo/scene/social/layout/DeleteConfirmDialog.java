/*
 * Shows a confirmation dialog for a deletion, with the title and body text taken from the localize
 * table and two buttons added under the inherited message content. Pressing either button first
 * calls the matching hook a subclass must supply, `onYes` or `onNo`, and then closes the scene, so
 * the hook runs while the dialog is still open. The button labels are registered in the inherited
 * `autoDisposables` collection rather than tracked here.
 */
package com.quatera.moo.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class DeleteConfirmDialog extends CommonMessageDialog {

    public DeleteConfirmDialog(final RootStage rootStage) {
        // The title and body are fetched by static helpers because Java allows no instance method
        // calls inside the `super(...)` arguments, since the object does not exist yet at that
        // point.
        super(rootStage, title(), content(), true);
    }

    private static String title() {
        // Falls back to an empty string when the key has no entry, so a missing translation leaves
        // the title blank instead of failing.
        return LocalizeHolder.INSTANCE.getText("s_request_text23", "");
    }

    private static String content() {
        return LocalizeHolder.INSTANCE.getText("s_request_text24", "");
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);

        {
            CommonSmallButton yesButton = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    // The subclass hook runs before `closeScene`, so it can still read dialog
                    // state or start follow-up work before the scene is torn down.
                    onYes();
                    closeScene();
                }
            };
            window.addActor(yesButton);
            yesButton.setScale(0.8f);
            // Both buttons sit 50 units above the bottom edge of the window, placed 100 units
            // either side of its centre (-100 here and +100 for the cancel button), which makes a
            // symmetric pair.
            PositionUtil.setAnchor(yesButton, Align.bottom, -100, 50);

            TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common_1.txt")).findRegion("common_icon_base1");
            AtlasImage background = new AtlasImage(region);
            yesButton.imageGroup.addActor(background);
            PositionUtil.setCenter(background, 0, 0);

            TextObject label = new TextObject(rootStage, 256, 64);
            // Registering the label with the inherited disposable list hands over its cleanup,
            // since the dialog's own `dispose` releases nothing.
            autoDisposables.add(label);
            label.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("button_yes");
            label.setText(text, 35, 0, Color.BLACK, -1);
            yesButton.imageGroup.addActor(label);
            PositionUtil.setCenter(label, 0, 0);
        }
        {
            CommonSmallButton noButton = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    onNo();
                    closeScene();
                }
            };
            window.addActor(noButton);
            noButton.setScale(0.8f);
            PositionUtil.setAnchor(noButton, Align.bottom, 100, 50);

            TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common_1.txt")).findRegion("common_icon_base2");
            AtlasImage background = new AtlasImage(region);
            noButton.imageGroup.addActor(background);
            PositionUtil.setCenter(background, 0, 0);

            TextObject label = new TextObject(rootStage, 256, 64);
            autoDisposables.add(label);
            label.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("button_no");
            label.setText(text, 35, 0, Color.BLACK, -1);
            noButton.imageGroup.addActor(label);
            PositionUtil.setCenter(label, 0, 0);
        }
    }

    public abstract void onYes();

    public abstract void onNo();

    @Override
    public void dispose() {
    }
}
