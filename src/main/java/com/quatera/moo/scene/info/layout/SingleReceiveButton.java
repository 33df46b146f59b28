/*
 * Implements a smaller "receive" button for one row of the info list, which claims that row's item
 * through a two-step server exchange. init shrinks the inherited button parts and adds a base icon
 * with a localized label fitted inside it. On click, the save data is uploaded first, and the item
 * is received only after that upload succeeds. Every callback is handed to the game thread before
 * it touches the UI. On success, a dialog is shown, the row is hidden and the rows below it move
 * up; on either failure the scene closes once the loading layer hides.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.info.InfoScene;

public class SingleReceiveButton extends CommonSmallButton {

    /**
     * Created in init and disposed in dispose.
     */
    private TextObject textObject;
    private final InfoScene infoScene;
    private final InfoData infoData;
    private final Actor row;

    public SingleReceiveButton(final RootStage rootStage, final InfoScene infoScene, final Actor row, final InfoData infoData) {
        super(rootStage);
        this.infoScene = infoScene;
        this.row = row;
        this.infoData = infoData;
    }

    @Override
    public void onClick() {
        this.receive(row);
    }

    @Override
    public void init() {
        super.init();
        this.setScale(1f);
        // Every inherited part is multiplied by 76/128, which is 0.59375, shrinking a 128-unit
        // button down to 76 units.
        final float scale = 76f / 128;
        this.setSize(getWidth() * scale, getHeight() * scale);
        this.imageGroup.setSize(imageGroup.getWidth() * scale, imageGroup.getHeight() * scale);
        this.image.setScale(image.getScaleX() * scale);
        this.shadow.setScale(shadow.getScaleX() * scale);
        this.touchArea.setScale(touchArea.getScaleX() * scale);
        PositionUtil.setCenter(this.imageGroup, 0, 0);
        PositionUtil.setCenter(this.image, 0, 0);
        // The shadow stays offset 5 right and 5 down from the image, so it still reads as a drop
        // shadow after shrinking.
        PositionUtil.setCenter(this.shadow, 5, -5);
        PositionUtil.setCenter(this.touchArea, 0, 0);

        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage img = new AtlasImage(common.findRegion("common_icon_base1")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // Paints a shadow beneath the icon first, then the icon on top.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -1);
                super.draw(batch, parentAlpha);
            }
        };

        imageGroup.addActor(img);
        // Combined factor is about 0.52, from 19/32 times 0.875.
        img.setScale(img.getScaleX() * (19f / 32) * 0.875f);
        // Room available for the label: the icon's scaled width minus 30 units of padding.
        final float textWidth = img.getWidth() * img.getScaleX() - 30;

        PositionUtil.setCenter(img, 0, 3);

        this.textObject = new TextObject(rootStage, 128, 32);
        imageGroup.addActor(this.textObject);
        this.textObject.setFont(1);
        this.textObject.setColor(Color.BLACK);
        final String text = LocalizeHolder.INSTANCE.getText("w_receive", "");
        // setText returns measurements; element 0 is used as the rendered text width.
        final float width = this.textObject.setText(text, 27, 0, -1)[0];
        if (width > textWidth) {
            // Shrinks the label to fit exactly; for example, a width of 120 against 90 available
            // units multiplies the scale by 0.75. Text that already fits keeps its scale.
            this.textObject.setScale(this.textObject.getScaleX() / width * textWidth);
        }
        PositionUtil.setCenter(this.textObject, 0, 3);
    }

    @Override
    public void dispose() {
        this.textObject.dispose();
        super.dispose();
    }

    private void receive(final Actor row) {
        final RootStage rootStage = ((InfoScene) infoScene).rootStage;
        // The loading layer stays up through both network steps and is hidden only in the final
        // success or failure callback.
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        final InfoManager.InfoCallback infoCallback = new InfoManager.InfoCallback() {
            @Override
            public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                final SceneObject dialog = new SingleReceiveDialog(rootStage, infoData, infoScene);
                                dialog.showScene(infoScene);
                                row.setVisible(false);
                                // Removes the item from the scene's data list by identity, so it
                                // must be done alongside hiding the row to keep the list and the
                                // rows in step.
                                infoScene.getArray().removeValue(infoData, false);
                                // Shift the rows after the received one up by one row
                                final Array<Actor> rows = infoScene.actorArray;
                                // If the row is not in the array, indexOf returns -1, and every
                                // row then moves.
                                final int index = rows.indexOf(row, false);
                                for (int i = 0; i < rows.size; i++) {
                                    if (i > index) {
                                        // A positive y move in scene2d is upward; 77 units is one
                                        // row's spacing.
                                        rows.get(i).addAction(Actions.moveBy(0, 77));
                                    }
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                infoScene.closeScene();
                            }
                        });
                    }
                });
            }
        };
        // Uploads the save data first; the receive request is sent only after this succeeds.
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        InfoManager.receive(rootStage, infoScene.farmScene, infoData, infoCallback);
                    }
                });
            }

            @Override
            public void onFailure(final int statusCode) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                infoScene.closeScene();
                            }
                        });
                    }
                });
            }
        });
    }
}
