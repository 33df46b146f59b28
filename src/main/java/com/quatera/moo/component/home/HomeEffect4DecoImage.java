/*
 * Shows a home decoration image that plays a character animation over itself on a tap. It uses up
 * to five layers drawn from the deco and character atlases, and the character layer is shifted,
 * scaled and faded in and out. For each link record of the home, setupImage builds an unflipped
 * and a flipped set of layer animations plus the character layer's slot and offsets, all keyed by
 * link id. setState picks the link and starts a repeating action that calls refresh, which copies
 * key frames into the layers array. draw then paints the slots from last to first, and the action
 * ends the tap half a second after the animation's duration.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink2;
import com.quatera.moo.entity.staticdata.AnimationLink2Holder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.framework.Logger;

public class HomeEffect4DecoImage extends HomeDecoImage implements HomeEffect4Interface {

    private final TextureAtlas charaAtlas;
    private final TextureAtlas decoAtlas;
    /**
     * Maps a link id to its five-slot animation array; animeFlipMap uses the flipped character
     * layer where the link has one.
     */
    IntMap<Animation<TextureAtlas.AtlasSprite>[]> animeMap = new IntMap<>();
    IntMap<Animation<TextureAtlas.AtlasSprite>[]> animeFlipMap = new IntMap<>();
    /**
     * Maps a link id to {character slot, x offset, y offset}.
     */
    IntMap<int[]> offsetPositionMap = new IntMap<>();
    Array<AnimationLink2> links;
    float stateTime;
    TextureAtlas.AtlasSprite defaultImage;

    public HomeEffect4DecoImage(final AssetManager assetManager, Home home) {
        super(assetManager, home);
        this.charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        this.decoAtlas = assetManager.get(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
    }

    private int state;//0:normal 1:tap中
    private Action currentAction;

    @Override
    public void setupImage() {

        final String key = "h" + home.id;
        final TextureAtlas.AtlasRegion region = decoAtlas.findRegion(key);
        if (region != null) {
            final TextureAtlas.AtlasSprite sprite = new TextureAtlas.AtlasSprite(region);
            defaultImage = layers[0] = sprite;
            setSize(sprite.getWidth(), sprite.getHeight());
            // Origin x comes from the sprite and origin y is 0, so scaling keeps the bottom edge
            // in place.
            setOrigin(sprite.getOriginX(), 0);
        }
        setScale(BASE_SCALE);

        links = AnimationLink2Holder.INSTANCE.getCharas(home.id);

        // Any runtime failure while building the animations is rethrown with the home id added to
        // its message.
        try {
            makeAnime(animeMap, false);
            makeAnime(animeFlipMap, true);
        } catch (RuntimeException e) {
            throw new RuntimeException("home_id=" + home.id, e);
        }

    }

    /**
     * Fills the given map for each link; both calls also write the same entries into
     * offsetPositionMap.
     */
    private void makeAnime(IntMap<Animation<TextureAtlas.AtlasSprite>[]> renderer, boolean isFlip) {
        if (links == null) return;

        for (AnimationLink2 animationLink2 : links) {
            final Array<String[]> all = new Array<>();
            all.add(animationLink2.layer1);
            all.add(animationLink2.layer2);
            all.add(animationLink2.layer3);
            all.add(animationLink2.layer4);

            // A chara_priority p above 0 inserts the character layer at list position p-1 and
            // moves the later deco layers down one, which is why a link can have five layers; 0
            // adds no character layer.
            if (animationLink2.chara_priority > 0) {
                if (isFlip) {

                    if (animationLink2.chara_layer_flip != null) {
                        all.insert(animationLink2.chara_priority - 1, animationLink2.chara_layer_flip);
                    } else {
                        all.insert(animationLink2.chara_priority - 1, animationLink2.chara_layer);
                    }
                } else {
                    all.insert(animationLink2.chara_priority - 1, animationLink2.chara_layer);
                }
            }

            // Counted after the insertion, so with priority 1 the character layer's length sets
            // the frame count.
            final int frameCount = all.first().length * animationLink2.loop_num;
            final Animation<TextureAtlas.AtlasSprite>[] animes = new Animation[5];

            int layerIndex = 0;
            layer:
            for (String[] frameList : all) {
                final Array<TextureAtlas.AtlasSprite> sprites = new Array<>();

                // An empty or absent layer still uses up its slot and leaves it null, so slot
                // indices keep the list positions that draw compares with chara_priority - 1.
                if (frameList == null || frameList.length == 0) {
                    layerIndex++;
                    continue layer;
                }

                int frame_number = 0;
                frames:
                while (true) {
                    // loop_num文ループする
                    for (String name : frameList) {
                        // The finally block counts every name, null or missing ones included, and
                        // stops the cycle at frameCount; e.g. 4 names with frameCount 6 give names
                        // 0,1,2,3,0,1.
                        try {
                            if (name == null) {
                                sprites.add(null);
                                continue;
                            }

                            final TextureAtlas.AtlasRegion region;
                            // A name starting with "c" is a character frame: the prefix is dropped
                            // and the rest is looked up in the character atlas.
                            if (name.startsWith("c")) {
                                region = charaAtlas.findRegion(name.substring(1));
                            } else {
                                region = decoAtlas.findRegion(name);
                            }


                            if (region == null) {
                                Logger.debug("[ERROR] texture not found /region=" + name);
                                sprites.add(null);
                                continue;
                            }

                            sprites.add(new TextureAtlas.AtlasSprite(region));

                        } finally {
                            frame_number++;
                            if (frame_number >= frameCount) {
                                break frames;
                            }
                        }
                    }
                }

                animes[layerIndex] = new Animation<>(animationLink2.anime_speed / 1000f, sprites,
                        Animation.PlayMode.NORMAL);
                layerIndex++;

            }

            renderer.put(animationLink2.id, animes);

            // Stored as the zero-based character slot, followed by the x and y offsets from
            // chara_position.
            final int[] pri_point = new int[]{animationLink2.chara_priority - 1, animationLink2.chara_position[0], animationLink2.chara_position[1]};
            offsetPositionMap.put(animationLink2.id, pri_point);

        }
    }

    @Override
    public void setState(int state, AnimationLink2 animationLink2, Runnable onFinish) {
        // A request for the state already set is ignored, and onFinish is not run for it.
        if (this.state == state) return;

        this.state = state;
        if (animationLink2 != null) {
            // currentLink must be set before refresh runs, because refresh reads its id.
            this.currentLink = animationLink2;
        } else {
            this.currentLink = null;
        }
        if (state == 0) {
            //終了
            if (currentAction != null) {
                removeAction(currentAction);
                currentAction = null;
            }

            //最初のレイヤー以外はnullにする
            layers[0] = defaultImage;
            layers[1] = layers[2] = layers[3] = layers[4] = null;
            onFinish.run();
        } else {
            // Starting a quarter second early gives draw its fade-in, with alpha rising from 0 at
            // -0.25 to 1 at 0, while refresh holds the first frame.
            stateTime = -0.25f;
            // Filling the layers now shows the first frames before the action first fires after
            // its delay.
            refresh();
            addAction(currentAction = createTapAction(onFinish));
            Logger.debug("tap anime start");
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        stateTime += delta;
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        final AnimationLink2 currentLink = this.currentLink;

        // With no link, id 0 is looked up; the offsets are read only in state 1.
        final int linkId = currentLink != null ? currentLink.id : 0;
        final int[] pri_point = offsetPositionMap.get(linkId);

        // Drawn from slot 4 down to slot 0, so lower slots paint on top.
        for (int i = layers.length - 1; i >= 0; i--) {
            if (layers[i] == null) continue;
            final TextureAtlas.AtlasSprite sprite = layers[i];
            // The colour is reset from the actor on every draw, which also undoes the alpha the
            // fade set on the previous draw.
            sprite.setColor(getColor());
            if (this.currentLink != null && i == this.currentLink.chara_priority - 1) {
                // Only the character slot gets the deco-to-character ratio on top of the actor's
                // scale.
                sprite.setScale(getScaleX() * TextureAtlasConstants.HOMEDECO_TO_CHAR_RATIO, getScaleY() * TextureAtlasConstants.HOMEDECO_TO_CHAR_RATIO);
            } else {
                sprite.setScale(getScaleX(), getScaleY());
            }
            sprite.setOrigin(getOriginX(), getOriginY());
            // Centres the sprite on the actor as getX() + (getWidth() - spriteWidth) / 2 * scaleX;
            // e.g. widths 100 and 60 at scale 0.5 give getX() + 10.
            float x = (getX() + getWidth() / 2f * sprite.getScaleX()) - sprite.getWidth() / 2f * sprite.getScaleX();
            float y = getY();


            //キャラのレイヤーは位置をずらして点滅させる
            if (state == 1) {
                if (i == pri_point[0]) {

                    if (isFlip) {
                        // The x offset is mirrored when the decoration is flipped.
                        x -= pri_point[1] * 0.70f * HOME_SCALE;//x_offset
                    } else {
                        x += pri_point[1] * 0.70f * HOME_SCALE;//x_offset
                    }
                    y += pri_point[2] * 0.7f * HOME_SCALE;//y_offset

                    //点滅アルファ処理
                    if (stateTime < 0) {
                        float alpha = 1f + stateTime * 4;
                        if (alpha < 0) alpha = 0;
                        sprite.setAlpha(alpha);
                    }

                    // Fade-out after an animation of duration T: alpha = 1 - (stateTime - T) * 4,
                    // which reaches 0 at T + 0.25, before the action ends the tap at T + 0.5.
                    if (stateTime > getAnimationTime(currentLink)) {
                        float alpha = 1 - (stateTime - getAnimationTime(currentLink)) * 4;
                        if (alpha < 0) alpha = 0;
                        if (alpha > 1) alpha = 1;
                        sprite.setAlpha(alpha);
                    }
                }
            }

            //反転用のキャラ画像がある場合はキャラのレイヤーを反転しない
            if (currentLink != null && currentLink.chara_layer_flip != null && currentLink.chara_layer_flip.length != 0) {
                if (i == currentLink.chara_priority - 1) {
                    sprite.setFlip(false, false);
                } else {
                    sprite.setFlip(isFlip, false);
                }
            } else {
                sprite.setFlip(isFlip, false);
            }
            sprite.setPosition(x, y);
            sprite.draw(batch, parentAlpha);
        }
    }

    private AnimationLink2 currentLink;

    private void refresh() {
        // Uses the flipped set only when the actor is flipped and the link has a non-empty flipped
        // character layer; otherwise it uses the unflipped set.
        final Animation<TextureAtlas.AtlasSprite>[] animes = isFlip ? (currentLink.chara_layer_flip != null && currentLink.chara_layer_flip.length > 0 ? animeFlipMap.get(currentLink.id) : animeMap.get(currentLink.id)) : animeMap.get(currentLink.id);

        for (int i = 0; i < 5; i++) {
            Animation<TextureAtlas.AtlasSprite> anime = animes[i];
            if (anime == null) {
                layers[i] = null;
            } else {
                // Negative time from the fade-in lead is clamped to 0, so the first frame shows
                // during the fade.
                float time = stateTime < 0 ? 0 : stateTime;
                final TextureRegion frame = anime.getKeyFrame(time);
                if (frame == null) {
                    layers[i] = null;
                } else {
                    layers[i] = (TextureAtlas.AtlasSprite) frame;
                }
            }
        }
    }

    @Override
    public float getAnimationTime(AnimationLink2 currentLink) {
        // All layers of a link share frameCount and anime_speed, so the duration of the first
        // filled slot stands for all of them. An empty layer leaves its slot null.
        for (Animation<TextureAtlas.AtlasSprite> anime : animeMap.get(currentLink.id)) {
            if (anime != null) return anime.getAnimationDuration();
        }
        return 0;
    }

    private Action createTapAction(final Runnable onFinish) {
        // Every 0.048 s, refreshes the layers and ends the tap at the animation duration plus 0.5
        // s; setState(0) clears the link and removes this action.
        return Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Once the link has been cleared, a pending run does nothing.
                if (currentLink == null) return;
                refresh();

                if (stateTime >= getAnimationTime(currentLink) + 0.5f) {
                    setState(0, null, onFinish);
                }
            }
        })));
    }
}
