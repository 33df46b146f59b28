/*
 * Round button that overlays an info icon group on the image group it inherits and plays the OK
 * message sound. It folds its scale into its size and centres its origin. The icon is a shadowed
 * info image with an "i" mark placed slightly right and down over it.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public abstract class CommonInformationButton extends RoundButton {

	public CommonInformationButton(RootStage rootStage) {
		super(rootStage);
	}

	@Override
	public void init() {
		// Runs RoundButton's own setup first, so the icon is added on top of what that setup
		// builds.
		super.init();
		InfoIcon i = new InfoIcon(rootStage);
		i.setScale(2.857143f);
		imageGroup.addActor(i);
		PositionUtil.setCenter(i, 0, 2);

		se = "se/ok_mes.wav";

		// Folds scale into size; for example, width 100 at scale 0.5 becomes 50. The origin is
		// then centred on that new size.
		setSize(getWidth() * getScaleX(), getHeight() * getScaleY());
		setOrigin(Align.center);
	}

	private static class InfoIcon extends Group {

		InfoIcon(RootStage rootStage) {
			// Not touchable, so taps on the icon reach the button instead of stopping here.
			setTouchable(Touchable.disabled);

			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage i = new AtlasImage(atlas.findRegion("common_icon_info")) {
				@Override public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			i.setScale(i.getScaleX() * 0.7f);
			// Ten units of padding around the scaled info image, so centring leaves room for the
			// shadow offset.
			setSize(i.getWidth() * i.getScaleX() + 10, i.getHeight() * i.getScaleY() + 10);
			addActor(i);
			PositionUtil.setCenter(i, 0f, 0f);

			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage icon = new AtlasImage(commonAtlas.findRegion("common_icon_i"));
			icon.setScale(icon.getScaleX() * 0.68f);
			addActor(icon);
			PositionUtil.setCenter(icon, 4, -1);
		}
	}
}
