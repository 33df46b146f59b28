/*
 * Lays out a list of same-sized items as a horizontally paged grid, four columns by two rows per
 * page, with left and right arrows taken from the paging scroll pane. setupGridListWith is the
 * entry point. It rebuilds all children and measures every cell from the first item. It then
 * builds the pages, tells each item whether to fill its background, and restarts each item's icon
 * blink. showPageOf depends on the scroll built by the last non-empty setup.
 */
package com.quatera.moo.scene.squareshop.component;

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

public class GridListComponent<T extends GridListItem> extends AbstractComponent {
    private static final int COLUMN = 4;
    private static final int ROW = 2;
    /**
     * Height of the component, and also the height that two rows of items are scaled to fill.
     */
    private static final float HEIGHT = RootStage.GAME_HEIGHT - 158;
    /**
     * Width held back from the grid area for the arrow buttons; both the scale and the margins use
     * the width minus this.
     */
    private static final float LEFT_RIGHT_ARROW_SPACE = 30;
    private final RootStage rootStage;
    private Array<T> gridListItems;

    private PagingScrollPaneH scroll;
    private AtlasImage[] arrows;

    public GridListComponent(RootStage rootStage, float width) {
        this.rootStage = rootStage;
        setSize(width, HEIGHT);
    }

    public Array<T> getGridListItems() {
        return gridListItems;
    }

    /**
     * Items must be non-null. They should share the first item's size, because every cell and
     * placeholder is measured from it. An empty array builds no grid.
     */
    public void setupGridListWith(Array<T> items) {
        // Removes the previous pages and arrows before the new grid is added.
        clear();
        this.gridListItems = items;
        if (items.size != 0) {
            final GridListItem frontItem = items.get(0);
            float itemWidth = frontItem.getWidth();
            float itemHeight = frontItem.getHeight();
            float itemScale = calcGridListItemScale(getWidth() - LEFT_RIGHT_ARROW_SPACE, itemWidth, itemHeight);
            initGrid(itemWidth, itemHeight, itemScale);
        }

        int index = 0;
        // Cells fill each two-row column from the top, so index mod 4 of 1 or 2 gives a
        // checkerboard. Index 0 (top-left) is unfilled, 1 below it is filled, 2 at the top of the
        // next column is filled, and 3 is unfilled. Index 8 starts the next page unfilled again.
        for (T item: items) {
            item.setFillBackground(shouldFillBackgroundOfComponent(index));
            item.resetIconBlink();
            index++;
        }
    }

    private void initGrid(float itemWidth, float itemHeight, float itemScale) {
        HorizontalGroup2 container = new HorizontalGroup2();
        container.space(38);
        // Centers the scaled four-column page in the grid area, and the same pad on both ends
        // keeps the first and last pages centered. Example: an area 800 wide with items 100 wide
        // at scale 1.75 gives 400 - 350 = 50.
        float leftRightMargin = (getWidth() - LEFT_RIGHT_ARROW_SPACE) / 2.0f - (itemWidth * COLUMN * itemScale) / 2.0f;
        container.padLeft(leftRightMargin);
        container.padRight(leftRightMargin);
        int maxPage = calcMaxPage();
        for (int i = 0; i < maxPage; i++) {
            container.addActor(createGridListPage(i, itemWidth, itemHeight, itemScale));
        }
        container.pack();
        scroll = new PagingScrollPaneH(rootStage, container, maxPage);
        // Detaches arrows left from an earlier setup so only the new pair remains.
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
        // The scroll is centered, and each arrow sits 8 units in from its edge, centered
        // vertically.
        PositionUtil.setAnchor(scroll, Align.center, 0, 0);
        PositionUtil.setAnchor(arrows[0], Align.left, 8, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -8, 0);
    }

    /**
     * Ceiling division by eight items per page, with at least one page: 9 items give (9 + 7) / 8 =
     * 2, and 8 give 1.
     */
    private int calcMaxPage() {
        return Math.max(1, (gridListItems.size + ((COLUMN * ROW) - 1)) / (COLUMN * ROW));
    }

    private Actor createGridListPage(int pageNumber, float itemWidth, float itemHeight, float itemScale) {
        return createGridList(pageNumber * ROW * COLUMN, ROW, COLUMN, itemWidth, itemHeight, itemScale);
    }

    /**
     * Builds one page starting at list position index. Cells fill down each column first, so
     * itemIndex = j * row + index + i; on page 1 (index 8), column 2, row 1 holds item 13. Past
     * the end of the list, empty actors of item size keep the page shape fixed.
     */
    private Actor createGridList(int index, int row, int column, float itemWidth, float itemHeight, float itemScale) {
        HorizontalGroup2 group = new HorizontalGroup2();
        group.space(-2);

        for (int j = 0; j < column; j++) {
            VerticalGroup2 vgroup = new VerticalGroup2();
            vgroup.space(-2);
            for (int i = 0; i < row; i++) {
                int itemIndex = j * row + index + i;
                if (itemIndex >= gridListItems.size) {
                    Actor actor = new Actor();
                    actor.setSize(itemWidth, itemHeight);
                    vgroup.addActor(actor);
                } else {
                    vgroup.addActor(gridListItems.get(itemIndex));
                }
            }
            group.addActor(vgroup);
        }
        // The whole page group is scaled about its center. It is then wrapped in a plain group
        // sized to the scaled footprint, so the page occupies its scaled size, and the inner group
        // is pinned to the wrapper's left edge.
        group.setScale(itemScale);
        group.setOrigin(Align.center);

        Group border = new Group();
        border.setSize(itemWidth * column * itemScale, itemHeight * row * itemScale);
        border.addActor(group);

        PositionUtil.setAnchor(group, Align.left, 0, 0);
        return border;
    }

    /**
     * Scales items so two rows fill HEIGHT, unless four columns would then be wider than the area,
     * in which case width decides. Example: items 100 wide with a height-based scale of 2 need
     * 800; in a 700-wide area the result is 700 / 4 / 100 = 1.75.
     */
    private static float calcGridListItemScale(float componentWidth, float widthOfGridListItem, float heightOfGridListItem) {
        float adjusted = HEIGHT / ROW / heightOfGridListItem;
        if (widthOfGridListItem * adjusted * COLUMN > componentWidth) {
            return (componentWidth / COLUMN) / widthOfGridListItem;
        } else {
            return adjusted;
        }
    }

    private static boolean shouldFillBackgroundOfComponent(int index) {
        int mod = index % COLUMN;
        return mod == 1 || mod == 2;
    }

    public int getItemsPerPage() {
        return COLUMN * ROW;
    }

    /**
     * Scrolls to the page holding this exact instance, matched by identity: position 13 gives page
     * 1. An item not in the list gives -1, and -1 / 8 is 0, so it shows page 0.
     */
    public void showPageOf(T item) {
        int idx = gridListItems.indexOf(item, true);
        int pageNum = idx / (COLUMN * ROW);
        scroll.setPage(pageNum);
    }

    @Override
    public void init() {

    }

    @Override
    public void dispose() {

    }
}
