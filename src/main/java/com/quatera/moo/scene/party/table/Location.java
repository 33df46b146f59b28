/*
 * One drop slot on the party table that holds at most one SelectedChara in an inner Group, plus a
 * background image used for highlighting. init sizes the slot to the scaled background, adds the
 * hidden background and the inner group, and registers the slot with the scene as a drag target
 * for candidates and as a drag source and target for placed charas. deployChara builds a new
 * SelectedChara from Chara data, while redeployChara moves an existing one in. Both clear the slot
 * first, so deployedChara and the group's children stay in step.
 */
package com.quatera.moo.scene.party.table;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.party.PartyScene;

public class Location extends AbstractComponent {
	public enum Type {
		LEFT, RIGHT, CENTER
	}

	private final RootStage rootStage;
	private final PartyScene parent;

	private final Type type;
	private final boolean isFlip;

	private AtlasImage background;
	/**
	 * Null while the slot is empty; isEmpty reads this.
	 */
	private SelectedChara deployedChara;
	private Group location;

	public Location(RootStage rootStage, PartyScene parent, Type type, boolean isFlip) {
		this.rootStage = rootStage;
		this.parent = parent;

		this.type = type;
		this.isFlip = isFlip;
	}

	@Override
	public void init() {
		final TextureAtlas atlas = rootStage.assetManager.get("image/dinner.txt", TextureAtlas.class);
		final AtlasImage background = this.background = new AtlasImage(atlas.findRegion("dinner_icon_chara"));
		// The slot takes the background's drawn size, so the inner group sized from it below
		// matches the visible icon.
		this.setSize(background.getWidth() * background.getScaleX(), background.getHeight() * background.getScaleY());

		addActor(background);
		PositionUtil.setCenter(background, 0, 0);
		background.setVisible(false);

		final Group location = this.location = new Group();
		location.setSize(this.getWidth(), this.getHeight());
		addActor(location);
		PositionUtil.setCenter(location, 0, 0);

		parent.registerCandidateDragTarget(this);
		parent.registerSelectedDragAndDropSource(this);
		parent.registerSelectedDragAndDropTarget(this);
	}

	/**
	 * Unlike deployChara, this keeps the chara's current scale. It updates the location type so
	 * that sorting and talk direction follow the new slot.
	 */
	public void redeployChara(SelectedChara chara) {
		clearLocation();
		this.deployedChara = chara;
		chara.setFlip(isFlip);
		chara.setTouchable(Touchable.disabled);
		chara.setLocationType(type);
		location.addActor(chara);
		PositionUtil.setAnchor(chara, Align.bottom, 0, 0);
	}

	public void setLocationVisible(boolean flag) {
		location.setVisible(flag);
	}

	public void removeChara() {
		clearLocation();
	}

	/**
	 * Removes the chara actor from the group but does not dispose it; charas made by deployChara
	 * are handed to the scene through addAutoDisposables.
	 */
	private void clearLocation() {
		deployedChara = null;
		location.clear();
	}

	public void deployChara(Chara chara) {
		clearLocation();

		final SelectedChara newChara = new SelectedChara(parent, chara, type);
		parent.addAutoDisposables(newChara);

		location.addActor(newChara);

		// Dividing by the slot's own scale cancels it. With the 0.55 that
		// LocationOfInvitationChara applies, this gives 1, so the chara draws at 0.55 of its size
		// within the row.
		newChara.setScale(0.55f / getScaleX());
		newChara.setTouchable(Touchable.disabled);
		newChara.setFlip(isFlip);

		PositionUtil.setAnchor(newChara, Align.bottom, 0, 0);

		deployedChara = newChara;
	}

	public Chara getDeployedCharaData() {
		// Throws NullPointerException on an empty slot, so check isEmpty first.
		return this.deployedChara.chara;
	}

	public boolean isEmpty() {
		return deployedChara == null;
	}

	public boolean isFlip() {
		return isFlip;
	}

	public SelectedChara getDeployedChara() {
		return deployedChara;
	}

	public void showBackground() {
		this.background.getColor().a = 1f;
		this.background.setVisible(true);
	}

	public void hideBackground() {
		// block input until the fade-out has finished
		parent.blockLayer.setVisible(true);
		// Waits 0.4s, fades out over 0.3s, hides, then resets alpha to 1 so a later
		// setVisible(true) shows it opaque; input is unblocked only after these 0.7s.
		background.addAction(Actions.sequence(
				Actions.delay(0.4f),
				Actions.fadeOut(0.3f, Interpolation.linear),
				Actions.hide(),
				Actions.alpha(1f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						parent.blockLayer.setVisible(false);
					}
				})
		));
	}

	public void brightBackground() {
		this.background.setVisible(true);
		// A dimmed, 10% larger look; normalBackground below undoes both.
		this.background.getColor().a = 0.6f;
		this.background.setScale(1.1f);
	}

	public void normalBackground() {
		this.background.setVisible(true);
		this.background.getColor().a = 1f;
		this.background.setScale(1f);
	}
}
