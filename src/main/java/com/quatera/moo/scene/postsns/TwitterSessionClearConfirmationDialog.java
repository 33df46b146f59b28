/*
 * Shows a dialog asking the player to confirm clearing the stored Twitter session. The dialog has
 * a localized message, a close button and a clear button. The clear button calls
 * PostSNSManager.clearTwitterSession. On success it notifies the listener and closes; on failure
 * it only logs and closes.
 */
package com.quatera.moo.scene.postsns;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.PostSNSManager;

public class TwitterSessionClearConfirmationDialog extends CommonMessageDialog {
    private final TwitterSessionClearListener listener;

    public TwitterSessionClearConfirmationDialog(RootStage rs, TwitterSessionClearListener listener) {
        // The public constructor passes an empty title and blackOut set to true.
        this(rs, "", LocalizeHolder.INSTANCE.getText("cap_text10"), true, listener);
    }

    private TwitterSessionClearConfirmationDialog(RootStage rs, String title, String subTitle, boolean blackOut, TwitterSessionClearListener listener) {
        super(rs, title, subTitle, blackOut);
        this.listener = listener;
    }

    @Override
    protected void showContent(final String subTitle) {
        // The message wraps at a width of 470 and fades in from transparent over 0.3 seconds,
        // centered 50 units above the middle.
        content = new TextObject(rootStage, 512, 256);
        content.setFont(1);
        content.setText(subTitle, 27, 0, Color.BLACK, 470);
        autoDisposables.add(content);
        content.getColor().a = 0;
        window.addActor(content);
        PositionUtil.setAnchor(content, Align.center, 0, 50);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    @Override
    protected void init(Group window) {
        // super.init runs first so window is ready before the buttons are added to it.
        super.init(window);
        setCloseButton();
        setClearButton();
    }

    private void setCloseButton() {
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = null;
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
    }

    private void setClearButton() {
        CommonButton clearButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                clearTwitterSession();
            }

            // The listener hears only of a successful clear, and is told before the dialog closes;
            // a failure closes the dialog without telling it.
            private void clearTwitterSession() {
                PostSNSManager.clearTwitterSession(rootStage, new PostSNSManager.Callback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        Logger.debug("Twitter session was cleared");
                        listener.onClear();
                        closeScene();
                    }

                    @Override
                    public void onFailure() {
                        Logger.debug("Failed to clear twitter session");
                        closeScene();
                    }
                });
            }
        };

        window.addActor(clearButton);
        PositionUtil.setAnchor(clearButton, Align.center, 0, -130);

        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage base = new AtlasImage(common.findRegion("common_icon_base6"));
        // The base image keeps its width and is squashed to 0.8 of its height.
        base.setScale(1, 0.8f);
        clearButton.imageGroup.addActor(base);
        PositionUtil.setAnchor(base, Align.center, 0, 0);

        final TextObject text = new TextObject(rootStage, 512, 64);
        String label = LocalizeHolder.INSTANCE.getText("cap_text11");
        text.setFont(1);
        text.setText(label, 34, 0, Color.BLACK, -1);
        clearButton.imageGroup.addActor(text);
        PositionUtil.setCenter(text, 0, 0);
        // Only the label is auto-disposed; the base image draws a region of the shared common
        // atlas.
        autoDisposables.add(text);
    }

    /**
     * onClear is called once per successful clear made from this dialog.
     */
    public interface TwitterSessionClearListener {
        void onClear();
    }
}
