/*
 * Builds the adventure screen opened from the farm scene and hands control back to it on close.
 * The constructor prepares the model, the scrolling layer, the close button and a full-screen
 * touch area, and init then loads the adventure atlas, shows a background until the layer fades
 * in, starts the "event" music and any pending tutorial story. The touch area and close button are
 * linked: showing the touch area hides the button, and onBack does nothing while the button is
 * hidden. showMissionMessage uses that touch area as a tap-to-dismiss overlay, and closeScene
 * restores the farm music and shop badge.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.layout.AdventureBg;
import com.quatera.moo.scene.adventure.layout.AdventureLayer;
import com.quatera.moo.scene.adventure.layout.MissionMessage;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.model.AdventureModel;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;

public class AdventureScene extends SceneObject {

    public final FarmScene farmScene;
    public final AdventureModel model;
    public final AdventureLayer layer;
    public final ScrollPane scroll;
    private final CloseButton closeButton;
    public final Actor touchArea;

    public AdventureScene(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        // Called before AdventureModel is built, so the model reads game data as it stands after
        // this call.
        AdventureCharaQuestDataManager.startNyoroNyoroIslandQuestIfReady(rootStage.gameData);
        model = new AdventureModel(rootStage.gameData);
        layer = new AdventureLayer(this);
        // Created with no actor; the layer is attached in init.
        scroll = new ScrollPane(null);
        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                AdventureScene.this.closeScene();
            }
        };
        // Overriding setVisible keeps the close button in the opposite state: setVisible(true)
        // hides the button, which also makes onBack return early.
        touchArea = new Actor() {

            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                closeButton.setVisible(!visible);
            }
        };
    }

    @Override
    protected void init(Group rootGroup) {

        // finishLoading blocks until the queued atlas is loaded, so it is ready before any actor
        // below is built.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE);
        rootStage.assetManager.finishLoading();

        // Shown only while the layer is hidden; the last step of the layer's action sequence
        // removes it.
        AdventureBg adventureBg = new AdventureBg();
        adventureBg.init(rootStage);
        rootGroup.addActor(adventureBg);
        PositionUtil.setAnchor(adventureBg, Align.bottom, 0, 0);

        scroll.setActor(layer);
        autoDisposables.add(layer);
        rootGroup.addActor(scroll);
        scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        scroll.setOverscroll(false, false);

        // The layer starts hidden and fully transparent; after 0.08s it is shown and its camera
        // updated, then it fades in over 0.1s, so the background is removed about 0.18s after
        // init.
        layer.setVisible(false);
        layer.setColor(new Color(1, 1, 1, 0));
        layer.addAction(Actions.sequence(
                Actions.delay(0.08F),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        layer.setVisible(true);
                        layer.camera.update();
                    }
                }),
                Actions.fadeIn(0.1F),
                Actions.removeActor(adventureBg)
        ));

        closeButton.setScale(closeButton.getScaleX() * 0.79F);
        rootGroup.addActor(closeButton);
        autoDisposables.add(closeButton);
        // The base margin is 5 units from the top-right corner, and subtracting the corner offsets
        // moves the button further inward by those amounts.
        PositionUtil.setAnchor(closeButton, Align.topRight, -05 - PositionUtil.IPhoneX.getCornerOffsetX(), -5 - PositionUtil.IPhoneX.getCornerOffsetY());

        // Added after the close button and sized to the whole scene, so when visible it sits above
        // the earlier actors and catches their taps; hiding it here also makes the close button
        // visible.
        rootGroup.addActor(touchArea);
        touchArea.setSize(getWidth(), getHeight());
        touchArea.setVisible(false);

        rootStage.bgmManager.play("event");

        if (model.isTutorial()) {
            farmScene.storyManager.nextAction();
        }

        // Story 21 runs only while story 18 has no progress and story 21 is not yet at 100, the
        // value its onComplete writes, so it plays at most until finished once.
        if (UserDataManager.getStoryProgress(rootStage.gameData, 18) <= 0
                && UserDataManager.getStoryProgress(rootStage.gameData, 21) != 100) {
            startAdventureSceneTutorial();
        }
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE);
    }

    @Override
    protected void onBack() {
        // The button is hidden exactly while the touch area is shown, so back presses are ignored
        // during a mission message.
        if (!closeButton.isVisible()) {
            return;
        }
        super.onBack();
    }

    @Override
    public void closeScene() {
        // Restores the farm music after super.closeScene(), since init switched the music to
        // "event".
        super.closeScene();
        farmScene.playFarmBgm(rootStage.gameData);
        farmScene.iconLayer.showShopBadge();
    }

    public void showMissionMessage(Adventure adventure) {
        // Shown first so taps are blocked and the close button is hidden while the message
        // animates in.
        touchArea.setVisible(true);
        final MissionMessage missionMessage = new MissionMessage(rootStage, adventure);
        autoDisposables.add(missionMessage);
        contentLayer.addActor(missionMessage);
        PositionUtil.setAnchor(missionMessage, Align.bottom, 0, 10);

        missionMessage.show(new Runnable() {
            @Override
            public void run() {
                Logger.debug("MissionMessage shown");
                // The listener is attached only after the show animation finishes, so taps made
                // earlier do nothing.
                touchArea.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Only the first pointer dismisses; touches from additional fingers are
                        // ignored.
                        if (event.getPointer() > 0) {
                            return;
                        }
                        // Removing the listener first stops a second tap from starting another
                        // hide; the touch area is hidden only once hiding completes, which brings
                        // the close button back.
                        touchArea.clearListeners();
                        missionMessage.hide(new Runnable() {
                            @Override
                            public void run() {
                                touchArea.setVisible(false);
                            }
                        });
                    }
                });
            }
        });
    }

    public void startAdventureSceneTutorial() {
        // The talk layer goes onto the farm scene's content layer, and the story is driven by the
        // farm scene's story manager.
        StoryTalkLayer layer = new StoryTalkLayer(rootStage, farmScene);
        farmScene.contentLayer.addActor(layer);
        farmScene.storyManager.start(layer, 21, new StoryManager.ScriptListener() {
            @Override
            public void init() {
                Logger.debug("storyId=21 story init");
            }

            @Override
            public void onComplete() {
                Logger.debug("storyId=21 story init");
                // Writing 100 marks story 21 done, so the check in init no longer starts this
                // tutorial.
                UserDataManager.setStoryProgress(rootStage.gameData, 21, 100);
            }

            @Override
            public void onProgram(StoryScript script) {
            }
        });
    }
}
