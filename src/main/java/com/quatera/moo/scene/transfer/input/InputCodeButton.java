/*
 * A 200x64 tappable field that shows an entered code as black text inside a scaled atlas button.
 * The owner must call init before updateText, attaches its own tap handling and calls updateText
 * to change the shown text.
 */
package com.quatera.moo.scene.transfer.input;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class InputCodeButton extends AbstractComponent {

    private final RootStage rootStage;
    private TextureAtlas socialAtlas;
    private AbstractButton btn;
    private TextObject code;

    public InputCodeButton(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        socialAtlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);
        setSize(200, 64);
        // onClick only logs; taps that open input are handled by listeners the owner adds to this
        // component.
        btn = new AbstractButton(rootStage, socialAtlas.findRegion("social_window_coad1")) {
            @Override
            public void onClick() {
                Logger.debug("click inputCode");
            }
        };
        btn.setScale(btn.getScaleX() * 1.2f / TextureAtlasConstants.SOCIAL2_SCALE);
        addActor(btn);
        PositionUtil.setCenter(btn, 0, 0);

        // The text is a child of the button's imageGroup, so it is drawn with the button's scale.
        code = new TextObject(rootStage, 256, 64);
        btn.imageGroup.addActor(code);
        PositionUtil.setAnchor(code, Align.center, 0, 0);

        updateText("");
    }

    public void updateText(String text) {
        // The font size is divided by the button's scale so the drawn size stays near 20: at
        // scaleX 1.2 it is set to about 16.7 and scaled back up. It wraps at this component's 200
        // width.
        code.setText(text, 20 / btn.getScaleX(), 0, Color.BLACK, (int)getWidth());
    }


    @Override
    public void dispose() {
        // Null when init never ran.
        if (code != null) {
            code.dispose();
        }
    }
}
