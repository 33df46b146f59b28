/*
 * Builds the collection screen's character panel: a paged, horizontally scrolling grid of
 * character tiles on the right and a detail view of one character on the left. The constructor
 * first creates one tile per model, then initComponent lays the tiles out in 4×3 pages inside a
 * paging scroll pane and scales the whole row to fit the component. Tapping a tile, or calling
 * changeLeftCharaById, goes through setLeftChara, which replaces the detail view. setLeftChara
 * reads the scroll pane's height, so it can run only after initComponent has created the scroll
 * pane.
 */
package com.quatera.moo.scene.collection.component.chara;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.PagingScrollPaneH;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class CharaComponent extends AbstractComponent {
    static final int COLUMN = 4;
    static final int ROW = 3;
    /**
     * Twelve tiles per page; tile 12, 24 and so on each open a new page.
     */
    static final int ITEMS_PER_PAGE = COLUMN * ROW;

    private static final int SPACE = 30;

    private final RootStage rootStage;
    private final Group rightGroup = new Group();
    private final Array<CharaItemModel> models;
    private final Array<CharaItem> items = new Array<>();
    /**
     * Page count, raised while tiles are laid out; 25 models give 3 pages.
     */
    private int maxPage = 0;
    private final HorizontalGroup2 wrapper = new HorizontalGroup2();
    private PagingScrollPaneH scroll;
    public LeftChara leftChara;
    /**
     * Page arrows taken from the scroll pane; index 0 is placed on the left, index 1 on the right.
     */
    private AtlasImage[] arrows;

    public CharaComponent(final RootStage rootStage, final Array<CharaItemModel> models) {
        this.rootStage = rootStage;
        this.models = models;
        setupItems();
        initComponent();
    }

    private void initComponent() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158);

        final HorizontalGroup2 itemGroup = new HorizontalGroup2();
        {
            int i = 0;
            float currentY = 0;
            Group halfGroup = null;
            float currentX = 0;

            // Tiles are anchored by their top-left corner and every fourth tile steps down one
            // tile height. With 182×215 tiles, tile 5 of a page sits at x 182, y -215.
            for (final CharaItem item : items) {
                if (i != 0 && i % COLUMN == 0) {
                    currentY = currentY - item.getHeight();
                    currentX = 0;
                }

                // Each twelfth tile opens a new 728×645 page group, and the reset here cancels the
                // row step made just above for that same tile.
                if (i % ITEMS_PER_PAGE == 0) {
                    maxPage = maxPage + 1;
                    halfGroup = new Group();
                    halfGroup.setSize(item.getWidth() * COLUMN, item.getHeight() * ROW);
                    itemGroup.addActor(halfGroup);
                    currentY = 0;
                    currentX = 0;
                }
                halfGroup.addActor(item);
                PositionUtil.setAnchor(item, Align.topLeft, currentX, currentY);
                currentX += item.getWidth();
                i = i + 1;
            }
        }
        // The size of items.get(0) serves as the tile size, so an empty model list throws here.
        itemGroup.setSize(itemGroup.getPrefWidth(), items.get(0).getHeight() * ROW);
        itemGroup.space(SPACE);

        scroll = new PagingScrollPaneH(rootStage, itemGroup, maxPage);
        // The viewport is one page wide (4 × 182 = 728), so the scroll pane shows one page at a
        // time across maxPage pages.
        scroll.setSize(items.get(0).getWidth() * COLUMN, itemGroup.getHeight());
        rightGroup.addActor(scroll);

        // Arrows from an earlier layout, if any, are detached before the new ones are fetched.
        if (arrows != null) {
            arrows[0].remove();
            arrows[1].remove();
        }
        arrows = scroll.getAtlasImageArrows();
        // Arrows are attached only when there is more than one page, that is, with 13 or more
        // models.
        if (models.size > ITEMS_PER_PAGE) {
            rightGroup.addActor(arrows[0]);
            rightGroup.addActor(arrows[1]);
        }

        // Dividing by 0.8 enlarges each arrow by 25% over its current scale.
        arrows[0].setScale(arrows[0].getScaleX() / 0.8f);
        arrows[1].setScale(arrows[1].getScaleX() / 0.8f);

        final float arrowW = arrows[0].getWidth() * arrows[0].getScaleX();
        // The extra 40 units of width leave room for the 10-unit insets of both arrows.
        rightGroup.setSize(scroll.getWidth() + (arrowW * 2) + 40, scroll.getHeight());
        PositionUtil.setAnchor(arrows[0], Align.left, 10, 0);
        PositionUtil.setCenter(scroll, 0, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -10, 0);

        // Reversing the wrapper puts rightGroup, added first, on the right and the detail view
        // added by setLeftChara on the left.
        wrapper.reverse();
        wrapper.padLeft(20f);
        wrapper.addActor(rightGroup);
        setLeftChara(models.get(0));
        wrapper.setSize(wrapper.getPrefWidth(), wrapper.getPrefHeight());
        // The wrapper is scaled to fill the component height, then shrunk to the width if it would
        // overflow. Example: a 1400×700 wrapper in a 1200×560 area gives 560/700 = 0.8, and 1400 ×
        // 0.8 = 1120 fits, so 0.8 stays.
        float scale = getHeight() / wrapper.getHeight();

        if (wrapper.getWidth() * scale > getWidth()) {
            scale = getWidth() / wrapper.getWidth();
        }

        wrapper.setScale(scale);
        addActor(wrapper);
        PositionUtil.setCenter(wrapper, 0, 0);
    }

    @Override
    public void dispose() {
        for (final CharaItem item : items) {
            item.dispose();
        }
        leftChara.dispose();
    }

    /**
     * The old view is disposed and detached, and the new one is scaled to the scroll pane height.
     * Example: an 860-high view next to the 645-high pane gets its scale multiplied by 0.75.
     */
    public void setLeftChara(final CharaItemModel model) {
        if (leftChara != null) {
            leftChara.dispose();
            leftChara.remove();
        }
        leftChara = new LeftChara(rootStage, model);
        wrapper.addActor(leftChara);
        final float scale = scroll.getHeight() / leftChara.getHeight();
        leftChara.setScale(leftChara.getScaleX() * scale);
    }

    /**
     * 必要なオブジェクトを生成しitemsに積む.
     */
    private void setupItems() {
        // The running index becomes each tile's position, which decides its checkerboard
        // background.
        int orders = 0;
        for (final CharaItemModel model : models) {
            final CharaItem item = new CharaItem(rootStage, model, orders,
                    new CharaCallback() {
                        @Override
                        public void onCharaItemTapped(final CharaItemModel model) {
                            setLeftChara(model);
                        }
                    });
            items.add(item);
            orders = orders + 1;
        }
    }

    /**
     * Nothing to prepare here; all building is done in the constructor.
     */
    @Override
    public void init() {

    }


    /**
     * キャラクターがタップされた時に選択されたモデルを通知するcallback
     */
    public interface CharaCallback {
        void onCharaItemTapped(CharaItemModel model);
    }

    /**
     * 特定のcharaIDの描画に変更します。
     *
     * @param charaId コレクション画面において変更するキャラID.
     */
    public void changeLeftCharaById(final int charaId) {
        // The first model with a matching id wins; an id that matches no model leaves the detail
        // view unchanged.
        for (final CharaItemModel model : models) {
            if (model.chara.id == charaId) {
                setLeftChara(model);
                break;
            }
        }
    }
}
