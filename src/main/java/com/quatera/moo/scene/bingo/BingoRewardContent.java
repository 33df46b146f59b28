/*
 * Builds the bingo reward panel: a scrolling list with one BingoRewardComponent per bingo line
 * count, a title ribbon, a return button and a receive button. The constructor creates the
 * components, sorts them into the list with BingoRewardComponentComparator, then builds the ribbon
 * and buttons. Pressing receive claims every receivable reward through BingoManager and shows them
 * in a BingoRewardReceiveDialog. refreshRewardComponents then refreshes each component, re-sorts
 * the list, and enables or disables the receive button. Subclasses supply the title text and the
 * return action, and dispose releases every child gathered in one shared list.
 */
package com.quatera.moo.scene.bingo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.BingoGameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.GeneralRewardManager;
import com.quatera.moo.logic.ShadowUtils;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public abstract class BingoRewardContent extends Group implements Disposable {
    private final RootStage rootStage;
    protected final BingoScene parentScene;
    private final BingoGameData bingoGameData;

    /** ビンゴの報酬獲得状況を示すスクロールペイン */
    private ScrollPaneV scrollPaneV;
    /** スクロールペイン内に配置する {@link BingoRewardComponent} の配列 */
    private final Array<BingoRewardComponent> bingoRewardComponents;
    /** {@link #scrollPaneV} に配置する報酬コンポーネントを並べるためのグループ */
    private VerticalGroup verticalGroup;
    /**
     * Holds the same bingoGameData as this panel, so each sort reads the receive state as it is at
     * that moment.
     */
    private final BingoRewardComponentComparator bingoRewardComponentComparator;

    /**
     * Assigned in initButtons; updateReceiveButtonTouchable dereferences it, so it must not run
     * before initButtons.
     */
    private CommonButton receiveButton;

    /**
     * Collects the reward components, text objects and buttons created here, so that dispose can
     * release them in one loop.
     */
    private final Array<Disposable> disposables;

    /**
     * インスタンス初期化時に実行する
     * @param parentScene この {@link BingoRewardContent} のインスタンスを保有するビンゴのスクリーン
     * @param bingoGameData ビンゴの状態を保持するインスタンス
     */
    public BingoRewardContent(BingoScene parentScene, BingoGameData bingoGameData) {
        this.rootStage = parentScene.rootStage;
        this.parentScene = parentScene;
        this.bingoGameData = bingoGameData;
        // Both lists are created before the init calls below, because those calls append to them.
        bingoRewardComponents = new Array<>();
        bingoRewardComponentComparator = new BingoRewardComponentComparator(bingoGameData);

        disposables = new Array<>();

        // The size has to be set before initScroll, because the scroll pane's size and every
        // anchor below are derived from it.
        setSize(parentScene.window.getWidth(), parentScene.window.getHeight());
        // initScroll creates verticalGroup and scrollPaneV, which updateScrollRewardComponents
        // uses, so this order is required.
        initScroll();
        updateScrollRewardComponents();

        initTitleRibbon();
        initButtons();
    }

    private void initScroll() {
        // Creates one component per line count from 1 to getAllLineCount inclusive; a count of
        // zero leaves the list empty.
        for (int i = 1; i <= BingoManager.getAllLineCount(); ++i) {
            final BingoRewardComponent component = new BingoRewardComponent(rootStage, bingoGameData, i);
            disposables.add(component);
            bingoRewardComponents.add(component);
        }

        verticalGroup = new VerticalGroup();
        verticalGroup.space(5);

        scrollPaneV = new ScrollPaneV(rootStage, verticalGroup);
        // Makes the pane 40 narrower and 170 shorter than the panel and anchors it 70 below the
        // top, which leaves room for the ribbon above and the buttons below.
        scrollPaneV.setSize(getWidth() - 40, getHeight() - 170);
        addActor(scrollPaneV);
        PositionUtil.setAnchor(scrollPaneV, Align.top, 0, -70);
    }

    private void updateScrollRewardComponents() {
        // Removes the old children first, so the re-sorted components are added once each and
        // never duplicated.
        verticalGroup.clear();

        bingoRewardComponents.sort(bingoRewardComponentComparator);
        for (final BingoRewardComponent component : bingoRewardComponents) {
            verticalGroup.addActor(component);
        }

        // Returns the scroll to the start and applies it at once, so after a re-sort the list is
        // shown from its first entry.
        scrollPaneV.setScrollPercentY(0.0f);
        scrollPaneV.updateVisualScroll();
    }

    private void updateReceiveButtonTouchable() {
        if (BingoManager.existsReceivableReward(bingoGameData)) {
            receiveButton.setTouchable(Touchable.enabled);
        } else {
            receiveButton.setTouchable(Touchable.disabled);
        }
    }

    private void initTitleRibbon() {
        // AssetManager.get requires this atlas to be loaded already; libGDX throws if it is not.
        final TextureAtlas commonTextureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        final AtlasImage ribbon = new AtlasImage(commonTextureAtlas.findRegion("common_window_ribon"));
        addActor(ribbon);
        ribbon.setScale(0.67f, 0.4f);
        PositionUtil.setAnchor(ribbon, Align.top, 0, 10);

        final TextObject titleText = new TextObject(rootStage, 512, 64);
        addActor(titleText);
        titleText.setFont(1);
        // getTitleText runs during the superclass constructor. Subclass implementations therefore
        // run before the subclass's own field initializers and must not depend on them.
        titleText.setText(getTitleText(), 22, 0, Color.BLACK, -1);
        PositionUtil.setAnchor(titleText, Align.top, 0, 9);

        disposables.add(titleText);
    }

    private void initButtons() {
        final TextureAtlas commonTextureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        // Its init stacks a shadowed base image and a label on imageGroup; the click is handed to
        // the abstract onClickedReturnButton.
        final CommonSmallButton returnButton = new CommonSmallButton(rootStage) {
            @Override
            public void init() {
                super.init();

                final AtlasImage base = new AtlasImage(commonTextureAtlas.findRegion("common_icon_base8")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // Draws the shadow before the sprite, so it appears beneath the button
                        // base.
                        ShadowUtils.drawShadow(this,
                                sprite,
                                batch,
                                parentAlpha,
                                0.66f,
                                2f,
                                -1f);
                        super.draw(batch, parentAlpha);
                    }
                };
                imageGroup.addActor(base);
                base.setScale(base.getScaleX() * 0.73f);
                PositionUtil.setCenter(base, -1, 3);

                final TextObject titleText = new TextObject(rootStage, 512, 64);
                imageGroup.addActor(titleText);
                // Registered from inside init, so the label is released by this panel's dispose
                // together with the button.
                disposables.add(titleText);
                titleText.setFont(1);
                titleText.setText(LocalizeHolder.INSTANCE.getText("bingo_reward_text5"), 25, 0, Color.BLACK, -1);
                PositionUtil.setCenter(titleText, 0, 0);
            }

            @Override
            public void onClick() {
                onClickedReturnButton();
            }
        };
        addActor(returnButton);
        returnButton.setScale(returnButton.getScaleX() * 0.75f);
        // The -280 offset places this button to the left of the receive button, which is anchored
        // at -45 from the same bottom-right corner.
        PositionUtil.setAnchor(returnButton, Align.bottomRight, -280, 20);

        disposables.add(returnButton);

        receiveButton = new CommonButton(rootStage) {
            // Gray cover image that is visible only while the button is disabled; see the
            // setTouchable override.
            private AtlasImage white;

            @Override
            public void init() {
                super.init();

                final AtlasImage greenButton2 = new AtlasImage(commonTextureAtlas.findRegion("common_icon_base6")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this,
                                sprite,
                                batch,
                                parentAlpha,
                                0.66f,
                                2f,
                                -1f);
                        super.draw(batch, parentAlpha);
                    }
                };
                imageGroup.addActor(greenButton2);
                greenButton2.setScaleX(greenButton2.getScaleX() * 1.21f);
                greenButton2.setScaleY(greenButton2.getScaleY() * 0.8f);
                PositionUtil.setCenter(greenButton2, 0, 3);

                final TextObject titleText = new TextObject(rootStage, 512, 64);
                imageGroup.addActor(titleText);
                disposables.add(titleText);
                titleText.setFont(1);

                // Chinese (Traditional) uses 18 instead of 20, because the label also contains the
                // deadline parts.
                int fontSize = 20;
                if (rootStage.gameData.sessionData.lang == Lang.ZH_TW) {
                    fontSize = 18;
                }
                // Fills the localized text with the month, day, hour and minute strings from
                // getSplitedDeadlineDate.
                titleText.setText(LocalizeHolder.INSTANCE.getText("bingo_reward_text6", getSplitedDeadlineDate()), fontSize, 0, Color.BLACK, -1);
                PositionUtil.setCenter(titleText, 0, 0);

                white = new AtlasImage(commonTextureAtlas.findRegion("common_button_halfsquare2")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // Draws the image through the single-color shader, then resets the shader
                        // to null so that later draws in the batch use the default one.
                        batch.setShader(ShaderProgramHolder.getSingleColorShader());
                        super.draw(batch, parentAlpha);
                        batch.setShader(null);
                    }
                };
                // Gray at 66% alpha, drawn over the button to show it cannot be pressed.
                white.setColor(0.7f, 0.7f, 0.7f, 0.66f);
                imageGroup.addActor(white);
                PositionUtil.setCenter(white, 0, 0);
            }

            @Override
            public void onClick() {
                onReceiveButtonClicked();
            }

            @Override
            public void setTouchable(Touchable touchable) {
                super.setTouchable(touchable);
                // white is assigned in init, so this override relies on init having run before any
                // setTouchable call.
                white.setVisible(touchable == Touchable.disabled);
            }
        };
        addActor(receiveButton);
        disposables.add(receiveButton);
        receiveButton.setScale(receiveButton.getScaleX() * 1.5f);
        PositionUtil.setAnchor(receiveButton, Align.bottomRight, -45, 20);

        // Sets the starting state: the button is enabled only when BingoManager reports a
        // receivable reward.
        updateReceiveButtonTouchable();
    }

    /**
     * @return ビンゴの交換期限日時の1秒前を月、日、時、分に分割した配列 <br>
     *         例）5月17日23:59なら<br>
     *         {"5", "17", "23", "59"}<br>
     */
    private Object[] getSplitedDeadlineDate() {
        // The date is formatted in the environment's time zone, not the device default.
        final TimeZone timeZone = rootStage.environment.getTimeZone();
        // ":/" separates the fields so that split can cut them apart; it contains no regex special
        // characters.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("M:/d:/HH:/mm");
        dateFormat.setTimeZone(timeZone);

        final long dateLong = BingoManager.getRewardReceiveDeadline(bingoGameData);
        // Subtracts one second so that a deadline falling exactly at midnight shows the last
        // minute of the previous day. For example, 5/18 00:00 becomes 5/17 23:59.
        final Date date = new Date(dateLong - 1 * 1000);
        final String displaytime = dateFormat.format(date);
        // Returns a String[] typed as Object[], so it can be passed as the varargs arguments of
        // LocalizeHolder.getText.
        return displaytime.split(":/");
    }

    /** 報酬受け取りボタンが押された時に実行される */
    protected void onReceiveButtonClicked() {
        // Claims every receivable reward in one call. An empty result means nothing was claimed,
        // so no dialog is shown and nothing is refreshed.
        final Array<GeneralRewardManager.GeneralRewardModel> receivedRewards = BingoManager.receiveAllReceivableCompleteRewards(bingoGameData, rootStage.gameData);
        if (receivedRewards.size == 0) {
            return;
        }

        final BingoRewardReceiveDialog rewardRecieveDialog = new BingoRewardReceiveDialog(rootStage, receivedRewards) {
            @Override
            protected void onGotoInboxButtonClicked() {
                // Turns off the close animation, closes the dialog, and then asks the parent scene
                // to close and open the inbox.
                useAnimation = false;
                closeScene();
                BingoRewardContent.this.parentScene.closeAndShowInboxScene();
            }
        };
        rewardRecieveDialog.showScene(parentScene);

        // Runs after the dialog is shown, so the list behind it is re-sorted with the claimed
        // rewards moved to the end and the receive button updated.
        refreshRewardComponents();
    }

    /** RECEIVE ボタン、COMPLETED ボタンの状態をビンゴの獲得状態に合わせて更新する */
    public void refreshRewardComponents() {
        // Each component refreshes its own display first; the re-sort then reads the updated
        // receive state.
        for (BingoRewardComponent component : bingoRewardComponents) {
            component.refresh();
        }
        updateScrollRewardComponents();
        updateReceiveButtonTouchable();
    }

    @Override
    public void dispose() {
        // Releases everything collected in disposables, including the labels that the buttons
        // added from their init methods.
        for (Disposable d : disposables) {
            d.dispose();
        }
    }

    /**
     * Called from the constructor, so it runs before subclass fields are initialized.
     */
    protected abstract String getTitleText();

    /** メインに戻るボタンが押された時に実行される */
    protected abstract void onClickedReturnButton();

    /**
     * {@link BingoRewardComponent} をビンゴの報酬の交換状態の順（未受け取りで受け取り可能なもの、未受け取りで未達成のもの、受け取り済みのものの順）
     * でソートするためのクラス
     */
    private static class BingoRewardComponentComparator implements Comparator<BingoRewardComponent> {
        private final BingoGameData bingoGameData;

        public BingoRewardComponentComparator(BingoGameData bingoGameData) {
            this.bingoGameData = bingoGameData;
        }

        @Override
        public int compare(BingoRewardComponent bingoRewardComponent1, BingoRewardComponent bingoRewardComponent2) {
            // The sort key is the line count that each component reports, one per component as
            // created in initScroll.
            int bingoRewardComponentCompletedLineCount1 = bingoRewardComponent1.getCorrespondedCompletedLineCount();
            int bingoRewardComponentCompletedLineCount2 = bingoRewardComponent2.getCorrespondedCompletedLineCount();

            // Components are built with distinct line counts, so equal counts only appear when a
            // component is compared with itself or a duplicate exists; 0 keeps them in place.
            if (bingoRewardComponentCompletedLineCount1 == bingoRewardComponentCompletedLineCount2) {
                // 同じライン数のコンポーネント同士の比較は想定外のため、処理が入った場合にログを出す
                Logger.debug("########### 予期せぬビンゴ報酬コンポーネントの初期化を検知 ###########");
                return 0;
            }
            // Rule one: an unreceived reward always sorts before a received one, whatever the line
            // counts.
            final boolean isReceivedReward1 = BingoManager.hasReceivedCompleteReward(bingoGameData, bingoRewardComponentCompletedLineCount1);
            final boolean isReceivedReward2 = BingoManager.hasReceivedCompleteReward(bingoGameData, bingoRewardComponentCompletedLineCount2);

            // パターン1; bingoRewardComponent1の報酬が未受け取りで、bingoRewardComponent2のは受け取り済みの場合
            if (!isReceivedReward1 && isReceivedReward2) {
                return -1;
            }
            // パターン2; bingoRewardComponent1の報酬を受け取り済みで、bingoRewardComponent2のは未受け取りの場合
            if (isReceivedReward1 && !isReceivedReward2) {
                return 1;
            }
            // パターン3; bingoRewardComponent1, 2の報酬が未受け取りの場合
            if (!isReceivedReward1 && !isReceivedReward2) {
                // A reward is receivable when its line count is at most the number of completed
                // lines. With 3 completed lines, counts 1 to 3 qualify and 4 does not.
                int maxCompletedLineCount = BingoManager.getCountOfCompletedLine(bingoGameData);
                boolean isReceivableReward1 = (bingoRewardComponentCompletedLineCount1 <= maxCompletedLineCount);
                boolean isReceivableReward2 = (bingoRewardComponentCompletedLineCount2 <= maxCompletedLineCount);
                // 片方のみ受け取り可能な場合はそちらを優先する
                if (isReceivableReward1 && !isReceivableReward2) {
                    return -1;
                }
                if (!isReceivableReward1 && isReceivableReward2) {
                    return 1;
                }
            }

            // Fallback ordering by ascending line count, used when both rewards are received or
            // both share the same receivable state. Example with 3 lines completed and count 1
            // already received, for counts 1 to 5: the order is 2, 3, 4, 5, 1.
            if (bingoRewardComponentCompletedLineCount1 < bingoRewardComponentCompletedLineCount2) {
                return -1;
            } else if (bingoRewardComponentCompletedLineCount1 > bingoRewardComponentCompletedLineCount2) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
