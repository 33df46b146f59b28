/*
 * Shows an emotion bubble. init adds the base cloud from the EMO atlas and sizes the group to it.
 * refresh then creates or updates a single centred icon image for the current EmoType.
 * startAnimation gives NOTE, SUN and HEART a pop-in followed by an endless frame cycle, while
 * every other type pulses in scale. stopAnimation clears the actions and restores the remembered
 * scale. init has to run before startAnimation, because the frame cycle writes to the icon that
 * refresh creates.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class EmoObject extends AbstractComponent {

	private final RootStage rootStage;
	private EmoType emoType;
	private boolean flip;
	AtlasImage emoImage;
	/**
	 * Scale remembered by startAnimation and restored by stopAnimation; it is 1 until
	 * startAnimation runs.
	 */
	private float baseScale = 1;

	public EmoObject(final RootStage rootStage, final EmoType emoType) {
		this.rootStage = rootStage;
		this.emoType = emoType;
	}

	public EmoObject(final RootStage rootStage, final EmoType emoType, boolean flip) {
		this.rootStage = rootStage;
		this.emoType = emoType;
		this.flip = flip;
	}

	@Override
	public void init() {
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
		final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon_base");
		final AtlasImage cloud = new AtlasImage(region);
		cloud.setFlip(flip);
		addActor(cloud);
		setSize(cloud.getWidth(), cloud.getHeight());
		refresh();
	}

	public void startAnimation(float baseScale) {
		this.baseScale = baseScale;
		// Animated types fetch every region sharing one name and step through them; SUN uses
		// "emo_icon-1", HEART uses "emo_icon-5", and NOTE falls to the default key.
		if (emoType == EmoType.NOTE || emoType == EmoType.SUN || emoType == EmoType.HEART) {
			String key;
			switch (emoType) {
			case SUN:
				key = "emo_icon-1";
				break;
			case HEART:
				key = "emo_icon-5";
				break;
			default:
				key = "emo_icon-2";
				break;
			}
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
			final Array<TextureAtlas.AtlasRegion> regions = atlas.findRegions(key);
			// Pops in from a tenth of baseScale to the full baseScale over 0.75 s, then runs the
			// frame cycle forever.
			setScale(0.1f * baseScale);
			Actions.rotateTo(-30, 0.5f, Interpolation.fade).setActor(emoImage);
			Actions.rotateTo(5, 0.5f, Interpolation.fade).setActor(emoImage);
			addAction(Actions.sequence(
					Actions.scaleTo(baseScale, baseScale, 0.75f, Interpolation.fade),
					Actions.forever(Actions.delay(0.2f, Actions.run(new Runnable() {
						// The frame index wraps to 0 after the last region: with three regions the
						// icon shows 0, 1, 2, 0, ... at one step every 0.2 s.
						int index = 0;
						@Override
						public void run() {
							final TextureAtlas.AtlasRegion r = regions.get(index);
							emoImage.updateAtlasRegion(r);
							index++;
							if (index >= regions.size) {
								index = 0;
							}
						}
					})))));
		} else {
			// Other types pulse forever between baseScale and 75% of it, taking 0.75 s each way.
			setScale(baseScale);
			float scale = baseScale * 0.75f;
			addAction(Actions.forever(Actions.sequence(
					Actions.scaleTo(scale, scale, 0.75f, Interpolation.fade),
					Actions.scaleTo(baseScale, baseScale, 0.75f, Interpolation.fade))));
		}
	}

	/**
	 * Clearing every action also stops the frame cycle, leaving the icon on whatever frame it last
	 * showed.
	 */
	public void stopAnimation() {
		this.clearActions();
		setScale(baseScale);
	}

	public void setEmoType(final EmoType emoType) {
		// Setting the same type is a no-op, so an unchanged type never reloads its region.
		if (emoType == this.emoType) { return; }
		this.emoType = emoType;
		refresh();
	}

	public EmoType getEmoType() {
		return emoType;
	}

	public void refresh() {
		// Each case loads one region, creating emoImage on the first call and reusing it
		// afterwards so there is only ever one icon child. NEW and BUILD read the common and
		// product atlases, while the other types read indexed emo_icon regions from the EMO atlas.
		// The default path returns before centring, and every current EmoType has its own case.
		switch (emoType) {
		case NEW: {
			final String file = "image/common.txt";
			final TextureAtlas atlas = rootStage.assetManager.get(file);
			final TextureAtlas.AtlasRegion region = atlas.findRegion("shop_icon_new1");
			if (emoImage == null) {
				emoImage = new AtlasImage(region);
				addActor(emoImage);
			} else {
				emoImage.updateAtlasRegion(region);
			}
			break;
		}
		case BAD: {
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
			final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon", 6);
			if (emoImage == null) {
				emoImage = new AtlasImage(region);
				addActor(emoImage);
			} else {
				emoImage.updateAtlasRegion(region);
			}
			break;
		}
		case LIGHT: {
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
			final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon", 7);
			if (emoImage == null) {
				emoImage = new AtlasImage(region);
				addActor(emoImage);
			} else {
				emoImage.updateAtlasRegion(region);
			}
			break;
		}
		case BUILD: {
			final String file = "image/product.txt";
			final TextureAtlas atlas = rootStage.assetManager.get(file);
			final TextureAtlas.AtlasRegion region = atlas.findRegion("product_icon_clean");
			if (emoImage == null) {
				emoImage = new AtlasImage(region);
				addActor(emoImage);
			} else {
				emoImage.updateAtlasRegion(region);
			}
			break;
		}
		case NOTE: {
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
			final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon", 2);
			if (emoImage == null) {
				emoImage = new AtlasImage(region);
				addActor(emoImage);
			} else {
				emoImage.updateAtlasRegion(region);
			}
			break;
		}
		case HEART: {
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
			final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon", 5);
			if (emoImage == null) {
				emoImage = new AtlasImage(region);
				addActor(emoImage);
			} else {
				emoImage.updateAtlasRegion(region);
			}
			break;
		}
		case EXCLAMATION: {
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
			final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon", 3);
			if (emoImage == null) {
				emoImage = new AtlasImage(region);
				addActor(emoImage);
			} else {
				emoImage.updateAtlasRegion(region);
			}
			break;
		}
		case SUN: {
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
			final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon", 1);
			if (emoImage == null) {
				emoImage = new AtlasImage(region);
				addActor(emoImage);
			} else {
				emoImage.updateAtlasRegion(region);
			}
			break;
		}
		default:
			return;
		}
		// Re-centres the icon after every region change, since the regions may differ in size.
		PositionUtil.setCenter(emoImage, 0, 0);
	}

	public enum EmoType {
		NEW, BUILD, EXCLAMATION, LIGHT, NOTE, SUN, HEART, BAD
	}
}
