/*
 * Lays out storage cells as pages of a 3-row by 6-column grid inside a horizontally paging scroll
 * pane with left and right arrows. The constructor fixes a cell scale from the available width.
 * setupDecoListWith takes the cell list, rebuilds the pages, the scroll pane and the arrows, and
 * assigns the alternating backgrounds. showPageOf jumps to the page that holds a given cell and
 * needs setupDecoListWith to have run first.
 */
package com.quatera.moo.scene.shop.storage;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.PagingScrollPaneH;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class StorageDecoList extends AbstractComponent {
	private static final int ROW = 3;
	private static final int COLUMN = 6;
	private static final float HEIGHT = RootStage.GAME_HEIGHT - 158;
	private static final float LEFT_RIGHT_ARROW_SPACE = 30;
	private AtlasImage[] arrows;
	private PagingScrollPaneH scroll;
	private Array<StorageDecoComponent> decoComponents;
	private final float decoScale;
	private final RootStage rootStage;

	public StorageDecoList(RootStage rootStage, float width) {
		this.rootStage = rootStage;
		this.setSize(width, HEIGHT);
		this.decoScale = calcDecoScale(width - LEFT_RIGHT_ARROW_SPACE);
	}

	/**
	 * Picks the scale at which three rows fill the height, unless six columns at that scale are
	 * wider than w; then the width decides. For example, w = 1104 gives 1104 / 6 / 184 = 1.0.
	 */
	private static float calcDecoScale(float w) {
		float h = HEIGHT;
		float heightScale = h / ROW / StorageDecoComponent.HEIGHT;
		if (heightScale * StorageDecoComponent.WIDTH * COLUMN > w) {
			return (w / COLUMN) / StorageDecoComponent.WIDTH;
		}
		return heightScale;
	}

	@Override
	public void init() {
	}

	public Array<StorageDecoComponent> getDecoComponents() {
		return decoComponents;
	}

	/**
	 * Calling this again replaces the previous pages. Cells appear in array order, page by page
	 * and row by row.
	 */
	public void setupDecoListWith(Array<StorageDecoComponent> decoComponents) {
		this.decoComponents = decoComponents;
		initDecoMatrix();

		int i = 0;
		for (StorageDecoComponent component : decoComponents) {
			component.setFillBackground(shouldFillBackgroundOfComponent(i));
			i++;
		}
	}

	private void initDecoMatrix() {
		HorizontalGroup2 layout = new HorizontalGroup2();
		layout.space(40 - 2);

		float decoWidth = StorageDecoComponent.WIDTH * COLUMN * decoScale;
		// Equal left and right padding centres a page's grid within the scroll area, which leaves
		// out the arrow space.
		float pad = (getWidth() - LEFT_RIGHT_ARROW_SPACE) / 2 - decoWidth / 2;
		layout.padLeft(pad).padRight(pad);

		int pages = calcMaxPage();
		for (int i = 0; i < pages; i++) {
			layout.addActor(createDecoMatrix(i));
		}
		layout.pack();

		// A second setup removes the old pane and arrows so they are not left behind the new ones.
		if (scroll != null) {
			scroll.remove();
		}
		scroll = new PagingScrollPaneH(rootStage, layout, pages);

		// remove the arrows of a previous setup
		if (arrows != null) {
			arrows[0].remove();
			arrows[1].remove();
		}
		arrows = scroll.getAtlasImageArrows();
		arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
		arrows[1].setScale(arrows[1].getScaleX() * 0.8f);

		scroll.setSize(getWidth() - LEFT_RIGHT_ARROW_SPACE, getHeight());
		addActor(scroll);
		addActor(arrows[0]);
		addActor(arrows[1]);
		PositionUtil.setAnchor(scroll, Align.center, 0, 0);
		PositionUtil.setAnchor(arrows[0], Align.left, 8, 0);
		// The right arrow also moves inward by the device's sensor housing offset.
		PositionUtil.setAnchor(arrows[1], Align.right, -8 - PositionUtil.IPhoneX.getSensorHousingOffset(), 0);
	}

	private int calcMaxPage() {
		// Ceiling division with at least one page: 0 or 18 cells give 1 page, and 19 cells give 2.
		return Math.max(1, (decoComponents.size + COLUMN * ROW - 1) / (COLUMN * ROW));
	}

	private Actor createDecoMatrix(int page) {
		return createDecoMatrix(page * ROW * COLUMN, ROW, COLUMN);
	}

	private Actor createDecoMatrix(int from, int row, int column) {
		VerticalGroup2 vert = new VerticalGroup2();
		// Negative spacing makes neighbouring cells overlap by 2 units.
		vert.space(-2);
		for (int r = 0; r < row; r++) {
			HorizontalGroup2 horiz = new HorizontalGroup2();
			horiz.space(-2);
			for (int c = 0; c < column; c++) {
				// Cells fill row by row. For example, page 1, row 2, column 3 gives 18 + 12 + 3 =
				// 33.
				int f = r * column + from + c;
				// Empty slots get blank actors of full cell size so that the last page keeps its
				// grid shape.
				if (f >= decoComponents.size) {
					Actor tmp = new Actor();
					tmp.setSize(StorageDecoComponent.WIDTH, StorageDecoComponent.HEIGHT);
					horiz.addActor(tmp);
					continue;
				}
				horiz.addActor(decoComponents.get(f));
			}
			vert.addActor(horiz);
		}
		// Scaling the grid does not change its layout size, so the wrapper group below gets the
		// scaled size for the page row to lay out.
		vert.setScale(decoScale);
		vert.setOrigin(Align.center);

		Group ret = new Group();
		ret.setSize(column * StorageDecoComponent.WIDTH * decoScale, row * StorageDecoComponent.HEIGHT * decoScale);
		ret.addActor(vert);
		PositionUtil.setAnchor(vert, Align.top, 0, 0);
		return ret;
	}

	/**
	 * Checkerboard within each page: a row holds an even number of columns, so i % 2 is the column
	 * parity. Cells 0 and 7 are unfilled, and cells 1 and 6 are filled.
	 */
	private static boolean shouldFillBackgroundOfComponent(int i) {
		final int component_per_page = COLUMN * ROW;
		i = i % component_per_page;
		int row = i / COLUMN;
		return row % 2 != i % 2;
	}

	public void showPageOf(final StorageDecoComponent component) {
		// Identity search. A cell missing from the list gives -1 / 18 = 0, so page 0 is shown.
		int page = decoComponents.indexOf(component, true) / (COLUMN * ROW);
		scroll.setPage(page);
	}

	@Override
	public void dispose() {
	}
}
