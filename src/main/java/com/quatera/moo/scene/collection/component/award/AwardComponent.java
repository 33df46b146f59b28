/*
 * Lays award items out three across and two down per page, each page a group inside a horizontal
 * row that a paging scroll pane shows one page at a time. Items are numbered from 1 in model
 * order. They are scaled so two rows fill the height unless three columns would be too wide. The
 * row is padded so one page sits centred between the two scroll arrows.
 */
package com.quatera.moo.scene.collection.component.award;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.PagingScrollPaneH;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class AwardComponent extends AbstractComponent {

	private final Array<AwardItem> items = new Array<AwardItem>();

	private final RootStage rootStage;

	private AtlasImage[] arrows;

	private PagingScrollPaneH scroll;

	public static final float LEFT_CHARA_Y = 290;

	/**
	 * Number of six-item pages, passed to the scroll pane; 7 items give 2.
	 */
	private int maxPage = 0;

	private static final int SPACE = 30;
	private static final int COLUMN = 3;
	private static final int ROW = 2;

	@Override
	public void init() {
	}

	public AwardComponent(RootStage rootStage, Array<AwardItemModel> models) {
		this.rootStage = rootStage;
		int index = 1;
		for(AwardItemModel model: models) {
			this.items.add(new AwardItem(rootStage, model, index));
			index++;
		}
		initComponent();
	}

	private void initComponent() {
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - (212 - 54));

		HorizontalGroup2 root = new HorizontalGroup2();
		Group group = new Group();
		// A 638-high pane gives 638 / 2 / 319 = 1.0. If 3 × 399.6 then exceeds the width, the
		// scale is recomputed from the width less 100, for example 980 / 3 / 399.6 ≈ 0.82 for a
		// width of 1080.
		float scale = getHeight() / ROW / AwardItem.HEIGTH;

		if((AwardItem.WIDTH * scale) * COLUMN > getWidth()) { // はみ出す場合は幅を基準にスケール
			scale = (getWidth() - 100) / (float)COLUMN / AwardItem.WIDTH;
		}

		float x = 0;
		float y = 0;
		int index = 0;

		for(AwardItem item: items) {
			item.setScale(scale);
			// A new row starts every third item; the page check below then resets y for the first
			// item of each page.
			if(index != 0 && index % COLUMN == 0) {
				y -= item.getHeight() * item.getScaleY();
				x = 0;
			}

			if(index % (COLUMN * ROW) == 0) { // 6枚毎にグループを生成
				maxPage++;
				group = new Group();
				group.setSize((item.getWidth() * item.getScaleX()) * COLUMN,
						(item.getHeight() * item.getScaleY()) * ROW);
				root.addActor(group);
				y = 0;
				x = 0;
			}
			group.addActor(item);
			PositionUtil.setAnchor(item, Align.topLeft, x, y);
			x += item.getWidth() * item.getScaleX();
			index++;
		}

		float itemWidth = items.get(0).getWidth() * items.get(0).getScaleX();
		float itemHeight = items.get(0).getHeight() * items.get(0).getScaleY();

		// Leftover width is split evenly into left and right padding so each page is centred in
		// the pane.
		float space = getWidth() - ((itemWidth) * COLUMN);
		float padding = space / 2f;
		root.padLeft(padding);
		root.padRight(padding);
		root.space(SPACE);
		root.setSize(root.getPrefWidth(), itemHeight * ROW);
		scroll = new PagingScrollPaneH(rootStage, root, maxPage);
		scroll.setSize(getWidth(), getHeight());
		addActor(scroll);

		if(arrows != null) {
			arrows[0].remove();
			arrows[1].remove();
		}
		arrows = scroll.getAtlasImageArrows();
		addActor(arrows[0]);
		addActor(arrows[1]);
		PositionUtil.setAnchor(arrows[0], Align.left,
				padding - (arrows[0].getWidth() * 0.5f), 0);

		PositionUtil.setCenter(scroll, 0, 0);
		PositionUtil.setAnchor(arrows[1], Align.right,
				-space/2f + arrows[0].getWidth() * 0.5f, 0);
	}

	@Override
	public void dispose() {
		for(AwardItem item: items) {
			item.dispose();
		}
	}
}
