/*
 * Shows a mini-window confirmation with content text, an optional title and an OK button. The
 * constructors chain to the full one; the default OK text is the localized "w_ok" in font 2.
 * Pressing OK calls onClickOK, which closes the dialog unless a subclass overrides it.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class ConfirmationDialog extends CommonWindow {
    private final String titleText;
    private final String contentText;
    private final int titleTextSize;
    private final int contentTextSize;
    private final String okButtonText;
    private final int okButtonTextFont;
    protected CommonButton okButton;

    public ConfirmationDialog(RootStage rootStage, String contentText) {
        // An empty title means no title object is built, so the size 1 passed here is never used.
        this(rootStage, "", 1, contentText, 30);
    }

    public ConfirmationDialog(RootStage rootStage, String titleText, String contentText) {
        this(rootStage, titleText, 29, contentText, 30);
    }

    public ConfirmationDialog(RootStage rootStage, String titleText, int titleTextSize, String contentText, int contentTextSize) {
        this(rootStage, titleText, titleTextSize, contentText, contentTextSize, LocalizeHolder.INSTANCE.getText("w_ok"), 2);
    }

    public ConfirmationDialog(RootStage rootStage, String titleText, int titleTextSize, String contentText, int contentTextSize,
                              String okButtonText, int okButtonTextFont) {
        super(rootStage, true);
        this.titleText = titleText;
        this.contentText = contentText;
        this.titleTextSize = titleTextSize;
        this.contentTextSize = contentTextSize;
        this.okButtonText = okButtonText;
        this.okButtonTextFont = okButtonTextFont;
    }

    @Override
    protected void init(Group root) {
        super.init(root);

        final TextObject content = new TextObject(rootStage, 512, 512);
        content.setFont(1);
        // The wrap width matches the 512-pixel texture width.
        content.setText(contentText, contentTextSize, 0, Color.BLACK, 512);
        window.addActor(content);
        autoDisposables.add(content);
        // With a title, the content sits at y 20 and the title at 130; without one, the content
        // moves up to 40 to fill the gap.
        if (!"".equals(titleText)) {
            PositionUtil.setCenter(content, 0, 20f);
            final TextObject title = new TextObject(rootStage, 512, 256);
            title.setFont(1);
            title.setText(titleText, titleTextSize, 0, Color.BLACK, 512);
            window.addActor(title);
            autoDisposables.add(title);
            PositionUtil.setCenter(title, 0f, 130);
        } else {
            PositionUtil.setCenter(content, 0f, 40f);
        }

        // Protected so subclasses can restyle it; the click only delegates to onClickOK.
        okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                onClickOK();
            }
        };
        autoDisposables.add(okButton);
        window.addActor(okButton);
        okButton.setScale(0.66f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 50);

        final TextureAtlas common = rootStage.assetManager.get("image/common.txt");
        // Button face icon drawn with its own 0.75-alpha shadow offset (2, -2); it is added before
        // the label, so the label draws on top.
        AtlasImage image = new AtlasImage(common.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        image.setScale(0.95f);
        okButton.imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0, 3f);
        TextObject label = new TextObject(rootStage, 256, 64);
        autoDisposables.add(label);
        label.setFont(okButtonTextFont);
        label.setText(okButtonText, 30f, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0f, 0f);
    }

    /**
     * Subclasses overriding this must call closeScene themselves if the dialog should still close.
     */
    protected void onClickOK() {
        closeScene();
    }
}
