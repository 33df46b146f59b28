/*
 * Lays out decoration cells in pages of 3 rows by 6 columns inside a horizontally paging scroll
 * pane, with a shrunken arrow on each side. The constructor first wraps each model in a DecoItem
 * whose tap forwards the item's index to the scene callback, then builds the layout at once. Every
 * cell gets one shared scale, and side padding centers a page's columns in the component.
 */
package com.quatera.moo.scene.collection.component.deco;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.PagingScrollPaneH;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.collection.CollectionScene;

public class DecoComponent extends AbstractComponent {
	static final int ROW = 3;
	static final int COLUMN = 6;
	/**
	 * Must equal ROW * COLUMN; DecoItemModel.isBgFill also uses it and COLUMN to find a cell's
	 * place on its page.
	 */
	static final int ITEMS_PER_PAGE = 18;
	private static final int SPACE = 30; // ページの間隔
	private final RootStage rootStage;
	private PagingScrollPaneH scroll;
	private AtlasImage[] arrows;
	/**
	 * Incremented once per page created during layout, then passed to the scroll pane.
	 */
	private int maxPage = 0;
	private final Array<DecoItem> items = new Array<>();
	public DecoComponent(RootStage rootStage, Array<DecoItemModel> array, CollectionScene.CollectionCallback callback) {
		this.rootStage = rootStage;
		setupItems(array, callback);
		initComponent();
	}

	@Override
	public void init() {

	}

	private void initComponent() {
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - (190 - 32));

		HorizontalGroup2 pane = new HorizontalGroup2();
		Group page = new Group();

		// Chosen so three rows fill the height, unless six columns would then be too wide. If the
		// height were 645, the scale would be 645 / 3 / 215 = 1.0, giving 1092 total width; a
		// 1000-wide component would fall back to (1000 - 200) / 6 / 182 ≈ 0.73.
		float scale = (getHeight() / (float) ROW) / DecoItem.HEIGHT;
		if (scale * DecoItem.WIDTH * COLUMN > getWidth()) {
			scale = ((getWidth() - 200) / COLUMN) / DecoItem.WIDTH;
		}

		float x = 0;
		float y = 0;
		int count = 0;
		for (DecoItem item : items) {
			item.setScale(scale);

			// Every sixth item after the first starts a new row one scaled cell height lower.
			if (count != 0 && count % COLUMN == 0) {
				y -= item.getHeight() * item.getScaleY();
				x = 0;
			}
			// Every 18th item opens a new page. This check runs after the row check, so it
			// overrides that step and resets x and y to the page's top left.
			if (count % ITEMS_PER_PAGE == 0) {
				maxPage++;

				page = new Group();
				page.setSize(item.getWidth() * item.getScaleX() * COLUMN, item.getHeight() * item.getScaleY() * ROW);
				pane.addActor(page);
				y = 0;
				x = 0;
			}

			page.addActor(item);
			// Offsets are from the page's top-left corner, and negative y moves down.
			PositionUtil.setAnchor(item, Align.topLeft, x, y);
			x += item.getWidth() * item.getScaleX();
			count++;
		}
		// 余白を計算
		float width = items.get(0).getWidth() * items.get(0).getScaleX();
		float height = items.get(0).getHeight() * items.get(0).getScaleY();
		float w = (getWidth() - width * COLUMN);
		float padding = w / 2;
		pane.padLeft(padding);
		pane.padRight(padding);
		pane.space(SPACE);
		pane.setSize(pane.getPrefWidth(), height * ROW);

		scroll = new PagingScrollPaneH(rootStage, pane, maxPage);
		scroll.setSize(getWidth(), getHeight());

		addActor(scroll);

		// Detaches arrows left from an earlier layout before taking the pane's current ones.
		if (arrows != null) {
			arrows[0].remove();
			arrows[1].remove();
		}
		arrows = scroll.getAtlasImageArrows();

		arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
		arrows[1].setScale(arrows[1].getScaleX() * 0.8f);

		addActor(arrows[0]);
		addActor(arrows[1]);

		// Shifts each arrow outward from the padding edge by its scaled width, so it sits just
		// beside the grid.
		PositionUtil.setAnchor(arrows[0], Align.left, padding - arrows[0].getWidth() * 0.8f, 0);
		PositionUtil.setCenter(scroll, 0, 0);
		PositionUtil.setAnchor(arrows[1], Align.right, -padding + arrows[0].getWidth() * 0.8f, 0);
	}

	@Override
	public void dispose() {
		for (DecoItem item : items) {
			item.dispose();
		}
	}

	private void setupItems(final Array<DecoItemModel> array, final CollectionScene.CollectionCallback callback) {
		int index = 0;
		for (final DecoItemModel model : array) {
			// index is the item's position in the model array; it later picks the background
			// pattern and is the value the tap reports.
			DecoItem item = new DecoItem(rootStage, model, index, new DecoItemCallback() {
				@Override
				public void onDecoItemTapped(int pos) {
					callback.onDecoItemTapped(pos);
				}
			});
			index++;
			items.add(item);
		}
	}

	public interface DecoItemCallback extends CollectionScene.CollectionCallback {
		void onDecoItemTapped(int pos);
	}
}
