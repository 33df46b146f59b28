/*
 * A single seat on the ship panel: a background icon with an optional character image on top. init
 * sizes the seat to the background and restores the passenger stored at index seatId in game data.
 * chara and charaImage change together through deployChara, and vacancy is judged by the image.
 * The background methods give hover feedback during drags and a delayed fade-out.
 */
package com.quatera.moo.scene.nyoroship.passengers;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.NyoroShipPassengersManager;

public class NyoroShipSeat extends AbstractComponent {

	private final RootStage rootStage;
	private AtlasImage background;
	private CharaImage charaImage;
	private Chara chara;
	private final int seatId;

	public NyoroShipSeat(RootStage rootStage, int seatId) {
		this.rootStage = rootStage;
		this.seatId = seatId;
	}

	@Override
	public void init() {
		// Both the "image/dinner.txt" atlas and the CHARA atlas used by CharaImage must already be
		// loaded.
		final TextureAtlas atlas = rootStage.assetManager.get("image/dinner.txt", TextureAtlas.class);

		background = new AtlasImage(atlas.findRegion("dinner_icon_chara"));
		setSize(background.getWidth() * background.getScaleX(), background.getHeight() * background.getScaleY());
		addActor(background);
		PositionUtil.setCenter(background, 0, 0);

		initDefaultChara();
	}

	private void initDefaultChara() {
		Array<Integer> passengers = NyoroShipPassengersManager.getCurrentPassengers(rootStage.gameData);
		// The seat stays empty when the stored list is shorter than seatId+1, its entry is null,
		// or the id matches no character.
		if (passengers.size <= seatId) {
			return;
		}

		final Integer passengerId = passengers.get(seatId);
		if (passengerId == null) {
			return;
		}

		Chara chara = CharaHolder.INSTANCE.findById(passengerId);
		if (chara == null) {
			return;
		}

		deployChara(chara, null);
	}

	public int getSeatId() {
		return seatId;
	}

	/**
	 * The current image is removed only if it is still a child of this seat; during a swap it may
	 * already have moved to the other seat. A null chara empties the seat. A null image gets a new
	 * one at scale 0.6 that does not take touches, so touches reach the seat for dragging. A
	 * passed image is re-added here, which takes it from its old parent.
	 */
	public void deployChara(Chara chara, CharaImage charaImage) {
		if (this.charaImage != null && getChildren().contains(this.charaImage, true)) {
			this.charaImage.remove();
		}

		if (chara == null) {
			this.chara = null;
			this.charaImage = null;
			return;
		}

		this.chara = chara;
		if (charaImage == null) {
			this.charaImage = new CharaImage(rootStage.assetManager, chara, 8);
			this.charaImage.setScale(0.6f);
			this.charaImage.setTouchable(Touchable.disabled);
		} else {
			this.charaImage = charaImage;
		}
		addActor(this.charaImage);
		PositionUtil.setAnchor(this.charaImage, Align.bottom, 0, 0);
	}

	public CharaImage getCharaImage() {
		return charaImage;
	}

	public Chara getCurrentChara() {
		return chara;
	}

	public boolean isVacant() {
		return charaImage == null;
	}

	public void showBackground() {
		background.getColor().a = 1;
		background.setVisible(true);
	}

	public void hideBackground() {
		// Waits 0.4 s, fades out over 0.3 s and hides. It then resets alpha to 1, so a later
		// setVisible(true) shows it opaque.
		background.addAction(Actions.sequence(Actions.delay(0.4f), Actions.fadeOut(0.3f, Interpolation.linear),
				Actions.hide(), Actions.alpha(1)));
	}

	/**
	 * normalBackground undoes this hover look of 0.6 alpha and 1.1 scale.
	 */
	public void brightBackground() {
		background.setVisible(true);
		background.getColor().a = 0.6f;
		background.setScale(1.1f);
	}

	public void normalBackground() {
		background.setVisible(true);
		background.getColor().a = 1f;
		background.setScale(1.0f);
	}

	/**
	 * This seat's values are kept first because deployChara overwrites them. The existing images
	 * move between the seats rather than being recreated. If the other seat is empty, this seat
	 * ends up empty and the other gets this character.
	 */
	public void swapChara(NyoroShipSeat target) {
		final Chara currentChara = this.chara;
		final CharaImage currentCharaImage = this.charaImage;
		this.deployChara(target.chara, target.charaImage);
		target.deployChara(currentChara, currentCharaImage);
	}
}
