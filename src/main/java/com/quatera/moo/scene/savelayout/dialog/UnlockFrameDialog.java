/*
 * Sets up a dialog whose OK button shows a price with an icon, built from the rubyCost passed to
 * the constructor, on top of the shared SaveLayoutSceneDialog buttons. Its init runs the base
 * setup and then stacks four actors in the OK button's imageGroup: a shadowed plate, an icon, the
 * price and a localized label. The purchase action is left to concrete subclasses through
 * onClickOK.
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

public abstract class UnlockFrameDialog extends SaveLayoutSceneDialog {
    /**
     * This is the number drawn on the OK button, and it is read only in init.
     */
    private final int rubyCost;

    public UnlockFrameDialog(final RootStage rs, int rubyCost) {
        super(rs, "", LocalizeHolder.INSTANCE.getText("deco_layout5"));
        this.rubyCost = rubyCost;
    }

    @Override
    protected void init(Group windowActors) {
        // okButton is null until this call returns.
        super.init(windowActors);

        TextureAtlas commonTa = rootStage.assetManager.get("image/common.txt");

        AtlasImage baseBg = new AtlasImage(commonTa.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Painting the shadow first places it beneath the plate.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        baseBg.setScale(0.95f);
        okButton.imageGroup.addActor(baseBg);
        PositionUtil.setCenter(baseBg, 0, 3);

        // Add ruby icon
        TextureAtlas ta = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // The icon is scaled to 0.4 and sits left of centre on the upper row, at -20,20.
        AtlasImage icon = new AtlasImage(ta.findRegion("common_icon_money2"));
        okButton.imageGroup.addActor(icon);
        icon.setScale(0.4f);
        PositionUtil.setCenter(icon, -20, 20);

        TextObject priceText = new TextObject(rootStage, 256, 64);
        autoDisposables.add(priceText);
        priceText.setFont(2);
        // The value is rendered as plain digits, so a rubyCost of 150 shows as "150" at font 2,
        // size 32.
        priceText.setText(String.valueOf(rubyCost), 32, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(priceText);
        // The price sits right of the icon at 20,18, so the icon and number share the upper row.
        PositionUtil.setCenter(priceText, 20, 18);

        TextObject label = new TextObject(rootStage, 256, 64);
        autoDisposables.add(label);
        label.setFont(1);
        label.setText(LocalizeHolder.INSTANCE.getText("deco_layout6"), 30, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(label);
        // The label is placed at -12, which puts it on a lower row beneath the icon and price.
        PositionUtil.setCenter(label, 0, -12);
    }
}
