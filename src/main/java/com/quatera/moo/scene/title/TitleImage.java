/*
 * create looks up every frame in the already loaded title atlas, and the constructor shows the
 * first. act then advances frames by accumulated time, wrapping after the last, and counts down
 * any hold before resuming.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.entity.staticdata.AnimationTitle;
import com.quatera.moo.framework.RootStage;

/**
 * One animated part of the title logo. Its frames are the regions "title{id}-{phase}" of the title
 * atlas, played in the order of anime_phase at anime_speed milliseconds per frame. On reaching the
 * frame of stop_phase it holds there for a random min_stop_sec..max_stop_sec seconds.
 */
class TitleImage extends AtlasImage {
	private final AnimationTitle animationTitle;
	private final Array<TextureAtlas.AtlasRegion> frames;
	private final float frameDuration;
	private int frameIndex;
	private float time;
	private float stopTime;

	static Actor create(RootStage rootStage, AnimationTitle animationTitle) {
		final TextureAtlas atlas = rootStage.assetManager.get("image/title.txt", TextureAtlas.class);
		final Array<TextureAtlas.AtlasRegion> frames = new Array<>();
		// With no phase list there is a single frame, so act never animates it.
		if (animationTitle.anime_phase == null || animationTitle.anime_phase.length == 0) {
			frames.add(atlas.findRegion("title" + animationTitle.id + "-1"));
		} else {
			for (int phase : animationTitle.anime_phase) {
				frames.add(atlas.findRegion("title" + animationTitle.id + "-" + phase));
			}
		}
		return new TitleImage(animationTitle, frames);
	}

	private TitleImage(AnimationTitle animationTitle, Array<TextureAtlas.AtlasRegion> frames) {
		super(frames.first());
		this.animationTitle = animationTitle;
		this.frames = frames;
		// For example, anime_speed 100 gives 0.1 s per frame; zero or less turns animation off in
		// act.
		this.frameDuration = animationTitle.anime_speed / 1000f;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (frames.size <= 1 || frameDuration <= 0) {
			return;
		}
		if (stopTime > 0) {
			stopTime -= delta;
			return;
		}
		time += delta;
		// A loop lets one long delta pass several frames. With 0.1 s frames and delta 0.25, two
		// frames advance and 0.05 carries over.
		while (time >= frameDuration) {
			time -= frameDuration;
			frameIndex = (frameIndex + 1) % frames.size;
			updateAtlasRegion(frames.get(frameIndex));
			// This is reached only with two or more frames, so anime_phase is non-null and indexed
			// in step with frames. Resetting time makes the hold start exactly on the stop frame.
			if (animationTitle.anime_phase[frameIndex] == animationTitle.stop_phase && animationTitle.max_stop_sec > 0) {
				stopTime = MathUtils.random((float) animationTitle.min_stop_sec, (float) animationTitle.max_stop_sec);
				time = 0;
				break;
			}
		}
	}
}
