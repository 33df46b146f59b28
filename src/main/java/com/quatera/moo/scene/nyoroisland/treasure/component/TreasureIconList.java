/*
 * Lays out every treasure from IslandTreasureHolder as a scrolling grid of TreasureIconComponent
 * cells, sorted by treasure_number, four to a row. init creates one component per treasure, keyed
 * by the treasure in a map, then sizes itself from the icon_window background and places a Group
 * inside a ScrollPaneV. updateIconList then builds the rows, scales them to the viewport width and
 * records the order. Scroll arrows are added only when the content is taller than the viewport.
 * Clicking a cell calls the abstract onSelected, and getCurrentListOrder returns the sorted order,
 * which is null before init.
 */
package com.quatera.moo.scene.nyoroisland.treasure.component;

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
import com.quatera.moo.entity.staticdata.IslandTreasure;
import com.quatera.moo.entity.staticdata.IslandTreasureHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

import java.util.Comparator;

public abstract class TreasureIconList extends AbstractComponent {

	private final RootStage rootStage;
	/**
	 * The map's keys decide which treasures appear. The map gives no order, so updateIconList
	 * sorts the keys itself.
	 */
	private final ObjectMap<IslandTreasure, TreasureIconComponent> treasureComponents;
	private ScrollPaneV scrollPaneV;
	/**
	 * The scroll pane's content: it holds the scaled grid and is sized to match it.
	 */
	private Group treasureList;
	/**
	 * 表示中のアイコンの順番
	 */
	private Array<IslandTreasure> currentOrder;

	public TreasureIconList(RootStage rootStage) {
		this.rootStage = rootStage;
		this.treasureComponents = new ObjectMap<IslandTreasure, TreasureIconComponent>();
	}

	@Override
	public void init() {
		final Array<IslandTreasure> allTreasures = IslandTreasureHolder.INSTANCE.findAll();
		for (IslandTreasure islandTreasure : allTreasures) {
			// Each anonymous cell keeps its own treasure from the loop, so a click reports the
			// treasure of that cell.
			treasureComponents.put(islandTreasure, new TreasureIconComponent(this.rootStage, islandTreasure) {
				@Override
				protected void onClicked() {
					onSelected(islandTreasure);
				}
			});
		}

		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ICON_EDIT, TextureAtlas.class);

		final AtlasImage bgImage = new AtlasImage(atlas.findRegion("icon_window"));
		float bgImageScale = 0.75f / TextureAtlasConstants.ICON_EDIT_SCALE;
		bgImage.setScale(bgImageScale);
		setSize(bgImage.getWidth() * bgImageScale, bgImage.getHeight() * bgImageScale);
		addActor(bgImage);
		PositionUtil.setCenter(bgImage, 0, 0);

		treasureList = new Group();
		scrollPaneV = new ScrollPaneV(rootStage, treasureList);
		// The viewport is 35 narrower and 25 shorter than the background.
		scrollPaneV.setSize(getWidth() - 35, getHeight() - 25);
		addActor(scrollPaneV);
		PositionUtil.setAnchor(scrollPaneV, Align.top, 0, -16);

		// アイコンリスト更新
		updateIconList();

		// ScrollPaneV の矢印表示
		if (treasureList.getHeight() > scrollPaneV.getHeight()) {
			// The arrows come from the scroll pane but are added to this component: the first at
			// the top edge, the second at the bottom.
			final AtlasImage[] arrows = scrollPaneV.getAtlasImageArrows();
			addActor(arrows[0]);
			PositionUtil.setAnchor(arrows[0], Align.top, 0, 0);
			addActor(arrows[1]);
			PositionUtil.setAnchor(arrows[1], Align.bottom, 0, 0);
			arrows[0].setOrigin(Align.center);
			arrows[1].setOrigin(Align.center);
		}
	}

	private void updateIconList() {
		// Clearing first keeps a rebuild from stacking a second grid on the old one.
		treasureList.clear();

		final Array<IslandTreasure> sortedAllTreasures = treasureComponents.keys().toArray();
		// 図鑑番号順でソート
		sortedAllTreasures.sort(new Comparator<IslandTreasure>() {
			@Override
			public int compare(IslandTreasure t1, IslandTreasure t2) {
				if (t1.treasure_number < t2.treasure_number) {
					return -1;
				} else if (t1.treasure_number > t2.treasure_number) {
					return 1;
				}
				return 0;
			}
		});

		// For example, 10 treasures give 3 rows; indexes 10 and 11 in the last row get empty
		// filler actors of cell size, so the row keeps the same width.
		final int N = getRowCount();
		final int iconsPerRow = getColumnCount();
		final VerticalGroup vgroup = new VerticalGroup();
		for (int i = 0; i < N; ++i) {
			final HorizontalGroup hgroup = new HorizontalGroup();
			for (int j = 0; j < iconsPerRow; ++j) {
				int index = i * iconsPerRow + j;
				if (sortedAllTreasures.size <= index) {
					Actor tmpActor = new Actor();
					tmpActor.setSize(TreasureIconComponent.WIDTH, TreasureIconComponent.HEIGHT);
					hgroup.addActor(tmpActor);
				} else {
					TreasureIconComponent component = treasureComponents.get(sortedAllTreasures.get(index));
					hgroup.addActor(component);
					// The background box is shown only where both row and column are even, giving
					// cells (0,0), (0,2), (2,0) and so on.
					component.setBgFillVisible(i%2 == 0 && j%2 == 0);
				}
			}
			hgroup.pack();
			vgroup.addActor(hgroup);
		}

		vgroup.pack();
		// The scale makes the grid exactly as wide as the viewport. For example, four 182-wide
		// cells with HorizontalGroup's default zero spacing make 728, so a 500 wide viewport gives
		// a scale of about 0.69.
		final float scale = scrollPaneV.getWidth() / vgroup.getWidth();
		vgroup.setScale(scale);
		final float scaledElementWidth = vgroup.getWidth() * scale;
		final float scaledElementHeight = vgroup.getHeight() * scale;
		// setScale leaves vgroup's own width and height unscaled, so the container is sized from
		// the scaled values to let the scroll pane see the real extent.
		treasureList.setSize(scaledElementWidth, scaledElementHeight);
		treasureList.addActor(vgroup);
		// The offset is the viewport height minus the list height when the list is shorter, and 0
		// when it is taller.
		PositionUtil.setAnchor(vgroup, Align.top, 0, Math.max(scrollPaneV.getHeight() - treasureList.getHeight(), 0));
		PositionUtil.setAnchor(treasureList, Align.center, 0, 0);

		// Saved after the layout so getCurrentListOrder matches what is on screen.
		currentOrder = sortedAllTreasures;
	}

	private int getRowCount() {
		final int all = treasureComponents.size;
		// Without this guard, Java's integer division gives (0 - 1) / 4 + 1 = 1 row for zero
		// treasures, instead of 0.
		if (all == 0) {
			return 0;
		}

		return (all - 1) / getColumnCount() + 1;
	}

	public Array<IslandTreasure> getCurrentListOrder() {
		return currentOrder;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Every component in the map is disposed, including any filler-free cells that were never
		// clicked.
		for (TreasureIconComponent component : treasureComponents.values()) {
			component.dispose();
		}
	}

	public abstract void onSelected(IslandTreasure islandTreasure);

	private int getColumnCount() {
		return 4;
	}
}
