/*
 * Builds a horizontally paged grid of accessory tiles. Pages for the roulette series come first,
 * with one six-tile row and a series header per model. They are followed by pages of collected
 * items, or by one page holding a localized placeholder when nothing is collected. Each page is a
 * Group of 6 columns by 3 rows, and the pages sit side by side in a HorizontalGroup2. That group
 * becomes the content of a PagingScrollPaneH, whose page count is maxPage as counted during
 * building. Everything is built in the constructor, and init() does nothing. Every tile and text
 * object created goes into disposeItems and is disposed together.
 */
package com.quatera.moo.scene.collection.component.roulette;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.PagingScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.collection.component.deco.DecoItemModel;
import com.quatera.moo.scene.collection.layout.Star;

/**
 * アクセサリルーレットのリスト
 */
public class RouletteComponent extends AbstractComponent {

    private static final int SPACE = 30; // ページ間の間隔
    private static final int COLUMN = 6; // 横に並べる個数
    private static final int ROW = 3; // 縦に並べる個数
    /**
     * This equals COLUMN × ROW. A running index that reaches a multiple of it starts a new page.
     */
    private static final int ITEMS_PER_PAGE = 18;

    private final RootStage rootStage;
    private final CollectionScene.CollectionCallback callback;
    private final CollectionScene.CollectionCallback collectedCallback;
    private final Array<Disposable> disposeItems = new Array<>();
    private Array<RouletteModel> models = new Array<>();
    private Array<DecoItemModel> collectedModels = new Array<>();

    private PagingScrollPaneH scroll;
    private AtlasImage[] arrows;
    /**
     * This goes up by one for each page group added to the background, including the placeholder
     * page. It must be final before the scroll pane is created.
     */
    private int maxPage = 0;

    public RouletteComponent(RootStage rootStage, Array<RouletteModel> models, Array<DecoItemModel> collectedModels,
                             CollectionScene.CollectionCallback callback, CollectionScene.CollectionCallback collectedCallback) {
        this.rootStage = rootStage;
        this.models = models;
        this.collectedModels = collectedModels;
        this.callback = callback;
        this.collectedCallback = collectedCallback;
        initComponent();
    }

    private void initComponent() {
        // The component spans the game width, with 158 less than the game height.
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158);
        HorizontalGroup2 background = new HorizontalGroup2();

        // Tiles are first scaled so three rows fill the height. For example, 562 / 3 / 215 ≈ 0.871
        // makes six columns about 951 wide. If the width is 900, six columns are fitted into 700
        // instead: 700 / 6 / 182 ≈ 0.641.
        float rowGroupScale = getHeight() / ROW / RouletteItem.HEIGHT;
        if (rowGroupScale * RouletteItem.WIDTH * COLUMN > getWidth()) { // 横幅がオーバーする場合のみ拡大率を変える
            rowGroupScale = (getWidth() - 200) / COLUMN / RouletteItem.WIDTH;
        }

        setOpenRouletteGroup(background, rowGroupScale);

        // Collected pages are added after the series pages, so they are reached by scrolling past
        // them.
        if (collectedModels.size > 0) {
            setCollectedRouletteGroup(background, rowGroupScale);
        } else {
            // 現状は未取得
            maxPage += 1;
            // The placeholder page is the same size as a grid page, so paging steps stay equal.
            Group fillGroup = new Group();
            fillGroup.setSize(rowGroupScale * RouletteItem.WIDTH * COLUMN, rowGroupScale * RouletteItem.HEIGHT * ROW);
            TextObject fillText = new TextObject(rootStage, 512, 64);
            disposeItems.add(fillText);
            fillText.setFont(1);
            fillText.setText(LocalizeHolder.INSTANCE.getText("co_text12", ""), 25f, 0, -1);
            fillGroup.addActor(fillText);
            PositionUtil.setCenter(fillText, 0, 0);
            background.addActor(fillGroup);
        }

        // スクロールできる必要最低限のサイズに設定
        float width = RouletteItem.WIDTH * rowGroupScale * COLUMN;
        float height = RouletteItem.HEIGHT * rowGroupScale;
        // restWidth is the horizontal space left beside one page. Half of it pads each end of the
        // strip, centering the first and last pages and leaving room for the arrows.
        float restWidth = getWidth() - width;
        float space = 30f;
        background.padLeft(restWidth / 2);
        background.padRight(restWidth / 2);
        background.setSize(background.getPrefWidth(), height * ROW);
        background.space(space);

        // The page count is fixed when the scroll pane is created, so every page has to be added
        // before this line.
        scroll = new PagingScrollPaneH(rootStage, background, maxPage);
        scroll.setSize(getWidth(), getHeight());
        addActor(scroll);

        // Any arrows left from an earlier build are removed before the scroll pane's arrows are
        // taken.
        if (arrows != null) {
            arrows[0].remove();
            arrows[1].remove();
        }
        // The arrows are added to this component rather than to the scroll content, so they stay
        // in place while pages scroll.
        arrows = scroll.getAtlasImageArrows();

        float arrowScale = 0.8f;
        arrows[0].setScale(arrows[0].getScaleX() * arrowScale);
        arrows[1].setScale(arrows[1].getScaleX() * arrowScale);
        addActor(arrows[0]);
        addActor(arrows[1]);
        // Each arrow is offset by the side margin minus its scaled width, which puts it in the
        // empty margin next to the grid.
        PositionUtil.setAnchor(arrows[0], Align.left, (restWidth / 2) - (arrows[0].getWidth() * arrowScale), 0);
        PositionUtil.setCenter(scroll, 0, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, (-restWidth / 2) + (arrows[1].getWidth() * arrowScale), 0);
    }

    /**
     * Each model supplies exactly COLUMN tiles from itemModels[0..5], so it fills one row, and
     * three models fill one page. num counts tiles across all models. open counts non-empty tiles
     * and becomes each tile's position.
     */
    private void setOpenRouletteGroup(HorizontalGroup2 background, float rowGroupScale) {
        Group rouletteGroup = new Group();

        int num = 0;
        int open = 0;
        float startX = 0;
        float startY = 0;
        float bgHeight = 0;
        for (RouletteModel m : models) {
            for (int i = 0; i < COLUMN; i++) {
                // The tile gets the number of non-empty tiles before it. With items [a, null, b],
                // a gets 0, the empty tile 1, and b also 1.
                RouletteItem item = new RouletteItem(rootStage, m.itemModels[i], callback, open);
                disposeItems.add(item);
                item.setScale(rowGroupScale);
                // A row break is taken every COLUMN tiles. On a page boundary, the page block
                // below then resets startY to 0.
                if (num != 0 && num % COLUMN == 0) {
                    startY -= item.getScaleY() * RouletteItem.HEIGHT;
                    startX = 0;
                }

                // This is the tile's index within its page, from 0 to 17.
                int position = num % ITEMS_PER_PAGE;
                if (position == 0) {
                    maxPage += 1;
                    rouletteGroup = new Group();
                    rouletteGroup.setSize(item.getScaleX() * RouletteItem.WIDTH * COLUMN,
                            item.getScaleY() * RouletteItem.HEIGHT * ROW);

                    background.addActor(rouletteGroup);
                    startX = 0;
                    startY = 0;
                }

                rouletteGroup.addActor(item);
                bgHeight = item.getHeaderHeight() * rowGroupScale;
                PositionUtil.setAnchor(item, Align.topLeft, startX, startY);

                float toneP = 2;
                // With an even COLUMN, position parity equals column parity, so row parity against
                // column parity makes a checkerboard. In row 0, columns 1, 3 and 5 are
                // highlighted. In row 1, columns 0, 2 and 4 are.
                if(position / COLUMN % toneP != position % toneP){
                    item.setBgImage(true);
                }

                startX += item.getScaleX() * RouletteItem.WIDTH;
                num++;
                // Empty tiles are known at construction, because a null model sets the flag in the
                // RouletteItem constructor.
                if (!item.isEmptyItem()) {
                    open++;
                }
            }

            // The header spans the full scaled row and is anchored at the current row's startY, so
            // it lies over the tile bars of that model's row.
            Group seriesHeader = makeSeriesHeader(m, (RouletteItem.WIDTH * COLUMN) * rowGroupScale, bgHeight, rowGroupScale);
            rouletteGroup.addActor(seriesHeader);
            PositionUtil.setAnchor(seriesHeader, Align.topLeft, 0, startY);
        }
    }

    private void setCollectedRouletteGroup(HorizontalGroup2 background, float rowGroupScale) {
        int num = 0;
        float startX = 0;
        float startY = 0;
        Group rouletteGroup = new Group();
        for (DecoItemModel m : collectedModels) {
            // Collected tiles get num, their index in the whole collected list, as their position.
            CollectedRouletteItem item = new CollectedRouletteItem(rootStage, m, num, collectedCallback);
            disposeItems.add(item);
            item.setScale(rowGroupScale);
            if (num != 0 && num % COLUMN == 0) {
                startY -= item.getScaleY() * RouletteItem.HEIGHT;
                startX = 0;
            }

            int position = num % ITEMS_PER_PAGE;
            // Every collected page gets its own header at the top-left.
            if (position == 0) {
                maxPage += 1;
                rouletteGroup = new Group();
                rouletteGroup.setSize(rowGroupScale * RouletteItem.WIDTH * COLUMN, rowGroupScale * RouletteItem.HEIGHT * ROW);

                Group collectedHeader = makeCollectedHeader(rowGroupScale);
                rouletteGroup.addActor(collectedHeader);
                PositionUtil.setAnchor(collectedHeader, Align.topLeft, 0, 0);

                background.addActor(rouletteGroup);
                startX = 0;
                startY = 0;
            }

            rouletteGroup.addActor(item);

            PositionUtil.setAnchor(item, Align.topLeft, startX, startY);

            // For collected items, the model decides highlighting from the running index.
            if(m.isBgFill(num)){
                item.setBgImage(true);
            }

            startX += item.getScaleX() * RouletteItem.WIDTH;
            num++;
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void dispose() {
        for (Disposable d : disposeItems) {
            d.dispose();
        }
    }

    /**
     * 取得済みのヘッダー生成
     */
    private Group makeCollectedHeader(float rouletteItemScale) {
        // Six bar images are laid side by side and scaled so their total width matches six scaled
        // tiles plus one unit per column. The -1 spacing overlaps neighbours by one unit.
        HorizontalGroup2 background = new HorizontalGroup2();
        TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);

        for (int j = 0; j < COLUMN; j++) {
            AtlasImage bar = new AtlasImage(collectionAtlas.findRegion("collection_window_bar"));
            background.addActor(bar);
        }
        background.setScale((RouletteItem.WIDTH + 1) * rouletteItemScale * COLUMN / background.getPrefWidth());
        background.space(-1f);

        Group header = new Group();
        // The header group takes the row's scaled bounds, so anchoring inside it uses the visible
        // size.
        header.setSize(background.getPrefWidth() * background.getScaleX(), background.getPrefHeight() * background.getScaleY());
        header.addActor(background);
        PositionUtil.setAnchor(background, Align.left, 0, 0);

        TextObject text = new TextObject(rootStage, 256, 32);
        disposeItems.add(text);
        text.setFont(1);
        text.setText(LocalizeHolder.INSTANCE.getText("co_text11", ""), 18f, Align.bottom, -1);
        header.addActor(text);
        PositionUtil.setAnchor(text, Align.left, 10, 0);
        return header;
    }

    /**
     * 各種のヘッダ
     */
    private Group makeSeriesHeader(RouletteModel rouletteModel, float width, float height, float rowGroupScale) {
        Group bgGroup = new Group();
        bgGroup.setSize(width, height);

        TextObject text = new TextObject(rootStage, 512, 32);
        text.setScale(rowGroupScale);
        disposeItems.add(text);
        text.setFont(1);
        bgGroup.addActor(text);
        int fontSize = 20;

        // 幅に収まるまでフォントサイズを下げる
        int[] size = text.setText(rouletteModel.getTitle(rootStage), fontSize, Align.bottom, Color.WHITE, -1);
        // The font shrinks one step at a time while the measured text width (size[0]) exceeds the
        // text object's width. The loop stops at 0, keeping the last result, at size 1.
        while (size[0] > text.getWidth()) {
            fontSize -= 1;
            if (fontSize <= 0) {
                break;
            }
            size = text.setText(rouletteModel.getTitle(rootStage), fontSize, Align.bottom, Color.WHITE, -1);
        }

        PositionUtil.setAnchor(text, Align.left, 5, 0);

        Star star = getStar(rouletteModel);
        bgGroup.addActor(star);

        float heightRate = 0.88f;
        // The star is scaled to 88% of the header height.
        star.setScale(bgGroup.getHeight() / star.getHeight() * heightRate);
        PositionUtil.setAnchor(star, Align.bottomRight, -5, 2);

        TextObject countText = new TextObject(rootStage, 256, 32);
        countText.setScale(rowGroupScale);
        disposeItems.add(countText);
        countText.setText(rouletteModel.getCountText(rootStage), 19f, Align.left, Color.WHITE, -1);
        bgGroup.addActor(countText);
        // The count text is right-anchored, leaving room for the scaled star plus 15.
        PositionUtil.setAnchor(countText, Align.right, -(star.getWidth() * star.getScaleX() + 15), 0);

        return bgGroup;
    }


    /**
     * 星の種類
     */
    private Star getStar(RouletteModel rouletteModel) {
        Star star;
        // A red star marks a roulette the game data reports as complete. Any other roulette gets a
        // silhouette star.
        if (CollectionManager.isRouletteComplete(rootStage.gameData, rouletteModel.roulette.id)) {
            star = Star.smallRed(rootStage);
        } else {
            star = Star.smallSilhouette(rootStage);

        }
        return star;
    }
}
