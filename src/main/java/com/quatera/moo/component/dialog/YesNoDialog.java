/*
 * An abstract two-choice dialog. init places the wrapped message near the top of window, puts a
 * yes button left of center and a no button right of center, each with an icon and a label, and
 * adds a small top-right close button. A yes or no tap closes the scene first, then calls
 * onClickYesButton or onClickNoButton. The close button only closes the scene and calls neither.
 * The shortest constructor defaults to text size 27, localized OK and Cancel labels, and fonts 2
 * and 1.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class YesNoDialog extends CommonWindow {

    /**
     * These are fixed by the constructor and read only in init.
     */
    private final String yesButtonText;
    private final String noButtonText;
    private final String message;

    protected TextObject title;
    private CommonSmallButton yesButton;
    private CommonSmallButton noButton;

    private final int messageTextSize;
    private final int yesFont;
    private final int noFont;

    public YesNoDialog(final RootStage rootStage, final String message) {
        // Only this constructor uses font 2 for the yes label. The other shortcuts use font 1 for
        // both labels.
        this(rootStage, message, 27, LocalizeHolder.INSTANCE.getText("button_ok"), LocalizeHolder.INSTANCE.getText("button_cancel"), 2, 1);
    }

    public YesNoDialog(final RootStage rootStage, final String message, final String yesButtonText, final String noButtonText) {
        this(rootStage, message, 27, yesButtonText, noButtonText, 1, 1);
    }

    public YesNoDialog(final RootStage rootStage, final String message, final int messageTextSize, final String yesButtonText, final String noButtonText) {
        this(rootStage, message, messageTextSize, yesButtonText, noButtonText, 1, 1);
    }

    public YesNoDialog(final RootStage rootStage, final String message, final int messageTextSize, final String yesButtonText, final String noButtonText, final int yesFont, final int noFont) {
        super(rootStage, true);
        this.message = message;
        this.messageTextSize = messageTextSize;
        this.yesButtonText = yesButtonText;
        this.noButtonText = noButtonText;
        this.yesFont = yesFont;
        this.noFont = noFont;
    }

    /**
     * Called after closeScene has already been requested for this dialog.
     */
    protected abstract void onClickYesButton();

    protected abstract void onClickNoButton();

    @Override
    protected void init(final Group dialogLayer) {
        super.init(dialogLayer);
        // AssetManager.get throws if "image/common.txt" is not loaded, so this atlas must be
        // loaded before init.
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");

        title = new TextObject(rootStage, 1024, 128);
        autoDisposables.add(title);
        title.setFont(1);
        // The wrap width is 80% of window's width, cast to int. A 600-wide window wraps at 480.
        title.setText(message, messageTextSize, 0, Color.BLACK, (int) (window.getWidth() * 0.8f));
        window.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, -60);
        title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

        // A single 0.75 scale is shared by both buttons and their icons so the two sides match.
        final float scale = 0.75f;
        yesButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // The scene is closed before the subclass callback runs, so the callback sees the
                // dialog already closing.
                YesNoDialog.this.closeScene();
                YesNoDialog.this.onClickYesButton();
            }
        };
        autoDisposables.add(yesButton);
        window.addActor(yesButton);
        yesButton.setScale(scale);
        // The -115 and +115 x offsets place the two buttons symmetrically around the center, both
        // 70 up from the bottom.
        PositionUtil.setAnchor(yesButton, Align.bottom, -115, 70);
        final AtlasImage yes_icon = new AtlasImage(atlas.findRegion("common_icon_base6"));
        yes_icon.setScale(scale);
        yesButton.imageGroup.addActor(yes_icon);
        PositionUtil.setCenter(yes_icon, 0, 2);

        final TextObject yesText = new TextObject(rootStage, 256, 64);
        yesText.setFont(yesFont);
        yesText.setColor(Color.BLACK);
        yesText.setText(yesButtonText, 24, 0, -1);
        // The label goes into imageGroup after the icon, so it is drawn on top of it.
        yesButton.imageGroup.addActor(yesText);
        autoDisposables.add(yesText);
        PositionUtil.setCenter(yesText, 0, 0);

        noButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                YesNoDialog.this.closeScene();
                YesNoDialog.this.onClickNoButton();
            }
        };
        autoDisposables.add(noButton);
        window.addActor(noButton);
        noButton.setScale(scale);
        PositionUtil.setAnchor(noButton, Align.bottom, 115, 70);
        final AtlasImage no_icon = new AtlasImage(atlas.findRegion("common_icon_base9"));
        no_icon.setScale(scale);
        noButton.imageGroup.addActor(no_icon);
        PositionUtil.setCenter(no_icon, 0, 2);

        final TextObject noText = new TextObject(rootStage, 256, 64);
        noText.setFont(noFont);
        noText.setColor(Color.BLACK);
        noText.setText(noButtonText, 24, 0, -1);
        noButton.imageGroup.addActor(noText);
        autoDisposables.add(noText);
        PositionUtil.setCenter(noText, 0, 0);

        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                YesNoDialog.this.closeScene();
            }
        };
        // Scaling relative to the current scale keeps 79% of CloseButton's own default.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = null;
        window.addActor(closeButton);
        autoDisposables.add(closeButton);

        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
    }
}
