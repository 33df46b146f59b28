/*
 * Plays a staggered "pop out" animation over a set of item actors, then reports completion through
 * a callback. The constructor copies the items into a private pending list. startJump attaches a
 * repeating run-then-wait loop to the target actor. Each pass takes one random pending item,
 * removes it, and gives it its own fade, scale and jump sequence. Once the list is empty, the
 * callback runs and the loop is stopped.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.RootStage;

public class ItemJump {
    /**
     * Items not yet launched; each pass removes one, and an empty list ends the loop.
     */
    private final Array<Actor> actors = new Array<>();
    private final RootStage rootStage;
    private final Actor targetActor;
    private final Runnable onFinish;
    /**
     * Kept in a field so the runnable inside it can call finish() on the action that is running
     * it.
     */
    private RepeatAction itemJump;

    public ItemJump(RootStage rootStage, Actor targetActor, Array<Actor> items, Runnable runnable) {
        this.rootStage = rootStage;
        this.targetActor = targetActor;
        for (Actor actor : items) {
            actors.add(actor);
        }
        this.actors.reverse();
        this.onFinish = runnable;
    }

    public void startJump() {
        itemJump = Actions.forever(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // With no items, onFinish runs on the first pass. With 3 items, launches
                        // happen at about 0, 0.2 and 0.4 s and onFinish at 0.6 s, which is about
                        // 0.2 s before the last 0.4 s jump lands.
                        if (isEnd()) {
                            onFinish.run();
                            itemJump.finish();
                            return;
                        }
                        Actor a = actors.random();
                        // Removal is by identity (true), so actors that are equal but distinct
                        // stay separate entries.
                        actors.removeValue(a, true);

                        // Read before setScale(0) below, so the scale-in targets the actor's own X
                        // scale, applied to both axes.
                        float scaleX = a.getScaleX();
                        a.addAction(Actions.sequence(
                                Actions.parallel(
                                        Actions.fadeIn(JUMP_UP_SEC / 2f, Interpolation.linear),// fade in during the rise
                                        Actions.scaleTo(scaleX, scaleX, JUMP_UP_SEC * 2, Interpolation.linear),
                                        Actions.sequence(
                                                Actions.moveBy(0, JUMP_HEIGHT, JUMP_UP_SEC, Interpolation.exp10Out),
                                                Actions.run(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        rootStage.seManager.play("se/get.wav");
                                                    }
                                                }),
                                                Actions.moveBy(0, -JUMP_HEIGHT, JUMP_DOWN_SEC, Interpolation.exp10In)
                                        )
                                )
                        ));
                        // These run before the queued actions first act, so every item starts
                        // visible but fully transparent and at zero scale.
                        a.setVisible(true);
                        a.getColor().a = 0;
                        a.setScale(0);
                    }
                }),
                Actions.delay(REPEAT_SEC)
        ));
        targetActor.addAction(itemJump);
    }

    private boolean isEnd() {
        return actors.size == 0;
    }

    /**
     * All durations are in seconds. The scale-in lasts JUMP_UP_SEC * 2, which spans the whole rise
     * and fall.
     */
    private static final float JUMP_UP_SEC = 0.2f;
    private static final float JUMP_DOWN_SEC = 0.2f;
    private static final float REPEAT_SEC = 0.2f;
    private static final int JUMP_HEIGHT = 80;
}
