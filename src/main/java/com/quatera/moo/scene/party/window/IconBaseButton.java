/*
 * A small button that adds a frame image from the common atlas into imageGroup after the base
 * init, scaled to 0.75 and centred. Content that subclasses add to imageGroup later, such as
 * labels, draws above this frame; click behaviour comes from onClick overrides.
 */
package com.quatera.moo.scene.party.window;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

abstract class IconBaseButton extends CommonSmallButton {

	public IconBaseButton(RootStage rootStage)
	{
		super(rootStage);
	}

	@Override
	public void init()
	{
		super.init();

		TextureAtlas commonImageAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage imgFrame = new AtlasImage(commonImageAtlas.findRegion("common_icon_base6"));
		imageGroup.addActor(imgFrame);
		imgFrame.setScale(0.75f);
		PositionUtil.setCenter(imgFrame, 0, 0);
	}
}
