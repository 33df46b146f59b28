/*
 * Plays a Groke event delivery scene: the team walks into a TravelDialog, each filled cargo slot
 * flies as an icon toward the boss, and then a heart gauge fills to the share of required slots
 * delivered. After that the boss smiles and speaks, and only once its speech ends does a tap on
 * the scene area close it. Control passes through a chain of callbacks: walkIn ends in
 * onCharacterStop, a timed SequenceAction gives each slot and then calls afterGiveSlotItems, and
 * the heart effect's completion triggers the smile and the speech balloon. The tap, the close
 * button and back all go through showClearBossRewardDialog.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.IntimacyHeart;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.travel.layout.TravelDialog;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;

public class ShipForGrokeScene extends SceneObject {

    /**
     * Invisible actor sized to the scene; it gets closeListener only after the boss's message has
     * finished, so earlier taps on it do nothing.
     */
    private final Actor touchArea = new Actor();
    private final ClickListener closeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Ignores touches from the second and later pointers, so only the first finger can
            // close the scene.
            if (event.getPointer() > 0) return;
            showClearBossRewardDialog();
        }
    };
    final TravelDialog dialog;
    private final int eventPoint;
    private final int clearCount;
    /**
     * Each entry yields one flying icon, and their count against requiredSlotsCount sets the heart
     * percentage.
     */
    private final Array<Slot> filledSlots;
    private final int requiredSlotsCount;
    final Groke groke;

    public ShipForGrokeScene(RootStage rootStage, int eventPoint, int clearCount, Array<Slot> filledSlots, int requiredSlotsCount, Array<TravelCharacterModel> team) {
        super(rootStage);

        // Loads the event atlas and blocks until loading finishes before anything is built;
        // dispose unloads the same set.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
        rootStage.assetManager.finishLoading();
        dialog = TravelDialog.createForShipmentGroke(rootStage, team);
        autoDisposables.add(dialog);

        this.eventPoint = eventPoint;
        this.clearCount = clearCount;
        this.filledSlots = filledSlots;
        this.requiredSlotsCount = requiredSlotsCount;
        groke = new Groke();
    }

    @Override
    protected void init(Group contentLayer) {
        contentLayer.addActor(dialog);
        PositionUtil.setCenter(dialog, 0, 0);
        rootStage.assetManager.finishLoading();

        // The item hand-off starts only when the walk-in reports that the characters have stopped,
        // so icons never fly before they arrive.
        dialog.walkIn(300f, 2.5f, new Runnable() {
            @Override
            public void run() {
                onCharacterStop();
            }
        });

        groke.setScale(groke.getScaleX() * 0.8f);
        dialog.addActor(groke);
        PositionUtil.setAnchor(groke, Align.bottomRight, -170f, 62f);

        // touchArea is added after groke but before the close button, so the button sits above it
        // and still receives its own taps.
        dialog.addActor(touchArea);
        touchArea.setSize(getWidth(), getHeight());

        final CloseButton close_button = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                showClearBossRewardDialog();
            }
        };
        close_button.setScale(close_button.getScaleX() * 0.79f);
        close_button.se = null;
        dialog.addActor(close_button);
        PositionUtil.setAnchor(close_button, Align.topRight, 5f, 5f);

        PositionUtil.setCenter(touchArea, 0, 0);
    }

    /**
     * With eventPoint 0 the scene closes directly. Otherwise the reward dialog opens over this
     * scene, and its closeScene also closes this scene, so both leave together.
     */
    void showClearBossRewardDialog() {
        if (eventPoint == 0) {
            closeScene();
            return;
        }

        new GrokeEventClearBossRewardDialog(rootStage, eventPoint, clearCount) {
            @Override
            public void closeScene() {
                super.closeScene();
                ShipForGrokeScene.this.closeScene();
            }
        }.showScene(this);
    }

    @Override
    protected void onBack() {
        showClearBossRewardDialog();
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
    }

    void onCharacterStop() {
        startToGiveSlotItemsAnimation();
    }

    private void startToGiveSlotItemsAnimation() {
        // Builds one timeline in which the first slot fires at once, each later slot fires 0.5 s
        // after the previous one, and afterGiveSlotItems runs 1.5 s after the last. For example, 3
        // slots fire at 0, 0.5 and 1.0 s and the heart starts at 2.5 s. With no slots, only the
        // final 1.5 s step runs.
        SequenceAction action = Actions.sequence();
        boolean isFirst = true;
        for (final Slot slot : filledSlots) {
            float delay = 0.5f;
            if (isFirst) {
                delay = 0F;
                isFirst = false;
            }

            action.addAction(Actions.delay(delay, Actions.run(new Runnable() {
                @Override
                public void run() {
                    startToGiveSlotItem(slot);
                }
            })));
        }
        action.addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                afterGiveSlotItems();
            }
        })));
        addAction(action);
    }

    void startToGiveSlotItem(Slot slot) {
        // Shell slots show a shell icon and all others an item icon. The icon is scaled with the
        // dialog, arcs 180 right over 1 s, then plays the box sound and removes itself.
        GeneralIcon.IconType iconType = GeneralIcon.IconType.ITEM;
        if (GrokeEventManager.isShellSlot(slot)) {
            iconType = GeneralIcon.IconType.SHELL;
        }
        final GeneralIcon itemImage = new GeneralIcon(rootStage, iconType, slot.itemId, 1.25f * dialog.getScaleX(), true);
        contentLayer.addActor(itemImage);

        PositionUtil.setCenter(itemImage, -24, -10);

        SequenceAction action = Actions.sequence();
        action.addAction(createParaboraMoveAction(180, 40, 1));
        action.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.seManager.play("se/box.wav");
                contentLayer.removeActor(itemImage);
            }
        }));
        itemImage.addAction(action);
    }

    /**
     * The horizontal move is linear over the full duration, while the vertical move rises by y in
     * the first half (circleOut) and falls by y in the second (circleIn). The net move is (dx, 0)
     * along an arc like a toss.
     */
    private static Action createParaboraMoveAction(float dx, float y, float duration) {
        return Actions.parallel(
                Actions.moveBy(dx, 0, duration),
                Actions.sequence(
                        Actions.moveBy(0, y, duration / 2, Interpolation.circleOut),
                        Actions.moveBy(0, -y, duration / 2, Interpolation.circleIn)
                )
        );
    }

    void afterGiveSlotItems() {
        // ハートでW=100%のタイミングがありえる。その場合にeffectを起動する
        if (getHeartPoint() == 100) {
            onStartCompleteEffect();
        }
        // The dialog's smile is passed in so it runs together with the boss's own smile once the
        // heart effect ends.
        groke.showHeart(() -> dialog.smile());
    }

    /**
     * Truncated integer percentage of required slots filled. For example, 2 of 3 gives 66.67,
     * which is cast to 66, while 3 of 3 gives exactly 100, the value afterGiveSlotItems checks.
     */
    int getHeartPoint() {
        return (int) (((float) filledSlots.size / requiredSlotsCount) * 100F);
    }

    private void onStartCompleteEffect() {
        // Adds a FillRectObject the size of the scene just behind groke. Its scale divides out the
        // dialog's scale so it still spans the whole scene, and the heart is then enlarged by 1.2.
        FillRectObject actor = new FillRectObject(0, 0, 0, 0.2f);
        actor.setSize(getWidth(), getHeight()); //画面サイズ
        actor.setScale(1 / dialog.getScaleX());
        groke.getParent().addActorBefore(groke, actor);
        PositionUtil.setCenter(actor, 0, 0);
        groke.heart.setScale(groke.heart.getScaleX() * 1.2f);
    }

    /**
     * Boss actor made of two stacked images, normal and smiling, with one visible at a time, plus
     * a heart placed 250 above its base. It ignores touches, so taps reach touchArea instead.
     */
    private class Groke extends Group {

        final IntimacyHeart heart;
        private final AtlasImage image;
        private final AtlasImage smileImage;

        Groke() {
            heart = new IntimacyHeart(rootStage, 0);

            setSize(100, 200);
            setTouchable(Touchable.disabled);

            image = new AtlasImage(GrokeEventDataManager.getNormalBossAtlasRegion(rootStage));
            // Multiplies by 0.83 and divides out the atlas's boss scale constant; both images use
            // the same factor so they overlap exactly when swapped.
            image.setScale(getScaleX() * 0.83f / TextureAtlasConstants.GROKE_EVENT_BOSS_SCALE);
            addActor(image);
            PositionUtil.setAnchor(image, Align.bottom, 0, 0);

            smileImage = new AtlasImage(GrokeEventDataManager.getSmileBossAtlasRegion(rootStage));
            smileImage.setScale(getScaleX() * 0.83f / TextureAtlasConstants.GROKE_EVENT_BOSS_SCALE);
            addActor(smileImage);
            PositionUtil.setAnchor(smileImage, Align.bottom, 0, 0);

            smileImage.setVisible(false);

            // The heart is registered for disposal with the scene and stays hidden until
            // showHeart.
            autoDisposables.add(heart);
            heart.setVisible(false);
            heart.setScale(heart.getScaleX() * 0.5f);
            addActor(heart);
            PositionUtil.setAnchor(heart, Align.bottom, 0, 250);

            basic();
        }

        private void smile() {
            image.setVisible(false);
            smileImage.setVisible(true);
        }

        private void basic() {
            image.setVisible(true);
            smileImage.setVisible(false);
        }

        /**
         * Fills the heart to getHeartPoint(). When that effect ends, the boss switches to its
         * smile image, the caller's callback runs, and the speech follows.
         */
        public void showHeart(final Runnable smile) {
            heart.setVisible(true);
            heart.startEffect(getHeartPoint(), new Runnable() {
                @Override
                public void run() {
                    smile();
                    smile.run();
                    showSpeech();
                }
            });
        }

        private void showSpeech() {
            // Hides the heart and shows a flipped balloon above the boss, then writes the boss
            // name and clear message. The close listener is attached only after the text finishes.
            heart.setVisible(false);
            final TalkBalloon balloon = new TalkBalloon(rootStage);
            autoDisposables.add(balloon);
            addActor(balloon);
            balloon.setFlip(true);
            PositionUtil.setAnchor(balloon, Align.bottomRight, -30, 210);
            balloon.show(new Runnable() {
                @Override
                public void run() {
                    String name = GrokeEventDataManager.getBossName(rootStage.gameData);
                    String message = GrokeEventDataManager.getBossClearMessage(rootStage.gameData);
                    balloon.showTalkText(name, message, new Runnable() {
                        @Override
                        public void run() {
                            touchArea.addListener(closeListener);
                        }
                    });
                }
            });
        }
    }
}
