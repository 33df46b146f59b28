/*
 * Stacks two images from the common atlas, each tinted with a fixed RGBA colour. The constructor
 * creates and tints both, and init adds them both centred with masu2 added last, so masu2 draws on
 * top.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class IconMasu extends AbstractComponent {

	public AtlasImage masu1;
	public AtlasImage masu2;

	public IconMasu(RootStage rootStage) {
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		masu1 = new AtlasImage(atlas.findRegion("collection_icon_masu1"));
		masu1.setColor(new Color(0xc7fef8ff));
		masu2 = new AtlasImage(atlas.findRegion("collection_icon_masu2"));

		masu2.setColor(new Color(0x57b0fcff));

	}

	@Override
	public void init() {
		addActor(masu1);
		PositionUtil.setCenter(masu1, 0, 0);
		addActor(masu2);
		PositionUtil.setCenter(masu2, 0, 0);
	}
}
