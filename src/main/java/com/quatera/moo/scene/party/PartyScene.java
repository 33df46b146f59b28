/*
 * Builds and runs the party-quest screen on top of the farm scene: a scaled group holds the
 * background and the table of seating locations, a detail window sits at the right, and a strip of
 * candidate characters runs along the bottom. Two drag-and-drop controllers move characters, one
 * from the strip onto table locations and one between locations or off the table, and each change
 * calls PartyModel.inviteChara or releaseChara. The model was given this scene as its callback,
 * and onUpdateInvitationChara refreshes the window and the candidate statuses. init must run
 * first, because the register methods, startParty and closeButton handling all use the table,
 * window, strip and controllers it creates. In the farm scene's second tutorial the candidate list
 * shrinks to one character and a timed demo drag plays before the player can touch anything.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Payload;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Source;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Target;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.action.ItemMoveAction;
import com.quatera.moo.entity.PartyData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.party.candidate.CandidateChara;
import com.quatera.moo.scene.party.candidate.LocationOfCandidateChara;
import com.quatera.moo.scene.party.model.PartyModel;
import com.quatera.moo.scene.party.table.Location;
import com.quatera.moo.scene.party.table.PartyTable;
import com.quatera.moo.scene.party.table.SelectedChara;
import com.quatera.moo.scene.party.tutorial.TutorialComponent;
import com.quatera.moo.scene.party.window.PartyWindow;

/**
 * [パーティークエスト画面]
 */
public class PartyScene extends SceneObject implements PartyModel.Callback {
    public static final float FONT_SIZE_L = 24.0f;
    public static final float FONT_SIZE_M = 18.0f;
    public static final float CHARA_SCALE = 0.55f;
    public static final float BASE_SCALE = 1.35f;
    /**
     * Scale that base grows to in startParty, 1.1 times BASE_SCALE (1.35 × 1.1 = 1.485).
     */
    public static final float ZOOM_SCALE = 1.485f;

    /**
     * Holds the background and the table; scaled by BASE_SCALE in init, then zoomed and shifted by
     * startParty.
     */
    private final Group base = new Group();

    /**
     * Kept as two controllers so candidate drags only land on targets added through
     * registerCandidateDragTarget and table drags only on those added through
     * registerSelectedDragAndDropTarget; createPayload chooses between them with its reset flag.
     */
    private final DragAndDrop2 candidateCharaDrag = new DragAndDrop2();
    private final DragAndDrop2 selectedCharaDrag = new DragAndDrop2();

    private PartyTable table;
    private PartyWindow window;
    private TutorialComponent tutorialComponent;

    private final PartyModel model;
    private CloseButton closeButton;
    private LocationOfCandidateChara locationOfCandidate;
    private WavyBorderObject wavy;

    public final FarmScene farmScene;
    /**
     * Set by startParty and never cleared in this class, so once a party starts onBack ignores the
     * back key for the rest of the scene.
     */
    private boolean isStartParty = false;

    /**
     * True while the material-item story runs; the story's onComplete clears it again.
     */
    private boolean killBackButton;

    /**
     * Full-screen group with an empty InputListener, so while visible it takes touches meant for
     * the actors added before it; init leaves it hidden.
     */
    public final Group blockLayer = new Group();

    public PartyScene(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        this.model = new PartyModel(rootStage.gameData, this);
    }

    @Override
    protected void init(final Group contentLayer) {
        rootStage.bgmManager.play("event");

        PartyManager.displayedFirstTimeSettingOn(rootStage.gameData);
        initDragAndDrop();
        // finishLoading blocks until the PARTY atlas set is loaded, so the synchronous atlas
        // lookups below run against loaded assets.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY);
        this.rootStage.assetManager.finishLoading();

        // The scene takes its parent's size here because the wavy border below reads getWidth().
        this.setSize(this.getParent().getWidth(), this.getParent().getHeight());
        base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        base.setOrigin(Align.center);
        contentLayer.addActor(base);
        // The vertical offset is zero when GAME_HEIGHT is 768 and grows as the game height
        // shrinks.
        PositionUtil.setAnchor(base, Align.left, -256.5f, (768 - RootStage.GAME_HEIGHT) * 0.21f);
        base.setScale(BASE_SCALE);

        final TextureAtlas.AtlasRegion back = ((TextureAtlas) rootStage.assetManager.get("image/dinner_illust_back.txt")).findRegion("dinner_illust_back");
        final AtlasImage backImage = new AtlasImage(back);
        base.addActor(backImage);
        PositionUtil.setCenter(backImage, 0, 0);

        table = new PartyTable(rootStage, this);
        base.addActor(table);
        PositionUtil.setCenter(table, -115, -20);

        // In wide layout the table scales to stage height over 575 and moves down by 30% of the
        // height it lost; a stage 460 high gives scale 0.8, and a 400-high table moves by -400 ×
        // 0.2 × 0.3 = -24.
        if (farmScene.iconLayer.isWideModeLayout()) {
            final float scale = rootStage.getHeight() / 575f;
            table.setScale(scale);
            table.moveBy(0, -table.getHeight() * (1f - scale) * 0.3f);
        }

        autoDisposables.add(table);

        contentLayer.addActor(window = new PartyWindow(rootStage, this));
        // A window taller than GAME_HEIGHT - 175 is shrunk to fit; with GAME_HEIGHT 640 the limit
        // is 465, so a 500-high window gets scale 0.93 and a different anchor.
        final float workableHeight = RootStage.GAME_HEIGHT - 175;
        if (window.getHeight() > workableHeight) {
            window.setScale(workableHeight / window.getHeight());
            PositionUtil.setAnchor(window, Align.right, -90, 78);
            Logger.debug("adjusted detail window to wide display, scale = " + window.getScaleX());
        } else {
            PositionUtil.setAnchor(window, Align.right, -40, 73);
        }

        autoDisposables.add(window);

        // Before the material tutorial the stored reward items are replaced with freshly
        // calculated ones and their timestamp reset; this has to happen before
        // addRewardItemToChara below reads them.
        if (!farmScene.isTutorial_2() && PartyManager.shouldStartMaterialTutorial(rootStage)) {
            final PartyData partyData = rootStage.gameData.userData.party_data;
            partyData.rewardItem.clear();
            partyData.rewardItem = PartyLogic.calcRewardItem(rootStage.gameData);
            partyData.update_reward_item_millis = System.currentTimeMillis();
        }

        PartyManager.addRewardItemToChara(rootStage);

        // Half-transparent strip 130 high across the full width; added before the candidate strip,
        // so it draws beneath it.
        wavy = new WavyBorderObject(rootStage, getWidth(), 130f);
        wavy.setColor(1, 1, 1, 0.5f);
        contentLayer.addActor(wavy);
        PositionUtil.setAnchor(wavy, Align.bottom, 0, 0);

        final Array<Chara> candidateChara = getCandidateChara();
        contentLayer.addActor(locationOfCandidate = new LocationOfCandidateChara(rootStage, this, candidateChara));
        PositionUtil.setAnchor(locationOfCandidate, Align.bottom, 0, 0);
        autoDisposables.add(locationOfCandidate);

        contentLayer.addActor(closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        });
        closeButton.setScale(0.375f);
        PositionUtil.setAnchor(closeButton, Align.topRight,
                -5f - PositionUtil.IPhoneX.getCornerOffsetX(),
                -5f - PositionUtil.IPhoneX.getCornerOffsetY());

        // Added after the table, window and strip so that, when shown, it sits above them.
        blockLayer.setVisible(false);
        blockLayer.addListener(new InputListener());
        blockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        contentLayer.addActor(blockLayer);
        PositionUtil.setCenter(blockLayer, 0, 0);

        // The item balloon is added after blockLayer, so it stays above and usable even while the
        // blocker is visible.
        this.window.deployItemInformationBalloon(rootStage);
        contentLayer.addActor(window.balloon);
        autoDisposables.add(window.balloon);

        // The tutorial is built last because it reads the candidate from the strip and the centre
        // location from the table.
        if (farmScene.isTutorial_2()) {
            initTutorial(contentLayer);
        }

        // Started last as well, since the story hides closeButton and adds its talk layer on top
        // of everything built so far.
        if (!farmScene.isTutorial_2() && PartyManager.shouldStartMaterialTutorial(rootStage)) {
            startMaterialItemTutorial();
        }
    }

    /**
     * Plays a timed demo of one drag, with a visible input blocker covering the screen until the
     * final step. Delays add up within the sequence: at 0 s the arrow shows; at 2 s the finger and
     * all location backgrounds appear; at 3.5 s the large character and finger fly from the
     * candidate to the centre location; at 5.5 s the character is seated and invited; at 7.5 s it
     * is removed and released again, the candidate reappears with the story arrow, and the blocker
     * hides.
     */
    private void initTutorial(final Group contentLayer) {
        final Group tutorialBlockLayer = new Group();
        tutorialBlockLayer.setVisible(true);
        tutorialBlockLayer.addListener(new InputListener());
        tutorialBlockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        contentLayer.addActor(tutorialBlockLayer);
        PositionUtil.setCenter(tutorialBlockLayer, 0, 0);

        closeButton.setVisible(false);
        final CandidateChara sniff = locationOfCandidate.getSniff();
        // localToStageCoordinates writes into the vector itself, so charaOrigin becomes a stage
        // point just below the candidate's horizontal middle.
        final Vector2 charaOrigin = new Vector2(sniff.getWidth() / 2, -15f);
        sniff.localToStageCoordinates(charaOrigin);

        final Location center = table.getCenterLocation();
        final Vector2 landingPosition = new Vector2(center.getWidth() / 2, 0f);
        center.localToStageCoordinates(landingPosition);

        tutorialComponent = new TutorialComponent(rootStage, this);
        autoDisposables.add(tutorialComponent);
        contentLayer.addActor(tutorialComponent);
        tutorialComponent.setPosition(charaOrigin.x + 19.25f, charaOrigin.y, Align.bottom);

        final Group charaAndFinger = tutorialComponent.getCharaAndFinger();
        // The same Chara that getCandidateChara returns as the only tutorial candidate.
        final Chara sniffData = CharaHolder.INSTANCE.findById(4);

        // Hidden so the animated copy in charaAndFinger stands in for it during the demo.
        sniff.setVisible(false);

        final SequenceAction start =
                Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                tutorialComponent.showTutorialArrow();
                            }
                        }),
                        Actions.delay(2f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                tutorialComponent.hideTutorialArrow();
                                tutorialComponent.showFinger();
                                table.showLocationBackground();
                            }
                        })),
                        Actions.delay(1.5f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                tutorialComponent.displayLargeChara();
                                final ItemMoveAction moveItem = new ItemMoveAction(
                                        landingPosition.x,
                                        landingPosition.y
                                );
                                moveItem.setAlignment(Align.bottom);
                                charaAndFinger.addAction(moveItem);
                                contentLayer.addActor(charaAndFinger);
                                charaAndFinger.setPosition(charaOrigin.x + 19.25f, charaOrigin.y, Align.bottom);
                            }
                        })),
                        Actions.delay(2f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                center.deployChara(sniffData);
                                tutorialComponent.remove();
                                charaAndFinger.remove();
                                table.hideLocationBackground();
                                // Invited through the model like a real drop, so the window and
                                // strip refresh through the callback.
                                model.inviteChara(sniffData);
                            }
                        })),
                        Actions.delay(2f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                center.removeChara();
                                final Group adjustGroup = new Group();
                                adjustGroup.setScale(1.8181818f);
                                sniff.setVisible(true);
                                sniff.addActor(adjustGroup);
                                PositionUtil.setAnchor(adjustGroup, Align.bottom, 0, 0);
                                farmScene.storyManager.addArrow(adjustGroup);
                                farmScene.storyManager.currentArrow.setPosition(adjustGroup.getWidth() / 2, 154.8f, Align.bottom);
                                // Undoes the invite made at the 5.5 s step, so the model again
                                // matches the now empty centre location.
                                model.releaseChara(sniffData);

                                tutorialBlockLayer.setVisible(false);
                            }
                        }))
                );
        contentLayer.addAction(start);
    }

    /**
     * In the tutorial the list holds only the one demo character; otherwise it holds, in findAll
     * order, every character that is neither a base character nor of FRIEND status, and it is
     * empty if all are filtered out.
     */
    private Array<Chara> getCandidateChara() {
        if (farmScene.isTutorial_2()) {
            final Chara sniff = CharaHolder.INSTANCE.findById(4);
            return new Array<>(
                    Array.with(sniff)
            );
        } else {
            final Array<Chara> charaList = new Array<>();
            for (final Chara data : CharaHolder.INSTANCE.findAll()) {
                if (PartyLogic.isBaseChara(data)) {
                    continue;
                }

                final CollectionManager.CharaStatus status = CollectionManager.getCharaStatus(
                        rootStage.gameData, data.id);
                if (status == CollectionManager.CharaStatus.FRIEND) {
                    continue;
                }

                charaList.add(data);
            }

            return charaList;
        }
    }

    @Override
    protected void dispose() {
        // Releases the atlas set that init loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY);
    }

    @Override
    public void closeScene() {
        // シーンを閉じる前にキャンセル処理
        candidateCharaDrag.cancelDrag();
        selectedCharaDrag.cancelDrag();

        farmScene.playFarmBgm(rootStage.gameData);
        super.closeScene();
    }

    /**
     * Hides every control and plays the party animation. isStartParty blocks onBack from here on,
     * and both drag controllers are cleared before anything is hidden.
     */
    public void startParty() {
        isStartParty = true;

        candidateCharaDrag.clear();
        selectedCharaDrag.clear();

        if (farmScene.isTutorial_2()) {
            farmScene.storyManager.next();
        }

        closeButton.setVisible(false);
        window.setVisible(false);
        locationOfCandidate.setVisible(false);
        wavy.setVisible(false);
        table.hideCharaState();
        farmScene.mainStatus.setVisible(false);

        // After the table's item jump calls back: wait 1 s, zoom base from BASE_SCALE to
        // ZOOM_SCALE while moving it by (143, -50) over 2 s, wait 1 s, swap the items for a spark
        // effect, wait 1 s, then add the HeartUpEffect for the seated characters, about 5 s in
        // total.
        table.jumpItem(new Runnable() {
            @Override
            public void run() {
                final SequenceAction action = Actions.sequence(
                        Actions.delay(1.0f),
                        Actions.parallel(
                                Actions.scaleTo(ZOOM_SCALE, ZOOM_SCALE, 2.0f, Interpolation.pow3Out),
                                Actions.moveBy(143f, -50f, 2.0f, Interpolation.pow3Out)
                        ),
                        Actions.delay(1.0f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                table.hideKirakiraEffect();
                                table.sparkEffect();
                                table.hideItems();
                            }
                        }),
                        Actions.delay(1.0f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                contentLayer.addActor(new HeartUpEffect(table.getSelectedCharas(), PartyScene.this));
                            }
                        })
                );

                base.addAction(action);
            }
        });
    }

    @Override
    protected void onBack() {
        // Back is ignored during the tutorial story, after startParty and during the material
        // story; only otherwise does the default handling run.
        if (farmScene.isTutorial_2()) {
            // ストーリー進行中
            return;
        }

        // パーティークエスト実行中
        if (isStartParty) {
            return;
        }

        if (killBackButton) {
            return;
        }

        super.onBack();
    }

    public PartyModel getModel() {
        return this.model;
    }

    /**
     * Model callback after the invitations change: the window and each candidate's status are
     * redrawn from the model.
     */
    @Override
    public void onUpdateInvitationChara() {
        window.update();
        locationOfCandidate.updateCharaStatus();
    }

    /**
     * On dragStart the candidate's balloon and image are hidden and its scale reset to 1, so only
     * the payload's drag actor shows; dragStop always restores the image, whatever the drop did,
     * because seating is done by the target's drop.
     */
    public void registerCandidateDragSource(final CandidateChara chara) {
        candidateCharaDrag.addSource(new Source(chara) {
            @Override
            public Payload dragStart(InputEvent event, float x, float y, int pointer) {
                if (farmScene.isTutorial_2()) {
                    farmScene.storyManager.currentArrow.setVisible(false);
                }
                chara.balloon.setVisible(false);
                chara.setScale(1.0f);
                chara.hideCharaImage();
                return createPayload(chara.chara, false, true);
            }

            @Override
            public void dragStop(InputEvent event, float x, float y, int pointer, Payload payload, Target target) {
                if (farmScene.isTutorial_2()) {
                    farmScene.storyManager.currentArrow.setVisible(true);
                }
                table.hideLocationBackground();
                chara.showCharaImage();
                chara.status.showEventIconIfEventTarget();
            }
        });

        candidateCharaDrag.setDragActorPosition(chara.getWidth(), -chara.getHeight());
    }

    /**
     * Hovering over a location brightens its background and returns true, so every payload is
     * accepted; reset dims it again, and drop checks both actor types before seating through
     * dropChara.
     */
    public void registerCandidateDragTarget(final Location target) {
        candidateCharaDrag.addTarget(new Target(target) {
            @Override
            public boolean drag(Source source, Payload payload, float x, float y, int pointer) {
                target.brightBackground();
                return true;
            }

            @Override
            public void reset(Source source, Payload payload) {
                target.normalBackground();
            }

            @Override
            public void drop(Source source, Payload payload, float x, float y, int pointer) {
                if (!(getActor() instanceof Location)) {
                    return;
                }

                if (!(source.getActor() instanceof CandidateChara)) {
                    return;
                }

                if (farmScene.isTutorial_2()) {
                    window.setTutorialArrow();
                }

                final Location location = (Location) getActor();
                final CandidateChara candidateChara = (CandidateChara) source.getActor();
                dropChara(location, candidateChara);
            }
        });
    }

    /**
     * Returning null from dragStart refuses the drag, which happens in the tutorial, for a
     * non-Location actor or for an empty seat; otherwise the seat's character is hidden and a
     * payload with the same flip is dragged.
     */
    public void registerSelectedDragAndDropSource(final Location location) {
        selectedCharaDrag.addSource(new Source(location) {
            @Override
            public Payload dragStart(InputEvent event, float x, float y, int pointer) {
                if (farmScene.isTutorial_2()) {
                    return null;
                }

                if (!(getActor() instanceof Location)) {
                    return null;
                }

                final Location deployed = (Location) getActor();
                if (deployed.isEmpty()) {
                    return null;
                }

                rootStage.seManager.play("se/hold.wav");
                table.showLocationBackground();
                deployed.setLocationVisible(false);
                return createPayload(deployed.getDeployedCharaData(), deployed.isFlip(), false);
            }

            @Override
            public void dragStop(InputEvent event, float x, float y, int pointer, Payload payload, Target target) {
                table.hideLocationBackground();
                final Location location = (Location) getActor();
                location.setLocationVisible(true);

                if (!(getActor() instanceof Location)) {
                    return;
                }

                // A null target means the character was dropped outside every registered location,
                // so it is released and its seat emptied; on a real target the drop has already
                // moved or swapped it and nothing more happens here.
                if (target == null && !location.isEmpty()) {
                    // リリースSE
                    rootStage.seManager.play("se/dialog2.wav");
                    model.releaseChara(location.getDeployedCharaData());
                    location.removeChara();
                }
            }
        });
    }

    /**
     * Moves a seated character onto another seat, or swaps two seated characters. The model is
     * never called, because the set of invited characters stays the same; dropping onto the same
     * seat or dragging from an empty one does nothing.
     */
    public void registerSelectedDragAndDropTarget(final Location target) {
        selectedCharaDrag.addTarget(new Target(target) {
            @Override
            public boolean drag(Source source, Payload payload, float x, float y, int pointer) {
                target.brightBackground();
                return true;
            }

            @Override
            public void reset(Source source, Payload payload) {
                target.normalBackground();
            }

            @Override
            public void drop(Source source, Payload payload, float x, float y, int pointer) {
                if (!(getActor() instanceof Location)) {
                    return;
                }

                if (!(source.getActor() instanceof Location)) {
                    return;
                }

                final Location sourceLocation = (Location) source.getActor();
                if (sourceLocation.isEmpty()) {
                    return;
                }

                final Location targetLocation = (Location) getActor();

                if (targetLocation == sourceLocation) {
                    return;
                }

                rootStage.seManager.play("se/hold.wav");
                if (targetLocation.isEmpty()) {
                    // 交換先が空の場合
                    targetLocation.redeployChara(sourceLocation.getDeployedChara());
                    sourceLocation.removeChara();
                } else {
                    // 交換先が空でない場合
                    final SelectedChara deployed = targetLocation.getDeployedChara();
                    targetLocation.removeChara();
                    targetLocation.redeployChara(sourceLocation.getDeployedChara());
                    sourceLocation.removeChara();
                    sourceLocation.redeployChara(deployed);
                }
            }
        });
    }

    /**
     * Builds a drag actor scaled by 0.7425, numerically CHARA_SCALE × BASE_SCALE (0.55 × 1.35),
     * and sets the chosen controller's drag-actor offset from the standing region's offset and
     * height. For an image 200 high with region offsetY 20 and region height 160, y = 148.5 -
     * 14.85 - 59.4 - 200 = -125.75, and x is half the image width.
     */
    private Payload createPayload(Chara chara, boolean isFlip, boolean reset) {
        final Payload payload = new Payload();
        final TextureAtlas.AtlasRegion region = PartyUtil.getRegionStandingChara(rootStage, chara);
        final CharaImage image = new CharaImage(rootStage.assetManager, chara, 8);
        image.setFlip(isFlip);
        image.setOrigin(Align.top);
        image.setScale(0.7425f);
        payload.setDragActor(image);

        final DragAndDrop2 drag;
        if (reset) {
            drag = candidateCharaDrag;
        } else {
            drag = selectedCharaDrag;
        }

        final float scale = image.getScaleX();
        final float x = image.getWidth() / 2;
        final float y = image.getHeight() * scale - region.offsetY * scale - region.getRegionHeight() * scale / 2 - image.getHeight();
        drag.setDragActorPosition(x, y);

        return payload;
    }

    private void dropChara(final Location location, final CandidateChara candidate) {
        // 配置済みの場合は解放
        if (!location.isEmpty()) {
            model.releaseChara(location.getDeployedCharaData());
            location.removeChara();
        }

        model.inviteChara(candidate.chara);
        location.deployChara(candidate.chara);
        rootStage.seManager.play("se/hold.wav");
    }

    private void initDragAndDrop() {
        // A drag starts only once the pointer leaves the tap square: 50 for candidates, 0 for
        // table seats, which start dragging at once. keepWithinStage false lets the drag actor
        // leave the stage bounds.
        candidateCharaDrag.setTapSquareSize(50);
        candidateCharaDrag.getDragActor();
        candidateCharaDrag.setKeepWithinStage(false);
        candidateCharaDrag.setTouchOffset(0, 0);

        selectedCharaDrag.setTapSquareSize(0);
        selectedCharaDrag.setKeepWithinStage(false);
        selectedCharaDrag.setTouchOffset(0, 0);
    }

    /**
     * Lets child components hand their disposables to this scene's autoDisposables list.
     */
    public void addAutoDisposables(final Disposable object) {
        autoDisposables.add(object);
    }

    public void showLocationBackground() {
        table.showLocationBackground();
    }

    public void hideLocationBackground() {
        table.hideLocationBackground();
    }

    /**
     * Runs story 29 over the party screen with back handling off and the close button hidden.
     * Script targets 5 and 100 store that step as the story's progress and then advance; any other
     * target does nothing here. onComplete restores back handling and the close button and stops
     * the party button blinking.
     */
    private void startMaterialItemTutorial() {
        killBackButton = true;
        closeButton.setVisible(false);

        final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
        contentLayer.addActor(storyTalkLayer);

        farmScene.storyManager.start(storyTalkLayer, 29, new StoryManager.ScriptListener() {
            @Override
            public void init() {
                Logger.debug("storyId=" + 29 + " story init");
            }

            @Override
            public void onProgram(StoryScript script) {
                switch (script.target_id) {
                    case 5:
                        script5();
                        break;
                    case 100:
                        script100();
                        break;
                }
            }

            private void script5() {
                UserDataManager.setStoryProgress(rootStage.gameData, 29,
                        5);
                farmScene.storyManager.nextAction();
            }

            private void script100() {
                UserDataManager.setStoryProgress(rootStage.gameData, 29,
                        100);
                farmScene.storyManager.nextAction();
            }

            @Override
            public void onComplete() {
                killBackButton = false;
                closeButton.setVisible(true);
                farmScene.iconLayer.farmIconLayer.partyButton.setBlink(false);
                Logger.debug("storyId=" + 29 + " story complete");
            }

        });

    }
}
