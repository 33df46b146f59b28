/*
 * Full-screen transition overlay: a white fill whose alpha is animated to cover the screen, run a
 * task, then uncover it, plus centred narration text with an offset shadow that fades lines in and
 * out. The names follow the scene, not the fill: fadeOut makes the fill opaque, fadeIn makes it
 * transparent again and resets its colour to white at the end. The inner FadeTimingManager pairs
 * these with setRootScene so the new scene is swapped in while the screen is covered. init must
 * run before any fade because it creates the fill.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.scene.movie.OpeningMovieScene;
import com.quatera.moo.scene.title.TitleScene;

public class FadeLayer extends AbstractComponent {
    private static final Color COLOR_DEFAULT = Color.WHITE;
    private final Group textGroup = new Group();
    private final TextObject narration;
    private final TextObject shadow;
    private FillRectObject layer;

    public FadeLayer(RootStage rootStage) {
        narration = new TextObject(rootStage, 1024, 64);
        narration.setFont(1);

        shadow = new TextObject(rootStage, 1024, 64);
        shadow.setFont(1);
    }

    @Override
    public void init() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addListener(new InputListener());

        layer = new FillRectObject(1, 1, 1, 1);
        layer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(layer);
        PositionUtil.setCenter(layer, 0, 0);

        textGroup.setSize(getWidth(), getHeight());
        addActor(textGroup);
        PositionUtil.setCenter(textGroup, 0, 0);
        textGroup.setVisible(false);

        // The shadow is added first so it draws underneath the narration, offset by (3, -3).
        textGroup.addActor(shadow);
        PositionUtil.setCenter(shadow, 3, -3);

        textGroup.addActor(narration);
        PositionUtil.setCenter(narration, 0, 0);
    }

    /**
     * Covers, runs task1 while covered, then uncovers with no extra wait and runs task2; about 2.6
     * seconds in all, 1 + 0.3 each way.
     */
    public void fade(final Runnable task1, final Runnable task2) {
        addAction(Actions.sequence(
                fadeOutAction(task1),
                fadeInAction(0, task2)));
    }

    public void fadeOut(final Runnable task) {
        addAction(fadeOutAction(task));
    }

    /**
     * Alpha rises from 0 to 1 over one second, then the task runs 0.3 seconds later; the layer is
     * left visible and opaque.
     */
    private Action fadeOutAction(final Runnable task) {
        return Actions.sequence(
                Actions.alpha(0),
                Actions.visible(true),
                Actions.fadeIn(1, Interpolation.fade),
                Actions.alpha(1),
                Actions.delay(0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (task != null) {
                            task.run();
                        }
                    }
                }));
    }

    public void fadeIn(final Runnable task) {
        addAction(fadeInAction(0, task));
    }

    public void fadeIn(final float waitTime, final Runnable task) {
        addAction(fadeInAction(waitTime, task));
    }

    /**
     * After waitTime, alpha falls from 1 to 0 over one second and the layer is hidden; 0.3 seconds
     * later the fill goes back to white before the task runs.
     */
    private Action fadeInAction(final float waitTime, final Runnable task) {
        return Actions.sequence(
                Actions.delay(waitTime),
                Actions.alpha(1),
                Actions.visible(true),
                Actions.fadeOut(1, Interpolation.fade),
                Actions.visible(false),
                Actions.delay(0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        layer.setColor(COLOR_DEFAULT);
                        if (task != null) {
                            task.run();
                        }
                    }
                })
        );
    }

    /**
     * Makes the layer opaque at once without changing its visibility; with a task, runs it 0.3
     * seconds later.
     */
    public void white(final Runnable task) {
        SequenceAction action = Actions.sequence();
        action.addAction(Actions.alpha(1));
        if (task != null) {
            action.addAction(Actions.delay(0.3f));
            action.addAction(Actions.run(task));
            Actions.sequence();
        }
        addAction(action);
    }

    /**
     * Splits duration evenly across the lines: each fades in over a quarter of its share, holds
     * for half and fades out over a quarter. For example, 6 seconds over 3 lines gives 2 each: 0.5
     * in, 1 held, 0.5 out. An empty array gives an infinite share in float division but adds no
     * steps.
     */
    public Action narrateTextAction(final float duration, final String[] text) {
        float lap = duration / text.length;
        Array<Action> actions = Array.of(true, 64, Action.class);

        actions.add(Actions.alpha(0));
        actions.add(Actions.visible(true));

        for (final String t : text) {
            actions.add(changeTextAction(t));
            actions.add(Actions.fadeIn(lap * 0.25f, Interpolation.fade));
            actions.add(Actions.delay(lap * 0.5f));
            actions.add(Actions.fadeOut(lap * 0.25f, Interpolation.fade));
        }

        // The sequence is aimed at textGroup, not the fill, and returned for the caller to
        // schedule.
        return Actions.addAction(Actions.sequence(actions.toArray(Action.class)), textGroup);
    }

    private Action changeTextAction(final String text) {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                narration.setText(text, 30.0f, 0, Color.BLACK, -1);
                // The shadow repeats the text in black at 0.48 alpha.
                shadow.setText(text, 30.0f, 0, new Color(0.0f, 0.0f, 0.0f, 0.48f), -1);
            }
        });
    }


    public void goToTitleScene(RootStage rootStage) {
        new FadeTimingManager(rootStage).goToTitleScene();
    }

    public void goToMovieScene(RootStage rootStage) {
        new FadeTimingManager(rootStage).goToMovieScene();
    }
    
    /**
     * A new instance per transition, so each new scene's act count starts at 0.
     */
    private class FadeTimingManager {
        private static final int FADE_TIMING = 2;
        private int nAct = 0;
        private final RootStage rootStage;

        public FadeTimingManager(RootStage rootStage) {
            this.rootStage = rootStage;
        }

        public void goToTitleScene() {
            final TitleScene next = new TitleScene(rootStage) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    // On the new scene's second act the uncovering fade is queued on its content
                    // layer, so the scene has acted once before the cover lifts; the counter keeps
                    // rising, so this fires once.
                    nAct++;
                    if (nAct == FADE_TIMING) {
                        contentLayer.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                FadeLayer.this.fadeIn(null);
                            }
                        }));
                    }
                }
            };
            // The title scene is built now but installed only once the cover is fully opaque.
            fadeOut(new Runnable() {
                @Override
                public void run() {
                    rootStage.setRootScene(next);
                }
            });

        }

        private void goToMovieScene() {
            final OpeningMovieScene next = new OpeningMovieScene(rootStage);
            // Black instead of the default white for this transition; the movie starts only after
            // the cover has lifted.
            layer.setColor(Color.BLACK);
            rootStage.fadeLayer.fade(new Runnable() {
                @Override
                public void run() {
                    rootStage.setRootScene(next);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    next.playMovie();
                }
            });
        }

    }
}
