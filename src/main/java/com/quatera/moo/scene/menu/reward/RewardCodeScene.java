/*
 * Asks the player for a reward code through the platform text input and sends it to the server
 * through RewardCodeManager. The input callback and both server callbacks each move onto the game
 * thread before touching the stage. A code that is not six characters long, or a failed request,
 * shows an ErrorDialog over the sub menu. A successful request shows a RewardDialog over the
 * parent MenuScene and closes this scene and the sub menu without animation.
 */
package com.quatera.moo.scene.menu.reward;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.api.campaign.model.PreRegistrationRes;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.menu.SubMenuScene;
import com.quatera.moo.scene.menu.reward.logic.RewardCodeManager;

public class RewardCodeScene extends SceneObject {
    private final SubMenuScene subMenuScene;
    private final RewardCodeManager manager;

    public RewardCodeScene(final RootStage rootStage, final SubMenuScene subMenuScene) {
        super(rootStage);
        this.subMenuScene = subMenuScene;
        manager = new RewardCodeManager(this.rootStage);

        // Copies the sub menu's animation setting so this scene opens and closes the same way.
        this.useAnimation = subMenuScene.useAnimation;
    }

    @Override
    protected void init(Group contentGroup) {
        Input.TextInputListener listener = new Input.TextInputListener() {
            @Override
            public void input(final String code) {
                // The input callback may arrive off the game thread, so all scene work is posted
                // to it.
                rootStage.environment.runGameThread(new Runnable() {

                    @Override
                    public void run() {
                        // Two or more queued popups are treated as a session error or maintenance
                        // notice, as the log message says, and the whole sub menu closes instead
                        // of handling the code.
                        if (2 <= rootStage.popupLayer.getQueueSize()) {
                            Logger.debug("セッションエラーやメンテ中と判断しメニュー画面を閉じる");
                            subMenuScene.closeScene();
                            return;
                        }

                        rootStage.seManager.play("se/ok.wav");
                        // Only codes of exactly six characters are sent; an empty or
                        // five-character entry shows the error dialog and closes this scene
                        // without a request.
                        if (code.length() != 6) {
                            ErrorDialog dialog = new ErrorDialog(rootStage);
                            dialog.showScene(subMenuScene);
                            closeScene();
                            return;
                        }

                        final RewardCodeManager.RewardCallback callback = new RewardCodeManager.RewardCallback() {

                            @Override
                            public void onSuccess(final PreRegistrationRes res) {
                                rootStage.environment.runGameThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Logger.debug("onSuccess");
                                        // The reward dialog is built only once the wait overlay
                                        // has finished hiding.
                                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The sub menu's parent must be a MenuScene or this
                                                // cast throws; the dialog goes on that parent
                                                // because this scene and the sub menu close next.
                                                MenuScene menuScene = (MenuScene) subMenuScene.getParent();
                                                RewardDialog dialog = new RewardDialog(rootStage, res.mail, subMenuScene.farmScene, menuScene);
                                                dialog.showScene(menuScene);
                                                // Animation is switched off before each close so
                                                // neither close animates while the reward dialog
                                                // opens.
                                                RewardCodeScene.this.useAnimation = false;
                                                RewardCodeScene.this.closeScene();

                                                subMenuScene.useAnimation = false;
                                                subMenuScene.closeScene();

                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final int statusCode) {
                                rootStage.environment.runGameThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Logger.debug("onFailure");

                                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                            @Override
                                            public void run() {
                                                // As at input time, more than one queued popup
                                                // closes the whole sub menu instead of adding the
                                                // error dialog.
                                                if (rootStage.popupLayer.getQueueSize() > 1) {
                                                    subMenuScene.closeScene();
                                                } else {
                                                    ErrorDialog dialog = new ErrorDialog(rootStage);
                                                    dialog.showScene(subMenuScene);
                                                    RewardCodeScene.this.closeScene();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        };

                        // This overlay stays up until a callback hides it, and onBack ignores back
                        // presses for as long as it is visible.
                        rootStage.loadingLayer.showAndInitWaitMode();
                        manager.sendRewardCode(code, callback);

                    }
                });
            }

            @Override
            public void canceled() {
                rootStage.seManager.play("se/ok.wav");
                closeScene();
            }
        };

        String title = LocalizeHolder.INSTANCE.getText("pt_code");
        // The scene draws nothing of its own; the prompt uses the localized pt_code title with an
        // empty default text and hint.
        Gdx.input.getTextInput(listener, title, "", "");
    }

    @Override
    protected void dispose() {
    }

    @Override
    protected void onBack() {
        // Back is ignored from the moment the code is sent until a callback hides the wait
        // overlay.
        if (rootStage.loadingLayer.isVisible()) {
            return;
        }
        super.onBack();
    }
}
