/*
 * Runs a series of login bonus screens over the farm scene. init starts receiving, loads the login
 * bonus atlas synchronously, hides the farm's buttons and status display, then has
 * LoginBonusManager show one bonus scene. Each time a bonus scene is disposed,
 * onReceivedLoginBonusItem shows the next one or finishes. dispose restores the farm UI, unloads
 * the atlas and clears LoginBonusManager's static reference.
 */
package com.quatera.moo.scene.loginbonus;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;

public class LoginBonusesScene extends SceneObject {
    final private FarmScene farmScene;
    final private Runnable onFinish;

    public LoginBonusesScene(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        super(rootStage);
        this.farmScene = farmScene;
        this.onFinish = onFinish;
    }

    @Override
    protected void init(final Group base) {
        LoginBonusManager.startLoginBonusReceiving(rootStage);
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LOGIN_BONUS);
        // Blocks until the atlas is loaded, so bonus scenes can fetch it from the asset manager
        // right away.
        rootStage.assetManager.finishLoading();
        farmScene.iconLayer.showButtons(false);
        farmScene.mainStatus.setVisible(false);

        showLoginBonusScene();
    }

    void onReceivedLoginBonusItem() {
        if (LoginBonusManager.canReceiveLoginBonus(rootStage.gameData)) {
            showLoginBonusScene();
        } else {
            loginBonusesReceiveComplete();
        }
    }

    void showLoginBonusScene() {
        // Runs as an action on the farm scene, so the next scene is shown during a later act
        // instead of inside the previous scene's dispose.
        farmScene.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                LoginBonusManager.showLoginBonusScene(rootStage, LoginBonusesScene.this);

            }
        }));
    }

    private void loginBonusesReceiveComplete() {
        farmScene.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                onFinish.run();
            }
        }));
        // Receiving is marked complete before this scene closes; onFinish runs later from the farm
        // scene's actions.
        LoginBonusManager.completeLoginBonusReceving(rootStage);
        closeScene();
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LOGIN_BONUS);
        farmScene.iconLayer.showButtons(true);
        farmScene.mainStatus.setVisible(true);
        LoginBonusManager.loginBonusesScene = null;
    }

    @Override
    protected void onBack() {
    }
}
