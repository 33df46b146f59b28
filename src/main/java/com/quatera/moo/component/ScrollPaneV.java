/*
 * Builds a vertical-only scroll pane whose fixed-size knob is the common horizontal bar graphic
 * turned upright and drawn with a dark offset shadow. getAtlasImageArrows lazily builds and caches
 * two arrow actors, rotated upright, that bob up and down. Each arrow shows or hides itself from
 * the pane's vertical scroll percent on every act call. Placing the arrows on the stage is left to
 * the caller.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class ScrollPaneV extends ScrollPane {
    public ScrollPaneV(final RootStage root, Actor actor) {
        super(actor);
        this.root = root;
        // Only vertical scrolling is allowed, and the vertical bar sits at the right edge.
        this.setScrollingDisabled(true, false);
        this.setFadeScrollBars(true);
        this.setScrollBarPositions(true, true);
        this.setScrollbarsOnTop(true);
        this.setVariableSizeKnobs(false);
        this.setupFadeScrollBars(1, 0.2f);

        ScrollPaneStyle style = new ScrollPaneStyle();
        {
            TextureAtlas.AtlasRegion r = root.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_bar_scroll");
            sprite = new Sprite(r);
            // The atlas bar is horizontal, so it is turned a quarter turn and its width and height
            // are swapped; for example, a 100x20 region becomes a 15.4x77 knob.
            sprite.rotate90(true);
            sprite.setSize(r.getRegionHeight() * 0.77f, r.getRegionWidth() * 0.77f);
            style.vScrollKnob = new BaseDrawable() {
                @Override
                public float getMinHeight() {
                    return sprite.getHeight();
                }

                @Override
                public void draw(Batch batch, float x, float y, float width, float height) {
                    Color originalColor = batch.getColor();
                    Color c =  new Color(0.0f, 0.0f, 0.0f, 0.6f).mul(originalColor);
                    sprite.setColor(c);
                    sprite.setPosition(x + 3.0f, y - 2.0f);
                    sprite.draw(batch);
                    sprite.setColor(originalColor);
                    sprite.setPosition(x, y);
                    sprite.draw(batch);
                }
            };
        }
        this.setStyle(style);
    }
    private final RootStage root;
    private final Sprite sprite;
    private AtlasImage[] arrows2;
    public AtlasImage[] getAtlasImageArrows() {
        if(arrows2 != null) return arrows2;
        this.arrows2 = new AtlasImage[2];
        TextureAtlas atlas = root.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion arrow = atlas.findRegion("common_icon_scroll");
        this.arrows2[0] = new AtlasImage(arrow) {
            @Override
            public void act(float delta) {
                super.act(delta);
                float percentY = getScrollPercentY();
                // Element 0 hides when the vertical percent is 0, which is scrolled to the top, or
                // when it is NaN.
                if(percentY == 0 || Float.isNaN(percentY)) {
                    this.setVisible(false);
                }else{
                    this.setVisible(true);
                }
            }
            @Override
            public void draw(Batch batch, float alpha) {
                ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.55f, 2f, -2f);
                super.draw(batch, alpha);
            }
        };
        this.arrows2[0].setScale(0.8f);
        // Turns the horizontal arrow icon upright, and the bob below moves along Y to match.
        this.arrows2[0].setRotation(-90);
        this.arrows2[0].addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0, 8, 0.5f, Interpolation.pow2),
                Actions.moveBy(0, -8, 0.5f, Interpolation.pow2)
        )));

        {
            // Copies the region before flipping so element 0 and other users of the shared atlas
            // region stay unflipped; after the same -90 rotation the flipped copy points the
            // opposite way.
            TextureAtlas.AtlasRegion flipped = new TextureAtlas.AtlasRegion(arrow);
            flipped.flip(true, false);
            this.arrows2[1] = new AtlasImage(flipped) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    float percentY = getScrollPercentY();
                    // Element 1 hides at the bottom end (percent 1) or on NaN.
                    if(percentY == 1 || Float.isNaN(percentY)) {
                        this.setVisible(false);
                    }else{
                        this.setVisible(true);
                    }
                }
                @Override
                public void draw(Batch batch, float alpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.55f, 2f, -2f);
                    super.draw(batch, alpha);
                }
            };
        }
        this.arrows2[1].setScale(0.8f);
        this.arrows2[1].setRotation(-90);
        this.arrows2[1].addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0, -8, 0.5f, Interpolation.pow2),
                Actions.moveBy(0, 8, 0.5f, Interpolation.pow2)
        )));
        return arrows2;
    }
}
