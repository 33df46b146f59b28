/*
 * Plays the "kirakira" sparkle once and then removes itself from its parent. init loads frames
 * kirakira 1 to 12 and repeats each twelve times into a 144-entry list. At 0.01 s per entry, each
 * source frame holds for 0.12 s and the whole run lasts 1.44 s. init must run before act.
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
 * キラキラエフェクト　(繰り返さない
 */
public class KiraKiraEffectObject extends AbstractComponent {
    private final RootStage rootStage;

    private Array<TextureAtlas.AtlasRegion> regions;
    private Animation<TextureAtlas.AtlasRegion> animation;
    private float time;
    private int index;
    private AtlasImage kirakiraAnime;

    private static final float SCALE = 1.5F;

    public KiraKiraEffectObject(RootStage rootStage) {
        this.rootStage = rootStage;
        this.regions = new Array<>();
        this.time = 0.0f;
    }

    @Override
    public void init() {
        // テクスチャアトラス取得
        final TextureAtlas effect = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
        for (int i = 1; i <= 12; i++) {
            // findRegion with an index returns null when no region of that name and index exists,
            // and that null is still added twelve times.
            TextureAtlas.AtlasRegion region = effect.findRegion("kirakira", i);
            mulAddRegion(region, 12);
        }

        // アニメーションを作っておく
        animation = new Animation<>(0.010f, regions, Animation.PlayMode.NORMAL);

        addActor(kirakiraAnime = new AtlasImage(regions.first()));
        kirakiraAnime.setOrigin(Align.bottomLeft);
        kirakiraAnime.setScale(SCALE / TextureAtlasConstants.EFFECT_SCALE);
        setSize(kirakiraAnime.getWidth() * kirakiraAnime.getScaleX(), kirakiraAnime.getHeight() * kirakiraAnime.getScaleY());

        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        time += delta;
        // Once time passes the last entry, at about 1.44 s, the actor removes itself. Until then
        // the region changes only when the key frame index changes.
        if (animation.isAnimationFinished(time)) {
            remove();
        } else if (index != animation.getKeyFrameIndex(time)) {
            index = animation.getKeyFrameIndex(time);
            kirakiraAnime.updateAtlasRegion(regions.get(index));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Repeating one region num times stretches how long that frame is shown without changing the
     * per-entry duration.
     */
    private void mulAddRegion(TextureAtlas.AtlasRegion region, int num) {
        for (int i = 1; i <= num; i++) {
            regions.add(region);
        }
    }
}
