/*
 * Shows the details of one cargo slot: the needed item with owned and required counts, the point,
 * shell and XP rewards, a help button (outside friend mode) and a collect button. show(Slot) swaps
 * the icon and texts each time the parent selects a different slot, and the click handlers read
 * that slot back through getShowingSlot. Help clicks pick one of three paths: a free request, a
 * video-or-ruby dialog, or a ruby confirmation window. Collect clicks either collect directly or
 * first open a shortage dialog. A repeating action started in init refreshes the help display once
 * free helps run out, hopping to the main UI thread and back to the game thread. Labels and
 * buttons are gathered in disposables and released in dispose.
 */
package com.quatera.moo.scene.grokeevent.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.SelectRubyOrVideoDialog;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.dialog.ShortShellDialog;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.GrokeLimitedRewardVideoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.grokeevent.model.GrokeCargoSceneModel;
import com.quatera.moo.scene.purchase.PurchaseScene;

/**
 * The panel is built once by the constructor. Only the item icon is created and replaced per slot
 * by show. The parent scene supplies the model and performs the help and collect requests.
 */
public class SlotDetailDisplayBlock extends AbstractComponent {

    private final RootStage rootStage;
    /**
     * Package-private so the anonymous dialogs below can reach the scene's model, farmScene,
     * requestHelp and executeCollectSelectingSlot through SlotDetailDisplayBlock.this.parent.
     */
    final GrokeCargoScene parent;
    /**
     * Every label and button that needs explicit disposal is added here, including the ruby-only
     * text built later by showRubyOnlyDisplayForHelp.
     */
    private final Array<Disposable> disposables = new Array<>();

    /**
     * The order matters: initBackground sets this block's size before any other child is anchored.
     * Every later step adds actors on top of the background, and actors added later draw above
     * earlier ones.
     */
    public SlotDetailDisplayBlock(final RootStage rootStage, final GrokeCargoScene grokeCargoScene) {
        this.rootStage = rootStage;
        this.parent = grokeCargoScene;
        // Both atlases are fetched from the asset manager, so they must already be loaded when the
        // block is created.
        TextureAtlas grokeAtlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT);
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");

        initBackground(grokeAtlas);
        initItemDisplay(commonAtlas);
        initRewardGroup(commonAtlas);
        if (!grokeCargoScene.model.isFriendMode()) { // FirendMode時はhelpButtonは存在しない
            // When this is skipped, helpButton and helpCount stay null, which is why
            // updateHelpCountDisplay returns early on a null helpCount.
            initHelpButton(commonAtlas);
        }
        initCollectButton(grokeAtlas);
    }

    private void initBackground(final TextureAtlas textureAtlas) {
        final AtlasImage window = new AtlasImage(textureAtlas.findRegion("groke_event_window_box"));
        // The event atlas is drawn at the inverse of its scale constant. setScale leaves width and
        // height unscaled, so the block's size is set to the scaled size explicitly to match what
        // is drawn.
        final float scale = 1f / TextureAtlasConstants.GROKE_EVENT_SCALE;
        window.setScale(scale);
        setSize(window.getWidth() * scale, window.getHeight() * scale);
        addActor(window);

        // The window is centered on the block, so the other offsets in this class are measured
        // against its drawn area.
        PositionUtil.setCenter(window, 0, 0);
    }

    private void initItemDisplay(final TextureAtlas textureAtlas) {
        // In friend mode the whole item column moves down by 50. show uses the same base for the
        // icon, so the icon and the counts stay aligned.
        float posY = getItemDisplayBaseY();

        {
            final AtlasImage window = new AtlasImage(textureAtlas.findRegion("common_icon_base5"));
            addActor(window);
            // The scale is non-uniform, which stretches the icon base into a taller panel behind
            // the counts.
            window.setScale(0.76f, 0.95f);
            PositionUtil.setAnchor(window, Align.top | Align.left, 20, posY - 15);
        }

        {
            // Shows the player's current amount of the slot's item or shell. Its text is set in
            // show and is empty until a slot is shown.
            ownedItemCount = new BoldEdgingTextObject(rootStage, 256, 64);
            ownedItemCount.setFont(2);
            ownedItemCount.setEdgeColor(GrokeEventConstants.ITEM_COUNT_TEXT_COLOR);
            ownedItemCount.setColor(Color.WHITE);
            addActor(ownedItemCount);
            disposables.add(ownedItemCount);

            // The owned count sits 26.5 units above the required count, so the two read as "owned"
            // over "/required". For example, in friend mode the base is -50, so the owned count
            // centers at y -55 and the required count at y -81.5.
            PositionUtil.setCenter(ownedItemCount, -73, posY - 5);
        }

        {
            requiredItemCount = new BoldEdgingTextObject(rootStage, 256, 64);
            requiredItemCount.setFont(2);
            requiredItemCount.setEdgeColor(GrokeEventConstants.ITEM_COUNT_TEXT_COLOR);
            requiredItemCount.setColor(Color.WHITE);
            addActor(requiredItemCount);
            disposables.add(requiredItemCount);

            PositionUtil.setCenter(requiredItemCount, -73, posY - 31.5f);
        }
    }

    /**
     * Returns -50 in friend mode and 0 otherwise, and is read both at construction and in every
     * show call.
     */
    private float getItemDisplayBaseY() {
        return parent.model.isFriendMode() ? -50 : 0;
    }

    private void initRewardGroup(final TextureAtlas textureAtlas) {
        {
            // The shadow is drawn before super.draw so it appears under the icon, offset 2 right
            // and 2 down at half alpha. The same pattern repeats for the other reward icons.
            pointImage = new AtlasImage(textureAtlas.findRegion("top_button_event")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                            0.5f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            pointImage.setScale(0.35999998f);
            addActor(pointImage);
            // The default three-row layout (y 93, 53, 16) holds for item slots. show moves the
            // point and XP rows for shell slots and moves them back for item slots.
            PositionUtil.setAnchor(pointImage, Align.center, 45, 93);
        }

        {
            shellImage = new AtlasImage(textureAtlas.findRegion("common_icon_money1")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                            0.5f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            shellImage.setScale(0.4f);
            addActor(shellImage);
            PositionUtil.setAnchor(shellImage, Align.center, 45, 53);
        }

        {
            xpImage = new AtlasImage(textureAtlas.findRegion("common_icon_XP")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                            0.5f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            xpImage.setScale(0.4f);
            addActor(xpImage);
            PositionUtil.setAnchor(xpImage, Align.center, 45, 16);
        }

        {
            // The reward counts are left-anchored, so longer numbers grow to the right of a fixed
            // x. They start at x 252 here, and show re-anchors them at 253.
            rewardPointCount = new BoldEdgingTextObject(rootStage, 128, 64);
            disposables.add(rewardPointCount);
            rewardPointCount.setFont(2);
            rewardPointCount.setColor(Color.BLACK);
            rewardPointCount.setEdgeColor(Color.WHITE);
            rewardPointCount.setScale(1.5f);
            addActor(rewardPointCount);

            // show reads this label's rendered width to place the friend-mode arrow just after it.
            PositionUtil.setAnchor(rewardPointCount, Align.left, 252, 88);
        }

        {
            rewardShellCount = new BoldEdgingTextObject(rootStage, 128, 64);
            disposables.add(rewardShellCount);
            rewardShellCount.setFont(2);
            rewardShellCount.setColor(Color.BLACK);
            rewardShellCount.setEdgeColor(Color.WHITE);
            rewardShellCount.setScale(1.5f);
            addActor(rewardShellCount);

            PositionUtil.setAnchor(rewardShellCount, Align.left, 252, 50);
        }

        {
            rewardXpCount = new BoldEdgingTextObject(rootStage, 128, 64);
            disposables.add(rewardXpCount);
            rewardXpCount.setFont(2);
            rewardXpCount.setColor(Color.BLACK);
            rewardXpCount.setEdgeColor(Color.WHITE);
            rewardXpCount.setScale(1.5f);
            addActor(rewardXpCount);

            PositionUtil.setAnchor(rewardXpCount, Align.left, 252, 12);
        }

        // The arrow exists only in friend mode and stays null otherwise, hence the null checks in
        // show. It is flipped vertically and starts hidden until show places it after the point
        // count.
        if (parent.model.isFriendMode()) {
            TextureAtlas tutorialAtlas = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
            pointUpArrow = new AtlasImage(tutorialAtlas.findRegion("tutori_icon_arrow")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                            0.66f, 1, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            pointUpArrow.setVFlip(true);
            pointUpArrow.setScale(0.2f);
            pointUpArrow.setVisible(false);
            addActor(pointUpArrow);
        }
    }

    private void initHelpButton(final TextureAtlas textureAtlas) {
        // The click is forwarded to onClickHelpButton, which holds the actual decision logic.
        helpButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                onClickHelpButton();
            }
        };
        disposables.add(helpButton);
        // The button is scaled relative to its own default scale rather than to an absolute value.
        helpButton.setScale(helpButton.getScaleX() * 1.3f);
        addActor(helpButton);
        PositionUtil.setAnchor(helpButton, Align.left | Align.bottom, 15, 15);

        {
            final AtlasImage window = new AtlasImage(textureAtlas.findRegion("common_icon_base2"));
            window.setScale(1.6800001f, 1.0200001f);
            // The background, label and count go into the button's imageGroup so they move and
            // scale with the button.
            helpButton.imageGroup.addActor(window);
            PositionUtil.setCenter(window, -1, 3);
        }

        {
            final BoldEdgingTextObject tmp = new BoldEdgingTextObject(rootStage, 256, 64);
            tmp.setFont(1);
            tmp.setColor(GrokeEventConstants.TEXT_RED_COLOR);
            tmp.setEdgeColor(Color.WHITE);
            tmp.setText(LocalizeHolder.INSTANCE.getText("groke_event11"), 33, 0, -1);
            helpButton.imageGroup.addActor(tmp);
            disposables.add(tmp);
            PositionUtil.setCenter(tmp, 0, 22);
        }

        {
            // Shows "remaining/max" while free helps remain. Once none remain, it is hidden and
            // replaced by the ruby or ruby-and-video indicators.
            helpCount = new TextObject(rootStage, 128, 64);
            helpCount.setFont(2);
            helpCount.setColor(Color.BLACK);
            helpCount.setScale(1.2f);
            helpButton.imageGroup.addActor(helpCount);
            disposables.add(helpCount);
            PositionUtil.setCenter(helpCount, 0, -17);
        }

        // Called once here so the button is correct before the first timer tick in init. This call
        // may already hide helpCount and show an indicator.
        updateHelpCountDisplay();
    }

    /**
     * Paths are tried in order: a free request first, then the video-or-ruby choice when a video
     * can replace the cost, and otherwise the paid ruby confirmation. With no slot shown, nothing
     * happens.
     */
    void onClickHelpButton() {
        final Slot showingSlot = getShowingSlot();
        if (showingSlot == null || showingSlot.helpState == 1) {
            // 手伝い済みのslotに対しては何もしない
            return;
        }

        // requestHelp takes the ruby amount first and a flag second. It gets 0 and false here, 0
        // and true after a watched video, and ev2_help_ruby_max and false from helpByUseRuby.
        if (parent.model.canRequestHelpWithoutCosts()) {
            // 無料での手伝い依頼ができるなら、依頼する
            parent.requestHelp(0, false);
        } else if (parent.model.canRequestHelpWithRewardVideo(this.rootStage)) {
            // 広告を見た場合に無料での手伝い依頼ができるなら、広告を見るか、ルビーを使うかの選択ダイアログを表示
            showSelectRubyOrVideoDialog();
        } else {
            showConsumptionRubyConfirmationDialog();
        }
    }

    /**
     * The dialog is built with the help video manager, the ruby price from settings, a localized
     * title and a text key. Its two button callbacks are overridden below.
     */
    private void showSelectRubyOrVideoDialog() {
        new SelectRubyOrVideoDialog(this.rootStage,
                GrokeLimitedRewardVideoManager.GROKE_EVENT_HELP,
                SettingHolder.INSTANCE.getSetting().ev2_help_ruby_max,
                LocalizeHolder.INSTANCE.getText("groke_event22"),
                "groke_event26") {
            @Override
            protected void init(Group parent) {
                super.init(parent);
                // The title is anchored 50 units below the top after the default init has laid it
                // out.
                PositionUtil.setAnchor(this.title, Align.top, 0, -50);
            }

            @Override
            protected void onClickWatchVideoButton() {
                // The video is played through the help video manager with this component passed
                // along. Help is requested only from the dismissal callback below.
                GrokeLimitedRewardVideoManager.GROKE_EVENT_HELP.playVideo(rootStage, SlotDetailDisplayBlock.this, new GrokeLimitedRewardVideoManager.GrokeLimitedRewardVideoCallback() {
                    @Override
                    public void onClientSideSuccess(Constants.VideoHistoryConstants.MediaType mediaType) {
                    }

                    @Override
                    public void didFailToLoadRewardedVideo() {
                        // If the video fails to load, an error dialog opens over the cargo scene.
                        // Pressing OK closes both the dialog and the whole cargo scene.
                        new NetworkErrorDialog(rootStage) {
                            @Override
                            public void onOk() {
                                closeScene();
                                SlotDetailDisplayBlock.this.parent.closeScene();
                            }
                        }.showScene(SlotDetailDisplayBlock.this.parent);
                    }

                    @Override
                    public void didDismissRewardedVideoSuccessfully(Constants.VideoHistoryConstants.MediaType mediaType) {
                        // The play count is recorded first, then a free help is requested with the
                        // flag set to true to mark the video path.
                        GrokeLimitedRewardVideoManager.GROKE_EVENT_HELP.increasePlayCount(rootStage.gameData, mediaType);
                        SlotDetailDisplayBlock.this.parent.requestHelp(0, true);
                    }
                });
            }

            @Override
            protected void onClickUseRubyButton() {
                // The button is captured so its sound can be changed just before the dialog
                // closes.
                final AbstractButton self = this.useRubyButton;
                // Shortfall is the price minus the current ruby balance. For example, a price of
                // 10 with 7 rubies gives 3, so the purchase scene opens over the cargo scene and
                // this dialog stays open. With 10 or more rubies, the shortfall is 0 or less and
                // the help is paid.
                final int shortRuby = SettingHolder.INSTANCE.getSetting().ev2_help_ruby_max - this.rootStage.gameData.coreData.ruby;
                if (shortRuby > 0) {
                    new PurchaseScene(this.rootStage, SlotDetailDisplayBlock.this.parent.farmScene).showScene(SlotDetailDisplayBlock.this.parent);
                } else {
                    helpByUseRuby();
                    // On the paid path, the dialog's close sound is cleared and the button's sound
                    // is set to the ruby sound file before closing.
                    this.closeSe = null;
                    self.se = "se/ruby.wav";
                    closeScene();
                }
            }
        }.showScene(parent);
    }

    /**
     * Used when no free or video path exists. The window shows a message and a single ruby-priced
     * button, plus a close button.
     */
    private void showConsumptionRubyConfirmationDialog() {
        new CommonWindow(this.rootStage, true) {
            @Override
            protected void init(Group parent) {
                super.init(parent);
                final TextObject tmp = new TextObject(rootStage, 512, 64);
                tmp.setFont(1);
                tmp.setColor(Color.BLACK);
                tmp.setText(LocalizeHolder.INSTANCE.getText("groke_event23"), 24, 0, -1);
                // Everything created here goes into the window's autoDisposables, not this block's
                // list, so the window releases it.
                autoDisposables.add(tmp);
                window.addActor(tmp);
                PositionUtil.setCenter(tmp, 0, 50);

                final int requiredRuby = SettingHolder.INSTANCE.getSetting().ev2_help_ruby_max;

                TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

                CommonSmallButton rubyButton = new CommonSmallButton(rootStage) {
                    @Override
                    public void onClick() {
                        // The same shortfall rule as the video dialog, but here a ShortRubyDialog
                        // is opened with the missing amount, and this window closes silently. For
                        // example, a price of 10 with 4 rubies opens it with 6.
                        final int shortRuby = requiredRuby - rootStage.gameData.coreData.ruby;
                        if (shortRuby > 0) {
                            new ShortRubyDialog(rootStage, SlotDetailDisplayBlock.this.parent.farmScene, shortRuby).showScene(SlotDetailDisplayBlock.this.parent);
                            this.se = null;
                            closeScene();
                        } else {
                            helpByUseRuby();
                            this.se = "se/ruby.wav";
                            closeScene();
                        }
                    }
                };
                autoDisposables.add(rubyButton);
                window.addActor(rubyButton);
                rubyButton.setScale(0.75f);
                PositionUtil.setAnchor(rubyButton, Align.bottom, 0, 60);

                // The base, ruby icon, price and label all go into the button's imageGroup so they
                // scale with it.
                final AtlasImage base = new AtlasImage(common.findRegion("common_icon_base6"));
                base.setScale(0.75f);
                rubyButton.imageGroup.addActor(base);
                PositionUtil.setCenter(base, 0, 2);

                final AtlasImage ruby = new AtlasImage(common.findRegion("common_icon_money2")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                                0.5f, 2, -1);
                        super.draw(batch, parentAlpha);
                    }
                };
                ruby.setScale(0.35f);
                rubyButton.imageGroup.addActor(ruby);
                PositionUtil.setCenter(ruby, -15, 17);

                final BitmapTextObject help = new BitmapTextObject(this.rootStage, 64, 64);
                help.setFont(2);
                help.setColor(Color.BLACK);
                // The price shown is read from the same setting that helpByUseRuby charges, so the
                // displayed and charged amounts match.
                help.setText(String.valueOf(requiredRuby), 30, 0, -1);
                rubyButton.imageGroup.addActor(help);
                autoDisposables.add(help);
                PositionUtil.setCenter(help, 15, 17);

                final TextObject labelRubyHelp = new TextObject(this.rootStage, 256, 64);
                labelRubyHelp.setFont(1);
                labelRubyHelp.setColor(Color.BLACK);
                labelRubyHelp.setText(LocalizeHolder.INSTANCE.getText("groke_event24"), 21, 0, -1);
                rubyButton.imageGroup.addActor(labelRubyHelp);
                autoDisposables.add(labelRubyHelp);
                PositionUtil.setCenter(labelRubyHelp, 0, -10);

                final CloseButton closeButton = new CloseButton(this.rootStage) {
                    @Override
                    public void onClick() {
                        closeScene();
                    }
                };
                // The close button is shrunk relative to its default scale and plays no sound.
                closeButton.setScale(closeButton.getScaleX() * 0.79f);
                closeButton.se = null;
                autoDisposables.add(closeButton);

                window.addActor(closeButton);
                PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
            }
        }.showScene(parent);
    }

    /**
     * Both callers check the ruby balance before calling this, so it does no balance check of its
     * own.
     */
    void helpByUseRuby() {
        parent.requestHelp(SettingHolder.INSTANCE.getSetting().ev2_help_ruby_max, false);
    }

    /**
     * The click collects at once when nothing is short. Otherwise it opens a shell or item
     * shortage dialog that can pay the gap and then collect.
     */
    private void initCollectButton(final TextureAtlas textureAtlas) {
        collectButton = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                final Slot showingSlot = getShowingSlot();
                if (showingSlot == null) {
                    return;
                }

                // The number of units still missing for the slot. For example, 10 required with 7
                // owned gives 3, and a value of 0 or less means enough is owned.
                final int countShortCount = GrokeCargoSceneModel.countShortCount(showingSlot, rootStage.gameData);
                if (countShortCount <= 0) { // 全足ってるなら、そのまま開放処理を実行
                    SlotDetailDisplayBlock.this.parent.executeCollectSelectingSlot();
                    return;
                }

                // For shell slots, the dialog receives the shell shortfall. If it can pay, it
                // closes and collects. If not, the purchase scene opens on top of the dialog,
                // which stays open.
                if (GrokeEventManager.isShellSlot(showingSlot)) {
                    final FarmScene dialogFarmScene = SlotDetailDisplayBlock.this.parent.farmScene;
                    new ShortShellDialog(rootStage, dialogFarmScene, countShortCount, null) {
                        @Override
                        protected void onClick() {
                            if (canPay()) {
                                closeScene();
                                SlotDetailDisplayBlock.this.parent.executeCollectSelectingSlot();
                            } else {
                                new PurchaseScene(this.rootStage, this.farmScene).showScene(this);
                            }
                        }
                    }.showScene(SlotDetailDisplayBlock.this.parent);
                } else {
                    final FarmScene dialogFarmScene = SlotDetailDisplayBlock.this.parent.farmScene;
                    // The item name uses the session language. shortItems maps the slot's item id
                    // to its shortfall, and both the dialog and getRuby read it.
                    final String itemName = ItemHolder.INSTANCE.findById(showingSlot.itemId).getName(rootStage.gameData.sessionData.lang);
                    final IntIntMap shortItems = new IntIntMap();
                    shortItems.put(showingSlot.itemId, countShortCount);
                    new ShortItemDialog(rootStage, dialogFarmScene, itemName, shortItems, null) {
                        @Override
                        protected void init(Group parent) {
                            super.init(parent);

                            // Adds a localized label to the dialog's pay button, 13 units below
                            // its center.
                            final TextObject tmp = new TextObject(rootStage, 256, 32);
                            autoDisposables.add(tmp);
                            tmp.setFont(1);
                            tmp.setText(LocalizeHolder.INSTANCE.getText("groke_event24"), 22, 0, Color.BLACK, -1);
                            button.imageGroup.addActor(tmp);
                            tmp.setScale(tmp.getScaleX() * 1.3f);
                            PositionUtil.setCenter(tmp, 0, -13);
                        }

                        @Override
                        protected void showTitle(String name) {
                            super.showTitle(name);
                            if (title == null) return;

                            // Long item names are shrunk to fit the window minus 130 units of side
                            // margin. For example, a 500-wide window allows 370, so a 444-wide
                            // title is scaled to about 0.83, while a title that fits keeps its
                            // scale.
                            final float titleWidth = title.getRenderingSize().width;
                            final float maxSize = window.getWidth() - 130; // 左右の余白分を除いた幅
                            if (titleWidth > maxSize) {
                                final float scale = maxSize / titleWidth;
                                title.setScale(scale);
                            }
                        }

                        @Override
                        protected int getRuby() {
                            // The ruby price comes from the player's level and the shortfall map,
                            // not from the dialog's default calculation.
                            return CalcUtil.toRubyConsideringExtentionItem(rootStage.gameData.coreData.lv, shortItems);
                        }

                        @Override
                        protected void onClick() {
                            // Same pay-or-purchase rule as the shell dialog: on success it closes
                            // and collects the selected slot through the parent.
                            if (canPay()) {
                                closeScene();
                                SlotDetailDisplayBlock.this.parent.executeCollectSelectingSlot();
                            } else {
                                new PurchaseScene(this.rootStage, this.farmScene).showScene(this);
                            }
                        }
                    }.showScene(SlotDetailDisplayBlock.this.parent);
                }
            }
        };

        {
            disposables.add(collectButton);
            addActor(collectButton);
            collectButton.setScale(0.67f);
            // Placed in the bottom-right corner, mirroring the help button in the bottom-left.
            PositionUtil.setAnchor(collectButton, Align.bottomRight, -5, 5);

            {
                final AtlasImage tmp = new AtlasImage(textureAtlas.findRegion("groke_event_collect"));
                // The icon uses 1.45 times the inverse atlas scale that the background uses, so it
                // tracks any change to that constant.
                tmp.setScale(1.45f / TextureAtlasConstants.GROKE_EVENT_SCALE);
                collectButton.imageGroup.addActor(tmp);
                PositionUtil.setCenter(tmp, 0, 15);
            }

            {
                final BoldEdgingTextObject tmp = new BoldEdgingTextObject(rootStage, 128, 64);
                disposables.add(tmp);
                tmp.setFont(1);
                tmp.setColor(Color.BLACK);
                tmp.setEdgeColor(Color.WHITE);
                tmp.setText(LocalizeHolder.INSTANCE.getText("groke_event12"), 23, 0, -1);
                tmp.setScale(1.5f);
                collectButton.imageGroup.addActor(tmp);
                PositionUtil.setCenter(tmp, 0, -40);
            }
        }
    }

    /**
     * Replaced on each show with a different slot and removed when the slot changes. It is not in
     * disposables.
     */
    private GeneralIcon showingItemImage;
    /**
     * Null in friend mode because initHelpButton is skipped.
     */
    private TextObject helpCount;
    /**
     * {@link #show(Slot)}をコールした時、選択中の{@link Slot}に対するものかを評価するために使う
     */
    private Slot showingSlot;
    private BoldEdgingTextObject ownedItemCount;
    private BoldEdgingTextObject requiredItemCount;
    private CommonButton helpButton;
    private RoundButton collectButton;

    private BoldEdgingTextObject rewardPointCount;
    private BoldEdgingTextObject rewardShellCount;
    private BoldEdgingTextObject rewardXpCount;
    /**
     * Null outside friend mode.
     */
    private AtlasImage pointUpArrow;

    private AtlasImage pointImage;
    private AtlasImage shellImage;
    private AtlasImage xpImage;

    @Override
    public void init() {
        // Every second, forever, the help display is refreshed, but only while no free help
        // remains. This is what lets the ruby or video indicator follow changes in video
        // eligibility. While free helps remain, this loop does not refresh the count.
        addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (getRemainingFreeHelpCount() == 0) {
                    updateHelpCountDisplay();
                }
            }
        }))));
    }

    public void show(final Slot showingSlot) {
        // The comparison is by reference. Showing the same Slot object again does nothing, so
        // changed values in that object are not redrawn until a different slot or null is shown.
        if (this.showingSlot == showingSlot) {
            return;
        }

        this.showingSlot = showingSlot;

        // The previous icon is detached before any other change, including when null is shown.
        if (showingItemImage != null) {
            showingItemImage.remove();
            showingItemImage = null;
        }

        // With no slot, all texts are emptied and the arrow is hidden. The reward icons keep their
        // current visibility and positions.
        if (showingSlot == null) {
            ownedItemCount.setText("", 1, 0, -1);
            requiredItemCount.setText("", 1, 0, -1);
            rewardPointCount.setText("", 1, 4, -1);
            rewardShellCount.setText("", 1, 4, -1);
            rewardXpCount.setText("", 1, 4, -1);
            if (pointUpArrow != null) {
                pointUpArrow.setVisible(false);
            }
            return;
        }

        // Shell slots use the shell icon type, and all other slots use the item icon for their
        // item id.
        GeneralIcon.IconType iconType = GeneralIcon.IconType.ITEM;
        if (GrokeEventManager.isShellSlot(this.showingSlot)) {
            iconType = GeneralIcon.IconType.SHELL;
        }

        addActor(showingItemImage = new GeneralIcon(rootStage, iconType, this.showingSlot.itemId, 1.2f, true));
        PositionUtil.setCenter(showingItemImage, -75, getItemDisplayBaseY() + 70);

        int textSize = 32;
        ownedItemCount.setText(getOwnedItemCountText(rootStage.gameData, this.showingSlot), textSize, 0, -1);

        // Prefixed with a slash so it reads after the owned count. For example, an itemAmount of
        // 20 shows "/20".
        requiredItemCount.setText("/" + this.showingSlot.itemAmount, 24, 0, -1);

        // The point count is recolored on every show, so moving between modes never leaves the
        // wrong color behind.
        if (parent.model.isFriendMode()) {
            rewardPointCount.setColor(GrokeEventConstants.HELP_EVENT_POINT_COLOR);
        } else {
            rewardPointCount.setColor(Color.BLACK);
        }

        // setText returns the rendered size, whose first entry is the width. That width times the
        // label scale gives the on-screen width. For example, a width of 40 at scale 1.5 gives 60,
        // so the arrow is anchored at x 60 + 253 + 5 = 318.
        float rewardPointWidth = rewardPointCount.setText("x" + parent.model.getEarnablePoint(this.showingSlot), 20, 4, -1)[0] * rewardPointCount.getScaleX();
        rewardShellCount.setText("x" + this.showingSlot.rewardShell, 20, 4, -1);
        rewardXpCount.setText("x" + this.showingSlot.rewardXp, 20, 4, -1);
        // Shell slots hide the shell reward row and move the point and XP rows to y 74 and 35,
        // between their usual places. The item branch restores the original three-row layout, so
        // either kind can follow the other.
        if (GrokeEventManager.isShellSlot(this.showingSlot)) {
            shellImage.setVisible(false);
            rewardShellCount.setVisible(false);
            PositionUtil.setAnchor(pointImage, Align.center, 45, 74);
            PositionUtil.setAnchor(xpImage, Align.center, 45, 35);
            PositionUtil.setAnchor(rewardPointCount, Align.left, 253, 69);
            PositionUtil.setAnchor(rewardXpCount, Align.left, 253, 31);
            if (parent.model.isFriendMode() && pointUpArrow != null) {
                pointUpArrow.setVisible(true);
                // The arrow's y follows the point row: 71 here and 90 in the item layout.
                PositionUtil.setAnchor(pointUpArrow, Align.left, rewardPointWidth + 253 + 5, 71);
            }
        } else {
            shellImage.setVisible(true);
            rewardShellCount.setVisible(true);
            PositionUtil.setAnchor(pointImage, Align.center, 45, 93);
            PositionUtil.setAnchor(xpImage, Align.center, 45, 16);
            PositionUtil.setAnchor(rewardPointCount, Align.left, 253, 88);
            PositionUtil.setAnchor(rewardXpCount, Align.left, 253, 12);
            if (parent.model.isFriendMode() && pointUpArrow != null) {
                pointUpArrow.setVisible(true);
                PositionUtil.setAnchor(pointUpArrow, Align.left, rewardPointWidth + 253 + 5, 90);
            }
        }


    }

    /**
     * For shell slots, the owned amount is the player's shell balance. Otherwise it is the
     * warehouse count for the slot's item id.
     */
    private static String getOwnedItemCountText(final GameData gameData, final Slot slot) {
        if (GrokeEventManager.isShellSlot(slot)) {
            return String.valueOf(gameData.coreData.shell);
        } else {
            return String.valueOf(WarehouseManager.getWarehouse(gameData, slot.itemId));
        }
    }

    /**
     * Returns at once when there is no help button (friend mode). Otherwise it either shows the
     * remaining free count or swaps in a cost indicator.
     */
    public void updateHelpCountDisplay() {
        if (helpCount == null) {
            return;
        }

        final int maxHelpCount = parent.model.grokeEventModel.getMaxHelpCount();
        int remainingFreeHelpCount = getRemainingFreeHelpCount();
        // While free helps remain, both cost indicators are hidden and the label shows the count.
        // For example, a maximum of 3 with 1 helping slot shows "2/3".
        if (remainingFreeHelpCount != 0) {
            helpCount.setVisible(true);

            hideRubyAndVideoDisplayForHelp();
            hideRubyOnlyDisplayForHelp();

            String max = String.valueOf(maxHelpCount);
            String remaining = String.valueOf(remainingFreeHelpCount);
            helpCount.setText(remaining + "/" + max, 30, 0, -1);

        } else {
            // With no free help left, the label is hidden. Eligibility and video availability are
            // checked inside the main UI thread runnable, and every actor change is then posted
            // back through runGameThread.
            helpCount.setVisible(false);

            Logger.debug("call setMainUIThreadRunnable SlotDetailDisplayBlock");
            rootStage.environment.setMainUIThreadRunnable(new Runnable() {
                @Override
                public void run() {
                    // Ruby and video are shown only when the model allows a video-paid help and a
                    // video is currently available. Every other case shows the ruby-only
                    // indicator. Each branch hides the other indicator, so at most one is visible.
                    if (parent.model.canRequestHelpWithRewardVideo(rootStage)) {
                        if (GrokeLimitedRewardVideoManager.GROKE_EVENT_HELP.isAvailable(rootStage)) {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    // ルビーと動画アイコンを表示
                                    showRubyAndVideoDisplayForHelp();
                                    hideRubyOnlyDisplayForHelp();
                                }
                            });
                        } else {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    // ルビーアイコンだけを表示
                                    showRubyOnlyDisplayForHelp();
                                    hideRubyAndVideoDisplayForHelp();
                                }
                            });
                        }
                    } else {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // ルビーアイコンだけを表示
                                showRubyOnlyDisplayForHelp();
                                hideRubyAndVideoDisplayForHelp();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The result is floored at zero. For example, a maximum of 3 with 5 helping slots gives -2,
     * which returns 0.
     */
    int getRemainingFreeHelpCount() {
        // 最大値 - 実際に使われているヘルプカウント
        // ０未満は０で返す
        return Math.max(0, parent.model.grokeEventModel.getMaxHelpCount() - parent.model.countHelpingSlot());
    }

    /**
     * Built on first use and then only toggled, so repeated refreshes never add a second copy.
     */
    private HorizontalGroup rubyOnlyDisplayForHelp;

    /**
     * Only reached after helpCount was non-null, which means initHelpButton ran, so helpButton is
     * set here.
     */
    private void showRubyOnlyDisplayForHelp() {
        if (rubyOnlyDisplayForHelp == null) {
            rubyOnlyDisplayForHelp = new HorizontalGroup();
            rubyOnlyDisplayForHelp.space(5);

            final TextureAtlas common = rootStage.assetManager.get("image/common.txt");
            final AtlasImage rubyIcon = new AtlasImage(common.findRegion("common_icon_money2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                            0.5f, 2, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            rubyIcon.setScale(0.44f);
            // HorizontalGroup lays out children by their width, not their scale, so the size is
            // set to the scaled size. With a bottom-left origin, the scaled image stays within
            // that laid-out box.
            rubyIcon.setSize(rubyIcon.getWidth() * 0.44f, rubyIcon.getHeight() * 0.44f);
            rubyIcon.setOrigin(Align.bottomLeft);
            rubyOnlyDisplayForHelp.addActor(rubyIcon);

            // The text sits in a Group sized to the rendered text so the horizontal group can
            // measure it. The text is nudged 2.5 units down inside that box.
            final Group rubyTextBounding = new Group();
            final TextObject rubyText = new TextObject(rootStage, 128, 64);
            rubyText.setFont(2);
            rubyText.setColor(Color.BLACK);
            int[] textSize = rubyText.setText(String.valueOf(SettingHolder.INSTANCE.getSetting().ev2_help_ruby_max), 40, 4, -1);
            rubyTextBounding.setSize(textSize[0], textSize[1]);
            rubyTextBounding.addActor(rubyText);
            disposables.add(rubyText);
            PositionUtil.setAnchor(rubyText, Align.left, 0, -2.5f);
            rubyOnlyDisplayForHelp.addActor(rubyTextBounding);

            // pack sizes the group to its children before it is centered 13 units below the
            // button's center.
            rubyOnlyDisplayForHelp.pack();

            helpButton.imageGroup.addActor(rubyOnlyDisplayForHelp);
            PositionUtil.setCenter(rubyOnlyDisplayForHelp, 0, -13);
        }

        rubyOnlyDisplayForHelp.setVisible(true);
    }

    private void hideRubyOnlyDisplayForHelp() {
        if (rubyOnlyDisplayForHelp == null) {
            return;
        }

        rubyOnlyDisplayForHelp.setVisible(false);
    }

    private HorizontalGroup rubyAndVideoDisplayForHelp;

    /**
     * Built on first use with the same ruby icon plus a video icon, then only toggled on later
     * calls.
     */
    private void showRubyAndVideoDisplayForHelp() {
        if (rubyAndVideoDisplayForHelp == null) {
            rubyAndVideoDisplayForHelp = new HorizontalGroup();
            rubyAndVideoDisplayForHelp.space(5);

            final TextureAtlas common = this.rootStage.assetManager.get("image/common.txt");
            final AtlasImage rubyIcon = new AtlasImage(common.findRegion("common_icon_money2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                            0.5f, 2, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            rubyIcon.setScale(0.44f);
            rubyIcon.setSize(rubyIcon.getWidth() * 0.44f, rubyIcon.getHeight() * 0.44f);
            rubyIcon.setOrigin(Align.bottomLeft);
            rubyAndVideoDisplayForHelp.addActor(rubyIcon);

            final AtlasImage video = new AtlasImage(common.findRegion("top_button_movie")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                            0.5f, 2, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            video.setScale(0.43f);
            // Same width trick as the ruby icon: the size is set to the scaled size so the row
            // spaces the two icons by their drawn widths.
            video.setSize(video.getWidth() * 0.43f, video.getHeight() * 0.43f);
            video.setOrigin(Align.bottomLeft);
            rubyAndVideoDisplayForHelp.addActor(video);

            rubyAndVideoDisplayForHelp.pack();

            helpButton.imageGroup.addActor(rubyAndVideoDisplayForHelp);
            PositionUtil.setCenter(rubyAndVideoDisplayForHelp, 0, -13);
        }

        rubyAndVideoDisplayForHelp.setVisible(true);
    }

    private void hideRubyAndVideoDisplayForHelp() {
        if (rubyAndVideoDisplayForHelp == null) {
            return;
        }

        rubyAndVideoDisplayForHelp.setVisible(false);
    }

    /**
     * Both click handlers read the current selection here and return early when it is null.
     */
    public Slot getShowingSlot() {
        return showingSlot;
    }

    @Override
    public void dispose() {
        // The registered components are disposed here, including the lazy ruby-only display's
        // text. Actors created in show() are not in the list.
        super.dispose();
        for (final Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
