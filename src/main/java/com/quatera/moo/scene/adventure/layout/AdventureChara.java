/*
 * Shows a character on the adventure map as four pose images stacked at the same bottom-center
 * point, only one of them visible at a time, starting with walking.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.adventure.AdventureScene;

class AdventureChara extends AbstractComponent {
	static final int WALKING = 1;

	static final int WALKING_BACK = 4;

	static final int STANDING = 6;

	static final int SMILING = 8;

	final IntMap<CharaImage> images = new IntMap<>(8);

	/**
	 * The walking image; init sizes the group from it, and toggleCharaImage returns it when a key
	 * is missing.
	 */
	private final CharaImage DEFAULT;

	AdventureChara(AdventureScene scene, Chara chara) {
		DEFAULT = new CharaImage(scene.rootStage.assetManager, chara, WALKING);
		images.put(WALKING, DEFAULT);
		images.put(WALKING_BACK, new CharaImage(scene.rootStage.assetManager, chara, WALKING_BACK));
		images.put(STANDING, new CharaImage(scene.rootStage.assetManager, chara, STANDING));
		images.put(SMILING, new CharaImage(scene.rootStage.assetManager, chara, SMILING));
	}

	@Override
	public void init() {
		// The group itself takes no hits and every image is disabled, so touches pass through the
		// character.
		setTouchable(Touchable.childrenOnly);
		// Falls back to 224 by 336 when the walking image reports no size. Either way the group
		// becomes 45 percent of that size, matching the image scale, for example 100.8 by 151.2.
		float width = DEFAULT.getWidth() > 0 ? DEFAULT.getWidth() : 224f;
		float height = DEFAULT.getHeight() > 0 ? DEFAULT.getHeight() : 112f * 3f;
		setSize(width * 0.45f, height * 0.45f);
		for(CharaImage image : images.values()) {
			addActor(image);
			image.setScale(image.getScaleX() * 0.45f);
			image.setTouchable(Touchable.disabled);
			PositionUtil.setAnchor(image, Align.bottom, 0, 0);
		}
		toggleCharaImage(WALKING);
	}

	/**
	 * Shows only the image under the given key; an unknown key hides every image and returns the
	 * walking image, still hidden.
	 */
	CharaImage toggleCharaImage(int type) {
		for(IntMap.Entry<CharaImage> entry : images) {
			entry.value.setVisible(entry.key == type);
		}
		return images.get(type, DEFAULT);
	}

	public void smile() {
		toggleCharaImage(SMILING);
	}

}
