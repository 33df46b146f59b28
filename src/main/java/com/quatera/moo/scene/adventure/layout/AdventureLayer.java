/*
 * Builds the adventure map from the scene model: a scaled background, five child layers whose add
 * order sets the drawing order (spots, characters, map balloons, talk balloons, effects) and a
 * camera actor. init places cleared spots, the current spot with its character and balloon, the
 * character-quest helper and, if allowed, the Nyoro island quest helper, and then adds the Moomin
 * and turns the spot characters to face it. Each talk balloon goes into its own layer, above every
 * character. autoDisposables tracks what dispose must release. Icon effects fly an image from the
 * Moomin to a target and expose a follow-up sequence for the caller.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.action.ItemMoveAction;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.model.CharaQuestSpotModel;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;
import com.quatera.moo.scene.adventure.model.SpotModel;

/**
 * 各アクターを包括するレイヤー。
 */
public class AdventureLayer extends AbstractComponent {

    private final AdventureScene scene;
    private final RootStage rootStage;
    /**
     * Added in this order in init, so later layers draw above earlier ones.
     */
    private final SubLayer spotLayer = new SubLayer(); // Spot
    private final SubLayer charaLayer = new SubLayer(); // Chara
    private final SubLayer balloonLayer = new SubLayer(); // ふきだし
    private final SubLayer talkBalloonLayer = new SubLayer(); // 吹き出し（会話）
    private final SubLayer effectLayer = new SubLayer(); // エフェクト
    public AdventureMoomin moomin; // 操ってるムーミン
    /**
     * Package-visible because character setupPosition methods use it to map spot positions to
     * screen coordinates.
     */
    final AdventureBg bg = new AdventureBg();
    /**
     * Unordered Array with initial capacity 8; everything added here is disposed, then cleared, in
     * dispose.
     */
    private final Array<Disposable> autoDisposables = new Array<>(false, 8);
    /**
     * Each of these stays null when the model has no such spot.
     */
    public Spot spot = null;
    public CharaQuestSpot cqSpot = null;
    public NyoroIslandQuestSpot nyoronyoroSpot = null;
    public final Camera camera;

    public AdventureLayer(AdventureScene scene) {
        this.scene = scene;
        this.rootStage = scene.rootStage;
        this.moomin = new AdventureMoomin(scene);
        this.camera = new Camera(scene);
    }

    @Override
    public void init() {

        // BG
        bg.init(rootStage);
        addActor(bg);
        // Width is the game width, and height is the background height after its scale.
        setSize(RootStage.GAME_WIDTH, bg.getHeight() * bg.getScaleY());
        PositionUtil.setAnchor(bg, Align.bottom, 0, 0);

        // レイヤー追加
        addActor(spotLayer);
        addActor(charaLayer);
        addActor(balloonLayer);
        addActor(talkBalloonLayer);
        addActor(effectLayer);
        addActor(camera);
        // Starts the camera actor at the centre of the game screen; resetMoomin restores the same
        // position.
        camera.setPosition(RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2);
        {
            // クリア済みのスポットレンダリング
            for (SpotModel clearedSpot : scene.model.getClearedSpot()) {
                Spot spot = new Spot(scene, clearedSpot);
                autoDisposables.add(spot);
                // Cleared spots are drawn without a character or balloon.
                spotLayer.addActor(spot);
                spot.setupPosition();
            }

            // 現在進行中のスポットレンダリング
            SpotModel spot = scene.model.getSpot();
            if (spot != null) {
                this.spot = new Spot(scene, spot);
                spotLayer.addActor(this.spot);
                this.spot.setupPosition();

                // 現在出現しているキャラクター
                {
                    autoDisposables.add(this.spot.chara);
                    charaLayer.addActor(this.spot.chara);
                    this.spot.chara.setupPosition();
                }

                // 現在出現しているふきだし
                {
                    autoDisposables.add(this.spot.balloon);
                    balloonLayer.addActor(this.spot.balloon);
                    this.spot.balloon.setupPosition();
                }
                // トークバルーン
                talkBalloonLayer.addActor(this.spot.chara.talkBalloon);
            }
            // キャラクタークエストのレンダリング
            CharaQuestSpotModel cqSpotModel = scene.model.getCharaQuestSpot();
            if (cqSpotModel != null) {
                cqSpot = new CharaQuestSpot(scene, cqSpotModel);
                cqSpot.setupPosition();
                autoDisposables.add(cqSpot.chara);
                charaLayer.addActor(cqSpot.chara);
                cqSpot.chara.setupPosition();
                talkBalloonLayer.addActor(cqSpot.chara.talkBalloon);
            }

            if (isAllowedToShowNyoroIslandQuest()) {
                // ニョロイランクエスト
                NyoroIslandQuestPhase nyoroPhase = scene.model.getNyoroNyoroPreparationPhase();
                // The Nyoro spot is created only while the phase has a helping character.
                if (nyoroPhase.getHelpingChara() != null) {
                    nyoronyoroSpot = new NyoroIslandQuestSpot(scene, nyoroPhase);
                    nyoronyoroSpot.setupPosition();
                    autoDisposables.add(nyoronyoroSpot.chara);
                    charaLayer.addActor(nyoronyoroSpot.chara);
                    nyoronyoroSpot.chara.setupPosition();
                    talkBalloonLayer.addActor(nyoronyoroSpot.chara.talkBalloon);
                }
            }
        }

        // キャラクター追加
        charaLayer.addActor(moomin);
        // Bottom-anchored 110px left of the layer's centre; resetMoomin uses the same placement.
        PositionUtil.setAnchor(moomin, Align.bottom, -110, 0);

        // トークバルーン
        talkBalloonLayer.addActor(moomin.talkBalloon);

        // Flipping must come after the Moomin is placed, because setFlip compares the character's
        // x with the Moomin's.
        if (spot != null) {
            // セッティング
            spot.chara.setFlip(moomin);
        }

        if (cqSpot != null) {
            // セッティング
            cqSpot.chara.setFlip(moomin);
        }
    }

    private boolean isAllowedToShowNyoroIslandQuest() {
        return AdventureCharaQuestDataManager.isAllowedToShowNyoroIslandQuest(rootStage.gameData);
    }


    /**
     * Rebuilds the Nyoro helper from the current phase; the old character and balloon are removed
     * from the stage, but the old character stays in autoDisposables and is disposed only with the
     * layer.
     */
    public void refreshNyoroNyoroSpot() {
        if(!isAllowedToShowNyoroIslandQuest()) {
            return;
        }
        if (nyoronyoroSpot != null) {
            nyoronyoroSpot.chara.remove();
            nyoronyoroSpot.chara.talkBalloon.remove();
            nyoronyoroSpot = null;
        }
        // ニョロイランクエスト
        NyoroIslandQuestPhase nyoroPhase = scene.model.getNyoroNyoroPreparationPhase();
        if (nyoroPhase.getHelpingChara() != null) {
            nyoronyoroSpot = new NyoroIslandQuestSpot(scene, nyoroPhase);
            nyoronyoroSpot.setupPosition();
            autoDisposables.add(nyoronyoroSpot.chara);
            charaLayer.addActor(nyoronyoroSpot.chara);
            nyoronyoroSpot.chara.setupPosition();
            talkBalloonLayer.addActor(nyoronyoroSpot.chara.talkBalloon);
        }
    }

    /**
     * Disposes the tracked objects, then the Moomin, and clears the list so a second call does not
     * reach those objects again.
     */
    @Override
    public void dispose() {
        super.dispose();
        for (Disposable c : autoDisposables) {
            c.dispose();
        }
        if(moomin != null) {
            moomin.dispose();
        }
        autoDisposables.clear();
    }

    /**
     * エフェクト。
     */
    SequenceAction showShellEffect(float targetX, float targetY, float duration, final Runnable onFinish) {
        AtlasRegion effectImage = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money1");
        return showIconEffect(effectImage, targetX, targetY, duration, onFinish);
    }

    /**
     * Ruby icon effect using the common atlas region common_icon_money2.
     */
    SequenceAction showRubyEffect(float targetX, float targetY, float duration, final Runnable onFinish) {
        AtlasRegion effectImage = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money2");
        return showIconEffect(effectImage, targetX, targetY, duration, onFinish);
    }

    /**
     * Uses the item atlas region named "item" plus the id, e.g. "item12" for id 12.
     */
    SequenceAction showItemEffect(float targetX, float targetY, float duration, final Runnable onFinish, int id){
        AtlasRegion effectImage = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class).findRegion("item"+id);
        return showIconEffect(effectImage, targetX, targetY, duration, onFinish);
    }


    /**
     * Returns an empty sequence at once; after duration seconds the icon spawns at 66% scale, 25px
     * above the Moomin's bottom centre, flies to the target, runs onFinish, then runs that same
     * sequence, so actions the caller appends in time run before the icon is removed.
     */
    private SequenceAction showIconEffect(final AtlasRegion region, final float targetX, final float targetY, float duration, final Runnable onFinish) {
        SequenceAction action = Actions.sequence();
        final SequenceAction tail = action;
        addAction(Actions.delay(duration, Actions.run(new Runnable() {
            @Override
            public void run() {
                AtlasImage image = new AtlasImage(region);
                addActor(image);
                image.setScale(image.getScaleX() * 0.66f);
                image.setPosition(moomin.getX(Align.center), moomin.getY(Align.bottom) + 25, Align.center);
                ItemMoveAction moveAction = new ItemMoveAction(targetX, targetY);
                moveAction.setAlignment(Align.center);
                image.addAction(Actions.sequence(moveAction,
                        Actions.run(onFinish),
                        tail,
                        Actions.removeActor()));
            }
        })));
        return action;
    }

    /**
     * Replaces the Moomin with a new instance placed as in init, disposing the old one and
     * removing it and its balloon, and recentres the camera.
     */
    public void resetMoomin() {
        if(moomin != null) {
            moomin.talkBalloon.remove();
            moomin.remove();
            moomin.dispose();
        }
        moomin = new AdventureMoomin(scene);
        charaLayer.addActor(moomin);
        PositionUtil.setAnchor(moomin, Align.bottom, -110, 0);
        talkBalloonLayer.addActor(moomin.talkBalloon);
        camera.setPosition(RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2);
    }

    /**
     * Fills its parent and passes touches only to children, so empty areas don't block taps meant
     * for lower layers; getParent() must already be set when init runs.
     */
    private class SubLayer extends AbstractComponent {
        @Override
        public void init() {
            setSize(getParent().getWidth(), getParent().getHeight());
            setTouchable(Touchable.childrenOnly);
        }
    }
}
