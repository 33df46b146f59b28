/*
 * Builds the iOS sharing area inside an InvitationTab: a row of four square buttons for mail,
 * Facebook, Twitter and LINE. Each button calls the matching choose method on the tab's logic when
 * clicked. Each button adds its own icon in an overridden init, scaled by a value shared by all
 * four. The buttons are shrunk to 0.65 and spaced by the same formula, so together they form an
 * evenly spaced row starting at x = -200 from the tab's centre. No text objects are created, so
 * nothing is added to the tab's disposables.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

class InvitationIosLayout {
	private final RootStage rootStage;
	private final TextureAtlas socialAtlas;
	private final InvitationTab component;

	InvitationIosLayout(InvitationTab component, final RootStage rootStage, final TextureAtlas socialAtlas) {
		this.rootStage = rootStage;
		this.component = component;
		this.socialAtlas = socialAtlas;
	}

	public void draw() {
		// Icon scale shared by the four buttons, relative to the atlas constant SOCIAL2_SCALE.
		final float scale = 1.1f / TextureAtlasConstants.SOCIAL2_SCALE;

		SquareButton buttonMail = new SquareButton(rootStage) {
			@Override
			public void onClick() {
				component.logic.chooseMailForIos();
			}

			// The icon is added after super.init and centred in imageGroup, so it sits on top of
			// the button face and scales with it.
			@Override
			public void init() {
				super.init();
				AtlasImage img = new AtlasImage(socialAtlas.findRegion("social_icon_mail"));
				img.setScale(scale);
				imageGroup.addActor(img);
				PositionUtil.setCenter(img, 0, 0);
			}
		};

		buttonMail.setScale(0.65f);
		component.addActor(buttonMail);
		// Centre x is -200 + (width/2 + 40) * index, where getWidth is the unscaled width and
		// ignores the 0.65 scale. For a width of 160 the step is 120, which puts the four buttons
		// at -200, -80, 40 and 160.
		PositionUtil.setCenter(buttonMail, -200 + (buttonMail.getWidth() / 2 + 40) * 0, 0);

		SquareButton buttonFacebook = new SquareButton(rootStage) {
			@Override
			public void onClick() {
				component.logic.chooseFacebookForIos();
			}

			@Override
			public void init() {
				super.init();
				AtlasImage img = new AtlasImage(socialAtlas.findRegion("social_icon_facebook"));
				img.setScale(scale);
				imageGroup.addActor(img);
				PositionUtil.setCenter(img, 0, 0);
			}
		};
		buttonFacebook.setScale(0.65f);
		component.addActor(buttonFacebook);
		PositionUtil.setCenter(buttonFacebook, -200 + (buttonFacebook.getWidth() / 2 + 40) * 1, 0);

		SquareButton buttonTwitter = new SquareButton(rootStage) {
			@Override
			public void onClick() {
				component.logic.chooseTwitterForIos();
			}

			@Override
			public void init() {
				super.init();
				AtlasImage img = new AtlasImage(socialAtlas.findRegion("social_icon_twitter"));
				img.setScale(scale);
				imageGroup.addActor(img);
				PositionUtil.setCenter(img, 0, 0);
			}
		};
		buttonTwitter.setScale(0.65f);
		component.addActor(buttonTwitter);
		PositionUtil.setCenter(buttonTwitter, -200 + (buttonTwitter.getWidth() / 2 + 40) * 2, 0);

		SquareButton buttonLine = new SquareButton(rootStage) {
			@Override
			public void onClick() {
				component.logic.chooseLineForIos();
			}

			@Override
			public void init() {
				super.init();
				AtlasImage img = new AtlasImage(socialAtlas.findRegion("social_icon_line"));
				img.setScale(scale);
				imageGroup.addActor(img);
				PositionUtil.setCenter(img, 0, 0);
			}
		};
		buttonLine.setScale(0.65f);
		component.addActor(buttonLine);
		PositionUtil.setCenter(buttonLine, -200 + (buttonLine.getWidth() / 2 + 40) * 3, 0);
	}
}
