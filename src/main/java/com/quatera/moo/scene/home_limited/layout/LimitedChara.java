/*
 * Builds a looping sprite animation from every region in the LIMIT atlas whose name matches the
 * key and shows it as a single image scaled to 0.66 and anchored bottom-left. act adds up elapsed
 * time only while the component is visible. A repeating action looks every 0.05 seconds at the key
 * frame index for that time and swaps the image's region only when the index has changed.
 */
package com.quatera.moo.scene.home_limited.layout;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class LimitedChara extends AbstractComponent {

	private final RootStage rootStage;
	private final String key;

	private Animation<TextureAtlas.AtlasSprite> animation;
	private float time;
	private int frameIndex;

	public LimitedChara(RootStage rootStage, String key) {
		this.rootStage = rootStage;
		this.key = key;
	}

	@Override
	public void init() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class);
		Array<TextureAtlas.AtlasSprite> frameArray = new Array<>();
		final Array<TextureAtlas.AtlasRegion> regions = atlas.findRegions(key);
		for (TextureAtlas.AtlasRegion region : regions) {
			TextureAtlas.AtlasSprite sprite = new TextureAtlas.AtlasSprite(region);
			frameArray.add(sprite);
		}
		// Each frame lasts 0.2 seconds and LOOP wraps the time, so at time 0.5 with four frames
		// the index is 2 (0.5 / 0.2 = 2.5, rounded down).
		animation = new Animation<>(0.2f, frameArray, Animation.PlayMode.LOOP);
		// first() throws on an empty Array, so the key must match at least one region.
		final AtlasImage img = new AtlasImage(frameArray.first());
		img.setScale(0.66f);

		addActor(img);
		PositionUtil.setAnchor(img, Align.bottomLeft, 0, 0);

		// 表示中のフレームが変わったときだけ画像を差し替える
		addAction(Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {

			@Override
			public void run() {
				if (frameIndex != animation.getKeyFrameIndex(time)) {
					frameIndex = animation.getKeyFrameIndex(time);
					// The sprite copies only drive the timing; the region at the same index is
					// used because both arrays are filled in the same order.
					img.updateAtlasRegion(regions.get(frameIndex));
				}
			}
		}))));
	}

	@Override
	public void act(float delta) {
		// Returning early also skips super.act, so a hidden character neither advances time nor
		// runs the frame check, and it resumes where it stopped.
		if (!isVisible())
			return;

		// Wrapping to zero keeps time from growing toward infinity; the loop then restarts at
		// frame 0.
		if (time > Float.MAX_VALUE - delta) {
			time = 0f;
		} else {
			time += delta;
		}
		super.act(delta);
	}

	@Override
	public void dispose() {
		clearActions();
	}
}
