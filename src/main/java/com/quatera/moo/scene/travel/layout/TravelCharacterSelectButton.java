/*
 * A button that shows a localized label on a shadowed base icon, plays the dialog sound set as se,
 * and flips a selecting flag on each click. The label is created in the constructor so both
 * relabel runnables can capture it, and init later attaches it. Each click passes one of those
 * runnables to a mode-switch method.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class TravelCharacterSelectButton extends CommonButton {
    private boolean selecting = false;
    /**
     * A 256 by 64 text surface, drawn in font 1 at size 22, black, wrapping at 250.
     */
    private final TextObject label;

    /**
     * Relabel callbacks passed as the completion argument to the mode methods; each redraws the
     * label in the same style as init and differs only in the localized key.
     */
    private final Runnable asOKLabel = new Runnable() {
        @Override
        public void run() {
            String text = LocalizeHolder.INSTANCE.getText("ep_text6","");
            label.setText(text, 22, 0, Color.BLACK, 250);
        }
    };

    private final Runnable asSelectLabel = new Runnable() {
        @Override
        public void run() {
            String text = LocalizeHolder.INSTANCE.getText("button_ok","");
            label.setText(text, 22, 0, Color.BLACK, 250);
        }
    };

    public TravelCharacterSelectButton(RootStage rootStage) {
        super(rootStage);
        label = new TextObject(rootStage, 256, 64);
        this.se = "se/dialog1.wav";
    }

    @Override
    public void init() {
        super.init();

        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage baseImage = new AtlasImage(common.findRegion("common_icon_base3")) {
            @Override
            public void draw(Batch batch, float alpha) {
                // Draws the shadow first so the base image is painted over it.
                ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.66f, 2, -2);
                super.draw(batch, alpha);
            }
        };
        imageGroup.addActor(baseImage);
        PositionUtil.setCenter(baseImage, 0, 0);

        String text = LocalizeHolder.INSTANCE.getText("ep_text6", "");
        label.setFont(1);
        label.setText(text, 22, 0, Color.BLACK, 250);
        imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);
    }

    @Override
    public void onClick() {
        // Branches on the flag before the toggle below: a click while selecting goes to
        // destination mode, and the flag is then flipped for the next click.
        if (selecting) {//行き先決定へ
            toDestinationSelectMode(asOKLabel);
        } else {//キャラ選択へ戻る
            toCharacterSelectMode(asSelectLabel);
        }
        selecting = !selecting;
    }

    @Override
    public void dispose() {
        label.dispose();
    }

    /**
     * True after an odd number of clicks, since the flag starts false.
     */
    public boolean isSelecting() {
        return selecting;
    }

    public void toDestinationSelectMode(Runnable onComplete) {
        Logger.debug("To destination select mode");
    }

    public void toCharacterSelectMode(Runnable onComplete) {
        Logger.debug("To character select mode");
    }
}
