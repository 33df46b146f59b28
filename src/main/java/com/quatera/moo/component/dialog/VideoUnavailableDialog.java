/*
 * Shows a single localized message in a dialog with its own small corner close button and no OK
 * action. The one-argument constructor passes an empty title, the text for key "system_17" and
 * showCloseButton true to MessageDialog. showContent fades the message in, and init adds the close
 * button once the parent setup has run.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class VideoUnavailableDialog extends MessageDialog {

    public VideoUnavailableDialog(RootStage rootStage) {
        this(rootStage, "", LocalizeHolder.INSTANCE.getText("system_17"), true);
    }

    public VideoUnavailableDialog(RootStage rootStage, String title, String message, boolean showCloseButton) {
        super(rootStage, title, message, showCloseButton);
    }

    /**
     * Builds the message as a 512x256 text object wrapped at width 470 and registers it in
     * autoDisposables. Its alpha starts at 0 so the 0.3 second fade-in runs from fully transparent
     * instead of popping in.
     */
    @Override
    protected void showContent(final String MESSAGE) {
        content = new TextObject(rootStage, 512, 256);
        content.setFont(1);
        content.setText(MESSAGE, 27, 0, Color.BLACK, 470);
        autoDisposables.add(content);
        content.getColor().a = 0f;
        window.addActor(content);
        // The anchor is placed after the actor joins window, offset (0, 50) from the window's
        // center.
        PositionUtil.setAnchor(content, Align.center, 0, 50);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    @Override
    public void onOk() {
        // not used
    }

    @Override
    protected void init(Group layer) {
        // The close button is added only after the parent's init has finished its own setup.
        super.init(layer);
        setCloseButton();
    }

    private void setCloseButton() {
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                VideoUnavailableDialog.this.closeScene();
            }
        };

        // Scaling relative to the current scale keeps the button at 79% of whatever default
        // CloseButton sets, for example 0.5 becomes 0.395.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);

        closeButton.se = null;

        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
    }
}
