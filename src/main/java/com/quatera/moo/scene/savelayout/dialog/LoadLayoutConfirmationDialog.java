/*
 * Sets up a confirmation dialog for loading a saved layout, with a localized title and message and
 * the same decorated OK button as its siblings. Unlike them, it replaces showContent completely
 * and does not call super. It builds its own wide text block, anchors it near the top of the
 * window, and fades it in. The OK action itself is left to subclasses through onClickOK.
 */
package com.quatera.moo.scene.savelayout.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public abstract class LoadLayoutConfirmationDialog extends SaveLayoutSceneDialog {
    public LoadLayoutConfirmationDialog(final RootStage rs) {
        super(rs, LocalizeHolder.INSTANCE.getText("deco_layout8"), LocalizeHolder.INSTANCE.getText("deco_layout9"));
    }

    @Override
    protected void init(Group windowActors) {
        // The base init creates okButton, so the decoration below has to follow this call.
        super.init(windowActors);

        TextureAtlas commonTa = rootStage.assetManager.get("image/common.txt");

        AtlasImage baseBg = new AtlasImage(commonTa.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn under the plate by painting it before the plate.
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
        reactText.setText(LocalizeHolder.INSTANCE.getText("deco_layout10"), 30, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(reactText);
        PositionUtil.setCenter(reactText, 0, 0);
    }

    @Override
    protected void showContent(String message) {
        // A fresh 1024x256 text object is built here because super.showContent is never called, so
        // this method alone creates, places and registers content.
        content = new TextObject(rootStage, 1024, 256);
        content.setFont(1);
        // This call passes 490 where the button labels pass -1, and 5 where they pass 0.
        content.setText(message, 27, 5, Color.BLACK, 490);
        // Registered for disposal because this method, not the base, owns the object it just
        // created.
        autoDisposables.add(content);
        // The alpha starts at 0 so that the fadeIn below animates from fully transparent to
        // opaque.
        content.getColor().a = 0;
        window.addActor(content);
        // The anchor is at the window's top, 270 across and 115 down from it.
        PositionUtil.setAnchor(content, Align.top, 270, -115);
        // The fade takes 0.3 seconds with fade interpolation, and it runs once the text is already
        // in the window.
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }
}
