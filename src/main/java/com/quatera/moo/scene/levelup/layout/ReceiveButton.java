/*
 * An OK button: a common-atlas background with the localized w_ok text on top, which runs the
 * given handler on click and disposes its text object when disposed.
 */
package com.quatera.moo.scene.levelup.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class ReceiveButton extends CommonButton {
    private final Array<Disposable> autoDisposables = new Array<>();
    private final Runnable handler;

    public ReceiveButton(RootStage rootStage, Runnable handler) {
        super(rootStage);
        this.handler = handler;
    }

    @Override
    public void init() {
        super.init();

        // Non-uniform scale, about 0.66 horizontally and about 0.81 vertically.
        setScale(168.0f / 256.0f, 104.0f / 128.0f);

        // The common atlas must already be loaded, because AssetManager.get throws for an asset
        // that is not loaded.
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        AtlasImage background = new AtlasImage(atlas.findRegion("common_icon_base6"));
        background.setScale(0.95f, 0.8f);

        imageGroup.addActor(background);
        PositionUtil.setAnchor(background, Align.center, 0, 0);

        TextObject text = new TextObject(rootStage, 512, 64);
        text.setFont(1);
        text.setText(localizedText("w_ok"), 34, 0, Color.BLACK, -1);
        autoDisposables.add(text);
        // Widens the text by 32/26, about 1.23 times its current horizontal scale.
        text.setScaleX(text.getScaleX() * 32.0f / 26.0f);
        text.setColor(0, 0, 0, 1);

        // Touch is disabled on the label so that taps on it fall through to the button.
        text.setTouchable(Touchable.disabled);
        imageGroup.addActor(text);
        PositionUtil.setCenter(text, 0, 0);
    }

    private String localizedText(String key) {
        return LocalizeHolder.INSTANCE.getText(key);
    }

    @Override
    public void onClick() {
        handler.run();
    }

    @Override
    public void dispose() {
        // Only the label text was registered, so it is the one object released here.
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }
}
