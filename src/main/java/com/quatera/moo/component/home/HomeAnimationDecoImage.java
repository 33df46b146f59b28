/*
 * Plays a looping, layered animation for a home deco. setupImage turns the link's four layers of
 * frame keys into looping animations from the deco atlas, then sizes and scales the actor from the
 * first frame it finds. addNormalAction then starts a forever action that, every 0.05s, copies
 * each layer's frame at the accumulated time into the inherited layers array, which draw paints
 * with layer1 on top. Subclasses reuse time, animes and addNormalAction.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink2;
import com.quatera.moo.entity.staticdata.AnimationLink2Holder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.framework.Logger;

public class HomeAnimationDecoImage extends HomeDecoImage {

	/**
	 * Holds one slot per layer, null where the layer has no keys.
	 */
	protected Animation<TextureAtlas.AtlasSprite>[] animes = new Animation[4];

	protected float time;

	private final AnimationLink2 animationLink2;

	public HomeAnimationDecoImage(AssetManager assetManager, Home home) {
		super(assetManager, home);
		this.animationLink2 = AnimationLink2Holder.INSTANCE.findAnimationDeco(home.id);
	}

	@Override
	public void setupImage() {
		if (animationLink2 == null) {
			// not found
			Logger.debug("[ERROR] not found animation_link2/id=" + home.id);
			return;
		}
		TextureAtlas atlas = assetManager.get(TextureAtlasConstants.HOME_DECO);
		TextureAtlas.AtlasSprite sprite = null;
		Array<String[]> p = new Array<>();
		p.add(animationLink2.layer1);
		p.add(animationLink2.layer2);
		p.add(animationLink2.layer3);
		p.add(animationLink2.layer4);
		int idx = 0;
		for (String[] t : p) {
			// A null layer still advances idx, so layer n always maps to animes[n-1].
			if (t == null) {
				idx++;
				continue;
			}
			Array<TextureAtlas.AtlasSprite> regions = new Array<>();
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
					// The first frame found in any layer sets the actor's size.
					if (sprite == null) {
						sprite = frameSprite;
					}
				}
			}
			// An empty key array leaves the slot null; keys that are all missing still give an
			// animation whose null frames refresh skips.
			if (regions.size > 0)
				animes[idx] = new Animation<>(animationLink2.anime_speed / 1000f, regions, Animation.PlayMode.LOOP);
			idx++;
		}

		// With no frame found, the actor keeps no size and no animation action.
		if (sprite == null) return;

		// Fills layers so the first draw has frames before any action runs.
		refresh();
		float scale = 7f / TextureAtlasConstants.SCALE * 60f / 82;
		setSize(sprite.getWidth(), sprite.getHeight());
		setScale(scale);
		// A bottom-centre origin keeps the deco's base in place when scaled.
		setOrigin(Align.bottom);
		addNormalAction();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		time += delta;
	}

	private void refresh() {
		for (int i = 0; i < 5; i++) {
			layers[i] = null;
		}
		for (int i = 0; i < 4; i++) {
			if (animes[i] == null) continue;
			TextureAtlas.AtlasSprite sprite = animes[i].getKeyFrame(time);
			if (sprite == null) continue;
			layers[i] = sprite;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Drawn from last to first, so layer1 is painted over the others.
		for (int i = layers.length - 1; i >= 0; i--) {
			TextureAtlas.AtlasSprite sprite = layers[i];
			if (sprite == null) continue;
			sprite.setScale(getScaleX(), getScaleY());
			sprite.setOrigin(getOriginX(), getOriginY());
			sprite.setColor(getColor());
			sprite.setPosition(getX(), getY());
			sprite.setFlip(isFlip, false);
			sprite.draw(batch, parentAlpha);
		}
	}

	protected void addNormalAction() {
		// Shows frame 0 at once instead of after the first 0.05s.
		for (int i = 0; i < 5; i++) layers[i] = null;
		for (int i = 0; i < 4; i++) {
			if (animes[i] == null) continue;
			TextureRegion reg = animes[i].getKeyFrame(0);
			if (reg == null) continue;
			layers[i] = (TextureAtlas.AtlasSprite) reg;
		}

		addAction(Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 5; i++) layers[i] = null;
				for (int i = 0; i < 4; i++) {
					if (animes[i] == null) continue;
					TextureRegion reg = animes[i].getKeyFrame(time);
					if (reg == null) continue;
					layers[i] = (TextureAtlas.AtlasSprite) reg;
				}
			}
		}))));
	}
}
