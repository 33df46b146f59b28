package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * A round button that shows the help image and, when clicked, opens the stored URL in a framed web
 * view shown over the given parent group.
 */
public class HelpInfoButton extends RoundButton {

	private final Group parent;
	private final String url;

	public HelpInfoButton(RootStage rootStage, Group parent, String url) {
		super(rootStage);
		this.parent = parent;
		this.url = url;
	}

	@Override
	public void init() {
		super.init();

		TextureAtlas layoutAtlas = rootStage.assetManager.get("image/layout.txt", TextureAtlas.class);
		AtlasImage helpImage = new AtlasImage(layoutAtlas.findRegion("layout_icon_help"));
		helpImage.setScale(1.75f);
		imageGroup.addActor(helpImage);
		// Scales the help glyph to 1.75 and shifts it 5 pixels right of the centre of the button's
		// image group.
		PositionUtil.setCenter(helpImage, 5,0);

		// Sets the whole button's resting scale to 0.75, after the glyph is in place.
		setDefaultScale(0.75f);
	}

	@Override
	public void onClick() {
		(new FramedWebViewScene(rootStage, url, true)).showScene(parent);
	}
}
