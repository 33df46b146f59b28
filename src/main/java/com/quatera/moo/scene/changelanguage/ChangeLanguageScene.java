/*
 * Acts as a short-lived launcher for the language picker. Showing it attaches it, opens
 * ChangeLanguageDialog on the menu scene, and closes itself straight away, which also hides the
 * sub-menu scene.
 */
package com.quatera.moo.scene.changelanguage;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.menu.SubMenuScene;

public class ChangeLanguageScene extends SceneObject {
    private final MenuScene menuScene;
    private final SubMenuScene subMenuScene;

    public ChangeLanguageScene(final RootStage rootStage, final MenuScene mainMenuScene, final SubMenuScene subMenuScene) {
        super(rootStage);
        menuScene = mainMenuScene;
        this.subMenuScene = subMenuScene;
    }

    @Override
    protected void init(final Group contentLayer) {
        // The fill is hidden so this scene shows no background while it is briefly attached.
        fill.setVisible(false);
    }

    @Override
    public void showScene(final Group parent) {
        super.showScene(parent);
        // The dialog is created before this scene closes, then shown on the menu scene rather than
        // on this scene, so it outlives this scene.
        final ChangeLanguageDialog dialog = new ChangeLanguageDialog(menuScene, rootStage, subMenuScene);
        closeScene();
        dialog.showScene(menuScene);
    }

    @Override
    public void closeScene() {
        super.closeScene();
        // Closing this scene also hides the sub-menu scene without closing it.
        subMenuScene.setVisible(false);
    }

    @Override
    protected void dispose() {
    }
}
