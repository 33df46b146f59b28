/*
 * Opens the review flow, which ReviewManager.check queues when the player reaches a target level.
 * Its two buttons branch the flow: OK closes this dialog and queues ReviewDialog, while the no
 * button and the back action close it and queue NotReviewDialog. Neither branch writes save data
 * here; the reviewed flag is set only in ReviewDialog when the player goes on to the store. The
 * text comes from LocalizeHolder keys, and the body uses the same fading, centred layout as the
 * other review dialogs.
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

public class PreReviewDialog extends CommonMessageDialog {

    public PreReviewDialog(RootStage rootStage) {
        // The true passed here is the flag the second constructor names useCloseButton.
        super(rootStage, title(), content(), true);
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("re_text6");
    }

    private static String content() {
        return LocalizeHolder.INSTANCE.getText("re_text7");
    }

    public PreReviewDialog(RootStage rootStage, String title, String text, boolean useCloseButton) {
        super(rootStage, title, text, useCloseButton);
    }

    @Override
    protected void init(final Group group) {
        super.init(group);

        deplayOkButton(window);
        // The buttons are built after the base setup, which provides the window they are attached
        // to.
        deplayNoButton(window);
    }

    private void deplayOkButton(Group parent) {
        CommonSmallButton okButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click ReviewDialog ok button");
                PreReviewDialog.this.ok();
            }
        };
        okButton.setScale(0.8f);
        parent.addActor(okButton);
        // OK sits 100 units left of the bottom centre and the no button 100 units right, both
        // scaled to 0.8 and 50 units up, so the two buttons are 200 units apart.
        PositionUtil.setAnchor(okButton, Align.bottom, -100, 50);
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        AtlasImage back = new AtlasImage(atlas.findRegion("common_icon_base1"));
        okButton.imageGroup.addActor(back);
        PositionUtil.setCenter(back, 0, 0);
        TextObject okLabel = new TextObject(rootStage, 256, 64);
        autoDisposables.add(okLabel);
        okLabel.setFont(1);
        okLabel.setText(LocalizeHolder.INSTANCE.getText("re_text8"), 35, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(okLabel);
        PositionUtil.setCenter(okLabel, 0, 0);
    }

    private void deplayNoButton(Group parent) {
        CommonSmallButton noButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click ReviewDialog no button");
                PreReviewDialog.this.no();
            }
        };
        noButton.setScale(0.8f);
        parent.addActor(noButton);
        PositionUtil.setAnchor(noButton, Align.bottom, 100, 50);
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        // The no button uses the second base image, matching the no or cancel button in the other
        // dialogs.
        AtlasImage back = new AtlasImage(atlas.findRegion("common_icon_base2"));
        noButton.imageGroup.addActor(back);
        PositionUtil.setCenter(back, 0, 0);
        TextObject noLabel = new TextObject(rootStage, 256, 64);
        autoDisposables.add(noLabel);
        noLabel.setFont(1);
        noLabel.setText(LocalizeHolder.INSTANCE.getText("re_text9"), 35, 0, Color.BLACK, -1);
        noButton.imageGroup.addActor(noLabel);
        PositionUtil.setCenter(noLabel, 0, 0);
    }

    @Override
    protected void showContent(String text) {
        // Same body layout as the other review dialogs: wrapped at 480, centred 40 units above the
        // middle, and faded in from zero alpha.
        content = new TextObject(rootStage, 1024, 256);
        content.setFont(1);
        content.setText(text, 27, 0, Color.BLACK, 480);
        autoDisposables.add(content);
        content.getColor().a = 0;
        window.addActor(content);
        PositionUtil.setAnchor(content, Align.center, 0, 40);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    private void ok() {
        // This dialog is closed first, and ReviewDialog is then placed on the show queue, so the
        // next step follows this one.
        closeScene();
        new ReviewDialog(rootStage).showQueue();
    }

    private void no() {
        closeScene();
        // Leads to the message dialog instead of the store prompt; the reviewed flag stays unset.
        new NotReviewDialog(rootStage).showQueue();
    }

    @Override
    protected void onBack() {
        // Backing out is treated as declining, so it also leads to NotReviewDialog.
        no();
    }
}
