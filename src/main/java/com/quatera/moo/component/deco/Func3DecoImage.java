/*
 * Draws a leveled decoration whose sprites depend on an integer state and on the function level
 * read from user data. The constructor starts a repeating 0.033-second action. In state 2 it
 * copies frames from the level's looping active animation into layers 0 to 3; in state 3 it copies
 * frames from the level's one-shot start animation into all five layers. setupImage must run
 * before setState. It loads the disabled sprite, one default sprite per level, and both animation
 * sets for levels 1 to 5. setState records the state and level, then calls refresh to place the
 * first frames; act advances stateTime, which the timer and draw share.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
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
import com.quatera.moo.logic.UserDataManager;

public class Func3DecoImage extends DecoImage implements DecoState {
	//描画対象
	TextureAtlas.AtlasSprite[] defaultImage = new TextureAtlas.AtlasSprite[5];
	/**
	 * Indexed by level minus one, then by link layer 0 to 3. Empty layers stay null.
	 */
	Animation<TextureAtlas.AtlasSprite>[][] animes = new Animation[5][4];
	/**
	 * Indexed by level minus one, then by position in the start link's layers after the character
	 * layer has been inserted.
	 */
	public Animation<TextureAtlas.AtlasSprite>[][] startAnimes = new Animation[5][5];
	TextureAtlas.AtlasSprite disabledImage;
	private int state;
	/**
	 * Level read from user data; refresh treats any value below 1 as level 1.
	 */
	private int funcLv;
	public float stateTime;
	float[] offsetPosition = new float[2];
	/**
	 * Slot of the character layer for the current level's start animation, set in refresh. It is
	 * -1 when chara_priority is 0.
	 */
	int charaIndex = -1;
	private final TextureAtlas decoAtlas;
	private final TextureAtlas charaAtlas;
	private GameData gameData;

	public Func3DecoImage(AssetManager assets, Shop shop) {
		super(assets, shop);

		this.decoAtlas = assets.get(TextureAtlasConstants.DECO, TextureAtlas.class);
		this.charaAtlas = assets.get(TextureAtlasConstants.CHARA, TextureAtlas.class);

		func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);

		addAction(Actions.forever(Actions.delay(0.033f, Actions.run(new Runnable() {
			@Override
			public void run() {
				// Slots whose animation is null are left as refresh set them. A negative stateTime
				// is clamped to 0, so the first frame holds during the fade-in.
				switch (state) {
					case 2: {
						for (int i = 0; i < 4; i++) {
							if (animes[funcLv - 1][i] != null) {
								TextureRegion frame = animes[funcLv - 1][i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
								if (frame != null) {
									layers[i] = (TextureAtlas.AtlasSprite) frame;
								} else {
									layers[i] = null;
								}
							}
						}
					}
					break;
					case 3: {
						for (int i = 0; i < 5; i++) {
							if (startAnimes[funcLv - 1][i] != null) {
								TextureRegion frame = startAnimes[funcLv - 1][i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
								if (frame == null) {
									layers[i] = null;
								} else {
									layers[i] = (TextureAtlas.AtlasSprite) frame;
								}
							}
						}
					}
					break;
				}
			}
		}))));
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

		//稼働前状態レベル1用(デフォルトの画像）
		{
			String fileKey = func.default_asset_file1.toLowerCase().replace(".png", "");
			AtlasRegion region = decoAtlas.findRegion(fileKey);
			this.defaultImage[0] = new TextureAtlas.AtlasSprite(region);
		}

		//稼働前状態レベル2-レベル5用
		{
			int index = 1;
			for (String fkey : func.type3_default_asset_file) {
				String fileKey = fkey.toLowerCase().replace(".png", "");
				AtlasRegion region = decoAtlas.findRegion(fileKey);
				this.defaultImage[index] = new TextureAtlas.AtlasSprite(region);
				index++;
			}
		}

		for (int i = 1; i <= 5; i++) {
			// Each level has its own active animation link, whose four layers are read in order.
			AnimationLink link = AnimationLinkHolder.INSTANCE.findActiveFunc(shop.id, i);
			for (int layer = 0; layer < 4; layer++) {
				//レベルに対する稼働中画像のレイヤー情報を取得する
				String[] frameNames = null;
				switch (layer) {
					case 0:
						frameNames = link.layer1;
						break;
					case 1:
						frameNames = link.layer2;
						break;
					case 2:
						frameNames = link.layer3;
						break;
					case 3:
						frameNames = link.layer4;
						break;
				}
				Array<TextureAtlas.AtlasSprite> frames = new Array<>();
				if (frameNames != null && frameNames.length > 0) {
					for (String layerName : frameNames) {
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
						AtlasRegion region = atlas.findRegion(layerName);
						if (region == null) {
							frames.add(null);
							continue;
						}
						frames.add(new TextureAtlas.AtlasSprite(region));
					}
				}
				//データを上記の情報で追加していく
				if (frames.size > 0) {
					// LOOP play mode repeats the active animation for as long as the state stays
					// 2.
					animes[i - 1][layer] = new Animation<>(link.anime_speed / 1000f, frames, Animation.PlayMode.LOOP);
				}
			}
		}
		//起動演出のアニメーションを準備
		for (int i = 1; i <= 5; i++) {
			//レベルごとの起動ステータスを取得する
			AnimationLink link = AnimationLinkHolder.INSTANCE.findStartFunc(shop.id, i);

			Array<String[]> links = new Array<>();

			//レイヤーの登録
			links.add(link.layer1);
			links.add(link.layer2);
			links.add(link.layer3);
			links.add(link.layer4);

			//キャラレイヤーが設定されている場合には準備する
			if (link.chara_priority > 0) {
				// chara_priority is 1-based, so the character layer takes that position and the
				// later layers shift up one slot.
				links.insert(link.chara_priority - 1, link.chara_layer);
			}

			// Every start layer is stretched or cut to this many frames. A first layer of 6 names
			// with loop_num 3 gives 18. A 4-name layer then cycles 4+4+4+4+2, and an 8-name layer
			// 8+8+2.
			int frameCount = links.first().length * link.loop_num;

			int layer = 0;
			for (String[] l : links) {
				try {
					Array<TextureAtlas.AtlasSprite> frames = new Array<>();
					if (l != null && l.length > 0) {
						int index = 0;
						// ループ回数分のフレーム数になるまで繰り返し追加する
						frameLoop:
						while (true) {
							// Each name advances index by one, whether or not it is null. Null
							// names and missing regions therefore become null frames and keep the
							// timing.
							for (String layerName : l) {
								try {
									if (layerName == null) {
										frames.add(null);
										index++;
										if (index >= frameCount) {
											break frameLoop;
										}
										continue;
									}

									AtlasRegion r;
									if (layerName.startsWith("c")) {
										// 先頭の c はキャラ用アトラスの画像を表す
										r = charaAtlas.findRegion(layerName.substring(1));
									} else {
										r = decoAtlas.findRegion(layerName);
									}
									if (r == null) {
										frames.add(null);
										index++;
										if (index >= frameCount) {
											break frameLoop;
										}
										continue;
									}

									frames.add(new TextureAtlas.AtlasSprite(r));
									index++;
									if (index >= frameCount) {
										break frameLoop;
									}
								} catch (Throwable e) {
									index++;
									if (index >= frameCount) {
										break frameLoop;
									} else {
										throw e;
									}
								}
							}
						}
					}
					if (frames.size > 0) {
						// NORMAL play mode holds the final frame once the start animation ends.
						startAnimes[i - 1][layer] = new Animation<>(link.anime_speed / 1000f, frames, Animation.PlayMode.NORMAL);
					}
				} finally {
					// Incrementing in finally keeps layer matched to the position in links even
					// when a link is null or empty.
					layer++;
				}
			}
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
		// The level is read on every call, so a level change on its own also refreshes the layers.
		final int functionLevel = UserDataManager.getFunctionLevel(gameData, func.id);
		if (this.state == state && this.funcLv == functionLevel) {
			return; // 状態もレベルも変化していなければ何もしない
		}
		// State 3 starts a quarter second early so draw can fade the character layer in from alpha
		// 0.
		if (state == 3) {
			stateTime = -1f / 4f;
		} else {
			stateTime = 0f;
		}
		this.state = state;
		this.funcLv = functionLevel;

		refresh();
	}

	public int getState() {
		return state;
	}

	private void refresh() {
		//機能が起動していない場合の機能レベル
		final int lv = (funcLv < 1) ? 1 : funcLv;

		switch (this.state) {
			case 0:
				layers[0] = disabledImage;
				layers[1] = layers[2] = layers[3] = layers[4] = null;
				break;
			// Any state other than 0, 2 and 3 shows the level's default sprite and clears the
			// upper layers.
			default:
				layers[0] = defaultImage[lv - 1];
				layers[1] = layers[2] = layers[3] = layers[4] = null;
				break;
			// Shows each active layer's first frame at once instead of waiting for the timer.
			// Layer 4 is cleared because active animations use only four layers.
			case 2: {
				for (int i = 0; i < 4; i++) {
					if (animes[lv - 1][i] == null) {
						layers[i] = null;
					} else {
						layers[i] = animes[lv - 1][i].getKeyFrame(0);
					}
				}
			}
			layers[4] = null;
			break;
			case 3: {
				// The character offset and slot come from the level's start link, so they follow
				// the level.
				AnimationLink link = AnimationLinkHolder.INSTANCE.findStartFunc(shop.id, lv);
				offsetPosition[0] = link.chara_position[0];
				offsetPosition[1] = link.chara_position[1];
				charaIndex = link.chara_priority - 1;

				Logger.debug("state set 3/offset = " + offsetPosition[0] + "," + offsetPosition[1]);
				for (int i = 0; i < 5; i++) {
					if (startAnimes[lv - 1][i] == null) {
						layers[i] = null;
					} else {
						layers[i] = startAnimes[lv - 1][i].getKeyFrame(0);
					}
				}
			}
			break;
		}
	}

	@Override
	public void act(float delta) {
		stateTime += delta;
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i] == null) {
				continue;
			}
			AtlasSprite img = layers[i];
			img.setColor(this.getColor());
			img.setScale(getScaleX(), getScaleY());
			img.setOrigin(getOriginX(), getOriginY());

			// Centers each sprite horizontally on the actor's scaled width.
			float x = getX() + getWidth() / 2 * getScaleX() - img.getWidth() / 2 * img.getScaleX();
			float y = getY();
			// The character layer moves by 70% of its offset. It fades in while stateTime runs
			// from -0.25 to 0, so -0.05 gives alpha 0.8. It fades out over the quarter second
			// after getAnimationTime.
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
		// Uses slot 0 at the current level. A start layer holds frameCount frames, so 18 frames of
		// 0.1 seconds give 1.8 seconds.
		Animation animation = startAnimes[funcLv - 1][0];
		return animation.getKeyFrames().length * animation.getFrameDuration();
	}
}
