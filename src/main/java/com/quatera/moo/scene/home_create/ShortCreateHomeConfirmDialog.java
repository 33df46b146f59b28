/*
 * Confirm dialog that passes a price to AbstractConfirmDialog. It supplies a localized title and
 * button label, and uses the actor given at construction as its icon.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;

public abstract class ShortCreateHomeConfirmDialog extends AbstractConfirmDialog {
    private Actor decoImage;
    /**
     * decoImage is stored as given and returned by getIconImage. The price goes straight to the
     * base dialog.
     */
    public ShortCreateHomeConfirmDialog(RootStage rootStage, Actor decoImage, int price) {
        super(rootStage, price);
        this.decoImage = decoImage;
    }


    @Override
    protected String getTitleText() {
        final String message = LocalizeHolder.INSTANCE.getText("home_create12");
        return message;
    }

    @Override
    protected String getButtonText() {
        final String buttonText = LocalizeHolder.INSTANCE.getText("function_text19", "");
        return buttonText;
    }

    @Override
    protected Actor getIconImage() {
        return decoImage;
    }

    /**
     * Re-declared abstract, so every instance must supply what happens when the player confirms.
     */
    @Override
    public abstract void onOK();
}
