/*
 * A message dialog that asks the player to confirm a spin. Its OK runs the supplied callback, and
 * a small close button closes it without spinning. During the limited tutorial both the close
 * button and the back action are disabled.
 */
package com.quatera.moo.scene.limited.layout;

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
import com.quatera.moo.scene.limited.LimitedLotScene;
import com.quatera.moo.scene.limited.LimitedScene;

public class RouletteConfirmDialog extends MessageDialog {
    private final LimitedLotScene.RouletteCallback callback;

    public RouletteConfirmDialog(RootStage rootStage, String title, String message,
                          LimitedLotScene.RouletteCallback callback) {
        super(rootStage, title, message, true);
        this.callback = callback;
    }

    @Override
    public void init(Group coreLayer) {
        super.init(coreLayer);

        String yesText = LocalizeHolder.INSTANCE.getText("button_yes", "");
        // Sets the inherited label to the localized yes text at size 30, centred.
        label.setFont(1);
        label.setText(yesText, 30, Align.center, Color.BLACK, -1);

        CloseButton exitButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                RouletteConfirmDialog.this.closeScene();
            }
        };
        // Shrinks the button relative to its current scale and pins it 5 units in from the
        // window's top-right corner.
        exitButton.setScale(exitButton.getScaleX() * 0.79f);
        exitButton.se = null;
        window.addActor(exitButton);
        PositionUtil.setAnchor(exitButton, Align.topRight, 5, 5);
        if (LimitedScene.isLimitedTutorial(rootStage)) {
            exitButton.setVisible(false);
        }
    }

    @Override
    protected void showContent(String message) {
        content = new TextObject(rootStage, 512, 256);
        content.setFont(1);
        content.setText(message, 24, 0, Color.BLACK, 490);
        autoDisposables.add(content);
        // Starts fully transparent so the fadeIn below animates it in over 0.3 seconds; the text
        // wraps at 490 inside the 512-wide object.
        content.getColor().a = 0;
        window.addActor(content);
        PositionUtil.setAnchor(content, Align.center, 0, 40);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    @Override
    public void onOk() {
        callback.onClick();
    }

    @Override
    public void onBack() {
        // Back is swallowed during the limited tutorial, matching the hidden close button.
        if (LimitedScene.isLimitedTutorial(rootStage)) {
            return;
        }
        super.onBack();
    }
}
