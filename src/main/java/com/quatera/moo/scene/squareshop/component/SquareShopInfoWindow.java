/*
 * An info bubble whose window art, shadow and text label are all built in the constructor, so init
 * does nothing. The component takes the window art's size, and a click anywhere on it runs the
 * given callback. The text is supplied later through updateText.
 */
package com.quatera.moo.scene.squareshop.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class SquareShopInfoWindow extends AbstractComponent {
    private final TextObject desc;

    public SquareShopInfoWindow(final RootStage rootStage, final Runnable onClick) {
        desc = new TextObject(rootStage, 256, 256);

        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage window = new AtlasImage(common.findRegion("common_window_info")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };
        setSize(window.getWidth(), window.getHeight());
        addActor(window);
        PositionUtil.setCenter(window, 0, 0);

        addActor(desc);
        PositionUtil.setCenter(desc, 0, 25);

        // The listener sits on the whole component, so clicks that land on the text also trigger
        // it.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }
        });
    }

    /**
     * Sets font 1 on every call before drawing the text in black at size 21.
     */
    public void updateText(String text) {
        desc.setFont(1);
        desc.setText(text, 21f, 0, Color.BLACK, 250);
    }

    @Override
    public void init() {

    }

    /**
     * Only the text label is disposed here; the base dispose is not called.
     */
    @Override
    public void dispose() {
        desc.dispose();
    }
}
