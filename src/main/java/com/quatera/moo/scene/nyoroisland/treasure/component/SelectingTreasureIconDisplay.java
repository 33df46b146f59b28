/*
 * Shows one selected treasure enlarged on an icon-base background, with a fixed label, the
 * treasure's number, and its name only if the player owns it. init builds the background and three
 * text objects. updateSelectingTreasure swaps the treasure image and rewrites the texts each time
 * the selection changes. dispose releases the three text objects. Each text object is
 * null-checked, so an update that runs before init swaps only the image.
 */
package com.quatera.moo.scene.nyoroisland.treasure.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.IslandTreasureImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.IslandTreasure;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.IslandTreasureManager;

public class SelectingTreasureIconDisplay extends AbstractComponent {

	private IslandTreasureImage selectingTreasureImage;
	private TextObject treasureNumberText;
	private TextObject treasureNameText;
	private TextObject treasureLabelText;
	/**
	 * Stays null until the first updateSelectingTreasure call; it is compared by reference to skip
	 * repeated selections.
	 */
	private IslandTreasure selectingTreasure;

	private final RootStage rootStage;

	public SelectingTreasureIconDisplay(RootStage rootStage) {
		this.selectingTreasure = null;
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ICON_EDIT, TextureAtlas.class);

		final AtlasImage bgImage = new AtlasImage(atlas.findRegion("icon_base"));
		// Dividing by ICON_EDIT_SCALE cancels the atlas's own scale, so the background draws at
		// 0.75 of its base size. The component's size is then set from those scaled bounds.
		float bgImageScale = 0.75f / TextureAtlasConstants.ICON_EDIT_SCALE;
		bgImage.setScale(bgImageScale);
		setSize(bgImage.getWidth() * bgImageScale, bgImage.getHeight() * bgImageScale);
		addActor(bgImage);
		PositionUtil.setCenter(bgImage, 0, 0);

		final TextObject text = new TextObject(rootStage, 256, 64);
		treasureLabelText = text;
		text.setFont(2);
		text.setColor(Color.BLACK);
		// The label is formatted with an empty argument, so it carries no per-treasure value; the
		// number goes in a separate text object.
		text.setText(LocalizeHolder.INSTANCE.getText("treasurelist_text3", ""), 28, 4, -1);
		addActor(text);
		PositionUtil.setAnchor(text, Align.topLeft, 25, 2);

		treasureNumberText = new TextObject(rootStage, 128, 64);
		treasureNumberText.setFont(2);
		treasureNumberText.setColor(Color.BLACK);
		addActor(treasureNumberText);
		PositionUtil.setAnchor(treasureNumberText, Align.topLeft, 70, 0);

		treasureNameText = new TextObject(rootStage, 256, 64);
		treasureNameText.setFont(1);
		treasureNameText.setColor(Color.BLACK);
		addActor(treasureNameText);
		PositionUtil.setAnchor(treasureNameText, Align.bottom, 0, 5);
	}

	/**
	 * Returns the selected IslandTreasure object itself, or null before any selection.
	 */
	public IslandTreasure getSelectingIconId() {
		return selectingTreasure;
	}

	public void updateSelectingTreasure(final IslandTreasure selected) {

		// Selecting the object that is already shown does nothing, so repeated clicks on one cell
		// do not rebuild the image.
		if (selectingTreasure == selected) {
			return;
		}

		// The previous image is taken off the component before the new one is added, so only one
		// treasure image is shown at a time.
		if (selectingTreasureImage != null) {
			selectingTreasureImage.remove();
		}
		if (treasureNumberText != null) {
			treasureNumberText.setText(Integer.toString(selected.treasure_number), 25, 4, (int)getWidth());
		}

		// Ownership decides both whether the name is shown and how IslandTreasureImage is built.
		final boolean hasTreasure = IslandTreasureManager.hasIslandTreasure(rootStage.gameData, selected);

		if (treasureNameText != null) {
			// 入手済みの場合のみ宝箱名表示
			if (hasTreasure) {
				treasureNameText.setText(selected.getName(rootStage.gameData.sessionData.lang), 19, 0, (int)getWidth());
			} else {
				// For a treasure the player does not own, the name is cleared rather than left
				// over from the previous selection.
				treasureNameText.setText("", 19, 0, (int)getWidth());
			}

		}

		selectingTreasureImage = new IslandTreasureImage(selected, rootStage.assetManager, hasTreasure);
		// Like the background, the image is scaled by a factor divided by the atlas scale, so it
		// draws at 1.3 of its base size.
		selectingTreasureImage.setScale(1.3f / TextureAtlasConstants.ISLAND_TREASURE_SCALE);
		addActor(selectingTreasureImage);
		PositionUtil.setCenter(selectingTreasureImage, 0, 12);

		// Stored last so the check at the top compares against the treasure that is actually
		// displayed.
		this.selectingTreasure = selected;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (treasureNumberText != null) {
			treasureNumberText.dispose();
		}
		if (treasureNameText != null) {
			treasureNameText.dispose();
		}
		if (treasureLabelText != null) {
			treasureLabelText.dispose();
		}
	}
}
