/*
 * Plays the "flare" frames from the effect atlas once, at 0.12 seconds per frame in NORMAL mode.
 * init shows the first frame at a scale that offsets EFFECT_SCALE. Each act call adds the frame
 * delta to time, swaps the image's region when the key frame index changes, and removes the actor
 * from its parent once the animation ends. The effect never takes touch input.
 */
package com.quatera.moo.component.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.RootStage;

public class FlareEffectObject extends AbstractComponent {
    private final RootStage rootStage;

    private AtlasImage currentImage;
    private Array<TextureAtlas.AtlasRegion> regions;
    private Animation<TextureAtlas.AtlasRegion> animation;

    /**
     * Seconds since the animation started, accumulated only in act.
     */
    private float time;
    private static final float SCALE = 1f;
    /**
     * Index of the frame currently shown. Its default of 0 matches regions.first(), which init
     * displays.
     */
    private int index;

    public FlareEffectObject(final RootStage rootStage) {
        this.rootStage = rootStage;
        time = 0f;
    }

    @Override
    public void init() {
        final TextureAtlas effectAtlas = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
        regions = effectAtlas.findRegions("flare");
        this.animation = new Animation<>(0.12f, regions, Animation.PlayMode.NORMAL);

        currentImage = new AtlasImage(regions.first());
        addActor(currentImage);
        currentImage.setOrigin(Align.bottomLeft);
        // Dividing by EFFECT_SCALE undoes the atlas scale. For example, an EFFECT_SCALE of 2 gives
        // 0.5.
        currentImage.setScale(SCALE / TextureAtlasConstants.EFFECT_SCALE);

        // The size uses the scaled dimensions, since setScale leaves width and height unchanged,
        // so the centered origin sits at the middle of what is drawn.
        this.setSize(currentImage.getWidth() * currentImage.getScaleX(), currentImage.getHeight() * currentImage.getScaleY());
        setOrigin(Align.center);

        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        time += delta;
        // With N frames, the animation counts as finished once time reaches N * 0.12. With 5
        // frames that is 0.6 seconds, and the actor removes itself on that tick.
        if (this.animation.isAnimationFinished(time)) {
            remove();
        } else if (index != this.animation.getKeyFrameIndex(time)) {
            index = this.animation.getKeyFrameIndex(time);
            currentImage.updateAtlasRegion(regions.get(index));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
