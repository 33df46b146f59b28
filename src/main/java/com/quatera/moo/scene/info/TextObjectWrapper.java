/*
 * Pairs a created TextObject with the width and height its text rendered at, before any scaling,
 * so callers can lay out around it without measuring again.
 */
package com.quatera.moo.scene.info;

import com.quatera.moo.component.TextObject;

public class TextObjectWrapper {
    private final TextObject object;
    /**
     * Set once in the constructor and never changed, even if the object is later scaled.
     */
    private final int renderedWidth;
    private final int renderedHeight;

    public TextObjectWrapper(TextObject object, int renderedWidth, int renderedHeight) {
        this.object = object;
        this.renderedWidth = renderedWidth;
        this.renderedHeight = renderedHeight;
    }

    public TextObject get() {
        return this.object;
    }

    public int getRenderedWidth() {
        return this.renderedWidth;
    }

    public int getRenderedHeight() {
        return this.renderedHeight;
    }
}
