/*
 * Shows a Nyoro island as a large scrollable, pinch-zoomable layer. It stacks a background with an
 * expansion layer inside it, a land layer, a deco layer and a top layer for touch areas. refresh()
 * rebuilds the deco objects from the current island's tiles in sorted order, then slots the ship
 * and the walking characters between them by sort value, and act() repeats the character slotting
 * every frame. Zoom keeps the centre of the ScrollPane owned by ViewNyoroIslandScene fixed while
 * resizing the layer. Tapping near the ship returns to the farm.
 */
package com.quatera.moo.scene.social2.view.nyoroisland;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.NyoroShipObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.IslandNyoroAppearancesData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.NyoroShipPassengersManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.DecoLayer;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;
import com.quatera.moo.scene.farm.farmlayer.LandLayer;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandTileUtil;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroAroundBarometerImage;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroIslandBgLayer;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroIslandExpansionLayer;

import java.util.Comparator;

public class ViewNyoroIslandLayer extends Group implements Disposable, IFarmLayer {
    final RootStage rootStage;
    public final ViewNyoroIslandScene viewIslandScene;
    private final NyoroIslandExpansionLayer expansionLayer;
    private final LandLayer landLayer;
    private final Group sceneSwitchTouchAreaLayer;

    private final NyoroIslandBgLayer bgLayer;
    private final DecoLayer decoLayer;

    /**
     * Tile coordinates of the ship, turned into layer pixels by getPositionCalculator() in the
     * constructor.
     */
    private final int shipTileX = 92;
    private final int shipTileY = 65;

    private NyoroShipObject nyoroShipObject;

    /**
     * Tiles that carry a deco, in sorted order; rebuilt by refresh() and read by
     * refreshNyoroShip() and refreshChara() to decide where to insert actors.
     */
    private final Array<TileData> decoSort = new Array<>();

    /**
     * Scale applied by ViewNyoroIslandScene.defaultCamera() whenever the camera is reset.
     */
    public final static float DEFALUT_SCALE = 0.5f;

    final Array<FarmChara> farmCharas = new Array<>();

    final ObjectMap<IslandNyoroAppearancesData.NyoroAppearance, NyoroAroundBarometerImage> nyoroAppearanceImages = new ObjectMap<IslandNyoroAppearancesData.NyoroAppearance, NyoroAroundBarometerImage>();

    private Array<FarmChara> addCharas = new Array<FarmChara>();
    /**
     * Orders characters by ascending Y; the difference is truncated to int, so Y values 10.7 and
     * 10.2 give (int)0.5 = 0 and compare as equal.
     */
    public final Comparator<FarmChara> charaComparator = new Comparator<FarmChara>() {
        @Override
        public int compare(FarmChara o1, FarmChara o2) {
            return (int) (o1.getY() - o2.getY());
        }
    };

    /**
     * Scale and scroll captured by beginNyoroIslandScale(); they are the baseline each zoom event
     * multiplies from, so they must be set before the first zoom of a gesture.
     */
    float startScale;
    float startX;
    float startY;

    public ViewNyoroIslandLayer(RootStage rootStage, GameData showingGameData, final ViewNyoroIslandScene viewIslandScene) {
        this.rootStage = rootStage;
        this.viewIslandScene = viewIslandScene;
        // Unscaled size; setNyoroIslandScale() later multiplies it by the scale so the ScrollPane
        // sees the scaled extent.
        setSize(8000f, 5350f);
        expansionLayer = new NyoroIslandExpansionLayer(rootStage.assetManager, showingGameData);
        bgLayer = new NyoroIslandBgLayer(rootStage.assetManager, showingGameData, NyoroIslandLogic.getLandBgColor());
        landLayer = new LandLayer(rootStage);
        decoLayer = new DecoLayer(rootStage);
        sceneSwitchTouchAreaLayer = new Group();

        expansionLayer.setSize(8000f, 5350f);
        landLayer.setSize(8000f, 5350f);
        decoLayer.setSize(8000f, 5350f);
        sceneSwitchTouchAreaLayer.setSize(8000f, 5350f);

        // Only children such as the ship tap area receive touches; the full-size group itself does
        // not block the layers beneath.
        sceneSwitchTouchAreaLayer.setTouchable(Touchable.childrenOnly);

        {
            // Add order is draw order: background first, then land and deco, with the touch areas
            // on top so the ship tap area wins.
            addActor(bgLayer);
            bgLayer.addActorBetweenLandAndRocks(expansionLayer);
            addActor(landLayer);
            addActor(decoLayer);
            addActor(sceneSwitchTouchAreaLayer);
        }

        // Fixed sort value that refreshNyoroShip() compares against each deco's sortValue().
        nyoroShipObject = new NyoroShipObject(rootStage.gameData, rootStage.assetManager, true) {
            @Override
            public int getSortValue() {
                return 154;
            }
        };
        float[] tmpPos = getPositionCalculator().getPosition(shipTileX, shipTileY);
        // Bottom alignment puts the ship's base on the tile position, so getY() afterwards is that
        // base.
        nyoroShipObject.setPosition(tmpPos[0], tmpPos[1], Align.bottom);

        // 船の周りをタップすると牧場へ戻る
        Actor tapArea = new Actor();
        tapArea.setSize(300f, 260f);
        tapArea.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                viewIslandScene.viewFarmScene.onShowFarmButtonClicked();
            }
        });
        sceneSwitchTouchAreaLayer.addActor(tapArea);
        // The 300x260 area starts 100 to the left of the ship's left edge and rises from its base.
        tapArea.setPosition(nyoroShipObject.getX() - 100f, nyoroShipObject.getY());

        decoLayer.addListener(new ActorGestureListener(15f, 0.2f, 0.7f, 1f) {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //pointerが1のときは2本目のタッチ
                if (pointer == 1) {
                    // A second finger starting captures the baseline, so the pinch ratio is
                    // applied to the scale and scroll at that moment.
                    beginNyoroIslandScale();
                }
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                nyoroIslandZoom(initialDistance, distance);
            }
        });

        refresh();
    }

    public void nyoroIslandZoom(float initialDistance, float distance) {
        //物語再生中はズームしない
        if (viewIslandScene.viewFarmScene.farmScene.storyManager.isActive()) return;
        // A negative initial distance only restarts the baseline and does not scale.
        if (initialDistance < 0) {
            beginNyoroIslandScale();
            return;
        }
        // The finger ratio is relative to startScale, e.g. startScale 0.5 with fingers moving from
        // 200 to 300 apart gives 0.5 * 1.5 = 0.75.
        setNyoroIslandScale((distance / initialDistance), startScale, startX, startY);
    }

    public void beginNyoroIslandScale() {
        ScrollPane scroll = viewIslandScene.scroll;
        // Snaps the visual scroll to the target so the stored baseline matches what is shown.
        scroll.updateVisualScroll();
        final float nowScrollX = scroll.getScrollX();
        final float nowScrollY = scroll.getScrollY();
        startX = nowScrollX;
        startY = nowScrollY;
        startScale = this.getScaleX();
    }

    public void setNyoroIslandScale(float scale) {
        Logger.debug("nyoroIsland scale:" + scale);
        setScale(scale);
        // The Group scale does not change its reported size, so the size is set by hand for the
        // ScrollPane; layout() then recomputes its scroll limits.
        setSize(8000f * scale, 5350f * scale);
        ScrollPane scroll = viewIslandScene.scroll;
        if (scroll != null) scroll.layout();
    }

    /**
     * Clamps the target scale to the range from the stage-dependent minimum up to 1 and returns
     * early when already at that limit. E.g. beforeScale 0.8 and scale 1.5 give 1.2, which becomes
     * 1 unless the current scale is already within 0.001 of 1.
     */
    public void setNyoroIslandScale(float scale, float beforeScale, float scrollX, float scrollY) {
        float oldScale = this.getScaleX();
        float newScale = beforeScale * scale;
        if (newScale > 1) {
            if (Math.abs(oldScale - 1) < 0.001f) {
                return;
            }
            newScale = 1;
        }

        float min_nyoroIsland_scale = PositionUtil.ViewToolScale.calcMinScale(rootStage.getWidth(), rootStage.getHeight());
        if (newScale < min_nyoroIsland_scale) {
            if (Math.abs(oldScale - min_nyoroIsland_scale) < 0.001f) {
                return;
            }
            newScale = min_nyoroIsland_scale;
        }
        // From here on scale is the factor relative to the current scale, used to move the view
        // centre.
        scale = newScale / oldScale;

        ScrollPane scroll = viewIslandScene.scroll;
        //スクロールバーの各座標（UI座標と考える）
        final float scrollCenterX = scroll.getWidth() / 2;
        final float scrollCenterY = scroll.getHeight() / 2;

        //拡大前の中心点
        final float centerXonNyoroIsland = scrollCenterX + scroll.getScrollX();
        final float centerYonNyoroIsland = scrollCenterY + scroll.getScrollY();

        //このピンチで拡大をして
        setNyoroIslandScale(newScale);

        //中心が保たれるようにスクロールを合わせる
        scroll.setScrollX(centerXonNyoroIsland * scale - scroll.getWidth() / 2);
        scroll.setScrollY(centerYonNyoroIsland * scale - scroll.getHeight() / 2);
        scroll.updateVisualScroll();
    }

    @Override
    public void refresh() {
        // Friend tiles and characters are set up before the deco pass, which reads the tiles and
        // inserts the characters.
        NyoroIslandTileUtil.initFriendTile(rootStage, viewIslandScene.getCurrentIslandData(), this);
        setupFarmChara();

        decoSort.clear();
        TileData[][] tiles = viewIslandScene.getCurrentNyoroIslandTiles();
        for (TileData[] tile : tiles) {
            for (TileData td : tile) {
                if (td == null) continue;
                if (td.deco != null) decoSort.add(td);
            }
        }
        // Uses TileData's natural ordering; later entries are added later to the deco layer and so
        // draw on top.
        decoSort.sort();

        // Clearing also removes the ship and characters; refreshNyoroShip() and refreshChara() add
        // them back.
        decoLayer.clearChildren();
        landLayer.clearChildren();
        for (TileData deco : decoSort) {
            TileUtil.addDecoObject(rootStage, decoLayer, landLayer, deco);
            deco.deco.setFlip(deco.is_flip);
            deco.deco.refresh();
        }

        refreshNyoroShip();
        refreshChara();

        GameData showingGameData = viewIslandScene.getCurrentIslandData();
        expansionLayer.refresh(showingGameData);
        bgLayer.setGameData(showingGameData);
        nyoroShipObject.resetBoundGameData(showingGameData);
    }

    private void refreshNyoroShip() {
        // Removing first avoids a second copy. The ship goes just before the first deco, skipping
        // priority-1 shops, whose sortValue() is at least 154, or on top when none is.
        nyoroShipObject.remove();
        for (TileData tdata : decoSort) {
            Shop shop = ShopHolder.INSTANCE.findById(tdata.id);
            if (shop.priority == 1) continue; //priority 1 は対象外
            if (nyoroShipObject.getSortValue() <= tdata.sortValue()) {
                decoLayer.addActorBefore(tdata.deco, nyoroShipObject);
                return;
            }
        }
        decoLayer.addActor(nyoroShipObject);
    }

    public void refreshChara() {
        addCharas.clear();
        addCharas.addAll(farmCharas);
        for (final FarmChara chara : farmCharas) {
            chara.remove();
        }
        //Y座標順にソート
        addCharas.sort(charaComparator);

        for (final TileData tdata : decoSort) {
            Shop shop = ShopHolder.INSTANCE.findById(tdata.id);
            if (shop.priority == 1) continue; //priority 1 は対象外
            // Walks backwards so that removeValue() shrinks the list without skipping the next
            // character. Each character whose sortValue() is at or below this deco's is drawn
            // behind it.
            for (int i = addCharas.size - 1; i >= 0; i--) {
                final FarmChara chara = addCharas.get(i);
                if (chara.sortValue() <= tdata.sortValue()) {
                    decoLayer.addActorBefore(tdata.deco, chara);
                    addCharas.removeValue(chara, true);
                }
            }
            // Every character is placed, so the remaining decos need no check.
            if (addCharas.size == 0) {
                //全て追加済み
                break;
            }
        }
        //残りのキャラは最前面に追加
        for (int i = addCharas.size - 1; i >= 0; i--) {
            final FarmChara chara = addCharas.get(i);
            decoLayer.addActor(chara);
        }
    }

    @Override
    public void act(float delta) {
        // A hidden layer neither acts nor re-sorts its characters.
        if (!isVisible()) return;
        super.act(delta);
        //ここでsortも
        refreshChara();
    }

    public void setupFarmChara() {
        farmCharas.clear();
        updateFarmChara();
    }

    @Override
    public void updateFarmChara() {
        // Ids 1, 2 and 3 are always included, then each non-null passenger not yet in the list, so
        // no id is added twice.
        IntArray idList = new IntArray(new int[]{1, 2, 3});
        for (Integer p : NyoroShipPassengersManager.getCurrentPassengers(viewIslandScene.getCurrentIslandData())) {
            if (p != null && !idList.contains(p)) {
                idList.add(p);
            }
        }
        for (int i : idList.toArray()) {
            // A failing character is logged and skipped, and the other ids are still added.
            try {
                addNewChara(i);
            } catch (Exception e) {
                Logger.debug(e.getMessage(), e);
            }
        }
    }

    private void addNewChara(final int id) {
        ViewRandomWalkNyoroIslandChara chara = new ViewRandomWalkNyoroIslandChara(rootStage.assetManager, viewIslandScene.getCurrentIslandData(), viewIslandScene.nyoroIslandLogic, id);
        farmCharas.add(chara);
        chara.randomPosition();
    }

    @Override
    public void dispose() {
        // Only the background and expansion layers are disposed here.
        bgLayer.dispose();
        expansionLayer.dispose();
    }

    @Override
    public FarmScene getFarmScene() {
        return viewIslandScene.viewFarmScene.farmScene;
    }

    @Override
    public Array<FarmChara> getFarmCharas() {
        return farmCharas;
    }

    @Override
    public PositionUtil.PositionCalculator getPositionCalculator() {
        return PositionUtil.NyoroIsland.INSTANCE;
    }

    @Override
    public void setFarmScale(float beforeScale, float scale, float scrollX, float scrollY) {
        setNyoroIslandScale(scale, beforeScale, scrollX, scrollY);
    }

    @Override
    public IntSet getCurrentExclusiveLockedAnimationNumbers() {
        // A new empty set on each call, so this view reports no locked animations.
        return new IntSet();
    }
}
