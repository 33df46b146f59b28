/*
 * Renders a layered, animated decoration whose look depends on an integer state set through
 * setState. setupImage has to run first: it loads a disabled image and up to two default images,
 * builds looping per-layer animations for the active phase, and builds one-shot start-phase
 * animations with an extra chara layer inserted among them. setState picks which sprites fill the
 * shared layers array, and act advances stateTime. A repeating action started in the constructor
 * copies the current key frame into layers while the state is 2 or 3. draw paints the layers
 * centred on the actor, offsetting and fading the chara layer during state 3.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;

/**
 * State 0 shows the disabled image, 2 the looping active animation, 3 the one-shot start
 * animation, and any other value the default images.
 */
public class Func4DecoImage extends DecoImage implements DecoState {
    /**
     * decoAtlas holds most regions; charaAtlas is searched only for keys that carry the leading
     * "c" marker.
     */
    private final TextureAtlas decoAtlas;
    private final TextureAtlas charaAtlas;

    public Func4DecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        this.decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
        this.charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        // func supplies the disabled and default file names that setupImage reads.
        this.func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);

        // The forever action waits 33 ms of stage time, runs the switch, and repeats. In any state
        // other than 2 or 3 it does nothing, so the static images chosen by setState stay in
        // place.
        addAction(Actions.forever(Actions.delay(33 / 1000f, Actions.run(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 2:
                        for (int i = 0; i < 4; i++) {
                            layers[i] = null;
                            if (animes[i] == null) {
                                layers[i] = null;
                                continue;
                            }
                            // A negative stateTime is clamped to 0. In LOOP mode with three 0.1 s
                            // frames, a stateTime of 0.35 gives index 3, which wraps to frame 0.
                            TextureRegion keyFrame = animes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
                            layers[i] = (TextureAtlas.AtlasSprite) keyFrame;
                        }
                        break;
                    case 3:
                        for (int i = 0; i < 5; i++) {
                            // Five slots are read because the start list can hold the chara layer
                            // on top of the four regular ones; a slot without an animation clears
                            // its layer.
                            if (startAnimes[i] == null) {
                                layers[i] = null;
                                continue;
                            }
                            TextureRegion keyFrame = startAnimes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
                            // A frame is null where its key was null or missing from the atlas,
                            // which blanks that layer for that frame only.
                            if (keyFrame == null) {
                                layers[i] = null;
                                continue;
                            }
                            layers[i] = (TextureAtlas.AtlasSprite) keyFrame;
                        }
                        break;
                }
            }
        }))));
    }

    /**
     * stateTime is the number of seconds since the last state change and is advanced in act; state
     * 3 starts it at -0.25 so draw can fade the chara layer in.
     */
    float stateTime;
    /**
     * state holds the value last passed to setState. It is 0 until then, which matches the
     * disabled image that setupImage puts in layers[0].
     */
    private int state;

    TextureAtlas.AtlasSprite disabledImage;
    TextureAtlas.AtlasSprite defaultImage;
    TextureAtlas.AtlasSprite defaultImage2;

    /**
     * animes holds the looping active-phase animation for each layer, or null where the layer has
     * no frames.
     */
    Animation<TextureAtlas.AtlasSprite>[] animes = new Animation[4];
    /**
     * startAnimes follows the order of the start list, including the inserted chara layer, so it
     * has one more slot than animes.
     */
    Animation<TextureAtlas.AtlasSprite>[] startAnimes = new Animation[5];
    /**
     * offsetPosition holds the chara_position of the start link; draw applies it at 70 percent.
     */
    float[] offsetPosition = new float[2];
    /**
     * charaIndex is the slot of the chara layer in startAnimes; -1, its value before state 3 or
     * when chara_priority is 0, offsets no layer.
     */
    int charaIndex = -1;

    @Override
    public void setupImage() {
        // disable
        {
            String disableFileName = func.disabled_file;
            TextureAtlas.AtlasRegion atlasRegion = decoAtlas.findRegion(disableFileName);
            disabledImage = new TextureAtlas.AtlasSprite(atlasRegion);
        }

        // default
        {
            // File names are turned into region names by lower-casing them and removing ".png", so
            // "Lamp_A.PNG" becomes "lamp_a".
            String file1 = func.default_asset_file1.toLowerCase().replace(".png", "");
            TextureAtlas.AtlasRegion atlasRegion = decoAtlas.findRegion(file1);
            defaultImage = new TextureAtlas.AtlasSprite(atlasRegion);

            // default
            String file2 = func.default_asset_file2.toLowerCase().replace(".png", "");
            TextureAtlas.AtlasRegion atlasRegion2 = decoAtlas.findRegion(file2);
            // The second default image is optional. Without a region, defaultImage2 stays null and
            // the default state draws a single layer.
            if (atlasRegion2 != null) {
                defaultImage2 = new TextureAtlas.AtlasSprite(atlasRegion2);
            }
        }

        {
            // Active-phase frames come from the link found for this shop with 0 as the second
            // argument; layer1 to layer4 map to animes slots 0 to 3.
            AnimationLink link = AnimationLinkHolder.INSTANCE.findActiveFunc(shop.id, 0);
            for (int layer = 0; layer < 4; layer++) {
                String[] data = null;
                switch (layer) {
                    case 0:
                        data = link.layer1;
                        break;
                    case 1:
                        data = link.layer2;
                        break;
                    case 2:
                        data = link.layer3;
                        break;
                    case 3:
                        data = link.layer4;
                        break;
                }

                Array arr = new Array();
                if (data != null) {
                    for (String key : data) {
                        TextureAtlas atlas = decoAtlas;
                        if (key == null) {
                            // A null key still adds a frame so later frames keep their timing;
                            // that layer shows nothing for this frame.
                            arr.add(null);
                            continue;
                        }
                        // a leading "c" marks a region from the chara atlas
                        if (key.startsWith("c")) {
                            key = key.substring(1);
                            atlas = charaAtlas;
                        }

                        TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(key);
                        if (atlasRegion == null) {
                            arr.add(null);
                            continue;
                        }

                        TextureAtlas.AtlasSprite image = new TextureAtlas.AtlasSprite(atlasRegion);
                        arr.add(image);
                    }
                }
                if (arr.size > 0) {
                    // Frame duration is anime_speed in milliseconds, so 100 gives 0.1 s per frame.
                    // A layer with no keys keeps a null animation.
                    animes[layer] = new Animation(link.anime_speed / 1000f, arr, Animation.PlayMode.LOOP);
                }
            }
        }

        // start
        {
            // Start-phase frames come from a separate link looked up with the same shop id and 0.
            AnimationLink link = AnimationLinkHolder.INSTANCE.findStartFunc(shop.id, 0);
            Array<String[]> list = new Array<>();
            list.add(link.layer1);
            list.add(link.layer2);
            list.add(link.layer3);
            list.add(link.layer4);
            // chara_priority is 1-based. A value of 2 inserts chara_layer at index 1 and moves
            // layer2 to layer4 down one slot; 0 or less leaves four entries.
            if (link.chara_priority > 0) {
                list.insert(link.chara_priority - 1, link.chara_layer);
            }

            // every layer repeats its frames until it has loop_num times the first layer's frame count
            int num = list.first().length * link.loop_num;
            // index follows the list position, so startAnimes lines up with the list and with
            // charaIndex in setState. When chara_priority is 1, the chara layer is the first entry
            // and so sets num.
            int index = 0;
            for (String[] data : list) {
                try {
                    Array arr = new Array();
                    // The labelled loop cycles through the layer's keys until exactly num frames
                    // are added. With num 6 and keys a,b,c,d the frames are a,b,c,d,a,b, and a
                    // layer with more than num keys is cut short.
                    if (data != null && data.length != 0) {
                        int count = 0;
                        frames:
                        while (true) {
                            for (String key : data) {
                                try {
                                    TextureAtlas.AtlasRegion atlasRegion = null;
                                    if (key == null) {
                                        arr.add(null);
                                        continue;
                                    }
                                    if (key.startsWith("c")) {
                                        atlasRegion = charaAtlas.findRegion(key.substring(1));
                                    } else {
                                        atlasRegion = decoAtlas.findRegion(key);
                                    }

                                    if (atlasRegion == null) {
                                        arr.add(null);
                                        continue;
                                    }

                                    TextureAtlas.AtlasSprite image = new TextureAtlas.AtlasSprite(atlasRegion);
                                    arr.add(image);
                                } finally {
                                    // The count runs in finally, so null and missing keys, which
                                    // leave through continue, still count toward num.
                                    if (++count >= num) {
                                        break frames;
                                    }
                                }
                            }
                        }
                    }
                    if (arr.size > 0) {
                        // NORMAL play mode holds the last frame once the duration has passed
                        // instead of looping.
                        startAnimes[index] = new Animation(link.anime_speed / 1000f, arr, Animation.PlayMode.NORMAL);
                    }
                } finally {
                    // Incrementing in finally keeps index in step even for empty layers that
                    // create no animation.
                    index++;
                }
            }
        }


        // The actor's size and origin are taken from the disabled image once, and no state change
        // resizes the actor.
        layers[0] = disabledImage;
        setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
        setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        setScale(BASE_SCALE);
    }

    @Override
    public void setState(GameData gameData, int state) {
        // Passing the current state again returns here, so stateTime and the animations are not
        // restarted.
        if (this.state == state) return;
        this.state = state;
        // State 3 starts stateTime at -0.25 s. During that quarter second draw fades the chara
        // layer in while the key frames stay on frame 0.
        stateTime = state == 3 ? -0.25f : 0;
        switch (state) {
            case 2:
                // Layer 4 is cleared first because the loop below fills only slots 0 to 3.
                layers[1] = layers[2] = layers[3] = layers[4] = null;
                for (int i = 0; i < 4; i++) {
                    Animation<TextureAtlas.AtlasSprite> anim = animes[i];
                    if (anim == null) {
                        layers[i] = null;
                        continue;
                    }
                    layers[i] = anim.getKeyFrame(0);
                }
                break;
            case 3:
                // The chara offset and slot are read from the start link; charaIndex uses the same
                // 1-based chara_priority rule as the list insertion in setupImage.
                AnimationLink link = AnimationLinkHolder.INSTANCE.findStartFunc(shop.id, 0);
                offsetPosition[0] = link.chara_position[0];
                offsetPosition[1] = link.chara_position[1];
                charaIndex = link.chara_priority - 1;
                Logger.debug("state set 3/offset = " + offsetPosition[0] + "," + offsetPosition[1]);
                for (int i = 0; i < 5; i++) {
                    layers[i] = null;
                    Animation<TextureAtlas.AtlasSprite> anim = startAnimes[i];
                    if (anim == null) continue;
                    layers[i] = anim.getKeyFrame(0);
                }
                break;
            case 0:
                layers[0] = disabledImage;
                layers[1] = layers[2] = layers[3] = layers[4] = null;
                break;
            // Any state other than 0, 2 or 3 shows the default images, with layers[1] null when no
            // second default exists.
            default:
                layers[0] = defaultImage;
                layers[1] = defaultImage2;
                layers[2] = layers[3] = layers[4] = null;
                break;
        }
    }

    public int getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        // stateTime is advanced before super.act, so the 33 ms action samples frames with this
        // frame's time.
        stateTime += delta;
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Layers are drawn from the highest index down, so layers[0] ends up on top.
        for (int i = layers.length - 1; i >= 0; i--) {
            if (layers[i] == null) continue;
            TextureAtlas.AtlasSprite img = layers[i];
            img.setColor(getColor());
            img.setScale(getScaleX(), getScaleY());
            img.setOrigin(getOriginX(), getOriginY());
            // Each sprite is centred horizontally on the scaled actor and aligned to its bottom
            // edge. With getX 10, width 100, scale 0.5 and a 40-wide sprite at scale 0.5, x = 10 +
            // 25 - 10 = 25.
            float x = getX() + getWidth() / 2 * getScaleX() - img.getWidth() / 2 * img.getScaleX();
            float y = getY();

            boolean useOffset = state == 3 && i == charaIndex;
            if (useOffset) {
                x += offsetPosition[0] * 0.7f;
                y += offsetPosition[1] * 0.7f;
                if (stateTime < 0) {
                    // For the fade-in, a stateTime of -0.25 gives alpha 0, -0.125 gives 0.5 and 0
                    // gives 1.
                    float v = stateTime * 4 + 1;
                    v = v < 0 ? 0 : v;
                    img.setAlpha(v);
                }
                if (stateTime > getAnimationTime()) {
                    // For the fade-out, 0.1 s past the end of the start animation gives 1 - 0.4 =
                    // 0.6, and from 0.25 s on the layer is invisible. The alpha stays on the
                    // sprite until setColor at the top of the next draw resets it.
                    float v = 1 - (stateTime - getAnimationTime()) * 4;
                    v = v < 0 ? 0 : v;
                    v = v > 1 ? 1 : v;
                    img.setAlpha(v);
                }
            }

            img.setFlip(isFlip, false);
            img.setPosition(x, y);
            img.draw(batch, parentAlpha);
        }
    }

    public float getAnimationTime() {
        // Duration equals frame count times frame duration, so 6 frames at 0.1 s give 0.6 s. Each
        // non-empty start layer has num frames at the same speed, so this first entry's duration
        // matches the others.
        return startAnimes[0].getAnimationDuration();
    }
}
