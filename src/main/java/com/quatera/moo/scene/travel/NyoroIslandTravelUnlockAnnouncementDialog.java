/*
 * Shows a modal notice over the farm scene with a wrapped localized message, an OK button and a
 * corner close button, then starts a sparkle effect at the screen centre. The constructor only
 * stores references, and init builds every actor inside the inherited window. Both buttons do the
 * same thing, calling closeScene, so the dialog has no outcome beyond being dismissed.
 */
package com.quatera.moo.scene.travel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;

public class NyoroIslandTravelUnlockAnnouncementDialog extends CommonWindow {
    final FarmScene farmScene;

    public NyoroIslandTravelUnlockAnnouncementDialog(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
    }

    @Override
    protected void init(Group root) {
        super.init(root);
        final TextObject label = new TextObject(rootStage, 1024, 256);
        label.setFont(1);
        label.setColor(Color.BLACK);
        // The last argument is the window width less 180, so a 700-wide window gives 520.
        label.setText(LocalizeHolder.INSTANCE.getText("ep_area_add1"),
                29f, 0, (int) window.getWidth() - 180);
        window.addActor(label);
        // Tracked in autoDisposables, as are the OK button, its caption and the close button; the
        // buttonBack image is not.
        autoDisposables.add(label);
        // Anchored at the centre and lifted 60 so the message sits above the OK button, which is
        // anchored to the bottom.
        PositionUtil.setAnchor(label, Align.center, 0, 60f);

        final CommonButton okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        autoDisposables.add(okButton);
        window.addActor(okButton);
        okButton.setScale(0.66f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 90f);

        // AssetManager.get throws if the atlas is not loaded yet, so image/common.txt must already
        // be loaded when init runs.
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        final AtlasImage buttonBack = new AtlasImage(atlas.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float alpha) {
                // The shadow is drawn before super.draw so the sprite paints over it.
                ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.75f,
                        2f, -2f);
                super.draw(batch, alpha);
            }
        };
        buttonBack.setScale(0.95f);
        // Added to the button's imageGroup so the backing image moves and scales with the
        // 0.66-scaled button.
        okButton.imageGroup.addActor(buttonBack);
        PositionUtil.setCenter(buttonBack, 0, 3f);

        final TextObject textObject = new TextObject(rootStage, 256, 64);
        autoDisposables.add(textObject);
        textObject.setFont(1);
        textObject.setText(LocalizeHolder.INSTANCE.getText("w_ok"), 30f, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(textObject);
        PositionUtil.setCenter(textObject, 0, 0);

        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        autoDisposables.add(closeButton);
        // Multiplies the current scale instead of replacing it, which keeps any base scale
        // CloseButton sets for itself.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = "se/dialog2.wav";
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);

        // Uses the game's centre rather than the window's position, so the sparkle stays centred
        // wherever the window is placed.
        rootStage.effectLayer.showKirakira(
                RootStage.GAME_WIDTH / 2,
                RootStage.GAME_HEIGHT / 2,
                1.6f);
    }
}
