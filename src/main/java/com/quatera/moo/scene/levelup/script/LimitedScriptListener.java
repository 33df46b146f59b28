/*
 * Drives story 6, which highlights the farm's limited button, and records progress 1, 10, 20, 30
 * and 100 in game data as the steps run. init() blocks farm touches until onComplete() restores
 * them, and onProgram() dispatches on the script's target_id, ignoring other values. Step 10
 * starts the button blinking and attaches an arrow, and steps 20 and 30 only record progress. Step
 * 100 settles the blink, flags the save data and advances the story.
 */
package com.quatera.moo.scene.levelup.script;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;

class LimitedScriptListener implements StoryManager.ScriptListener {

    private final RootStage rootStage;
    private final FarmScene farmScene;

    public LimitedScriptListener(FarmScene farmScene) {
        this.rootStage = farmScene.rootStage;
        this.farmScene = farmScene;
    }

    @Override
    public void init() {
        Logger.debug("limited story init");
        UserDataManager.setStoryProgress(rootStage.gameData, 6, 1);
        farmScene.setFarmTouchEnabled(false);
    }

    @Override
    public void onProgram(StoryScript storyScript) {
        switch (storyScript.target_id) {
            case 10: {
                progress10(storyScript);
                break;
            }
            case 20: {
                progress20(storyScript);
                break;
            }
            case 30: {
                progress30(storyScript);
                break;
            }
            case 100: {
                progress100(storyScript);
                break;
            }
        }
    }

    @Override
    public void onComplete() {
        Logger.debug("limited story onComplete");
        farmScene.setFarmTouchEnabled(true);
    }

    private void progress10(StoryScript storyScript) {
        Logger.debug("story progress10");
        // Blinking starts here and is turned off only at step 100, and only when all roulettes
        // have been displayed.
        farmScene.iconLayer.farmIconLayer.limitedButton.setBlink(true);
        Group button = farmScene.iconLayer.farmIconLayer.limitedButton;
        Group src = new Group();
        // The anchor is untouchable and sized like the button, so taps pass through it to the
        // button.
        src.setTouchable(Touchable.disabled);
        src.setSize(button.getWidth(), button.getHeight());

        button.addActor(src);
        PositionUtil.setCenter(src, 0, 0);
        farmScene.storyManager.addArrow(src);
        farmScene.storyManager.currentArrow.setPosition(90, 100, Align.bottom);

        UserDataManager.setStoryProgress(rootStage.gameData, 6, 10);
    }

    /**
     * Steps 20 and 30 change nothing on screen; they only persist progress.
     */
    private void progress20(StoryScript storyScript) {
        Logger.debug("story progress20");
        UserDataManager.setStoryProgress(rootStage.gameData, 6, 20);
    }

    private void progress30(StoryScript storyScript) {
        Logger.debug("story progress30");
        UserDataManager.setStoryProgress(rootStage.gameData, 6, 30);
    }

    private void progress100(StoryScript storyScript) {
        Logger.debug("story progress100");
        // Keeps the blink from step 10 on unless RouletteManager reports that every roulette has
        // been displayed.
        if (RouletteManager.isAllRoulettesDisplayed(rootStage.gameData)) {
            //ﾌﾞﾗｲﾄﾞを解除する
            farmScene.iconLayer.farmIconLayer.limitedButton.setBlink(false);
        } else {
            //ﾌﾞﾗｲﾄﾞを解除しない
            farmScene.iconLayer.farmIconLayer.limitedButton.setBlink(true);
        }
        UserDataManager.setStoryProgress(rootStage.gameData, 6, 100);
        // The flag is raised after the write, so the saved data includes progress 100.
        rootStage.gameData.sessionData.isModifySaveData = true;
        // Only step 100 advances the story; steps 10, 20 and 30 return without calling nextAction.
        farmScene.storyManager.nextAction();

    }
}
