/*
 * Shows another player's Nyoro island for viewing. The constructor takes that player's GameData,
 * sets up its Nyoro movement data and makes a logic object that never reports layout mode. init()
 * loads the island resources, adds a sea-coloured background and puts a ViewNyoroIslandLayer
 * inside a ScrollPane before resetting the camera. update() resets the camera and, for different
 * data, carries the move data over and refreshes the layer. dispose() ends the island resources
 * that init() began.
 */
package com.quatera.moo.scene.social2.view.nyoroisland;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;
import com.quatera.moo.scene.social2.view.valley.ViewFarmScene;

public class ViewNyoroIslandScene extends SceneObject {
    public FillRectObject bgcolor;
    public ScrollPane scroll;
    public ViewNyoroIslandLayer viewNyoroIslandLayer;
    private GameData showingGameData;

    public final ViewFarmScene viewFarmScene;
    public final NyoroIslandLogic nyoroIslandLogic;

    public ViewNyoroIslandScene(RootStage rootStage, ViewFarmScene viewFarmScene, GameData showingGameData) {
        super(rootStage);
        this.viewFarmScene = viewFarmScene;
        // The player's own GameData, compared by identity, is rejected with
        // IllegalArgumentException.
        if (rootStage.gameData == showingGameData) {
            throw new IllegalArgumentException();
        }
        this.showingGameData = showingGameData;
        // Runs in the constructor, before init() builds the layer that reads this data.
        showingGameData.sessionData.setupNyoroMove();
        setName("ViewNyoroIslandScene");
        nyoroIslandLogic = new NyoroIslandLogic(rootStage, null) {
            @Override
            public boolean isLayoutMode() {
                return false;
            }
        };
    }

    @Override
    protected void init(Group out) {
        // The begin call is paired with endNyoroIsland() in dispose(). finishLoading() blocks
        // until the queued assets are loaded, because the layer built below uses them at once.
        ResourceManager.INSTANCE.beginNyoroIsland();
        rootStage.assetManager.finishLoading();

        Color seacolor = NyoroIslandLogic.getSeaColor(viewFarmScene.farmScene);
        bgcolor = new FillRectObject(seacolor.r, seacolor.g, seacolor.b, 1f);
        autoDisposables.add(bgcolor);
        bgcolor.setSize(out.getWidth(), out.getHeight());
        out.addActor(bgcolor);

        viewNyoroIslandLayer = new ViewNyoroIslandLayer(rootStage, showingGameData, this);
        autoDisposables.add(viewNyoroIslandLayer);
        scroll = new ScrollPane(viewNyoroIslandLayer);
        out.addActor(scroll);
        scroll.setSize(out.getWidth(), out.getHeight() + 1);
        scroll.setColor(1, 1, 1, 1);
        // Captures a zoom baseline so that startScale and scroll are set before any pinch.
        viewNyoroIslandLayer.beginNyoroIslandScale();
        scroll.setOverscroll(false, false);
        // These scroll percentages are applied again by defaultCamera() after layout at the
        // default scale.
        scroll.setScrollPercentX(0.506f);
        scroll.setScrollPercentY(0.53f);
        scroll.updateVisualScroll();
        scroll.setFlingTime(0.33f);
        defaultCamera();
    }

    private void defaultCamera() {
        viewNyoroIslandLayer.setNyoroIslandScale(ViewNyoroIslandLayer.DEFALUT_SCALE);
        scroll.layout();//setXYしてもlayoutが通らないとscrollpercentが意味を成さない
        scroll.setScrollPercentX(0.506f);
        scroll.setScrollPercentY(0.53f);
        scroll.updateVisualScroll();
    }

    public void nyoroIslandZoom(float initialDistance, float distance) {
        if (viewNyoroIslandLayer == null) return;//レイヤー未生成の場合
        viewNyoroIslandLayer.nyoroIslandZoom(initialDistance, distance);
    }

    public GameData getCurrentIslandData() {
        return showingGameData;
    }

    public TileData[][] getCurrentNyoroIslandTiles() {
        return showingGameData.nyoroIslandTiles;
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.endNyoroIsland();
    }

    public void update(GameData gameData) {
        // The camera resets even when the same data is passed in, which then skips the refresh.
        defaultCamera();
        if (gameData == showingGameData) return;
        //moveデータを引き継ぐ
        gameData.sessionData.nyoroMove = showingGameData.sessionData.nyoroMove;
        showingGameData = gameData;
        viewNyoroIslandLayer.refresh();
    }
}
