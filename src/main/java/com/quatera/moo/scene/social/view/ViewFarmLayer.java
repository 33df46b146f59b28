/*
 * Builds a read-only farm from a GameData and draws it as five stacked 7140x3570 layers, with
 * decorations from the tile grid, walking characters and pinch zoom. showUserData is the entry
 * point: it sets up tiles, character positions and characters, then refresh sorts and rebuilds the
 * decorations, and scale and scroll are reset. Every frame, act re-interleaves characters among
 * decorations by sort value, so each draws in front of or behind the right objects. beginFarmScale
 * captures the zoom baseline (startScale, startX, startY), and setFarmScale reads startScale from
 * it.
 */
package com.quatera.moo.scene.social.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.scene.farm.FarmScroll;
import com.quatera.moo.scene.farm.farmlayer.ButterflyLayer;
import com.quatera.moo.scene.farm.farmlayer.DecoLayer;
import com.quatera.moo.scene.farm.farmlayer.ExpansionLayer;
import com.quatera.moo.scene.farm.farmlayer.FarmBgLayer;
import com.quatera.moo.scene.farm.farmlayer.LandLayer;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.farmlayer.chara.RandomWalkChara;

import java.util.Comparator;
import java.util.Map;

public class ViewFarmLayer extends AbstractComponent {

    private final RootStage rootStage;
    private final ViewFarmScene farmScene;
    public FarmBgLayer bgLayer;
    public DecoLayer decoLayer;
    public LandLayer landLayer;
    public ExpansionLayer expansionLayer;
    public Group butterflyLayer;
    public float farmScale = 1;
    public Array<TileData> decoSort = new Array<TileData>();
    public Array<FarmChara> farmCharas = new Array<FarmChara>();
    /**
     * Scratch list reused by refreshChara on every frame.
     */
    private Array<FarmChara> addCharas = new Array<FarmChara>();
    /**
     * Orders by ascending y. The int cast truncates, so characters less than one unit apart
     * compare equal: 10.2 against 10.9 gives (int)(-0.7) = 0.
     */
    public final Comparator<FarmChara> charaComparator = new Comparator<FarmChara>() {
        @Override
        public int compare(final FarmChara o1, final FarmChara o2) {
            return (int) (o1.getY() - o2.getY());
        }
    };
    GameData currentUserData;

    public ViewFarmLayer(RootStage rootStage, ViewFarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;

        // Unscaled size; setFarmScale later resizes it to 7140 and 3570 times the scale.
        setSize(7140.0F, 3570.0F);
    }

    @Override
    public void init() {
        expansionLayer = new ExpansionLayer(rootStage.assetManager);
        bgLayer = new FarmBgLayer(rootStage.assetManager, farmScene.farmLogic);
        landLayer = new LandLayer(rootStage);
        decoLayer = new DecoLayer(rootStage);
        butterflyLayer = new ButterflyLayer(rootStage);

        expansionLayer.setSize(7140.0F, 3570.0F);
        bgLayer.setSize(7140.0F, 3570.0F);
        landLayer.setSize(7140.0F, 3570.0F);
        decoLayer.setSize(7140.0F, 3570.0F);
        butterflyLayer.setSize(7140.0F, 3570.0F);

        // Add order sets draw order: the expansion layer is at the back and the butterflies are on
        // top.
        addActor(expansionLayer);
        addActor(bgLayer);
        addActor(landLayer);
        addActor(decoLayer);
        addActor(butterflyLayer);

        // Touches pass through the butterflies, so the gesture listener on decoLayer receives
        // them.
        butterflyLayer.setTouchable(Touchable.disabled);

        // Uses libGDX's gesture arguments: half tap square size 15, tap interval 0.2 s, long press
        // 0.5 s and max fling delay 1 s.
        decoLayer.addListener(new ActorGestureListener(15, 0.2f, 0.5f, 1) {
            @Override
            public void touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // Pointer 1 is the second finger going down, which starts a pinch, so the zoom
                // baseline is captured then.
                if (pointer == 1) beginFarmScale();
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void zoom(final InputEvent event, float initialDistance, float distance) {
                farmZoom(initialDistance, distance);
            }
        });

        // farmScene.scroll may still be null here; setFarmScale(float) checks for that.
        setFarmScale(0.75f);
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        refreshChara();
    }

    public void refresh() {
        decoSort.clear();
        // Needs currentUserData to be set. Empty tiles and tiles without a decoration are skipped.
        for (TileData[] rows : currentUserData.tiles) {
            for (TileData td : rows) {
                if (td == null || td.deco == null) continue;
                decoSort.add(td);
            }
        }
        // Sorts by TileData's natural ordering. refreshChara relies on this order to find where to
        // insert characters.
        decoSort.sort();

        // This also removes the characters from decoLayer, so refreshChara below adds them back.
        decoLayer.clearChildren();
        for (TileData td : decoSort) {
            TileUtil.addDecoObject(rootStage, decoLayer, landLayer, td);
            // td.deco is read only after addDecoObject has run for this tile.
            td.deco.setFlip(td.is_flip);
            td.deco.refresh();
        }

        refreshChara();
        expansionLayer.refresh(currentUserData);
    }

    public void refreshChara() {
        addCharas.clear();
        addCharas.addAll(farmCharas);
        for (FarmChara farmChara : farmCharas) {
            // Every character is detached first, so re-adding never duplicates one among the
            // layer's children.
            farmChara.remove();
        }
        addCharas.sort(charaComparator);
        for (TileData td : decoSort) {
            Shop shopData = ShopHolder.INSTANCE.findById(td.id);
            // Decorations with priority 1 are never used as insertion points.
            if (shopData.priority == 1) continue;
            // Walks backward so removing the current entry does not skip any unvisited ones. Each
            // remaining character whose sortValue is at most this decoration's is placed just
            // before it, so it draws beneath it. For example, with characters at 3 and 8 and
            // decorations at 5 and 9, character 3 goes before 5 and character 8 before 9.
            for (int i = addCharas.size - 1; i >= 0; i--) {
                FarmChara farmChara = addCharas.get(i);
                if (farmChara.sortValue() <= td.sortValue()) {
                    decoLayer.addActorBefore(td.deco, farmChara);
                    addCharas.removeValue(farmChara, true);
                }
            }
            // Stops early once every character has been placed.
            if (addCharas.size == 0) {
                break;
            }
        }
        // Characters sorting after every decoration are drawn on top.
        for (FarmChara farmChara : addCharas) {
            decoLayer.addActor(farmChara);
        }
    }

    public void setupFarmChara(GameData gameData) {
        farmCharas.clear();

        // Only characters whose progress is 100 or more get a walker. A failing constructor is
        // logged and that character is skipped, while the rest still load.
        for (Map.Entry<Integer, Integer> e : gameData.userData.collection_data.chara_progress.entrySet()) {
            final int charaId = e.getKey();
            if (e.getValue() >= 100) {
                try {
                    final RandomWalkChara farmChara = new RandomWalkChara(rootStage, rootStage.assetManager, gameData, farmScene.farmLogic, charaId);
                    farmCharas.add(farmChara);
                } catch (Exception ex) {
                    Logger.debug(ex.getMessage(), ex);
                }
            }
        }

        // The cast holds because the loop above adds only RandomWalkChara instances.
        for (int i = 0; i < farmCharas.size; i++) {
            final RandomWalkChara fc = (RandomWalkChara) farmCharas.get(i);
            fc.randomPosition();
        }
    }

    float startX;
    float startY;
    float startScale;

    public void farmZoom(float initialDistance, float distance) {
        // A negative initialDistance starts a new gesture by capturing the baseline. Otherwise the
        // finger-distance ratio is applied: fingers moving from 200 to 300 apart give 1.5, and
        // with startScale 0.75 that becomes 1.125, which is clamped to 1.
        if (initialDistance < 0) {
            beginFarmScale();
        } else {
            float scale = distance / initialDistance;
            setFarmScale(scale, startScale, startX, startY);
        }
    }

    public void setFarmScale(float scale, float start_scale, float start_x, float start_y) {
        float old_scale = farmScale;
        // The ratio multiplies the baseline startScale, not the current scale, so successive zoom
        // events in one gesture do not compound.
        float new_scale = startScale * scale;

        // The scale is kept in [0.4, 1]. When it is clamped and the farm is already at that limit
        // (within 0.001), the method returns without moving the scroll.
        if (new_scale > 1f) {
            new_scale = 1f;
            if (Math.abs(old_scale - new_scale) < 0.001f) {
                return;
            }
        }
        if (new_scale < 0.4f) {
            new_scale = 0.4f;
            if (Math.abs(old_scale - new_scale) < 0.001f) {
                return;
            }
        }

        // Keeps the view center fixed. base_x is the center in content coordinates at the old
        // scale, and the ratio moves it to the new scale. For example, a width of 1000, scrollX
        // 2000, old scale 0.5 and new 0.75 give base 2500, which times 1.5 minus 500 is a new
        // scrollX of 3250.
        float scroll_scale = new_scale / old_scale;

        FarmScroll parent = farmScene.scroll;

        float view_w = parent.getWidth() / 2f;
        float view_h = parent.getHeight() / 2f;

        float base_x = view_w + parent.getScrollX();
        float base_y = view_h + parent.getScrollY();

        // Resizing first also relayouts the scroll, so the new scroll positions apply to the new
        // content size.
        setFarmScale(new_scale);

        parent.setScrollX(base_x * scroll_scale - parent.getWidth() / 2);
        parent.setScrollY(base_y * scroll_scale - parent.getHeight() / 2);
        parent.updateVisualScroll();
    }

    public void setFarmScale(float scale) {
        farmScale = scale;
        // The layer's own size follows the scale, so the scroll pane's scrollable extent matches
        // the drawn farm.
        setSize(7140.0F * scale, 3570.0F * scale);
        bgLayer.setScale(scale);
        expansionLayer.setScale(scale);
        landLayer.setScale(scale);
        decoLayer.setScale(scale);
        butterflyLayer.setScale(scale);

        FarmScroll scroll = farmScene.scroll;
        // The scroll can be null, for example when this runs from init.
        if (scroll != null) {
            scroll.layout();
        }
    }

    @Override
    public void dispose() {
        bgLayer.dispose();
        expansionLayer.dispose();
    }

    public void beginFarmScale() {
        FarmScroll scroll = farmScene.scroll;
        // Updates the visual scroll before reading, so the captured position matches what is on
        // screen.
        scroll.updateVisualScroll();
        startX = scroll.getScrollX();
        startY = scroll.getScrollY();
        startScale = farmScale;
    }


    void showUserData(GameData newData) {
        currentUserData = newData;

        TileUtil.initViewTile(rootStage, this, currentUserData);

        farmScene.farmLogic.calcFunc2Position(currentUserData);

        setupFarmChara(currentUserData);

        refresh();
        bgLayer.updateGameData(newData);

        // Each farm opens at 0.75 and centered, whatever zoom the previous farm had.
        setFarmScale(0.75f);
        farmScene.scroll.setScrollPercentX(0.5f);
        farmScene.scroll.setScrollPercentY(0.5f);
        farmScene.scroll.updateVisualScroll();

    }
}
