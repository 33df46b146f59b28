/*
 * A home decoration that can play a one-shot tap animation built from up to four layered sprite
 * sequences, besides the normal animation of its superclass. setupImage looks up tap data for the
 * home's id and builds one animation per non-empty layer into tapAnimes. setState switches between
 * state 0 (normal action, callback run at once) and any other state (tap action). The tap action
 * copies each layer's current key frame into the inherited layers array every 0.05 s. When layer
 * 0's duration has passed, the action ends and setState(0) runs the callback.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink2;
import com.quatera.moo.entity.staticdata.AnimationLink2Holder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.framework.Logger;

public class HomeAnimationDecoEffect3Image extends HomeAnimationDecoImage implements HomeEffect3Interface {
    private Action currentAction;
    private int state;
    private final TextureAtlas decoAtlas;

    /**
     * makeAnime fills at most four slots, so slot 4 stays null and the tap action clears layers[4]
     * on every tick.
     */
    Animation<TextureAtlas.AtlasSprite>[] tapAnimes = new Animation[5];

    /**
     * The frame count every layer is stretched to: the first layer's length times loop_num.
     */
    int frameCount;
    TextureAtlas.AtlasSprite baseSprite = null;

    public HomeAnimationDecoEffect3Image(AssetManager assetManager, Home home) {
        super(assetManager, home);
        decoAtlas = assetManager.get(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
    }

    private Action createTapAction(final Runnable postComplete) {
        return Actions.forever(
                Actions.delay(0.05F,
                        Actions.run(new Runnable() {

                            @Override
                            public void run() {
                                // A null key frame, from a null name or a missing region, clears
                                // that layer instead of drawing a stale sprite.
                                for (int i = 0; i < 5; i++) {
                                    if (tapAnimes[i] == null) {
                                        layers[i] = null;
                                    } else {
                                        TextureAtlas.AtlasSprite region = tapAnimes[i].getKeyFrame(time);
                                        if (region == null) {
                                            layers[i] = null;
                                        } else {
                                            layers[i] = (TextureAtlas.AtlasSprite) region;
                                        }
                                    }
                                }
                                // This assumes slot 0 holds an animation, which needs setupImage
                                // to have found a tap link with a non-empty layer.
                                if (time >= tapAnimes[0].getAnimationDuration()) {
                                    // The action removes itself and clears currentAction before
                                    // setState(0), which then clears actions, restores the normal
                                    // action and runs postComplete.
                                    removeAction(currentAction);
                                    currentAction = null;
                                    setState(0, postComplete);
                                }

                            }
                        })));
    }

    @Override
    public void setupImage() {
        super.setupImage();
        AnimationLink2 link = AnimationLink2Holder.INSTANCE.findTap(home.id);
        // Without tap data, tapAnimes stays all null.
        if (link == null) {
            return;
        }
        makeAnime(link, tapAnimes);
    }

    @Override
    public void setState(int state, Runnable callback) {

        // A repeated state is ignored, and its callback is not run.
        if (this.state == state) {
            return;
        }
        this.state = state;
        // This drops whichever action is running, normal or tap, before the new one starts.
        clearActions();
        // State 0 runs the callback immediately. Any other state hands the callback to the tap
        // action, which runs it on completion.
        if (state == 0) {
            this.time = 0;
            addNormalAction();
            callback.run();
        } else {
            time = 0;
            addAction(currentAction = createTapAction(callback));
            Logger.debug("tap anime start");
        }
    }

    @Override
    public int getState() {
        return state;
    }

    private void makeAnime(AnimationLink2 link, Animation<TextureAtlas.AtlasSprite>[] anime) {
        final Array<String[]> layers = new Array<>();
        layers.add(link.layer1);
        layers.add(link.layer2);
        layers.add(link.layer3);
        layers.add(link.layer4);

        // layer1 must be non-null. For example, 4 names and loop_num 3 give 12 frames.
        frameCount = layers.first().length * link.loop_num;

        int layerNumber = 0;
        for (final String[] frameNames : layers) {
            final Array<TextureAtlas.AtlasSprite> sprites = new Array<>();

            // Empty layers are skipped without advancing layerNumber, so an empty layer2 shifts
            // layer3 into slot 1.
            if (frameNames.length > 0) {
                // Each layer cycles its names until frameCount entries exist. With frameCount 12,
                // a 5-name layer yields names 1–5, 1–5, 1–2. The check runs after adding, so a
                // frameCount of 0 still gives one entry.
                int frame = 0;
                // repeat the layer's frames until frameCount frames have been added
                frames:
                while (true) {
                    for (String frameName : frameNames) {
                        try {

                            if (frameName == null) {
                                sprites.add(null);
                                frame++;
                                if (frame < frameCount) {
                                    continue;
                                } else {
                                    break frames;
                                }
                            }

                            TextureAtlas.AtlasRegion atlasRegion = decoAtlas.findRegion(frameName);
                            if (atlasRegion == null) {
                                Logger.debug("[ERROR] texture not found /region=" + frameName);
                                sprites.add(null);
                                frame++;
                                if (frame < frameCount) {
                                    continue;
                                } else {
                                    break frames;
                                }
                            }
                            TextureAtlas.AtlasSprite sprite = new TextureAtlas.AtlasSprite(atlasRegion);
                            sprites.add(sprite);

                            frame++;
                            if (frame < frameCount) {
                                continue;
                            } else {
                                break frames;
                            }
                        } catch (Throwable e) {
                            frame++;
                            if (frame < frameCount) {
                                throw e;
                            } else {
                                break frames;
                            }
                        }
                    }
                }
                // anime_speed is milliseconds per frame, so 100 becomes 0.1 s. NORMAL mode holds
                // the last frame once time passes the end.
                anime[layerNumber] = new Animation<>(link.anime_speed / 1000F, sprites, Animation.PlayMode.NORMAL);
                layerNumber++;
            }
        }
    }
}
