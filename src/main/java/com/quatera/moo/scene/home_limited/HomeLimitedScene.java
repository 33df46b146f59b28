/*
 * Shows a full-screen list of limited packs as a row of cells, drawn over a tiled background with
 * a ribbon, two character illustrations, a localized header and a close button. The constructor
 * creates the model, the cell pane and the ribbon. init loads the HOME_LIMITED atlas and builds
 * the fixed parts, then calls refresh after a 0.2 second delay; refresh rebuilds the cell pane
 * from the model and resets the ribbon. The owning home scene is hidden while this scene is fully
 * shown and is made visible again when closing starts. Closing also updates the home-storage badge
 * and rechecks the tutorial.
 */
package com.quatera.moo.scene.home_limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_limited.layout.Cell;
import com.quatera.moo.scene.home_limited.layout.LimitedBg;
import com.quatera.moo.scene.home_limited.layout.Ribbon;
import com.quatera.moo.scene.home_limited.model.CellModel;
import com.quatera.moo.scene.home_limited.model.HomeLimitedModel;

public class HomeLimitedScene extends SceneObject {
    public final HomeScene homeScene;
    private final HomeLimitedModel model;
    private final CellPane cellPane;
    private final Ribbon ribbon;

    public HomeLimitedScene(RootStage rootStage, HomeScene homeScene) {
        super(rootStage);
        this.homeScene = homeScene;
        this.model = new HomeLimitedModel(rootStage.gameData);
        this.cellPane = new CellPane();
        this.ribbon = new Ribbon(rootStage);
        // On iPhone X the ribbon is shrunk to 90% of its current scale. This happens once, in the
        // constructor, before init adds the ribbon.
        if(RootStage.isIPhoneX) {
            ribbon.setScale(ribbon.getScaleX() * 0.9f);
        }
    }

    @Override
    protected void init(Group group) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_LIMITED);
        // Blocks until every queued asset is loaded, so the atlas just queued can be read
        // synchronously by the background and the cells.
        rootStage.assetManager.finishLoading();

        LimitedBg limitedBg = new LimitedBg(rootStage);
        group.addActor(limitedBg);
        PositionUtil.setCenter(limitedBg, 0, 0);

        // The home_ui atlas is not loaded here and must already be loaded; AssetManager.get throws
        // for an asset that is not loaded.
        TextureAtlas homeUi = rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);

        WavyBorderObject wavyBorder = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
        group.addActor(wavyBorder);
        {
            AtlasImage img = new AtlasImage(homeUi.findRegion("set_illust_chara1"));
            // Each illustration is halved in scale and anchored 10 px inside its bottom corner.
            img.setScale(img.getScaleX() * 0.5f);
            group.addActor(img);
            PositionUtil.setAnchor(img, Align.bottomLeft, 10, 0);
        }
        {
            AtlasImage img = new AtlasImage(homeUi.findRegion("set_illust_chara2"));
            img.setScale(img.getScaleX() * 0.5f);
            group.addActor(img);
            PositionUtil.setAnchor(img, Align.bottomRight, -10, 0);
        }

        // The scene owns the ribbon, so it is released with the scene's other auto-disposables.
        autoDisposables.add(ribbon);
        group.addActor(ribbon);
        PositionUtil.setAnchor(ribbon, Align.bottom, 0, 10);

        // The cells are built 0.2 s after init rather than immediately. The cell pane is
        // registered for auto-disposal only when this runnable fires.
        addAction(
                Actions.delay(0.2f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        autoDisposables.add(cellPane);
                        refresh();
                    }
                }))
        );

        TextObject headerTO = new TextObject(rootStage, 512, 64);
        autoDisposables.add(headerTO);
        headerTO.setFont(1);
        headerTO.setText(LocalizeHolder.INSTANCE.getText("home_pack1"), 29, 0, Color.WHITE, -1);
        group.addActor(headerTO);
        PositionUtil.setAnchor(headerTO, Align.top, 0, 0);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                HomeLimitedScene.this.closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        group.addActor(closeButton);
        // The close button sits 5 px in from the top-right corner, plus the corner offsets
        // returned by PositionUtil.IPhoneX.
        float closeOffsetX = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
        float closeOffsetY = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
        PositionUtil.setAnchor(closeButton, Align.topRight, closeOffsetX, closeOffsetY);
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_LIMITED);
        cellPane.dispose();
    }

    @Override
    public void closeScene() {
        super.closeScene();

        // The badge receives the current count of new decorations, so items seen in this scene are
        // reflected after closing.
        int newItemNum = HomeDataManager.getNewDecoSize(rootStage.gameData);
        homeScene.farmScene.iconLayer.showHomeStorageBadge(newItemNum);

        homeScene.checkTutorial();
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // The home scene is hidden only after the show animation finishes, so it stays visible
        // behind this scene while it animates in.
        homeScene.setVisible(false);
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        // The home scene becomes visible as soon as closing begins, so it is already behind this
        // scene while it animates out.
        homeScene.setVisible(true);
    }

    public void refresh() {
        // reset detaches and empties the pane before it is added back to contentLayer and
        // re-centered. The ribbon is reset and the model's displayed packs are updated after that.
        cellPane.reset();
        contentLayer.addActor(cellPane);
        PositionUtil.setCenter(cellPane, 0, 0);
        ribbon.reset();

        model.updateDisplayedPacks();
    }

    /**
     * Lays the cells out in one horizontal row. When the row is wider than the game it goes inside
     * a horizontal scroll pane with arrows; otherwise the row is centered directly.
     */
    private class CellPane extends AbstractComponent {
        /**
         * An ordered array with initial capacity 4 that holds the built cells so that dispose can
         * release each one.
         */
        private final Array<Cell> cells = new Array<>(true, 4, Cell.class);

        @Override
        public void init() {
            Group cellGroup = new Group();
            // The starting width of 30 is the left margin; the height grows to the tallest cell.
            cellGroup.setSize(30, 0);

            Array<CellModel> cellModels = model.createCellModels();
            for (int i = 0, size = cellModels.size; i < size; i++) {
                Cell cell = new Cell(rootStage, HomeLimitedScene.this, cellModels.get(i), i);
                cells.add(cell);
                cellGroup.addActor(cell);
                cellGroup.setHeight(Math.max(cellGroup.getHeight(), cell.getHeight()));
                // Each cell adds a 50 px gap plus its own width, and is then placed flush with the
                // new right edge at y = 30. For example, two cells 200 wide put the first at x =
                // 80 (width 280) and the second at x = 330 (width 530).
                cellGroup.setWidth(cellGroup.getWidth() + 50 + cell.getWidth());
                cell.setPosition(cellGroup.getWidth() - cell.getWidth(), 30);
            }
            // Adds a 30 px right margin, so the example row ends 560 wide.
            cellGroup.setWidth(cellGroup.getWidth() + 30);

            setSize(
                    Math.max(cellGroup.getWidth(), RootStage.GAME_WIDTH),
                    cellGroup.getHeight()
            );

            // Only a row wider than the game width scrolls; a row of exactly the game width is
            // placed directly.
            if (cellGroup.getWidth() > RootStage.GAME_WIDTH) {
                ScrollPaneH scrollPane = new ScrollPaneH(rootStage, cellGroup);
                addActor(scrollPane);

                float offsetX = PositionUtil.IPhoneX.getSensorHousingOffset();
                // The visible width excludes the sensor-housing offset, and the height gets 30 px
                // of extra room.
                scrollPane.setSize(RootStage.GAME_WIDTH - offsetX, cellGroup.getHeight() + 30);

                // The pane takes the scroll pane's size, replacing the game-width minimum set just
                // above.
                setSize(scrollPane.getWidth(), scrollPane.getHeight());
                PositionUtil.setCenter(scrollPane, 0, 0);

                AtlasImage[] arrows = scrollPane.getAtlasImageArrows();
                addActor(arrows[0]);
                addActor(arrows[1]);
                offsetX = PositionUtil.IPhoneX.getSensorHousingOffset();
                PositionUtil.setAnchor(arrows[0], Align.left, 8 + offsetX, 0);
                // Each arrow sits 8 px inside its edge, plus the same sensor-housing offset.
                PositionUtil.setAnchor(arrows[1], Align.right, -8 - offsetX, 0);
            } else {
                addActor(cellGroup);
                // A narrow row sizes the pane to the row itself, which can be narrower than the
                // game. refresh then centers it.
                setSize(cellGroup.getWidth(), cellGroup.getHeight());
                PositionUtil.setCenter(cellGroup, 0, 0);
            }
        }

        @Override
        public void dispose() {
            for (Cell cell : cells) {
                cell.dispose();
            }
            // Clearing after disposal means a later reset or dispose does not dispose the same
            // cells again.
            cells.clear();
        }

        public void reset() {
            remove();
            dispose();
            // In scene2d, Group.clear removes children, actions and listeners, so the fade must be
            // added after it or it would be dropped. Alpha starts at 0 and fades in over 0.3 s.
            clear();
            getColor().a = 0f;
            addAction(
                    Actions.fadeIn(0.3f, Interpolation.fade)
            );
        }
    }
}
