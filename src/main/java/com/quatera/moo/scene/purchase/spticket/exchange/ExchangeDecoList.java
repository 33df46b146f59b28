/*
 * Lays out exchange cells in pages of 3 rows by 6 columns inside a horizontal paging scroll pane
 * with left and right arrows. The constructor fixes one cell scale from the list's size;
 * setupDecoListWith then stores the cells, builds every page and gives each cell its checkerboard
 * background. update forwards to each cell, so it can only run after setup.
 */
package com.quatera.moo.scene.purchase.spticket.exchange;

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

public class ExchangeDecoList extends AbstractComponent {

    private static final float LEFT_RIGHT_ARROW_SPACE = 30;
    private static final float HEIGHT = RootStage.GAME_HEIGHT - 158;
    private final RootStage rootStage;
    private final float decoScale;
    private PagingScrollPaneH scroll;
    private AtlasImage[] arrows;
    private Array<ExchangeDecoComponent> decoComponents;

    private static final int ROW = 3;
    private static final int COLUMN = 6;

    public ExchangeDecoList(final RootStage rootStage, final float width) {
        this.rootStage = rootStage;
        setSize(width, HEIGHT);
        // The 30 units kept for arrows are taken off the width before six columns are fitted.
        this.decoScale = calcDecoScale(width - LEFT_RIGHT_ARROW_SPACE);
    }

    @Override
    public void init() {
    }

    private static float calcDecoScale(final float targetDecoWidth) {
        // Starts from the scale that fits three rows into the list height, then shrinks if six
        // columns at that scale are wider than the space; with 970 units of width and a starting
        // scale of 1, 6 × 184 = 1104 is too wide, giving 970 / 6 / 184 ≈ 0.879.
        float ret = (HEIGHT / 3) / ExchangeDecoComponent.HEIGHT;
        final float totalDecoListWidth = ret * ExchangeDecoComponent.WIDTH * COLUMN;
        if (totalDecoListWidth > targetDecoWidth) {
            return (targetDecoWidth / COLUMN) / ExchangeDecoComponent.WIDTH;
        }
        return ret;
    }

    public Array<ExchangeDecoComponent> getDecoComponents() {
        return decoComponents;
    }

    public void setupDecoListWith(final Array<ExchangeDecoComponent> components) {
        this.decoComponents = components;
        initDecoMatrix();
        int i = 0;
        for (ExchangeDecoComponent deco : components) {
            deco.setFillBackground(shouldFillBackgroundOfComponent(i++));
        }
    }

    private void initDecoMatrix() {
        HorizontalGroup2 pageGroups = new HorizontalGroup2();
        pageGroups.space(38);
        // Equal padding on each side centers one scaled page of six columns in the scroll pane's
        // width.
        float p = (getWidth() - LEFT_RIGHT_ARROW_SPACE) / 2 - decoScale * ExchangeDecoComponent.WIDTH * COLUMN / 2;
        pageGroups.padLeft(p);
        pageGroups.padRight(p);
        int maxPage = calcMaxPage();
        for (int i = 0; i < maxPage; i++) {
            Actor page = createDecoMatrix(i);
            pageGroups.addActor(page);
        }
        pageGroups.pack();

        scroll = new PagingScrollPaneH(rootStage, pageGroups, maxPage);

        // A second setup call removes the previous pair of arrows before taking the new pane's
        // arrows.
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
        // The right arrow also moves further in by PositionUtil's sensor housing offset.
        PositionUtil.setAnchor(arrows[1], Align.right, -8 - PositionUtil.IPhoneX.getSensorHousingOffset(), 0);
    }

    private int calcMaxPage() {
        // Ceiling division by 18 cells per page: 19 cells give (19 + 17) / 18 = 2 pages, and an
        // empty list gives 0, raised to 1 so one empty page still shows.
        int maxPage = (decoComponents.size + (ROW * COLUMN) - 1) / (ROW * COLUMN);
        return Math.max(1, maxPage);
    }

    private Actor createDecoMatrix(final int pageNum) {
        final int offset = pageNum * (ROW * COLUMN);
        return createDecoMatrix(offset, ROW, COLUMN);
    }

    private Actor createDecoMatrix(final int offsetDecoIndex, final int row, final int column) {
        VerticalGroup2 base = new VerticalGroup2();
        base.space(-2);
        for (int r = 0; r < row; r++) {
            HorizontalGroup2 inner = new HorizontalGroup2();
            inner.space(-2);
            for (int c = 0; c < column; c++) {
                // Cells fill row by row: on page 1 (offset 18), row 1 column 2 is 6 + 18 + 2 = 26.
                int index = (column * r) + offsetDecoIndex + c;
                if (index >= decoComponents.size) {
                    // Empty actors the size of a cell pad the last page so its grid keeps full
                    // rows and columns.
                    Actor dummy = new Actor();
                    dummy.setSize(ExchangeDecoComponent.WIDTH, ExchangeDecoComponent.HEIGHT);
                    inner.addActor(dummy);
                } else {
                    inner.addActor(decoComponents.get(index));
                }
            }
            base.addActor(inner);
        }
        base.setScale(decoScale);
        base.setOrigin(Align.center);
        Group ret = new Group();
        // Scaling the base does not change its own size, so this wrapper carries the scaled page
        // size for the paging layout.
        ret.setSize(ExchangeDecoComponent.WIDTH * column * decoScale, ExchangeDecoComponent.HEIGHT * row * decoScale);
        ret.addActor(base);
        PositionUtil.setAnchor(base, Align.top, 0, 0);
        return ret;
    }

    private static boolean shouldFillBackgroundOfComponent(final int index) {
        // A cell is filled when its row within the page and its index parity differ; with six
        // columns the index parity equals the column parity, so index 0 is unfilled, 1 filled and
        // 6 (row 1, column 0) filled, a checkerboard that restarts on each page.
        final int row = (index % (ROW * COLUMN)) / COLUMN;
        final int col = (index % (ROW * COLUMN)) % 2;
        return row % 2 != col;
    }


    public void update() {
        for (ExchangeDecoComponent decoComponent : decoComponents) {
            decoComponent.update();
        }
    }

    @Override
    public void dispose() {
    }
}
