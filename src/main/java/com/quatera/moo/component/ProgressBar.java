/*
 * Draws a horizontal fill bar that shows only a left-hand part of its fill image, in proportion to
 * a progress value clamped to 0..1. init stacks three images from the loading atlas: a track, the
 * fill and a framed base with a drop shadow on top. The base's size becomes this component's size.
 * update changes only the width of localRect. Each frame the fill's draw turns that rectangle into
 * a screen scissor, so the clip follows both the progress and the fill's position.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class ProgressBar extends AbstractComponent {
    protected final RootStage rootStage;
    protected float startProgress = 0f;
    /**
     * Receives the screen-space version of localRect from calculateScissors on every draw.
     */
    protected final Rectangle scissor = new Rectangle();
    /**
     * The visible part of the fill, in this group's coordinates; only its width carries the
     * progress.
     */
    protected final Rectangle localRect = new Rectangle();

    protected final AtlasImage bar = new AtlasImage(0, 0) {
        @Override
        protected void sizeChanged() {
            super.sizeChanged();
            // A resize resets the clip to the full fill width, so any partial progress is lost
            // until the next update.
            localRect.setSize(getWidth(), getHeight());
            scissor.setSize(getWidth(), getHeight());
        }

        @Override
        protected void positionChanged() {
            super.positionChanged();
            localRect.setPosition(getX(), getY());
            scissor.setPosition(getX(), getY());
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Flushing first keeps sprites batched earlier from being clipped. The second flush
            // sends the fill's vertices while the scissor is still active.
            batch.flush();
            rootStage.calculateScissors(localRect, scissor);
            // pushScissors returns false for an empty area, so at progress 0 the fill is not drawn
            // at all.
            if (ScissorStack.pushScissors(scissor)) {
                super.draw(batch, parentAlpha);
                batch.flush();
                ScissorStack.popScissors();
            }
        }
    };

    public ProgressBar(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    public ProgressBar(RootStage rootStage, float progress) {
        this.rootStage = rootStage;
        this.startProgress = MathUtils.clamp(progress, 0f, 1f);
    }

    @Override
    public void init() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/loading.txt", TextureAtlas.class);
        final AtlasImage base = new AtlasImage(atlas.findRegion("add_bar_base")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -4f);
                super.draw(batch, parentAlpha);
            }
        };
        this.setSize(base.getWidth(), base.getHeight());

        AtlasImage barBase = new AtlasImage(atlas.findRegion("add_bar", 2));
        this.addActor(barBase);
        PositionUtil.setCenter(barBase, 0f, 0f);

        bar.updateAtlasRegion(atlas.findRegion("add_bar", 1));
        this.addActor(bar);
        // Runs after the region is assigned so the starting width uses the real fill image width.
        localRect.setSize(bar.getWidth() * startProgress, bar.getHeight());
        PositionUtil.setCenter(bar, 0f, 0f);


        this.addActor(base);
        PositionUtil.setCenter(base, 0f, 0f);
    }

    public void update(float progress) {
        final float progressF = MathUtils.clamp(progress, 0f, 1f);
        // Example: a fill 200 wide with progress 0.4 gives an 80-wide clip from the fill's left
        // edge; 1.5 clamps to 1 and shows all 200.
        final float localWidth = bar.getWidth() * progressF;
        localRect.setWidth(localWidth);
    }

    public void setBarColor(Color c) {
        bar.setColor(c);
    }
}
