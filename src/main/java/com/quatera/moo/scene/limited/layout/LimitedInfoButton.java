/*
 * Round button showing an info mark. The constructor stacks a shadowed base icon and a second icon
 * in a padded group, and init scales that group into the inherited image group. onClick does
 * nothing here, so users override it to react to taps.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class LimitedInfoButton extends RoundButton {
	private final Group iconGroup = new Group();
	public LimitedInfoButton(RootStage rootStage) {
		super(rootStage);
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_info")) {
			@Override
			public void draw (Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -2);
				super.draw(batch, parentAlpha);
			}
		};
		icon.setScale(icon.getScaleX()*0.7f);
		// The box is sized from the icon after its 0.7 scale, plus 10 px, so the setCenter calls
		// below center both icons within that padded area.
		iconGroup.setSize(icon.getWidth()*icon.getScaleX()+10, icon.getHeight()*icon.getScaleY()+10);
		iconGroup.addActor(icon);
		PositionUtil.setCenter(icon, 0, 0);
		
		AtlasImage icon2 = createFunctionalIcon();
		iconGroup.addActor(icon2);
		PositionUtil.setCenter(icon2, 4, -1);
	}

	@Override
	public void onClick() {
	}

	@Override
	public void init() {
		super.init();
		// The group scale is 1.6 / 0.56, about 2.86, applied before centering it in the image
		// group 1 px left and 8 px up.
		iconGroup.setScale(1.6f/0.56f);
		imageGroup.addActor(iconGroup);
		PositionUtil.setCenter(iconGroup, -1, 8);
	}
	private AtlasImage createFunctionalIcon() {
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_i"));
		icon.setScale(icon.getScaleX()*0.68f);
		return icon;
	}
}
