/*
 * Builds the full-screen backdrop of the limited scene from the LIMIT atlas, which must already be
 * loaded. It first tiles one region across the screen, then lays three decoration regions on top;
 * actors added later draw over earlier ones.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class LimitedBg extends AbstractComponent {
	private final RootStage rootStage;

	public LimitedBg(RootStage rootStage) {
		this.rootStage = rootStage;
	}
	@Override
	public void init() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class);
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		TextureAtlas.AtlasRegion bg01 = atlas.findRegion("limit_bg01");
		float bgScale = 0.66f;
		float x = 0;
		float y = 0;
		// Tile positions are multiplied by 0.99, so each tile starts 1% short of its nominal spot
		// and neighbours overlap slightly. With a 100 px region the step is 66 px, and tiles land
		// at 0, 65.34 and 130.68.
		float paddingRate = 0.99f;
		// tile the background over the whole screen
		while(y <= RootStage.GAME_HEIGHT) {
			x = 0;
			while(x <= RootStage.GAME_WIDTH) {
				AtlasImage bgBackbleTile = new AtlasImage(bg01);
				bgBackbleTile.setScale(bgScale);
				addActor(bgBackbleTile);
				PositionUtil.setAnchor(bgBackbleTile, Align.bottomLeft, x*paddingRate, y*paddingRate);
				x += bg01.getRegionWidth()*bgScale;
			}
			y += bg01.getRegionHeight()*bgScale;
		}
		
		AtlasImage bg03 = new AtlasImage(atlas.findRegion("limit_bg03"));
		bg03.setScale(bgScale);
		addActor(bg03);
		PositionUtil.setAnchor(bg03, Align.topLeft, 0, -70);
		AtlasImage bg04 = new AtlasImage(atlas.findRegion("limit_bg04"));
		bg04.setScale(bgScale);
		addActor(bg04);
		PositionUtil.setAnchor(bg04, Align.topRight, 0, -50);
		AtlasImage bg02 = new AtlasImage(atlas.findRegion("limit_bg02"));
		// Scaling by GAME_WIDTH over the region width makes bg02 exactly screen-wide; added last,
		// it draws over the tiles at the top.
		bg02.setScale(RootStage.GAME_WIDTH/bg02.getWidth());
		addActor(bg02);
		PositionUtil.setAnchor(bg02, Align.top, 0, 0);
	}
}
