/*
 * Abstract small button for the home create screen. Its init adds a shadowed common base image and
 * a black localized caption to the inherited imageGroup, then shrinks the whole button to 0.85.
 * The constructor only stores the localization key; the caption is looked up and built in init.
 * init must therefore run before dispose, which frees that caption.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public abstract class HomeCreateButton extends CommonSmallButton {
    private TextObject to;
    private String localizeKey;

    public HomeCreateButton(RootStage rootStage, String localizeKey) {
        super(rootStage);
        // Only stored here; the text lookup waits until init.
        this.localizeKey = localizeKey;
    }

    @Override
    public void init() {
        // The parent init runs first; everything below goes into the inherited imageGroup.
        super.init();

        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage backImage = new AtlasImage(atlas.findRegion("common_icon_base6")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        backImage.setScale(0.72f);
        imageGroup.addActor(backImage);
        // The base image is centered 2 units above the caption, which is centered at 0, 0.
        PositionUtil.setCenter(backImage, 0, 2);

        to = new TextObject(rootStage, 128, 32);
        imageGroup.addActor(to);
        to.setFont(1);
        String text = LocalizeHolder.INSTANCE.getText(localizeKey);
        to.setText(text, 26, 0, -1);
        to.setColor(Color.BLACK);
        PositionUtil.setCenter(to, 0, 0);
        // Scales the finished button, caption included, to 0.85 after all children are placed.
        setScale(0.85f);
    }

    @Override
    public void dispose() {
        to.dispose();
    }
}
