/*
 * Lays out reward cells in a vertically scrolling grid of COLUMN cells per row with ROW rows
 * visible, and provides actions that scroll it a page at a time. The constructor looks up the cell
 * background and edge regions once, which each RewardItem reads, and creates one item per model in
 * model order. init arranges the items in rows and records those with a new star in animeItems. It
 * adds the pane's arrows only when there is more than one page.
 */
package com.quatera.moo.scene.collection.component.reward;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class RewardComponent extends AbstractComponent {

    private final RootStage rootStage;

    /**
     * In model order; getItemWithPosition expects the item at index i to have position i + 1.
     */
    private final Array<RewardItem> items = new Array<RewardItem>();
    /**
     * Filled by init, in grid order, with items whose model has a new star; empty before init.
     */
    private final Array<RewardItem> animeItems = new Array<RewardItem>();
    private final Array<RewardItemModel> models;
    private ScrollPaneV scrollV;

    final static int COLUMN = 5; // 一行に並ぶ数
    final static int ROW = 3; // 表示される段数
    final static int ITEMS_PER_PAGE = COLUMN * ROW; // 1ページで表示される数

    /**
     * Read by every RewardItem built with this component, so the atlas lookup happens once.
     */
    public final TextureAtlas.AtlasRegion baseRegion;
    public final TextureAtlas.AtlasRegion edgeRegion;

    RewardComponent(final RootStage rootStage, final Array<RewardItemModel> models) {
        this.rootStage = rootStage;
        this.models = models;
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        baseRegion = atlas.findRegion("collection_icon_masu1");
        edgeRegion = atlas.findRegion("collection_icon_masu2");

        for (final RewardItemModel model : models) {
            this.items.add(new RewardItem(rootStage, model, this));
        }
    }

    @Override
    public void init() {
        //縦スクロールの実装
        final VerticalGroup2 verticalGroup = new VerticalGroup2();
        Group rowGroup = new Group();
        float indexX = 0;
        int i = 0;
        for (final RewardItem itemSlot : items) {
            // A new row starts every fifth item, with x back at 0; the row width 905 equals COLUMN
            // * RewardItem.WIDTH (5 * 181).
            if (i % COLUMN == 0) {
                rowGroup = new Group();
                rowGroup.setSize(905, RewardItem.HEIGHT);
                verticalGroup.addActor(rowGroup);
                indexX = 0;
            }
            rowGroup.addActor(itemSlot);
            PositionUtil.setAnchor(itemSlot, Align.left, indexX, 0);
            if (itemSlot.getModel().isNewStar()) {
                animeItems.add(itemSlot);
            }
            indexX += RewardItem.WIDTH;
            i++;
        }

        scrollV = new ScrollPaneV(rootStage, verticalGroup);
        // Pane height shows exactly ROW rows, 3 * 180 = 540, which is also the page step of the
        // scroll actions.
        scrollV.setSize(905, RewardItem.HEIGHT * ROW);
        addActor(scrollV);

        setSize(scrollV.getWidth(), scrollV.getHeight());
        // Up to 15 items fit on one page and get no arrows; beyond that the arrows sit on the
        // pane's top and bottom edges.
        if (items.size > ITEMS_PER_PAGE) {
            final AtlasImage[] atlasImageArrows = scrollV.getAtlasImageArrows();
            addActor(atlasImageArrows[0]);
            PositionUtil.setCenter(atlasImageArrows[0], 0, scrollV.getHeight() / 2);
            addActor(atlasImageArrows[1]);
            PositionUtil.setCenter(atlasImageArrows[1], 0, -scrollV.getHeight() / 2);
        }
    }

    @Override
    public void dispose() {
        for (final RewardItem item : items) {
            item.dispose();
        }
    }

    /**
     * Positions are 1-based: position 1 returns the first item.
     */
    public RewardItem getItemWithPosition(final int position) {
        return items.get(position - 1);
    }

    public Array<RewardItem> getAnimeItems() {
        return animeItems;
    }

    /**
     * Hides every item with another position; nothing here makes items visible again.
     */
    public void setFilter(final int position) {
        for (final RewardItem item : items) {
            if (item.getPosition() != position) {
                item.setVisible(false);
            }
        }
    }

    public Action getScrollAction(final RewardItem item) {
        // E.g. position 16 gives page 15 / 15 = 1 and a scroll to 540, the second page; positions
        // 1 to 15 give page 0.
        final int page = (item.getPosition() - 1) / ITEMS_PER_PAGE;

        // Waits one second, jumps to the page offset, then holds one second more before the action
        // completes.
        return Actions.sequence(Actions.delay(1.f), Actions.run(new Runnable() {
            @Override
            public void run() {
                scrollV.setScrollY(scrollV.getHeight() * page);
            }
        }), Actions.delay(1.f));
    }

    /**
     * Adds one page height to the offset current when the action runs, with the same one-second
     * waits around it.
     */
    public Action getOnePageScrollAction() {
        return Actions.sequence(Actions.delay(1.f), Actions.run(new Runnable() {
            @Override
            public void run() {
                scrollV.setScrollY(scrollV.getScrollY() + scrollV.getHeight());
            }
        }), Actions.delay(1.f));
    }

    public ScrollPaneV getScroll() {
        return scrollV;
    }

}
