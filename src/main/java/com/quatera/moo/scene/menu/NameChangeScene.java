/*
 * Hosts a NameChangeDialog and opens follow-up dialogs that it requests. openNameChangedDialog and
 * openConnectErrorDialog only raise flags; the next act call builds the matching dialog on
 * contentLayer and clears the flag, so each request opens one dialog. Pressing OK on the
 * completion message closes the message and this scene. The network error dialog, whenever it is
 * disposed, closes this scene and the menu scene and returns to the title.
 */
package com.quatera.moo.scene.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.name_change.NameChangeDialog;

public class NameChangeScene extends SceneObject {

    private boolean openCompleteDialog = false;
    private boolean openConnectErrorDialog = false;

    private MenuScene menuScene;

    public NameChangeScene(RootStage rootStage, MenuScene menuScene) {
        super(rootStage);
        this.menuScene = menuScene;
    }

    @Override
    protected void init(Group rootGroup) {
        final NameChangeDialog dialog = new NameChangeDialog(rootStage, this);
        dialog.showScene(rootGroup);
    }

    @Override
    public void act(float delta) {
        // Both checks run before super.act, so a dialog requested since the last frame is created
        // in this frame's act call.
        if (openCompleteDialog) {
            MessageDialog dialog = new MessageDialog(rootStage, "", LocalizeHolder.INSTANCE.getText("name_change_text5"), true) {
                @Override
                public void onOk() {
                    // Inside the anonymous dialog, a bare closeScene() binds to the dialog's own
                    // method if it has one; callCloseScene reaches NameChangeScene's closeScene.
                    closeScene();
                    callCloseScene();
                }

                @Override
                protected void showContent(String text) {
                    // The message text goes in a 512x256 text object at size 27 with 470 as the
                    // last setText argument. It is registered for disposal, starts fully
                    // transparent, and fades in over 0.3 seconds at 50 units above the window
                    // centre.
                    content = new TextObject(rootStage, 512, 256);
                    content.setFont(1);
                    content.setText(text, 27, 0, Color.BLACK, 470);
                    autoDisposables.add(content);
                    content.getColor().a = 0;
                    window.addActor(content);
                    PositionUtil.setAnchor(content, Align.center, 0f, 50f);
                    content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                }
            };
            dialog.showScene(contentLayer);
            openCompleteDialog = false;
        }

        if (openConnectErrorDialog) {
            NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                @Override
                public void dispose() {
                    super.dispose();
                    closeScene();
                    callCloseScene();
                    menuScene.closeScene();
                    rootStage.goToTitle();
                }
            };
            dialog.showScene(contentLayer);
            openConnectErrorDialog = false;
        }
        super.act(delta);
    }

    @Override
    protected void dispose() {
        // nop
    }

    @Override
    protected void onBack() {
        super.onBack();
    }

    public void openNameChangedDialog() {
        openCompleteDialog = true;
    }

    public void openConnectErrorDialog() {
        openConnectErrorDialog = true;
    }

    /**
     * Gives the anonymous dialogs above a way to call this scene's closeScene rather than their
     * own.
     */
    private void callCloseScene() {
        closeScene();
    }
}
