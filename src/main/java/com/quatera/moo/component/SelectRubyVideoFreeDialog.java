/*
 * Builds a dialog offering three ways to proceed: spend rubies, watch a count-limited reward
 * video, or take a free option. init places the title, then the three buttons in one row along the
 * bottom of the window, then a close button at the top right. Each button's click closes the
 * dialog and then calls an abstract hook that a subclass implements. The ruby price is coloured by
 * comparing the player's ruby balance with rubyAmount. The video count is read once, when init
 * runs. The video button can be made to check availability first and show an unavailable dialog
 * instead of closing.
 */
package com.quatera.moo.component;

import static com.quatera.moo.framework.PositionUtil.setAnchor;
import static com.quatera.moo.framework.PositionUtil.setCenter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.VideoUnavailableDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ICountLimitedRewardVideoManager;
import com.quatera.moo.logic.ShadowUtils;

public abstract class SelectRubyVideoFreeDialog extends CommonWindow {

    /**
     * Supplies both the remaining-play count shown under the title and, when the check is enabled,
     * the availability test done on each video click.
     */
    protected final ICountLimitedRewardVideoManager countLimitedVideoManager;

    protected final int rubyAmount;

    protected CommonSmallButton useRubyButton;
    protected CommonSmallButton watchVideoButton;
    protected CommonSmallButton freeButton;

    protected TextObject title;

    protected TextObject remainingCountText;

    /**
     * Text colour for the ruby price when the player's balance is below rubyAmount; otherwise the
     * price is black.
     */
    private static final Color SHORT_COLOR = new Color(192.0f / 255.0f, 38.0f / 255.0f, 36.0f / 255.0f, 1);

    private final String titleText;
    private final int titleTextSize;
    private final String remainCountTextKey;

    public SelectRubyVideoFreeDialog(RootStage rootStage, ICountLimitedRewardVideoManager countLimitedVideoManager, int rubyAmount, String titleText) {
        // Uses a title size of 28 and the "trade_text18" localisation key for the remaining-count
        // text.
        this(rootStage, countLimitedVideoManager, rubyAmount, titleText, 28, "trade_text18");
    }

    public SelectRubyVideoFreeDialog(RootStage rootStage, ICountLimitedRewardVideoManager countLimitedVideoManager, int rubyAmount, String titleText, int titleTextSize, String remainCountTextKey) {

        super(rootStage, false);

        this.countLimitedVideoManager = countLimitedVideoManager;

        this.rubyAmount = rubyAmount;

        this.titleText = titleText;
        this.titleTextSize = titleTextSize;
        this.remainCountTextKey = remainCountTextKey;
    }

    @Override
    protected void init(Group baseGroup) {
        super.init(baseGroup);

        // The atlas is fetched once and passed to all three button builders; AssetManager.get
        // throws if the atlas has not been loaded.
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");

        title = new TextObject(rootStage, 1024, 128);
        // Every text object and button created in this dialog is added to autoDisposables; the
        // atlas images and the close button are not.
        autoDisposables.add(title);
        title.setFont(1);
        // The title wraps at 80% of the window width, so a 600-pixel-wide window gives a 480-pixel
        // text width.
        title.setText(titleText, titleTextSize, 0, Color.BLACK, (int) (window.getWidth() * 0.8f));
        window.addActor(title);
        setAnchor(title, Align.top, 0, -50);
        title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

        // All three buttons get the same bottom offset of 110, so they sit in one row and differ
        // only in their horizontal offsets of -205, 0 and 205.
        initUseRubyButton(atlas, 110);

        initWatchVideoButton(atlas, 110);

        initFreeButton(atlas, 110);

        final CloseButton close = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                onClickCloseButton();
            }
        };

        // Multiplies rather than sets the scale, so any scale CloseButton applies itself is kept
        // and reduced to 79% of it.
        close.setScale(close.getScaleX() * 0.79f);
        close.se = null;

        window.addActor(close);

        setAnchor(close, Align.topRight, 5, 5);
    }

    /**
     * Subclasses may override this to act on dismissal; by default it only closes the dialog.
     */
    protected void onClickCloseButton() {
        closeScene();
    }

    private void initUseRubyButton(TextureAtlas atlas, float anchoredOffsetY) {

        useRubyButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // The dialog is closed before the subclass hook runs, so the hook runs with the
                // dialog already dismissed.
                closeScene();
                onClickUseRubyButton();
            }
        };
        autoDisposables.add(useRubyButton);
        window.addActor(useRubyButton);
        useRubyButton.setScale(0.75f);
        setAnchor(useRubyButton, Align.bottom, -205, anchoredOffsetY);

        {
            AtlasImage base = new AtlasImage(atlas.findRegion("common_icon_base6"));
            base.setScale(0.75f);
            useRubyButton.imageGroup.addActor(base);
            setCenter(base, 0, 2);
        }

        {
            AtlasImage rubyIcon = new AtlasImage(atlas.findRegion("common_icon_money2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn first so the icon covers it, at alpha 0.5 and offset (2,
                    // -1).
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1f);
                    super.draw(batch, parentAlpha);
                }
            };
            rubyIcon.setScale(0.35f);
            useRubyButton.imageGroup.addActor(rubyIcon);
            setCenter(rubyIcon, -15, 17);
        }

        {
            BitmapTextObject rubyCountText = new BitmapTextObject(rootStage, 64, 64);
            rubyCountText.setFont(2);
            // The colour is chosen once, when init runs. For example, a balance of 40 with
            // rubyAmount 50 gives SHORT_COLOR, and a balance of exactly 50 gives black. It is not
            // updated if the balance changes while the dialog is open.
            if (rootStage.gameData.coreData.ruby < rubyAmount) {
                rubyCountText.setColor(SHORT_COLOR);
            } else {
                rubyCountText.setColor(Color.BLACK);
            }

            rubyCountText.setText(String.valueOf(rubyAmount), 30, 0, -1);
            useRubyButton.imageGroup.addActor(rubyCountText);
            autoDisposables.add(rubyCountText);

            setCenter(rubyCountText, 15, 17);
        }

        {
            TextObject label = new TextObject(rootStage, 256, 64);
            label.setFont(1);
            label.setColor(Color.BLACK);
            // rubyAmount is passed as the format argument, so the label can show the price.
            label.setText(LocalizeHolder.INSTANCE.getText("bingo_reset_text2", rubyAmount), 21f, 0, -1);
            useRubyButton.imageGroup.addActor(label);
            autoDisposables.add(label);
            setCenter(label, 0, -10);
        }
    }

    private void initWatchVideoButton(TextureAtlas atlas, float anchoredOffsetY) {

        // The remaining-count text belongs to the window rather than the button, and is centred 45
        // pixels below the window's centre.
        remainingCountText = new TextObject(rootStage, 256, 64);
        remainingCountText.setFont(1);
        remainingCountText.setColor(Color.BLACK);
        // Read once here; the text is not refreshed after a video is watched while the dialog
        // stays open.
        int remainingPlayableCounts = countLimitedVideoManager.getRemainingPlayableCounts(rootStage);
        final String remainStr = LocalizeHolder.INSTANCE.getText(remainCountTextKey, remainingPlayableCounts);
        remainingCountText.setText(remainStr, 17f, 0, -1);
        autoDisposables.add(remainingCountText);
        window.addActor(remainingCountText);
        setCenter(remainingCountText, 0, -45);

        watchVideoButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // The manager is consulted only when the check flag is set. If no video is
                // available, the dialog stays open, the unavailable dialog is shown over it, and
                // onClickWatchVideoButton is not called.
                if (checksVideoAvailability()) {
                    if (!countLimitedVideoManager.isAvailable(rootStage)) {
                        showVideoUnavailableDialog();
                        return;
                    }
                }
                closeScene();
                onClickWatchVideoButton();
            }
        };
        autoDisposables.add(watchVideoButton);
        window.addActor(watchVideoButton);
        watchVideoButton.setScale(0.75f);
        setAnchor(watchVideoButton, Align.bottom, 0, anchoredOffsetY);

        {
            AtlasImage base = new AtlasImage(atlas.findRegion("common_icon_base9"));
            base.setScale(0.75f);
            watchVideoButton.imageGroup.addActor(base);
            setCenter(base, 0, 2);
        }

        {
            AtlasImage rubyIcon = new AtlasImage(atlas.findRegion("top_button_movie")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1f);
                    super.draw(batch, parentAlpha);
                }
            };
            rubyIcon.setScale(0.35f);
            watchVideoButton.imageGroup.addActor(rubyIcon);
            setCenter(rubyIcon, 0, 18);
        }

        {
            TextObject label = new TextObject(rootStage, 256, 64);
            label.setFont(1);
            label.setColor(Color.BLACK);
            label.setText(LocalizeHolder.INSTANCE.getText("bingo_reset_text3"), 21f, 0, -1);
            watchVideoButton.imageGroup.addActor(label);
            autoDisposables.add(label);
            setCenter(label, 0, -10);
        }
    }

    private void initFreeButton(TextureAtlas atlas, float anchoredOffsetY) {
        freeButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
                onClickFreeButton();
            }
        };
        autoDisposables.add(freeButton);
        window.addActor(freeButton);
        freeButton.setScale(0.75f);
        // Mirrors the ruby button: 205 pixels right of centre, on the same base image.
        setAnchor(freeButton, Align.bottom, 205, anchoredOffsetY);

        {
            AtlasImage base = new AtlasImage(atlas.findRegion("common_icon_base6"));
            base.setScale(0.75f);
            freeButton.imageGroup.addActor(base);
            setCenter(base, 0, 2);
        }

        {
            TextObject label = new TextObject(rootStage, 256, 64);
            label.setFont(1);
            label.setColor(Color.BLACK);
            label.setText(LocalizeHolder.INSTANCE.getText("bingo_reset_text4"), 21f, 0, -1);
            freeButton.imageGroup.addActor(label);
            autoDisposables.add(label);
            // Centred at offset 0, unlike the other labels at -10, because this button has no icon
            // above its label.
            setCenter(label, 0, 0);
        }
    }

    protected abstract void onClickUseRubyButton();
    protected abstract void onClickWatchVideoButton();
    protected abstract void onClickFreeButton();

    void showVideoUnavailableDialog() {
        // The dialog is captured before the anonymous Runnable, because inside run "this" would
        // refer to the Runnable rather than the dialog.
        final Group parent = this;
        // The unavailable dialog is shown through runGameThread, with this dialog as its parent
        // scene.
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                new VideoUnavailableDialog(rootStage).showScene(parent);
            }
        });
    }

    /**
     * False by default. When true, the watch video button first checks that a video is available
     * and shows the unavailable dialog instead if it is not.
     */
    private boolean checkVideoAvailability;

    /**
     * The flag is read at click time, so it can be set at any point before the video button is
     * pressed.
     */
    public void setCheckVideoAvailability(boolean checkVideoAvailability) {
        this.checkVideoAvailability = checkVideoAvailability;
    }

    public boolean checksVideoAvailability() {
        return this.checkVideoAvailability;
    }
}
