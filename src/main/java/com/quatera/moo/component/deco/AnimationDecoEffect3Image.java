/*
 * Plays a one-shot tap animation over an animated deco, then returns the deco to its looping idle
 * animation. setupImage builds up to nine layer animations from the shop's tap AnimationLink into
 * tapAnimes. setState with a non-zero state starts a timed action that copies each layer's current
 * key frame into the inherited layers slots. When the first slot's animation has run its length,
 * the action calls setState(0, callback), which restores the idle action and runs the callback.
 * stateTime is advanced by the base act, is shared by the idle and tap actions, and is reset on
 * each state change.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;

/**
 * タップ時のアニメを持つデコ
 */
public class AnimationDecoEffect3Image extends AnimationDecoImage implements Effect3Interface {
    private AnimationLink tapAnimationLink;
    /**
     * One slot per layer plus a spare, matching the ten inherited layers slots; slots past the
     * last non-empty tap layer stay null.
     */
    Animation<TextureAtlas.AtlasSprite>[] tapAnimes = new Animation[9 + 1];
    TextureAtlas.AtlasSprite baseSprite = null;

    private Action currentAction;
    /**
     * 0 means idle and any other value means the tap animation is running; setState returns early
     * when asked for the value already held.
     */
    private int state;
    /**
     * Frames per layer, set by makeAnime to the first layer's length times loop_num.
     */
    int frameCount;

    public AnimationDecoEffect3Image(AssetManager assetManager, Shop shopEntity) {
        super(assetManager, shopEntity);
    }

    /**
     * The action ticks every 0.05 s and runs until it removes itself; its end check reads
     * tapAnimes[0], so it relies on that slot being filled.
     */
    private Action createTapAction(final Runnable callback) {
        return Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 9 + 1; i++) {
                    if (tapAnimes[i] == null) {
                        layers[i] = null;
                    } else {
                        TextureRegion re = tapAnimes[i].getKeyFrame(stateTime);
                        if (re == null) layers[i] = null;
                        else layers[i] = (TextureAtlas.AtlasSprite) re;
                    }
                }
                // With PlayMode.NORMAL the key frame stays on the last frame past the end, so the
                // final frame is held until this check fires; the action removes itself before
                // setState(0) clears the rest.
                if (stateTime >= tapAnimes[0].getAnimationDuration()) {
                    removeAction(currentAction);
                    currentAction = null;
                    setState(0, callback);
                }
            }
        })));
    }

    @Override
    public void setupImage() {
        super.setupImage();
        this.tapAnimationLink = AnimationLinkHolder.INSTANCE.findTap(shop.id);
        // A shop without a tap link keeps every tapAnimes slot null.
        if (tapAnimationLink == null) return;
        makeAnime(tapAnimationLink, tapAnimes);
    }

    @Override
    public void setState(final int state, Runnable action) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        this.clearActions();
        switch (state) {
            case 0:
                this.stateTime = 0;
                addNormalAction();
                // The callback runs after the idle action is in place; on this path it must not be
                // null.
                action.run();
                break;
            default:
                // Resetting stateTime starts the tap animation at its first frame.
                stateTime = 0;
                currentAction = createTapAction(action);
                addAction(currentAction);
                Logger.debug("tap anime start");
                break;
        }
    }

    @Override
    public int getState() {
        return state;
    }

    private void makeAnime(AnimationLink animationLink, Animation<TextureAtlas.AtlasSprite>[] out) {
        Array<String[]> layerNames = new Array<String[]>();
        layerNames.add(animationLink.layer1);
        layerNames.add(animationLink.layer2);
        layerNames.add(animationLink.layer3);
        layerNames.add(animationLink.layer4);
        layerNames.add(animationLink.layer5);
        layerNames.add(animationLink.layer6);
        layerNames.add(animationLink.layer7);
        layerNames.add(animationLink.layer8);
        layerNames.add(animationLink.layer9);
        // Every layer is padded or cut to this count, so all layers share one duration; e.g. a
        // 4-frame first layer with loop_num 3 gives 12, and a 5-frame layer then supplies frames
        // 1-5, 1-5, 1-2.
        frameCount = layerNames.first().length * animationLink.loop_num;
        int index = 0;
        for (String[] array : layerNames) {
            Array<TextureAtlas.AtlasSprite> frames = new Array<TextureAtlas.AtlasSprite>();

            // Empty layers are skipped without advancing index, so the layers after them shift
            // down a slot.
            if (array.length <= 0) continue;
            int addedFrames = 0;
            // frameCount に達するまでレイヤーのフレームを繰り返し追加する
            next:
            do {
                for (String r : array) {
                    try {
                        if (r == null) {
                            frames.add(null);
                        } else {
                            // A missing region adds a null frame so later frames keep their
                            // timing.
                            TextureAtlas.AtlasRegion region = findTextureRegion(TextureAtlasConstants.DECO, r);
                            if (region == null) {
                                Logger.debug("[ERROR] texture not found /region=" + r);
                                frames.add(null);
                            } else {
                                frames.add(new TextureAtlas.AtlasSprite(region));
                            }
                        }
                    } finally {
                        // Counting in finally makes null and missing entries count toward
                        // frameCount like found ones, and the labelled break leaves both loops
                        // once the count is reached, even mid-pass.
                        addedFrames++;
                        if (addedFrames >= frameCount) break next;
                    }
                }
            } while (true);

            // anime_speed is milliseconds per frame, e.g. 100 gives 0.1 s per frame.
            out[index] = new Animation<TextureAtlas.AtlasSprite>(animationLink.anime_speed / 1000f, frames, Animation.PlayMode.NORMAL);
            index++;
        }
    }

    @Override
    public AnimationLink getTapAnimationLink() {
        return this.tapAnimationLink;
    }
}
