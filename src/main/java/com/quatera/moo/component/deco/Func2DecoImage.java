/*
 * Draws a layered decoration sprite whose look depends on an integer state set from outside.
 * setupImage must run before setState. It loads the disabled, default and running sprites and
 * builds up to five frame animations from the shop's animation link; one of those slots can hold a
 * character layer taken from the chara atlas. setState swaps sprites in the inherited layers
 * array. A repeating 0.033-second action copies the current animation frames into that array while
 * the state is 3. act advances stateTime, which both that action and draw read to pick frames and
 * to fade the character layer.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;

public class Func2DecoImage extends DecoImage implements DecoState {
	//描画対象
	TextureAtlas.AtlasSprite defaultImage;
	TextureAtlas.AtlasSprite okImage, okImage2;
	/**
	 * Five slots: the four link layers plus the optional character layer, in the order they sit in
	 * links. A slot stays null when its layer has no frames.
	 */
	Animation<TextureAtlas.AtlasSprite>[] animes = new Animation[5];
	TextureAtlas.AtlasSprite disabledImage;
	private int state;
	AnimationLink animationLink;
	float stateTime;
	/**
	 * Character layer offset taken from chara_position; draw applies it at 70%.
	 */
	float[] offsetPosition = new float[2];
	/**
	 * Slot of the character layer in animes and layers. A chara_priority of 0 gives -1, so no
	 * layer gets the offset or the fade.
	 */
	int charaIndex = -1;
	/**
	 * Frame count of the first entry in links, used with anime_speed to give the animation length.
	 */
	private int frameCount;
	/**
	 * Kept so that a later state change can remove the flash action that state 4 started.
	 */
	SequenceAction flashAnime;
	private final TextureAtlas decoAtlas;
	private final TextureAtlas charaAtlas;

	public Func2DecoImage(AssetManager assets, Shop shop) {
		super(assets, shop);

		func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);

		this.decoAtlas = assets.get(TextureAtlasConstants.DECO, TextureAtlas.class);
		this.charaAtlas = assets.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
	}

	/**
	 * 画像全体の状態を設定
	 */
	@Override
	public void setupImage() {

		//無効状態
		{
			String fileKey = func.disabled_file;
			AtlasRegion region = decoAtlas.findRegion(fileKey);
			this.disabledImage = new TextureAtlas.AtlasSprite(region);
		}

		//稼働前状態
		{
			// The asset file name is lowercased and its ".png" suffix dropped to form the atlas
			// region name.
			String fileKey = func.default_asset_file1.toLowerCase().replace(".png", "");
			AtlasRegion region = decoAtlas.findRegion(fileKey);
			this.defaultImage = new TextureAtlas.AtlasSprite(region);
		}

		//稼働中状態
		{
			// Running sprite region names are built from the shop id. Only shop 10004 gets a
			// second variant, which setState picks at random.
			String fileKey = shop.id + "-1-2";
			AtlasRegion region = decoAtlas.findRegion(fileKey);
			this.okImage = new TextureAtlas.AtlasSprite(region);
			if (shop.id == 10004) {
				fileKey = shop.id + "-1-3";
				region = decoAtlas.findRegion(fileKey);
				this.okImage2 = new TextureAtlas.AtlasSprite(region);
			}
		}

		{
			animationLink = AnimationLinkHolder.INSTANCE.findPick(shop.id);
			offsetPosition[0] = animationLink.chara_position[0];
			offsetPosition[1] = animationLink.chara_position[1];
			charaIndex = animationLink.chara_priority - 1;

			Array<String[]> links = new Array<>();

			links.add(animationLink.layer1);
			links.add(animationLink.layer2);
			links.add(animationLink.layer3);
			links.add(animationLink.layer4);

			// chara_priority is 1-based. A value of 2 inserts the character layer at index 1 and
			// shifts layer2 to layer4 up one slot, so it draws above them and below layer1.
			if (animationLink.chara_priority > 0) {
				links.insert(animationLink.chara_priority - 1, animationLink.chara_layer);
			}
			frameCount = links.first().length;

			int index = 0;
			for (String[] link : links) {
				try {
					Array<TextureAtlas.AtlasSprite> frames = new Array<>();

					if (link != null) {
						for (String layerName : link) {
							if (layerName == null) {
								frames.add(null);
								continue;
							}
							TextureAtlas atlas = decoAtlas;
							if (layerName.startsWith("c")) {
								// 先頭の c はキャラ用アトラスの画像を表す
								layerName = layerName.substring(1);
								atlas = charaAtlas;
							}
							AtlasRegion r = atlas.findRegion(layerName);
							if (r == null) {
								frames.add(null);
								continue;
							}
							frames.add(new TextureAtlas.AtlasSprite(r));
							continue;
						}
					}
					if (frames.size > 0) {
						// anime_speed is milliseconds per frame, so 100 gives 0.1-second frames.
						// NORMAL play mode stops on the last frame instead of looping.
						animes[index] = new Animation<>(animationLink.anime_speed / 1000f, frames, Animation.PlayMode.NORMAL);
					}
				} finally {
					// Incrementing in finally keeps index matched to the position in links, so a
					// null link leaves its own slot null.
					index++;
				}
			}

			// While the state is 3, about 30 times a second, copies each animation's current frame
			// into layers. In other states the sprites placed by setState stay put.
			addAction(Actions.forever(Actions.delay(0.033f, Actions.run(new Runnable() {

				@Override
				public void run() {
					if (state == 3) {
						for (int i = 0; i < 5; i++) {
							if (animes[i] == null) {
								layers[i] = null;
								continue;
							}
							// stateTime starts at -0.25 in state 3, so the first frame is held
							// during the fade-in.
							TextureRegion frame = animes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
							if (frame == null) {
								layers[i] = null;
								continue;
							}
							layers[i] = (TextureAtlas.AtlasSprite) frame;
						}
					}
				}
			}))));
		}
		//初期状態は無効画像
		layers[0] = disabledImage;

		// Actor size and origin come from the disabled sprite, with BASE_SCALE applied.
		setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
		setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
		setScale(BASE_SCALE);
	}

	/**
	 * 状態を設定します。
	 */
	@Override
	public void setState(GameData gameData, int state) {
		if (this.state == state) {
			return; // 状態が変わっていなければ何もしない
		}
		// Any state change ends the state 4 flash. The color is then reset to white because the
		// flash may have left it mid-fade.
		if (flashAnime != null) {
			removeAction(flashAnime);
			flashAnime = null;
		}
		this.setColor(1, 1, 1, 1);

		this.state = state;

		// State 3 starts a quarter second early so draw can fade the character layer in, from
		// alpha 0 at -0.25 to 1 at 0.
		if (state == 3) {
			stateTime = -1f / 4f;
		} else {
			stateTime = 0f;
		}

		// State 4 keeps the upper layers, so the flash plays over whatever was already shown.
		if (state != 4) {
			for (int i = 1; i < 5; i++) {
				layers[i] = null;
			}
		}

		switch (state) {
			case 0:
				layers[0] = disabledImage;
				break;
			case 3: {
				for (int i = 0; i < 5; i++) {
					layers[i] = null;
					if (animes[i] != null) {
						layers[i] = animes[i].getKeyFrame(0);
					}
				}
				break;
			}
			case 2:
				layers[0] = okImage;
				// For shop 10004, each switch into state 2 picks one of the two running sprites
				// with equal chance.
				if (this.shop.id == 10004 && MathUtils.randomBoolean()) {
					layers[0] = okImage2;
				}
				break;
			// Any state other than 0, 2, 3 and 4, including 1, shows the default sprite.
			default:
				layers[0] = defaultImage;
				break;
			case 4: {
				// Pulses the scale to 1.5 times and back in two 0.1-second steps. The tint then
				// loops between light gray and white with 0.4-second fades and a 0.1-second pause
				// until a state change removes it.
				setOrigin(Align.center);
				Color color = new Color(0.8f, 0.8f, 0.8f, 1f);
				addAction(flashAnime = Actions.sequence(
						Actions.scaleTo(BASE_SCALE * 1.5f, BASE_SCALE * 1.5f, 0.1f, Interpolation.fade),
						Actions.scaleTo(BASE_SCALE * 1.0f, BASE_SCALE * 1.0f, 0.1f, Interpolation.fade),
						Actions.forever(Actions.sequence(
								Actions.color(color, 0.4f, Interpolation.fade),
								Actions.color(Color.WHITE, 0.4f, Interpolation.fade),
								Actions.delay(0.1f)))));
			}
			break;
		}
	}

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
		// Layers are painted from the highest index down, so layers[0] ends up on top.
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i] == null) {
				continue;
			}
			AtlasSprite img = layers[i];
			img.setColor(this.getColor());
			img.setScale(getScaleX(), getScaleY());
			img.setOrigin(getOriginX(), 0);

			// Centers each sprite horizontally on the actor. With x 100, width 50, scale 2 and a
			// 40-wide sprite at scale 2, the sprite starts at 100 + 50 - 40 = 110.
			float x = getX() + getWidth() / 2 * getScaleX() - img.getWidth() / 2 * img.getScaleX();
			float y = getY();

			// The character layer moves by 70% of its offset. It fades in over the quarter second
			// before zero, so stateTime -0.125 gives alpha 0.5. It fades out over the quarter
			// second after the animation ends, clamped to 0..1.
			if (state == 3 && i == charaIndex) {
				x += offsetPosition[0] * 0.7f;
				y += offsetPosition[1] * 0.7f;
				if (stateTime < 0) {
					float alpha = 1f + stateTime * 4f;
					if (alpha < 0) {
						alpha = 0;
					}
					img.setAlpha(alpha);
				}
				if (stateTime > getAnimationTime()) {
					float alpha = 1f - (stateTime - getAnimationTime()) * 4f;
					if (alpha < 0) {
						alpha = 0;
					}
					if (alpha > 1) {
						alpha = 1;
					}
					img.setAlpha(alpha);
				}
			}
			img.setFlip(isFlip, false);
			img.setPosition(x, y);
			img.draw(batch, parentAlpha);
		}
	}

	public float getAnimationTime() {
		// Animation length in seconds: 12 frames at an anime_speed of 80 give 0.96.
		return frameCount * animationLink.anime_speed / 1000f;
	}
}
