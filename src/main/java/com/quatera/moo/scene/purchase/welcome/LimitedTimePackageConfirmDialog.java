/*
 * Confirmation popup for limited-time packages, built on MessageDialog. The title and message come
 * from localized keys. The button label is replaced with the localized yes text, a close button is
 * added at the window's top-right corner, and the message text fades in. The class is abstract, so
 * subclasses supply the remaining behaviour.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class LimitedTimePackageConfirmDialog extends MessageDialog {

    public LimitedTimePackageConfirmDialog(final RootStage rootStage) {
        super(rootStage, LocalizeHolder.INSTANCE.getText("ls_text1", ""), LocalizeHolder.INSTANCE.getText("ls_text2", ""), true);
    }

    @Override
    protected void init(final Group group) {
        super.init(group);

        final String yes = LocalizeHolder.INSTANCE.getText("button_yes", "");
        this.label.setFont(1);
        this.label.setText(yes, 30, 1, Color.BLACK, -1);

        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                LimitedTimePackageConfirmDialog.this.closeScene();
            }
        };
        autoDisposables.add(closeButton);
        // The close button is shrunk to 0.79 of its scale and closes only this dialog.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = null;
        this.window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
    }

    @Override
    protected void showContent(final String text) {
        this.content = new TextObject(rootStage, 512, 128);
        autoDisposables.add(this.content);
        this.window.addActor(this.content);
        this.content.setFont(1);
        this.content.setColor(Color.BLACK);
        this.content.setText(text, 24, 0, 490);
        // Alpha starts at 0, so the 0.3-second fade-in takes the text from invisible to fully
        // shown; the text wraps at 490 inside a 512×128 object.
        this.content.getColor().a = 0;
        PositionUtil.setAnchor(this.content, Align.center, 0, 45);
        this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

}
