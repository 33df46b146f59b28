/*
 * Shows the boat image for the player's ship upgrade level, with its offset, rotation and flip
 * taken from either the island set or the valley set. The constructor and resetBoundGameData
 * rebuild the only child from the bound GameData. A level change in that data appears only after
 * resetBoundGameData. A level matching no grade falls back to GRADE1.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.entity.GameData;

public class NyoroShipObject extends Group {
	private final boolean isForIsland;
	private final AssetManager assetManager;
	private GameData gameData;

	/**
	 * Maps each ship_level to an atlas region plus two sets of offset, rotation and flip.
	 */
	private enum NyoroShipGrade {

		GRADE1(0,
			"nyoroboat",
			0, 0, 0, false,
			0, 0, -30, false
		),

		GRADE2(1,
			"nyoroboat2",
			5, 5, 0, false,
			32.5f, 10f, -9.5f, false
		),
		GRADE3(2,
			"nyoroboat3",
			22, 5, 0, true,
			27.5f, -25f, -9.5f, true
		),
		GRADE4(3,
			"nyoroboat4",
			22, 5, 0, true,
			27.5f, -25f, -9.5f, true
		),;

		private final int level;
		private final String imageRegionName;

		private final float positionXForValley;
		private final float positionYForValley;
		private final float rotationForValley;
		private final boolean flipXForValley;

		private final float positionXForIsland;
		private final float positionYForIsland;
		private final float rotationForIsland;
		private final boolean flipXForIsland;

		NyoroShipGrade(final int level, final String imageRegionName, final float positionXForValley, final float positionYForValley, final float rotationForValley, final boolean flipXForValley, final float positionXForIsland, final float positionYForIsland, final float rotationForIsland, final boolean flipXForIsland) {
			this.level = level;
			this.imageRegionName = imageRegionName;

			this.positionXForValley = positionXForValley;
			this.positionYForValley = positionYForValley;
			this.rotationForValley = rotationForValley;
			this.flipXForValley = flipXForValley;

			this.positionXForIsland = positionXForIsland;
			this.positionYForIsland = positionYForIsland;
			this.rotationForIsland = rotationForIsland;
			this.flipXForIsland = flipXForIsland;
		}

		/**
		 * A linear scan over the grades; level 2 gives GRADE3 and level 7 gives GRADE1.
		 */
		static NyoroShipGrade valueOf(GameData gameData) {
			for (NyoroShipGrade nyoroShipGrade : NyoroShipGrade.values()) {
				if (nyoroShipGrade.level == gameData.userData.nyoro_ship_upgrade_data.ship_level) {
					return nyoroShipGrade;
				}
			}
			return GRADE1;
		}
	}

	public NyoroShipObject(final GameData gameData, final AssetManager assetManager, final boolean isForIsland) {
		this.assetManager = assetManager;
		this.gameData = gameData;
		this.isForIsland = isForIsland;
		setTouchable(Touchable.disabled);
		this.refreshNyoroShipImage();
	}

	private void refreshNyoroShipImage() {
		// Clearing first makes a rebuild replace the old boat instead of stacking a second one.
		this.clearChildren();
		final TextureAtlas textureAtlas = this.assetManager.get("image/object.txt", TextureAtlas.class);

		final NyoroShipGrade nyoroShipGrade = NyoroShipGrade.valueOf(this.gameData);

		final AtlasImage nyoroBoat = new AtlasImage(textureAtlas.findRegion(nyoroShipGrade.imageRegionName));
		// With the origin at the bottom, rotation pivots on the hull's bottom edge.
		nyoroBoat.setOrigin(Align.bottom);

		final Group boat = new Group();
		boat.addActor(nyoroBoat);
		// The new group has zero size, so the alignment adds nothing. Its x of minus half the
		// image width centres the image on this actor's origin.
		boat.setPosition(-nyoroBoat.getWidth() / 2, 0, Align.bottom);
		addActor(boat);

		if (isForIsland) {
			// For example, GRADE3 on the island moves 27.5 right and 25 down, tilts by -9.5 and
			// flips.
			boat.moveBy(nyoroShipGrade.positionXForIsland, nyoroShipGrade.positionYForIsland);
			nyoroBoat.setRotation(nyoroShipGrade.rotationForIsland);
			nyoroBoat.setFlip(nyoroShipGrade.flipXForIsland);
		} else {
			boat.moveBy(nyoroShipGrade.positionXForValley, nyoroShipGrade.positionYForValley);
			nyoroBoat.setRotation(nyoroShipGrade.rotationForValley);
			nyoroBoat.setFlip(nyoroShipGrade.flipXForValley);
		}
	}

	public void resetBoundGameData(GameData gameData) {
		this.gameData = gameData;
		this.refreshNyoroShipImage();
	}

	public GameData getBoundGameData() {
		return this.gameData;
	}

	public int getSortValue() {
		return 0;
	}
}
