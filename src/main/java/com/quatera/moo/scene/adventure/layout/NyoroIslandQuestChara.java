/*
 * Shows the helping character for one phase of the island quest on the adventure map, with a
 * bobbing exclamation emo and a hop loop while it waits. Taps on the emo or on the character's own
 * touch area go to onClick, which branches on the phase state. READY walks the moomin over, plays
 * the start talk, pans the camera, opens the pay dialog and advances the spot's phase. ACTIVE
 * opens the pay dialog directly. Confirming the dialog leads to the throw-in, the clear talk and a
 * result scene whose close pays the cost, advances the phase and counts a bingo step. Talk pages
 * advance by taps on scene.touchArea, and nyoroQuestPhase, which updatePhase replaces, drives
 * every branch.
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
import com.quatera.moo.entity.staticdata.BingoQuest;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.NyoroIslandQuestPayConfirmationDialog;
import com.quatera.moo.scene.adventure.NyoroIslandQuestResultScene;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;

/**
 * ニョロニョロクエストのキャラ
 */
public class NyoroIslandQuestChara extends AdventureChara {
    final AdventureScene scene;
    final RootStage rootStage;
    final NyoroIslandQuestSpot nyoroSpot;
    /**
     * Read by refresh, onClick and the talk methods. Replaced only through updatePhase, or
     * directly since it is public.
     */
    public NyoroIslandQuestPhase nyoroQuestPhase;
    public final EmoObject emo;
    public final TalkBalloon talkBalloon;
    private final Actor touchArea;
    /**
     * Non-null exactly while the hop loop is attached to the STANDING image, and used as the guard
     * for startHelpAction and stopHelpAction.
     */
    RepeatAction helpAction;
    /**
     * Y of the STANDING image before the hop loop starts, restored on stop so a hop cut off
     * mid-air does not leave the image shifted.
     */
    private float helpBaseY;

    public NyoroIslandQuestChara(AdventureScene scene, NyoroIslandQuestSpot nyoroSpot, NyoroIslandQuestPhase nyoroQuestPhase) {
        // The images are built for the phase's helping character, which is why updatePhase refuses
        // a different character outside FINISH.
        super(scene, nyoroQuestPhase.getHelpingChara());
        this.scene = scene;
        this.rootStage = scene.rootStage;
        this.nyoroSpot = nyoroSpot;
        this.nyoroQuestPhase = nyoroQuestPhase;
        emo = new EmoObject(rootStage, EmoObject.EmoType.EXCLAMATION);
        talkBalloon = new TalkBalloon(rootStage);
        touchArea = new Actor();
    }

    /**
     * Must run after construction and before any tap: it attaches the emo and the touch area,
     * wires both to one shared listener, and applies the current phase through refresh.
     */
    public void init() {
        super.init();

        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Only the first pointer counts, so a second finger on the same actor does not
                // start a second flow.
                if (event.getPointer() > 0) return;
                onClick();
            }
        };

        addActor(emo);
        emo.setTouchable(Touchable.enabled);
        // The emo is shrunk to 60% of its own scale. The loop then bobs it 12 px up and back while
        // pulsing it to 1.12 times that scale and back, each half taking 0.8 s, for a 1.6 s cycle.
        float scale = emo.getScaleX() * 0.6f;
        emo.setScale(scale);
        PositionUtil.setAnchor(emo, Align.top, 60, 10);
        emo.addAction(Actions.forever(Actions.parallel(
                Actions.sequence(Actions.moveBy(0, 12, 0.8f, Interpolation.pow2), Actions.moveBy(0, -12, 0.8f, Interpolation.pow2)),
                Actions.sequence(Actions.scaleTo(scale * 1.12f, scale * 1.12f, 0.8f, Interpolation.fade),
                        Actions.scaleTo(scale, scale, 0.8f, Interpolation.fade))
        )));
        emo.addListener(clickListener);

        talkBalloon.setScale(talkBalloon.getScaleX() * 0.7f);

        addActor(touchArea);
        // The size is copied once here, so later size changes of the character are not followed by
        // the touch area.
        touchArea.setSize(getWidth(), getHeight());
        PositionUtil.setCenter(touchArea, 0, 0);
        touchArea.addListener(clickListener);

        refresh();
    }

    /**
     * Every image gets the same flip, which AdventureLogic.flip decides from the bottom-center X
     * of this character and of the moomin.
     */
    public void setFlip(AdventureMoomin moomin) {
        for (CharaImage image : images.values()) {
            image.setFlip(AdventureLogic.flip(getX(Align.bottom), moomin.getX(Align.bottom)));
        }
    }

    /**
     * Outside FINISH the new phase must keep the same helping character, or an
     * IllegalArgumentException is thrown before any state changes.
     */
    public void updatePhase(NyoroIslandQuestPhase nyoroQuestPhase) {
        if (nyoroQuestPhase.phaseType != NyoroIslandQuestPhase.PhaseType.FINISH) {
            if (this.nyoroQuestPhase.getHelpingChara() != nyoroQuestPhase.getHelpingChara()) {
                throw new IllegalArgumentException("キャラ画像が変わるフェーズのアップデートは許さない");
            }
        }
        this.nyoroQuestPhase = nyoroQuestPhase;
        refresh();
    }

    private void refresh() {
        // CLEAR hides the whole chara. ACTIVE shows the WALKING image. Any other state shows the
        // STANDING image with the hop loop.
        switch (nyoroQuestPhase.phaseState) {
            case CLEAR:
                emo.setVisible(false);
                setVisible(false);
                break;
            case ACTIVE:
                emo.setVisible(true);
                setVisible(true);
                toggleCharaImage(WALKING);
                break;
            default:
                emo.setVisible(true);
                setVisible(true);
                toggleCharaImage(STANDING);
                // startHelpAction returns early while a loop exists, so repeated refreshes in a
                // waiting state do not stack hop loops.
                startHelpAction();
                break;
        }
    }

    void onClick() {
        // Only ACTIVE and READY react. CLEAR and every other state ignore the tap.
        switch (nyoroQuestPhase.phaseState) {
            case ACTIVE:
                showItemPayDialog();
                break;
            case READY:
                rootStage.seManager.play("se/get.wav");
                // scene.touchArea stays visible through the walk and the talk, because processTalk
                // listens on it for the taps that turn pages.
                scene.touchArea.setVisible(true);
                scene.layer.moomin.walkToChara(nyoroSpot, new Runnable() {
                    @Override
                    public void run() {
                        // Stopped before talking, so the STANDING image is back at its base Y.
                        stopHelpAction();
                        showStartTalk(new Runnable() {
                            @Override
                            public void run() {
                                scene.touchArea.setVisible(true);
                                scene.layer.camera.moveTo(nyoroSpot, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog opens first, then the blocking area is hidden
                                        // and the phase advanced. When the next state is not
                                        // READY, CLEAR or FINISH, proceedNyoroQuestPhase updates
                                        // this character at once without a fade.
                                        showItemPayDialog();
                                        scene.touchArea.setVisible(false);
                                        nyoroSpot.proceedNyoroQuestPhase();
                                    }
                                });
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The anonymous dialog's onConfirm walks the moomin to the spot, hides the emo and makes the
     * moomin and the layer's spot character smile. It then starts the throw-in, whose callback
     * plays the clear talk.
     */
    void showItemPayDialog() {
        new NyoroIslandQuestPayConfirmationDialog(rootStage, scene, nyoroSpot) {
            @Override
            protected void onConfirm() {
                NyoroIslandQuestChara.this.scene.touchArea.setVisible(true);
                NyoroIslandQuestChara.this.scene.layer.moomin.walkToChara(NyoroIslandQuestChara.this.nyoroSpot, new Runnable() {
                    @Override
                    public void run() {
                        NyoroIslandQuestChara.this.nyoroSpot.chara.emo.setVisible(false);
                        NyoroIslandQuestChara.this.scene.layer.moomin.smile();
                        NyoroIslandQuestChara.this.scene.layer.nyoronyoroSpot.chara.smile();
                        NyoroIslandQuestChara.this.scene.layer.moomin.throwIn(NyoroIslandQuestChara.this.nyoroSpot, new Runnable() {
                            @Override
                            public void run() {
                                NyoroIslandQuestChara.this.nyoroSpot.chara.showClearTalk();
                            }
                        });
                        // complete runs right after the throw-in starts, not from its callback, so
                        // the camera pan runs alongside the throw.
                        NyoroIslandQuestChara.this.nyoroSpot.complete();
                    }
                });
            }
        }.showScene(scene);
    }

    /**
     * The status display's visibility is saved before hiding it and restored after the last page.
     * The character and the moomin then switch to WALKING. onFinish may be null.
     */
    void showStartTalk(final Runnable onFinish) {
        final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
        scene.farmScene.mainStatus.setVisible(false);
        emo.setVisible(false);

        showTalk(new Runnable() {
            @Override
            public void run() {
                // The messages are picked by the session language, and each array entry is one
                // tap-advanced page.
                final String[] startMessage = nyoroQuestPhase.getStartMessage(rootStage.gameData.sessionData.lang);

                processTalk(startMessage, 0, new Runnable() {
                    @Override
                    public void run() {
                        scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);
                        toggleCharaImage(WALKING);
                        scene.layer.moomin.toggleCharaImage(WALKING);
                        if (onFinish != null) onFinish.run();
                    }
                });
            }
        });
    }

    /**
     * Plays the phase's clear message, then opens the result scene. Its close pays the cost and
     * grants the reward, advances the spot's phase and adds 1 to the ADVENTURE bingo count.
     */
    public void showClearTalk() {
        final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
        scene.farmScene.mainStatus.setVisible(false);
        emo.setVisible(false);
        showTalk(new Runnable() {
            @Override
            public void run() {
                final String[] clearMessage = nyoroQuestPhase.getClearMessage(rootStage.gameData.sessionData.lang);

                final Runnable showResultSceneRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);
                        new NyoroIslandQuestResultScene(scene, rootStage, nyoroSpot) {
                            @Override
                            public void closeScene() {
                                super.closeScene();
                                // The reward is read from this.nyoroQuestPhase before
                                // proceedNyoroQuestPhase can replace it through updatePhase, so
                                // this call must stay first.
                                AdventureCharaQuestDataManager.payCostAndGainReward(NyoroIslandQuestChara.this.rootStage.gameData, NyoroIslandQuestChara.this.nyoroQuestPhase);
                                NyoroIslandQuestChara.this.nyoroSpot.proceedNyoroQuestPhase();
                                BingoManager.addCount(NyoroIslandQuestChara.this.rootStage.gameData, BingoQuest.QuestType.ADVENTURE, 1);
                            }
                        }.showScene(scene);
                    }
                };

                // Only MAMA_FOODS3 inserts an extra moomin talk between the clear message and the
                // result scene.
                if (nyoroQuestPhase.phaseType != NyoroIslandQuestPhase.PhaseType.MAMA_FOODS3) {
                    processTalk(clearMessage, 0, showResultSceneRunnable);
                    return;
                }

                processTalk(clearMessage, 0, new Runnable() {
                    @Override
                    public void run() {
                        scene.layer.moomin.showClearNyoroIslandTalk(showResultSceneRunnable);
                    }
                });
            }
        });
    }

    private void showTalk(Runnable runnable) {
        // The balloon stays unflipped at X+5 when its scaled right edge, measured from 10 px right
        // of the character's X, is below GAME_WIDTH. For example, width 400 at scale 0.7 from X
        // 500 gives 790. Otherwise it is flipped and moved left by half its unscaled width. In
        // both cases it is anchored 40 px below the character's top.
        if ((getX() + 10 + talkBalloon.getWidth() * talkBalloon.getScaleX()) < RootStage.GAME_WIDTH) {
            talkBalloon.setFlip(false);
            PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, getX() + 5, getY() + getHeight() - 40);
        } else {
            talkBalloon.setFlip(true);
            PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, getX() - talkBalloon.getWidth() / 2, getY() + getHeight() - 40);
        }
        scene.layer.camera.subjectTo(talkBalloon);
        talkBalloon.show(runnable);
    }

    /**
     * Recursive paging. Each call shows talks[talkIndex] under the helping character's name, then
     * waits for a tap on scene.touchArea that calls the next index. Past the end, or at once for
     * an empty array, it hides the text and the balloon, clears and hides the touch area, and runs
     * onFinish, which has no null check.
     */
    void processTalk(final String[] talks, final int talkIndex, final Runnable onFinish) {
        if (talkIndex < talks.length) {
            final String name = nyoroQuestPhase.getHelpingChara().getName(rootStage.gameData.sessionData.lang);
            final String talk = talks[talkIndex];
            talkBalloon.showTalkText(name, talk, new Runnable() {
                @Override
                public void run() {
                    ClickListener clickListener = new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            if (event.getPointer() > 0) return;
                            // This clears every listener on the shared touch area, so only one
                            // page listener is ever active and a tap advances exactly one page.
                            scene.touchArea.clearListeners();
                            processTalk(talks, talkIndex + 1, onFinish);
                        }
                    };
                    scene.touchArea.addListener(clickListener);
                }
            });
            return;
        }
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

    /**
     * Each cycle waits 2 s, then makes two 10 px hops of 0.14 s up and 0.14 s down, for a 2.56 s
     * cycle.
     */
    void startHelpAction() {
        if (helpAction != null) return;
        helpAction = Actions.forever(Actions.sequence(
                Actions.delay(2),
                Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
                Actions.moveBy(0, -10, 0.14f, Interpolation.pow2),
                Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
                Actions.moveBy(0, -10, 0.14f, Interpolation.pow2)
        ));
        // Bound to the STANDING image, the one refresh shows for states other than ACTIVE and CLEAR.
        helpBaseY = images.get(STANDING).getY();
        images.get(STANDING).addAction(helpAction);
    }

    /**
     * Nulling the field allows a later refresh to start the loop again.
     */
    void stopHelpAction() {
        if (helpAction == null) return;
        images.get(STANDING).removeAction(helpAction);
        images.get(STANDING).setY(helpBaseY);
        helpAction = null;
    }

    public void dispose() {
        talkBalloon.dispose();
    }

    /**
     * Converts the phase's helping-character position through the background's toScreenPosition
     * and puts the character's bottom center there.
     */
    public void setupPosition() {
        Vector2 v = scene.layer.bg.toScreenPosition(nyoroQuestPhase.getHelpingCharaPosition());
        setPosition(v.x, v.y, Align.bottom);
    }
}
