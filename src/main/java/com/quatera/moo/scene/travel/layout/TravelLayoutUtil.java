/*
 * Static helpers for travel layouts: finding the scene that holds an actor, and shrinking a text
 * object's font until it fits a width.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.SceneObject;

class TravelLayoutUtil {
    private TravelLayoutUtil() {
    }

    /**
     * Starts from the parent, so the actor itself is never returned; returns null when no ancestor
     * is a SceneObject.
     */
    static SceneObject getParentScene(Actor actor) {
        Actor ancestor = actor.getParent();
        while (ancestor != null) {
            if (ancestor instanceof SceneObject) {
                return (SceneObject) ancestor;
            }
            ancestor = ancestor.getParent();
        }
        return null;
    }

    static void fitTo(TextObject textObject, String text, float fontSize, int align, Color color, int wrapWidth, int maxWidth) {
        int[] size = textObject.setText(text, fontSize, align, color, wrapWidth);
        // Lowers the size by 1 each pass while the first returned dimension exceeds maxWidth; once
        // the size would reach 0 it stops, leaving the text at the last size above zero.
        while(size[0] > maxWidth) {
            fontSize = fontSize - 1.0f;
            if(fontSize <= 0) {
                return;
            }
            size = textObject.setText(text, fontSize, align, color, wrapWidth);
        }
    }
}
