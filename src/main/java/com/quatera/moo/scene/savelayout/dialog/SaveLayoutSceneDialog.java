/*
 * Provides the shared base for the layout-save dialogs. Its init adds an OK button that forwards
 * clicks to the abstract onClickOK, and a close button that calls closeScene. Both buttons are
 * kept in protected fields so that subclasses, after calling super.init, can decorate or hide
 * them. It also registers both buttons for disposal with the dialog.
 */
package com.quatera.moo.scene.savelayout.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class SaveLayoutSceneDialog extends CommonMessageDialog {
    protected CommonButton okButton;
    protected CloseButton closeButton;

    protected abstract void onClickOK();

    public SaveLayoutSceneDialog(final RootStage rs, String title, String message) {
        super(rs, title, message, true);
    }

    @Override
    protected void init(Group windowActors) {
        // The window must exist before the buttons are added to it, so this call comes first.
        super.init(windowActors);
        okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // The call is qualified with the outer class so that it reaches the dialog's
                // onClickOK from inside the anonymous button.
                SaveLayoutSceneDialog.this.onClickOK();
            }
        };
        autoDisposables.add(okButton);
        window.addActor(okButton);
        // The scale is set before anchoring, so the bottom anchor at offset 50 uses the scaled
        // size.
        okButton.setScale(0.66f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 50);

        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                SaveLayoutSceneDialog.this.closeScene();
            }
        };
        autoDisposables.add(closeButton);
        // The scale is multiplied rather than set, so a default of 1 becomes 0.79 and a default of
        // 0.8 becomes 0.632.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = null;
        window.addActor(closeButton);
        // The button is anchored to the top-right corner, offset by 5 on each axis.
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
    }
}
