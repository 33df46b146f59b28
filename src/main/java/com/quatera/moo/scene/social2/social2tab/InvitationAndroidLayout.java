/*
 * Builds the Android sharing area inside an InvitationTab: an SNS image left of centre and a round
 * button with a localized label. Clicking the button calls the tab logic's chooseSnsForAndroid.
 * Only the label is added to the tab's disposables, so InvitationTab.dispose frees it. Each call
 * to draw adds a new set of actors, so the tab calls it once from init.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

class InvitationAndroidLayout {
	private final RootStage rootStage;
	private final TextureAtlas socialAtlas;
	private final InvitationTab component;

	InvitationAndroidLayout(InvitationTab component, final RootStage rootStage, final TextureAtlas socialAtlas) {
		this.rootStage = rootStage;
		this.component = component;
		this.socialAtlas = socialAtlas;
	}

	public void draw() {
		AtlasImage snsImage = new AtlasImage(socialAtlas.findRegion("social_sns_android"));
		// Like the other scales in this package, the factor is divided by SOCIAL2_SCALE, so 0.75
		// is relative to that atlas constant.
		snsImage.setScale(0.75f / TextureAtlasConstants.SOCIAL2_SCALE);
		component.addActor(snsImage);
		PositionUtil.setAnchor(snsImage, Align.center, -70, -15);

		RoundButton chooseSnsButton = new RoundButton(rootStage) {
			@Override
			public void onClick() {
				component.logic.chooseSnsForAndroid();
			}
		};

		component.addActor(chooseSnsButton);
		PositionUtil.setCenter(chooseSnsButton, 165, -5);

		// A 128x128 label drawn at scale 2 and placed in the button's imageGroup, so it is centred
		// on the button and moves with its press animation.
		BoldEdgingTextObject buttonText = new BoldEdgingTextObject(rootStage, 128, 128);
		buttonText.setScale(2.0f);
		buttonText.setFont(1);
		buttonText.setText(LocalizeHolder.INSTANCE.getText("s_code_text15"), 26, 0, Color.BLACK, -1);
		buttonText.setEdgeColor(Color.WHITE);
		chooseSnsButton.imageGroup.addActor(buttonText);
		PositionUtil.setCenter(buttonText, 0, 0);
		component.disposables.add(buttonText);
	}
}
