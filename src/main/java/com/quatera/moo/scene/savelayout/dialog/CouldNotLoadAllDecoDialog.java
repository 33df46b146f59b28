/*
 * Sets up a confirmation dialog from SaveLayoutSceneDialog with an empty title and a localized
 * message, and leaves onClickOK to concrete subclasses. Its init runs the base setup first, then
 * hides the close button and builds the OK button's face from a shadowed plate and a text label.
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

public abstract class CouldNotLoadAllDecoDialog extends
        SaveLayoutSceneDialog {
    public CouldNotLoadAllDecoDialog(final RootStage rs) {
        super(rs, "", LocalizeHolder.INSTANCE.getText("deco_layout15"));
    }

    @Override
    protected void init(Group windowActors) {
        // This call must come first, because okButton and closeButton are created in the base init
        // and are null until it returns.
        super.init(windowActors);

        // The button is hidden but stays attached, so of the two buttons the base adds, only OK
        // can be seen.
        closeButton.setVisible(false);

        TextureAtlas commonTa = rootStage.assetManager.get("image/common.txt");
        AtlasImage baseBg = new AtlasImage(commonTa.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before super.draw so that it lands under the plate, offset
                // by 2 on x and -2 on y.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        baseBg.setScale(0.95f);
        okButton.imageGroup.addActor(baseBg);
        PositionUtil.setCenter(baseBg, 0, 3);

        TextObject reactText = new TextObject(rootStage, 256, 64);
        // Registered so the text object is disposed along with the dialog.
        autoDisposables.add(reactText);
        reactText.setFont(1);
        reactText.setText(LocalizeHolder.INSTANCE.getText("deco_layout16"), 30, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(reactText);
        PositionUtil.setCenter(reactText, 0, 0);
    }
}
