/*
 * Builds two sets of looping layer animations for a decoration from animation link data, one for
 * the normal state and one for the travel-enabled state, and lets callers switch which set drives
 * rendering. setupImage looks up both links and turns each into nine per-layer animations through
 * makeAnime. It sizes the actor from the first frame it found, hands the normal set to the
 * parent's animes field and starts the parent's normal action. setState swaps the active set and
 * resets stateTime so the new set plays from its first frame.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.Shop;

public class Deco10103Image extends AnimationDecoImage {
	/** 通常アニメーションキャッシュ */
	Animation<AtlasSprite>[] normal = new Animation[9];
	/** 移動可能時アニメーションキャッシュ */
	Animation<AtlasSprite>[] travelEnabled = new Animation[9];
	/** 移動可能状態 */
    private boolean isTravelEnabled;

	AnimationLink normalLink;
	AnimationLink enabledLink;

	/** 共通テクスチャアトラス */
	private final TextureAtlas decoAtlas;

    public Deco10103Image(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
	    decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
    }

	@Override
	public void setupImage() {
		// The two lookups differ only in the last argument: 0 for the normal link and 4 for the
		// travel-enabled one.
		normalLink = AnimationLinkHolder.INSTANCE.find(shop.id, 0, 0, 0);
		enabledLink = AnimationLinkHolder.INSTANCE.find(shop.id, 0, 0, 4);

		AtlasSprite baseFrame = makeAnime(normalLink, null, normal);
		// baseFrame is passed in as the default, so enabledFrame equals baseFrame whenever the
		// normal link resolved any sprite; only when it resolved none does the enabled link's
		// first sprite take over.
		AtlasSprite enabledFrame = makeAnime(enabledLink, baseFrame, travelEnabled);

		// default
		layers[0] = normal[0] != null ? normal[0].getKeyFrame(0) : baseFrame;

		// Sizing is skipped when neither link resolved a sprite; width and height are
		// pre-multiplied by BASE_SCALE and the same scale is also applied.
		if (enabledFrame != null) {
			float w = enabledFrame.getWidth() * BASE_SCALE;
			float h = enabledFrame.getHeight() * BASE_SCALE;
			this.setSize(w, h);
			this.setOrigin(enabledFrame.getOriginX(), enabledFrame.getOriginY());
			this.setScale(BASE_SCALE);
		}

		// Starting on the normal set matches isTravelEnabled's default of false, so an early
		// setState(false) returns without changing anything.
		this.animes = normal;
		super.addNormalAction();
	}

	/**
	 * リンクデータからアニメーションデータへ変換
	 *
	 * @param link    リンクデータ
	 * @param outAnimes アニメーション配列
	 */
	private AtlasSprite makeAnime(AnimationLink link, AtlasSprite defaultFrame, Animation<AtlasSprite>[] outAnimes) {
		// Index i reads layer(i + 1); index 0 falls to the default case and reads layer1.
		for (int layerIndex = 0; layerIndex < 9; layerIndex++) {
			final String[] layerData;
			switch (layerIndex) {
				case 1:
					layerData = link.layer2;
					break;
				case 2:
					layerData = link.layer3;
					break;
				case 3:
					layerData = link.layer4;
					break;
				case 4:
					layerData = link.layer5;
					break;
				case 5:
					layerData = link.layer6;
					break;
				case 6:
					layerData = link.layer7;
					break;
				case 7:
					layerData = link.layer8;
					break;
				case 8:
					layerData = link.layer9;
					break;
				default:
					layerData = link.layer1;
					break;
			}
			final Array<AtlasSprite> frames = new Array<>();
			// A null layer leaves frames empty, so its slot in outAnimes is not written.
			if (layerData != null) {
				for (String regionId : layerData) {
					// A null ID becomes a null frame and keeps its time slot, but a name missing
					// from the atlas is dropped, which shortens that layer's animation by one
					// frame.
					if (regionId == null) {
						frames.add(null);
					} else {
						final TextureAtlas.AtlasRegion region = this.decoAtlas.findRegion(regionId);
						if (region == null) {
							continue;
						}
						final AtlasSprite frame = new AtlasSprite(region);
						frames.add(frame);
						// The default becomes the first sprite resolved across layers in order,
						// unless the caller already supplied one.
						if (defaultFrame == null) {
							defaultFrame = frame;
						}
					}
				}
			}
			if (frames.size > 0) {
				// anime_speed is milliseconds per frame; for example 100 gives 0.1 s per frame.
				final float frameDuration = link.anime_speed / 1000.0f;
				final Animation<AtlasSprite> a = new Animation<>(frameDuration, frames, Animation.PlayMode.LOOP);
				outAnimes[layerIndex] = a;
			}
		}
		return defaultFrame;
	}

	public void setState(boolean isTravelEnabled) {
		if (this.isTravelEnabled == isTravelEnabled) {
			return;
		}
		this.isTravelEnabled = isTravelEnabled;

		// Resetting the clock makes the newly chosen set start from its first frame.
		stateTime = 0;

		if (isTravelEnabled) {
			super.animes = travelEnabled;
		} else {
			super.animes = normal;
		}
	}

	public boolean getState() {
	    return isTravelEnabled;
    }
}
