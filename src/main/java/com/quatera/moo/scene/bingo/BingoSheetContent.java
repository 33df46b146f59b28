/*
 * Builds the bingo scene's sheet panel as a scene2d Group. The constructor lays out the quest
 * grid, the term label, the selected quest's description, the completed-line count, a reward
 * button and a toggle button, then calls refresh so the count text and both badges match
 * BingoSheetModel. Clicking a cell selects that quest into the description component. Its reset
 * button opens a dialog offering free, video or ruby resets, and each path changes the model
 * through executeResetBingoQuest before saving. Most actions first ask the model whether the quest
 * has expired and show the scene's expired announcement instead. Subclasses decide what the reward
 * and toggle buttons do.
 */
package com.quatera.moo.scene.bingo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.ConfirmationDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.dialog.VideoUnavailableDialog;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.bingo.animation.CompleteLineAnimation;
import com.quatera.moo.scene.bingo.animation.CompleteSingleAnimation;
import com.quatera.moo.scene.bingo.model.BingoQuestModel;
import com.quatera.moo.scene.bingo.model.BingoSheetModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * ビンゴシーンのビンゴシートでコンテンツ部分やボタンなどが *含まれる* Container 的な立ち位置のActor
 */
public abstract class BingoSheetContent extends Group implements Disposable {

    /**
     * Tint for the completed-line count label; it is a shared static instance, so it must not be
     * mutated.
     */
    private static final Color COMPLETE_LINE_COUNT_COLOR = new Color(0xB50B33FF);

    /**
     * One shadow setting shared by both badges built in createBadgeObject.
     */
    private static final BadgeObject.BadgeObjectShadowSetting badgeObjectShadowSetting
            = new BadgeObject.BadgeObjectShadowSetting(0.66f, 2, -2);

    /**
     * Package-private so the anonymous buttons and dialogs below and other same-package code can
     * reach the stage, scene and model directly.
     */
    final RootStage rootStage;
    /**
     * Shows the selected quest and is the only place resets read the selected quest from, through
     * getCurrentBingoQuestModel.
     */
    private final BingoQuestDescriptionComponent bingoQuestDescriptionComponent;
    final BingoScene parentScene;
    final BingoSheetModel model;
    /**
     * Collects the text objects, buttons and description component made during layout so dispose
     * can release them together.
     */
    private final Array<Disposable> disposables;

    /**
     * Created in initCompletedLineCount and rewritten on every refresh.
     */
    private TextObject completedLineCountLabel;

    /**
     * Made by createBadgeObject on the reward button; refresh sets its visibility from the model.
     */
    private BadgeObject bingoRewardButtonBadge;

    /**
     * Made by createBadgeObject on the toggle button; refresh sets its visibility from the model.
     */
    private BadgeObject toggleButtonBadge;

    public BingoSheetContent(BingoScene parentScene, BingoSheetModel model) {
        this.rootStage = parentScene.rootStage;
        this.parentScene = parentScene;
        this.model = model;

        // Takes the parent window's size, so this content covers the same area as the window.
        setSize(parentScene.window.getWidth(), parentScene.window.getHeight());

        // Created before the disposables list exists and only added to this group later, in
        // initBingoQuestDescription.
        this.bingoQuestDescriptionComponent = new BingoQuestDescriptionComponent(rootStage, this, null) {
            @Override
            protected void onClickedResetButton() {
                BingoSheetContent.this.showSelectingQuestResetDialog();
            }
        };

        // Must exist before the init calls below, because each of them adds to it.
        this.disposables = new Array<Disposable>();

        // ビンゴシート部分
        initBingoQuestComponents();

        // ターム部分
        initTerm();

        // クエスト説明部分
        initBingoQuestDescription();

        // 達成した行数表示部分
        initCompletedLineCount();

        // ビンゴ報酬ボタン
        initBingoRewardButton();

        // 切り替えボタン
        initToggleButton();

        // Runs last because it writes to completedLineCountLabel and both badges, which are only
        // assigned by the init calls above; running it earlier would hit null fields.
        refresh();
    }

    private void initBingoQuestComponents() {
        // A cell click selects the clicked quest into the description panel and then refreshes the
        // count and badges, so the panel shows the last cell tapped.
        BingoSheetComponent bingoSheetComponent = new BingoSheetComponent(rootStage, this) {
            @Override
            public void onClick(BingoQuestComponent bingoQuestComponent) {
                super.onClick(bingoQuestComponent);
                BingoSheetContent.this.selectBingoQuest(bingoQuestComponent.getBingoQuestModel());
                BingoSheetContent.this.refresh();
            }
        };
        bingoSheetComponent.setScale(0.86f);
        this.addActor(bingoSheetComponent);
        PositionUtil.setAnchor(bingoSheetComponent, Align.left, 30, -25);
    }

    /**
     * Re-reads the model for the line count and both badges. It runs at construction, after each
     * cell click and whenever the content becomes visible.
     */
    private void refresh() {
        updateCompletedLineCount();
        updateBingoRewardButtonBadge();
        updatetoggleButtonBadge();
    }

    private void updateCompletedLineCount() {
        final int countOfCompletedLine = model.getCountOfCompletedLine();
        // Uses one key for exactly one completed line and another for every other count. A count
        // of 1 gives "bingo_text5", while 0 or 3 give "bingo_text15"; the count is the format
        // argument either way.
        final String key = "bingo_text"+ ((countOfCompletedLine == 1) ? "5" : "15");
        completedLineCountLabel.setText(LocalizeHolder.INSTANCE.getText(key, countOfCompletedLine), 20, 0, 256);
    }

    private void updateBingoRewardButtonBadge() {
        boolean shouldShowRewardButtonBadge = model.shouldShowRewardButtonBadge();
        bingoRewardButtonBadge.setVisible(shouldShowRewardButtonBadge);
    }

    private void updatetoggleButtonBadge() {
        boolean shouldShow = model.shouldShowToggleButtonBadge();
        toggleButtonBadge.setVisible(shouldShow);
    }



    private void initTerm() {
        // AssetManager.get does not load assets, so the bingo atlas must already be loaded when
        // this runs.
        final TextureAtlas bingoTextureAtlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO, TextureAtlas.class);

        // ターム部分背景
        AtlasImage bingoMessageBaseAImage = new AtlasImage(bingoTextureAtlas.findRegion("bingo_message_base_a"));
        // Added before the term text so it draws underneath it.
        this.addActor(bingoMessageBaseAImage);
        bingoMessageBaseAImage.setScaleX(0.9f / TextureAtlasConstants.BINGO_SCALE);
        bingoMessageBaseAImage.setScaleY(0.7f / TextureAtlasConstants.BINGO_SCALE);
        // Same center as termText, so the text sits on this background.
        PositionUtil.setCenter(bingoMessageBaseAImage, 232, 158);

        // ターム部分テキスト
        final TextObject termText = new TextObject(rootStage, 512, 64);
        disposables.add(termText);
        termText.setFont(1);
        // Formats in the environment's time zone rather than the JVM default.
        final TimeZone timeZone = rootStage.environment.getTimeZone();
        // The ":/" separator lets the formatted string be split into four pieces (month, day,
        // two-digit hour, two-digit minute), which become the format arguments of "bingo_text3".
        final SimpleDateFormat sdf = new SimpleDateFormat("M:/d:/HH:/mm");
        sdf.setTimeZone(timeZone);
        // 終了時刻の１秒前を表示する
        final long executedDate = model.getEndDate() - 1000;
        final String endDateString = sdf.format(new Date(executedDate));
        final String[] convertedDateArray = endDateString.split(":/");
        // The text is "bingo_text2", a colon, then "bingo_text3" filled with the four date pieces.
        final String termString = LocalizeHolder.INSTANCE.getText("bingo_text2") + ":" + LocalizeHolder.INSTANCE.getText("bingo_text3", convertedDateArray);
        termText.setText(termString, 16, 0, Color.BLACK, -1);
        this.addActor(termText);
        PositionUtil.setCenter(termText, 232, 158);
    }

    private void initBingoQuestDescription() {
        this.addActor(bingoQuestDescriptionComponent);
        // Multiplies the component's current scale instead of replacing it, so any scale it set
        // itself is kept.
        bingoQuestDescriptionComponent.setScale(bingoQuestDescriptionComponent.getScaleX() * 0.85f);
        PositionUtil.setCenter(bingoQuestDescriptionComponent, 232, 18);
        // Registered here rather than where it is created, because the list did not exist yet at
        // that point.
        disposables.add(bingoQuestDescriptionComponent);
    }

    private void initCompletedLineCount() {
        final TextureAtlas bingoTextureAtlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO, TextureAtlas.class);

        // 達成した行数表示部分背景
        AtlasImage bingoMessageBaseBImage = new AtlasImage(bingoTextureAtlas.findRegion("bingo_message_base_b"));
        // Added before the count label so it draws underneath it.
        this.addActor(bingoMessageBaseBImage);
        bingoMessageBaseBImage.setScaleX(0.8f / TextureAtlasConstants.BINGO_SCALE);
        bingoMessageBaseBImage.setScaleY(0.7f / TextureAtlasConstants.BINGO_SCALE);
        PositionUtil.setCenter(bingoMessageBaseBImage, 232, -122);

        // 達成した行数表示部分テキスト
        completedLineCountLabel = new TextObject(rootStage, 256, 64);
        disposables.add(completedLineCountLabel);
        completedLineCountLabel.setFont(1);
        completedLineCountLabel.setColor(COMPLETE_LINE_COUNT_COLOR);
        // Fills the text right away; refresh rewrites it later with the same logic.
        updateCompletedLineCount();
        this.addActor(completedLineCountLabel);
        // Same center as the background image above, so the count sits on it.
        PositionUtil.setCenter(completedLineCountLabel, 232, -122);
    }

    private void initBingoRewardButton() {
        final CommonSmallButton rewardButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // Expiry is checked first, so an expired quest shows the scene's announcement and
                // the subclass hook never runs.
                if (BingoSheetContent.this.hasExpiredThatBingoQuest()) {
                    BingoSheetContent.this.showBingoQuestExpiredAnnouncementDialog();
                } else {
                    BingoSheetContent.this.onClickedBingoRewardButton();
                }
            }
        };
        disposables.add(rewardButton);
        this.addActor(rewardButton);
        // Multiplies the button's own scale, keeping whatever scale it started with.
        rewardButton.setScale(rewardButton.getScaleX() * 0.62f);
        // Shares the bottom-right anchor and y offset 28 with the toggle button at x −31, so this
        // button sits to its left at x −223.
        PositionUtil.setAnchor(rewardButton, Align.bottomRight, -223, 28);

        // アイコン
        final TextureAtlas iconTextureAtlas = rootStage.assetManager.get("image/common.txt");
        AtlasImage icon = new AtlasImage(iconTextureAtlas.findRegion("common_icon_base8")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // The shadow is drawn before the sprite, so the icon appears above its own shadow.
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha,
                        0.75f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        icon.setScale(0.7f);
        // Added to the button's imageGroup so it moves and scales with the button.
        rewardButton.imageGroup.addActor(icon);
        PositionUtil.setCenter(icon, 0, 3);

        // ボタンのテキスト
        final BoldEdgingTextObject rewardText = new BoldEdgingTextObject(rootStage, 256, 64);
        disposables.add(rewardText);
        rewardText.setFont(1);
        rewardText.setColor(Color.BLACK);
        rewardText.setEdgeColor(Color.WHITE);
        rewardText.setText(LocalizeHolder.INSTANCE.getText("bingo_text6"), 22, 0, 256);
        rewardButton.imageGroup.addActor(rewardText);
        PositionUtil.setCenter(rewardText, 0, 0);

        // Built after the icon and text, so the badge is the last child of imageGroup and draws on
        // top of them.
        bingoRewardButtonBadge = createBadgeObject(rewardButton.imageGroup);
    }


    /**
     * Adds a badge with an exclamation icon at the top right of the given group and returns it so
     * refresh can toggle it. The icon is scaled 2 inside a badge scaled 0.35, so it draws at 0.7
     * of its region size.
     */
    private BadgeObject createBadgeObject(final Group parent) {
        final BadgeObject badgeObject = new BadgeObject(rootStage, BadgeObject.BackgroundMode.NORMAL, badgeObjectShadowSetting);
        badgeObject.setScale(0.35f);
        parent.addActor(badgeObject);
        PositionUtil.setAnchor(badgeObject, Align.topRight, 5, 10);
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage exclamationIcon = new AtlasImage(commonAtlas.findRegion("top_icon_bikkuri"));
        exclamationIcon.setScale(2);
        badgeObject.addActor(exclamationIcon);
        PositionUtil.setCenter(exclamationIcon, 0, -2);
        return badgeObject;
    }

    /**
     * Subclass action for the reward button; it runs only when the quest has not expired.
     */
    protected abstract void onClickedBingoRewardButton();

    @Override
    public void dispose() {
        // Releases each registered object first, then calls the model's checkConfirmedBingoScene.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        model.checkConfirmedBingoScene();
    }


    private void initToggleButton() {
        // The init override puts the icon and label into the button's imageGroup.
        CommonButton toggleButton = new CommonButton(rootStage) {
            @Override
            public void init() {
                super.init();

                final TextureAtlas iconTextureAtlas = rootStage.assetManager.get("image/common.txt");
                AtlasImage icon = new AtlasImage(iconTextureAtlas.findRegion("common_icon_base6")) {
                    @Override
                    public void draw(final Batch batch, final float parentAlpha) {
                        ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha,
                                0.75f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                icon.setScaleX(1.1f);
                icon.setScaleY(0.7f);
                imageGroup.addActor(icon);
                PositionUtil.setCenter(icon, 0, 3);

                final BoldEdgingTextObject text = new BoldEdgingTextObject(rootStage, 256, 64);
                // Registered in the outer content's list, since this text is created inside the
                // button.
                BingoSheetContent.this.disposables.add(text);
                text.setFont(1);
                text.setColor(Color.BLACK);
                text.setEdgeColor(Color.WHITE);
                // The label key depends on the model's isCurrentWeek: true gives "bingo_text7",
                // false gives "bingo_text8".
                text.setText(LocalizeHolder.INSTANCE.getText("bingo_text"+ (BingoSheetContent.this.model.isCurrentWeek() ? "7" : "8")), 22, 0, 256);
                imageGroup.addActor(text);
                PositionUtil.setCenter(text, 0, 0);
            }

            // A one-button notice window; its OK button closes only this window.
            private void showCannotToggleAnnouncementDialog() {
                new CommonWindow(rootStage) {
                    @Override
                    protected void init(final Group parent) {
                        super.init(parent);

                        // テキスト
                        TextObject announcementText = new TextObject(rootStage, 1024, 256);
                        announcementText.setFont(1);
                        announcementText.setColor(Color.BLACK);
                        announcementText.setText(LocalizeHolder.INSTANCE.getText("bingo_text13"),
                                29, 0, (int) window.getWidth() - 180);
                        window.addActor(announcementText);
                        // These objects belong to the window's autoDisposables, not to the
                        // content's list.
                        autoDisposables.add(announcementText);
                        PositionUtil.setAnchor(announcementText, Align.center, 0, 60);

                        // ボタン
                        CommonButton okButton = new CommonButton(rootStage) {
                            @Override
                            public void onClick() {
                                // This closeScene belongs to the notice window, so the bingo
                                // content stays open behind it.
                                closeScene();
                            }
                        };
                        autoDisposables.add(okButton);
                        window.addActor(okButton);
                        okButton.setScale(0.66f);
                        PositionUtil.setAnchor(okButton, Align.bottom, 0, 90);

                        // アイコン
                        final TextureAtlas iconTextureAtlas = rootStage.assetManager.get("image/common.txt");
                        AtlasImage icon = new AtlasImage(iconTextureAtlas.findRegion("common_icon_base4")) {
                            @Override
                            public void draw(final Batch batch, final float parentAlpha) {
                                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha,
                                        0.75f, 2, -2);
                                super.draw(batch, parentAlpha);
                            }
                        };
                        icon.setScale(1);
                        okButton.imageGroup.addActor(icon);
                        PositionUtil.setCenter(icon, 0, 3);

                        // 「OK」
                        final TextObject okText = new TextObject(rootStage, 256, 64);
                        autoDisposables.add(okText);
                        okText.setFont(1);
                        okText.setText(LocalizeHolder.INSTANCE.getText("button_ok"), 26, 0, Color.BLACK, -1);
                        okButton.imageGroup.addActor(okText);
                        PositionUtil.setCenter(okText, 0, 0);
                    }
                }.showScene(BingoSheetContent.this.parentScene);
            }

            @Override
            public void onClick() {
                // Checks run in a fixed order: expired quest first, then model.canToggle. The
                // subclass hook runs only when the quest is unexpired and the sheet can toggle.
                if (BingoSheetContent.this.hasExpiredThatBingoQuest()) {
                    BingoSheetContent.this.showBingoQuestExpiredAnnouncementDialog();
                } else if (!BingoSheetContent.this.model.canToggle()) {
                    showCannotToggleAnnouncementDialog();
                } else {
                    BingoSheetContent.this.onClickedToggleButton();
                }
            }
        };
        disposables.add(toggleButton);
        this.addActor(toggleButton);
        // Multiplies the button's own scale by 1.25.
        toggleButton.setScale(toggleButton.getScaleX() * 1.25f);
        PositionUtil.setAnchor(toggleButton, Align.bottomRight, -31, 28);

        // Badge on the toggle button, shown or hidden by refresh.
        toggleButtonBadge = this.createBadgeObject(toggleButton.imageGroup);
    }

    /**
     * Subclass action for the toggle button; it runs only when the quest is unexpired and the
     * model allows toggling.
     */
    protected abstract void onClickedToggleButton();

    /**
     * ビンゴクエストを選択、状態を更新する。
     *
     * @param questModel 選択したビンゴクエストのModel
     */
    void selectBingoQuest(final BingoQuestModel questModel) {
        // Only updates the description panel; the cell-click handler refreshes the count and
        // badges afterwards.
        bingoQuestDescriptionComponent.setBingoQuestModel(questModel);
    }

    /**
     * Opens the reset dialog over the parent scene. The main status bar is shown while the dialog
     * is open and hidden again on close, on back, or when a reset option is taken.
     */
    void showSelectingQuestResetDialog() {
        new BingoQuestResetDialog(rootStage) {
            @Override
            protected void init(Group parent) {
                super.init(parent);
                BingoSheetContent.this.parentScene.farmScene.mainStatus.setVisible(true);

                // 無料リセットが使えない場合はボタンを影で覆う
                if (!BingoSheetContent.this.model.canUseFreeQuestReset()) {
                    freeButton.shadow.toFront();
                    freeButton.shadow.setPosition(0, 0);
                }

                // Runs once now and then every second through a forever action, so the video
                // button's cover follows the remaining daily play count while the dialog stays
                // open.
                refreshWatchVideoButton();
                addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        refreshWatchVideoButton();
                    }
                }))));
            }

            // With plays left, the shadow goes behind the image as a drop shadow offset (7, −7);
            // with none left, it moves to the front at (0, 0) and covers the button. The z-index
            // comparisons make each branch act only when the state changes, so the per-second call
            // does not reorder children every tick.
            void refreshWatchVideoButton() {
                if (remainsTodaysPlayableCounts()) {
                    // 影付け
                    if (watchVideoButton.shadow.getZIndex() > watchVideoButton.image.getZIndex()) {
                        watchVideoButton.shadow.setZIndex(watchVideoButton.image.getZIndex());
                        watchVideoButton.shadow.setPosition(7, -7);
                    }
                } else {
                    // 影付け解除
                    if (watchVideoButton.shadow.getZIndex() < watchVideoButton.image.getZIndex()) {
                        watchVideoButton.shadow.toFront();
                        watchVideoButton.shadow.setPosition(0, 0);
                    }
                }
            }

            boolean remainsTodaysPlayableCounts() {
                // Any nonzero remaining count means a video may still be played today.
                return CountLimitedRewardVideoManager.BINGO_QUEST_RELOAD.getRemainingTodaysPlayableCounts(rootStage) != 0;
            }

            @Override
            protected void onClickFreeButton() {
                // Each reset handler checks expiry first and shows the scene's expired
                // announcement instead of resetting.
                if (BingoSheetContent.this.hasExpiredThatBingoQuest()) {
                    BingoSheetContent.this.showBingoQuestExpiredAnnouncementDialog();
                } else {
                    BingoSheetContent.this.parentScene.farmScene.mainStatus.setVisible(false);
                    // When no free reset is allowed, shows the "bingo_reset_text7" notice;
                    // resetSelectingBingoQuestDataForFree also checks this condition again itself.
                    if (!BingoSheetContent.this.model.canUseFreeQuestReset()) {
                        BingoSheetContent.this.showConfirmationDialog(LocalizeHolder.INSTANCE.getText("bingo_reset_text7"));
                    } else {
                        BingoSheetContent.this.resetSelectingBingoQuestDataForFree();
                    }
                }
            }

            @Override
            protected void onClickWatchVideoButton() {
                if (BingoSheetContent.this.hasExpiredThatBingoQuest()) {
                    BingoSheetContent.this.showBingoQuestExpiredAnnouncementDialog();
                } else {
                    BingoSheetContent.this.parentScene.farmScene.mainStatus.setVisible(false);
                    if (!remainsTodaysPlayableCounts()) {
                        // The message receives the configured reward_video_max_bingo value as its
                        // argument.
                        BingoSheetContent.this.showConfirmationDialog(
                                LocalizeHolder.INSTANCE.getText("bingo_reset_text6",
                                        SettingHolder.INSTANCE.getSetting().reward_video_max_bingo)
                        );
                    } else {
                        BingoSheetContent.this.resetSelectingBingoQuestDataWithVideo();
                    }
                }
            }

            @Override
            protected void onClickUseRubyButton() {
                if (BingoSheetContent.this.hasExpiredThatBingoQuest()) {
                    BingoSheetContent.this.showBingoQuestExpiredAnnouncementDialog();
                } else {
                    // rubyAmount comes from the reset dialog and is used as the ruby cost.
                    BingoSheetContent.this.resetSelectingBingoQuestDataWithRuby(rubyAmount);
                }
            }

            @Override
            protected void onClickCloseButton() {
                // Hides the main status bar after the dialog's own close handling; onBack below
                // does the same for the back action.
                super.onClickCloseButton();
                BingoSheetContent.this.parentScene.farmScene.mainStatus.setVisible(false);
            }

            @Override
            protected void onBack() {
                super.onBack();
                BingoSheetContent.this.parentScene.farmScene.mainStatus.setVisible(false);
            }
        }.showScene(parentScene);
    }


    /**
     * Returns with no effect if the model no longer allows a free reset or if no quest is
     * selected. Only then does it call checkUsedFreeResetFlag, reset the quest and save, so the
     * flag call happens only together with a real reset.
     */
    void resetSelectingBingoQuestDataForFree() {
        if (!model.canUseFreeQuestReset()) {
            return;
        }

        final BingoQuestModel selectingBingoQuestModel = bingoQuestDescriptionComponent.getCurrentBingoQuestModel();
        if (selectingBingoQuestModel == null) {
            return;
        }
        model.checkUsedFreeResetFlag();
        executeResetBingoQuest(selectingBingoQuestModel);

        // The free path has no extra step to run after saving.
        sendSaveDataForQuestReset(null);
    }


    /**
     * Shows the loading layer and sends save data; both callbacks post to the game thread before
     * touching the UI. On success, once the loading layer hides, extraRunnable (if given) runs
     * before the completion dialog. On failure, the network error dialog appears and closes the
     * whole scene when it is dismissed.
     */
    private void sendSaveDataForQuestReset(final Runnable extraRunnable) {
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                if (extraRunnable != null) {
                                    extraRunnable.run();
                                }
                                // 「このクエストリセットしたわよ」
                                showResetQuestCompleteDialog();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                showNetworkErrorDialogAndCloseScene();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The work is handed to setMainUIThreadRunnable, so the selected quest is read when that
     * runnable runs, not at click time.
     */
    void resetSelectingBingoQuestDataWithVideo() {
        Logger.debug("call setMainUIThreadRunnable BingoSheetContent");
        // Kept in a local because inside the anonymous Runnable, "this" would refer to the
        // Runnable, while playVideo needs the content.
        final BingoSheetContent bingoSheetContent = this;
        this.rootStage.environment.setMainUIThreadRunnable(new Runnable() {
            @Override
            public void run() {
                final BingoQuestModel selectingBingoQuestModel = bingoQuestDescriptionComponent.getCurrentBingoQuestModel();
                if (selectingBingoQuestModel == null) {
                    return;
                }
                // If no video is available, a notice is shown and nothing is reset.
                if (!CountLimitedRewardVideoManager.BINGO_QUEST_RELOAD.isAvailable(rootStage)) {
                    showVideoUnavailableDialog();
                } else {
                    CountLimitedRewardVideoManager.BINGO_QUEST_RELOAD.playVideo(rootStage, bingoSheetContent, new CountLimitedRewardVideoManager.CountLimitedRewardVideoCallback() {
                        @Override
                        public void onClientSideSuccess(Constants.VideoHistoryConstants.MediaType mediaType) {
                            // On client-side success: count the play for its media type, reset the
                            // quest captured before playback, then save with no loading layer and
                            // no callback.
                            CountLimitedRewardVideoManager.BINGO_QUEST_RELOAD.increasePlayCount(rootStage, mediaType);
                            executeResetBingoQuest(selectingBingoQuestModel);
                            rootStage.saveDataManager.sendSaveData(rootStage);
                        }

                        @Override
                        public void didFailToLoadRewardedVideo() {
                            // A failed video load shows the network error dialog, which closes the
                            // scene.
                            showNetworkErrorDialogAndCloseScene();
                        }

                        @Override
                        public void didDismissRewardedVideoSuccessfully(Constants.VideoHistoryConstants.MediaType mediaType) {
                            // After the video is dismissed, an open connection error dialog makes
                            // the whole scene close instead of showing the completion dialog.
                            if (rootStage.connectionManager.errorDialog != null) {
                                // エラーダイアログが出ている場合はシーンごと close 。
                                parentScene.closeScene();
                                return;
                            }

                            // 「このクエストリセットしたわよ」
                            showResetQuestCompleteDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns if no quest is selected; otherwise either opens the shortage dialog or spends the
     * rubies and resets.
     */
    void resetSelectingBingoQuestDataWithRuby(int amount) {
        final BingoQuestModel selectingBingoQuestModel = bingoQuestDescriptionComponent.getCurrentBingoQuestModel();
        if (selectingBingoQuestModel == null) {
            return;
        }

        // shortRuby is the cost minus the rubies held. A cost of 30 with 20 held gives 10 and
        // opens the shortage dialog; holding 30 or more gives 0 or less, and the rubies are spent.
        final int shortRuby = amount - rootStage.gameData.coreData.ruby;
        if (0 < shortRuby) {
            final ShortRubyDialog shortRubyDialog = new ShortRubyDialog(rootStage, parentScene.farmScene, shortRuby) {
                @Override
                public void onShowAnimationComplete() {
                    super.onShowAnimationComplete();
                    this.useAnimation = false;
                }

                @Override
                public void dispose() {
                    super.dispose();
                    // Hides the main status bar once the shortage dialog is disposed.
                    BingoSheetContent.this.parentScene.farmScene.mainStatus.setVisible(false);
                }
            };
            shortRubyDialog.showScene(parentScene);
            // Hidden after showScene, so the shortage dialog appears without its button.
            shortRubyDialog.button.setVisible(false);
        } else {
            // Rubies are deducted from game data and the quest is reset before saving. The
            // on-screen status only subtracts the same amount, and the sound only plays, after a
            // successful save, through extraRunnable, ahead of the completion dialog.
            UserDataManager.addRuby(rootStage.gameData, -amount, new ApiCause(ApiCause.CauseType.BINGO_RESET, "reset bingo quest"));
            executeResetBingoQuest(selectingBingoQuestModel);
            sendSaveDataForQuestReset(new Runnable() {
                @Override
                public void run() {
                    parentScene.farmScene.mainStatus.addRuby(-amount);
                    rootStage.seManager.play("se/ruby.wav");
                }
            });
        }
    }

    // 処理のみ
    void executeResetBingoQuest(final BingoQuestModel bingoQuestModel) {
        // Changes both the model and the description panel; the count label and badges are not
        // refreshed here.
        model.resetBingoQuest(bingoQuestModel);
        bingoQuestDescriptionComponent.refresh();
    }

    void showResetQuestCompleteDialog() {
        // Completion dialog. When it is disposed, it hides the main status bar and, if the quest
        // has expired in the meantime, follows up with the expired announcement.
        new ConfirmationDialog(rootStage, LocalizeHolder.INSTANCE.getText("bingo_reset_text5")) {
            @Override
            protected void onClickOK() {
                useAnimation = false;
                super.onClickOK();
            }

            @Override
            public void dispose() {
                super.dispose();
                BingoSheetContent.this.parentScene.farmScene.mainStatus.setVisible(false);
                if (BingoSheetContent.this.hasExpiredThatBingoQuest()) {
                    BingoSheetContent.this.showBingoQuestExpiredAnnouncementDialog();
                }
            }
        }.showScene(parentScene);
    }

    void showNetworkErrorDialogAndCloseScene() {
        // The whole bingo scene closes once the error dialog is disposed.
        new NetworkErrorDialog(rootStage) {
            @Override
            public void dispose() {
                super.dispose();

                BingoSheetContent.this.parentScene.closeScene();
            }
        }.showScene(parentScene);
    }

    /**
     * A plain notice with no follow-up action.
     */
    protected void showConfirmationDialog(String message) {
        final ConfirmationDialog dialog = new ConfirmationDialog(rootStage, message);
        dialog.showScene(parentScene);
    }

    protected void showVideoUnavailableDialog() {
        // Posted to the game thread because it is called from the runnable given to
        // setMainUIThreadRunnable.
        this.rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                new VideoUnavailableDialog(rootStage).showScene(parentScene);
            }
        });
    }


    /**
     * 全表示部分に配置される想定のアニメーション。
     * 最後に remove する。
     *
     * @param animationPosition アニメーションの中心座標
     * @param onFinishAnimation アニメーション終了時に実行する処理
     */
    public void showCompleteSingleQuestAnimation(Vector2 animationPosition, final Runnable onFinishAnimation) {
        // When finished, the animation removes itself from this group and then runs the caller's
        // callback, so the callback sees the animation already gone.
        final CompleteSingleAnimation singleAnimation = new CompleteSingleAnimation(rootStage) {
            @Override
            protected void onFinishAnimation() {
                super.onFinishAnimation();
                remove();
                onFinishAnimation.run();
            }
        };
        // Touch is disabled so the overlay does not block taps on the sheet beneath it.
        singleAnimation.setTouchable(Touchable.disabled);
        singleAnimation.setScale(singleAnimation.getScaleX() * 1.2f);
        this.addActor(singleAnimation);
        // Centers the scaled actor on the given point. With a width of 100 and a final scale of
        // 1.2, x becomes position.x minus 60.
        singleAnimation.setPosition(
                animationPosition.x - singleAnimation.getWidth() / 2 * singleAnimation.getScaleX(),
                animationPosition.y - singleAnimation.getHeight() * singleAnimation.getScaleY() / 2
        );
        rootStage.seManager.play("se/bingo_complete_single1.wav");
    }

    /**
     * 全表示部分に配置される想定のアニメーション。
     * 最後に remove する。
     *
     * @param animationPositions 各アニメーションの中心座標
     */
    public void showCompleteLineAnimation(Vector2... animationPositions) {
        // Creates one animation and plays one sound per position; passing no positions does
        // nothing.
        for (final Vector2 position : animationPositions) {
            final CompleteLineAnimation lineAnimation = new CompleteLineAnimation(rootStage) {
                @Override
                protected void onFinishAnimation() {
                    super.onFinishAnimation();
                    remove();
                }
            };
            lineAnimation.setTouchable(Touchable.disabled);
            lineAnimation.setScale(lineAnimation.getScaleX() * 0.98f);
            this.addActor(lineAnimation);
            // Same centering as the single animation, then nudged 4.5 left and 3 down.
            lineAnimation.setPosition(
                    position.x - lineAnimation.getWidth() / 2 * lineAnimation.getScaleX() - 4.5f,
                    position.y - lineAnimation.getHeight() * lineAnimation.getScaleY() / 2 - 3
            );
            rootStage.seManager.play("se/bingo_complete_line1.mp3");
        }
    }

    /**
     * Delegates to the model; the buttons and reset handlers call this before acting.
     */
    boolean hasExpiredThatBingoQuest() {
        return model.hasExpiredThatBingoQuest();
    }

    void showBingoQuestExpiredAnnouncementDialog() {
        // Delegates to the parent scene, which owns the expired announcement.
        parentScene.showBingoQuestExpiredAnnouncementDialog();
    }

    @Override
    public void setVisible(boolean visible) {
        // Each time the content becomes visible, it refreshes so the badges and count reflect
        // model changes made while it was hidden; hiding skips the refresh.
        super.setVisible(visible);

        if (!visible) {
            return;
        }

        // 可視化された時、最新化(トグルボタンのバッジ状況など)をするための refresh
        refresh();
    }
}
