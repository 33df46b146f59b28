/*
 * Invisible actor that drives the scene's vertical scroll. Whenever its position or size changes,
 * update scrolls scene.scroll so that the actor's center sits at the middle of the screen height.
 * After focus it follows a target actor every frame until stop. moveTo and subjectTo animate it to
 * a point, clearing any target first so that following does not fight the animation. The
 * horizontal position never affects the scroll.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.AdventureScene;

public class Camera extends Actor {
    private final AdventureScene scene;
    /**
     * Non-null only in follow mode, during which act copies the target's bounds every frame.
     */
    private Actor target;

    Camera(AdventureScene scene) {
        this.scene = scene;
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        update();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        update();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (target == null) return;
        setSize(target.getWidth(), target.getHeight());
        setPosition(target.getX(), target.getY());
    }

    /**
     * current is the content height below the visible area, since ScrollPane's scrollY counts down
     * from the top. If the center is 50 units above the screen middle, scrollY drops by 50 and the
     * view moves up by 50.
     */
    public void update() {
        final float current = getScrollHeight();
        final float scrollY = getY(Align.center) - current - RootStage.GAME_HEIGHT / 2f;
        scene.scroll.setScrollY(scene.scroll.getScrollY() - scrollY);
        scene.scroll.updateVisualScroll();
    }

    private float getScrollHeight() {
        return scene.scroll.getMaxY() - scene.scroll.getScrollY();
    }

    public void focus(Actor target) {
        this.target = target;
    }

    public void stop() {
        this.target = null;
    }

    public void moveTo(Actor target, Runnable callback) {
        final float targetX = target.getX(Align.center);
        final float targetY = target.getY(Align.center);
        stop();

        // The camera first jumps to the current view center at the target's x, so the scroll does
        // not change here and only the vertical move toward the target is animated.
        final float current = getScrollHeight();
        setSize(target.getWidth(), target.getHeight());
        setPosition(targetX, current + RootStage.GAME_HEIGHT / 2, Align.center);
        moveInternal(targetX, targetY, callback);
    }

    public void moveTo(float x, float y, Runnable callback) {
        stop();

        final float current = getScrollHeight();
        setSize(0f, 0f);
        setPosition(x, current + RootStage.GAME_HEIGHT / 2, Align.center);
        moveInternal(x, y, callback);
    }

    private void moveInternal(float x, float y, Runnable callback) {
        // The center is clamped between half a screen and the top of the scroll range plus half a
        // screen, so the view never scrolls past either end. The move runs at 400 units per
        // second, then ends follow mode and waits 0.2 s before any callback.
        final float limitY = MathUtils.clamp(y, RootStage.GAME_HEIGHT / 2, scene.scroll.getMaxY() + RootStage.GAME_HEIGHT / 2);
        SequenceAction action = Actions.sequence(
                Actions.moveToAligned(x, limitY, Align.center, Vector2.dst(getX(Align.center), getY(Align.center), x, limitY) / 400),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        stop();
                    }
                }),
                Actions.delay(0.2f)
        );
        if (callback != null) {
            action.addAction(Actions.run(callback));
        }
        addAction(action);
    }

    public void subjectTo(Actor actor) {
        // actualHeight is the actor's top edge in layer coordinates, scale included, and diff is
        // how far that edge sticks out above the view. A top 60 units above the view edge moves
        // the view center up by 60; a top already inside the view returns without moving.
        final float actualHeight = actor.localToAscendantCoordinates(scene.layer, new Vector2(0, 0)).y + actor.getHeight() * actor.getScaleY();
        final float current = getScrollHeight();
        final float diff = actualHeight - current - RootStage.GAME_HEIGHT;
        if (diff <= 0) {
            return;
        }
        moveTo(RootStage.GAME_WIDTH / 2, current + RootStage.GAME_HEIGHT / 2 + diff, null);
    }
}
