/*
 * Animates a deco from the shop's AnimationLink. setupImage turns each of the nine layer name
 * lists into a looping animation, sizes the actor from the first sprite found, and starts the idle
 * action. The idle action copies each layer's key frame at stateTime into the inherited layers
 * slots every 0.05 s. act advances stateTime before running actions, so they see the new time;
 * subclasses reuse stateTime and addNormalAction for their own tap animations.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;

/**
 * AnimationLink の指定に基づいてアニメするデコ。
 * @see DecoImage
 */
public class AnimationDecoImage extends DecoImage {
	/**
	 * Looked up once by shop id in the constructor; when it is null, setupImage does nothing.
	 */
	final private AnimationLink animationLink;
	/**
	 * One animation per layer1..layer9; a slot stays null when its name list is absent or empty.
	 */
	protected Animation<AtlasSprite>[] animes = new Animation[9];
	/**
	 * Animation time in seconds, grown by act and reset by subclasses when they change state.
	 */
	protected float stateTime;

	public AnimationDecoImage(AssetManager assetManager, Shop shopEntity) {
		super(assetManager, shopEntity);
		animationLink = AnimationLinkHolder.INSTANCE.findAnimationDeco(shop.id);
	}

	/**
	 * Slot 9 of layers has no animation here, so it is only cleared; the first pass shows frame 0
	 * at once so nothing stale is drawn before the first 0.05 s tick.
	 */
	protected void addNormalAction() {
		for (int i = 0; i < 9 + 1; i++) {
			layers[i] = null;
		}
		for (int i = 0; i < 9; i++) {
			if (animes[i] == null) continue;
			TextureRegion re = animes[i].getKeyFrame(0);
			if (re != null) layers[i] = (AtlasSprite) re;
		}
		addAction(Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 9 + 1; i++) {
					layers[i] = null;
				}
				for (int i = 0; i < 9; i++) {
					if (animes[i] == null) continue;
					TextureRegion re = animes[i].getKeyFrame(stateTime);
					if (re != null) layers[i] = (AtlasSprite) re;
				}


			}
		})
		)));
	}

	@Override
	public void setupImage() {
		if (animationLink == null) return;

		Array<AtlasSprite> frames = new Array<AtlasSprite>();
		AtlasSprite base = null;
		for (int i = 0; i < 9; i++) {
			String[] array = null;
			switch (i) {
				case 0:
					array = animationLink.layer1;
					break;
				case 1:
					array = animationLink.layer2;
					break;
				case 2:
					array = animationLink.layer3;
					break;
				case 3:
					array = animationLink.layer4;
					break;
				case 4:
					array = animationLink.layer5;
					break;
				case 5:
					array = animationLink.layer6;
					break;
				case 6:
					array = animationLink.layer7;
					break;
				case 7:
					array = animationLink.layer8;
					break;
				case 8:
					array = animationLink.layer9;
					break;
			}

			// frames is reused for every layer, so it is emptied on each pass.
			frames.clear();
			if (array != null) {
				for (String s : array) {
					AtlasRegion region = null;
					String name = TextureAtlasConstants.DECO;
					if (s == null) {
						frames.add(null);
					} else {
						// "c" で始まる名前はキャラのatlasから取得する
						if (s.startsWith("c")) {
							s = s.substring(1);
							name = TextureAtlasConstants.CHARA;
						}
						region = findTextureRegion(name, s);
						if (region == null) {
							Logger.debug("[ERROR] texture not found /region=" + s);
							// A missing region adds a null frame so later frames keep their
							// timing.
							frames.add(null);
						} else {
							AtlasSprite sprite = new AtlasSprite(region);
							frames.add(sprite);
							// base is the first sprite found across all layers, not necessarily
							// one from layer1.
							if (base == null) base = sprite;
						}
					}
				}
			}
			if (frames.size > 0) {
				animes[i] = new Animation<AtlasSprite>(animationLink.anime_speed / 1000f, frames, Animation.PlayMode.LOOP);
			}
		}
		if (animes[0] != null) layers[0] = animes[0].getKeyFrame(0);
		if (base != null) {
			// The actor takes that sprite's size times BASE_SCALE, along with its origin and the
			// same scale.
			this.setSize(base.getWidth() * BASE_SCALE, base.getHeight() * BASE_SCALE);
			this.setOrigin(base.getOriginX(), base.getOriginY());
			this.setScale(BASE_SCALE);
		}
		addNormalAction();
	}

	@Override
	public void act(float delta) {
		// stateTime is advanced before super.act so the actions run this frame read the new time.
		stateTime += delta;
		super.act(delta);
	}

}
