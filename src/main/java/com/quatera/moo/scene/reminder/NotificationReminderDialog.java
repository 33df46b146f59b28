/*
 * Builds the dialog that asks the player to turn on notifications, and records that it was shown.
 * The title, the body and three extra lines of text come from LocalizeHolder keys and fade in at
 * fixed top anchors. Two buttons sit at the bottom of the inherited window: the left one opens the
 * device's app settings and closes the dialog, and the right one only closes it. The reminded
 * version is saved in init, before any choice is made, so closing without acting still counts as
 * having reminded for this app version. NotificationReminderLogic decides when this dialog should
 * be shown.
 */
package com.quatera.moo.scene.reminder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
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
import com.quatera.moo.logic.ShadowUtils;

/**
 * 通知設定を促すダイアログ
 */
public class NotificationReminderDialog extends CommonMessageDialog {

    /**
     * Title and body text are looked up once, before the superclass is built, which is why the
     * lookups are static helpers. The last argument is false, where the review dialogs pass true
     * to the parameter they name useCloseButton.
     */
    public NotificationReminderDialog(RootStage rootStage) {
        super(rootStage, createTitle(), createContent(), false);
    }

    private static String createTitle() {
        return LocalizeHolder.INSTANCE.getText("nr_1");
    }

    private static String createContent() {
        return LocalizeHolder.INSTANCE.getText("nr_2");
    }

    @Override
    protected void init(final Group group) {
        // The base setup runs first, so the inherited window and content fields exist when the
        // extra text and buttons are built.
        super.init(group);

        // 表示した時点で促したバージョンを記録する
        NotificationReminderLogic.updateNotificationRemindedVersion(rootStage.gameData, rootStage.environment);
    }

    @Override
    protected void showContent(String text) {
        // The main text gets a 64-high area, while the three extra lines below get 32 each. Every
        // TextObject is registered in the inherited autoDisposables list.
        content = new TextObject(rootStage, 1024, 64);
        autoDisposables.add(content);
        window.addActor(content);
        content.setFont(1);
        content.setText(text, 25, 5, Color.BLACK, 630);
        // Alpha is zeroed before fadeIn so the 0.3 s fade starts from invisible; without this the
        // text would appear at once and the fade would do nothing.
        content.getColor().a = 0;
        // Vertical offsets from the window top are -120 for the body, then -200, -240 and -280 for
        // the extra lines: 40 units apart, with a wider 80-unit gap after the taller body block.
        PositionUtil.setAnchor(content, Align.top, 200, -120);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

        TextObject content2 = new TextObject(rootStage, 1024, 32);
        autoDisposables.add(content2);
        window.addActor(content2);
        content2.setFont(1);
        content2.setText(LocalizeHolder.INSTANCE.getText("nr_3"), 25, 5, Color.BLACK, 630);
        content2.getColor().a = 0;
        PositionUtil.setAnchor(content2, Align.top, 200, -200);
        content2.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

        TextObject content3 = new TextObject(rootStage, 1024, 32);
        autoDisposables.add(content3);
        window.addActor(content3);
        content3.setFont(1);
        content3.setText(LocalizeHolder.INSTANCE.getText("nr_4"), 25, 5, Color.BLACK, 630);
        content3.getColor().a = 0;
        PositionUtil.setAnchor(content3, Align.top, 200, -240);
        content3.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

        TextObject content4 = new TextObject(rootStage, 1024, 32);
        autoDisposables.add(content4);
        window.addActor(content4);
        content4.setFont(1);
        content4.setText(LocalizeHolder.INSTANCE.getText("nr_5"), 25, 5, Color.BLACK, 630);
        content4.getColor().a = 0;
        PositionUtil.setAnchor(content4, Align.top, 200, -280);
        content4.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

        // ok
        CommonSmallButton okButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("Show notification setting dialog");
                // Sends the player to the device settings for this app before closing; the version
                // was already recorded in init.
                rootStage.environment.openAppSetting();
                NotificationReminderDialog.this.closeScene();
            }
        };
        window.addActor(okButton);
        okButton.setScale(1);
        // Both image and shadow are shrunk to 0.8, and the shadow is moved 5.6 units right and
        // down so it shows as a drop shadow under the button face.
        okButton.image.setScale(0.8f);
        okButton.shadow.setScale(0.8f);
        PositionUtil.setAnchor(okButton.image, Align.center, 0, 0);
        PositionUtil.setAnchor(okButton.shadow, Align.center, 5.6f, -5.6f);
        // The OK button sits 130 units left of the bottom centre and the cancel button 130 units
        // right, both 70 units up.
        PositionUtil.setAnchor(okButton, Align.bottom, -130, 70);
        TextureAtlas atlas1 = rootStage.assetManager.get("image/common.txt");
        AtlasImage okBaseImage = new AtlasImage(atlas1.findRegion("common_icon_base1")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Draws the shadow before the sprite, so the shadow ends up underneath the base
                // image.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        okButton.imageGroup.addActor(okBaseImage);
        // Multiplies the existing scale rather than setting it, so the 0.8 shrink stacks on any
        // scale the image already had.
        okBaseImage.setScale(okBaseImage.getScaleX() * 0.8f);
        PositionUtil.setCenter(okBaseImage, 0, 0);
        TextObject okLabel = new TextObject(rootStage, 256, 64);
        autoDisposables.add(okLabel);
        okButton.imageGroup.addActor(okLabel);
        okLabel.setFont(1);
        okLabel.setColor(Color.BLACK);
        // This overload takes a colour of -1 and no width, unlike the body text, so the label
        // colour comes from the setColor call above.
        okLabel.setText(LocalizeHolder.INSTANCE.getText("nr_6"), 22, 0, -1);
        PositionUtil.setCenter(okLabel, 0, 0);

        // ng
        CommonSmallButton ngButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // Only closes. The reminded version was stored in init, so this choice also
                // suppresses the post-update reminder until the version changes.
                NotificationReminderDialog.this.closeScene();
            }
        };
        window.addActor(ngButton);
        ngButton.setScale(1);
        ngButton.image.setScale(0.8f);
        ngButton.shadow.setScale(0.8f);
        PositionUtil.setAnchor(ngButton.image, Align.center, 0, 0);
        PositionUtil.setAnchor(ngButton.shadow, Align.center, 5.6f, -5.6f);
        PositionUtil.setAnchor(ngButton, Align.bottom, 130, 70);
        TextureAtlas atlas2 = rootStage.assetManager.get("image/common.txt");
        AtlasImage ngBaseImage = new AtlasImage(atlas2.findRegion("common_icon_base2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        ngButton.imageGroup.addActor(ngBaseImage);
        ngBaseImage.setScale(ngBaseImage.getScaleX() * 0.8f);
        PositionUtil.setCenter(ngBaseImage, 0, 0);
        TextObject ngLabel = new TextObject(rootStage, 256, 64);
        autoDisposables.add(ngLabel);
        ngButton.imageGroup.addActor(ngLabel);
        ngLabel.setFont(1);
        ngLabel.setColor(Color.BLACK);
        ngLabel.setText(LocalizeHolder.INSTANCE.getText("nr_7"), 22, 0, -1);
        PositionUtil.setCenter(ngLabel, 0, 0);
    }
}
