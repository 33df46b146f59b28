/*
 * Tap-to-dismiss information window: a shadowed window background with a description text. setUp
 * builds the window only once, but each init re-renders whatever text was last set. setButton
 * disables a button and fades it out while the window is open; remove restores that button to
 * white and touchable, then swaps in a blank actor so a later remove does not affect it again.
 */
package com.quatera.moo.scene.home_limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class InfoWindow extends AbstractComponent {

    private boolean initialized;
    private final RootStage rootStage;
    private final TextObject desc;
    /**
     * Starts empty, so init can render before setDescriptionText is ever called.
     */
    private String text = "";
    /**
     * A blank placeholder so that remove can always restore the button field, even if setButton
     * was never called.
     */
    public Actor button = new Actor();

    public InfoWindow(RootStage rootStage) {
        this.rootStage = rootStage;
        this.desc = new TextObject(rootStage, 256, 256);
    }

    private void setUp() {
        TextureAtlas atlas_common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage bg = new AtlasImage(atlas_common.findRegion("common_window_info")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };
        setSize(bg.getWidth(), bg.getHeight());
        addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);

        addActor(desc);
        desc.setFont(1);
        desc.setColor(Color.BLACK);
        PositionUtil.setCenter(desc, 0, 25);

        // A tap anywhere on the window removes it, which also restores the linked button.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                remove();
            }
        });

        initialized = true;
    }

    @Override
    public void init() {
        if (!initialized) {
            setUp();
        }
        // Re-rendered on every init, so text set before the window is added again is shown.
        desc.setText(text, 21, 0, 250);
    }

    @Override
    public void dispose() {
        desc.dispose();
    }

    @Override
    public boolean remove() {
        // Setting the color to white returns alpha to 1, undoing the fade-out from setButton.
        button.setColor(Color.WHITE);
        button.setTouchable(Touchable.enabled);
        button = new Actor();
        return super.remove();
    }

    public void setDescriptionText(String text) {
        this.text = text;
    }

    public void setButton(Actor button) {
        this.button = button;
        // The button stops taking touches immediately and fades out over 0.1 s.
        button.setTouchable(Touchable.disabled);
        button.addAction(Actions.fadeOut(0.1f));
    }
}
