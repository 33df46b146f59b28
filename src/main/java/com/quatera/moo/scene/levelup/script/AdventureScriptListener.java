/*
 * Drives story 18 on the farm, recording its progress in game data at steps 1, 10 and 100. init()
 * blocks farm touches until onComplete() restores them, and onProgram() runs a step chosen by the
 * script's target_id, ignoring any other id. Step 10 points an arrow at the menu button. Step 100
 * removes that arrow, flags the save data as changed and lets the story manager advance.
 */
package com.quatera.moo.scene.levelup.script;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;

class AdventureScriptListener implements StoryManager.ScriptListener {
    private final RootStage rootStage;
    private final FarmScene farmScene;

    AdventureScriptListener(FarmScene farmScene) {
        this.rootStage = farmScene.rootStage;
        this.farmScene = farmScene;
    }

    @Override
    public void init() {
        UserDataManager.setStoryProgress(rootStage.gameData, 18, 1);
        farmScene.setFarmTouchEnabled(false);
    }

    @Override
    public void onProgram(StoryScript storyScript) {
        switch (storyScript.target_id) {
            case 10: {
                progress10(storyScript);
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
        farmScene.setFarmTouchEnabled(true);
    }

    private void progress10(StoryScript storyScript) {
        Logger.debug("story progress10");
        Group button = farmScene.iconLayer.menuButton;
        Group src = new Group();
        // The anchor is untouchable, so taps pass through it and still reach the menu button it
        // sits on.
        src.setTouchable(Touchable.disabled);
        src.setSize(button.getWidth(), button.getHeight());
        button.addActor(src);
        PositionUtil.setCenter(src, 0, 0);
        src.setScale(0.8f);
        src.setRotation(90);

        farmScene.storyManager.addArrow(src);
        farmScene.storyManager.currentArrow.setPosition(40, 120, Align.bottom);
        UserDataManager.setStoryProgress(rootStage.gameData, 18, 10);
    }

    private void progress100(StoryScript storyScript) {
        Logger.debug("story progress100");
        farmScene.storyManager.removeArrow();
        UserDataManager.setStoryProgress(rootStage.gameData, 18, 100);
        // The flag is raised after the progress write, so the value 100 is marked as needing a
        // save.
        rootStage.gameData.sessionData.isModifySaveData = true;
        // Only step 100 calls nextAction; step 10 returns without advancing the story.
        farmScene.storyManager.nextAction();
    }
}
