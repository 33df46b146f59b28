/*
 * Shows one character's progress as a padded "NNN/100" label beside a small heart in a 150x35 box,
 * plus an event icon and an up arrow that only event targets can show. Progress and the heart-up
 * event check are read once in the constructor, from game data and the current time, so later
 * changes are not picked up. init builds the actors and must run before the show and hide methods,
 * which use eventIcon and eventUpArrow. The text and the icon are registered with the parent scene
 * for disposal.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.EventIcon;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.EventManager;

public class CharaStatus extends AbstractComponent {

	private final PartyScene parent;
	private final boolean isEventTarget;
	private final int progress;
	private EventIcon eventIcon;
	private AtlasImage eventUpArrow;

	public CharaStatus(PartyScene parent, Chara chara) {
		this.parent = parent;
		this.progress = CollectionManager.getCharaProgressInStatus(this.parent.rootStage.gameData, chara.id);
		long nowTs = System.currentTimeMillis();
		isEventTarget = EventManager.isPartyHeartUpTarget(parent.rootStage.gameData, chara, nowTs);
	}

	@Override
	public void init() {
		setSize(150, 35);

		TextureAtlas common = this.parent.rootStage.assetManager.get("image/common.txt");
		TextureAtlas.AtlasRegion heart = common.findRegion("common_icon_smallheart");
		AtlasImage heartImage = new AtlasImage(heart);
		heartImage.setScale(0.7f);
		addActor(heartImage);
		// Moves the heart right by 7 for each place that "%3d" fills with a space, so it follows
		// the first digit: progress 5 gives (3-1)*7 = 14, 42 gives 7, and 100 gives 0.
		PositionUtil.setAnchor(heartImage, Align.left,(3 - String.valueOf(this.progress).length()) * 7, 2f);

		EdgingTextObject progressText = new EdgingTextObject(parent.rootStage, 128, 64);
		parent.addAutoDisposables(progressText);

		progressText.setFont(2);
		progressText.setEdgeColor(Color.WHITE);
		String str = String.format("%3d/100", progress);
		Color fontColor = Color.BLACK;
		if(isEventTarget) {
			// Event targets get their progress drawn in blue instead of black.
			fontColor = new Color(15 / 255f, 107 / 255f, 185 / 255f, 1);
		}
		progressText.setText(str, 26, 0, fontColor, -1);

		addActor(progressText);
		PositionUtil.setCenter(progressText, 0, 0);


		this.eventIcon = new EventIcon(this.parent.rootStage);
		parent.addAutoDisposables(this.eventIcon);

		this.eventIcon.setScale(0.6f);
		addActor(eventIcon);
		PositionUtil.setAnchor(eventIcon, Align.bottomRight, -95f, 110);
		this.eventIcon.setVisible(isEventTarget);

		TextureAtlas atlas = this.parent.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion upArrowRegion = atlas.findRegion("common_icon_up");
		AtlasImage img = new AtlasImage(upArrowRegion);
		img.setScale(0.6f);
		this.eventUpArrow = img;
		addActor(eventUpArrow);
		PositionUtil.setAnchor(eventUpArrow, Align.right, -12f, 5);
		this.eventUpArrow.setVisible(isEventTarget);

	}

	/**
	 * Does nothing for characters that are not event targets, so their icons stay hidden whatever
	 * the caller does.
	 */
	public void showEventIconIfEventTarget() {
		if(!isEventTarget)
			return;
		this.eventIcon.setVisible(true);
		this.eventUpArrow.setVisible(true);
	}

	public void hideEventIconIfEventTarget() {
		if(!isEventTarget)
			return;
		this.eventIcon.setVisible(false);
		this.eventUpArrow.setVisible(false);
	}
}
