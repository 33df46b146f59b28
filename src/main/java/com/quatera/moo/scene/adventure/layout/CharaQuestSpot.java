/*
 * A map spot where a character asks for an item, answering the ItemHelpSpot queries with the
 * required item id and count, its helper character and the Moomin move position from the model.
 * setupPosition places it from model coordinates, and addEffect plays a sparkle and a short pulse.
 * complete pans the camera to Moomin before running an action on the character. close fades the
 * screen out, either closes the adventure scene or resets Moomin, fades back in and may open the
 * ranking event scene. startTicketTutorial plays story 19 and calls close once the story
 * completes.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.CharaQuestState;
import com.quatera.moo.scene.adventure.logic.SpotState;
import com.quatera.moo.scene.adventure.model.CharaQuestSpotModel;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class CharaQuestSpot extends AbstractComponent implements ItemHelpSpot {

    public final AdventureScene scene;
    private final RootStage rootStage;
    public final CharaQuestSpotModel model;
    /**
     * The helper character is built once, with this spot as its owner.
     */
    public final AdventureItemHelpChara chara;

    /**
     * Read from the model once in the constructor and not refreshed afterwards.
     */
    private CharaQuestState state;

    public CharaQuestSpot(AdventureScene scene, CharaQuestSpotModel model) {
        this.scene = scene;
        this.rootStage = scene.rootStage;
        this.model = model;
        chara = new AdventureItemHelpChara(scene, this);

        state = model.getState();
    }

    @Override
    public void init() {
        CharaQuestState state = CharaQuestState.CLEAR;
    }

    public void complete(){
        SequenceAction seq = Actions.sequence();
        // The camera target is Moomin's move position, raised by half Moomin's height so the view
        // centres on its middle. Example: screen y 300 and height 80 give 340.
        Vector2 moominPosition = scene.layer.bg.toScreenPosition(model.adventure2.move_moomin_position);
        float halfMoominHeight = scene.layer.moomin.getHeight() / 2;
        float cameraY = moominPosition.y + halfMoominHeight;

        // The sequence is attached to the character only in the callback, after the camera has
        // arrived.
        scene.layer.camera.moveTo(moominPosition.x, cameraY, new Runnable() {
            @Override
            public void run() {
                chara.addAction(seq);
            }
        });
    }


    @Override
    public void addEffect() {
        KiraKiraEffectObject kiraKira = new KiraKiraEffectObject(rootStage);
        addActor(kiraKira);
        // Shrinks the sparkle to 40 percent of its current scale before centring it.
        kiraKira.setScale(kiraKira.getScaleX() * 0.4f);
        PositionUtil.setAnchor(kiraKira, Align.center, 0, 0);
        // A quick pulse up to 1.1 and back, 0.24 seconds in total.
        addAction(Actions.sequence(
                Actions.scaleTo(1.1f, 1.1f, 0.12f, Interpolation.pow2),
                Actions.scaleTo(1, 1, 0.12f, Interpolation.pow2))
        );
    }

    public void setupPosition() {
        Vector2 p = scene.layer.bg.toScreenPosition(model.adventure2.set_chara_position);
        // The model position is taken as the spot's centre, not its corner.
        setPosition(p.x, p.y, Align.center);
    }

    public void close() {
        rootStage.fadeLayer.fadeOut(new Runnable() {
            @Override
            public void run() {
                final long now = System.currentTimeMillis();
                // Evaluated once, and the fade-in callback reuses the same value, so both branches
                // agree on it.
                boolean compMilestone = RankingEventManager.isCompleteMilestone(rootStage.gameData, now);
                // The scene is closed when every other spot is clear or a milestone was just
                // completed. Otherwise the player stays, with Moomin reset and the touch area
                // hidden.
                if (shouldClose() || compMilestone) {
                    scene.useAnimation = false;
                    scene.closeScene();
                } else {
                    scene.layer.resetMoomin();
                    scene.touchArea.setVisible(false);
                }
                rootStage.fadeLayer.fadeIn(new Runnable() {
                    @Override
                    public void run() {
                        if(compMilestone) {
                            // Opened only after the fade-in ends, so it appears over a visible
                            // screen.
                            new RankingEventScene(rootStage, scene.farmScene, RankingEventManager.RankingEventStatus.EVENT).showQueue();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true only when the regular spot is absent or CLEAR, and the nyoro spot is absent or
     * in its CLEAR phase.
     */
    private boolean shouldClose() {
        boolean result = true;
        if (scene.layer.spot != null && scene.layer.spot.model.getState() != SpotState.CLEAR) {
            result = false;
        }
        return result && (scene.layer.nyoronyoroSpot == null || scene.layer.nyoronyoroSpot.nyoroQuestPhase.phaseState == NyoroIslandQuestPhase.PhaseState.CLEAR);
    }

    public void startTicketTutorial() {
        StoryTalkLayer layer = new StoryTalkLayer(rootStage, scene.farmScene);
        scene.farmScene.contentLayer.addActor(layer);
        scene.farmScene.storyManager.start(layer, 19, new StoryManager.ScriptListener() {
            @Override
            public void init() {
                Logger.debug("storyId=19 story init");
            }

            @Override
            public void onProgram(StoryScript storyScriptsById) {

            }

            @Override
            public void onComplete() {
                Logger.debug("storyId=19 story init");
                // Sets story 19's progress to 100 before the delayed close.
                UserDataManager.setStoryProgress(rootStage.gameData, 19, 100);
                // The action is hosted on the fade layer and waits 1.5 seconds after the story
                // ends before close starts the fade-out.
                rootStage.fadeLayer.addAction(Actions.sequence(
                        Actions.delay(1.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                close();
                            }
                        })));
            }
        });
    }

    @Override
    public int getItemId() {
        return model.requiredItemModel.item.id;
    }

    @Override
    public int getItemCount() {
        return model.requiredItemModel.required;
    }

    @Override
    public AdventureChara getAdventureChara() {
        return chara;
    }

    @Override
    public int[] getMoveMoominPosition() {
        return model.adventure2.move_moomin_position;
    }

}
