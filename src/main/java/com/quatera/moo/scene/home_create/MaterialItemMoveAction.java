/*
 * Moves an actor's center to a fixed point over 1.3 seconds. The center travels in a straight line
 * while a sine bump lifts it up to 150 units at the halfway point, and the actor spins two full
 * turns.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

public class MaterialItemMoveAction extends TemporalAction {
    private static final float DURATION = 1.3f;
    private float startX;
    private float startY;
    private final float endX;
    private final float endY;
    private final int alignment = Align.center;

    public MaterialItemMoveAction(float endX, float endY) {
        super(DURATION);
        this.endX = endX;
        this.endY = endY;
    }

    protected void begin() {
        // The start is read from the actor's center when the action begins, not when it is
        // constructed, so the same action starts wherever the actor then is.
        startX = target.getX(alignment);
        startY = target.getY(alignment);
    }

    protected void update (float percent) {
        final float v = percent;
        float x = startX + (endX - startX) * v;
        float lineY = startY + (endY - startY) * v;
        // The sine of 180 * v is 0 at both ends and 1 at v = 0.5. At the midpoint the actor is
        // therefore 150 above the straight line and rotated 360 degrees.
        final float y = lineY + MathUtils.sinDeg(180 * v) * 150;
        target.setPosition(x, y, alignment);
        // Resetting the origin to the center on every step makes the rotation turn around the
        // center even if the actor's size changes.
        target.setOrigin(alignment);
        target.setRotation(v * 360 * 2);
    }

    public void reset() {
        super.reset();
    }
}
