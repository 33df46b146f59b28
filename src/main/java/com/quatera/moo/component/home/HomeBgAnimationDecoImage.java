/*
 * Animated background deco that builds its animation in the constructor. The four layers of
 * animation_link3 become looping animations from the background atlas. A forever action refreshes
 * the frame shown for each layer into the local current array every 0.1s, and act advances the
 * time it reads. draw paints current in array order, so layer4 ends up on top, the reverse of the
 * home deco order.
 */
package com.quatera.moo.component.home;

import java.util.Iterator;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink3;
import com.quatera.moo.entity.staticdata.AnimationLink3Holder;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.framework.Logger;

public class HomeBgAnimationDecoImage extends HomeBgDecoImage {

	protected Animation<TextureAtlas.AtlasSprite>[] animes = new Animation[4];
	/**
	 * Frames chosen at the last refresh; draw reads only these.
	 */
	TextureAtlas.AtlasSprite[] current = new TextureAtlas.AtlasSprite[4];

	private float time;

	private final AnimationLink3 animationLink3;

	public HomeBgAnimationDecoImage(AssetManager assetManager, HomeBg homeBg) {
		super(assetManager, homeBg);
		this.animationLink3 = AnimationLink3Holder.INSTANCE.findAnimationDeco(homeBg.id);
		// Without a link the actor has no size and current stays empty, so nothing is drawn.
		if (animationLink3 == null) {
			// not found
			Logger.debug("[ERROR] not found animation_link3/id=" + homeBg.id);
			return;
		}
		TextureAtlas atlas = assetManager.get(TextureAtlasConstants.HOME_BG);
		TextureAtlas atlas_chara = assetManager.get(TextureAtlasConstants.CHARA);
		TextureAtlas.AtlasSprite sprite = null;
		Array p = new Array();
		p.add(animationLink3.layer1);
		p.add(animationLink3.layer2);
		p.add(animationLink3.layer3);
		p.add(animationLink3.layer4);
		int idx = 0;
		for (Iterator it = p.iterator(); it.hasNext(); ) {
			String[] t = (String[]) it.next();
			// Keeps the slot index for later layers when one layer is absent.
			if (t == null) {
				idx++;
				continue;
			}
			Array regions = new Array();
			for (String key : t) {
				if (key == null) {
					regions.add(null);
					continue;
				}
				TextureAtlas.AtlasRegion reg = atlas.findRegion(key);
				if (reg == null) {
					Logger.debug("[ERROR] texture not found /region=" + key);
					regions.add(null);
					continue;
				} else {
					TextureAtlas.AtlasSprite frameSprite = new TextureAtlas.AtlasSprite(reg);
					regions.add(frameSprite);
					if (sprite == null) {
						sprite = frameSprite;
					}
				}
			}
			if (regions.size > 0)
				animes[idx] = new Animation(animationLink3.anime_speed / 1000f, regions, Animation.PlayMode.LOOP);
			idx++;
		}

		if (sprite == null) return;

		// Picks the frames for time 0 so the first draw is not empty.
		refresh();
		setSize(sprite.getWidth(), sprite.getHeight());
		setScale(HomeDecoImage.BASE_SCALE);
		setOrigin(Align.bottom | Align.left);
		setupAnimationAction();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		time += delta;
	}

	private void refresh() {
		for (int i = 0; i < current.length; i++) {
			current[i] = null;
		}
		for (int i = 0; i < current.length; i++) {
			if (animes[i] == null) continue;
			TextureAtlas.AtlasSprite sprite = animes[i].getKeyFrame(time);
			if (sprite == null) continue;
			current[i] = sprite;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Array order means later layers are painted over earlier ones.
		for (TextureAtlas.AtlasSprite sprite : current) {
			if (sprite == null) continue;
			sprite.setScale(getScaleX(), getScaleY());
			sprite.setOrigin(getOriginX(), getOriginY());
			sprite.setColor(getColor());
			sprite.setPosition(getX(), getY());
			sprite.setFlip(isFlip, false);
			sprite.draw(batch, parentAlpha);
		}
	}

	private void setupAnimationAction() {
		// Ensures only one refresh loop runs.
		clearActions();
		final float speed = 0.1f;
		// Frames are re-picked only every 0.1s, whatever anime_speed is; with 50ms frames, roughly
		// every other frame is never shown.
		addAction(Actions.forever(Actions.sequence(Actions.delay(speed), Actions.run(new Runnable() {
			@Override
			public void run() {

				HomeBgAnimationDecoImage.this.refresh();
			}
		}))));
	}
}
