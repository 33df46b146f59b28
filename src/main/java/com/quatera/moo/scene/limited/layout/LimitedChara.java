/*
 * Plays a looping sprite animation of the character, using the atlas regions named by the model's
 * key as frames. act advances a private clock, and a repeating action compares that clock's key
 * frame with the shown frame, swapping the image region when they differ. init must run before the
 * first act, since it creates the animation.
 */
package com.quatera.moo.scene.limited.layout;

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
import com.quatera.moo.scene.limited.model.LimitedModelInterface;

public class LimitedChara extends AbstractComponent {
	private Animation<TextureAtlas.AtlasSprite> animation;
	private final RootStage rootStage;
	private final LimitedModelInterface model;
	private AtlasImage charaAnime;
	private float time;
	private int frameIndex;

	public LimitedChara(RootStage rootStage, LimitedModelInterface model) {
		this.rootStage = rootStage;
		this.model = model;
	}
	@Override
	public void init() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class);
		Array<TextureAtlas.AtlasSprite> sprites = new Array<>();
		final Array<TextureAtlas.AtlasRegion> regions = atlas.findRegions(model.getCharaImageKey());
		for(TextureAtlas.AtlasRegion region:regions) {
			sprites.add(new TextureAtlas.AtlasSprite(region));
		}
		// Each frame lasts 0.2 s and LOOP wraps around: with 3 frames, time 0.45 gives index 2 and
		// time 0.65 gives index 0. An empty region list makes sprites.first() throw.
		animation = new Animation<TextureAtlas.AtlasSprite>(0.2f, sprites, Animation.PlayMode.LOOP);
		charaAnime = new AtlasImage(sprites.first());
		charaAnime.setScale(0.66f);
		addActor(charaAnime);
		PositionUtil.setAnchor(charaAnime, Align.bottomLeft, 0, 0);
		// swap the displayed region whenever the animation frame changes
		addAction(Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
			@Override
			public void run() {
				// The check runs every 0.05 s, about four times per frame, and touches the region
				// only on a change. frameIndex starts at 0, matching the first sprite shown.
				if(frameIndex != animation.getKeyFrameIndex(time)) {
					frameIndex = animation.getKeyFrameIndex(time);
					charaAnime.updateAtlasRegion(regions.get(frameIndex));
				}
			}
		}))));

	}
	@Override
	public void act(float delta) {
		// A hidden character skips super.act as well, so both the clock and the polling action
		// pause.
		if(!isVisible()) {
			return;
		}
		time += delta;
		if(Float.MAX_VALUE <= time) {
			time = 0.0f;
		}
		super.act(delta);
	}
	@Override
	public void dispose() {
		clearActions();
	}

}
