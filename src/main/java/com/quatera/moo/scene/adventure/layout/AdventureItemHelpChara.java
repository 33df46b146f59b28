/*
 * Drives a character-quest helper on the adventure map: a bobbing exclamation icon and an
 * invisible touch area both route taps to onClick, while a forever action polls the spot model's
 * state every frame and re-renders only when it changes. A tap in READY plays a sound, walks the
 * Moomin to the spot, plays the start dialogue line by line, pans the camera, counts the start,
 * opens the item-pay dialog and moves the model to ACTIVE. A tap in ACTIVE only reopens that
 * dialog. The dialogue helpers share scene.touchArea: each line adds a one-shot tap listener to
 * it, and the last step clears its listeners and hides it. showClearTalk reuses the same balloon
 * flow and ends by opening the quest result scene.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.AdventureItemPayDialog;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.CharacterQuestResultScene;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;
import com.quatera.moo.scene.adventure.logic.CharaQuestState;

/**
 * 冒険パートのヘルプキャラクター。
 */
public class AdventureItemHelpChara extends AdventureChara {

    private final AdventureScene scene;
    private final RootStage rootStage;
    public final EmoObject emo;
    public final TalkBalloon talkBalloon;
    /**
     * Covers the character's own bounds so a tap on the body, not just on the emo icon, reaches
     * onClick.
     */
    private final Actor touchArea;
    private final CharaQuestSpot cqSpot;
    /**
     * Last state that was rendered; update compares it with the model so refresh runs only on a
     * change.
     */
    private CharaQuestState state;
    private final RepeatAction helpAction;

    public AdventureItemHelpChara(AdventureScene scene, CharaQuestSpot cqSpot) {
        super(scene, cqSpot.model.chara);
        this.scene = scene;
        this.rootStage = scene.rootStage;
        this.cqSpot = cqSpot;
        this.emo = new EmoObject(rootStage, EmoObject.EmoType.EXCLAMATION);
        this.talkBalloon = new TalkBalloon(rootStage);
        touchArea = new Actor();
        // Seeding from the model lets init's refresh draw the current state, so the first update
        // sees no change.
        state = cqSpot.model.getState();

        // Forever loop: wait 2s, then two 10px hops up and down at 0.14s per move, so 0.56s of
        // bouncing in every 2.56s cycle. This single instance is what onClick later removes from
        // the STANDING image.
        helpAction = Actions.forever(Actions.sequence(
                Actions.delay(2),
                Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
                Actions.moveBy(0, -10, 0.14f, Interpolation.pow2),
                Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
                Actions.moveBy(0, -10, 0.14f, Interpolation.pow2)));
    }

    @Override
    public void init() {
        super.init();
        // One listener instance is shared by the emo and the touch area; events with pointer index
        // above 0 are dropped, so only the first touch pointer counts.
        ClickListener clickListener = new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if(event.getPointer() > 0) {
                    return;
                }
                onClick();
            }
        };
        addActor(emo);
        emo.setTouchable(Touchable.enabled);
        // s is the base scale the pulse returns to: with an emo scale of 1, s is 0.6 and it swells
        // to 0.672 over 0.8s while rising 12px, then shrinks back while falling.
        float s = emo.getScaleX() * 0.6f;
        emo.setScale(s);
        PositionUtil.setAnchor(emo, Align.top, 60, 10);
        emo.addAction(Actions.forever(Actions.parallel(
                Actions.sequence(
                        Actions.moveBy(0, 12, 0.8f, Interpolation.pow2),
                        Actions.moveBy(0, -12, 0.8f, Interpolation.pow2)
                ),
                Actions.sequence(
                        Actions.scaleTo(s * 1.12f, s * 1.12f, 0.8f, Interpolation.fade),
                        Actions.scaleTo(s, s, 0.8f, Interpolation.fade)
                ))));
        emo.addListener(clickListener);

        talkBalloon.setScale(talkBalloon.getScaleX() * 0.7f);

        addActor(touchArea);
        // Sized from the character's dimensions at init time and centred on it; later size changes
        // are not followed.
        touchArea.setSize(getWidth(), getHeight());
        PositionUtil.setCenter(touchArea, 0, 0);
        touchArea.addListener(clickListener);

        // refresh draws the starting state once, then the forever run action calls update on every
        // act.
        refresh();
        addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                update();
            }
        })));
    }

    /**
     * Every pose image gets the same flip, decided by comparing the bottom-centre x of this
     * character with the Moomin's.
     */
    public void setFlip(AdventureMoomin moomin) {
        for (CharaImage image : images.values()) {
            image.setFlip(AdventureLogic.flip(getX(Align.bottom), moomin.getX(Align.bottom)));
        }
    }

    /**
     * 状態の変化に合わせて描画を更新する。
     */
    private void update() {
        final CharaQuestState newState = cqSpot.model.getState();
        if (state == newState) {
            return;
        }
        state = newState;
        refresh();
    }

    /**
     * STANDING and WALKING are presumably the pose keys that toggleCharaImage switches between;
     * any state other than READY, ACTIVE or CLEAR leaves the display unchanged.
     */
    private void refresh() {
        switch (state) {
            case READY: {
                emo.setVisible(true);
                // READY bounces the STANDING image. onClick removes helpAction from
                // images.get(STANDING), so both must name the same pose.
                toggleCharaImage(STANDING).addAction(helpAction);
            }
            break;
            case ACTIVE: {
                emo.setVisible(true);
                toggleCharaImage(WALKING);
            }
            break;
            case CLEAR: {
                // CLEAR hides the whole character, and helpAction is removed from every image
                // because any of them may still hold it.
                emo.setVisible(false);
                setVisible(false);
                for (CharaImage image : images.values()) {
                    image.removeAction(helpAction);
                }
            }
            break;
            default: {
            }
            break;
        }
    }

    private void onClick() {
        // Reads the model directly rather than the cached field, so a click reacts to the state
        // even before update has caught up.
        final CharaQuestState state = cqSpot.model.getState();
        Logger.debug("Clicked help chara:" + cqSpot.model.adventure2.chara_id + " state:" + state);
        switch (state) {
            case READY: {
                rootStage.seManager.play("se/get.wav");
                // Made visible before the walk and kept visible through the dialogue, where
                // processTalk hangs its tap listeners on it; lastProcessTalk hides it, so it is
                // shown again at 167 for the camera pan.
                scene.touchArea.setVisible(true);
                scene.layer.moomin.walkToChara(cqSpot, new Runnable() {
                    @Override
                    public void run() {
                        // spot & moominが接触後
                        images.get(STANDING).removeAction(helpAction);
                        showStartTalk(new Runnable(){
                            @Override
                            public void run() {
                                scene.touchArea.setVisible(true);
                                scene.layer.camera.moveTo(cqSpot, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The start is counted only when coming from READY.
                                        // Re-clicks in ACTIVE just reopen the dialog.
                                        // toActiveState comes last, and the next update() then
                                        // switches the pose to the WALKING image.
                                        AdventureCharaQuestDataManager.countStart(rootStage.gameData, rootStage.gameData.userData.adventure_chara_quest_data);
                                        showItemPayDialog();
                                        scene.touchArea.setVisible(false);
                                        cqSpot.model.toActiveState();
                                    }
                                });
                            }
                        });
                    }
                });
            }
            break;
            case ACTIVE: {
                showItemPayDialog();
            }
            break;
            // Any other state, such as CLEAR, ignores the tap.
            default: {
                return;
            }
        }
    }

    private void showItemPayDialog() {
        // A new dialog is built on each call, so repeated ACTIVE taps each open a fresh one.
        new AdventureItemPayDialog(rootStage, scene, cqSpot).showScene(scene);
    }

    /**
     * Hides the main status and emo for the conversation, restores the status to its earlier
     * visibility afterwards, and switches both this character and the Moomin to WALKING before
     * onFinish, which may be null.
     */
    private void showStartTalk(final Runnable onFinish) {
        final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
        scene.farmScene.mainStatus.setVisible(false);
        this.emo.setVisible(false);
        showTalk(new Runnable() {
            @Override
            public void run() {
                final String[] talks = cqSpot.model.adventure2.getStartCharacter(rootStage.gameData.sessionData.lang);
                processTalk(talks, 0, new Runnable() {
                    @Override
                    public void run() {
                        scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);
                        toggleCharaImage(WALKING);
                        scene.layer.moomin.toggleCharaImage(WALKING);
                        if(onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same balloon flow as showStartTalk with the clear lines, but it changes no poses and ends by
     * showing the quest result scene.
     */
    public void showClearTalk() {
        final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
        scene.farmScene.mainStatus.setVisible(false);
        this.emo.setVisible(false);
        showTalk(new Runnable() {
            @Override
            public void run() {
                final String[] talks = cqSpot.model.adventure2.getClearCharacter(rootStage.gameData.sessionData.lang);
                processTalk(talks, 0, new Runnable() {
                    @Override
                    public void run() {
                        scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);
                        new CharacterQuestResultScene(scene, rootStage, cqSpot).showScene(scene);
                    }
                });
            }
        });
    }

    private void showTalk(Runnable onFinish) {
        // Picks the balloon side from its scaled width: at x 400 with a width of 300 at scale 0.7,
        // 400 + 10 + 210 = 620 is tested against GAME_WIDTH; if it fits, the balloon starts 5px
        // right of the character, otherwise it is flipped and shifted left by half its unscaled
        // width.
        if (getX() + 10 + talkBalloon.getWidth() * talkBalloon.getScaleX() < RootStage.GAME_WIDTH) {
            // ballon左寄せ
            talkBalloon.setFlip(false);
            PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, getX() + 5, getY() + getHeight() - 40);
        } else {
            // ballon 右寄せ
            talkBalloon.setFlip(true);
            PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, getX() - (talkBalloon.getWidth() / 2f), getY() + getHeight() - 40);
        }
        // The camera is aimed at the balloon before it opens so the text is on screen.
        scene.layer.camera.subjectTo(talkBalloon);
        talkBalloon.show(onFinish);
    }



    /**
     * Shows one line per call and recurses on each tap: with two lines, index 0 shows, a tap shows
     * index 1, and a tap moves to index 2, which equals the length and ends the talk; an empty
     * array goes straight to lastProcessTalk.
     */
    private void processTalk(final String[] talks, final int talkIndex, final Runnable onFinish) {
        if (talkIndex < talks.length) {
            String name = cqSpot.model.chara.getName(rootStage.gameData.sessionData.lang);
            String text = talks[talkIndex];
            talkBalloon.showTalkText(name, text, new Runnable() {
                @Override
                public void run() {
                    // タッチ領域をセット
                    ClickListener clickListener = new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            if(event.getPointer() > 0) {
                                return;
                            }
                            // Clearing first keeps each tap advancing exactly one line; it also
                            // drops any other listeners on scene.touchArea.
                            scene.touchArea.clearListeners();
                            processTalk(talks, talkIndex + 1, onFinish);
                        }
                    };
                    scene.touchArea.addListener(clickListener);
                }
            });
        } else {
            lastProcessTalk(onFinish);
        }
    }

    /**
     * Hides the text, then the balloon, and only then releases scene.touchArea and runs onFinish;
     * onFinish is run without a null check, so callers must pass one.
     */
    private void lastProcessTalk(final Runnable onFinish) {
        talkBalloon.hideTalkText(new Runnable() {
            @Override
            public void run() {
                talkBalloon.hide(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Hide talk balloon");
                        scene.touchArea.clearListeners();
                        scene.touchArea.setVisible(false);
                        onFinish.run();
                    }
                });
            }
        });
    }

    @Override
    public void dispose() {
        talkBalloon.dispose();
    }

    /**
     * 位置マッピングテーブルに従い、座標を設定する
     */
    public void setupPosition() {
        // The background maps the model's set_chara_position to layer coordinates, and the
        // character's bottom centre is placed there.
        Vector2 position = scene.layer.bg.toScreenPosition(cqSpot.model.adventure2.set_chara_position);
        setPosition(position.x, position.y, Align.bottom);
    }
}
