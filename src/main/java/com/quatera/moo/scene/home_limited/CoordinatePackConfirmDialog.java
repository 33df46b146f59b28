/*
 * Builds a dialog on MessageDialog with a localized title and message, then changes what
 * MessageDialog normally shows. init relabels the inherited label with the localized yes text and
 * adds a shrunken close button in the top-right corner. showContent replaces the message display
 * with the message and a red notice line below it, both fading in. Being abstract, it leaves the
 * rest to a subclass.
 */
package com.quatera.moo.scene.home_limited;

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
import com.quatera.moo.scene.limited.LimitedScene;

public abstract class CoordinatePackConfirmDialog extends MessageDialog {
    public CoordinatePackConfirmDialog(RootStage rootStage) {
        super(rootStage,
                LocalizeHolder.INSTANCE.getText("home_pack2", ""),
                LocalizeHolder.INSTANCE.getText("home_pack3", ""),
                true
        );
    }

    @Override
    protected void init(Group group) {
        super.init(group);
        final String yes = LocalizeHolder.INSTANCE.getText("button_yes", "");
        label.setFont(1);
        label.setText(yes, 30, 1, Color.BLACK, -1);
        CloseButton close = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Closing goes through the dialog's own closeScene, so an override of closeScene
                // also governs this button.
                CoordinatePackConfirmDialog.this.closeScene();
            }
        };
        close.setScale(close.getScaleX() * 0.79f);
        close.se = null;
        window.addActor(close);
        PositionUtil.setAnchor(close, Align.topRight, 5, 5);
        // During the limited tutorial the close button stays hidden, so it cannot be used to
        // dismiss the dialog there.
        if (LimitedScene.isLimitedTutorial(rootStage)) close.setVisible(false);
    }

    @Override
    protected void showContent(String text) {
        // Overriding showContent means MessageDialog's own version never runs; content and
        // autoDisposables are fields inherited from it.
        content = new TextObject(rootStage, 512, 128);
        autoDisposables.add(content);
        window.addActor(content);
        content.setFont(1);
        content.setColor(Color.BLACK);
        content.setText(text, 24, 0, 490);
        // Alpha is zeroed so that the fadeIn below starts from fully transparent rather than from
        // the already opaque black set above.
        content.getColor().a = 0;
        PositionUtil.setAnchor(content, Align.center, 0, 45);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
		/*
		 * テキスト追加
		 */
        TextObject tx = new TextObject(rootStage, 512, 64);
        autoDisposables.add(tx);
        window.addActor(tx);
        tx.setFont(1);
        // A colour with alpha 0 plays the same role for the notice line as zeroing content's alpha
        // does above.
        tx.setColor(new Color(0xC0 / 255f, 0x27 / 255f, 0x24 / 255f, 0));
        tx.setText(LocalizeHolder.INSTANCE.getText("home_pack6"), 19, 0, -1);
        PositionUtil.setAnchor(tx, Align.center, 0, -25);
        tx.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }
}
