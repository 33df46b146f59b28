/*
 * Debug-only overlay that every 2 seconds refreshes a red, right-anchored text with frames per
 * second and Java heap over total runtime memory in MiB; in other packages the constructor stops
 * after creating the text and visibility is forced off.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.BitmapTextObject;

public class DebugLayer extends Group implements Disposable {
    private final RootStage rootStage;
    private BitmapTextObject textObject;

    public DebugLayer(RootStage rootStage) {
        this.rootStage = rootStage;

        textObject = new BitmapTextObject(rootStage, 64, 64);

        // The text object is created before this check so dispose always has one to release.
        if (PackageType.isDebugModePackage() == false) {
            return;
        }

        setSize(rootStage.getWidth(), rootStage.getHeight());
        setTouchable(Touchable.disabled);

        textObject.setSize(64, 64);
        textObject.setFont(2);
        addActor(textObject);
        PositionUtil.setAnchor(textObject, Align.right, 0, 0);
        addAction(Actions.forever(Actions.delay(2,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Dividing by 1024 twice turns bytes into whole MiB, so 52,428,800 bytes
                        // shows as 50.
                        String fps = Gdx.graphics.getFramesPerSecond() + "fps" + "\n" + (Gdx.app.getJavaHeap() / 1024 / 1024) + "/" + (Runtime.getRuntime().totalMemory() / 1024 / 1024);
                        textObject.setText(fps, 18, TextRenderer.ALIGN_RIGHT, Color.RED, -1);
                    }
                }
                ))));

        // Goes through the override below, so the debugMode bit decides the starting visibility.
        setVisible(true);
    }

    @Override
    public void dispose() {
        textObject.dispose();
    }

    /**
     * Shown only when the package is a debug one and bit 0 of rootStage.debugMode is set;
     * otherwise any requested value becomes false.
     */
    @Override
    public void setVisible(boolean visible) {
        if (PackageType.isDebugModePackage() == false) {
            super.setVisible(false);
            return;
        }

        if ((rootStage.debugMode & 1) == 0) {
            super.setVisible(false);
            return;
        }

        super.setVisible(visible);
    }
}
