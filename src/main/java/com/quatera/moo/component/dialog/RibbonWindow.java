/*
 * Window that adds a ribbon banner carrying a title over its top edge. The title is created in the
 * constructor, so callers can set its text before init. init scales the ribbon to 45% inside a
 * group sized to that scaled ribbon, and anchors the group at the window top with an offset of 26.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class RibbonWindow extends CommonWindow {
	public AtlasImage ribbon;
	public TextObject title;

	public RibbonWindow(RootStage rootStage) {
		super(rootStage);
		title = new TextObject(rootStage, 512, 128);
		autoDisposables.add(title);
		title.setFont(1);
	}

	@Override
	protected void init(Group parent) {
		super.init(parent);
		Group ribbonGroup = new Group();
		
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
		ribbon = new AtlasImage(commonAtlas.findRegion("common_window_ribon")) {
		};
		ribbon.setScale(0.45f);
		// setScale does not change width or height, so the group size multiplies them by the
		// scale; a 600-wide ribbon gives a 270-wide group.
		ribbonGroup.setSize(ribbon.getWidth() * ribbon.getScaleX(), ribbon.getHeight() * ribbon.getScaleY());
		
		ribbonGroup.addActor(ribbon);
		PositionUtil.setAnchor(ribbon, Align.center, 0, -15);

		ribbonGroup.addActor(title);
		PositionUtil.setCenter(title, 0, -10);

		window.addActor(ribbonGroup);
		PositionUtil.setAnchor(ribbonGroup, Align.top, 0, 26);
	}

	@Override
	public void dispose() {
	}
}
