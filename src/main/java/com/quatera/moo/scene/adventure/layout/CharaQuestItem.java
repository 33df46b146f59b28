/*
 * Builds a 140 by 140 cell for one required quest item. It shows the item's atlas image with a
 * drop shadow, scaled down to fit. Below the image it shows the owned count, in red when short of
 * the required count, followed by "/required". Pressing the cell opens the information balloon 40
 * units above the cell's origin in stage coordinates, and releasing closes it. The balloon field
 * is public and not created here, so it must be assigned before the first touch.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.ItemInformationBalloon;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.model.CharaQuestItemModel;

public class CharaQuestItem extends AbstractComponent {
    private final RootStage rootStage;
    public final CharaQuestItemModel model;
    public ItemInformationBalloon balloon;
    /**
     * Holds only the two text objects created in init; dispose releases these and nothing else.
     */
    private final Array<Disposable> disposeItem = new Array<Disposable>();

    public CharaQuestItem(RootStage rootStage, CharaQuestItemModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void init() {
        this.setSize(140f, 140f);

        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        // The region name is "item" followed by the item id.
        TextureAtlas.AtlasRegion region = atlas.findRegion("item" + model.item.id);
        AtlasImage image = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4f, -4f);
                super.draw(batch, parentAlpha);
            }
        };
        this.addActor(image);
        // The size is set before this point, so getFitScale compares against the 140 width.
        image.setScale(getFitScale(image.getWidth(), image.getHeight()));
        PositionUtil.setAnchor(image, Align.center, 0, 0);

        final EdgingTextObject ownText = new EdgingTextObject(rootStage, 128, 32);
        ownText.setFont(2);
        ownText.setEdgeColor(Color.WHITE);
        this.addActor(ownText);
        // The owned count sits left of center, and the "/required" text starts to its right at the
        // same height, 35 units below the cell.
        PositionUtil.setAnchor(ownText, Align.bottom, -this.getWidth() / 2f, -35f);
        disposeItem.add(ownText);
        Color ownNumberColor = Color.BLACK;
        // Example: owning 2 of 5 shows 2 in red, while owning 5 or more shows it in black.
        if (model.own < model.required) {
            ownNumberColor = Color.RED;
        }
        ownText.setText(String.valueOf(model.own), 28f, Align.left, ownNumberColor, -1);

        final EdgingTextObject requiredText = new EdgingTextObject(rootStage, 128, 32);
        requiredText.setFont(2);
        requiredText.setEdgeColor(Color.WHITE);
        this.addActor(requiredText);
        PositionUtil.setAnchor(requiredText, Align.bottom, this.getWidth() / 2f - 10f, -35f);
        disposeItem.add(requiredText);
        requiredText.setText("/" + String.valueOf(model.required), 28f, Align.bottom, Color.BLACK, -1);

        // touchDown and touchUp work as a pair, so the balloon stays visible only while the cell
        // is pressed.
        this.addListener(new ActorGestureListener(15f, 0.2f, 0.1f, 0f) {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                closeInformation();
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Vector2 v = new Vector2(0f, 0f);
                // Converts the cell's local origin, its bottom-left corner, to stage coordinates
                // for placing the balloon.
                Vector2 toGlobal = CharaQuestItem.this.localToStageCoordinates(v);
                showInformation(toGlobal.x, toGlobal.y + 40f, model.item);
            }
        });
    }

    private void showInformation(float x, float y, Item item) {
        balloon.show(x, y,
                item,
                RootStage.GAME_HEIGHT,
                RootStage.GAME_WIDTH,
                200f);
    }

    private void closeInformation() {
        balloon.close();
    }

    @Override
    public void dispose() {
        for (Disposable d : disposeItem) {
            d.dispose();
        }
    }

    /**
     * Only ever shrinks: a 200 by 100 image gives 140 / 200 = 0.7, while a 100 by 120 image keeps
     * scale 1. It compares against the width only, which equals the height here.
     */
    private float getFitScale(float imageWidth, float imageHeight) {
        final float max = Math.max(imageWidth, imageHeight);
        final float scale;
        if (max <= this.getWidth()) {
            scale = 1f;
        } else {
            scale = this.getWidth() / max;
        }
        return scale;
    }
}
