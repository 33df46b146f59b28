/*
 * Scrollable grid of the player's available icons, four per row, ordered by the current sort type.
 * init builds one cell per available icon from profile data and clears the profile's new-icon set
 * after reading it. It then sizes itself to the frame image and lays out the grid. Cells live in a
 * map keyed by their model and are reused on each re-sort, so updateIconList only rearranges them.
 * A cell click reports its icon id through the abstract onSelected.
 */
package com.quatera.moo.scene.icon.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.scene.icon.IconModel;
import com.quatera.moo.scene.icon.IconSortType;

import java.util.Set;
import java.util.stream.IntStream;

public abstract class AvailableIconList extends AbstractComponent{
	private final RootStage rootStage;
	/**
	 * Holds one cell per available icon for the list's lifetime; the keys also serve as the
	 * collection that gets sorted.
	 */
	private final ObjectMap<IconModel, AvailableIconComponent> availableIconComponents;
	private ScrollPaneV scrollPaneV;
	private Group iconList;
	private IconSortType currentIconSortType;

	public AvailableIconList(RootStage rootStage, IconSortType initialIconSortType) {
		this.rootStage = rootStage;
		this.availableIconComponents = new ObjectMap<>();
		this.currentIconSortType = initialIconSortType;
	}

	@Override
	public void init() {

		Set<Integer> newIcons = ProfileManager.getNewIcons(rootStage.gameData);

		for(Integer id : ProfileManager.getAvailableIcons(rootStage.gameData)){
			Icon mainInfo = IconHolder.INSTANCE.findById(id);
			int obtainedOrderPriority = ProfileManager.getObtainedOrderPriority(rootStage.gameData, id);
			// A cell counts as in use when its id equals the icon id stored in the core data.
			boolean isUsingIcon = mainInfo.id == rootStage.gameData.coreData.icon_id;
			boolean isNew = newIcons.contains(mainInfo.id);
			IconModel iconModel = new IconModel(mainInfo, obtainedOrderPriority, isUsingIcon, isNew);
			AvailableIconComponent availableIconComponent = new AvailableIconComponent(rootStage, iconModel){
				@Override
				protected void onClicked() {
					onSelected(this.iconModel.mainInfo.id);
				}
			};
			availableIconComponents.put(iconModel, availableIconComponent);
		}
		// Runs only after every model has read its new flag, so the new marks still appear on this
		// visit.
		ProfileManager.clearNewIcons(rootStage.gameData);

		TextureAtlas icon_edit = rootStage.assetManager.get(TextureAtlasConstants.ICON_EDIT, TextureAtlas.class);
		AtlasImage iconBox = new AtlasImage(icon_edit.findRegion("icon_window"));
		// Fixed display scale of 0.75 divided by the atlas scale constant, applied to the frame;
		// the component takes the frame's scaled size.
		float scale = 0.75f / TextureAtlasConstants.ICON_EDIT_SCALE;
		iconBox.setScale(scale);
		this.setSize(iconBox.getWidth() * scale, iconBox.getHeight() * scale);
		this.addActor(iconBox);
		PositionUtil.setCenter(iconBox, 0, 0);

		iconList = new Group();
		scrollPaneV = new ScrollPaneV(rootStage, iconList);
		// The scroll area is 35 narrower and 25 shorter than the frame, leaving a border inside
		// it.
		scrollPaneV.setSize(this.getWidth() - 35f, this.getHeight() - 25f);
		this.addActor(scrollPaneV);
		PositionUtil.setAnchor(scrollPaneV, Align.top, 0, -16f);
		updateIconList();

		float iconListHeight = iconList.getHeight();
		float scrollPaneHeight = scrollPaneV.getHeight();
		// Arrow images are added only when the laid-out grid is taller than the scroll viewport,
		// so a list that fits shows no arrows.
		if (iconListHeight > scrollPaneHeight) {
			final AtlasImage[] images = scrollPaneV.getAtlasImageArrows();
			this.addActor(images[0]);
			PositionUtil.setAnchor(images[0], Align.top, 0, 0);
			this.addActor(images[1]);
			PositionUtil.setAnchor(images[1], Align.bottom, 0, 0);
			images[0].setOrigin(Align.center);
			images[1].setOrigin(Align.center);
		}
	}

	private void updateIconList() {

		// Removes the previous layout; cells are taken from the map and added again, not
		// recreated.
		iconList.clear();
		Array<IconModel> sortedIconModel = this.availableIconComponents.keys().toArray();
		sortedIconModel.sort(currentIconSortType);

		//グループを作る
		final int maxCol = getColumnCount();
		final int maxRow = getRowCount();

		final VerticalGroup verticalGroup = new VerticalGroup();
		// Fills maxRow × maxCol slots row by row; for example, 10 icons give 3 rows, so slots 0 to
		// 9 hold cells and slots 10 and 11 become empty fillers of cell size, keeping the last row
		// as wide as the others.
		IntStream.range(0, maxRow).forEach(row -> {
			final HorizontalGroup horizontalGroup = new HorizontalGroup();

			IntStream.range(0, maxCol).forEach(col -> {
				final int idx = row * maxCol + col;
				if (sortedIconModel.size <= idx) {
					//ダミー
					Actor actor = new Actor();
					actor.setSize(AvailableIconComponent.WIDTH, AvailableIconComponent.HEIGHT);
					horizontalGroup.addActor(actor);
				} else {
					AvailableIconComponent iconComponent = availableIconComponents.get(sortedIconModel.get(idx));
					horizontalGroup.addActor(iconComponent);
					// Checkerboard shading: a cell gets the gray box when its row and column are
					// both even or both odd, so (0,0) and (1,1) are gray and (0,1) is plain; a
					// cell's position changes on re-sort, so both branches are needed.
					if ((0 == row % 2 && 0 == col % 2)
						|| (1 == row % 2 && 1 == col % 2)) {
						iconComponent.showBackgroundGray();
					} else {
						iconComponent.hideBackgroundGray();
					}
				}
			});
			horizontalGroup.pack();
			verticalGroup.addActor(horizontalGroup);
		});

		verticalGroup.pack();

		final float contentsWidth = verticalGroup.getWidth();
		float scrollWidth = scrollPaneV.getWidth();
		// Scales the packed grid to fill the scroll width exactly; four 182-wide cells give 728,
		// so a 560-wide viewport gives a scale of about 0.77.
		float contentsScale = scrollWidth / contentsWidth;
		verticalGroup.setScale(contentsScale);
		// setScale leaves the group's width and height unscaled, so the scaled size is computed
		// here by hand for the scroll content.
		float scaledWidth = verticalGroup.getWidth() * contentsScale;
		float scaledHeight = verticalGroup.getHeight() * contentsScale;
		iconList.setSize(scaledWidth, scaledHeight);
		iconList.addActor(verticalGroup);
		// The vertical offset is the viewport's extra height when the scaled grid is shorter than
		// the viewport, and zero otherwise.
		PositionUtil.setAnchor(verticalGroup, Align.top, 0, iconList.getHeight() < scrollPaneV.getHeight() ? scrollPaneV.getHeight() - iconList.getHeight() : 0);
		PositionUtil.setAnchor(iconList, Align.center, 0, 0);
	}

	private int getRowCount() {
		int size = availableIconComponents.size;
		if (size == 0) {
			return 0;
		}
		// Ceiling of the cell count over the column count; for example, 9 icons give (8 / 4) + 1 =
		// 3 rows, and zero icons give zero rows rather than one.
		return ((size - 1) / getColumnCount()) + 1;
	}

	private int getColumnCount() {
		return 4;
	}

	public void updateSortType(IconSortType selectingIconSortType) {
		// Skips the rebuild when the sort type has not changed.
		if(this.currentIconSortType == selectingIconSortType){
			return;
		}
		this.currentIconSortType = selectingIconSortType;
		updateIconList();
	}

	public abstract void onSelected(int iconId);

	@Override
	public void dispose() {
		super.dispose();

		// Disposes of each cell through the map, which holds all of them.
		for (AvailableIconComponent iconComponent : availableIconComponents.values()) {
			iconComponent.dispose();
		}
	}
}
