/*
 * Shows a message with a single centred OK button, reached after the player answers no in
 * PreReviewDialog. OK and the back action both just close the scene, and neither writes the review
 * flag. The default constructor takes its title and body from LocalizeHolder keys, and a second
 * constructor lets a caller supply its own text and close-button flag.
 */
package com.quatera.moo.scene.review;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class NotReviewDialog extends CommonMessageDialog {

    public NotReviewDialog(RootStage rootStage) {
        // Passes true for the flag that the second constructor names useCloseButton.
        super(rootStage, title(), content(), true);
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("re_text10");
    }

    private static String content() {
        return LocalizeHolder.INSTANCE.getText("re_text11");
    }

    public NotReviewDialog(RootStage rootStage, String title, String text, boolean useCloseButton) {
        super(rootStage, title, text, useCloseButton);
    }

    @Override
    protected void init(final Group group) {
        super.init(group);

        // The button is placed after the base setup because it is added to the inherited window,
        // which must already exist.
        deplayOkButton(window);
    }

    private void deplayOkButton(Group parent) {
        CommonSmallButton okButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click ReviewDialog ok button");
                NotReviewDialog.this.ok();
            }
        };
        // The whole button is scaled to 0.8 and anchored 50 units above the bottom centre of the
        // window.
        okButton.setScale(0.8f);
        parent.addActor(okButton);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 50);
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        AtlasImage back = new AtlasImage(atlas.findRegion("common_icon_base1"));
        okButton.imageGroup.addActor(back);
        PositionUtil.setCenter(back, 0, 0);
        TextObject okLabel = new TextObject(rootStage, 256, 64);
        autoDisposables.add(okLabel);
        okLabel.setFont(1);
        // The label uses size 35 with a width of -1, unlike the wrapped body text, which is
        // limited to 480.
        okLabel.setText(LocalizeHolder.INSTANCE.getText("re_text12"), 35, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(okLabel);
        PositionUtil.setCenter(okLabel, 0, 0);
    }

    @Override
    protected void showContent(String text) {
        // Replaces the base text layout with a 1024×256 area wrapped at 480, centred 40 units
        // above the window middle, and faded in from zero alpha over 0.3 s.
        content = new TextObject(rootStage, 1024, 256);
        content.setFont(1);
        content.setText(text, 27, 0, Color.BLACK, 480);
        autoDisposables.add(content);
        content.getColor().a = 0;
        window.addActor(content);
        PositionUtil.setAnchor(content, Align.center, 0, 40);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    /**
     * Only closes this dialog; nothing is saved, so ReviewManager.check may still prompt again
     * later.
     */
    private void ok() {
        closeScene();
    }

    @Override
    protected void onBack() {
        // The back action behaves the same as OK.
        ok();
    }
}
