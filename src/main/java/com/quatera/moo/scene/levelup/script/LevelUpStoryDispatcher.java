/*
 * Starts the tutorial story tied to a level after a level-up. dispatch() reads the level's
 * tutorial_story_id and either hands off to a FarmScene tutorial, does nothing, or adds a
 * StoryTalkLayer to the content layer and starts the story manager with a listener. Stories 18 and
 * 30 and generic stories go through storyStartInternal. That method closes the home scene first
 * and defers the start when home is shown and the first script's room_id is 0. Each listener
 * writes the story's progress to game data.
 */
package com.quatera.moo.scene.levelup.script;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.entity.staticdata.StoryScriptHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.SquareDecoLayer;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;

public class LevelUpStoryDispatcher {
    private final RootStage rootStage;
    private final FarmScene farmScene;

    public LevelUpStoryDispatcher(FarmScene farmScene) {
        this.rootStage = farmScene.rootStage;
        this.farmScene = farmScene;
    }

    public void dispatch(final int levelId) {
        // The level row must exist for levelId, since its tutorial_story_id is read at once to
        // pick the branch.
        final Level level = com.quatera.moo.entity.staticdata.LevelHolder.INSTANCE.findById(levelId);

        switch (level.tutorial_story_id) {
            // Id 0 runs no script here; it starts the roulette ticket tutorial on the farm scene
            // instead.
            case 0:
                farmScene.startRouletteTicketTutorial();
                break;
            case FarmScene.TUTORIAL_STORY_ID:
                break;
            case FarmScene.TUTORIAL2_STORY_ID:
                farmScene.startTutorial2();
                break;
            // Ids 6, 18 and 30 get dedicated listeners; any other id is looked up as a generic
            // story.
            case 6:
                startLimitedStory(level);
                break;
            case 18:
                startAdventureStory(level);
                break;
            case 30:
                startSquareDecoStory(level);
                break;
            default:
                final Array<StoryScript> storyScripts = StoryScriptHolder.INSTANCE.findByStoryId(level.tutorial_story_id);

                // An id with no scripts is only logged, so an unknown id ends here without
                // starting anything.
                if (storyScripts.size == 0) {
                    Logger.debug("StoryScript not found id:" + level.tutorial_story_id);
                    return;
                }

                startCommonStory(level.tutorial_story_id);
        }
    }

    private void startLimitedStory(Level level) {
        // Story 6 starts straight away with no home-scene check, so it can begin while home is
        // shown.
        StoryTalkLayer layer = new StoryTalkLayer(rootStage, farmScene);
        farmScene.contentLayer.addActor(layer);

        StoryManager.ScriptListener listner = new LimitedScriptListener(farmScene);
        farmScene.storyManager.start(layer, level.tutorial_story_id, listner);
    }

    private void startAdventureStory(final Level level) {
        final Array<StoryScript> storyScripts = com.quatera.moo.entity.staticdata.StoryScriptHolder.INSTANCE.findByStoryId(level.tutorial_story_id);
        // first() on an empty libGDX Array throws, so story 18 needs at least one script. That
        // script's room_id decides whether home closes first.
        final StoryScript storyScript = storyScripts.first();

        // The runnable builds the talk layer only when it runs, which is after home has closed if
        // closing was needed.
        storyStartInternal(storyScript, new Runnable() {
            @Override
            public void run() {
                StoryTalkLayer layer = new StoryTalkLayer(rootStage, farmScene);
                farmScene.contentLayer.addActor(layer);

                StoryManager.ScriptListener listener = new AdventureScriptListener(farmScene);
                farmScene.storyManager.start(layer, level.tutorial_story_id, listener);
            }
        });
    }

    private void startSquareDecoStory(final Level level) {
        final Array<StoryScript> storyScripts = StoryScriptHolder.INSTANCE.findByStoryId(level.tutorial_story_id);
        // Same precondition as story 18: at least one script must exist for this story.
        final StoryScript storyScript = storyScripts.first();

        storyStartInternal(storyScript, new Runnable() {
            @Override
            public void run() {
                StoryTalkLayer layer = new StoryTalkLayer(rootStage, farmScene);
                farmScene.contentLayer.addActor(layer);

                StoryManager.ScriptListener listener = new StoryManager.ScriptListener() {
                    @Override
                    public void init() {
                        Logger.debug("story init");
                        UserDataManager.setStoryProgress(rootStage.gameData, storyScript.id, 1);

                    }

                    @Override
                    public void onProgram(StoryScript script) {
                        // Every programmed step, whatever its target_id, records progress 100 and
                        // advances the story.
                        UserDataManager.setStoryProgress(rootStage.gameData, storyScript.id, 100);
                        farmScene.storyManager.nextAction();
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("story onComplete");
                        // The story opens the valley's square, which the shop's square tab needs.
                        SquareDecoManager.unlock(rootStage.gameData, SquareDecoLayer.getSquareExpanstion().id);
                        // The refresh reads the game data that unlock just changed, so it must
                        // come after the unlock; the tutorial arrow is then set up on the
                        // refreshed layer.
                        farmScene.farmLayer.squareDecoLayer.refresh(rootStage.gameData);
                        farmScene.farmLayer.squareDecoLayer.initTutorialArrow();
                    }
                };

                farmScene.storyManager.start(layer, level.tutorial_story_id, listener);
            }
        });
    }

    private void startCommonStory(final int storyId) {
        // Scripts are fetched again here; dispatch has already checked that at least one exists.
        final Array<StoryScript> storyScripts = com.quatera.moo.entity.staticdata.StoryScriptHolder.INSTANCE.findByStoryId(storyId);
        final StoryScript storyScript = storyScripts.first();

        storyStartInternal(storyScript, new Runnable() {
            @Override
            public void run() {
                StoryTalkLayer layer = new StoryTalkLayer(rootStage, farmScene);
                farmScene.contentLayer.addActor(layer);

                StoryManager.ScriptListener listener = new StoryManager.ScriptListener() {
                    @Override
                    public void init() {
                        Logger.debug("story init");
                        // Progress is keyed by the story id: 1 on init and 100 on any programmed
                        // step.
                        UserDataManager.setStoryProgress(rootStage.gameData, storyId, 1);
                    }

                    @Override
                    public void onProgram(StoryScript storyScript) {
                        UserDataManager.setStoryProgress(rootStage.gameData, storyId, 100);
                        farmScene.storyManager.nextAction();
                    }

                    @Override
                    public void onComplete() {
                        // Nothing is restored on completion, since this listener never disables
                        // farm touch.
                        Logger.debug("story onComplete");
                    }
                };

                farmScene.storyManager.start(layer, storyId, listener);
            }
        });
    }

    private void storyStartInternal(StoryScript storyScript, Runnable runnable) {
        // room 0 stories play on the farm, so leave the home scene first
        if (isHomeShow(farmScene) && storyScript.room_id == 0) {
            Logger.debug("LVUP story - home => farm/story_id=" + storyScript.story_id);
            // The runnable becomes home's return-to-farm callback, so the story starts only after
            // home has closed.
            farmScene.homeScene.setOnReturnFarm(runnable);
            farmScene.homeScene.useAnimation = false;
            farmScene.homeScene.closeScene();
        } else {
            // When home is not shown, or the script belongs to another room, the story starts at
            // once in the current scene.
            Logger.debug("LVUP story - farm/story_id=" + storyScript.story_id);
            runnable.run();
        }
    }

    private boolean isHomeShow(FarmScene farmScene) {
        // Home counts as shown for as long as the icon layer holds a home icon layer.
        return farmScene.iconLayer.homeIconLayer != null;
    }
}
