/*
 * Draws one square decoration as a scene2d actor, or a lock background and board when no shop
 * entry is set. setSquareShop builds layered frame animations for scenes 0 to 2 from the static
 * link tables. start picks a scene, adds character animations for a random group filtered by the
 * caller's ids, and sorts all layers. A repeating action calls refreshSprites every 0.05 s to pick
 * each layer's current frame; when a non-looping scene's first layer ends, it runs the success
 * callback once and returns to scene 0. act advances the shared clock, and draw applies fades and
 * scale.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.SquareAnimationLink;
import com.quatera.moo.entity.staticdata.SquareAnimationLinkHolder;
import com.quatera.moo.entity.staticdata.SquareCharaLink;
import com.quatera.moo.entity.staticdata.SquareCharaLinkHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.framework.Logger;

public class SquareDecoImage extends Actor {
    private static final String LOCK_IMAGE_KEY = "s101-1-11";
    private static final String LOCK_BOARD_KEY = "lock_square";
    private final AssetManager assetManager;
    private final TextureAtlas sdecoAtlas, charaAtlas, decoAtlas;
    private final Array<SquareSprite> currentLayers = new Array<>(SquareSprite.class);
    private final Array<SortAnimation> currentAnimation = new Array<>(SortAnimation.class);
    private final IntArray linkCharaIds = new IntArray();
    /**
     * Applied to every sprite, on top of the actor's own scale, in both draw paths.
     */
    private float innerScale = 6f / TextureAtlasConstants.SCALE;
    private int currentGroup;
    private TextureAtlas.AtlasSprite lockBg, lockBoard;
    private SquareShop squareShop;
    /**
     * The scene being played: 0 is the resting scene, while 1 and 2 fade their character layers in
     * and out and end back in scene 0.
     */
    private int scene;
    private SortAnimation[] scene0AnimationData;
    /**
     * Layer-1 animation of each scene, kept so refreshSprites can test whether a non-looping scene
     * has finished.
     */
    private SortAnimation scene0Layer1;
    private SortAnimation[] scene1AnimationData;
    private SortAnimation scene1Layer1;
    private SortAnimation[] scene2AnimationData;
    private SortAnimation scene2Layer1;
    /**
     * Seconds since the current scene started; start sets it to -0.5 for scenes 1 and 2, which
     * gives half a second of fully transparent characters before the fade-in.
     */
    private float time;
    /**
     * Zero means the fade-out has not been scheduled yet; act sets it once per scene.
     */
    private float fadeOutStartTime;
    /**
     * Run once when a non-looping scene's first layer finishes, then cleared.
     */
    private Runnable onSuccess;
    public SquareDecoImage(AssetManager assetManager) {
        this.assetManager = assetManager;
        setSize(720, 720);
        setOrigin(Align.bottom);
        sdecoAtlas = assetManager.get(TextureAtlasConstants.SQUARE_DECO, TextureAtlas.class);
        charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
        lockBg = new TextureAtlas.AtlasSprite(sdecoAtlas.findRegion(LOCK_IMAGE_KEY));
        lockBoard = new TextureAtlas.AtlasSprite(sdecoAtlas.findRegion(LOCK_BOARD_KEY));
        // With a null shop the animation arrays stay null, so start leaves currentAnimation empty
        // and draw shows the lock images.
        setSquareShop(null);
        // Frames are picked on this 0.05 s timer rather than on every draw; actions run inside
        // super.act, after time has been advanced.
        addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                refreshSprites();
            }
        }), Actions.delay(0.05f))));
    }

    @Override
    public void act(float delta) {
        time += delta;
        // Schedules the fade-out half a second before layer 1 ends. Example: with a 3 s layer 1,
        // once time passes 2.5, fadeOutStartTime becomes 2.5, and the isZero test keeps it from
        // being set again.
        if (scene > 0 && MathUtils.isZero(fadeOutStartTime)) {
            final float t = getAnimeTime(scene);
            if (time > t - 0.5f) {
                fadeOutStartTime = t - 0.5f;
            }
        }
        super.act(delta);
    }

    public void setSquareShop(SquareShop squareShop) {
        this.squareShop = squareShop;
        if (squareShop == null) {
            start(0, null, null);
        } else {
            Logger.debug("set s_deco:id=" + squareShop.id);
            SquareAnimationLink scene0Link = SquareAnimationLinkHolder.INSTANCE.findByScene(squareShop.id, 0);
            SquareAnimationLink scene1Link = SquareAnimationLinkHolder.INSTANCE.findByScene(squareShop.id, 1);
            SquareAnimationLink scene2Link = SquareAnimationLinkHolder.INSTANCE.findByScene(squareShop.id, 2);
            scene0AnimationData = createAnimationData(scene0Link);
            scene1AnimationData = createAnimationData(scene1Link);
            scene2AnimationData = createAnimationData(scene2Link);
            start(0, null, null);
        }
    }

    /**
     * A scene lasts as long as its first layer (frame count times frame time); a scene with no
     * layers lasts 0.
     */
    public float getAnimeTime(int scene) {
        SortAnimation[] animes;
        switch (scene) {
            case 1:
                animes = scene1AnimationData;
                break;
            case 2:
                animes = scene2AnimationData;
                break;
            case 0:
            default:
                animes = scene0AnimationData;
        }
        if (animes.length == 0) return 0f;
        return animes[0].anime.getAnimationDuration();
    }

    public IntArray start(int scene, IntArray canLinkCharaIds, Runnable onSuccess) {
        this.scene = scene;
        this.onSuccess = onSuccess;
        fadeOutStartTime = 0f;
        if (scene > 0) {
            IntMap<Array<SquareCharaLink>> groups = SquareCharaLinkHolder.INSTANCE.findBySceneId(squareShop.id, scene);
            Logger.debug(String.format("group random(%d～%d)", 1, groups.size));
            // MathUtils.random(int, int) includes both ends, so the pick ranges from 1 to the
            // number of groups.
            currentGroup = MathUtils.random(1, groups.size);
            time = -0.5f;
        } else {
            currentGroup = -1;
            time = 0f;
        }
        Logger.debug(String.format("animation scene=%d/group=%d", scene, currentGroup));
        // Rebuilt from scratch on each call: the scene's deco layers first, then one character
        // animation per linkable id.
        currentAnimation.clear();
        linkCharaIds.clear();
        SortAnimation[] animes;
        switch (scene) {
            case 1:
                animes = scene1AnimationData;
                break;
            case 2:
                animes = scene2AnimationData;
                break;
            case 0:
            default:
                animes = scene0AnimationData;
        }
        if (animes != null) {
            currentAnimation.addAll(animes);
        }

        // Only characters whose id appears in canLinkCharaIds are shown, each with one randomly
        // chosen variant. Their ids are collected in linkCharaIds, the array returned here, which
        // the next start call clears and refills.
        if (canLinkCharaIds != null) {
            final IntMap<Array<SortAnimation>> charas = createAnimationGroup(scene, currentGroup);
            for (IntMap.Entry<Array<SortAnimation>> animationArray : charas) {
                if (canLinkCharaIds.contains(animationArray.key)) {
                    final SortAnimation anime = animationArray.value.random();
                    currentAnimation.add(anime);
                    this.linkCharaIds.add(animationArray.key);
                }
            }
        }
        // Sorts ascending by sortValue; refreshSprites then reverses the frames, so lower values
        // are drawn last and end up on top. Example: a character with deco_layer_priority 1 and
        // chara_layer_priority 5 sorts at 10005, below layer 1's 19999, so it is drawn over layer
        // 1.
        currentAnimation.sort();
        // Refreshed at once so the first draw after start already shows the new scene's frames.
        refreshSprites();
        return linkCharaIds;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (squareShop == null) {
            drawEmptyDeco(batch, parentAlpha);
        } else {
            drawDecoObject(batch, parentAlpha);
        }
    }

    private void drawDecoObject(Batch batch, float parentAlpha) {
        final float r = getColor().r;
        final float g = getColor().g;
        final float b = getColor().b;
        final float a = getColor().a * parentAlpha;

        final float animeTime = getAnimeTime(scene);
        // Character alpha is 0 while time is negative. It then rises linearly over 0.5 s (time
        // 0.25 gives 0.5), and after fadeOutStartTime it falls back to 0 over 0.5 s. Deco layers
        // always use the actor alpha.
        float fadeIn = 0f;
        if (time < 0) {
            fadeIn = 0f;
        } else if (time < 0.5f) {
            fadeIn = time / 0.5f;
        } else {
            fadeIn = 1f;
            if (!MathUtils.isZero(fadeOutStartTime)) {
                fadeIn = MathUtils.clamp((0.5f - (time - fadeOutStartTime)) / 0.5f, 0f, 1f);
            }
        }
        for (SquareSprite sp : currentLayers) {
            if (sp.isChara) {
                sp.setColor(r, g, b, a * fadeIn);
            } else {
                sp.setColor(r, g, b, a);
            }
            // Sprites keep positions relative to the actor; the actor's position is added only for
            // this draw and then removed, so the stored offsets do not pile up.
            sp.setOrigin(0, 0);
            sp.setScale(innerScale * getScaleX(), innerScale * getScaleY());
            final float x = sp.getX();
            final float y = sp.getY();
            sp.setPosition(x + getX(), y + getY());
            sp.draw(batch);
            sp.setPosition(x, y);
        }
    }

    private SortAnimation[] createAnimationData(SquareAnimationLink sceneLink) {
        if (sceneLink == null) {
            return new SortAnimation[0];
        } else {
            // Values above 10 are divided by 1000 to give seconds per frame (100 gives 0.1 s);
            // anything else falls back to 0.15 s.
            float speed = 0.15f;
            if (sceneLink.anime_speed > 10) {
                speed = sceneLink.anime_speed / 1000f;
            }
            Array<SortAnimation> result = new Array<>(SortAnimation.class);
            final Array<String[]> linkLayer = createLinkLayer(sceneLink);
            int layerNo = 1;
            for (String[] layer : linkLayer) {
                Animation.PlayMode playMode = Animation.PlayMode.LOOP;
                // Only layer 1 can end. It plays once (NORMAL) when loop_num is 0 or more, and its
                // frame list is repeated loop_num times when loop_num is positive. Example: 4
                // keys, loop_num 3 and 0.1 s per frame give 12 frames and a 1.2 s scene. All other
                // layers loop.
                if (layerNo == 1 && sceneLink.loop_num >= 0) {
                    playMode = Animation.PlayMode.NORMAL;
                }
                Array<TextureAtlas.AtlasSprite> animeFrames = new Array<>(TextureAtlas.AtlasSprite.class);
                int loopCount = 1;
                if (layerNo == 1) {
                    if (sceneLink.loop_num > 0) {
                        loopCount = sceneLink.loop_num;
                    }
                }
                for (int i = 0; i < loopCount; i++) {
                    for (String key : layer) {
                        // Null keys and keys missing from the atlas add a null frame, which keeps
                        // the timing but draws nothing for that step.
                        if (key == null) {
                            animeFrames.add(null);
                        } else {
                            final TextureAtlas.AtlasRegion region = sdecoAtlas.findRegion(key);
                            if (region == null) {
                                animeFrames.add(null);
                            } else {
                                TextureAtlas.AtlasSprite sp = new SquareSprite(region, false);
                                animeFrames.add(sp);
                            }
                        }
                    }
                }
                SortAnimation data = new SortAnimation();
                data.anime = new Animation(speed, animeFrames, playMode);
                // Puts layer n at the top of the band that character values
                // deco_layer_priority*10000+chara_layer_priority fall into; for example, layer 2
                // is 29999.
                data.sortValue = layerNo * 10000 + 9999;
                result.add(data);
                // Remembered per scene so refreshSprites can detect the end of this scene.
                if (layerNo == 1) {
                    switch (sceneLink.scene_id) {
                        case 1:
                            scene1Layer1 = data;
                            break;
                        case 2:
                            scene2Layer1 = data;
                            break;
                        default:
                        case 0:
                            scene0Layer1 = data;
                    }
                }
                layerNo++;
            }

            return result.toArray(SortAnimation.class);
        }
    }

    private void drawEmptyDeco(Batch batch, float parentAlpha) {
        lockBg.setOrigin(0, 0);
        lockBg.setPosition(getX(), getY());
        lockBg.setScale(innerScale * getScaleX(), innerScale * getScaleY());
        lockBg.draw(batch, parentAlpha);

        lockBoard.setOrigin(0, 0);
        // Centers the board horizontally in the 720-wide actor, shifted 20 to the right and 240
        // above the bottom.
        lockBoard.setPosition(getX() + 360f - lockBoard.getWidth() * innerScale / 2f + 20f, getY() + 240f);
        lockBoard.setScale(innerScale * getScaleX(), innerScale * getScaleY());
        lockBoard.draw(batch, parentAlpha);
    }

    private Array<String[]> createLinkLayer(SquareAnimationLink sceneLink) {
        Array<String[]> result = new Array<>();
        String[][] links = {
                sceneLink.layer1, sceneLink.layer2, sceneLink.layer3, sceneLink.layer4, sceneLink.layer5,
                sceneLink.layer6, sceneLink.layer7, sceneLink.layer8, sceneLink.layer9, sceneLink.layer10,
                sceneLink.layer11, sceneLink.layer12, sceneLink.layer13, sceneLink.layer14, sceneLink.layer15,
                sceneLink.layer16, sceneLink.layer17, sceneLink.layer18, sceneLink.layer19, sceneLink.layer20,
        };
        for (String[] layer : links) {
            // Null and empty layer slots are skipped, so layer numbers in createAnimationData
            // count only the filled slots.
            if (layer == null) continue;
            if (layer.length <= 0) continue;
            result.add(layer);
        }
        return result;
    }

    private void refreshSprites() {
        if (currentAnimation.size > 0) {
            SortAnimation layer1;
            switch (scene) {
                default:
                case 0:
                    layer1 = scene0Layer1;
                    break;
                case 1:
                    layer1 = scene1Layer1;
                    break;
                case 2:
                    layer1 = scene2Layer1;
                    break;
            }
            // A finished layer 1 ends the scene: onSuccess runs and is cleared before start resets
            // to scene 0, so it fires only once. Looping scenes never take this path.
            if (layer1.anime.getPlayMode() == Animation.PlayMode.NORMAL &&
                    layer1.anime.isAnimationFinished(time)) {
                if (onSuccess != null) {
                    onSuccess.run();
                    onSuccess = null;
                }
                start(0, null, null);
                return;
            }
        }

        currentLayers.clear();
        float animeTime = time;
        // Negative time, during the delay before the fade-in, is clamped so the first frame is
        // shown.
        if (animeTime < 0) {
            animeTime = 0;
        }
        for (SortAnimation sortAnime : currentAnimation) {
            SquareSprite sp = (SquareSprite) sortAnime.anime.getKeyFrame(animeTime);
            if (sp != null) {
                currentLayers.add(sp);
            }
        }
        //レイヤー番号の大きい方から描画する
        currentLayers.reverse();
    }

    private IntMap<Array<SortAnimation>> createAnimationGroup(int sceneId, int groupId) {
        IntMap<Array<SortAnimation>> result = new IntMap<>();
        final SquareAnimationLink saLink = SquareAnimationLinkHolder.INSTANCE.findByScene(squareShop.id, scene);
        if (saLink == null) {
            result = new IntMap<>();
        } else {
            // Same 0.15 s fallback as createAnimationData, so the charas keep time with layer 1.
            float speed = 0.15f;
            if (saLink.anime_speed > 10) {
                speed = saLink.anime_speed / 1000f;
            }
            IntMap<Array<SquareCharaLink>> groups = SquareCharaLinkHolder.INSTANCE.findBySceneId(squareShop.id, sceneId);
            // An unknown group yields an empty array, so no characters are added.
            for (SquareCharaLink link : groups.get(groupId, new Array<SquareCharaLink>())) {
                SortAnimation sortAnime = new SortAnimation();
                sortAnime.sortValue = link.deco_layer_priority * 10000 + link.chara_layer_priority;
                Array<TextureRegion> frames = new Array<>();
                // Character frames are repeated as many times as layer 1's frames, and at least
                // once.
                for (int i = 0; i < Math.max(1, saLink.loop_num); i++) {
                    for (String key : link.chara_layer) {
                        if (key == null) {
                            frames.add(null);
                        } else {
                            final char pre = key.charAt(0);
                            TextureAtlas atlas;
                            // The first letter selects the atlas: 's' uses the square deco atlas
                            // with the full key, 'c' uses the character atlas with that letter
                            // dropped, and anything else uses the deco atlas with the full key.
                            switch (pre) {
                                case 's':
                                    atlas = sdecoAtlas;
                                    break;
                                case 'c':
                                    atlas = charaAtlas;
                                    key = key.substring(1);
                                    break;
                                default:
                                    atlas = decoAtlas;
                            }
                            final TextureAtlas.AtlasRegion region = atlas.findRegion(key);
                            if (region == null) {
                                frames.add(null);
                            } else {
                                SquareSprite sp = new SquareSprite(region, true);
                                // Centers the sprite on the actor's 720 width, then offsets it by
                                // the link position scaled by 0.6; y is measured from the actor's
                                // bottom.
                                final float x = getWidth() / 2f - sp.getWidth() / 2f * innerScale + link.chara_position[0] * 0.6f;
                                final float y = link.chara_position[1] * 0.6f;
                                sp.setPosition(x, y);
                                if (link.flip_flag == 1) {
                                    sp.setFlip(true, false);
                                }
                                frames.add(sp);
                            }
                        }
                    }
                }
                //アニメーション生成
                Animation anime = new Animation(speed, frames, Animation.PlayMode.LOOP);
                sortAnime.anime = anime;
                //結果マップへ格納
                Array<SortAnimation> current = result.get(link.chara_id);
                // A character can have several variants in one group; start later picks one of
                // them at random.
                if (current == null) {
                    current = new Array<>();
                }
                current.add(sortAnime);
                result.put(link.chara_id, current);
            }
        }
        return result;
    }

    public class SquareSprite extends TextureAtlas.AtlasSprite {
        /**
         * Only character sprites get the fade alpha in drawDecoObject.
         */
        public final boolean isChara;

        public SquareSprite(TextureAtlas.AtlasRegion region, boolean isChara) {
            super(region);
            this.isChara = isChara;
        }
    }

    private class SortAnimation implements Comparable<SortAnimation> {
        public Animation anime;
        public int sortValue;

        @Override
        public int compareTo(SortAnimation o) {
            // Orders by sortValue; equals and hashCode also use only sortValue, so two layers with
            // the same value count as equal.
            return sortValue - o.sortValue;
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj instanceof SortAnimation) {
                SortAnimation sortAnimation = (SortAnimation) obj;
                if (sortValue == sortAnimation.sortValue) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            return sortValue + 203;
        }
    }
}
