/*
 * Builds a 360x190 row of three Location slots and answers queries across them. init creates them
 * in the order LEFT, CENTER, RIGHT at x -85, 0 and 85, 50 up from the bottom, each scaled 0.55,
 * with only LEFT flipped.
 */
package com.quatera.moo.scene.party.table;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.party.PartyScene;

class LocationOfInvitationChara extends AbstractComponent {
	private final RootStage rootStage;
	private final PartyScene parent;

	private final Array<Location> locations = new Array<>();

	public LocationOfInvitationChara(RootStage rootStage, PartyScene parent) {
		this.rootStage = rootStage;
		this.parent = parent;
	}

	@Override
	public void init() {
		setSize(360, 190);

		final Location.Type[] typeArray = {Location.Type.LEFT, Location.Type.CENTER, Location.Type.RIGHT};
		final boolean[] isFlip = {true, false, false};

		final int[] POSITION_X_ARRAY = {-85, 0, 85};
		final int POSITION_Y = 50;

		for (int i = 0; i < 3; i++) {
			final Location location = new Location(rootStage, parent, typeArray[i], isFlip[i]);
			locations.add(location);
			parent.addAutoDisposables(location);
			location.setScale(0.55f);
			addActor(location);
			PositionUtil.setAnchor(location, Align.bottom, POSITION_X_ARRAY[i], POSITION_Y);
		}
	}

	public Location getCenter() {
		// Index 1 is CENTER because of the creation order in init.
		return locations.get(1);
	}

	public void showLocationBackground() {
		for (Location l : locations) {
			l.showBackground();
		}
	}

	public void hideLocationBackground() {
		for (Location l : locations) {
			l.hideBackground();
		}
	}

	public Array<SelectedChara> getSelectedCharas() {
		final Array<SelectedChara> ret = new Array<>();
		for (Location l : locations) {
			if (l.isEmpty()) continue;
			ret.add(l.getDeployedChara());
		}

		// Sorts by Location.Type declaration order LEFT, RIGHT, CENTER, not by screen order: with
		// the centre and right slots filled, the result is [RIGHT, CENTER].
		ret.sort();
		return ret;
	}
}
