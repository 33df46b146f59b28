/*
 * Shows a message dialog whose title and body are created lazily and fade in over 0.3 s, started
 * 0.4 s and 0.41 s after init. Both texts are added to the inherited window group, and the mini
 * window narrows the body and shifts both positions.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;

public class CommonMessageDialog extends CommonWindow {

    /**
     * Extra offsets applied to title and body positions only when the window is mini.
     */
    protected static final float OFFSETX_MINI = 80f;
    protected static final float OFFSETY_MINI = 15f;

    protected TextObject title;
    protected TextObject content;
    private final Action showTextAction;

    public CommonMessageDialog(RootStage rootStage, String title, String text) {
        this(rootStage, title, text, false);
    }

    public CommonMessageDialog(RootStage rootStage, String titleText, String contentText, boolean isMini) {
        super(rootStage, isMini);
        // Built in the constructor with the strings captured, but only started in init; dispose
        // removes it, so a dialog disposed before 0.41 s does not go on to create the texts.
        showTextAction = Actions.parallel(Actions.delay(0.4f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showTitle(titleText);
                    }
                })),
                Actions.delay(0.41f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showContent(contentText);
                    }
                }))
        );
    }

    @Override
    protected void init(Group root) {
        super.init(root);
        addAction(showTextAction);
    }

    @Override
    public void dispose() {
        removeAction(showTextAction);
        super.dispose();
    }

    protected void showTitle(String titleText) {
        title = new TextObject(rootStage, 1024, 64);
        title.setFont(1);
        title.setText(titleText, 32f, 0, Color.BLACK, 650);
        autoDisposables.add(title);
        // Starts fully transparent so the fade-in below does not first flash the text at full
        // alpha.
        title.getColor().a = 0f;
        window.addActor(title);
        // For the mini window the title's y offset becomes -35 instead of -50.
        final float miniOffset = isMiniWindow ? OFFSETY_MINI : 0;
        PositionUtil.setAnchor(title, Align.top, 0, -50f + miniOffset);
        title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    protected void showContent(String contentText) {
        content = new TextObject(rootStage, 1024, 256);
        content.setFont(1);
        final float maxWidth;
        final float offsetX;
        final float offsetY;
        // Mini: wrap at 480 and anchor offset (280, -95). Normal: wrap at 630 and offset (200,
        // -110).
        if (isMiniWindow) {
            maxWidth = 480;
            offsetX = OFFSETX_MINI;
            offsetY = OFFSETY_MINI;
        } else {
            maxWidth = 630;
            offsetX = 0;
            offsetY = 0;
        }

        content.setText(contentText, 27f, TextRenderer.ALIGN_TOP | TextRenderer.ALIGN_LEFT, Color.BLACK, (int) maxWidth);
        autoDisposables.add(content);
        content.getColor().a = 0f;
        window.addActor(content);
        PositionUtil.setAnchor(content, Align.top, 200f + offsetX, -110f + offsetY);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

}
