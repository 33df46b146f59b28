/*
 * Builds a horizontal-only scroll pane whose fixed-size knob comes from the common atlas and is
 * drawn with a dark offset shadow. It also supplies a pair of bobbing arrow actors that hint at
 * more content to the left or right. Each arrow reads the pane's horizontal scroll percent on
 * every act call and hides itself at its own end, so it needs no outside updates once added. The
 * arrow pairs are built lazily on first request and cached, and addArrows puts the cached pair
 * into the pane's parent. replaceTo swaps another pane into the same place in the parent and moves
 * the arrow hints over to it.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class ScrollPaneH extends ScrollPane {
    /**
     * Cache for the deprecated Image-based arrows; stays null until getArrows first runs and is
     * kept apart from arrows2.
     */
    private Image[] arrows;
    public ScrollPaneH(final RootStage root, Actor actor) {
        super(actor);
        this.root = root;
        // Only horizontal scrolling is allowed; with bottom set to false the horizontal bar sits
        // along the top edge.
        this.setScrollingDisabled(false, true);
        this.setFadeScrollBars(true);
        this.setScrollBarPositions(false, true);
        this.setScrollbarsOnTop(true);
        // With fixed-size knobs the knob takes its drawable's minimum width, so getMinWidth below
        // pins the knob to the sprite width.
        this.setVariableSizeKnobs(false);
        this.setupFadeScrollBars(1, 0.2f);

        ScrollPaneStyle style = new ScrollPaneStyle();
        {
            TextureAtlas.AtlasRegion r = root.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_bar_scroll");
            sprite = new Sprite(r);
            // Scales the bar graphic to 77% of its atlas size; for example, a 100x20 region
            // becomes a 77x15.4 knob.
            sprite.setSize(r.getRegionWidth() * 0.77f, r.getRegionHeight() * 0.77f);
            style.hScrollKnob = new BaseDrawable() {
                @Override
                public float getMinWidth() {
                    return sprite.getWidth();
                }

                @Override
                public void draw(Batch batch, float x, float y, float width, float height) {
                    Color originalColor = batch.getColor();
                    Color c =  new Color(0.0f, 0.0f, 0.0f, 0.6f).mul(originalColor);
                    sprite.setColor(c);
                    sprite.setPosition(x + 3.0f, y - 2.0f);
                    sprite.draw(batch);
                    // Restores the batch color as the sprite tint so the second pass is not drawn
                    // dark.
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

    /**
     * Builds and caches, once, a pair of Image arrows shrunk to 80% through setSize rather than
     * scale; addArrows uses the other pair, not this one.
     */
    @Deprecated
    public Image[] getArrows() {
        if(arrows != null) return arrows;
        this.arrows = new Image[2];
        TextureAtlas atlas = root.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion arrow = atlas.findRegion("common_icon_scroll");
        this.arrows[0] = new Image(arrow) {
            @Override
            public void act(float delta) {
                super.act(delta);
                float percentX = getScrollPercentX();
                // Element 0 hides at the left end (percent 0) and whenever the percent is NaN, so
                // it shows only while content lies off to the left.
                if(percentX == 0 || Float.isNaN(percentX)) {
                    this.setVisible(false);
                }else{
                    this.setVisible(true);
                }
            }
            @Override
            public void draw(Batch batch, float alpha) {
                ShadowUtils.drawShadow(this, batch, alpha, 0.55f, 2f, -2f);
                super.draw(batch, alpha);
            }
        };
        this.arrows[0].setSize(this.arrows[0].getWidth() * 0.8f, this.arrows[0].getHeight() * 0.8f);
        // Bobs 8 units right and back, 0.5 seconds each way, so one loop takes a second; relative
        // moves keep the motion centred on wherever the arrow is placed.
        this.arrows[0].addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(8, 0, 0.5f, Interpolation.pow2),
                Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2)
        )));

        {
            // Flips a copy of the region, because flipping the atlas's own region would also
            // mirror element 0 and every other user of that region.
            TextureAtlas.AtlasRegion flipped = new TextureAtlas.AtlasRegion(arrow);
            flipped.flip(true, false);
            this.arrows[1] = new Image(flipped) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    float percentX = getScrollPercentX();
                    // Element 1 hides at the right end (percent 1) or on NaN.
                    if(percentX == 1 || Float.isNaN(percentX)) {
                        this.setVisible(false);
                    }else{
                        this.setVisible(true);
                    }
                }
                @Override
                public void draw(Batch batch, float alpha) {
                    ShadowUtils.drawShadow(this, batch, alpha, 0.55f, 2f, -2f);
                    super.draw(batch, alpha);
                }
            };
        }
        this.arrows[1].setSize(this.arrows[1].getWidth() * 0.8f, this.arrows[1].getHeight() * 0.8f);
        this.arrows[1].addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2),
                Actions.moveBy(8, 0, 0.5f, Interpolation.pow2)
        )));
        return arrows;
    }

    public AtlasImage[] getAtlasImageArrows() {
        // Returns the cached pair when present, so addArrows and removeArrows always act on the
        // same two actors.
        if(arrows2 != null) return arrows2;
        this.arrows2 = new AtlasImage[2];
        TextureAtlas atlas = root.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion arrow = atlas.findRegion("common_icon_scroll");
        this.arrows2[0] = new AtlasImage(arrow) {
            @Override
            public void act(float delta) {
                super.act(delta);
                float percentX = getScrollPercentX();
                if(percentX == 0 || Float.isNaN(percentX)) {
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
        this.arrows2[0].addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(8, 0, 0.5f, Interpolation.pow2),
                Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2)
        )));

        {
            TextureAtlas.AtlasRegion flipped = new TextureAtlas.AtlasRegion(arrow);
            flipped.flip(true, false);
            this.arrows2[1] = new AtlasImage(flipped) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    float percentX = getScrollPercentX();
                    if(percentX == 1 || Float.isNaN(percentX)) {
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
        this.arrows2[1].addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2),
                Actions.moveBy(8, 0, 0.5f, Interpolation.pow2)
        )));
        return arrows2;
    }

    public void addArrows() {
        // The arrows go into the parent rather than the pane so they stay put while the content
        // scrolls; the pane must already be in a group, since the parent is dereferenced.
        Group group = getParent();
        AtlasImage[] arrows2 = getAtlasImageArrows();
        group.addActor(arrows2[0]);
        group.addActor(arrows2[1]);
        // Element 0, which hides at the left end, is anchored left with offset 5; element 1, which
        // hides at the right end, is anchored right with offset -5.
        PositionUtil.setAnchor(arrows2[0], Align.left, 5, 0);
        PositionUtil.setAnchor(arrows2[1], Align.right, -5, 0);
    }

    public void removeArrows() {
        // Goes through the lazy getter, so calling this before addArrows first creates the pair;
        // remove on an actor without a parent leaves it as it is.
        AtlasImage[] arrows2 = getAtlasImageArrows();
        arrows2[0].remove();
        arrows2[1].remove();
    }

    /**
     * The steps run in a set order. The arrows come off this pane first. newOne is then inserted
     * before this pane while this pane is still in the parent, so newOne takes its place in draw
     * order. Only then is this pane removed and the arrows added back on newOne, whose parent is
     * now set. Returns newOne so the caller can keep the new reference.
     */
    public ScrollPaneH replaceTo(ScrollPaneH newOne) {
        removeArrows();
        getParent().addActorBefore(this, newOne);
        this.remove();
        newOne.addArrows();
        return newOne;
    }
}
