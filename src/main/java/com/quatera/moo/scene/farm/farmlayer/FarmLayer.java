package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntSet;
import com.quatera.moo.component.BossObject;
import com.quatera.moo.component.deco.Effect4Interface;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.Expansion;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.NyoroShipPassengersManager;
import com.quatera.moo.logic.NyoroShipUpgradeManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.FarmScroll;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.farmlayer.chara.RandomWalkChara;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;
import com.quatera.moo.scene.farm.farmlayer.deco.EffectDecoObject;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.nyoroship.upgrade.NyoroShipFuncSelectScene;
import com.quatera.moo.scene.nyoroship.upgrade.NyoroShipUpgradingDialog;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

/**
 * The player's own valley, 7140 by 3570 at scale 1. Same layers as the view of another player's
 * farm (ViewFarmLayer), built from rootStage.gameData, plus the layer a new or moved deco is
 * placed on (moveDecoLayer). Only the children are scaled; this group's size follows the scale so
 * the scroll pane sees the scaled map.
 */
public class FarmLayer extends Group implements IFarmLayer, Disposable {
    public static final float WIDTH = 7140f;
    public static final float HEIGHT = 3570f;

    private final RootStage rootStage;
    public final FarmScene farmScene;
    public FarmBgLayer bgLayer;//背景

    public ExpansionLayer expansionLayer;//拡張レイヤー

    public LandLayer landLayer;

    public DecoLayer decoLayer;

    public PartyTableLayer partyTableLayer;

    public Group butterflyLayer;

    public SquareDecoLayer squareDecoLayer;

    public Group bossLayer;

    public Group sceneSwitchTouchAreaLayer;

    public BossObject bossObject;

    public NyoroShipLayer nyoroShipLayer;

    public MoveDecoLayer moveDecoLayer;

    public float farmScale = 1f;

    public Array<TileData> decoSort = new Array<>();
    public Array<FarmChara> farmCharas = new Array<>();
    private Array<FarmChara> addCharas = new Array<>();

    public final Comparator<FarmChara> charaComparator = new Comparator<FarmChara>() {
        @Override
        public int compare(FarmChara o1, FarmChara o2) {
            return (int) (o1.getY() - o2.getY());
        }
    };

    float startScale;
    float startX;
    float startY;

    public FarmLayer(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        setSize(WIDTH, HEIGHT);

        final GameData gameData = rootStage.gameData;
        expansionLayer = new ExpansionLayer(rootStage.assetManager);
        bgLayer = new FarmBgLayer(rootStage.assetManager, farmScene.farmLogic);
        landLayer = new LandLayer(rootStage);
        decoLayer = new DecoLayer(rootStage);
        partyTableLayer = new PartyTableLayer(rootStage.assetManager);
        butterflyLayer = new ButterflyLayer(rootStage);
        squareDecoLayer = new SquareDecoLayer(rootStage, rootStage.assetManager, farmScene, this);
        bossLayer = new Group();
        sceneSwitchTouchAreaLayer = new Group();
        nyoroShipLayer = new NyoroShipLayer(rootStage);
        moveDecoLayer = new MoveDecoLayer(rootStage, this);

        final Group[] layers = {expansionLayer, bgLayer, squareDecoLayer, landLayer, partyTableLayer, nyoroShipLayer,
                decoLayer, sceneSwitchTouchAreaLayer, bossLayer, butterflyLayer, moveDecoLayer};
        // Add order is draw order: later layers draw on top and are hit-tested first.
        for (Group layer : layers) {
            layer.setSize(WIDTH, HEIGHT);
            addActor(layer);
        }
        // Full-size layers above decoLayer must let taps and pinches through to its listener.
        bossLayer.setTouchable(Touchable.childrenOnly);
        sceneSwitchTouchAreaLayer.setTouchable(Touchable.childrenOnly);
        butterflyLayer.setTouchable(Touchable.disabled);
        nyoroShipLayer.setTouchable(Touchable.disabled);

        bossObject = new BossObject(rootStage, this, null);
        bossLayer.addActor(bossObject);
        final float[] bossPosition = PositionUtil.getFarmPosition(BossObject.TILE_X, BossObject.TILE_Y);
        bossObject.setPosition(bossPosition[0], bossPosition[1], Align.bottom);
        addSceneSwitchTouchAreas();

        decoLayer.addListener(new ActorGestureListener(15, 0.2f, 0.5f, 1f) {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A second finger records the scale and scroll the pinch ratio applies to.
                if (pointer == 1) {
                    beginFarmScale();
                }
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                if (event.getPointer() > 0) return;
                if (FarmLayer.this.farmScene.storyManager.isActive()) return;
                // The deco under the finger is the first DecoObject among the hit actor's parents.
                for (Actor a = event.getTarget(); a != null && a != decoLayer; a = a.getParent()) {
                    if (a instanceof DecoObject) {
                        ((DecoObject) a).onTap();
                        return;
                    }
                }
                // Else a locked area's board under the finger (the layers share their origin).
                final Expansion expansion = expansionLayer.findBoard(x, y);
                if (expansion != null && !moveDecoLayer.isDeploying()) {
                    FarmLayer.this.farmScene.farmLogic.tapExpansionBoard(expansion);
                }
            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                farmZoom(initialDistance, distance);
            }
        });

        // The tiles get their display objects once; refresh only lays them out again.
        TileUtil.initTileSafely(rootStage, gameData.tiles, this);
        farmScene.farmLogic.calcFunc2Position(gameData);
        setupFarmChara();
        bgLayer.updateGameData(gameData);
        partyTableLayer.updateGameData(gameData);
        nyoroShipLayer.refreshNyoroShipObject(gameData);
        refresh();
        setFarmScale(gameData.sessionData.farmScale);
    }

    /**
     * Taps on the house open it once its story has begun; taps on the ship open the ship's menu
     * once the island can be reached by ship (the upgrade countdown while an upgrade runs).
     */
    private void addSceneSwitchTouchAreas() {
        final Actor house = new Actor();
        house.setSize(270, 600);
        house.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                if (farmScene.storyManager.isActive() || moveDecoLayer.isDeploying()) return;
                if (UserDataManager.getStoryProgress(rootStage.gameData, HomeScene.HOME_TUTORIAL_STORY_ID) <= 0) return;
                farmScene.showMoominHouse();
            }
        });
        sceneSwitchTouchAreaLayer.addActor(house);
        house.setPosition(2515, 1100);

        final Actor ship = new Actor();
        ship.setSize(200, 300);
        ship.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                if (farmScene.storyManager.isActive() || moveDecoLayer.isDeploying()) return;
                final GameData gameData = rootStage.gameData;
                if (!AdventureCharaQuestDataManager.canGoToNyoroIslandByShipOnFarm(gameData)) return;
                // An upgrade whose time is spent is finished here: the ship takes its next level.
                if (NyoroShipUpgradeManager.upgradeNyoroShip(gameData)) {
                    nyoroShipLayer.refreshNyoroShipObject(gameData);
                }
                if (NyoroShipUpgradeManager.isWaitingToFinishUpgrade(gameData, System.currentTimeMillis())) {
                    new NyoroShipUpgradingDialog(rootStage, farmScene).showQueue();
                } else {
                    new NyoroShipFuncSelectScene(rootStage, farmScene).showQueue();
                }
            }
        });
        sceneSwitchTouchAreaLayer.addActor(ship);
        ship.setPosition(920, 3020);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Walking charas keep a correct depth among the decos.
        refreshChara();
    }

    /**
     * Lays the decos of the game data out again in depth order (the land layer is rebuilt too, so
     * decos taken off the tiles disappear), then the charas, the expansion covers and the square.
     */
    @Override
    public void refresh() {
        final GameData gameData = rootStage.gameData;
        decoSort.clear();
        for (TileData[] tiles : gameData.tiles) {
            for (TileData tile : tiles) {
                if (tile != null && tile.blocker == TileUtil.TILE_DECO && tile.deco != null) {
                    decoSort.add(tile);
                }
            }
        }
        decoSort.sort();
        decoLayer.clearChildren();
        landLayer.clearChildren();

        for (TileData data : decoSort) {
            TileUtil.addDecoObject(rootStage, decoLayer, landLayer, data);
            data.deco.setFlip(data.is_flip);
            data.deco.refresh();
        }

        refreshChara();
        expansionLayer.refresh(gameData);
        squareDecoLayer.refresh(gameData);
        partyTableLayer.updateGameData(gameData);
    }

    /**
     * Puts each chara just before the first deco (in depth order) that is not behind it, as in
     * ViewFarmLayer; charas in front of every deco go last.
     */
    public void refreshChara() {
        addCharas.clear();
        addCharas.addAll(farmCharas);
        for (FarmChara chara : farmCharas) {
            chara.remove();
        }
        addCharas.sort(charaComparator);

        for (TileData data : decoSort) {
            final Shop shop = ShopHolder.INSTANCE.findById(data.id);
            // Decos of priority 1 stay in front; a deco being stored has already left the layer.
            if (shop == null || shop.priority == 1 || data.deco.getParent() != decoLayer) {
                continue;
            }
            for (int i = addCharas.size - 1; i >= 0; i--) {
                final FarmChara chara = addCharas.get(i);
                if (chara.sortValue() <= data.sortValue()) {
                    decoLayer.addActorBefore(data.deco, chara);
                    addCharas.removeIndex(i);
                }
            }
            if (addCharas.size == 0) {
                break;
            }
        }
        for (int i = addCharas.size - 1; i >= 0; i--) {
            decoLayer.addActor(addCharas.get(i));
        }
    }

    /**
     * The charas that walk the valley: every chara met (progress 100) that is not on the ship, or
     * that a function deco needs.
     */
    public void setupFarmChara() {
        final GameData gameData = rootStage.gameData;
        farmCharas.clear();
        final Array<Integer> passengers = NyoroShipPassengersManager.getCurrentPassengers(gameData);
        final Set<Map.Entry<Integer, Integer>> entries = gameData.userData.collection_data.chara_progress.entrySet();
        for (Map.Entry<Integer, Integer> entry : entries) {
            final int charaId = entry.getKey();
            if (entry.getValue() < 100) {
                continue;
            }
            if (passengers.contains(charaId, false) && !isRequiredCharaByFunctionDeco(charaId)) {
                continue;
            }
            addRandomWalkChara(gameData, charaId);
        }
    }

    private void addRandomWalkChara(GameData gameData, int charaId) {
        try {
            final RandomWalkChara chara = new RandomWalkChara(rootStage, rootStage.assetManager, gameData, farmScene.farmLogic, charaId);
            farmCharas.add(chara);
            chara.randomPosition();
        } catch (Exception e) {
            Logger.debug(e.getMessage(), e);
        }
    }

    /**
     * A chara just met on a travel starts walking the valley at once.
     */
    public void newLiveChara(int charaId) {
        for (FarmChara chara : farmCharas) {
            if (chara.chara.id == charaId) {
                return;
            }
        }
        addRandomWalkChara(rootStage.gameData, charaId);
        refreshChara();
    }

    private static boolean isRequiredCharaByFunctionDeco(final int charaId) {
        for (FunctionDeco fd : FunctionDecoHolder.INSTANCE.findAll()) {
            if (fd.required_chara == charaId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops every deco animation and drops the actions queued on the walking charas.
     */
    public void cancelAllDecoCharaAnimation() {
        for (TileData[] rows : rootStage.gameData.tiles) {
            for (TileData tile : rows) {
                if (tile != null && tile.deco instanceof EffectDecoObject) {
                    ((EffectDecoObject) tile.deco).cancelAnimation();
                }
            }
        }
        for (FarmChara chara : farmCharas) {
            chara.clearActions();
            chara.setVisible(true);
            chara.stop = true;
        }
    }

    /**
     * Puts the decos into storage: the tiles are freed at once, and each deco then shrinks away in
     * turn. Returns the seconds the animation takes.
     */
    public float storeDeco(Array<TileData> tiles) {
        final GameData gameData = rootStage.gameData;
        final float interval = 0.1f;
        final float duration = 0.3f;
        for (int i = 0; i < tiles.size; i++) {
            final TileData tile = tiles.get(i);
            UserDataManager.addStorage(gameData, tile.id, 1);
            TileUtil.removeTile(gameData.tiles, tile);
            final DecoObject deco = tile.deco;
            if (deco == null) {
                continue;
            }
            deco.setOrigin(Align.bottom);
            deco.addAction(Actions.sequence(Actions.delay(interval * i),
                    Actions.parallel(Actions.scaleTo(0f, 0f, duration, Interpolation.swingIn), Actions.fadeOut(duration)),
                    Actions.removeActor()));
        }
        gameData.sessionData.isModifySaveData = true;
        if (tiles.size == 0) {
            return 0f;
        }
        final float time = interval * (tiles.size - 1) + duration;
        addAction(Actions.delay(time, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        })));
        return time;
    }

    public void goToNyoroIsland() {
        farmScene.showNyoroIsland();
    }

    public void onTapBoss() {
        Logger.debug("boss タップ");
        //チュートリアル中は無視
        if (farmScene.storyManager.isActive()) {
            return;
        }
        if (bossObject.getState() == BossObject.DisplayType.HIDE) {
            return;
        }
        new GrokeCargoScene(rootStage, farmScene).showQueue();
    }

    public void farmZoom(float initialDistance, float distance) {
        if (farmScene.storyManager.isActive()) return;
        // A negative initial distance only takes the snapshot.
        if (initialDistance < 0) {
            beginFarmScale();
            return;
        }
        setFarmScale(distance / initialDistance, startScale, startX, startY);
    }

    public void beginFarmScale() {
        final FarmScroll scroll = farmScene.scroll;
        scroll.updateVisualScroll();
        startX = scroll.getScrollX();
        startY = scroll.getScrollY();
        startScale = farmScale;
    }

    /**
     * The new scale is beforeScale times scale, clamped to [min, 1]; the viewport centre stays in
     * place.
     */
    @Override
    public void setFarmScale(float scale, float beforeScale, float scrollX, float scrollY) {
        float newFarmScale = beforeScale * scale;
        final float min = PositionUtil.ViewToolScale.calcMinScale(rootStage.getWidth(), rootStage.getHeight());
        newFarmScale = Math.max(min, Math.min(1f, newFarmScale));
        if (Math.abs(newFarmScale - farmScale) < 0.001f) {
            return;
        }
        final float changeFarmScale = newFarmScale / farmScale;
        final FarmScroll scroll = farmScene.scroll;
        final float cx = scroll.getWidth() / 2f + scroll.getScrollX();
        final float cy = scroll.getHeight() / 2f + scroll.getScrollY();
        // Resized first, so the scroll pane clamps against the new extent.
        setFarmScale(newFarmScale);
        scroll.setScrollX(cx * changeFarmScale - scroll.getWidth() / 2f);
        scroll.setScrollY(cy * changeFarmScale - scroll.getHeight() / 2f);
        scroll.updateVisualScroll();
    }

    public void setFarmScale(float scale) {
        final float min = PositionUtil.ViewToolScale.calcMinScale(rootStage.getWidth(), rootStage.getHeight());
        scale = Math.max(min, Math.min(1f, scale));
        this.farmScale = scale;
        rootStage.gameData.sessionData.farmScale = scale;
        setSize(WIDTH * scale, HEIGHT * scale);
        for (Actor layer : getChildren()) {
            layer.setScale(scale);
        }
        // The scroll is still null while the scene builds this layer.
        if (farmScene.scroll != null) {
            farmScene.scroll.layout();
        }
    }

    @Override
    public void updateFarmChara() {
        for (FarmChara chara : farmCharas) {
            chara.stop = true;
            chara.setVisible(true);
        }
        refreshChara();
    }

    @Override
    public FarmScene getFarmScene() {
        return farmScene;
    }

    @Override
    public Array<FarmChara> getFarmCharas() {
        return farmCharas;
    }

    @Override
    public PositionUtil.PositionCalculator getPositionCalculator() {
        return PositionUtil.MoominValley.INSTANCE;
    }

    /**
     * Exclusive numbers of the chara animations linked to the decos that animate now.
     */
    @Override
    public IntSet getCurrentExclusiveLockedAnimationNumbers() {
        final IntSet numbers = new IntSet();
        for (TileData tile : decoSort) {
            if (!(tile.deco instanceof EffectDecoObject) || !(tile.deco.decoImage instanceof Effect4Interface)) {
                continue;
            }
            if (!((EffectDecoObject) tile.deco).isAnimating()) {
                continue;
            }
            for (AnimationLink link : AnimationLinkHolder.INSTANCE.getCharas(tile.id)) {
                if (link.exclusive_lock_number > 0) {
                    numbers.add(link.exclusive_lock_number);
                }
            }
        }
        return numbers;
    }

    @Override
    public void dispose() {
        bgLayer.dispose();
        expansionLayer.dispose();
        squareDecoLayer.dispose();
    }
}
