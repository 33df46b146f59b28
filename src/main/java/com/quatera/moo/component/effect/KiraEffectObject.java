/*
 * Plays the looping "kira" sparkle as a single non-touchable image. init wraps each region named
 * "kira" in an AtlasSprite, builds a looping animation at 0.15 s per frame and shows the first
 * sprite. act then switches sprites whenever the accumulated time selects a new frame.
 */
package com.quatera.moo.component.effect;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;

/**
 * キラ☆キラ　エフェクト　（繰り返し
 * ひとつのSpriteでこのEffectが完結するやつ
 */
public class KiraEffectObject extends AbstractComponent {
    private final AssetManager assetManager;

    private Animation<TextureAtlas.AtlasSprite> animation;
    private float time;
    private int index;
    private Array<TextureAtlas.AtlasSprite> sprites = new Array<>();
    private AtlasImage kiraAnime;

    public KiraEffectObject(AssetManager assetManager) {
        this.assetManager = assetManager;
        this.time = 0.0f;
    }

    @Override
    public void init() {
        // テクスチャアトラス取得
        final TextureAtlas effect = assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
        // If the atlas holds no "kira" regions, sprites stays empty and sprites.first() below
        // throws.
        for (final TextureAtlas.AtlasRegion ar : effect.findRegions("kira")) {
            final TextureAtlas.AtlasSprite s = new TextureAtlas.AtlasSprite(ar);
            sprites.add(s);
        }

        // アニメーションを作っておく
        animation = new Animation<>(0.15f, sprites, Animation.PlayMode.LOOP);

        addActor(kiraAnime = new AtlasImage(sprites.first()));
        kiraAnime.setOrigin(Align.bottomLeft);
        kiraAnime.setScale(0.8F / TextureAtlasConstants.EFFECT_SCALE);
        // The child's size is set to its scaled size and then copied to the group. The group's
        // center origin and bounds therefore use the enlarged dimensions.
        kiraAnime.setSize(kiraAnime.getWidth() * kiraAnime.getScaleX(), kiraAnime.getHeight() * kiraAnime.getScaleY());
        setSize(kiraAnime.getWidth(), kiraAnime.getHeight());

        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        time += delta;
        // With 0.15 s frames, time 0.5 gives frame 3. LOOP restarts the index after the last
        // sprite, and a sprite is replaced only when the index changes.
        if (index != animation.getKeyFrameIndex(time)) {
            index = animation.getKeyFrameIndex(time);
            kiraAnime.updateAtlasSprite(sprites.get(index));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
