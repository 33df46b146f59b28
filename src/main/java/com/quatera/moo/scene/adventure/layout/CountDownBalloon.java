/*
 * Shows a balloon over a Spot with the time left. When a day or more remains it gives a whole-day
 * count rounded up, otherwise a formatted time, and no text once the time reaches zero. init
 * builds the board, a fixed label and the two value texts, starts an endless pulse, then refreshes
 * once and again every second unless stop is set. prepareAnimate sets stop and may make the
 * balloon transparent. animate then either fades the balloon out when time is up or pops it in,
 * and clears stop before running the caller's callback. scaleAction always holds the latest pulse
 * so animate can remove it.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

import java.util.concurrent.TimeUnit;

public class CountDownBalloon extends AbstractComponent {
    private final RootStage rootStage;
    private final Spot spot;
    private final TextObject label;
    /**
     * Used for the formatted time under a day; days is used for the localized day count. Only one
     * of the two is visible at a time.
     */
    private final BitmapTextObject time;
    private final TextObject days;

    public CountDownBalloon(RootStage rootStage, Spot spot) {
        this.rootStage = rootStage;
        this.spot = spot;
        label = new TextObject(rootStage, 128, 32);
        time = new BitmapTextObject(rootStage, 256, 64);
        days = new TextObject(rootStage, 512, 64);
    }

    @Override
    public void init() {
        // With the origin at the bottom, the pulse and pop scaling grow upward from the balloon's
        // base.
        setOrigin(Align.bottom);
        TextureAtlas atlas = rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class);

        AtlasImage board = new AtlasImage(atlas.findRegion("adventure_time_pop"));
        addActor(board);
        board.setScale(board.getScaleX() * 0.6f);

        // The component takes the scaled board size, which the day text later uses as its width
        // limit.
        setSize(board.getWidth() * board.getScaleX(), board.getHeight() * board.getScaleY());
        PositionUtil.setAnchor(board, Align.center, 0, 0);

        addActor(label);
        label.setFont(1);
        String message = LocalizeHolder.INSTANCE.getText("adventure_text1", "");
        label.setText(message, 20f, 0, -1);
        label.setColor(Color.BLACK);
        PositionUtil.setAnchor(label, Align.top, 0, -15);

        addActor(time);
        time.setColor(Color.BLACK);
        PositionUtil.setAnchor(time, Align.center, 0, 0);

        addActor(days);
        days.setFont(1);
        days.setColor(Color.BLACK);
        PositionUtil.setAnchor(days, Align.center, 0, 0);

        addAction(getScaleAction());

        refresh();

        // Runs every second for the balloon's life but skips refreshing while stop is set.
        addAction(Actions.forever(Actions.delay(1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (stop) return;
                refresh();
            }
        }))));
    }

    @Override
    public void dispose() {
        super.dispose();
        label.dispose();
        days.dispose();
    }

    private void refresh() {
        final long now = System.currentTimeMillis();
        // The model is updated for completion before the rest time is read.
        spot.model.checkComplete(now);
        final long restTime = spot.model.getRestTime(now, 0, 0);
        // With no time left both value texts are hidden and only the label remains.
        if (restTime == 0) {
            time.setVisible(false);
            days.setVisible(false);
        } else {
            // toDays truncates, so any partial day adds one. Example: 1 day 3 hours gives 1, then
            // 2. Exactly 2 days stays 2. Under a day gives 0 and falls to the formatted time.
            long days_l = TimeUnit.MILLISECONDS.toDays(restTime);
            if (days_l > 0) {
                if (restTime % TimeUnit.DAYS.toMillis(1) > 0) {
                    days_l++;
                }
                String messageDays = LocalizeHolder.INSTANCE.getText("adventure_text2", days_l);
                // setText returns the measured size with the width first. The scale is reset to 1
                // before comparing so an earlier shrink does not carry over. Example: a 200-wide
                // balloon allows 176, so a 220-wide text gets scale 0.8.
                float textWidth = days.setText(messageDays, 35f, 0, -1)[0];
                days.setScale(1f);
                float maxWidth = getWidth() * 0.88f;
                if (textWidth > maxWidth) {
                    days.setScale(maxWidth / textWidth);
                }
                days.setVisible(true);
                time.setVisible(false);
            } else {
                String restTimeStr = AdventureLogic.formatRestTime(restTime);
                time.setText(restTimeStr, 35, 0, -1);
                time.setVisible(true);
                days.setVisible(false);
            }
        }
    }

    public void prepareAnimate() {
        // Refreshing pauses even when the method returns early for an already visible balloon.
        stop = true;
        if (isVisible()) return;

        final long now = System.currentTimeMillis();
        final long restTime = spot.model.getRestTime(now, 0, 0);
        if (restTime > 0) {
            // Only a hidden balloon with time left is made transparent, so the fade-in in animate
            // can bring it up.
            setColor(1, 1, 1, 0);
        }
    }

    public void animate(final Runnable runnable) {
        final long now = System.currentTimeMillis();
        final long restTime = spot.model.getRestTime(now, 0, 0);
        // Time is up: the balloon plays the sound and fades out, and refreshing resumes before the
        // callback runs.
        if (restTime == 0) {
            addAction(
                    Actions.sequence(
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    rootStage.seManager.play("se/game_start.mp3");
                                }
                            }),
                            Actions.fadeOut(0.2f, Interpolation.fade),
                            Actions.delay(0.2f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    stop = false;
                                }
                            }),
                            Actions.run(runnable)
                    )
            );
        } else {
            // The running pulse is removed so it cannot fight the pop's scaleTo steps. A fresh
            // pulse is added after the pop ends.
            removeAction(scaleAction);
            addAction(
                    Actions.sequence(
                            Actions.show(),
                            Actions.fadeIn(0.2f, Interpolation.fade),
                            Actions.scaleTo(1.25f, 1.25f, 0.2f, Interpolation.fade),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // The text is refreshed at the peak of the pop, when
                                    // refreshing resumes.
                                    refresh();
                                    stop = false;
                                    rootStage.seManager.play("se/game_start.mp3");
                                }
                            }),
                            Actions.scaleTo(1, 1, 0.2f, Interpolation.fade),
                            Actions.addAction(getScaleAction()),
                            Actions.run(runnable)
                    )
            );
        }
    }

    private RepeatAction scaleAction;
    private boolean stop;

    /**
     * Each call builds a new pulse and overwrites scaleAction, so removeAction only ever targets
     * the most recently added one.
     */
    private RepeatAction getScaleAction() {
        scaleAction = Actions.forever(
                Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.8f, Interpolation.fade),
                        Actions.scaleTo(1.0f, 1.0f, 0.8f, Interpolation.fade)
                )
        );
        return scaleAction;
    }
}
