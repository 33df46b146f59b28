/*
 * Asks the player to confirm cancelling a travel to one destination. It shows a title, a body
 * text, the icon named by the model, an overlay image, a close button and a confirm button. Only
 * the confirm button changes state: it calls model.update(-1), then destination.onCancel(), and
 * then closes the dialog, in that order. The corner close button just closes the dialog and leaves
 * the model and the destination untouched. Both atlases are fetched with AssetManager.get, so they
 * must already be loaded before init runs.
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
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.travel.layout.TravelDestination;
import com.quatera.moo.scene.travel.model.TravelWindowModel;

public class TravelCancelDialog extends CommonWindow {
    private final TravelDestination destination;
    private final TravelWindowModel model;

    public TravelCancelDialog(final RootStage rootStage, final TravelDestination destination, final TravelWindowModel model) {
        super(rootStage, true);
        this.destination = destination;
        this.model = model;
    }

    @Override
    protected void init(Group root) {
        super.init(root);
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        {
            final float scale = 0.375f;
            final CloseButton button = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    closeScene();
                }
            };
            button.setScale(scale);
            window.addActor(button);
            // The centre anchor is shifted by half the window size less 15, which places the
            // button 15 px in from the top-right corner. A 600x400 window gives an offset of (285,
            // 185).
            PositionUtil.setAnchor(button, Align.center, window.getWidth() / 2f - 15f, window.getHeight() / 2f - 15f);
        }

        {
            final TextObject textObject = new TextObject(rootStage, 512, 64);
            textObject.setFont(1);
            textObject.setText(LocalizeHolder.INSTANCE.getText("ep_text22"), 32f, 0, Color.BLACK, -1);
            window.addActor(textObject);
            // The title sits 135 above the centre and the body text sits 80 above it, so the two
            // stack above the icon.
            PositionUtil.setCenter(textObject, 0, 135f);
            autoDisposables.add(textObject);
        }

        {
            final TextObject textObject = new TextObject(rootStage, 512, 128);
            textObject.setFont(1);
            textObject.setText(LocalizeHolder.INSTANCE.getText("ep_text23"), 20f, 0, Color.BLACK, -1);
            window.addActor(textObject);
            PositionUtil.setCenter(textObject, 0, 80f);
            autoDisposables.add(textObject);
        }

        final TextureAtlas exploreAtlas = rootStage.assetManager.get("image/explore.txt", TextureAtlas.class);
        {
            // The region name comes from model.getIconKey() and must exist in image/explore.txt.
            final AtlasImage imageGroup = new AtlasImage(exploreAtlas.findRegion(model.getIconKey())) {
                @Override
                public void draw(Batch batch, float alpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.45f,
                            2f, -2f);
                    super.draw(batch, alpha);
                }
            };

            final float maxHeight = 140;
            // The icon is only ever scaled down, never enlarged. A region 200 tall gets a scale of
            // 140/200 = 0.7, while one 120 tall keeps its natural size.
            if (maxHeight < imageGroup.getHeight()) {
                final float scale = maxHeight / imageGroup.getHeight();
                imageGroup.setScale(scale);
            }
            window.addActor(imageGroup);
            PositionUtil.setAnchor(imageGroup, Align.center, 0, -30);
        }
        {
            // Added after the icon at the same anchor, so it is drawn on top of it at 0.6 scale.
            final AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_back")) {
                @Override
                public void draw(Batch batch, float alpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.45f,
                            2f, -2f);
                    super.draw(batch, alpha);
                }
            };
            image.setScale(0.6f);
            window.addActor(image);
            PositionUtil.setAnchor(image, Align.center, 0, -30);

        }

        {
            final CommonButton button = new CommonButton(rootStage) {
                @Override
                public void onClick() {
                    Logger.debug("Canceled");
                    // The model is updated before the destination is told, and the dialog closes
                    // last. The order matters to any onCancel code that reads the model.
                    model.update(-1);
                    destination.onCancel();
                    closeScene();
                }
            };
            window.addActor(button);
            PositionUtil.setAnchor(button, Align.center, 0, -130f);
            {
                final AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_base6"));
                // Non-uniform scale keeps the full width but squashes the height to 80%.
                image.setScale(1f, 0.8f);
                button.imageGroup.addActor(image);
                PositionUtil.setAnchor(image, Align.center, 0, 0);
            }
            {
                final TextObject textObject = new TextObject(rootStage, 512, 64);
                final String text = LocalizeHolder.INSTANCE.getText("ep_text24");
                textObject.setFont(1);
                textObject.setText(text, 34f, 0, Color.BLACK, -1);
                button.imageGroup.addActor(textObject);
                PositionUtil.setCenter(textObject, 0, 0);
                autoDisposables.add(textObject);
            }
        }
    }
}
