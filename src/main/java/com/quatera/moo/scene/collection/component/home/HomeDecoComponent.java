/*
 * Lays out deco thumbnails in pages of 6 columns by 3 rows that scroll sideways one page at a
 * time. The constructor first creates one HomeDecoItem per model, numbered in order, then lays
 * them out. The layout picks one scale from the height, or from the width when six columns would
 * not fit, and places the items row by row into one page Group per 18 items. The pages sit in a
 * HorizontalGroup2 inside a PagingScrollPaneH that is told the page count; the pager's arrow
 * images are added to this component beside the pages. A tap on an item passes the item's index to
 * the scene callback.
 */
package com.quatera.moo.scene.collection.component.home;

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

public class HomeDecoComponent extends AbstractComponent {
    static final int COLUMN = 6;
    static final int ROW = 3;
    static final int ITEMS_PER_PAGE = COLUMN * ROW;
    /**
     * Counted during layout: one is added for each page started, for example 19 items give 2
     * pages.
     */
    private int maxPage = 0;
    private PagingScrollPaneH scroll;
    private AtlasImage[] arrows;
    private final Array<HomeDecoItem> items = new Array<HomeDecoItem>();
    private static final int SPACE = 30;
    private final RootStage rootStage;

    public HomeDecoComponent(RootStage rootStage, Array<HomeDecoItemModel> items, final CollectionScene.CollectionCallback callback) {
        this.rootStage = rootStage;
        setupItems(items, callback);
        initComponent();
    }

    private void initComponent() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158);
        HorizontalGroup2 horizontalGroup = new HorizontalGroup2();
        float scale;
        float x = 0;
        float y = 0;
        Group group = new Group();

        // The scale makes three rows fill the height: a height of 645 gives 645 / 3 / 215 = 1.0.
        // If six columns at that scale would be wider than the component, the scale is taken from
        // the width minus 200 instead.
        scale = getHeight() / ROW / HomeDecoItem.HEIGHT;
        //幅を超えている場合は幅を基準にスケーリング
        if (scale * HomeDecoItem.WIDTH * COLUMN > getWidth()) {
            scale = (getWidth() - 200) / COLUMN / HomeDecoItem.WIDTH;
        }

        int counter = 0;
        for (HomeDecoItem item : items) {
            item.setScale(scale);
            // A new row starts after every 6 items on a page, moving y down by one scaled item
            // height.
            if (counter != 0 && counter % COLUMN == 0) {
                x = 0;
                y -= item.getHeight() * item.getScaleY();
            }
            // Every 18th item, including the first, starts a new page Group at x = 0, y = 0. The
            // page is sized for the full 6×3 grid even when it holds fewer items; at item 18 this
            // also undoes the row step made above.
            if (counter % ITEMS_PER_PAGE == 0) {
                x = 0;
                y = 0;
                maxPage++;
                group = new Group();
                group.setSize(item.getWidth() * item.getScaleX() * COLUMN, item.getHeight() * item.getScaleY() * ROW);
                horizontalGroup.addActor(group);
            }
            group.addActor(item);
            // Items are anchored by their top-left corner; y becomes more negative on each lower
            // row.
            PositionUtil.setAnchor(item, Align.topLeft, x, y);
            x += item.getWidth() * item.getScaleX();
            counter++;
        }

        // With no items, no scroll pane or arrows are created. All items share one scale, so the
        // first item's size stands for every item.
        if (items.size > 0) {
            float itemWidth = items.get(0).getWidth() * items.get(0).getScaleX();
            float itemHeight = items.get(0).getHeight() * items.get(0).getScaleY();
            // The width left over beside one page of six columns is split into equal left and
            // right padding, so each page is centred; pages are SPACE (30) apart.
            float xSpace = getWidth() - itemWidth * COLUMN;
            horizontalGroup.padLeft(xSpace / 2);
            horizontalGroup.padRight(xSpace / 2);
            horizontalGroup.space(SPACE);
            horizontalGroup.setSize(horizontalGroup.getPrefWidth(), itemHeight * ROW);

            scroll = new PagingScrollPaneH(rootStage, horizontalGroup, maxPage);
            scroll.setSize(getWidth(), getHeight());
            addActor(scroll);

            if (arrows != null) {
                arrows[0].remove();
                arrows[1].remove();
            }
            arrows = scroll.getAtlasImageArrows();
            arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
            arrows[1].setScale(arrows[1].getScaleX() * 0.8f);
            addActor(arrows[0]);
            addActor(arrows[1]);
            // Each arrow sits in a side margin, just outside the page grid.
            PositionUtil.setAnchor(arrows[0], Align.left, xSpace / 2 - arrows[0].getWidth() * 0.8f, 0);
            PositionUtil.setAnchor(arrows[1], Align.right, -xSpace / 2 + arrows[0].getWidth() * 0.8f, 0);
            PositionUtil.setCenter(scroll, 0, 0);
        }
    }

    @Override
    public void dispose() {
        for (HomeDecoItem item : items) {
            item.dispose();
        }
    }

    public interface HomeDecoItemCallback extends CollectionScene.CollectionCallback {
        @Override
        void onDecoItemTapped(int itemId);
    }

    private void setupItems(Array<HomeDecoItemModel> items, final CollectionScene.CollectionCallback callback) {
        // The counter gives each item its index across all pages; the wrapper callback passes that
        // index on to the scene callback.
        int counter = 0;
        for (HomeDecoItemModel model : items) {
            final HomeDecoItem item = new HomeDecoItem(rootStage, model, counter, new HomeDecoItemCallback() {
                @Override
                public void onDecoItemTapped(int pos) {
                    callback.onDecoItemTapped(pos);
                }
            });
            counter++;
            this.items.add(item);
        }
    }

    @Override
    public void init() {
        //do nothing
    }
}
