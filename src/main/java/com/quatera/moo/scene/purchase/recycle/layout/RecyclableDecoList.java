/*
 * An abstract paged grid of recyclable decoration tiles, with 3 rows of 6 on each page inside a
 * horizontal paging scroll pane with side arrows. init first creates one tile per model in list
 * order, then lays the tiles out page by page. Each page is a scaled matrix padded with empty
 * spacers. Subclasses decide through isIncreasable whether another tile may be selected, and
 * receive onChangeSelectedState after each accepted toggle. reloadDecos rebuilds the pages from
 * the current models. It reuses tiles whose model object is unchanged and disposes the rest.
 */
package com.quatera.moo.scene.purchase.recycle.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.PagingScrollPaneH;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoModel;

public abstract class RecyclableDecoList extends AbstractComponent {
    private final RootStage rootStage;
    private Array<RecyclableDecoModel> decoModels;

    /**
     * One page holds ROW times COLUMN, which is 18 tiles.
     */
    private static final int ROW = 3;
    private static final int COLUMN = 6;
    /**
     * Horizontal space reserved for the scroll arrows. It is subtracted from the width before
     * tiles are scaled or centred.
     */
    private static final float LEFT_RIGHT_ARROW_SPACE = 30;

    /*
        画面上部と下部を除いた高さ
     */
    static final float HEIGHT = RootStage.GAME_HEIGHT - 158;

    /**
     * A single scale applied to every page matrix, fixed once at construction from the list width.
     */
    private final float decoScale;
    PagingScrollPaneH scroll;
    Array<RecyclableDecoComponent> decoComponents;

    public RecyclableDecoList(RootStage rootStage, Array<RecyclableDecoModel> decoModels, float width) {
        this.rootStage = rootStage;
        this.decoModels = decoModels;
        this.decoComponents = new Array<RecyclableDecoComponent>();
        this.setSize(width, HEIGHT);

        this.decoScale = calcDecoScale(width - LEFT_RIGHT_ARROW_SPACE);
    }

    /**
     * Prefers the scale at which three rows fill the height. If six columns at that scale would be
     * too wide, it fits the width instead. For example, a height scale of 0.9 gives 6 x 182 x 0.9
     * = 982.8, which exceeds a width of 900, so 900 / 6 / 182 ≈ 0.82 is used.
     */
    private static float calcDecoScale(float width) {
        final float heightScale = HEIGHT / ROW / RecyclableDecoComponent.HEIGHT;
        if (heightScale * RecyclableDecoComponent.WIDTH * COLUMN > width) {
            return width / COLUMN / RecyclableDecoComponent.WIDTH;
        }
        return heightScale;
    }

    @Override
    public void init() {
        initDecoComponents();
        initDecoMatrix();
    }

    /**
     * マトリクスに組み込む各アイテムを作る。
     */
    private void initDecoComponents() {
        int index = 0;
        for (final RecyclableDecoModel decoModel : decoModels) {
            final RecyclableDecoComponent decoComponent = createDecoComponent(decoModel, shouldFillBackgroundOfComponent(index));
            decoComponents.add(decoComponent);
            index++;
        }
    }

    private RecyclableDecoComponent createDecoComponent(RecyclableDecoModel decoModel, boolean shouldFillBackground) {
        return new RecyclableDecoComponent(rootStage, decoModel, shouldFillBackground) {
            @Override
            protected void onClicked() {
                // New selections are blocked once the subclass reports no room. Deselecting is
                // always allowed. The subclass callback runs only after an accepted toggle.
                if (!isSelected() && !isIncreasable()) {
                    return;
                }
                super.onClicked();
                onChangeSelectedState(this);
            }
        };
    }

    /**
     * Produces a checkerboard within each page. Index 0 is off and index 1 is on, while index 6,
     * the first tile of row 1, is on. The pattern restarts on every page, so index 18 behaves like
     * index 0.
     */
    private static boolean shouldFillBackgroundOfComponent(int index) {
        int indexInPage = index % (ROW * COLUMN);
        return ((indexInPage / COLUMN) % 2) != (indexInPage % 2);
    }

    private void initDecoMatrix() {
        final HorizontalGroup2 panelActor = new HorizontalGroup2();
        panelActor.space(38);
        // Padding that centres one page's six scaled columns within the scroll area's width.
        final float decoMargin = (getWidth() - LEFT_RIGHT_ARROW_SPACE) / 2 - (decoScale * RecyclableDecoComponent.WIDTH * COLUMN) / 2;
        panelActor.padLeft(decoMargin);
        panelActor.padRight(decoMargin);
        final int maxPage = calcMaxPage();
        for (int pageIndex = 0; pageIndex < maxPage; pageIndex++) {
            final Actor decoMatrix = createDecoMatrix(pageIndex);
            panelActor.addActor(decoMatrix);
        }
        panelActor.pack();

        // The pane takes the page count so that paging matches the number of matrices added above.
        scroll = new PagingScrollPaneH(rootStage, panelActor, maxPage);
        final AtlasImage[] arrows = scroll.getAtlasImageArrows();
        arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
        arrows[1].setScale(arrows[1].getScaleX() * 0.8f);
        scroll.setSize(getWidth() - LEFT_RIGHT_ARROW_SPACE, getHeight());
        addActor(scroll);
        addActor(arrows[0]);
        addActor(arrows[1]);
        PositionUtil.setAnchor(scroll, Align.center, 0, 0);
        // The arrows are moved inward by one and a half times the sensor housing offset that
        // PositionUtil.IPhoneX reports.
        final float ADJUST = PositionUtil.IPhoneX.getSensorHousingOffset() * 1.5f;
        PositionUtil.setAnchor(arrows[0], Align.left, ADJUST, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -ADJUST, 0);
    }

    /**
     * Rounds the page count up and never returns less than 1. For example, 0 tiles give 1 page, 18
     * give 1 and 19 give 2.
     */
    private int calcMaxPage() {
        final int decoCount = decoComponents.size;
        final int pageSize = ROW * COLUMN;
        return Math.max(1, (decoCount + pageSize - 1) / pageSize);
    }

    private Actor createDecoMatrix(int pageIndex) {
        final int previousPageItemsCount = ROW * COLUMN * pageIndex;
        return createDecoMatrix(decoComponents, previousPageItemsCount, ROW, COLUMN, decoScale);
    }

    /**
     * Builds one page as rows of tiles starting at beginIndex. Any slot past the end of the list
     * gets an unscaled tile-sized spacer, so short rows keep the full width and stay aligned. The
     * rows are scaled as a whole, then wrapped in a group sized to the scaled page and anchored to
     * its top.
     */
    public static Actor createDecoMatrix(
            final Array<RecyclableDecoComponent> decoComponents,
            final int beginIndex,
            final int numberOfRows,
            final int numberOfColumns,
            final float scale
    ) {
        VerticalGroup2 verticalGroup = new VerticalGroup2();
        for (int rowIndex = 0; rowIndex < numberOfRows; rowIndex++) {
            HorizontalGroup2 horizontalGroup = new HorizontalGroup2();
            for (int columnIndex = 0; columnIndex < numberOfColumns; columnIndex++) {
                // Row-major order, so with 6 columns, page 1 (begin 18) row 2 column 3 takes index
                // 6 x 2 + 18 + 3 = 33.
                final int index = numberOfColumns * rowIndex + beginIndex + columnIndex;
                if (index >= decoComponents.size) {
                    final Actor spacer = new Actor();
                    spacer.setSize(RecyclableDecoComponent.WIDTH, RecyclableDecoComponent.HEIGHT);
                    horizontalGroup.addActor(spacer);
                } else {
                    horizontalGroup.addActor(decoComponents.get(index));
                }
            }
            verticalGroup.addActor(horizontalGroup);
        }
        verticalGroup.setScale(scale);
        verticalGroup.setOrigin(Align.center);
        Group group = new Group();
        group.setSize(numberOfColumns * RecyclableDecoComponent.WIDTH * scale, numberOfRows * RecyclableDecoComponent.HEIGHT * scale);
        group.addActor(verticalGroup);
        PositionUtil.setAnchor(verticalGroup, Align.top, 0, 0);
        return group;
    }

    /**
     *
     * @return まだ選択を増やせるかどうか
     */
    protected abstract boolean isIncreasable();

    /**
     * Called when the selected state of a deco changes.
     * @param component the deco tapped by the player
     */
    protected abstract void onChangeSelectedState(RecyclableDecoComponent component);

    public Array<RecyclableDecoComponent> getRecyclableDecoComponents() {
        return decoComponents;
    }

    /**
     * Applies the current limit to every tile at once. Selected tiles stay gray whatever the flag
     * says, because refresh checks selection first.
     */
    public void refreshAppearance() {
        final boolean forceGray = !isIncreasable();
        for (final RecyclableDecoComponent decoComponent : getRecyclableDecoComponents()) {
            decoComponent.setForceGray(forceGray);
            decoComponent.refresh();
        }
    }

    /**
     * Tiles are matched to models by reference, so a reused tile keeps its selection while its
     * background is recomputed for its new position. Tiles whose model has gone are disposed
     * before the pages are rebuilt.
     */
    public void reloadDecos() {
        final Array<RecyclableDecoComponent> newDecoComponents = new Array<RecyclableDecoComponent>();
        int index = 0;
        for (final RecyclableDecoModel recyclableDecoModel : decoModels) {
            final RecyclableDecoComponent existComponent = getDecoComponentOf(recyclableDecoModel);
            if (existComponent != null) {
                existComponent.setFillBackground(shouldFillBackgroundOfComponent(index));
                newDecoComponents.add(existComponent);
            } else {
                newDecoComponents.add(createDecoComponent(recyclableDecoModel, shouldFillBackgroundOfComponent(index)));
            }
            index++;
        }
        for (final RecyclableDecoComponent decoComponent : decoComponents) {
            if (!newDecoComponents.contains(decoComponent, true)) {
                decoComponent.dispose();
            }
        }
        decoComponents = newDecoComponents;
        reloadDecoMatrix();
    }

    private RecyclableDecoComponent getDecoComponentOf(final RecyclableDecoModel model) {
        for (final RecyclableDecoComponent component : decoComponents) {
            if (component.model == model) {
                return component;
            }
        }
        return null;
    }

    /**
     * Repeats the page layout of initDecoMatrix but swaps the content into the existing pane. If
     * the page count has changed, forced horizontal scrolling stays on for a one-second delay,
     * after which it is turned off and the new page count is applied.
     */
    private void reloadDecoMatrix() {
        final HorizontalGroup2 panelActor = new HorizontalGroup2();
        panelActor.space(38);
        final float decoMargin = (getWidth() - LEFT_RIGHT_ARROW_SPACE) / 2 - (decoScale * RecyclableDecoComponent.WIDTH * COLUMN) / 2;
        panelActor.padLeft(decoMargin);
        panelActor.padRight(decoMargin);
        final int maxPage = calcMaxPage();
        for (int pageIndex = 0; pageIndex < maxPage; pageIndex++) {
            final Actor decoMatrix = createDecoMatrix(pageIndex);
            panelActor.addActor(decoMatrix);
        }
        panelActor.pack();
        scroll.setActor(panelActor);
        if (scroll.getMaxPage() != maxPage) {
            scroll.setForceScroll(true, scroll.isForceScrollY());
            final RunnableAction action = Actions.run(new Runnable() {
                @Override
                public void run() {
                    scroll.setForceScroll(false, scroll.isForceScrollY());
                    scroll.setMaxPage(maxPage);
                }
            });
            scroll.addAction(Actions.sequence(Actions.delay(1), action));
        }
    }

    @Override
    public void dispose() {
        for (final RecyclableDecoComponent decoComponent : decoComponents) {
            decoComponent.dispose();
        }
    }
}
