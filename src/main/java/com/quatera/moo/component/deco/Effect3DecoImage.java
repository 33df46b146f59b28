/*
 * Shows a decoration's static image and, when the state moves away from 0, plays a one-shot tap
 * animation over up to nine layers before returning to the static image. setupImage loads the
 * sprite named after the shop id and builds NORMAL-mode animations from the tap link, each layer
 * repeated or cut to frameCount frames. A nonzero setState starts a repeating action that copies
 * the current key frames into layers every 0.048 s. Once stateTime passes the total duration, the
 * action removes itself and calls setState(0, ...), which restores layer 0, clears the rest and
 * runs the callback. act advances the stateTime that the action reads.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;

public class Effect3DecoImage extends DecoImage implements Effect3Interface {
    AtlasSprite defaultImage;
    AnimationLink animationLink;
    /**
     * Ten slots but at most nine are filled, so slot 9 stays null and layer 9 is cleared on every
     * tick.
     */
    Animation<TextureRegion>[] animes = new Animation[10];
    private int state;
    /**
     * Total frames in the tap sequence, taken from layer1: its length times loop_num; for example
     * 6 IDs with loop_num 2 gives 12.
     */
    int frameCount;
    /**
     * Seconds since the tap started; reset in setState and advanced in act.
     */
    float stateTime;
    private Action currentAction;

    public Effect3DecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        this.func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
    }

    @Override
    public void setupImage() {
        // The static image is the DECO atlas region named after the shop id.
        final String decoRegionName = Integer.toString(shop.id);
        TextureRegion defaultRegion = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class).findRegion(decoRegionName);
        if (defaultRegion != null) {
            // findRegion returns an AtlasRegion, so the cast back from TextureRegion holds.
            defaultImage = layers[0] = new AtlasSprite((AtlasRegion) defaultRegion);
            setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
            setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        }
        // The scale is applied even when no static region was found.
        setScale(BASE_SCALE);

        // Without a tap link every animation slot stays null and frameCount stays 0.
        animationLink = AnimationLinkHolder.INSTANCE.findTap(shop.id);
        if (animationLink != null) {
            final Array<String[]> layerDatas = new Array<>();
            layerDatas.add(animationLink.layer1);
            layerDatas.add(animationLink.layer2);
            layerDatas.add(animationLink.layer3);
            layerDatas.add(animationLink.layer4);
            layerDatas.add(animationLink.layer5);
            layerDatas.add(animationLink.layer6);
            layerDatas.add(animationLink.layer7);
            layerDatas.add(animationLink.layer8);
            layerDatas.add(animationLink.layer9);

            // A null layer1 gives frameCount 0; then each non-empty layer still gets exactly one
            // frame, because the count is checked only after a frame is added.
            frameCount = layerDatas.first() == null ? 0 : layerDatas.first().length * animationLink.loop_num;

            int i = 0;
            for (String[] layerData : layerDatas) {
            	final Array<Sprite> frames = new Array<>();
            	// Empty layers are skipped without advancing i, so later layers move down one
            	// slot. Null layers are skipped the same way.
            	if (layerData != null && layerData.length > 0) {
            		// frameCount に達するまでレイヤーのフレームを繰り返し追加する
            		int frameIndex = 0;
            		// The layer's IDs are cycled from the start until frameIndex reaches
            		// frameCount; for example 4 IDs with frameCount 10 yield IDs 0-3, 0-3, 0-1.
            		frameLoop:
		            while (true) {
			            for (String regionId : layerData) {
			            	try {
					            if (regionId == null) {
					                frames.add(null);
					                continue;
					            }
					            // A missing region is logged and stored as null so it still takes
					            // its time slot.
					            final AtlasRegion region = findTextureRegion(TextureAtlasConstants.DECO, regionId);
					            if (region != null) {
					                frames.add(new AtlasSprite(region));
					            } else {
					                Logger.debug("[ERROR] texture not found /region=" + regionId);
					                frames.add(null);
					            }
				            } finally {
								// Counting in finally makes null IDs, which take the continue
								// path, count toward frameCount too.
								if (++frameIndex >= frameCount) {
									break frameLoop;
								}
							}
			            }
		            }

	                final float frameDuration = animationLink.anime_speed / 1000f;
	                // NORMAL play mode holds the last frame once the time passes the end, rather
	                // than looping.
	                animes[i] = new Animation(frameDuration, frames, Animation.PlayMode.NORMAL);
	                i++;
	            }
            }
        }
    }

    @Override
    public void setState(int newState, Runnable onFinished) {
        // A repeat of the current state is ignored, so a tap during a running animation neither
        // restarts it nor runs onFinished.
        if (this.state == newState) {
            return;
        }
        this.state = newState;

        if (state == 0) {
            if (currentAction != null) {
	            removeAction(currentAction);
            }
	        layers[0] = defaultImage;
            // Only layer 0 shows the static image; every other slot is emptied.
            layers[9] = layers[8] = layers[7] = layers[6] = layers[5] = layers[4] = layers[3] = layers[2] = layers[1] = null;
	        // onFinished is run unconditionally here, so it must not be null.
	        onFinished.run();
            return;
        }

        // The clock is reset before the action is added, so the first tick reads frames from time
        // 0.
        stateTime = 0;

        // タップアニメーションを開始
        currentAction = createTapAction(onFinished);
        addAction(currentAction);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        // stateTime is advanced before the actions run, so the tap action reads this frame's time.
        stateTime += delta;
        super.act(delta);
    }

    private Action createTapAction(Runnable onFinished) {
        // forever wraps delay plus run, so the frame copy fires every 0.048 s until the action is
        // removed.
        return Actions.forever(
                Actions.delay(0.048f,
                        Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 各レイヤーに現在のフレームを設定
                                            for (int i = 0; i < 10; i++) {
                                                if (animes[i] == null) {
                                                    layers[i] = null;
                                                } else {
                                                    TextureRegion frame = animes[i].getKeyFrame(stateTime);
                                                    if (frame == null) {
                                                        layers[i] = null;
                                                    } else {
                                                        layers[i] = (AtlasSprite) frame;
                                                    }
                                                }
                                            }
                                            // The end time is frameCount frames at anime_speed
                                            // milliseconds each; for example 12 frames at 100 ms
                                            // end at 1.2 s.
                                            if (stateTime >= frameCount * animationLink.anime_speed / 1000f) {
                                                // currentAction is cleared before setState(0), so
                                                // that call does not remove it a second time; it
                                                // then restores the static image and runs
                                                // onFinished.
                                                removeAction(currentAction);
                                                currentAction = null;
                                                setState(0, onFinished);
                                            }
                                        }
                                    }
                        )));
    }

    @Override
    public AnimationLink getTapAnimationLink() {
        return animationLink;
    }

}
