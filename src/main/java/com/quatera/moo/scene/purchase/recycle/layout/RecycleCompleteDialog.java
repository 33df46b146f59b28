/*
 * Shows the result of a finished recycle. The dialog's title is localized text carrying the ticket
 * count, and below it sit a shadowed ticket icon with that count and an OK button that closes the
 * scene. init runs the base init first and then adds these actors to window. showTitle replaces
 * the base placement of the title.
 */
package com.quatera.moo.scene.purchase.recycle.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

/**
 * Displayed upon successful completion of the recycling process
 */
public class RecycleCompleteDialog extends CommonMessageDialog {

	/**
	 * Used in both the title text and the label under the icon.
	 */
	private final int numberOfTickets;
	private TextObject label;
	private CommonButton okButton;

	public RecycleCompleteDialog(RootStage rootStage, final int numberOfTickets) {
		// createTitleText is static because it runs inside the super call, before any field is
		// set; the content is passed as an empty string.
		super(rootStage, createTitleText(numberOfTickets), "", false);
		this.numberOfTickets = numberOfTickets;
	}

	private static String createTitleText(int numberOfTickets) {
		return LocalizeHolder.INSTANCE.getText("recycle_text5", numberOfTickets);
	}

	@Override
	public void init(Group windowGroup) {
		super.init(windowGroup);

		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		// Draw ticket image and display the number of tickets
		AtlasImage ticketImage = new AtlasImage(commonAtlas.findRegion("common_icon_ticket")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, -0.1f, 0.1f);
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		window.addActor(ticketImage);
		PositionUtil.setCenter(ticketImage, 0, 30);

		TextObject ticketNumberText = new TextObject(rootStage, 128, 64);
		autoDisposables.add(ticketNumberText);
		ticketNumberText.setFont(2);
		ticketNumberText.setText(String.valueOf(numberOfTickets), 27, 0,
			Color.BLACK, -1);
		window.addActor(ticketNumberText);
		PositionUtil.setCenter(ticketNumberText, 0, -55);

		// Display the okay button (OK)
		okButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				// closeSe is cleared before closeScene, so the close runs with no closeSe set.
				RecycleCompleteDialog.this.closeSe = null;
				RecycleCompleteDialog.this.closeScene();
			}
		};
		autoDisposables.add(okButton);
		window.addActor(okButton);
		okButton.setScale(0.66f);
		PositionUtil.setAnchor(okButton, Align.bottom, 0, 40);

		// The same atlas as commonAtlas, fetched again without the class argument.
		final TextureAtlas common = rootStage.assetManager.get("image/common.txt");
		AtlasImage base = new AtlasImage(common.findRegion("common_icon_base6")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		base.setScale(0.8f);
		// The base image and label go into the button's imageGroup rather than window, so they
		// form the button face.
		okButton.imageGroup.addActor(base);
		PositionUtil.setCenter(base, 0, 3);

		label = new TextObject(rootStage, 256, 64);
		autoDisposables.add(label);
		label.setFont(2);
		label.setText(LocalizeHolder.INSTANCE.getText("recycle_text2"),
			42, 0, Color.BLACK, -1);
		okButton.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);
	}

	@Override
	protected void showTitle(String title) {
		// Overrides the base title placement; the text object is registered with autoDisposables
		// like the other labels.
		this.title = new TextObject(rootStage, 1024, 64);
		this.title.setFont(1);
		this.title.setText(title, 27, 0, Color.BLACK, 650);
		autoDisposables.add(this.title);
		// Starts fully transparent so that the fade-in below shows it over 0.3 s.
		this.title.getColor().a = 0;
		window.addActor(this.title);

		float yOffset = isMiniWindow ? 15 : 0;
		// Anchored 70 below the top, or 55 when isMiniWindow adds 15.
		PositionUtil.setAnchor(this.title, Align.top, 0, -70 + yOffset);
		this.title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}
}
