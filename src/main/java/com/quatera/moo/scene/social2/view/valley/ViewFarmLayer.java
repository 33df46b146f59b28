/*
 * Shows a read-only farm for a visited user in a 7140 by 3570 group built from stacked layers that
 * are all scaled together. showUserData loads a GameData, places its tiles and walking characters,
 * then calls refresh, which sorts the decorations and places each character among them by sort
 * value; act repeats that placement every frame. A two-finger pinch on the deco layer calls
 * beginFarmScale and then farmZoom, which rescales every layer and keeps the same farm point at
 * the centre of the scene's FarmScroll. Tapping the mystery box opens it either directly or after
 * rubies or a reward video, applies the reward locally and then saves; tapping the boss fetches
 * the visited user's cargo.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.BossObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.MBoxData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.BingoQuest;
import com.quatera.moo.entity.staticdata.BoxReward;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.NyoroShipPassengersManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.FarmScroll;
import com.quatera.moo.scene.farm.farmlayer.ButterflyLayer;
import com.quatera.moo.scene.farm.farmlayer.DecoLayer;
import com.quatera.moo.scene.farm.farmlayer.ExpansionLayer;
import com.quatera.moo.scene.farm.farmlayer.FarmBgLayer;
import com.quatera.moo.scene.farm.farmlayer.LandLayer;
import com.quatera.moo.scene.farm.farmlayer.NyoroShipLayer;
import com.quatera.moo.scene.farm.farmlayer.PartyTableLayer;
import com.quatera.moo.scene.farm.farmlayer.SquareDecoLayer;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.farmlayer.chara.RandomWalkChara;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.social2.MBoxImage;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.view.MBoxObject;
import com.quatera.moo.scene.social2.view.MBoxReceiveDialog;
import com.quatera.moo.scene.social2.view.MBoxUnlockDialog;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The visited user is kept in currentUserData, while mystery box state, rubies and bingo counts
 * are read from and written to rootStage.gameData, which is the viewer's own data.
 */
public class ViewFarmLayer extends AbstractComponent {
    private final RootStage rootStage;
    private final ViewFarmScene farmScene;
    public FarmBgLayer bgLayer;//背景

    public ExpansionLayer expansionLayer;//拡張レイヤー

    public LandLayer landLayer;

    public DecoLayer decoLayer;

    public PartyTableLayer partyTableLayer;

    public Group mysteryBoxLayer;

    public Group butterflyLayer;

    public SquareDecoLayer squareDecoLayer;

    /**
     * Uniform scale applied to every child layer; init starts it at 0.75, and the pinch path keeps
     * it between the stage-dependent minimum and 1.
     */
    public float farmScale = 1f;

    public Group bossLayer;

    public Group sceneSwitchTouchAreaLayer;

    public BossObject bossObject;

    public NyoroShipLayer nyoroShipLayer;

    /**
     * Tiles that carry a deco, rebuilt and sorted by refresh; refreshChara walks this list to
     * place characters, so characters can only be placed among decos after refresh has filled it.
     */
    public Array<TileData> decoSort = new Array<>();
    /**
     * Characters built by setupFarmChara; they have no fixed parent and are reinserted into
     * decoLayer by refreshChara.
     */
    public Array<FarmChara> farmCharas = new Array<>();
    /**
     * Scratch list for refreshChara; each character is removed from it once placed, so whatever is
     * left at the end has not been placed yet.
     */
    private Array<FarmChara> addCharas = new Array<>();

    public final Comparator<FarmChara> charaComparator = new Comparator<FarmChara>() {
        @Override
        public int compare(FarmChara o1, FarmChara o2) {
            // Ascending y; the difference is cast to int, so characters less than one unit apart
            // compare as equal.
            return (int) (o1.getY() - o2.getY());
        }
    };

    public ViewFarmLayer(RootStage rootStage, ViewFarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        // Starts at the unscaled farm size; setFarmScale later resizes it to the scaled size.
        setSize(7140f, 3570f);
    }

    @Override
    public void init() {
        expansionLayer = new ExpansionLayer(rootStage.assetManager);
        bgLayer = new FarmBgLayer(rootStage.assetManager, farmScene.farmLogic);
        landLayer = new LandLayer(rootStage);
        decoLayer = new DecoLayer(rootStage);
        partyTableLayer = new PartyTableLayer(rootStage.assetManager);
        mysteryBoxLayer = new Group();
        butterflyLayer = new ButterflyLayer(rootStage);
        squareDecoLayer = new SquareDecoLayer(null, rootStage.assetManager, null, null);

        bossLayer = new Group();
        sceneSwitchTouchAreaLayer = new Group();
        // Anonymous subclass with an empty balloon method, so that balloon is never shown in this
        // view.
        nyoroShipLayer = new NyoroShipLayer(rootStage) {
            @Override
            public void refreshNyoroShipUpgradingBalloon(RootStage rootStage) {
                //表示しない
            }
        };

        expansionLayer.setSize(7140f, 3570f);
        bgLayer.setSize(7140f, 3570f);
        landLayer.setSize(7140f, 3570f);
        decoLayer.setSize(7140f, 3570f);
        partyTableLayer.setSize(7140f, 3570f);
        butterflyLayer.setSize(7140f, 3570f);
        squareDecoLayer.setSize(7140f, 3570f);
        mysteryBoxLayer.setSize(7140f, 3570f);
        bossLayer.setSize(7140f, 3570f);
        sceneSwitchTouchAreaLayer.setSize(7140f, 3570f);
        nyoroShipLayer.setSize(7140f, 3570f);

        // Add order is draw order: the expansion layer is drawn at the back and the butterflies in
        // front of everything.
        addActor(expansionLayer);
        addActor(bgLayer);
        addActor(squareDecoLayer);
        addActor(landLayer);
        addActor(partyTableLayer);
        addActor(nyoroShipLayer);
        addActor(decoLayer);
        addActor(sceneSwitchTouchAreaLayer);
        addActor(bossLayer);
        addActor(mysteryBoxLayer);
        addActor(butterflyLayer);

        // These groups cover the whole farm, so childrenOnly lets taps on empty space reach the
        // layers below; disabled layers never take input.
        mysteryBoxLayer.setTouchable(Touchable.childrenOnly);
        butterflyLayer.setTouchable(Touchable.disabled);
        bossLayer.setTouchable(Touchable.childrenOnly);
        sceneSwitchTouchAreaLayer.setTouchable(Touchable.childrenOnly);
        nyoroShipLayer.setTouchable(Touchable.disabled);

        bossObject = new BossObject(rootStage, null, this);
        bossLayer.addActor(bossObject);
        // Anchored by its bottom centre in unscaled farm coordinates; scaling bossLayer moves it
        // along with the farm.
        bossObject.setPosition(2750f, 680f, Align.bottom);
        addSceneSwitchTouchAreas();

        Logger.debug("view mode :"  + farmScene.viewMode);

        // libgdx ActorGestureListener arguments: half tap square 15, tap count interval 0.2 s,
        // long press 0.5 s, max fling delay 1 s.
        decoLayer.addListener(new ActorGestureListener(15, 0.2f, 0.5f, 1f) {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Pointer 1 is the second finger, so the start scale and scroll for the pinch are
                // captured as soon as it lands, before any zoom event arrives.
                if (pointer == 1) {
                    beginFarmScale();
                }
                super.touchDown(event, x, y, pointer, button);
            }
            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                farmZoom(initialDistance, distance);
            }
        });
        // farmScene.scroll may not exist yet here, which is why setFarmScale(float) checks it for
        // null before calling layout.
        setFarmScale(0.75f);
    }

    /**
     * Adds two invisible tap targets in unscaled farm coordinates; each forwards a tap to its
     * scene button only while that button is visible, so hiding a button also disables its area.
     */
    private void addSceneSwitchTouchAreas() {
        {
            Actor touch = new Actor();
            touch.setSize(270, 600);
            touch.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    if (farmScene.showHomeButton.isVisible()) {
                        farmScene.showHomeButton.onClick();
                    }
                }
            });
            sceneSwitchTouchAreaLayer.addActor(touch);
            // Bottom-left corner, so with size 270 by 600 the area covers x 2515 to 2785 and y
            // 1100 to 1700.
            touch.setPosition(2515, 1100f);
        }
        {
            Actor touch = new Actor();
            touch.setSize(200, 300);
            touch.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    if (farmScene.showIslandButton.isVisible()) {
                        farmScene.showIslandButton.onClick();
                    }
                }
            });
            sceneSwitchTouchAreaLayer.addActor(touch);
            touch.setPosition(920, 3020);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Repeating the placement every frame keeps characters drawn in front of or behind decos
        // as their y changes while they walk.
        refreshChara();
    }

    /**
     * Needs showUserData to have set currentUserData; otherwise it logs and returns, leaving every
     * layer as it was.
     */
    public void refresh() {
        if (currentUserData == null) {
            Logger.debug("ViewFarmLayer#refresh: currentUserData is null");
            return;
        }
        decoSort.clear();
        // tiles is a two-dimensional grid; null cells and tiles without a deco are skipped.
        for (TileData[] tiles : currentUserData.tiles) {
            for (TileData tile : tiles) {
                if (tile != null && tile.deco != null) {
                    decoSort.add(tile);
                }
            }
        }

        // Array.sort() with no comparator relies on TileData's natural ordering, and that order
        // becomes the deco draw order.
        decoSort.sort();
        // This also removes the characters from decoLayer; refreshChara below puts them back among
        // the new deco objects.
        decoLayer.clearChildren();

        for (TileData data : decoSort) {
            TileUtil.addDecoObject(rootStage, decoLayer, landLayer, data);
            data.deco.setFlip(data.is_flip);
            data.deco.refresh();
        }

        // Must run after the decos are re-added, because characters are inserted relative to
        // data.deco.
        refreshChara();
        expansionLayer.refresh(currentUserData);
        squareDecoLayer.refresh(currentUserData);
        refreshMbox();
    }

    /**
     * Removes every character from its parent, then, for each deco in sort order, inserts just
     * before that deco each remaining character whose sortValue is not above the deco's, so the
     * deco draws over it. Example: decos with sortValue 10 and 20 and characters with 5 and 15
     * give the order 5, deco 10, 15, deco 20.
     */
    public void refreshChara() {
        addCharas.clear();
        addCharas.addAll(farmCharas);
        for (FarmChara chara : farmCharas) {
            chara.remove();
        }

        // Sorted by y, and the inner loop runs from high y to low. Each character goes directly
        // before the deco, so lower y ends up nearer the deco and draws on top.
        addCharas.sort(charaComparator);

        for (TileData data : decoSort) {
            //最前面
            Shop shop = ShopHolder.INSTANCE.findById(data.id);
            // Decos whose shop priority is 1 are never used as insertion points, so no character
            // is placed directly behind them. findById must return a shop for every deco id.
            if (shop.priority == 1) {
                continue;
            }
            // Runs backwards because removeValue shrinks addCharas during the loop.
            for (int i = addCharas.size - 1; i >= 0; i--) {
                FarmChara chara = addCharas.get(i);
                if (chara.sortValue() <= data.sortValue()) {
                    decoLayer.addActorBefore(data.deco, chara);
                    addCharas.removeValue(chara, true);
                }
            }
            // Stops scanning decos once every character has been placed.
            if (addCharas.size == 0) {
                break;
            }
        }

        // Remaining characters have sortValue above every deco that was checked; they are appended
        // from high y to low, so the lowest y draws last.
        for (int i = addCharas.size - 1; i >= 0; i--) {
            FarmChara chara = addCharas.get(i);
            decoLayer.addActor(chara);
        }
    }

    /**
     * Rebuilds farmCharas from chara_progress. A character is created only when its progress is at
     * least 100, and either it is not a current ship passenger or some FunctionDeco requires it. A
     * failed constructor is logged and skipped so the other characters still appear. Characters
     * are not attached to any layer here.
     */
    public void setupFarmChara(GameData gameData) {
        farmCharas.clear();

        Array<Integer> charas = NyoroShipPassengersManager.getCurrentPassengers(gameData);

        Set<Map.Entry<Integer, Integer>> entries = gameData.userData.collection_data.chara_progress.entrySet();
        for (Map.Entry<Integer, Integer> entry : entries) {
            int chara_id = entry.getKey();
            int progress = entry.getValue();

            if (!charas.contains(chara_id, false) || isRequiredCharaByFunctionDeco(chara_id)) {
                if (progress >= 100) {
                    try {
                        RandomWalkChara chara = new RandomWalkChara(rootStage, rootStage.assetManager, gameData, farmScene.farmLogic, chara_id);
                        farmCharas.add(chara);
                    } catch (Exception e) {
                        Logger.debug(e.getMessage(), e);
                    }
                }
            }
        }

        // The cast holds because only RandomWalkChara instances are added above.
        for (int i = 0; i < farmCharas.size; i++) {
            RandomWalkChara chara = (RandomWalkChara) farmCharas.get(i);
            chara.randomPosition();
        }
    }

    /**
     * Linear scan over all FunctionDeco entries; returns true on the first one whose
     * required_chara matches.
     */
    private static boolean isRequiredCharaByFunctionDeco(final int chara_id) {
        for (FunctionDeco fd: FunctionDecoHolder.INSTANCE.findAll()) {
            if (fd.required_chara == chara_id) {
                return true;
            }
        }
        return false;
    }

    private void callSuper() {
    }

    /**
     * A negative initialDistance only resets the start state. Otherwise the scale is the ratio of
     * finger spacing: 200 growing to 300 gives 1.5, so a pinch that started at 0.6 asks for 0.9.
     */
    public void farmZoom(float initialDistance, float distance) {
        if (initialDistance < 0) {
            beginFarmScale();
            return;
        }
        float scale = distance / initialDistance;
        setFarmScale(scale, startScale, startX, startY);
    }

    /**
     * Target scale is startScale times scale, clamped to the range from the stage minimum up to 1.
     * If the current scale already sits at the bound it would clamp to, within 0.001, it returns
     * without relayout or scrolling.
     */
    public void setFarmScale(float scale, float oldScale, float oldScrollX, float oldScrollY) {
        float oldFarmScale = this.farmScale;
        float newFarmScale = startScale * scale;

        if (newFarmScale > 1f) {
            if (Math.abs(oldFarmScale - 1f) < 0.001f) {
                return;
            } else {
                newFarmScale = 1f;
            }
        }

        // The lower bound depends on the stage width and height, so it differs between screen
        // sizes.
        float min = PositionUtil.ViewToolScale.calcMinScale(rootStage.getWidth(), rootStage.getHeight());

        if (newFarmScale < min) {
            if (Math.abs(oldFarmScale - min) < 0.001f) {
                return;
            } else {
                newFarmScale = min;
            }
        }

        // Ratio used to move the view centre, for example 0.75 / 0.5 = 1.5.
        float changeFarmScale = newFarmScale / oldFarmScale;

        // The view centre in scaled farm coordinates is half the viewport plus the scroll offset.
        // Example: viewport 1000 wide with scrollX 500 gives centre 1000; with ratio 1.5 it
        // becomes 1500, minus 500 gives scrollX 1000, so the same farm point stays centred.
        FarmScroll scroll = farmScene.scroll;
        float cx = scroll.getWidth() / 2f;
        float cy = scroll.getHeight() / 2f;
        cx = cx + scroll.getScrollX();
        cy = cy + scroll.getScrollY();

        // Resizes first, so the scroll pane has been laid out for the new size before the new
        // scroll offsets are set.
        setFarmScale(newFarmScale);

        cx *= changeFarmScale;
        cy *= changeFarmScale;

        cx -= scroll.getWidth() / 2;
        cy -= scroll.getHeight() / 2;

        scroll.setScrollX(cx);
        scroll.setScrollY(cy);

        // Applies the new offsets to what is shown immediately.
        scroll.updateVisualScroll();
    }

    /**
     * Each layer is scaled separately while the group's own size becomes the scaled extent, so the
     * scroll pane sees the scaled farm. Example: 0.5 gives 3570 by 1785.
     */
    public void setFarmScale(float scale) {
        this.farmScale = scale;
        setSize(7140f * scale, 3570f * scale);

        bgLayer.setScale(scale);
        expansionLayer.setScale(scale);
        landLayer.setScale(scale);
        decoLayer.setScale(scale);
        partyTableLayer.setScale(scale);
        butterflyLayer.setScale(scale);
        squareDecoLayer.setScale(scale);
        mysteryBoxLayer.setScale(scale);
        bossLayer.setScale(scale);
        sceneSwitchTouchAreaLayer.setScale(scale);
        nyoroShipLayer.setScale(scale);

        if (farmScene.scroll != null) {
            farmScene.scroll.layout();
        }
    }

    /**
     * Only these three layers are disposed here.
     */
    @Override
    public void dispose() {
        bgLayer.dispose();
        expansionLayer.dispose();
        squareDecoLayer.dispose();
    }

    /**
     * Snapshot taken when a pinch starts; zoom ratios multiply startScale, so each zoom event is
     * relative to the pinch start and does not build on the previous event.
     */
    float startScale;
    float startX;
    float startY;

    public void beginFarmScale() {
        FarmScroll scroll = farmScene.scroll;
        // Brings the shown position up to date before it is captured as the pinch origin.
        scroll.updateVisualScroll();

        startX = scroll.getScrollX();
        startY = scroll.getScrollY();
        startScale = farmScale;
    }

    /**
     * The user whose farm is shown; null until showUserData runs, and refresh and the mystery box
     * code read its coreData.code.
     */
    GameData currentUserData;

    /**
     * The order matters: tiles and function positions are set first, characters are created,
     * refresh then sorts and places them, the other layers get the data, and finally the scale is
     * reset to 0.75 with the view centred.
     */
    void showUserData(GameData userData) {
        currentUserData = userData;
        TileUtil.initViewTile(rootStage, this, currentUserData);//TileObjectを画面に追加。初期位置を設定。
        farmScene.farmLogic.calcFunc2Position(currentUserData);
        setupFarmChara(currentUserData);

        refresh();

        bgLayer.updateGameData(userData);
        partyTableLayer.updateGameData(userData);
        nyoroShipLayer.refreshNyoroShipObject(userData);//マップ演出にNyoroShipを追加

        setFarmScale(0.75f);
        farmScene.scroll.setScrollPercentX(0.5f);
        farmScene.scroll.setScrollPercentY(0.5f);
        farmScene.scroll.updateVisualScroll();
    }

    /**
     * Clears any box first, then shows none in ETC mode or when the viewer has no mbox_data.
     * Recommended users use mbox_osusume; other users use the friend_visible entry for the shown
     * user's code. A rare value of 2 selects RARE; rare stays null when no box applies.
     */
    private void refreshMbox() {//refreshMbox側でviewModeによって処理する
        mysteryBoxLayer.clearChildren();
        if (farmScene.viewMode == ViewFarmScene.ViewMode.ETC) {
            return;
        }
        final MBoxData mboxData = rootStage.gameData.userData.mbox_data;
        if (mboxData == null) {
            return;
        }


        Logger.debug("refresh mbox");
        String showedFriendCode = currentUserData.coreData.code;
        long time = System.currentTimeMillis();
        int index = 0;
        MBoxImage.MBoxMode rare = null;
        if(farmScene.viewMode == ViewFarmScene.ViewMode.RECOMMENDED){//おすすめユーザーの場合
            if(MysteryBoxManager.isShowMbox(rootStage.gameData, true, showedFriendCode, time)){
                index = mboxData.mbox_osusume.position;
                rare = (mboxData.mbox_osusume.rare == 2) ? MBoxImage.MBoxMode.RARE : MBoxImage.MBoxMode.NORMAL;
            }
        }else {//非おすすめユーザーの場合
            if (MysteryBoxManager.isShowMbox(rootStage.gameData, false, showedFriendCode, time)) {
                MBoxData.MboxFriend friend = mboxData.friend_visible.get(showedFriendCode);

                if (friend != null) {
                    index = friend.position;
                    rare = (friend.rare == 2) ? MBoxImage.MBoxMode.RARE : MBoxImage.MBoxMode.NORMAL;//階級
                }
            }
        }

        if (rare == null) return;//indexも0になっている

        // Keeps the index inside the position table: with a table size of 5, an index of 7 becomes
        // 4 and -1 becomes 0.
        index = MathUtils.clamp(index, 0, MysteryBoxManager.MBOX_MAX_POSITION_SIZE - 1);

        // While the box is locked, the image switches to the locked variant of the same rarity.
        if (MysteryBoxManager.isLock(rootStage.gameData)) {
            if (rare == MBoxImage.MBoxMode.NORMAL) {
                rare = MBoxImage.MBoxMode.NORMAL_LOCK;
            } else if (rare == MBoxImage.MBoxMode.RARE) {
                rare = MBoxImage.MBoxMode.RARE_LOCK;
            }
        }

        Logger.debug("mbox 設置:index=" + index + "/rare=" + rare);
        // onTap reads the rare flag again from mbox_data at tap time and does not reuse the mode
        // the box was drawn with.
        final MBoxObject obj = new MBoxObject(rootStage, rare) {
            @Override
            public void onTap() {
                final MBoxData mboxData = ViewFarmLayer.this.rootStage.gameData.userData.mbox_data;

                // レアフラグ取得
                boolean rareFlag = false;
                if (ViewFarmLayer.this.farmScene.viewMode == ViewFarmScene.ViewMode.RECOMMENDED) {
                    rareFlag = (mboxData.mbox_osusume.rare == 2);
                } else {
                    MBoxData.MboxFriend friend = mboxData.friend_visible.get(ViewFarmLayer.this.currentUserData.coreData.code);
                    if (friend != null) {
                        rareFlag = (friend.rare == 2);
                    }
                }

                // A locked box opens a dialog offering rubies or a video; an unlocked box opens at
                // no cost.
                if (MysteryBoxManager.isLock(ViewFarmLayer.this.rootStage.gameData)) {
                    final MBoxObject box = this;
                    final boolean rareFlag2 = rareFlag;
                    new MBoxUnlockDialog(ViewFarmLayer.this.rootStage, rareFlag) {

                        @Override
                        public void onClickedUseRubyButton() {
                            // Shortfall is cost minus held rubies: cost 30 with 20 held gives 10,
                            // so the purchase scene opens and the box stays; with 30 held it gives
                            // 0, and openMbox gets rubyCost 30 so unlock deducts it.
                            int rubyCost = SettingHolder.INSTANCE.getSetting().box_open_ruby;
                            int lackOfRuby = rubyCost
                                    - rootStage.gameData.coreData.ruby;
                            if (lackOfRuby > 0) {
                                // ルビー不足
                                new PurchaseScene(rootStage, ViewFarmLayer.this.farmScene.farmScene).showScene(rootStage.popupLayer);
                                return;
                            }
                            ViewFarmLayer.this.openMbox(mboxData, box, rareFlag2, rubyCost, false, Constants.VideoHistoryConstants.MediaType.MEDIA_TYPE_INVALID);
                        }

                        @Override
                        public void onClickedWatchVideoButton() {

                            Logger.debug("call setMainUIThreadRunnable ViewFarmLayer");
                            // The video flow is handed to the environment's main UI thread
                            // runnable.
                            rootStage.environment.setMainUIThreadRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    //現在連続表示制限かかってたら一切の動画表示無し
                                    if (!CountLimitedRewardVideoManager.MISTERY_BOX_OVER_OPEN_LIMIT.isAvailable(rootStage)) {
                                        showVideoUnavailableDialog();
                                        return;
                                    }
                                    onClickedWatchVideoButtonEvent();
                                    // 広告表示の準備
                                    CountLimitedRewardVideoManager.MISTERY_BOX_OVER_OPEN_LIMIT.playVideo(rootStage, ViewFarmLayer.this, new CountLimitedRewardVideoManager.CountLimitedRewardVideoCallback() {
                                        @Override
                                        public void didFailToLoadRewardedVideo() {
                                            // A load failure shows the network error dialog and
                                            // leaves the box unopened.
                                            ViewFarmLayer.this.showNetworkErrorDialog();
                                        }

                                        @Override
                                        public void didDismissRewardedVideoSuccessfully(final Constants.VideoHistoryConstants.MediaType mediaType) {
                                            //IDFA許可ダイアログ
                                            if (Gdx.app.getType() == Application.ApplicationType.iOS && Gdx.app.getVersion() >= 14 && rootStage.environment.GetIDFAStatus() == Environment.IDFAStatus.Denied && rootStage.gameData.localSaveData.idfaOpenAfterOneDay()) {
                                                MessageDialog idfaDialog = new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("idfa_video1"), LocalizeHolder.INSTANCE.getText("idfa_video2"), true) {
                                                    @Override
                                                    public void onOk() {
                                                        ViewFarmLayer.this.openMbox(mboxData, box, rareFlag2, 0, true, mediaType);
                                                        closeScene();
                                                    }
                                                };
                                                idfaDialog.showScene(ViewFarmLayer.this.farmScene.contentLayer);
                                                // The time is recorded right after the dialog is
                                                // shown.
                                                rootStage.gameData.localSaveData.last_open_idfa_denied_dialog = System.currentTimeMillis();
                                            } else {
                                                ViewFarmLayer.this.openMbox(mboxData, box, rareFlag2, 0, true, mediaType);
                                            }
                                        }

                                        @Override
                                        public void onClientSideSuccess(Constants.VideoHistoryConstants.MediaType mediaType) {
                                        }
                                    });
                                }
                            });
                        }

                    }
                            .showScene(ViewFarmLayer.this.rootStage.popupLayer);
                } else {
                    // アンロック済み
                    ViewFarmLayer.this.openMbox(mboxData, this, rareFlag, 0, false, Constants.VideoHistoryConstants.MediaType.MEDIA_TYPE_INVALID);
                }
            }
        };

        // getPosition returns an x, y pair in unscaled farm coordinates, and the box is centred on
        // it.
        float[] pos = MysteryBoxManager.getPosition(index);
        obj.setPosition(pos[0], pos[1], Align.center);
        mysteryBoxLayer.addActor(obj);
    }

    /**
     * Shows the loading layer and sends the save; both callbacks switch to the game thread through
     * runGameThread. Success hides loading and then shows the reward dialog. Failure queues a
     * NetworkErrorDialog whose dispose returns to the title, and also calls
     * showNetworkErrorDialog.
     */
    protected void sendSave(final BoxReward boxReward) {
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        farmScene.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("mbox receive dialog show");
                                final MBoxReceiveDialog dialog = new MBoxReceiveDialog(rootStage,
                                        boxReward);
                                dialog.showScene(rootStage.popupLayer);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int status) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(null);

                        final NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog(rootStage) {
                            @Override
                            public void dispose() {
                                super.dispose();
                                rootStage.goToTitle();
                            }
                        };
                        networkErrorDialog.showQueue();

                        showNetworkErrorDialog();
                    }
                });
            }
        });

    }

    /**
     * Plays the ruby sound and subtracts rubyCost from both the game data and the status display;
     * the ApiCause records the rarity.
     */
    private void unlock(int rubyCost, boolean rare) {
        rootStage.seManager.play("se/ruby.wav");
        ApiCause cause = new ApiCause(ApiCause.CauseType.MYSTERY_BOX, "rare=" + rare);
        final GameData gameData = rootStage.gameData;
        UserDataManager.addRuby(gameData, -rubyCost, cause);
        farmScene.farmScene.mainStatus.addRuby(-rubyCost);
    }


    /**
     * Blocks input and scrolls to the box, then does all state changes in the jump callback:
     * unblock, remove the box, deduct rubies if any, mark the box opened, draw and receive the
     * reward, count bingo and video plays, and finally save. Every local change happens before
     * sendSave, so the save includes it.
     */
    public void openMbox(final MBoxData mboxData, final MBoxObject obj, final boolean rareFlag, final int rubyCost, final boolean openedByRewardVideo, final Constants.VideoHistoryConstants.MediaType mediaType) {
        rootStage.blockLayer.setVisible(true);
        // The box position is unscaled, so it is multiplied by farmScale to match the scroll
        // pane's scaled content; the target is a 50 by 50 area centred on both axes.
        farmScene.scroll.scrollTo(obj.getX() * farmScale + 50, obj.getY() * farmScale + 50, 50, 50, true, true);
        obj.jump(new Runnable() {
            @Override
            public void run() {
                rootStage.blockLayer.setVisible(false);
                // Removing the box right away means it can't be tapped a second time.
                mysteryBoxLayer.clearChildren();
                long now = System.currentTimeMillis();
                // The same time and time zone go to each manager call that records the open.
                TimeZone tz = rootStage.getEnvironment().getTimeZone();
                if (rubyCost > 0) {
                    unlock(rubyCost, rareFlag);
                }

                if(farmScene.viewMode == ViewFarmScene.ViewMode.RECOMMENDED){//おすすめの場合
                    MysteryBoxManager.openOsusumeBox(rootStage.gameData, tz, now);
                }else{//フレンドの場合
                    MBoxData.MboxFriend friend = mboxData.friend_visible.get(currentUserData.coreData.code);

                    if (friend != null) {
                        MysteryBoxManager.openFriendBox(rootStage.gameData, friend.code, tz, now);
                    }
                }

                BoxReward reward = MysteryBoxManager.openBoxReward(rootStage.gameData, rareFlag);
                // The reward's table type is stored in mbox_data before the reward is received.
                mboxData.old_table_type = reward.teble_type;


                MysteryBoxManager.receiveReward(rootStage.gameData, reward);
                // Every open counts toward the MYSTERY_BOX quest, and rare opens also count toward
                // RARE_MYSTERY_BOX.
                BingoManager.addCount(rootStage.gameData, BingoQuest.QuestType.MYSTERY_BOX, 1);
                if (rareFlag) {
                    BingoManager.addCount(rootStage.gameData, BingoQuest.QuestType.RARE_MYSTERY_BOX, 1);
                }
                if (openedByRewardVideo) {
                    // Only opens through a video raise the limited play count, tagged with the
                    // media type.
                    CountLimitedRewardVideoManager.MISTERY_BOX_OVER_OPEN_LIMIT.increasePlayCount(rootStage, mediaType);
                }

                sendSave(reward);
            }
        });
    }

    /**
     * On OK, walks up the parents from farmScene until reaching a group whose parent is a
     * FarmScene, or null, keeps the last SceneObject it passed, and closes it. If the walk finds
     * none, farmScene itself is closed.
     */
    public void showNetworkErrorDialog() {
        final NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog(rootStage) {
            @Override
            public void onOk() {
                Group group = ViewFarmLayer.this.farmScene;
                SceneObject sceneObject = ViewFarmLayer.this.farmScene;
                while (!(group == null || group.getParent() instanceof FarmScene)) {
                    group = group.getParent();
                    if (group instanceof SceneObject) {
                        sceneObject = (SceneObject) group;
                    }
                }
                Logger.debug("close to show main");
                sceneObject.closeScene();
            }
        };
        networkErrorDialog.showScene(farmScene);
    }

    public Cargo getCurrentUsersCargo() {
        // The user id comes from friendList at currentIndex; the result is null when that user
        // isn't cached, and can also be null when the cached user has no cargo.
        final String id = this.farmScene.friendList.get(this.farmScene.currentIndex);
        final Social2User user = Social2DataManager.getUserFromCache(rootStage.gameData, id);
        if (user == null) {
            return null;
        } else {
            return user.cargo;
        }
    }

    /**
     * Ignored while the story manager is active. Otherwise it forces a cargo query for the current
     * user and, after loading hides, shows the cargo scene on success or the network error dialog
     * on failure.
     */
    public void onTapBoss() {
        Logger.debug("boss タップ");
        //チュートリアル中は無視
        if (farmScene.farmScene.storyManager.isActive()) {
            Logger.debug("チュートリアル中は無視");
            return;
        }
        this.rootStage.loadingLayer.showAndInitWaitMode();
        this.rootStage.loadingLayer.showNoTips();
        final String id = this.farmScene.friendList.get(this.farmScene.currentIndex);
        final Array<String> userIds = Array.with(id);
        Social2DataManager.queryCargoForce(this.rootStage.gameData, userIds, new Social2UserDBProxy.Social2UserDBProxyCallback() {
            @Override
            public void onSuccess(ObjectMap<String, Social2User> responseUsers) {
                ViewFarmLayer.this.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        showGrokeCargoScene();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {
                ViewFarmLayer.this.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkErrorDialog();
                    }
                });
            }
        });
    }

    /**
     * Updates the boss from the cached cargo, then shows the cargo scene if there is cargo, or a
     * message dialog if there is none.
     */
    void showGrokeCargoScene() {
        Cargo cargo = this.getCurrentUsersCargo();
        this.bossObject.updateStateWith(cargo);
        if (cargo != null) {
            new GrokeCargoScene(rootStage, farmScene.farmScene, cargo) {

                // Saved in init so dispose can restore the main status layer's earlier visibility.
                private boolean oldMainStatusLayerVisible;

                @Override
                protected void init(Group rootGroup) {
                    super.init(rootGroup);

                    // メインステータスを常に表示にしておく
                    oldMainStatusLayerVisible = rootStage.mainStatusLayer.isVisible();
                    rootStage.mainStatusLayer.setVisible(true);
                }


                @Override
                protected void showHelpersFarm(Slot slot) {
                    // 自分は隠す
                    if (rootStage.gameData.coreData.code.equals(slot.helperId)) {
                        return;
                    }
                    // Only a FriendViewFarmScene can switch farms: it replaces its friend list
                    // with the helper's id and closes this scene. Any other scene type throws
                    // IllegalStateException.
                    if (ViewFarmLayer.this.farmScene instanceof FriendViewFarmScene) {
                        FriendViewFarmScene vfs = (FriendViewFarmScene) ViewFarmLayer.this.farmScene;
                        Array<String> friends = new Array<>();
                        friends.add(slot.helperId);
                        vfs.updateFriendList(friends);
                        this.closeScene();
                    } else {
                        throw new IllegalStateException("FriendViewFarmScene以外のViewFarmSceneから積荷を開こうとしています。");
                    }
                }


                @Override
                public void dispose() {
                    super.dispose();
                    rootStage.mainStatusLayer.setVisible(oldMainStatusLayerVisible);
                }

            }.showScene(farmScene);
        } else {
            new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("groke_event29"), "", true) {
                @Override
                protected void showTitle(String titleStr) {
                    // Replaces the default title with a 1024 by 64 text object: font 1, size 28,
                    // black, width 470. It is registered in autoDisposables, starts transparent
                    // and fades in over 0.3 s. Its top offset is -80, or -65 in a mini window.
                    title = new TextObject(rootStage, 1024, 64);
                    title.setFont(1);
                    title.setText(titleStr, 28f, 0, Color.BLACK, 470);
                    autoDisposables.add(title);
                    title.getColor().a = 0f;
                    window.addActor(title);

                    float py = isMiniWindow ? 15f : 0f;
                    PositionUtil.setAnchor(title, Align.top, 0f, py + -80f);

                    title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                }

                @Override
                public void onOk() {
                    this.closeScene();
                }
            }.showScene(rootStage.popupLayer);
            Logger.debug("ボスがタップされたが、積荷なし");
        }

    }

    /**
     * Hides the whole boss layer when the cache has no cargo for the current user; otherwise shows
     * it and updates the boss state.
     */
    public void updateBossLayer() {
        Cargo cargo = this.getCurrentUsersCargo();
        if (cargo != null) {
            this.bossLayer.setVisible(true);
            this.bossObject.updateStateWith(cargo);
        } else {
            this.bossLayer.setVisible(false);
        }
    }
}
