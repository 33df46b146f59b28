/*
 * Plays a character's looping frame animation, built from chara-atlas regions listed in the
 * animation's layer1 frames. act advances the time and picks the current frame from whichever
 * sprite list is active, and draw scales and places that sprite around the actor's origin. setFlip
 * mirrors the character either by switching to separate mirrored frames or by flipping the normal
 * sprites in place. Without animation data the constructor stops early, and the actor then neither
 * animates nor draws.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationChara;
import com.quatera.moo.entity.staticdata.AnimationCharaHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.Logger;

public class CharaImage extends Actor {
	// 素材のスケールから表示サイズへの変換係数
	public static final float BASE_SCALE = 7f / TextureAtlasConstants.SCALE_DL1;
	public static final float BASE_SCALE_INV = TextureAtlasConstants.SCALE_DL1 / 7f;
	/**
	 * With inverse k, the sprite is drawn at x + o(1 - k) with origin o·k, so its pivot lands on x
	 * + o, the actor's own origin point.
	 */
	public static final float ORIGIN_COEFFICIENCY = (1 - BASE_SCALE_INV);

	Array<AtlasSprite> sprites = new Array<AtlasSprite>();
	Array<AtlasSprite> currentSprite;
	Array<AtlasSprite> flipSprites = new Array<AtlasSprite>();
	AnimationChara animationChara;
	private final Chara chara;
	private final int animeId;
	private float time;
	Animation<AtlasSprite> anime;
	public AtlasSprite layer1;
	boolean isFlip;

	public CharaImage(AssetManager assetManager, Chara chara, int animeId) {
		this.chara = chara;
		this.animeId = animeId;
		TextureAtlas spriteAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
		animationChara = AnimationCharaHolder.INSTANCE.findAnimation(chara.id, animeId);
		// On this early return anime and layer1 stay null, so act, draw and setFlip all do
		// nothing.
		if (animationChara == null) return;
		for (int frame : animationChara.layer1) {
			// Region names follow character_id-animation_id-frame.
			AtlasRegion atlasRegion = spriteAtlas.findRegion(String.format("%d-%d-%d", animationChara.character_id, animationChara.animation_id, frame));
			sprites.add(new AtlasSprite(atlasRegion));
		}

		// When animation_type > 1, mirrored frames are separate regions numbered frame +
		// animation_type. For example, type 100 and frame 3 read region "...-103". Lookups that
		// throw are logged and replaced by a horizontally flipped copy of the normal frame.
		if (animationChara.animation_type > 1) {
			for (int frame : animationChara.layer1) {
				try {
					AtlasRegion atlasRegion = spriteAtlas.findRegion(String.format("%d-%d-%d", animationChara.character_id, animationChara.animation_id, animationChara.animation_type+frame));
					flipSprites.add(new AtlasSprite(atlasRegion));
				} catch (Exception e) {
					Logger.debug("error chara=" + chara.name_ja + "/frame=" + frame, e);
					// Each loop pass adds exactly one entry, so flipSprites.size is the index of
					// the normal frame for this pass.
					AtlasSprite fallback = new AtlasSprite(sprites.get(flipSprites.size).getAtlasRegion());
					fallback.flip(true, false);
					flipSprites.add(fallback);
				}
			}
		}

		currentSprite = sprites;
		// first() needs at least one frame in layer1.
		layer1 = currentSprite.first();
		setSize(layer1.getWidth() * BASE_SCALE, layer1.getHeight() * BASE_SCALE);
		setOrigin(Align.center);

		// Frame time is speed in milliseconds over 1000; speed 100 gives 0.1s per frame.
		anime = new Animation<AtlasSprite>((animationChara.speed) / 1000f, sprites);
		anime.setPlayMode(Animation.PlayMode.LOOP);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (anime == null) return;
		time += delta;
		int currentIndex = anime.getKeyFrameIndex(time);
		// The index comes from an animation over sprites but is read from currentSprite, which
		// works because both lists have one entry per layer1 frame.
		layer1 = currentSprite.get(currentIndex);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (layer1 != null) {
			layer1.setColor(getColor());
			float originX = getOriginX();
			float originY = getOriginY();
			layer1.setPosition(getX() + originX * ORIGIN_COEFFICIENCY, getY() + originY * ORIGIN_COEFFICIENCY);
			layer1.setOrigin(originX * BASE_SCALE_INV, originY * BASE_SCALE_INV);
			layer1.setScale(getScaleX() * BASE_SCALE, getScaleY() * BASE_SCALE);
			layer1.draw(batch, parentAlpha);
		}
	}

	public void setFlip(boolean flip) {
		if(animationChara == null) return;
		// This guard stops a repeat call from flipping the in-place sprites back.
		if (isFlip == flip) return;
		isFlip = flip;
		if (animationChara.animation_type > 1) {
			if (currentSprite == sprites) {
				currentSprite = flipSprites;
			} else {
				currentSprite = sprites;
			}
		} else {
			// In this branch currentSprite is always sprites, so flipping that list in place
			// mirrors the frames being drawn.
			for (Sprite sprite : sprites) {
				sprite.flip(true, false);
			}
		}
	}

	public boolean isFlip() {
		return isFlip;
	}
}
