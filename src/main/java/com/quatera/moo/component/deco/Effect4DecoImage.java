/*
 * Plays character-linked effect animations for a decoration. For each link of the shop it builds
 * per-layer animations, in plain and flipped variants, with the character layer inserted at
 * chara_priority, and records that layer's slot and offsets. setState stores the given links
 * sorted; the first is the main link. A nonzero state starts a 0.048 s repeating action that
 * refreshes layers from the main link and returns to state 0 half a second after the main link's
 * duration. draw paints the layers from the highest index down and slips each other link's
 * character sprite in at its own priority slot. In state 1, character layers are offset and faded,
 * with stateTime starting at -0.25 so they fade in first.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;

/**
 * キャラと連動しているエフェクト装飾
 */
public class Effect4DecoImage extends DecoImage implements Effect4Interface {
	AtlasSprite defaultImage;

	/**
	 * Links from the latest setState, sorted; index 0 is the main link, and the others contribute
	 * only their character layer.
	 */
	private final Array<AnimationLink> currentLinks = new Array<>();

	/**
	 * Keyed by link id, each value holds ten slots built with chara_layer; animeFlipMap holds the
	 * same built with chara_layer_flip where present.
	 */
	IntMap<Animation<TextureRegion>[]> animeMap = new IntMap<>();
	IntMap<Animation<TextureRegion>[]> animeFlipMap = new IntMap<>();
	/**
	 * Keyed by link id: the character layer's slot index, then its x and y offsets.
	 */
	IntMap<int[]> offsetPositionMap = new IntMap<>();
	private int state;
	float stateTime;
	private Action currentAction;

	/** リンク */
	private Array<AnimationLink> links;

	/**
	 * コンストラクタ
	 *
	 * @param shop
	 */
	public Effect4DecoImage(AssetManager assetManager, Shop shop) {
		super(assetManager, shop);
		this.func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
	}

	/**
	 * 画像のセットアップ
	 */
	@Override
	public void setupImage() {
		final String decoRegionName = Integer.toString(shop.id);
		TextureRegion defaultRegion = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class).findRegion(decoRegionName);
		if (defaultRegion != null) {
			defaultImage = layers[0] = new AtlasSprite((AtlasRegion) defaultRegion);
			setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
			setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
		}
		setScale(BASE_SCALE);

		// A null result makes both makeAnime calls return without building anything.
		links = AnimationLinkHolder.INSTANCE.getCharas(shop.id);
		// Runtime failures during building are rethrown with the shop id added to the message.
		try {
			makeAnime(animeMap, false);
			makeAnime(animeFlipMap, true);
		} catch (RuntimeException e) {
			throw new RuntimeException("shop_id=" + shop.id, e);
		}
	}

	private void makeAnime(IntMap<Animation<TextureRegion>[]> animationMap, boolean isFlip) {
		if (links == null) {
			return;
		}
		for (AnimationLink link : links) {
			final Array<String[]> layerDatas = new Array<>();
			layerDatas.add(link.layer1);
			layerDatas.add(link.layer2);
			layerDatas.add(link.layer3);
			layerDatas.add(link.layer4);
			layerDatas.add(link.layer5);
			layerDatas.add(link.layer6);
			layerDatas.add(link.layer7);
			layerDatas.add(link.layer8);
			layerDatas.add(link.layer9);

			// Inserting at chara_priority - 1 shifts the later layers down one slot; for example
			// priority 3 puts the character layer in slot 2 and layer9 in slot 9. Priority 0 adds
			// no character layer, so slot 9 stays null.
			if (link.chara_priority > 0) {
				if (isFlip) {
					if (link.chara_layer_flip != null) {
						layerDatas.insert(link.chara_priority - 1, link.chara_layer_flip);
					} else {
						layerDatas.insert(link.chara_priority - 1, link.chara_layer);
					}
				} else {
					layerDatas.insert(link.chara_priority - 1, link.chara_layer);
				}
			}

			// Every layer is repeated or cut to this count, taken from the first entry, which is
			// the character layer when the priority is 1.
			final int frameCount = layerDatas.first().length * link.loop_num;

			// Unlike the tap-only decoration, i advances for empty layers too, so slot indexes
			// keep matching layerDatas positions and the character slot stays at chara_priority -
			// 1.
			int i = 0;
			final Animation<TextureRegion>[] animes = new Animation[10];
			for (String[] layerData : layerDatas) {
				final Array<Sprite> frames = new Array<>();
				if (layerData != null && layerData.length > 0) {
					// frameCount に達するまでレイヤーのフレームを繰り返し追加する
					int cnt = 0;
					frameLoop:
					while (true) {
						for (String regionId : layerData) {
							try {
								if (regionId == null) {
									frames.add(null);
									continue;
								}

								final AtlasRegion region;
								// An ID prefixed with c is looked up in the CHARA atlas without
								// the prefix; any other ID is looked up in DECO.
								if (regionId.startsWith("c")) {
									region = findTextureRegion(TextureAtlasConstants.CHARA, regionId.substring(1));
								} else {
									region = findTextureRegion(TextureAtlasConstants.DECO, regionId);
								}
								if (region != null) {
									frames.add(new AtlasSprite(region));
								} else {
									Logger.debug("[ERROR] texture not found /region=" + regionId);
									frames.add(null);
								}
							} finally {
								// Counting in finally means null IDs, which take the continue
								// path, also count toward frameCount.
								if (++cnt >= frameCount) {
									break frameLoop;
								}
							}
						}
					}

					final float frameDuration = link.anime_speed / 1000f;
					final Animation<TextureRegion> anime = new Animation<>(frameDuration, frames, Animation.PlayMode.NORMAL);
					animes[i] = anime;
				}
				i++;
			}
			animationMap.put(link.id, animes);
			int[] positions = new int[3];
			// With priority 0 the stored slot is -1, which no layer index matches.
			positions[0] = link.chara_priority - 1;
			positions[1] = link.chara_position[0];
			positions[2] = link.chara_position[1];
			offsetPositionMap.put(link.id, positions);
		}
	}

	@Override
	public void setState(int state, Array<AnimationLink> links, Runnable onFinished) {
		// A repeated state is logged and ignored, and currentLinks is left as it was.
		if (this.state == state) {
			Logger.debug("連動デコstate更新にて、変更がない呼び出しを検出。（複数連動呼び出しの可能性あり）");
			return;
		}
		setupCurrentLinks(links);
		setState(state, onFinished);
	}

	private void setupCurrentLinks(Array<AnimationLink> links) {
		currentLinks.clear();
		if (links == null || links.size == 0) {
			return;
		}
		for (AnimationLink link : links) {
			currentLinks.add(link);
		}
		// The sort uses AnimationLink's own ordering, and whichever link sorts first becomes the
		// main link.
		currentLinks.sort();
	}

	/**
	 * Unlike the public overload, this one does not skip a repeated state.
	 */
	private void setState(int state, Runnable onFinished) {
		this.state = state;

		if (state == 0) {
			if (currentAction != null) {
				removeAction(currentAction);
				currentAction = null;
			}
			layers[0] = defaultImage;
			layers[9] = layers[8] = layers[7] = layers[6] = layers[5] = layers[4] = layers[3] = layers[2] = layers[1] = null;

			// onFinished is run unconditionally here, so it must not be null.
			onFinished.run();
			return;
		}

		// Starting below zero holds the first frame, since refresh clamps time at 0, while
		// character layers fade from alpha 0 at -0.25 s up to 1 at 0 s.
		stateTime = -0.25f;

		// Layers are filled at once so the first frame shows before the action's first 0.048 s
		// tick.
		refresh();

		currentAction = createTapAction(onFinished);
		addAction(currentAction);
		Logger.debug("tap anime start");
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

	private Action createTapAction(Runnable onFinished) {
		return Actions.forever(
				Actions.delay(0.048f,
						Actions.run(new Runnable() {
							@Override
							public void run() {
								// With no current links the tick does nothing, so the animation
								// never ends by itself.
								if (currentLinks.size == 0) {
									return;
								}
								// 各レイヤーに現在のフレームを設定
								refresh();

								// The animation ends half a second after the main link's duration;
								// for example 1.2 s ends at 1.7 s. The public overload is passed
								// null links, which clears currentLinks before the reset.
								if (stateTime >= getAnimationTime(currentLinks.get(0)) + 0.5f) {
									setState(0, null, onFinished);
								}
							}
						}
						)));
	}

	private void refresh() {
		AnimationLink mainLink = getCurrentMainLink();
		Animation<TextureRegion>[] animations;
		// The flipped set is used only when the main link has its own flip layer; otherwise
		// flipping is left to setFlip at draw time.
		if (isFlip) {
			if (mainLink.chara_layer_flip != null && mainLink.chara_layer_flip.length > 0) {
				animations = animeFlipMap.get(mainLink.id);
			} else {
				animations = animeMap.get(mainLink.id);
			}
		} else {
			animations = animeMap.get(mainLink.id);
		}

		for (int i = 0; i < 10; i++) {
			Animation<TextureRegion> anime = animations[i];
			if (anime == null) {
				layers[i] = null;
			} else {
				float time = stateTime;
				// Negative time, during the fade-in, is clamped so the first frame shows.
				if (time < 0) {
					time = 0;
				}
				TextureRegion frame = anime.getKeyFrame(time);
				if (frame == null) {
					layers[i] = null;
				} else {
					layers[i] = (AtlasSprite) frame;
				}
			}
		}
	}

	@Override
	public float getAnimationTime(AnimationLink link) {
		// Duration is taken from the first filled slot of the unflipped set, in seconds. Every
		// layer has frameCount frames, and an empty layer leaves its slot null.
		for (Animation<TextureRegion> anime : animeMap.get(link.id)) {
			if (anime != null) {
				return anime.getAnimationDuration();
			}
		}
		return 0;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		AnimationLink mainLink = getCurrentMainLink();
		// With no main link, mainChara and charaPriority stay 0, so every slot takes the first
		// branch and the lookup below finds offsets only if a link with id 0 was built.
		int mainChara = 0;
		int charaPriority = 0;
		if (mainLink != null) {
			mainChara = mainLink.id;
			charaPriority = mainLink.chara_priority-1;
		}

		// positions may be null, and drawNormalLayer then draws with no character offset.
		int[] positions = offsetPositionMap.get(mainChara);

		// Later draws paint on top, so lower indices end up over higher ones.
		for (int i = layers.length - 1; i >= 0; i--) {
			// At or beyond the main character's slot, a sub-link's character is drawn beneath the
			// normal layer; before that slot, it is drawn above it.
			if (i >= charaPriority) {
				drawSubLinkChara(batch, parentAlpha, i);
				drawNormalLayer(batch, parentAlpha, mainLink, positions, i);
			} else {
				drawNormalLayer(batch, parentAlpha, mainLink, positions, i);
				drawSubLinkChara(batch, parentAlpha, i);
			}
		}
	}

	private void drawSubLinkChara(Batch batch, float parentAlpha, int i) {
		// Index 0 is the main link and is skipped, since its character layer is already in layers.
		for (int linkIndex = currentLinks.size-1; linkIndex >= 1; linkIndex--) {
			AnimationLink link = currentLinks.get(linkIndex);
			// A sub-link adds only its own character slot, drawn from its own animation at the
			// shared stateTime.
			if (i == link.chara_priority-1) {
				Animation<TextureRegion>[] animations = animeMap.get(link.id);
				if (isFlip && link.chara_layer_flip != null && link.chara_layer_flip.length > 0) {
					animations = animeFlipMap.get(link.id);
				}
				Animation<TextureRegion> anime = animations[i];
				if (anime == null) {
					continue;
				}
				float time = stateTime;
				if (time < 0) {
					time = 0;
				}
				AtlasSprite sprite = (AtlasSprite) anime.getKeyFrame(time);
				if (sprite == null) {
					continue;
				}
				int[] positions = offsetPositionMap.get(link.id);
				// Sub-link characters always get character treatment: their own offsets, fades and
				// flip rule.
				drawLayerAtlasSprite(sprite, batch, parentAlpha, true, positions[1], positions[2], link);
			}
		}
	}

	private void drawNormalLayer(Batch batch, float parentAlpha, AnimationLink mainLink, int[] positions, int i) {
		AtlasSprite layer = layers[i];
		if (layer != null) {
			if (positions == null) {
				drawLayerAtlasSprite(layer, batch, parentAlpha, false, 0, 0, mainLink);
			} else {
				// Only the main link's character slot gets the offset and fade.
				drawLayerAtlasSprite(layer, batch, parentAlpha, i == positions[0], positions[1], positions[2], mainLink);
			}
		}
	}

	private void drawLayerAtlasSprite(AtlasSprite sprite, Batch batch, float parentAlpha, boolean isCharaLayer, int x, int y, AnimationLink link) {
		// The sprite takes the actor's color, scale and origin on every draw.
		sprite.setColor(this.getColor());
		sprite.setScale(this.getScaleX(), this.getScaleY());
		sprite.setOrigin(this.getOriginX(), this.getOriginY());
		// Centers the sprite on the actor horizontally; for example x 100, width 50, scale 2 gives
		// a centre of 150, and a sprite 40 wide at scale 2 starts at 110.
		float drawX = getX() + (getWidth() / 2) * getScaleX() - (sprite.getWidth() / 2) * sprite.getScaleX();
		float drawY = getY();
		if (state == 1) {
			if (isCharaLayer) {
				// Offsets are scaled by 0.7 and x is mirrored when flipped; for example x 20 moves
				// 14 right, or 14 left when flipped.
				float offsetScaleRate = 0.7f;
				if (isFlip) {
					drawX -= x * offsetScaleRate;
				} else {
					drawX += x * offsetScaleRate;
				}
				drawY += y * offsetScaleRate;
				if (stateTime < 0) {
					// Fade-in: stateTime -0.25 gives alpha 0, -0.125 gives 0.5 and 0 gives 1.
					float alpha = 1f + (stateTime * 4);
					if (alpha < 0) {
						alpha = 0;
					}
					sprite.setAlpha(alpha);
				}

				if (stateTime > getAnimationTime(link)) {
					// Fade-out after the link's duration d: at d + 0.1 alpha is 0.6, and it
					// reaches 0 at d + 0.25, before the tick ends the state at d + 0.5.
					float alpha = (1f - ((stateTime - getAnimationTime(link)) * 4));
					if (alpha < 0) {
						alpha = 0;
					}
					if (alpha > 1f) {
						alpha = 1f;
					}
					sprite.setAlpha(alpha);
				}
			}
		}

		// When the link has a flip layer, its character frames are drawn unflipped while the other
		// layers are still mirrored by isFlip.
		if (link == null || link.chara_layer_flip == null || link.chara_layer_flip.length == 0) {
			sprite.setFlip(isFlip, false);
		} else {
			if (isCharaLayer) {
				sprite.setFlip(false, false);
			} else {
				sprite.setFlip(isFlip, false);
			}
		}

		sprite.setPosition(drawX, drawY);
		sprite.draw(batch, parentAlpha);
	}

	private AnimationLink getCurrentMainLink() {
		if (currentLinks.size == 0) {
			return null;
		}
		return currentLinks.get(0);
	}
}
