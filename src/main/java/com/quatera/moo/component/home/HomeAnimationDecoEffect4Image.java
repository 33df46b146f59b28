/*
 * Renders a home deco that, on top of its looping idle animation, can play a tap animation for one
 * of several character links. setupImage loads the links for the home and builds, per link id, up
 * to five layer animations. The four deco layers are merged with a character layer, and a second
 * map holds the mirrored variant, along with the character slot index and offset. setState
 * switches between idle, which reuses the parent's loop, and tap, which starts a 0.048s action
 * that re-picks frames until the animation ends plus 0.5s and then goes back to idle. draw shifts
 * and fades the character slot while tapping, using the shared time inherited from the parent.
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

public class HomeAnimationDecoEffect4Image extends HomeAnimationDecoImage implements HomeEffect4Interface {

	/**
	 * Used for frame keys that start with "c"; the prefix is stripped before the lookup.
	 */
	private final TextureAtlas charaAtlas;
	private final TextureAtlas decoAtlas;

	/**
	 * Five slots per link id, in draw order after the character layer is inserted.
	 */
	IntMap<Animation<TextureRegion>[]> animeMap = new IntMap<>();
	/**
	 * Same layout as animeMap, but the character slot holds chara_layer_flip frames when the link
	 * has them.
	 */
	IntMap<Animation<TextureRegion>[]> animeFlipMap = new IntMap<>();
	IntMap<int[]> offsetPositionMap = new IntMap<>();  //chara_priority, chara_position[0], [1]

	private int state; // 0: 待機, 1: タップ時
	/**
	 * Stays null while idle, so draw falls back to the parent's layers.
	 */
	private AnimationLink2 currentLink;

	@SuppressWarnings("unchecked")
	public HomeAnimationDecoEffect4Image(AssetManager assetManager, Home home) {
		super(assetManager, home);
		this.charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
		this.decoAtlas = assetManager.get(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
	}

	@Override
	public void setupImage() {
		super.setupImage();
		// Links must be loaded before both makeAnime calls, which return at once when this is
		// null.
		this.links = AnimationLink2Holder.INSTANCE.getCharas(home.id);
		makeAnime(animeMap, false);
		makeAnime(animeFlipMap, true);
	}

	Array<AnimationLink2> links;

	@SuppressWarnings("unchecked")
	private void makeAnime(IntMap<Animation<TextureRegion>[]> animeMap_, boolean flip) {

		if (links == null) return;
		for (AnimationLink2 link : links) {

			Array<String[]> p = new Array<>();
			p.add(link.layer1);
			p.add(link.layer2);
			p.add(link.layer3);
			p.add(link.layer4);

			// Inserting at chara_priority - 1 shifts the later layers down, so the character's
			// place among the five slots follows its priority; for example, priority 2 gives
			// layer1, chara, layer2, layer3, layer4. Priority 0 adds no character slot.
			if (link.chara_priority > 0) {
				if (flip) {
					if (link.chara_layer_flip != null) {
						p.insert(link.chara_priority - 1, link.chara_layer_flip);
					} else {
						p.insert(link.chara_priority - 1, link.chara_layer);
					}
				} else {
					p.insert(link.chara_priority - 1, link.chara_layer);
				}
			}

			// Every layer is stretched to this frame count, so all slots end together; for
			// example, a first layer of 6 keys with loop_num 2 gives 12, and a 4-key layer then
			// cycles three times.
			int size = p.first().length * link.loop_num;

			Animation<TextureRegion>[] ani = new Animation[5];
			int index = 0;
			for (String[] t : p) {
				Array<TextureRegion> regions = new Array<>();
				// An empty or absent layer leaves its slot null, so the layers after it keep their index.
				if (t == null || t.length <= 0) {
					index++;
					continue;
				}
				// repeat the layer's frames until the first layer's length times loop_num is reached
				frames:
				for (int i = 0; true; ) {
					for (String key : t) {
						try {
							if (key == null) {
								regions.add(null);
							} else {
								TextureAtlas.AtlasRegion region;
								if (key.startsWith("c")) {
									// キャラ画像
									region = charaAtlas.findRegion(key.substring(1));
								} else {
									// 家具画像
									region = decoAtlas.findRegion(key);
								}
								if (region == null) {
									Logger.debug("[ERROR] texture not found /region=" + key);
									regions.add(null);
								} else {
									regions.add(new TextureAtlas.AtlasSprite(region));
								}
							}
						} finally {
							// Runs in finally, so null keys and missing regions still count toward
							// size.
							if (++i >= size) break frames;
						}
					}
				}
				// NORMAL mode holds the last frame once time passes the duration, which the
				// fade-out in draw relies on; anime_speed is milliseconds per frame.
				ani[index++] = new Animation<>(link.anime_speed / 1000f, regions, Animation.PlayMode.NORMAL);
			}
			animeMap_.put(link.id, ani);

			int[] offset = {link.chara_priority - 1, link.chara_position[0], link.chara_position[1]};
			offsetPositionMap.put(link.id, offset);
		}
	}

	@Override
	public void setState(int state, AnimationLink2 currentLink, Runnable onFinish) {
		// Repeating the current state does nothing and does not run onFinish, so a tap during a
		// tap does not restart it.
		if (this.state == state) return;
		this.state = state;
		if (currentLink != null) {
			this.currentLink = currentLink;
		} else {
			this.currentLink = null;
		}
		// Removes the running loop, including the tap action when it calls back here.
		clearActions();

		switch (state) {
		case 0:
			// 待機
			time = 0;
			addNormalAction();
			onFinish.run();
			break;
		default:
			// TAP
			time = -0.25f;
			// Shows the first frame now instead of after the first 0.048s delay.
			refresh();
			addAction(createTapAction(onFinish));

			Logger.debug("tap anime start");
			break;
		}
	}

	@Override
	public float getAnimationTime(AnimationLink2 currentLink) {
		// The first filled slot stands for all layers because every layer has the same frame
		// count, e.g. 12 frames at 0.1s give 1.2s. An empty layer leaves its slot null.
		for (Animation<TextureRegion> a : animeMap.get(currentLink.id)) {
			if (a != null) return a.getAnimationDuration();
		}
		return 0;
	}

	@Override
	public int getState() {
		return state;
	}

	private Action createTapAction(Runnable onFinish) {
		return Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
			@Override
			public void run() {
				refresh();
				// The extra 0.5s gives room for the 0.25s fade-out in draw before idle resumes;
				// for a 1.2s animation, idle returns at time 1.7.
				if (time >= getAnimationTime(currentLink) + 0.5f) {
					setState(0, null, onFinish);
				}
			}
		})));
	}

	private void refresh() {
		Animation<TextureRegion>[] anime;
		// When mirrored, the flipped map is used only if the link has flip frames; otherwise the
		// normal frames are drawn mirrored.
		if (isFlip) {
			if (currentLink == null) return;
			if (currentLink.chara_layer_flip != null && currentLink.chara_layer_flip.length > 0) {
				anime = animeFlipMap.get(currentLink.id);
			} else {
				anime = animeMap.get(currentLink.id);
			}
		} else {
			anime = animeMap.get(currentLink.id);
		}
		for (int i = 0; i < 5; i++) layers[i] = null;
		for (int i = 0; i < 5; i++) {
			if (anime[i] == null) continue;
			TextureRegion reg = anime[i].getKeyFrame(time < 0 ? 0 : time);
			if (reg == null) continue;
			// The cast holds because makeAnime stores only AtlasSprite or null.
			layers[i] = (TextureAtlas.AtlasSprite) reg;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (currentLink == null) {
			super.draw(batch, parentAlpha);
			return;
		}
		int[] offset = offsetPositionMap.get(currentLink.id);
		// Drawn from last slot to first, so slot 0 lands on top.
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i] == null) continue;
			TextureAtlas.AtlasSprite sprite = layers[i];
			// Resetting the colour each frame clears any alpha left by an earlier fade.
			sprite.setColor(getColor());
			sprite.setScale(getScaleX(), getScaleY());
			sprite.setOrigin(getOriginX(), getOriginY());
			// Centres the sprite horizontally within the actor's scaled width.
			float x = getX() + (getWidth() / 2 * getScaleX())
					- (sprite.getWidth() / 2 * sprite.getScaleX());
			float y = getY();

			// During a tap only the character slot moves; its x offset is mirrored when flipped,
			// and both offsets are scaled by 0.7 * 60/82, so an offset of 82 becomes 42.
			if (state == 1 && i == offset[0]) {
				if (isFlip) {
					x -= offset[1] * 0.7f * (60f / 82);
				} else {
					x += offset[1] * 0.7f * (60f / 82);
				}
				y += offset[2] * 0.7f * (60f / 82);

				if (time < 0) {
					float d = 1 + time * 4;
					if (d < 0) d = 0f;
					sprite.setAlpha(d);
				}
				// Fades out over 0.25s after the animation ends; for a duration of 1.2 and time
				// 1.3, d is 0.6, and it reaches 0 at 1.45.
				if (time > getAnimationTime(currentLink)) {
					float d = 1 - (time - getAnimationTime(currentLink)) * 4;
					if (d < 0) d = 0f;
					if (d > 1) d = 1f;
					sprite.setAlpha(d);
				}

			}
			if (currentLink.chara_layer_flip == null || currentLink.chara_layer_flip.length == 0) {
				sprite.setFlip(isFlip, false);
			} else {
				// The character slot is not mirrored because it already holds the separate flip
				// frames.
				if (i == currentLink.chara_priority - 1) {
					// Tapアニメが上になる場合
					sprite.setFlip(false, false);
				} else {
					sprite.setFlip(isFlip, false);
				}
			}
			sprite.setPosition(x, y);
			sprite.draw(batch, parentAlpha);
		}
	}

}
