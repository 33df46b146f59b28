/*
 * Base class for the pages shown inside a SubMenuScene window. A layer starts hidden, and its
 * first setup call builds its content through the subclass's initLazy. Every setup call also
 * writes the page title into the scene's title text and makes the layer visible.
 */
package com.quatera.moo.scene.menu;

import com.badlogic.gdx.graphics.Color;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.framework.RootStage;

public abstract class MenuItemLayer extends AbstractComponent {
    protected final RootStage rootStage;
    protected SubMenuScene scene;
    boolean inited = false;

    public MenuItemLayer(RootStage rootStage, SubMenuScene scene) {
        this.rootStage = rootStage;
        this.scene = scene;
        this.setVisible(false);
    }

    public SubMenuScene getMenuScene() {
        return scene;
    }

    public void setup(String title, int fontSize) {
        scene.title.setText(title, fontSize, 0, Color.BLACK, -1);
        // The inited flag makes initLazy run once per layer, so later setup calls only retitle and
        // reshow the page.
        if (!inited) {
            initLazy();
            inited = true;
        }
        setVisible(true);
    }

    @Override
    public void init() {
        //NOP
    }

    protected abstract void initLazy();

    @Override
    public void dispose() {
        super.dispose();
        // Drops the scene reference after the base dispose, so the layer no longer holds its
        // window.
        scene = null;
    }
}
