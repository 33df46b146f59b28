/*
 * A short-lived scene that slides a small pane down to show a cleared bingo quest, giving its
 * square number and localized name, and then removes itself. The pane's action sequence drives the
 * flow. After it slides in, onShow calls apply, which moves a COMPLETE quest to NOTIFIED and shows
 * the menu badge. After a fixed wait, or sooner on a tap, the pane slides out and close runs
 * onHide, which restores the farm buttons and closes the scene. The farm icon buttons are hidden
 * for the whole time the scene is open. They are restored either by onHide or by back.
 */
package com.quatera.moo.scene.bingo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.BingoGameData;
import com.quatera.moo.entity.BingoQuestData;
import com.quatera.moo.entity.staticdata.BingoQuestHolder;
import com.quatera.moo.entity.staticdata.BingoTemplateHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;

/**
 * ビンゴクエストをクリアした時の表示
 */
public class BingoQuestClearScene extends SceneObject {
    /**
     * The pane is assigned in init, and dispose releases its text objects through it.
     */
    private BingoQuestClearPane pane;
    final FarmScene farmScene;
    private final BingoGameData bingoGameData;
    /**
     * The index selects the entry in bingo_quest_data_list and also the square number in the
     * template list, so it must be valid for both lists.
     */
    private final int index;

    public BingoQuestClearScene(RootStage rootStage, FarmScene farmScene, BingoGameData bingoGameData, int index) {
        super(rootStage);
        this.farmScene = farmScene;
        this.bingoGameData = bingoGameData;
        this.index = index;
    }

    @Override
    protected void init(Group root) {
        // The scene, its content layer and the fill do not catch touches themselves, so only the
        // pane can receive taps and touches elsewhere are not caught by this scene's layers.
        setTouchable(Touchable.childrenOnly);
        fill.setTouchable(Touchable.disabled);
        contentLayer.setTouchable(Touchable.childrenOnly);

        // The anonymous pane links the two callbacks back to this scene: onShow runs apply, and
        // onHide restores the buttons and closes the scene.
        root.addActor(pane = new BingoQuestClearPane(rootStage, bingoGameData, index) {
            @Override
            public void onShow() {
                BingoQuestClearScene.this.apply();
            }

            @Override
            public void onHide() {
                farmScene.iconLayer.showButtons(true);
                BingoQuestClearScene.this.closeScene();
            }
        });
        // The 180 offset matches the first 180-unit slide in the pane's action sequence.
        PositionUtil.setAnchor(pane, Align.top, 0, 180);
        farmScene.iconLayer.showButtons(false);
    }

    @Override
    protected void onBack() {
        // Back also restores the farm buttons, because onHide is only reached through the pane's
        // close.
        super.onBack();
        farmScene.iconLayer.showButtons(true);
    }

    @Override
    protected void dispose() {
        pane.dispose();
    }

    /**
     * Only a COMPLETE quest is recorded through BingoManager and then set to NOTIFIED. Any other
     * state is left alone, so a repeated call does not record the quest again, but the menu badge
     * is shown in every case.
     */
    void apply() {
        final BingoQuestData bingoQuestData = bingoGameData.bingo_quest_data_list.get(index);
        if (bingoQuestData.state == BingoQuestData.BingoQuestState.COMPLETE) {
            // The manager call runs before the local state change. Both act on the same
            // BingoQuestData taken from bingoGameData.
            BingoManager.checkAsNotifiedClearQuestIfCompleted(rootStage.gameData, bingoQuestData);
            bingoQuestData.state = BingoQuestData.BingoQuestState.NOTIFIED;
        }
        // メニューのバッジを表示する
        farmScene.iconLayer.showMenuBadge(true);
    }

    /**
     * ポップアップモーダル
     */
    private static abstract class BingoQuestClearPane extends AbstractComponent {
        /**
         * The fixed 380 by 180 size also sets the text wrap width used below.
         */
        public static final float PANE_HEIGHT = 180;
        public static final float PANE_WIDTH = 380;
        /**
         * The timed sequence and the tap sequence both end in close, and this flag lets only the
         * first one act.
         */
        private boolean isClosed;
        private final RootStage rootStage;
        private final BingoGameData bingoGameData;
        private final int index;

        private final Array<Disposable> disposables;

        public BingoQuestClearPane(RootStage rootStage, BingoGameData bingoGameData, int index) {
            this.rootStage = rootStage;
            this.bingoGameData = bingoGameData;
            this.index = index;

            disposables = new Array<>();
        }

        @Override
        public void init() {
            setSize(PANE_WIDTH, PANE_HEIGHT);
            // The pane starts untouchable so taps during the slide-in are ignored. The sequence
            // enables touch once the pane has arrived.
            setTouchable(Touchable.disabled);
            addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    onTap();
                }
            });

            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.QUEST, TextureAtlas.class);
            AtlasImage bg = new AtlasImage(atlas.findRegion("quest_bingo_minipop")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.625f, 7f, -7f);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(bg);
            // The scale is 0.90 divided by the atlas's QUEST_SCALE, so the background's drawn size
            // follows that constant.
            bg.setScale(0.90f / TextureAtlasConstants.QUEST_SCALE);
            PositionUtil.setAnchor(bg, Align.center, 0, 0);

            EdgingTextObject headerText = new EdgingTextObject(rootStage, 512, 64);
            disposables.add(headerText);
            headerText.setFont(1);
            headerText.setEdgeColor(Color.WHITE);
            headerText.setText(LocalizeHolder.INSTANCE.getText("bingo_text14"), 20, 0, -1);
            // The channels are divided by 256, so 200 becomes about 0.78.
            headerText.setColor(new Color(63 / 256f, 137 / 256f, 200 / 256f, 1));
            addActor(headerText);
            PositionUtil.setCenter(headerText, 0, 34);

            TextObject qText = new TextObject(rootStage, 512, 128);
            disposables.add(qText);
            addActor(qText);
            qText.setFont(1);
            // The quest text wraps at 380 - 111 = 269.
            qText.setText(getTitleText(), 18, 0, (int)(PANE_WIDTH - 111));
            qText.setColor(Color.BLACK);
            PositionUtil.setAnchor(qText, Align.center, 1, -13.5f);

            // Timeline: slide down 180 over 0.25 s, wait 0.3 s, enable touch and call onShow, stay
            // for 2.7 s, disable touch, slide back up 180 over 0.25 s, then close, about 3.5 s in
            // all.
            addAction(Actions.sequence(
                    Actions.moveBy(0, -180, 0.25f),
                    Actions.delay(0.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            setTouchable(Touchable.enabled);
                            onShow();
                        }
                    }),
                    Actions.delay(2.7f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            setTouchable(Touchable.disabled);
                        }
                    }),
                    Actions.moveBy(0, 180, 0.25f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    })
            ));
        }

        private String getTitleText() {
            // The square number and the quest name are passed as the two format arguments of
            // bingo_text9.
            return LocalizeHolder.INSTANCE.getText("bingo_text9", getSquareId(), getQuestName());
        }

        private String getSquareId() {
            // The square number is the template's list entry at this pane's index, turned into a
            // string.
            return String.valueOf(BingoTemplateHolder.INSTANCE.findByTemplateId(bingoGameData.template_id).get(index));
        }

        private String getQuestName() {
            final BingoQuestData bingoQuestData = bingoGameData.bingo_quest_data_list.get(index);
            // The name comes from the static quest definition in the session language, and the
            // player's quest data is passed along with it.
            return BingoQuestHolder.INSTANCE.findById(bingoQuestData.id).getName(rootStage.gameData.sessionData.lang, bingoQuestData);
        }

        void onTap() {
            // Touch is only enabled after onShow, so a tap always comes after apply. clearActions
            // cancels the pending timed slide-out. The new slide of 240 carries the pane 60 above
            // where it started before close runs.
            setTouchable(Touchable.disabled);
            clearActions();
            addAction(Actions.sequence(
                    Actions.moveBy(0, 240, 0.25f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    })
            ));
        }

        @Override
        public void dispose() {
            // Only the header and quest text objects were added to disposables. The background
            // image is not released here.
            super.dispose();
            for (Disposable disposable : disposables) {
                disposable.dispose();
            }
        }

        public abstract void onShow();

        void close() {
            if (isClosed) {
                return;
            }
            isClosed = true;
            // The pane is detached before onHide, and onHide then closes the whole scene.
            getParent().removeActor(this);
            onHide();
        }

        public abstract void onHide();
    }
}
