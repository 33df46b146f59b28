/*
 * Plays the looping halo animation from the effect atlas as one non-touchable image, swapping the
 * shown region as time passes. init must run before act, because act reads the animation, the
 * regions and the image that init creates.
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

/**
 * 後光エフェクト
 */
public class HaloEffectObject extends AbstractComponent {
    private Array<TextureAtlas.AtlasRegion> regions;
    private Animation<TextureAtlas.AtlasRegion> animation;
    private float time;
    private int index;

    private final RootStage rootStage;
    private AtlasImage currentImage;

    private static final float SCALE = 2F;

    public HaloEffectObject(RootStage rootStage) {
        this.rootStage = rootStage;
        time = 0.0f;
    }

    @Override
    public void init() {
        // テクスチャアトラス取得
        final TextureAtlas effect = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
        regions = effect.findRegions("halo");

        // アニメーションを作っておく
        animation = new Animation<>(0.100f, regions, Animation.PlayMode.LOOP);

        addActor(currentImage = new AtlasImage(regions.first()));
        currentImage.setOrigin(Align.bottomLeft);
        // The child scale is SCALE divided by EFFECT_SCALE. With a bottom-left origin the image
        // grows up and to the right from the group's corner.
        currentImage.setScale(SCALE / TextureAtlasConstants.EFFECT_SCALE);
        // The group size is the scaled image size, so the center origin set next lies at the
        // middle of the visible halo.
        setSize(currentImage.getWidth() * currentImage.getScaleX(), currentImage.getHeight() * currentImage.getScaleY());

        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        time += delta;
        // The region is swapped only when the key frame index changes. At 0.1 s per frame, time
        // 0.35 gives index 3, and LOOP wraps back to 0 after the last region. index starts at 0,
        // matching the region init shows first.
        if (index != animation.getKeyFrameIndex(time)) {
            index = animation.getKeyFrameIndex(time);
            currentImage.updateAtlasRegion(regions.get(index));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
