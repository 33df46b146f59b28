/*
 * Shows a home decoration as a single atlas image that plays a layered frame animation on a tap
 * and then returns to that image. setupImage loads the default sprite and builds one Animation per
 * non-empty layer from the home's tap link record. setState starts or ends the tap. While tapped,
 * a repeating action copies the current key frames into the shared layers array, and draw paints
 * them. act advances stateTime and the action reads it, so the animation only moves while the
 * stage acts on this actor.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink2;
import com.quatera.moo.entity.staticdata.AnimationLink2Holder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.framework.Logger;

public class HomeEffect3DecoImage extends HomeDecoImage implements HomeEffect3Interface {

    private final TextureAtlas decoAtlas;
    /**
     * Per-layer tap animations; a slot left null leaves its layer empty while tapped.
     */
    Animation<TextureRegion>[] animes = new Animation[5];
    AnimationLink2 animationLink2;
    float stateTime;
    /**
     * Frame total used for every layer: the first layer's name count times loop_num.
     */
    int frameCount;
    TextureAtlas.AtlasSprite defaultImage;

    public HomeEffect3DecoImage(final AssetManager assetManager, Home home) {
        super(assetManager, home);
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
            // The default sprite is kept so that state 0 can put it back in slot 0 after animation
            // frames have replaced it.
            defaultImage = layers[0] = sprite;
            setSize(sprite.getWidth(), sprite.getHeight());
            setOrigin(sprite.getOriginX(), sprite.getOriginY());

        } else {
            Logger.debug("not found key=" + key);
        }
        setScale(BASE_SCALE);

        // Uses Actor's alignment overload, which puts the origin at the bottom-left corner (0,0),
        // so scaling keeps that corner fixed.
        setOrigin(Align.bottom | Align.left);

        animationLink2 = AnimationLink2Holder.INSTANCE.findTap(home.id);

        if (animationLink2 != null) {
            final Array<String[]> keys = new Array<>();
            keys.add(animationLink2.layer1);
            keys.add(animationLink2.layer2);
            keys.add(animationLink2.layer3);
            keys.add(animationLink2.layer4);
            // Example: a first layer of 3 names with loop_num 2 gives 6 frames; a 4-name layer
            // then yields names 0,1,2,3,0,1.
            frameCount = keys.first().length * animationLink2.loop_num;

            int layerIndex = 0;
            layer:
            for (String[] frameList : keys) {
                final Array<TextureAtlas.AtlasSprite> sprites = new Array<>();

                if (frameList.length == 0) {
                    continue layer;
                }
                int frame_number = 0;
                frames:
                while (true) {

                    // loop_num文ループする
                    for (String name : frameList) {
                        try {
                            if (name == null) {
                                sprites.add(null);
                                continue;
                            }

                            final TextureAtlas.AtlasRegion region1 = decoAtlas.findRegion(name);

                            if (region1 == null) {
                                Logger.debug("[ERROR] texture not found /region=" + name);
                                sprites.add(null);
                                continue;
                            }

                            sprites.add(new TextureAtlas.AtlasSprite(region1));


                        } finally {
                            frame_number++;
                            if (frame_number >= frameCount) {
                                break frames;
                            }
                        }
                    }
                }

                // anime_speed is read as milliseconds per frame, so 100 gives 0.1 s per frame;
                // NORMAL mode holds the last frame once the time passes the end.
                animes[layerIndex] = new Animation<>(animationLink2.anime_speed / 1000f, sprites,
                        Animation.PlayMode.NORMAL);
                layerIndex++;

            }
        }
    }


    @Override
    public void setState(int state, Runnable onFinish) {
        // A request for the state already set is ignored, and onFinish is not run for it.
        if (this.state == state) return;

        this.state = state;
        if (state == 0) {
            //終了
            if (currentAction != null) {
                removeAction(currentAction);
            }

            //最初のレイヤー以外はnullにする
            layers[0] = defaultImage;
            layers[1] = layers[2] = layers[3] = layers[4] = null;
            // onFinish runs synchronously here, both for outside calls and when the tap action
            // ends itself.
            onFinish.run();
        } else {
            // Resetting to 0 makes key frame lookup start again from the first frame.
            stateTime = 0;
            addAction(currentAction = createTapAction(onFinish));

        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        // stateTime advances before the actions run, so the tap action reads this frame's time.
        stateTime += delta;
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // Slots are drawn in index order, so higher slots paint over lower ones; each sprite takes
        // the actor's scale, origin, colour, position and horizontal flip.
        for (TextureAtlas.AtlasSprite sprite : layers) {
            if (sprite == null) continue;
            sprite.setScale(getScaleX(), getScaleY());
            sprite.setOrigin(getOriginX(), getOriginY());
            sprite.setColor(getColor());
            sprite.setPosition(getX(), getY());
            sprite.setFlip(isFlip, false);
            sprite.draw(batch, parentAlpha);
        }
    }

    private Action createTapAction(final Runnable onFinish) {
        if (animationLink2 == null) {
            Logger.debug("[error] not found animation_link2/id=" + home.id);
            // With no link record, the tap ends after a short delay by returning to state 0, which
            // also runs onFinish.
            return Actions.delay(0.1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    removeAction(currentAction);
                    currentAction = null;
                    setState(0, onFinish);
                }
            }));
        } else {
            // Every 0.048 s, copies each layer's current key frame into its slot; the cast holds
            // because the animations were built from AtlasSprite arrays.
            return Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 5; i++) {
                        if (animes[i] == null) {
                            layers[i] = null;
                        } else {
                            final TextureRegion frame = animes[i].getKeyFrame(stateTime);
                            if (frame == null) {
                                layers[i] = null;
                            } else {
                                layers[i] = (TextureAtlas.AtlasSprite) frame;
                            }
                        }
                    }
                    // Ends the tap once stateTime covers every frame, e.g. 6 frames at 100 ms end
                    // at 0.6 s; setState(0) then puts the default image back.
                    if (stateTime >= frameCount * animationLink2.anime_speed / 1000f) {
                        removeAction(currentAction);
                        currentAction = null;
                        setState(0, onFinish);
                    }
                }
            })));
        }
    }
}
