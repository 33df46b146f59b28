/*
 * Holds one phase of the island quest on the adventure map together with its character, and
 * reports the phase's required item, character and moomin destination through ItemHelpSpot.
 * proceedNyoroQuestPhase computes, saves and adopts the next phase. It then updates the character
 * in place, or, for READY, CLEAR or FINISH results, under a fade that may rebuild the spot, close
 * the scene or travel to the island. shouldClose decides closing from all three quest spots on the
 * layer. startTicketTutorial runs story 19 and marks it done.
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
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.CharaQuestState;
import com.quatera.moo.scene.adventure.logic.SpotState;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;

public class NyoroIslandQuestSpot extends AbstractComponent implements ItemHelpSpot {
    public final AdventureScene scene;
    final RootStage rootStage;
    public NyoroIslandQuestPhase nyoroQuestPhase;
    /**
     * The character gets this spot and the same starting phase, but keeps its own phase field,
     * which only updatePhase changes.
     */
    public final NyoroIslandQuestChara chara;

    public NyoroIslandQuestSpot(AdventureScene scene, NyoroIslandQuestPhase nyoroQuestPhase) {
        this.scene = scene;
        this.rootStage = scene.rootStage;
        this.nyoroQuestPhase = nyoroQuestPhase;
        chara = new NyoroIslandQuestChara(scene, this, nyoroQuestPhase);
    }

    public void init() {
    }

    public void complete() {
        final SequenceAction seq = Actions.sequence();
        // The camera centers on the moomin's destination raised by half the moomin's height, so
        // v.y 300 with height 200 targets y 400.
        Vector2 v = scene.layer.bg.toScreenPosition(nyoroQuestPhase.getMoominMoveDestPosition());
        float y = v.y + scene.layer.moomin.getHeight() / 2;
        scene.layer.camera.moveTo(v.x, y, new Runnable() {
            @Override
            public void run() {
                chara.addAction(seq);
            }
        });
    }

    @Override
    public void addEffect() {
        // The sparkle is shrunk to 40% of its own scale and centered, while the spot itself pops
        // to scale 1.1 and back over 0.24 s.
        final KiraKiraEffectObject kiraKira = new KiraKiraEffectObject(rootStage);
        addActor(kiraKira);
        kiraKira.setScale(kiraKira.getScaleX() * 0.4f);
        PositionUtil.setAnchor(kiraKira, Align.center, 0, 0);
        addAction(Actions.sequence(
                Actions.scaleTo(1.1f, 1.1f, 0.12f, Interpolation.pow2),
                Actions.scaleTo(1.0f, 1.0f, 0.12f, Interpolation.pow2)));
    }

    /**
     * Same converted position as the character, but aligned by center instead of bottom.
     */
    public void setupPosition() {
        final Vector2 v = scene.layer.bg.toScreenPosition(nyoroQuestPhase.getHelpingCharaPosition());
        setPosition(v.x, v.y, Align.center);
    }

    public void proceedNyoroQuestPhase() {
        final NyoroIslandQuestPhase nextPhase = AdventureCharaQuestDataManager.getNextNyoroIslandQuestPhaseOf(this.nyoroQuestPhase);
        final NyoroIslandQuestPhase savedPhase;
        // A non-final CLEAR is never saved: the phase after it is stored instead, so a reload
        // resumes past the cleared step.
        if (nextPhase.phaseState == NyoroIslandQuestPhase.PhaseState.CLEAR && nextPhase.phaseType != NyoroIslandQuestPhase.PhaseType.FINISH) {
            savedPhase = AdventureCharaQuestDataManager.getNextNyoroIslandQuestPhaseOf(nextPhase);
            AdventureCharaQuestDataManager.saveNyoroIslandQuestPhase(rootStage.gameData, savedPhase);
        } else {
            savedPhase = nextPhase;
            AdventureCharaQuestDataManager.saveNyoroIslandQuestPhase(rootStage.gameData, savedPhase);
        }

        // Mirrors updatePhase's rule, which throws when the helping character changes outside
        // FINISH.
        final boolean shouldUpdateChara = nextPhase.getHelpingChara() == nyoroQuestPhase.getHelpingChara() || nextPhase.phaseType == NyoroIslandQuestPhase.PhaseType.FINISH;
        // True only when the if branch picked a different object, so the layer rebuilds the spot
        // for the phase after a cleared one.
        final boolean shouldUpdateSpot = savedPhase != nextPhase;

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (shouldUpdateChara) {
                    chara.updatePhase(nextPhase);
                }
                if (shouldUpdateSpot) {
                    scene.layer.refreshNyoroNyoroSpot();
                }
            }
        };

        // The in-memory phase is nextPhase even when the saved one is further ahead, and
        // onClearPhase's FINISH check reads this value.
        nyoroQuestPhase = nextPhase;
        // Here nextPhase is not CLEAR, so savedPhase equals it and shouldUpdateSpot is false. Only
        // the character is updated, with no fade.
        if (nextPhase.phaseState != NyoroIslandQuestPhase.PhaseState.READY && nextPhase.phaseState != NyoroIslandQuestPhase.PhaseState.CLEAR && nextPhase.phaseType != NyoroIslandQuestPhase.PhaseType.FINISH) {
            if (shouldUpdateChara) runnable.run();
            return;
        }

        onClearPhase(runnable);
    }

    /**
     * The update runs while the screen is faded out. FINISH then refreshes the ship object, closes
     * the scene without animation and goes to the island. Otherwise the scene closes when every
     * spot is clear, or else the moomin is reset. Fade-in follows in all three cases.
     */
    private void onClearPhase(final Runnable onFadeout) {
        rootStage.fadeLayer.fadeOut(new Runnable() {
            @Override
            public void run() {
                onFadeout.run();
                if (nyoroQuestPhase.phaseType == NyoroIslandQuestPhase.PhaseType.FINISH) {
                    scene.farmScene.farmLayer.nyoroShipLayer.refreshNyoroShipObject(rootStage.gameData);
                    scene.useAnimation = false;
                    scene.closeScene();
                    scene.farmScene.farmLayer.goToNyoroIsland();
                } else if (shouldClose()) {
                    scene.useAnimation = false;
                    scene.closeScene();
                } else {
                    scene.layer.resetMoomin();
                    scene.touchArea.setVisible(false);
                }
                rootStage.fadeLayer.fadeIn(null);
            }
        });
    }

    /**
     * True only when each of the plain spot, the character-quest spot and the island spot is
     * either absent or in its CLEAR state. The empty branches just fall through to the next check.
     */
    boolean shouldClose() {
        if (scene.layer.spot == null || scene.layer.spot.model.getState() == SpotState.CLEAR) {
        } else {
            return false;
        }
        if (scene.layer.cqSpot == null || scene.layer.cqSpot.model.getState() == CharaQuestState.CLEAR) {
        } else {
            return false;
        }
        if (scene.layer.nyoronyoroSpot == null || scene.layer.nyoronyoroSpot.nyoroQuestPhase.phaseState == NyoroIslandQuestPhase.PhaseState.CLEAR) {
        } else {
            return false;
        }
        return true;
    }

    @Override
    public int getItemId() {
        return nyoroQuestPhase.getRequiredItem().itemId;
    }

    @Override
    public int getItemCount() {
        return nyoroQuestPhase.getRequiredItem().count;
    }

    @Override
    public AdventureChara getAdventureChara() {
        return chara;
    }

    @Override
    public int[] getMoveMoominPosition() {
        return nyoroQuestPhase.getMoominMoveDestPosition();
    }

    /**
     * Adds a story talk layer to the farm scene's content layer and runs story 19 on it.
     * Completion marks story 19 at progress 100 and runs onFinish 1.5 s later through an action on
     * the fade layer.
     */
    public void startTicketTutorial(final Runnable onFinish) {
        StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, scene.farmScene);
        scene.farmScene.contentLayer.addActor(storyTalkLayer);
        scene.farmScene.storyManager.start(storyTalkLayer, 19, new StoryManager.ScriptListener() {
            @Override
            public void init() {
                Logger.debug("storyId=19 story init");
            }

            @Override
            public void onProgram(StoryScript storyScript) {
            }

            @Override
            public void onComplete() {
                Logger.debug("storyId=19 story init");
                UserDataManager.setStoryProgress(rootStage.gameData, 19, 100);
                rootStage.fadeLayer.addAction(Actions.sequence(
                        Actions.delay(1.5f),
                        Actions.run(onFinish)));
            }
        });
    }
}
