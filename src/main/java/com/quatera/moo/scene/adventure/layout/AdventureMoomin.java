/*
 * Drives the player-side adventure character as it walks to a spot or to another character, throws
 * shell, ruby or item icons into a spot, and shows talk balloon lines. Every walk goes through
 * walkTo. walkTo first lets the scene camera pan to this actor, then animates the walk while the
 * camera follows. On arrival it switches to STANDING, releases the camera and runs a sequence
 * built by the caller that turns the two characters toward each other and then calls back. Icon
 * throws queue one action per icon, and each action starts an effect delayed by 0.2 s per index.
 * Talk lines advance one per tap on the scene's touch area, so that area must be visible while a
 * talk is open.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

public class AdventureMoomin extends AdventureChara {
    private final AdventureScene scene;

    /**
     * Loads the chara data with id 1 and keeps the scene for access to its camera, layer and touch
     * area; the balloon is created on the scene's root stage.
     */
    public AdventureMoomin(AdventureScene adventureScene) {
        super(adventureScene, CharaHolder.INSTANCE.findById(1));
        this.scene = adventureScene;
        this.talkBalloon = new TalkBalloon(scene.rootStage);
    }

    /**
     * A single balloon reused for every talk: showTalk places and opens it, processTalk fills and
     * hides it, and dispose releases it.
     */
    final TalkBalloon talkBalloon;
    static final int INITIAL_X_OFFSET = -110;

    @Override
    public void init() {
        // After the base setup the actor ignores touches and every image starts flipped; the
        // balloon scale is set relative to its current value, so 1.0 becomes 0.7.
        super.init();
        this.setTouchable(Touchable.disabled);
        for (CharaImage image : images.values()) {
            image.setFlip(true);
        }
        this.talkBalloon.setScale(this.talkBalloon.getScaleX() * 0.7f);
    }

    /**
     * Reached from the pay-animation callback in throwIn through scene.layer.moomin; it shows the
     * WALKING image, not STANDING.
     */
    private void idle() {
        toggleCharaImage(WALKING);
    }

    ///////////////////////////////////////////////////////////////
    // 移動系
    ///////////////////////////////////////////////////////////////

    public void walkToChara(Spot spot, Runnable callback) {
        // Faces right when the target character's bottom-center x is to the right of ours, and
        // walkTo applies this facing on arrival. The destination is the spot model's
        // move_moomin_position, converted from background to screen coordinates.
        final boolean moveRight = spot.chara.getX(Align.bottom) > this.getX(Align.bottom);
        final Vector2 guideTarget = scene.layer.bg.toScreenPosition(spot.model.adventure.move_moomin_position);

        // This sequence runs after arrival: both characters are first flipped toward each other
        // using their positions at that moment, then the callback runs, so the callback already
        // sees the final facing.
        SequenceAction action = Actions.sequence();
        action.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                for (CharaImage image : spot.chara.images.values()) {
                    image.setFlip(AdventureLogic.flip(spot.chara.getX(Align.bottom), AdventureMoomin.this.getX(Align.bottom)));
                }
                for (CharaImage image : AdventureMoomin.this.images.values()) {
                    image.setFlip(AdventureLogic.flip(AdventureMoomin.this.getX(Align.bottom), spot.chara.getX(Align.bottom)));
                }
            }
        }));
        action.addAction(Actions.run(callback));
        this.walkTo(moveRight, guideTarget, action);
    }

    public void walkToSpot(Spot spot, Runnable callback) {
        // Unlike walkToChara, the direction is judged against the spot's center rather than its
        // character, and the destination is the model's move_help_position.
        final boolean moveRight = spot.getX(Align.center) > this.getX(Align.bottom);
        final Vector2 guideTarget = scene.layer.bg.toScreenPosition(spot.model.adventure.move_help_position);

        SequenceAction action = Actions.sequence();
        action.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                for (CharaImage image : spot.chara.images.values()) {
                    image.setFlip(AdventureLogic.flip(spot.chara.getX(Align.bottom), AdventureMoomin.this.getX(Align.bottom)));
                }
                // Moomin turns toward the spot's center, while the spot's character still turns
                // toward Moomin.
                for (CharaImage image : AdventureMoomin.this.images.values()) {
                    image.setFlip(AdventureLogic.flip(AdventureMoomin.this.getX(Align.bottom), spot.getX(Align.center)));
                }
            }
        }));
        action.addAction(Actions.run(callback));
        this.walkTo(moveRight, guideTarget, action);
    }

    /**
     * The same walk as the Spot overload, for an item help spot, with the character and the move
     * position read through its getters.
     */
    public void walkToChara(final ItemHelpSpot itemHelpSpot, Runnable callback) {
        final AdventureChara chara = itemHelpSpot.getAdventureChara();
        final boolean moveRight = chara.getX(Align.bottom) > this.getX(Align.bottom);
        final Vector2 guideTarget = scene.layer.bg.toScreenPosition(itemHelpSpot.getMoveMoominPosition());

        SequenceAction action = Actions.sequence();
        action.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                for (CharaImage image : itemHelpSpot.getAdventureChara().images.values()) {
                    image.setFlip(AdventureLogic.flip(chara.getX(Align.bottom), AdventureMoomin.this.getX(Align.bottom)));
                }
                for (CharaImage image : AdventureMoomin.this.images.values()) {
                    image.setFlip(AdventureLogic.flip(AdventureMoomin.this.getX(Align.bottom), chara.getX(Align.bottom)));
                }
            }
        }));
        action.addAction(Actions.run(callback));
        this.walkTo(moveRight, guideTarget, action);
    }

    /**
     * flip is the facing applied to every image on arrival, and callers pass their moveRight
     * value. The start x and y are read before the camera pans, so the moveUp test and the walk
     * duration use the position at call time.
     */
    private void walkTo(final boolean flip, final Vector2 guideTarget, final Action finishAction) {
        final float x = getX(Align.bottom);
        final float y = getY(Align.bottom);
        
        // The walk starts only when the camera pan to this actor has finished, including the
        // camera's 0.2 s settle delay.
        scene.layer.camera.moveTo(this, new Runnable() {
            @Override
            public void run() {
                // Walking up uses WALKING_BACK and anything else uses WALKING. The flip rule is
                // mirrored between the two images. A target straight below counts as right.
                boolean moveUp = guideTarget.y > y;
                CharaImage image = toggleCharaImage(moveUp ? WALKING_BACK : WALKING);
                if (moveUp) {
                    image.setFlip(guideTarget.x < x);
                } else {
                    image.setFlip(guideTarget.x >= x);
                }
                
                // In follow mode the camera copies this actor's bounds every frame while it moves.
                scene.layer.camera.focus(AdventureMoomin.this);
                // The walk speed is 110 units per second, so a target 220 units away takes 2 s.
                addAction(Actions.sequence(
                        Actions.moveToAligned(guideTarget.x, guideTarget.y, Align.bottom, guideTarget.dst(x, y) / 110f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                for (CharaImage image : images.values()) {
                                    image.setFlip(flip);
                                }
                                toggleCharaImage(STANDING);
                                // Follow mode is released before finishAction so that later camera
                                // moves, such as subjectTo for a talk balloon, are not overridden.
                                scene.layer.camera.stop();
                            }
                        }),
                        finishAction
                ));
            }
        });
    }

    ///////////////////////////////////////////////////////////////
    // 投げ込むモーション
    ///////////////////////////////////////////////////////////////

    public void throwIn(final Spot spot) {
        // Local builder that splits the spot's shell and ruby cost into at most 10 flying icons
        // and charges the player as each icon lands; the last icon overall triggers the spot's pay
        // animation.
        class IconActionBuilder {
            private final float x;
            private final float y;
            private final int iconCount;
            private final int shellCount;
            private final int rubyCount;
            private final int shellIconCount;
            private final int rubyIconCount;
            /**
             * Shared by whichever icon is last; when the spot's pay animation ends, Moomin goes
             * idle and the touch area is hidden again.
             */
            private final Runnable startPayAnimation;

            IconActionBuilder() {
                x = spot.getX(Align.center);
                y = spot.getY(Align.center);

                shellCount = spot.model.shell.getCount();
                rubyCount = spot.model.ruby.getCount();

                startPayAnimation = new Runnable() {
                    @Override
                    public void run() {
                        spot.startPayAnimation(new Runnable() {
                            @Override
                            public void run() {
                                scene.layer.moomin.idle();
                                scene.touchArea.setVisible(false);
                            }
                        });
                    }
                };

                // Example: 3 shells and 27 rubies total 30, so shellRatio is 3*10/30 = 1, giving 1
                // shell icon and 9 ruby icons. With 1 shell and 99 rubies the ratio rounds down to
                // 0 and is raised to 1, so the shells still get an icon. With 10 or fewer in
                // total, each shell and ruby gets its own icon.
                int totalCount = shellCount + rubyCount;
                if (totalCount > 10) {
                    // アイコンは最大10個、貝殻とルビーの比率で振り分ける
                    int shellRatio = shellCount * 10 / totalCount;
                    shellIconCount = shellRatio == 0 && shellCount != 0 ? shellRatio + 1 : shellRatio;
                    totalCount = 10;
                } else {
                    shellIconCount = shellCount;
                }
                iconCount = totalCount;
                rubyIconCount = iconCount - shellIconCount;

                Logger.debug(String.format("icons:%d shell:%d ruby:%d", iconCount, shellIconCount, rubyIconCount));
            }

            private Action build() {
                // Shell icons take indices 0 to shellIconCount-1 and ruby icons take the rest, so
                // the index, and with it the delay, keeps rising across both kinds.
                Array<Action> actions = new Array<Action>(true, iconCount, Action.class);
                for (int i = 0; i < shellIconCount; i++) {
                    actions.add(createShellAction(i));
                }
                for (int i = shellIconCount; i < iconCount; i++) {
                    actions.add(createRubyAction(i));
                }

                return Actions.sequence(actions.toArray());
            }

            private Action createShellAction(final int index) {
                // The delay grows by 0.2 s per index, so icon 3 starts its effect 0.6 s after it
                // is scheduled.
                final float delay = index * 0.2f;

                final Runnable onFinish = new Runnable() {
                    @Override
                    public void run() {
                        spot.addEffect();

                        // Each icon charges one unit, and the last shell icon also charges the
                        // shells that had no icon of their own. With 3 shells on 1 icon it charges
                        // 1 + 2 = 3 units, so the shell deductions add up to shellCount units.
                        int price = spot.model.shell.unit;
                        if (index == shellIconCount - 1) {
                            //最後のアイコンのときは余りを合わせる
                            price = spot.model.shell.unit + spot.model.shell.unit * (shellCount - shellIconCount);
                        }
                        scene.farmScene.mainStatus.addShell(-price);
                    }
                };

                return Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // showShellEffect returns the effect's sequence, so the pay animation is
                        // appended to run only after the last icon's effect finishes.
                        final SequenceAction action = scene.layer.showShellEffect(x, y, delay, onFinish);
                        if (isLast(index)) {
                            action.addAction(Actions.run(startPayAnimation));
                        }
                    }
                });
            }

            private Action createRubyAction(final int index) {
                final float delay = index * 0.2f;

                final Runnable onFinish = new Runnable() {
                    @Override
                    public void run() {
                        spot.addEffect();
                        // The same remainder rule applies to rubies: 27 rubies on 9 icons give
                        // eight icons of 1 unit and a last icon of 1 + 18 = 19 units. Because
                        // rubies take the final indices, isLast picks out the last ruby icon
                        // whenever any ruby icon exists.
                        int price = spot.model.ruby.unit;
                        if (isLast(index)) {
                            //最後のアイコンのときは余りを合わせる
                            price = spot.model.ruby.unit + spot.model.ruby.unit * (rubyCount - rubyIconCount);
                        }
                        scene.farmScene.mainStatus.addRuby(-price);
                    }
                };

                return Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        final SequenceAction action = scene.layer.showRubyEffect(x, y, delay, onFinish);
                        if (isLast(index)) {
                            action.addAction(Actions.run(startPayAnimation));
                        }
                    }
                });
            }

            /**
             * Checks for the final icon across both kinds. With no shells and no rubies iconCount
             * is 0, nothing is built and the pay animation is not scheduled.
             */
            private boolean isLast(int index) {
                return index == iconCount - 1;
            }
        }

        addAction(new IconActionBuilder().build());
    }

    /**
     * お手伝いチャットン用
     */
    public void throwIn(final ItemHelpSpot itemHelpSpot, Runnable callback) {
        // Builder for the item help variant: one item icon per item, up to 10, each with an effect
        // and a sound but no currency charge.
        class IconActionBuilder {
            private final float x;
            private final float y;
            private int animationCnt;

            IconActionBuilder(int animationCnt) {
                this.x = itemHelpSpot.getX(Align.center);
                // The icons aim 30 units above the spot's center.
                this.y = itemHelpSpot.getY(Align.center) + 30;
                this.animationCnt = animationCnt;
            }

            private Action build() {
                Array<Action> actions = new Array<Action>(true, 10, Action.class);
                for (int i = 0; i < animationCnt; i++) {
                    actions.add(createItemAction(itemHelpSpot.getItemId(), i));
                }
                return Actions.sequence(actions.toArray());
            }

            private Action createItemAction(final int itemId, final int index) {
                final float delay = index * 0.2f;

                final Runnable onFinish = new Runnable() {
                    @Override
                    public void run() {
                        itemHelpSpot.addEffect();
                        scene.rootStage.seManager.play("se/box.wav");
                    }
                };

                return Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        scene.layer.showItemEffect(x, y, delay, onFinish, itemId);
                    }
                });
            }
        }

        // The trailing delay matches the icon stagger, count times 0.2 s capped at 2 s. With 4
        // items the icons start at 0, 0.2, 0.4 and 0.6 s, and the callback waits a further 0.8 s
        // after they are scheduled.
        addAction(Actions.sequence(
                new IconActionBuilder(itemHelpSpot.getItemCount() <= 10 ? itemHelpSpot.getItemCount() : 10).build(),
                Actions.delay(itemHelpSpot.getItemCount() <= 10 ? itemHelpSpot.getItemCount() * 0.2f : 10 * 0.2f),
                Actions.run(callback)));
    }

    ///////////////////////////////////////////////////////////////
    // フキダシ系
    ///////////////////////////////////////////////////////////////

    /**
     * ニョロ島クリア時のフキダシを表示します
     */
    public void showClearNyoroIslandTalk(final Runnable onFinish) {
        // The touch area is made visible to catch the taps that advance the line. The main status
        // is hidden during the talk, and its earlier visibility is restored before onFinish runs.
        scene.touchArea.setVisible(true);
        final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
        scene.farmScene.mainStatus.setVisible(false);

        showTalk(new Runnable() {
            @Override
            public void run() {
                // A single localized line: processTalk starts at index 0 and closes the balloon
                // after this line.
                final String[] talkLines = {
                        LocalizeHolder.INSTANCE.getText("adventure3_serif3")
                };
                processTalk(talkLines, 0, new Runnable() {
                    @Override
                    public void run() {
                        scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);
                        onFinish.run();
                    }
                });
            }
        });
    }

    /**
     * Places the balloon to the right of Moomin when its scaled width plus 10 fits inside
     * GAME_WIDTH. Otherwise it flips the balloon and shifts it left by half its unscaled width. In
     * both cases the balloon's bottom sits 40 units below Moomin's top. The camera is then asked
     * to reveal the balloon before the balloon opens and runs runnable.
     */
    private void showTalk(Runnable runnable) {
        if (getX() + 10 + talkBalloon.getWidth() * talkBalloon.getScaleX() < RootStage.GAME_WIDTH) {
            PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, getX() + 5, getY() + this.getHeight() - 40);
        } else {
            talkBalloon.setFlip(true);
            PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, getX() - talkBalloon.getWidth() / 2, getY() + this.getHeight() - 40);
        }
        scene.layer.camera.subjectTo(talkBalloon);
        talkBalloon.show(runnable);
    }

    /**
     * Shows talks[talkIndex], waits for a tap, then calls itself with the next index. Once the
     * index passes the end it hides the text, then the balloon, clears the listeners, hides the
     * touch area and runs onFinish. An empty array goes straight to the hiding path.
     */
    void processTalk(final String[] talks, final int talkIndex, final Runnable onFinish) {
        if (talkIndex < talks.length) {
            // The speaker name is the name of chara id 1 in the session language.
            String name = CharaHolder.INSTANCE.findById(1).getName(scene.rootStage.gameData.sessionData.lang);
            String talk = talks[talkIndex];
            talkBalloon.showTalkText(name, talk, new Runnable() {
                @Override
                public void run() {
                    // The listener is added only after the text has finished showing, so taps made
                    // during the text animation do nothing.
                    ClickListener listener = new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            // Only the first pointer advances the talk; touches from other fingers
                            // are ignored.
                            if (event.getPointer() > 0) {
                                return;
                            }
                            // とりあえず全てのタッチリスナを削除する
                            scene.touchArea.clearListeners();
                            // Clearing the listeners before recursing stops this listener from
                            // firing again and adding a second advance.
                            processTalk(talks, talkIndex + 1, onFinish);
                        }
                    };
                    scene.touchArea.addListener(listener);
                }
            });
        } else {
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
    }

    @Override
    public void dispose() {
        super.dispose();
        talkBalloon.dispose();
    }
}
