/*
 * Runs the travel screen shown over the farm: the player taps one of the destination actors along
 * the bottom strip, confirms in the detail window, and the team walks off screen before a chain of
 * follow-up scenes plays out (meet, item or result, then an event, collection or Groke scene). The
 * constructor builds the model, team actors, window, select button and destinations, and init then
 * places them on the stage. The character-select button switches between destination-select and
 * character-select modes by sliding the two bottom groups past each other. The killBackButton flag
 * and the root block layer keep back presses and taps out during those transitions. When a trip
 * ends, the result scenes either close this scene or call showAsBeforeTravel to reset it for
 * another trip.
 */
package com.quatera.moo.scene.travel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;
import static com.quatera.moo.framework.RootStage.GAME_HEIGHT;
import static com.quatera.moo.framework.RootStage.GAME_WIDTH;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.groke.cargo.model.CargoCreateRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.grokeevent.ShipForGrokeScene;
import com.quatera.moo.scene.travel.layout.TravelCharacter;
import com.quatera.moo.scene.travel.layout.TravelCharacterSelectButton;
import com.quatera.moo.scene.travel.layout.TravelCharacterSelectGroup;
import com.quatera.moo.scene.travel.layout.TravelDestination;
import com.quatera.moo.scene.travel.layout.TravelWindow;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelDragManager;
import com.quatera.moo.scene.travel.logic.TravelReward;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;
import com.quatera.moo.scene.travel.model.TravelDestinationModel;
import com.quatera.moo.scene.travel.model.TravelItemModel;
import com.quatera.moo.scene.travel.model.TravelMeetModel;
import com.quatera.moo.scene.travel.model.TravelModel;

public class TravelScene extends SceneObject {
    /**
     * Height of the bottom strip that holds the destinations or the character picker; each mode
     * switch slides a group down or up by exactly this amount.
     */
    private static final int BOTTOM_HEIGHT = 160;
    /**
     * Vertical distance the select button rises in character-select mode on the wide layout, and
     * drops back in destination-select mode.
     */
    private static final int CHARA_SELECT_BUTTON_MOVE_AMOUNT_Y_FOR_WIDE = 40;

    private final TravelModel model;
    private final FarmScene farmScene;
    /**
     * Destination actors in model order, so a destination model's index is also its position here;
     * onTapDestination and onCancel rely on this.
     */
    private final Array<TravelDestination> destinations = new Array<>(true, 6, TravelDestination.class);
    private final Group iconLayer = new Group();
    /**
     * Walking actors for model.team, in the same order; index 0 stands furthest right after the
     * walk-in, and the last entry stands furthest left.
     */
    private final Array<TravelCharacter> team = new Array<>(true, 3, TravelCharacter.class);
    /**
     * Full-screen actor with no visible content; onExecute gives it a tap listener to skip the
     * walk-off, and later steps clear that listener.
     */
    private final Actor touchArea = new Actor();
    public final boolean isWideLayout;

    private final TravelCharacterSelectGroup charaSelectGroup;
    private final TravelDragManager dragManger;
    private final TravelCharacterSelectButton charaSelectButton;
    private final Group dstGroup;
    private final TravelWindow window;
    private CloseButton closeButton;
    /**
     * While true, onBack does nothing. It is set while a mode switch, a trip or the material
     * tutorial is running, and cleared when each of them finishes.
     */
    private boolean killBackButton;

    public TravelScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        isWideLayout = farmScene.iconLayer.isWideModeLayout();

        // The travel atlas is loaded here and unloaded in dispose, so the two calls must stay
        // paired.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.TRAVEL);

        model = new TravelModel(rootStage.gameData, farmScene.isTutorial(), rootStage.environment
                .getTimeZone());
        // At this point the destinations list is still empty, so only the model's reward-video
        // flag is updated.
        updateAvailabilityOfRewardVideoForReloadDestination();

        charaSelectGroup = new TravelCharacterSelectGroup(rootStage, model);
        // Stays hidden until toCharacterSelectMode makes it visible and slides it up.
        charaSelectGroup.setVisible(false);
        for (TravelCharacterModel charaModel : model.team) {
            // Team actors start flipped and walking, and they ignore touches until
            // character-select mode turns touch on for dragging.
            TravelCharacter chara = new TravelCharacter(rootStage, charaModel);
            chara.setFlip(true);
            chara.startWalking();
            chara.setTouchable(Touchable.disabled);
            if (isWideLayout) {
                chara.setScale(chara.getScaleX() * 0.9f);
            }
            team.add(chara);
        }

        // The drag manager gets both the team actors and the picker's actors, so it can move
        // characters between the team and the pool; setup and clear are called on each mode
        // switch.
        dragManger = new TravelDragManager(team, charaSelectGroup.getCharacters(), rootStage);

        dstGroup = new Group();
        dstGroup.setSize(RootStage.GAME_WIDTH, BOTTOM_HEIGHT);
        final WavyBorderObject border = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 130);
        border.setColor(1, 1, 1, 0.66f);
        dstGroup.addActor(border);

        // Blocks until the queued assets are loaded, so the window and destination actors built
        // below can use them.
        rootStage.assetManager.finishLoading();
        window = new TravelWindow(rootStage, farmScene, model.window) {
            @Override
            public void onCancel(int index) {
                showCancelDialog(TravelScene.this, TravelScene.this.destinations.get(index));
            }

            @Override
            public void onExecute() {
                super.onExecute();
                // Passes on the index the window currently has selected; onExecute uses it to
                // build the reward scenes for that destination.
                TravelScene.this.onExecute(TravelScene.this.model.window.getIndex());
            }

            @Override
            public void onClickLetterButton() {
                super.onClickLetterButton();
                new TravelLetterScene(rootStage, farmScene, TravelScene.this.model.window.letter).showScene(TravelScene.this);
            }
        };
        autoDisposables.add(window);

        charaSelectButton = new TravelCharacterSelectButton(rootStage) {
            @Override
            public void toCharacterSelectMode(Runnable onComplete) {
                super.toCharacterSelectMode(onComplete);
                // The button's own animation runs first, and then this scene swaps the bottom
                // groups; onComplete is passed along so it runs in the middle of the swap.
                TravelScene.this.toCharacterSelectMode(onComplete);
            }

            @Override
            public void toDestinationSelectMode(Runnable onComplete) {
                super.toDestinationSelectMode(onComplete);
                TravelScene.this.toDestinationSelectMode(onComplete);
            }
        };
        autoDisposables.add(charaSelectButton);

        int size = model.destinations.size;
        for (int i = 0; i < size; i++) {
            final TravelDestinationModel dstModel = model.destinations.get(i);
            final TravelDestination dst = new TravelDestination(rootStage, farmScene, this, dstModel) {
                @Override
                public void onTap() {
                    // Taps are ignored until the window reports it is ready, so a tap cannot
                    // change the selection during the window's own transitions.
                    if (!TravelScene.this.window.isReady()) {
                        return;
                    }
                    super.onTap();
                    onTapDestination(dstModel);
                }
            };
            autoDisposables.add(dst);
            destinations.add(dst);
            // Destinations shrink to 95% and their gap narrows from 7 to 2 when RootStage's device
            // flag is set.
            dst.setScale(dst.getScaleX() * (RootStage.isIPhoneX ? 0.95f : 1f));
            dstGroup.addActor(dst);
            // Horizontal offset keeps the row centred. With 5 destinations 100 wide and a gap of
            // 7, the term (i - 2) * 107 gives -214, -107, 0, 107, 214 and the second term is zero.
            // With an even count, size % 2 - 1 is -1, so the whole row shifts right by half a
            // width.
            PositionUtil.setAnchor(dst, Align.bottom,
                    (i - size / 2) * (dst.getWidth() + (RootStage.isIPhoneX ? 2 : 7))
                            - dst.getWidth() * ((size % 2) - 1) / 2, 10);
        }

        // The farm tutorial hides every control except the first destination, points the story
        // arrow at it and advances the story script.
        if (farmScene.isTutorial()) {
            window.cancelButton.setVisible(false);
            window.letter.setVisible(false);
            charaSelectButton.setVisible(false);
            farmScene.storyManager.addArrow(destinations.first());
            PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.center, 0, 100);
            farmScene.storyManager.nextAction();
        }

        // Every 2 seconds the reward-video availability and the reload icons on the destinations
        // are refreshed; the action is owned by this scene, so it stops along with it.
        addAction(forever(delay(2, run(new Runnable() {
            @Override
            public void run() {
                updateAvailabilityOfRewardVideoForReloadDestination();
            }
        }))));

    }

    void updateAvailabilityOfRewardVideoForReloadDestination() {
        Logger.debug("call setMainUIThreadRunnable TravelScene");
        // The model flag is set inside a runnable handed to the environment's main UI thread, and
        // each destination then redraws its reload-required item icon.
        rootStage.environment
                .setMainUIThreadRunnable(new Runnable() {
                    @Override
                    public void run() {
                        model.setAvailabilityOfRewardVideoForReloadDestination(CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST.isAvailable(rootStage));
                    }
                });

        final Array<TravelDestination> destinations = TravelScene.this.destinations;
        if (destinations != null) {
            for (TravelDestination dst : destinations) {
                if (dst == null) {
                    continue;
                }
                dst.updateReloadRequiredItemIcon();
            }
        }
    }

    @Override
    protected void init(Group root) {
        // Background is scaled from its bottom-left corner, first to fill the width. For example,
        // a 500-wide image on a 1000-wide scene gets scale 2; if 2 × its height is still below
        // GAME_HEIGHT, the height ratio is used instead so it fills vertically.
        final TextureAtlas atlas = rootStage.assetManager.get("image/travel_illust_back0.txt", TextureAtlas.class);
        final AtlasImage back = new AtlasImage(atlas.findRegion("travel_illust_back0"));
        root.addActor(back);
        {
            // 縦に稼働する端末については設定画像をストレッチ
            float scale = getWidth() / back.getWidth();
            back.setScale(back.getHeight() * scale < RootStage.GAME_HEIGHT ? getHeight() / back.getHeight() : scale);
            back.setOrigin(Align.bottomLeft);
        }

        // Added right above the background, so it sits under the characters, window and icons and
        // only catches taps that reach the empty scene.
        touchArea.setSize(getWidth(), getHeight());
        root.addActor(touchArea);

        for (int i = 0; i < team.size; i++) {
            final TravelCharacter chara = team.get(i);
            root.addActor(chara);
            // Start x is -100, -250 and -400 for indexes 0 to 2; the 450 move brings them to 350,
            // 200 and 50. Only after that walk does the select button's touch area become
            // touchable, so the mode cannot change mid-walk.
            chara.setPosition(300 - i * 150 - 400, 188);
            if (isWideLayout) {
                chara.moveBy(PositionUtil.IPhoneX.getSensorHousingOffset() + 30, -12.5f);
            }
            chara.addAction(sequence(
                    Actions.moveBy(450, 0, 2.6f, Interpolation.fade),
                    Actions.addAction(touchable(Touchable.enabled), charaSelectButton.touchArea)));
        }

        root.addActor(window);
        //WideModeのダイアログはデフォルトサイズよりも大きくなる可能性があるので対策
        if (window.getHeight() > (GAME_HEIGHT - 150)) {
            final float height = GAME_HEIGHT - 150;
            final float scale = height / window.getHeight();
            window.setScale(scale);
            Logger.debug("adjusted detail window to wide display, scale = " + window.getScaleX());
        }
        PositionUtil.setCenter(window, 240, 58);

        root.addActor(charaSelectGroup);
        // Starts one strip height below its resting place, hidden; the mode switches reset both
        // groups' positions before they animate.
        charaSelectGroup.setPosition(0, -BOTTOM_HEIGHT);

        root.addActor(dstGroup);

        iconLayer.setSize(getWidth(), getHeight());
        // childrenOnly lets taps on empty parts of this full-screen layer fall through to the
        // scene below.
        iconLayer.setTouchable(Touchable.childrenOnly);
        root.addActor(iconLayer);

        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeTravel();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        iconLayer.addActor(closeButton);
        {
            // Inset 5 from the top-right corner plus the corner offsets from PositionUtil.IPhoneX.
            final float ofsX = -5f - PositionUtil.IPhoneX.getCornerOffsetX();
            final float ofsY = -5f - PositionUtil.IPhoneX.getCornerOffsetY();
            PositionUtil.setAnchor(closeButton, Align.topRight, ofsX, ofsY);
        }
        // The close button stays hidden in both tutorials; the material tutorial shows it again in
        // its onComplete.
        if (farmScene.isTutorial() || TravelDataManager.shouldStartMaterialTutorial(rootStage.gameData)) {
            closeButton.setVisible(false);
        }


        iconLayer.addActor(charaSelectButton);
        charaSelectButton.setDefaultScale(1.5f);
        // The touch area is scaled a little beyond the button's default 1.5 scale, so taps near
        // the button's edge still count.
        charaSelectButton.touchArea.setScale(1.5749999f);
        PositionUtil.setCenter(charaSelectButton.touchArea, 0, 0);

        if (isWideLayout) {
            charaSelectButton.setScale(charaSelectButton.getScaleX() * 0.7f);
            // The icon layer is moved to dstGroup's z position, which puts dstGroup above it;
            // dstGroup then passes taps on its empty area through to the icons underneath.
            iconLayer.setZIndex(dstGroup.getZIndex());
            dstGroup.setTouchable(Touchable.childrenOnly);
            PositionUtil.setAnchor(charaSelectButton, Align.bottomLeft, 70f, 140f);
        } else {
            // Anchored from the top-left at x = 103 + width / 8 and y = -73 - height / 8; an 80 ×
            // 80 button lands at 113, -83.
            PositionUtil.setAnchor(charaSelectButton, Align.topLeft,
                    (103f + charaSelectButton.getWidth() * 0.5f / 4f), -73f - charaSelectButton.getHeight() * 0.5f / 4f);
        }

        iconLayer.addActor(window.balloon);

        // Replaced by the farm music in closeScene.
        rootStage.bgmManager.play("event");

        // The material tutorial runs only outside the farm tutorial, so the two never overlap.
        if (!farmScene.isTutorial() && TravelDataManager.shouldStartMaterialTutorial(rootStage.gameData)) {
            startMaterialItemTutorial();
        }
    }

    private void closeTravel() {
        // Leaving character-select mode through close or back reverts the team to the copy saved
        // by saveTeam when destination mode was entered, then clicks the button to animate back to
        // destination mode instead of closing.
        if (charaSelectButton.isSelecting()) {
            model.restoreTeam();
            charaSelectButton.onClick();
        } else {
            closeScene();
        }
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TRAVEL);
        // Clears the destination models and the pending actions on the two bottom groups, along
        // with unloading the travel atlas loaded in the constructor.
        model.destinations.clear();
        dstGroup.clearActions();
        charaSelectGroup.clearActions();
    }

    @Override
    protected void onBack() {
        // Back is ignored in the farm tutorial and while killBackButton is set; otherwise it goes
        // through closeTravel, the same path as the close button.
        if (farmScene.isTutorial()) {
            return;
        }
        if (killBackButton) {
            return;
        }
        closeTravel();
    }

    @Override
    public void closeScene() {
        super.closeScene();
        // Restores the farm music that init replaced with the event track.
        farmScene.playFarmBgm(rootStage.gameData);
    }

    /**
     * The block layer and killBackButton stay on until the picker has finished sliding in. The
     * window fades and stops taking touches, since the team cannot travel while being edited.
     */
    private void toCharacterSelectMode(final Runnable onComplete) {
        killBackButton = true;
        rootStage.blockLayer.setVisible(true);
        window.setTouchable(Touchable.disabled);
        // Positions are reset first, so the slides below always end with dstGroup one strip below
        // the screen and hidden, and the picker at rest.
        dstGroup.setPosition(0, 0);
        charaSelectGroup.setPosition(0, -BOTTOM_HEIGHT);

        // Each entry is an Actions.addAction, which hands its animation to its target and finishes
        // at once, so the outer sequence starts all of these animations in the same frame and they
        // run in parallel.
        final Array<Action> actions = new Array<>(true, 8, Action.class);
        actions.add(Actions.addAction(fadeOut(0.4f, Interpolation.pow2), window));
        // Nested order: dstGroup slides down and hides, onComplete runs, and only then the picker
        // shows and slides up, sets up dragging, hides the block layer and re-enables back.
        actions.add(Actions.addAction(sequence(
                Actions.moveBy(0, -BOTTOM_HEIGHT, 0.6f, Interpolation.fade),
                visible(false),
                run(onComplete),
                Actions.addAction(sequence(
                        visible(true),
                        Actions.moveBy(0, BOTTOM_HEIGHT, 0.6f, Interpolation.fade),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                dragManger.setup();
                            }
                        }),
                        Actions.addAction(visible(false), rootStage.blockLayer),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                killBackButton = false;
                            }
                        })
                ), charaSelectGroup)
        ), dstGroup));
        for (int i = 0; i < team.size; i++) {
            final TravelCharacter chara = team.get(i);
            chara.setTouchable(Touchable.enabled);
            chara.startStanding();
            // Characters slide right by 350, 250 and 150, moving from 350, 200, 50 to 700, 450,
            // 200 so they spread out for dragging; the reverse move in toDestinationSelectMode
            // returns them.
            actions.add(Actions.addAction(Actions.moveBy(350 - i * 100, 0, 0.6f, Interpolation.fade), chara));
        }
        if (isWideLayout) {
            actions.add(
                    Actions.addAction(delay(0.6f, Actions.moveBy(0, CHARA_SELECT_BUTTON_MOVE_AMOUNT_Y_FOR_WIDE, 0.65f, Interpolation.fade)), charaSelectButton)
            );
        }
        addAction(sequence(actions.toArray()));
    }

    private void toDestinationSelectMode(final Runnable onComplete) {
        // Stores the edited team so closeTravel can restore it if the player later leaves
        // character-select mode without confirming.
        model.saveTeam();

        killBackButton = true;
        rootStage.blockLayer.setVisible(true);

        // Dragging is torn down before the characters become untouchable again and walk back.
        dragManger.clear();
        window.setTouchable(Touchable.enabled);

        dstGroup.setPosition(0, -BOTTOM_HEIGHT);
        charaSelectGroup.setPosition(0, 0);

        final Array<Action> actions = new Array<>(true, 8, Action.class);
        for (int i = 0; i < team.size; i++) {
            final TravelCharacter chara = team.get(i);
            chara.setTouchable(Touchable.disabled);
            // Each character walks back by the same amount it moved out and starts walking again
            // once in place.
            actions.add(Actions.addAction(sequence(
                    Actions.moveBy(-(350 - i * 100), 0, 0.6f, Interpolation.fade),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            chara.startWalking();
                        }
                    })), chara));
        }
        // The picker slides down and hides, onComplete runs, the window fades back in and dstGroup
        // slides up; the block layer is hidden at the end of dstGroup's slide, and back is
        // re-enabled as the picker's last step.
        actions.add(Actions.addAction(sequence(
                Actions.moveBy(0, -BOTTOM_HEIGHT, 0.6f, Interpolation.fade),
                visible(false),
                run(onComplete),
                Actions.addAction(fadeIn(0.4f, Interpolation.pow2), window),
                Actions.addAction(sequence(
                        visible(true),
                        Actions.moveBy(0, BOTTOM_HEIGHT, 0.6f, Interpolation.fade),
                        Actions.addAction(visible(false), rootStage.blockLayer)
                ), dstGroup),
                run(new Runnable() {
                    @Override
                    public void run() {
                        killBackButton = false;
                    }
                })),
                charaSelectGroup));
        if (isWideLayout) {
            actions.add(
                    Actions.addAction(Actions.moveBy(0, -CHARA_SELECT_BUTTON_MOVE_AMOUNT_Y_FOR_WIDE, 0.65f, Interpolation.fade), charaSelectButton)
            );
        }
        addAction(sequence(
                actions.toArray()
        ));
    }

    private void onExecute(final int destinationIndex) {
        // Back stays disabled until showAsBeforeTravel or a scene close; all overlays are hidden,
        // so only the walking team remains.
        killBackButton = true;
        farmScene.mainStatus.setVisible(false);
        iconLayer.setVisible(false);
        dstGroup.setVisible(false);
        window.setVisible(false);

        for (final TravelCharacter chara : team) {
            // Moving GAME_WIDTH + 1 pushes every actor past the right edge from any starting x
            // that is at least -1.
            chara.addAction(Actions.moveBy(GAME_WIDTH + 1, 0, 6, Interpolation.fade));
        }
        // The last team member starts furthest left, so it is the last to leave the screen; this
        // needs at least one team member.
        final TravelCharacter lastChara = team.get(team.size - 1);
        // Checked every frame. Once the last character is past GAME_WIDTH its actions are cleared,
        // which stops this check as well, so showNextScene runs only once from here.
        final RepeatAction showNextSceneAction = forever(run(new Runnable() {
            @Override
            public void run() {
                if (lastChara.getX() >= GAME_WIDTH) {
                    Logger.debug("Go next scene");
                    lastChara.clearActions();
                    showNextScene(destinationIndex);
                }
            }
        }));
        lastChara.addAction(showNextSceneAction);
        // Any listener left from an earlier trip is removed before the skip listener is added, so
        // one tap cannot start two follow-up scenes.
        touchArea.clearListeners();
        touchArea.setSize(getWidth(), getHeight());
        final ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer may skip. The polling action is removed before the edge
                // check, so a skip and the automatic advance cannot both call showNextScene.
                if (event.getPointer() > 0) {
                    return;
                }
                lastChara.removeAction(showNextSceneAction);
                if (lastChara.getX() >= GAME_WIDTH) {
                    return;
                }
                showNextScene(destinationIndex);
            }
        };
        touchArea.addListener(clickListener);


    }

    private void showNextScene(final int destinationIndex) {
        for (final TravelCharacter chara : team) {
            chara.setVisible(false);
            chara.clearActions();
        }

        // The tutorial uses a fixed reward from the model. A meet takes precedence over chance
        // items, and a plain result screen is shown only when neither is present.
        final TravelReward reward = farmScene.isTutorial() ? model.createTutorialReward() : model.determineReward();
        if (reward.meet != null) {
            createMeetScene(model.createMeetModel(destinationIndex, reward), destinationIndex, reward).showScene(this);
        } else if (reward.hasChanceItem()) {
            createItemScene(model.createItemModel(destinationIndex, reward), destinationIndex, reward).showScene(this);
        } else {
            new TravelResultScene(rootStage, farmScene, destinationIndex, reward) {
                @Override
                public void onCloseAnimation() {
                    super.onCloseAnimation();
                    // After the result closes: an event scene is chained first; a Groke slot
                    // leaves the follow-up to closeScene below; otherwise afterReceive either
                    // schedules this scene to close, when the result then closes without its
                    // animation, or resets the scene for another trip.
                    if (eventScene != null) {
                        showEventScene(this);
                    } else if (isGrokeSlot()) {
                        return;
                    } else if (afterReceive()) {
                        useAnimation = false;
                    }
                }

                @Override
                public void closeScene() {
                    super.closeScene();
                    // A Groke slot runs its server flow only after the result scene has fully
                    // closed.
                    if (isGrokeSlot()) {
                        showGrokeMeetSceneAfterResult();
                    }
                }
            }.showScene(this);
        }
    }

    private TravelMeetScene createMeetScene(final TravelMeetModel meetModel, final int destinationIndex, final TravelReward reward) {
        return new TravelMeetScene(rootStage, meetModel) {
            @Override
            public void closeScene() {
                // The meet scene closes without animation so the result scene appears in its place
                // at once.
                useAnimation = false;
                super.closeScene();
                createResultScene().showScene(TravelScene.this);
            }

            private TravelResultScene createResultScene() {
                return new TravelResultScene(rootStage, TravelScene.this.farmScene, destinationIndex, reward) {
                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        if (eventScene != null) {
                            showEventScene(this);
                        } else if (isGrokeSlot()) {
                            return;
                        } else if (meetModel.isComplete()) {
                            useAnimation = false;
                            TravelScene.this.touchArea.clearListeners();
                            TravelScene.this.addAction(sequence(showCollectionSceneAction(), run(new Runnable() {
                                @Override
                                public void run() {
                                    TravelScene.this.closeScene();
                                }
                            })));
                            if (!TravelScene.this.farmScene.isTutorial()) {
                                TravelScene.this.farmScene.farmLayer.newLiveChara(reward.meet.id);
                            }
                        } else if (afterReceive()) {
                            useAnimation = false;
                        }
                    }

                    @Override
                    public void closeScene() {
                        super.closeScene();
                        if (isGrokeSlot()) {
                            showGrokeMeetSceneAfterResult();
                        }
                    }
                };
            }

            private Action showCollectionSceneAction() {
                final CollectionScene scene = new CollectionScene(rootStage, Array.with(reward.meet), TravelScene.this.farmScene) {
                    @Override
                    public void onShowAnimationComplete() {
                        // The collection scene hides the farm status bar while shown, restores it
                        // on close, and moves the tutorial story forward when the farm tutorial is
                        // running.
                        super.onShowAnimationComplete();
                        farmScene.mainStatus.setVisible(false);
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        farmScene.mainStatus.setVisible(true);
                        if (farmScene.isTutorial()) {
                            farmScene.storyManager.nextAction();
                        }
                    }
                };
                // The scene is built now but only queued when the run action fires, so it appears
                // in sequence before TravelScene closes.
                scene.useAnimation = false;
                return run(new Runnable() {
                    @Override
                    public void run() {
                        scene.showQueue();
                    }
                });
            }
        };
    }

    private TravelItemScene createItemScene(final TravelItemModel itemModel, final int destinationIndex, final TravelReward reward) {
        return new TravelItemScene(rootStage, itemModel) {
            @Override
            public void closeScene() {
                // Same chaining as the meet scene: the item scene closes without animation, and a
                // result scene with the same Groke and afterReceive handling follows.
                useAnimation = false;
                super.closeScene();
                new TravelResultScene(rootStage, TravelScene.this.farmScene, destinationIndex, reward) {
                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        if (eventScene != null) {
                            showEventScene(this);
                        } else if (isGrokeSlot()) {
                            return;
                        } else if (afterReceive()) {
                            useAnimation = false;
                        }
                    }

                    @Override
                    public void closeScene() {
                        super.closeScene();
                        if (isGrokeSlot()) {
                            showGrokeMeetSceneAfterResult();
                        }
                    }
                }.showScene(TravelScene.this);
            }
        };
    }

    private void showEventScene(final TravelResultScene resultScene) {
        // The sequence queues the event scene, hides this scene, shows the farm and its status bar
        // with input blocked, and closes this scene after 2.5 seconds.
        resultScene.useAnimation = false;
        touchArea.clearListeners();
        addAction(sequence(run(new Runnable() {
            @Override
            public void run() {
                resultScene.eventScene.showQueue();
            }
        }), run(new Runnable() {
            @Override
            public void run() {
                setVisible(false);
                farmScene.setVisible(true);
                farmScene.mainStatus.setVisible(true);
                rootStage.blockLayer.setVisible(true);
            }
        }), delay(2.5f), run(new Runnable() {
            @Override
            public void run() {
                closeScene();
            }
        })));
    }

    /**
     * The save must succeed before the boss is created on the server; a network error at either
     * step closes this scene and returns to the title.
     */
    private void showGrokeMeetSceneAfterResult() {
        touchArea.clearListeners();
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                GrokeEventDataManager.createGrokeEventBoss(rootStage, new GrokeEventDataManager.Callback<CargoCreateRes>() {
                    @Override
                    public void onSuccess(final CargoCreateRes result) {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                // A createResult other than 1 shows the groke_event30 message. On
                                // OK, when afterReceive reports that the travel scene is closing,
                                // the Groke event state in the model is reset and the dialog
                                // closes without animation.
                                if (result.createResult != 1) {
                                    new MessageDialog(rootStage, "", LocalizeHolder.INSTANCE.getText("groke_event30"), true) {
                                        @Override
                                        public void onOk() {
                                            if (afterReceive()) {
                                                TravelScene.this.model.initGrokeEvent();
                                                useAnimation = false;
                                            }
                                            closeScene();
                                        }
                                    }.showScene(TravelScene.this);
                                } else {
                                    // On a createResult of 1 the Groke travel state in the save
                                    // data is cleared before the Groke meet scene opens, so the
                                    // slot is not offered again.
                                    TravelDataManager.clearGrokeEventTravelState(rootStage.gameData);
                                    createGrokeMeetScene().showScene(TravelScene.this);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                new NetworkErrorDialog(rootStage) {
                                    @Override
                                    public void dispose() {
                                        super.dispose();
                                        TravelScene.this.closeScene();
                                        rootStage.goToTitle();
                                    }
                                }.showScene(TravelScene.this);
                            }
                        });
                    }
                });

            }

            @Override
            public void onFailure(int serverStatus) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        new NetworkErrorDialog(rootStage) {
                            @Override
                            public void dispose() {
                                super.dispose();
                                TravelScene.this.closeScene();
                                rootStage.goToTitle();
                            }
                        }.showScene(TravelScene.this);
                    }
                });
            }
        });

    }

    TravelMeetGrokeScene createGrokeMeetScene() {
        // The Groke meet scene gets the current team. On close it shows the status bar and opens
        // the cargo scene, whose exits all lead either back to the travel screen or to the title.
        return new TravelMeetGrokeScene(rootStage, model.team) {
            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                TravelScene.this.touchArea.clearListeners();
            }

            @Override
            public void closeScene() {
                super.closeScene();
                TravelScene.this.farmScene.mainStatus.setVisible(true);
                final GrokeCargoScene scene = new GrokeCargoScene(rootStage, TravelScene.this.farmScene) {
                    // Records whether the ship scene has been opened: if it has, the travel screen
                    // is restored when that scene closes; if not, it is restored when the cargo
                    // scene itself closes.
                    private boolean hasShownShipmentScene = false;

                    @Override
                    protected void showShipmentForGrokeScene(ShipForGrokeScene scene) {
                        scene.showScene(TravelScene.this);
                        hasShownShipmentScene = true;
                    }

                    @Override
                    protected void onCloseShipForGrokeScene() {
                        showAsBeforeTravel();
                        TravelScene.this.model.initGrokeEvent();
                    }

                    // On a fatal error both the cargo scene and this scene close without animation
                    // before returning to the title.
                    @Override
                    protected void onFatalErrorOccured() {
                        useAnimation = false;
                        closeScene();
                        TravelScene.this.useAnimation = false;
                        TravelScene.this.closeScene();
                        rootStage.goToTitle();
                    }

                    @Override
                    public void closeScene() {
                        super.closeScene();
                        if (!hasShownShipmentScene) {
                            showAsBeforeTravel();
                        }
                    }
                };
                scene.showScene(TravelScene.this);
            }
        };
    }

    private void onTapDestination(TravelDestinationModel dstModel) {
        // A tap on the destination that is already selected is ignored, so the window and
        // characters are not refreshed again.
        if (dstModel.index == model.window.getIndex()) {
            Logger.debug("Already selected");
            return;
        }
        model.window.update(dstModel.index);
        // Only the tapped destination keeps its active state, and every character in both the team
        // and the picker updates its explore state for the new index.
        for (int i = 0; i < destinations.size; i++) {
            if (i != dstModel.index) {
                destinations.get(i).deactivate();
            }
        }
        for (TravelCharacter chara : team) {
            chara.model.updateExplore(dstModel.index);
        }
        for (TravelCharacter chara : charaSelectGroup.getCharacters()) {
            chara.model.updateExplore(dstModel.index);
        }
        // In the farm tutorial the story arrow moves from the destination to the window's execute
        // button.
        if (farmScene.isTutorial()) {
            farmScene.storyManager.addArrow(window.executeButton);
            PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.center, 0, 100);
        }
    }

    /**
     * Returns true when this scene will close itself 0.1 seconds later: the player can level up,
     * or the award returned by findByType(3, 0) is cleared. Otherwise it resets the scene for
     * another trip and returns false; callers then keep the result scene's close animation.
     */
    private boolean afterReceive() {
        farmScene.mainStatus.setVisible(true);
        final DelayAction action = delay(0.1f, run(new Runnable() {
            @Override
            public void run() {
                closeScene();
            }
        }));
        if (UserDataManager.canLvUp(rootStage.gameData)) {
            addAction(action);
            return true;
        }
        Award award = AwardHolder.INSTANCE.findByType(3, 0);
        if (award != null && CollectionManager.isAwardClear(rootStage.gameData, award.id)) {
            addAction(action);
            return true;
        }
        showAsBeforeTravel();
        return false;
    }

    /**
     * Undoes onExecute: shows the overlays, clears every destination and the window selection
     * (index -1), refreshes the letter's characters, drops the skip listener and re-enables back.
     */
    void showAsBeforeTravel() {
        iconLayer.setVisible(true);
        dstGroup.setVisible(true);
        window.setVisible(true);

        for (TravelDestination dst : destinations) {
            dst.deactivate();
            dst.refresh();
        }
        model.window.update(-1);
        model.window.letter.refreshCharas();

        killBackButton = false;
        touchArea.clearListeners();

        for (int i = 0; i < team.size; i++) {
            final TravelCharacter chara = team.get(i);
            chara.model.updateExplore(-1);
            chara.setVisible(true);
            // Re-added under the window, then the same walk-in as init is replayed from x = -100,
            // -250, -400, and the select button's touch area is enabled once each walk ends.
            contentLayer.addActorBefore(window, chara);
            chara.setPosition(300 - i * 150 - 400, 188);
            if (isWideLayout) {
                chara.moveBy(PositionUtil.IPhoneX.getSensorHousingOffset() + 30, -12.5f);
            }
            chara.addAction(sequence(
                    Actions.moveBy(450, 0, 2.6f, Interpolation.fade),
                    Actions.addAction(touchable(Touchable.enabled), charaSelectButton.touchArea)));
        }
    }

    /**
     * Back stays disabled until the story finishes. The talk layer is added on top of the content,
     * and story 28 is run through the farm's story manager.
     */
    private void startMaterialItemTutorial() {
        killBackButton = true;
        final StoryTalkLayer talk = new StoryTalkLayer(rootStage, farmScene);
        contentLayer.addActor(talk);
        farmScene.storyManager.start(talk, 28, new StoryManager.ScriptListener() {
            @Override
            public void init() {
                Logger.debug("storyId=28 story init");
            }

            @Override
            public void onProgram(StoryScript ss) {
                // Script targets 5 and 100 record that step as the progress of story 28 and
                // advance the script; other targets are ignored here.
                switch (ss.target_id) {
                    case 5: {
                        script5();
                        break;
                    }
                    case 100: {
                        script100();
                        break;
                    }
                }
            }

            private void script5() {
                UserDataManager.setStoryProgress(rootStage.gameData, 28, 5);
                farmScene.storyManager.nextAction();
            }

            private void script100() {
                UserDataManager.setStoryProgress(rootStage.gameData, 28, 100);
                farmScene.storyManager.nextAction();
            }

            @Override
            public void onComplete() {
                // When the story completes, back is re-enabled, the close button hidden in init is
                // shown, and the farm's travel button stops blinking.
                killBackButton = false;
                closeButton.setVisible(true);
                farmScene.iconLayer.farmIconLayer.travelButton.setBlink(false);
                Logger.debug("storyId=28 story complete");
            }
        });
    }
}
