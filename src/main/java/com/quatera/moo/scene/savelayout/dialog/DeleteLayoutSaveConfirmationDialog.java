/*
 * Sets up a confirmation dialog for deleting a saved layout, with an empty title and a localized
 * message. After the base init creates both buttons, it decorates the OK button with a shadowed
 * base plate and a localized label, and it keeps the close button. What OK does is left to
 * concrete subclasses through onClickOK.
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

public abstract class DeleteLayoutSaveConfirmationDialog extends SaveLayoutSceneDialog {
    public DeleteLayoutSaveConfirmationDialog(final RootStage rs) {
        super(rs, "", LocalizeHolder.INSTANCE.getText("deco_layout13"));
    }

    @Override
    protected void init(Group windowActors) {
        // The OK and close buttons only exist after this call, so the steps below depend on
        // running after it.
        super.init(windowActors);

        TextureAtlas commonTa = rootStage.assetManager.get("image/common.txt");

        AtlasImage baseBg = new AtlasImage(commonTa.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is painted first so the plate's own draw covers it, leaving a dark
                // edge offset to the lower right.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        baseBg.setScale(0.95f);
        okButton.imageGroup.addActor(baseBg);
        // The plate sits 3 units above the label, which is centred at 0,0 in the same imageGroup.
        PositionUtil.setCenter(baseBg, 0, 3);

        TextObject reactText = new TextObject(rootStage, 256, 64);
        // Added to autoDisposables so the dialog's cleanup releases it, since it is created here
        // rather than in the base.
        autoDisposables.add(reactText);
        reactText.setFont(1);
        reactText.setText(LocalizeHolder.INSTANCE.getText("deco_layout14"), 30, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(reactText);
        PositionUtil.setCenter(reactText, 0, 0);
    }
}
