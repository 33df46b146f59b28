/*
 * Sets up an alert dialog with both a localized title and a localized message, and decorates the
 * OK button like the other dialogs in this package. It also overrides showContent to shift the
 * message body down after the base dialog has placed it. Both the click behaviour and the close
 * button come from SaveLayoutSceneDialog, with onClickOK left to subclasses.
 */
package com.quatera.moo.scene.savelayout.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public abstract class HatakeAlertDialog extends SaveLayoutSceneDialog {
    public HatakeAlertDialog(final RootStage rs) {
        super(rs, LocalizeHolder.INSTANCE.getText("deco_layout11"), LocalizeHolder.INSTANCE.getText("deco_layout12"));
    }

    @Override
    protected void init(Group windowActors) {
        // This must precede any use of okButton, which the base init assigns.
        super.init(windowActors);

        TextureAtlas commonTa = rootStage.assetManager.get("image/common.txt");

        AtlasImage baseBg = new AtlasImage(commonTa.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Drawing the shadow before super.draw keeps it under the plate.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        baseBg.setScale(0.95f);
        okButton.imageGroup.addActor(baseBg);
        PositionUtil.setCenter(baseBg, 0, 3);

        TextObject reactText = new TextObject(rootStage, 256, 64);
        autoDisposables.add(reactText);
        reactText.setFont(1);
        // LoadLayoutConfirmationDialog uses this same localization key for its OK label.
        reactText.setText(LocalizeHolder.INSTANCE.getText("deco_layout10"), 30, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(reactText);
        PositionUtil.setCenter(reactText, 0, 0);
    }

    @Override
    protected void showContent(String message) {
        // The base places content first, so the shift below is relative to whatever position it
        // chose.
        super.showContent(message);
        // For example, a body the base put at y=100 ends up at y=80.
        content.moveBy(0, -20);
    }
}
