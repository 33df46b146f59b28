/*
 * Builds one destination slot of the travel screen as two stacked layers: an active card showing
 * the destination name, its two rewards, event tint and markers, and a waiting panel with a
 * countdown and a button to skip the wait. The model decides which layer shows. Tapping the card
 * selects it, and onCancel slides the card away and puts the model into waiting. Skipping the
 * wait, or finishing it, slides a fresh card back in, and the skip can be paid with rubies or with
 * a rewarded video. Both layers redraw from the model through forever actions, so every change on
 * screen comes from the model.
 */
package com.quatera.moo.scene.travel.layout;

import static com.badlogic.gdx.math.Interpolation.fade;
import static com.badlogic.gdx.math.Interpolation.pow2;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.EventBalloon;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.SelectRubyOrVideoDialog;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.travel.TravelScene;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.model.TravelDestinationModel;

public class TravelDestination extends AbstractComponent {

    /**
     * Pale warm tint, about RGB (1, 0.976, 0.875), used on the card's base image whenever the
     * model reports an event type of 0, 1 or 100.
     */
    private static final Color EVENT_BASE_COLOR = new Color(1, 249f / 255, 223f / 255, 1);
    private static final Color EVENT_TEXT_COLOR = ColorConstants.EVENT_ENABLE_COLOR;

    /**
     * Holds the waiting panel, the card's text objects, the event balloon and any exclamation emo;
     * dispose() releases each one. The exclamation emo is removed from this list before it is
     * disposed early, so it is never disposed twice.
     */
    private final Array<Disposable> disposables = new Array<>(false, 16, Disposable.class);

    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final TravelScene travelScene;
    private final TravelDestinationModel model;
    /**
     * The card layer. It is added first and is shifted vertically by the cancel and slide-in
     * animations, while this component keeps the card's size.
     */
    private final ActiveGroup activeGroup;
    /**
     * The waiting layer, sized to this component and drawn beneath the card.
     */
    private final WaitingGroup waitGroup;

    public TravelDestination(final RootStage rootStage, final FarmScene farmScene, final TravelScene travelScene, final TravelDestinationModel model) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.travelScene = travelScene;
        this.model = model;
        this.activeGroup = new ActiveGroup();
        this.waitGroup = new WaitingGroup();
        disposables.add(waitGroup);
    }

    @Override
    public void init() {
        // The card is added and this component is sized from it before the waiting panel is added,
        // because the waiting panel reads its parent's width and height in its own init.
        addActor(activeGroup);
        setSize(activeGroup.getWidth(), activeGroup.getHeight());
        // addActorBefore places the waiting panel under the card in draw order, so a card that
        // slides in covers it.
        addActorBefore(activeGroup, waitGroup);
        // Only one layer is visible at first, chosen by the model's waiting state. Later changes
        // of visibility happen through the animations and the card's per-frame update.
        if (model.isWaiting()) {
            activeGroup.setVisible(false);
        } else {
            waitGroup.setVisible(false);
        }
    }

    @Override
    public void dispose() {
        // The forever actions on both layers are cleared first, so no repeating update runs
        // against objects that are disposed just below.
        clearActions();
        activeGroup.clearActions();
        waitGroup.clearActions();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        /* Exploreボタンが押されずにtravel画面を閉じた時にもNEW解除する */
        if (!model.isCanceled() && model.isNew()) {
            model.addNewExplore();
        }
    }

    /**
     * Marks the card as selected by swapping its normal base for the highlighted one. A cancelled
     * model leaves the card unchanged and plays no sound.
     */
    private void activate() {
        if (model.isCanceled()) {
            return;
        }
        rootStage.seManager.play("se/select.wav");
        activeGroup.selectedBase.setVisible(true);
        activeGroup.base.setVisible(false);
    }

    /**
     * Restores the unselected look. It works in any state, so callers can clear the highlight on
     * every card without checking the state first.
     */
    public void deactivate() {
        activeGroup.selectedBase.setVisible(false);
        activeGroup.base.setVisible(true);
    }

    public void onTap() {
        activate();
    }

    /**
     * Starts the wait for this slot. The block layer is shown before the slide-out so no input
     * arrives while the slide-out runs, and the block layer is hidden again in the final step of
     * the sequence.
     */
    public void onCancel() {
        rootStage.blockLayer.setVisible(true);

        deactivate();
        // The model enters waiting before waitGroup.update() runs, so the panel shows the new
        // countdown and cost at once, without waiting for the next one-second tick.
        model.startWaiting(rootStage.gameData);
        waitGroup.setVisible(true);
        waitGroup.update();
        // -2 acts as a marker for an event type not yet applied. Resetting it makes the card's
        // next update re-run the event switch and restyle the card, unless the model itself
        // reports -2.
        activeGroup.eventType = -2;
        // Moves the card down by its height plus 20 over 0.5 s, which takes it fully below its
        // resting place, and then hides the card. It stays hidden until its per-frame update calls
        // setVisible(true) again once the model is no longer cancelled.
        activeGroup.addAction(Actions.sequence(
                Actions.moveBy(0, -activeGroup.getHeight() - 20, 0.5f, pow2),
                Actions.visible(false),
                Actions.addAction(Actions.visible(false), rootStage.blockLayer),
                Actions.addAction(Actions.visible(false), activeGroup)
        ));
    }

    /**
     * Applies a forced refresh of this destination through the model and deducts the given rubies
     * from the farm status. A zero amount, used on the video path, changes only the model.
     */
    private void onForceUpdate(int ruby) {
        Logger.debug("Force activation index:" + model.index);
        model.forceUpdate(ruby);
        if (ruby != 0) {
            farmScene.mainStatus.addRuby(-ruby);
        }
    }

    /**
     * Clears the cached event type so the next update restyles the card, then asks the model to
     * update the destination.
     */
    public void refresh() {
        activeGroup.eventType = -2;
        model.updateExplore();
    }

    public void updateReloadRequiredItemIcon(){
        waitGroup.updateRequiredItemDisplay();
    }

    /**
     * Plays a rewarded video for skipping the wait, within the daily limit the reload-destination
     * video manager keeps. On success the play count goes up, the destination refreshes for free
     * and the save data is sent. The card slides in only after the video is dismissed.
     */
    void forceUpdateByWatchingVideo(){
        CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST.playVideo(rootStage, this, new CountLimitedRewardVideoManager.CountLimitedRewardVideoCallback() {
            @Override
            public void onClientSideSuccess(Constants.VideoHistoryConstants.MediaType type) {
                CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST.increasePlayCount(rootStage, type);
                onForceUpdate(0);
                rootStage.saveDataManager.sendSaveData(rootStage);
            }

            @Override
            public void didDismissRewardedVideoSuccessfully(Constants.VideoHistoryConstants.MediaType notUsed) {
                // When a connection error dialog is open, the whole parent scene is closed instead
                // of sliding a card in.
                if (rootStage.connectionManager.errorDialog != null) {
                    TravelLayoutUtil.getParentScene(TravelDestination.this).closeScene();
                }else if(Gdx.app.getType() == Application.ApplicationType.iOS && Gdx.app.getVersion() >= 14 && rootStage.environment.GetIDFAStatus() == Environment.IDFAStatus.Denied && rootStage.gameData.localSaveData.idfaOpenAfterOneDay()){
                    new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("idfa_video1"), LocalizeHolder.INSTANCE.getText("idfa_video2"), true){
                        @Override
                        public void onOk(){
                            waitGroup.slideInNewDestination();
                            closeScene();
                        }
                    }.showScene(travelScene.contentLayer);
                    // Saves the time this dialog was last shown. idfaOpenAfterOneDay() presumably
                    // reads this value to space the dialogs apart.
                    rootStage.gameData.localSaveData.last_open_idfa_denied_dialog = System.currentTimeMillis();
                } else {
                    waitGroup.slideInNewDestination();
                }
            }

            @Override
            public void didFailToLoadRewardedVideo() {
                /* do nothing */
            }
        });
    }

    /**
     * Panel for a slot that is waiting. It shows a title, the remaining time and the cost of
     * skipping, which is rubies or a video icon. A forever action updates it once per second, and
     * it slides a new card in when the wait is cancelled.
     */
    private class WaitingGroup extends AbstractComponent {
        private AtlasImage rubyIcon;
        private AtlasImage videoIcon;
        
        private final Array<Disposable> autoDisposables = new Array<>(false, 16, Disposable.class);

        /**
         * Holds the remaining-time text. restText caches the last string drawn, so the text is
         * redrawn only when the string changes.
         */
        private final TextObject rest = new TextObject(rootStage, 64, 32);
        private String restText = "";

        /**
         * Holds the ruby cost. rubyAmount caches the last value drawn, and showRubyConfirmDialog
         * reads it to display the cost.
         */
        private final BitmapTextObject ruby = new BitmapTextObject(rootStage, 32, 32);
        private int rubyAmount = 0;

        @Override
        public void init() {
            // Takes the parent's size, so the parent must already be sized when this runs.
            setSize(getParent().getWidth(), getParent().getHeight());

            final long restTime = model.getRestTime();
            restText = model.getRestString(restTime);
            rubyAmount = model.getCostRuby();

            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
            AtlasImage base = new AtlasImage(atlas.findRegion("travel_button", 4));
            // Scales the background evenly so its width matches the panel. For example, a 200-wide
            // region in a 144-wide panel gets a factor of 0.72.
            float scale = getWidth() / base.getWidth();
            base.setScale(base.getScaleX() * scale);
            addActor(base);
            PositionUtil.setCenter(base, 0, 0);

            final String wait = LocalizeHolder.INSTANCE.getText("ep_text1", "");
            TextObject title = new TextObject(rootStage, 128, 32);
            autoDisposables.add(title);
            title.setFont(1);
            title.setText(wait, 22, Align.center, Color.WHITE, 128);
            addActor(title);
            PositionUtil.setAnchor(title, Align.top, 0, -7);

            autoDisposables.add(rest);
            rest.setFont(1);
            rest.setText(restText, 24, 0, Color.WHITE, -1);
            addActor(rest);
            PositionUtil.setAnchor(rest, Align.top, 0, -28);

            Group costGroup = new Group();
            addActor(costGroup);
            TextureAtlas productAtlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
            AtlasImage costBase = new AtlasImage(productAtlas.findRegion("product_window_mini")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            costBase.setScale(costBase.getScaleX() * 0.73f);
            costBase.setOrigin(Align.bottomLeft);
            costGroup.addActor(costBase);
            // The group is sized to the scaled cost background, so the anchors of the icons and
            // text inside it are measured against that visible area.
            costGroup.setSize(costBase.getWidth() * costBase.getScaleX(), costBase.getHeight() * costBase.getScaleY());
            PositionUtil.setAnchor(costGroup, Align.bottomLeft, 0, 5);

            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            rubyIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            rubyIcon.setScale(rubyIcon.getScaleX() * 0.39f);
            costGroup.addActor(rubyIcon);

            videoIcon = new AtlasImage(commonAtlas.findRegion("top_button_movie")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            videoIcon.setScale(videoIcon.getScaleX() * 0.37f);
            costGroup.addActor(videoIcon);
            PositionUtil.setAnchor(videoIcon, Align.center, 20, 0);
            
            autoDisposables.add(ruby);
            ruby.setFont(2);
            ruby.setText(Integer.toString(rubyAmount), 28, 0, Color.WHITE, -1);
            ruby.setColor(Color.BLACK);
            costGroup.addActor(ruby);
            PositionUtil.setAnchor(ruby, Align.center, 22, 0);

            // Positions the ruby icon and picks video or ruby cost. This must come after rubyIcon,
            // videoIcon and ruby exist, since the method uses all three.
            updateRequiredItemDisplay();

            SquareButton useRuby = new SquareButton(rootStage) {
                @Override
                public void onClick() {
                    onClickShortenTimeButton();
                }
            };
            useRuby.setDefaultScale(0.58f);
            // The button plays no click sound of its own; the dialogs it opens play their own
            // sounds.
            useRuby.se = null;
            addActor(useRuby);

            // Anchor offsets that make up for the 0.58 scale. For a button 100 wide and 100 high,
            // x = -2 + 10.5 = 8.5 and y = -10.5 + 5 = -5.5.
            PositionUtil.setAnchor(useRuby, Align.bottomRight, -2 - useRuby.getWidth() * (0.58f - 1) / 4, useRuby.getHeight() * (0.58f - 1) / 4 + 5);

            productAtlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
            // This local rubyIcon hides the field of the same name. It is the accelerate icon
            // inside the button, not the cost icon that updateRequiredItemDisplay moves.
            AtlasImage rubyIcon = new AtlasImage(productAtlas.findRegion("product_icon_accelerate")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 8, -6);
                    super.draw(batch, parentAlpha);
                }
            };
            rubyIcon.setOrigin(Align.bottomLeft);
            rubyIcon.setScale(rubyIcon.getScaleX() * 2.5f);
            useRuby.imageGroup.addActor(rubyIcon);
            PositionUtil.setCenter(rubyIcon, 0, 6);

            // Refreshes the panel every second, for as long as this group's actions run; dispose()
            // on the outer class clears them.
            addAction(forever(delay(1, run(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            }))));
        }

        /**
         * When a reward video can pay for the skip, the video icon replaces the ruby count and the
         * ruby icon moves 20 left of center. Otherwise the count shows and the icon sits 12 left
         * of center.
         */
        void updateRequiredItemDisplay(){
            if(model.canUseRewardVideoForReloadDestination()){
                videoIcon.setVisible(true);
                ruby.setVisible(false);
                PositionUtil.setAnchor(rubyIcon, Align.center, -20, 0);
            }else{
                videoIcon.setVisible(false);
                ruby.setVisible(true);
                PositionUtil.setAnchor(rubyIcon, Align.center, -12, 0);
            }
        }

        /**
         * With video plays left today, the player chooses rubies or video. Otherwise a positive
         * ruby shortfall opens the ruby shortage dialog with that shortfall, and zero or less
         * opens the ruby confirmation.
         */
        void onClickShortenTimeButton(){
            if (CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST.getRemainingTodaysPlayableCounts(rootStage) > 0) {
                showSelectRubyOrVideoDialog();
            } else {
                final int requiredRubyAmount = model.getForceRubyShortCount();
                if (requiredRubyAmount > 0) {
                    final ShortRubyDialog dialog = new ShortRubyDialog(rootStage, farmScene, requiredRubyAmount);
                    dialog.showScene(TravelLayoutUtil.getParentScene(this));
                }else{
                    showRubyConfirmDialog();
                }
            }
        }

        @Override
        public void dispose() {
            for(Disposable disposable : autoDisposables){
                disposable.dispose();
            }
        }

        /**
         * Called every second and directly from onCancel. Time and cost are read again from the
         * model each call, and their text objects are redrawn only when the values change.
         */
        void update() {
            updateRequiredItemDisplay();
            if (model.isWaiting()) {
                final long restTime = model.getRestTime();
                final String restText = model.getRestString(restTime);
                // A redraw rebuilds the text object, so an unchanged string, such as a countdown
                // with minute resolution between ticks, costs nothing.
                if (!restText.equals(this.restText)) {
                    this.restText = restText;
                    rest.setText(restText, 24, 0, Color.WHITE, -1);
                }
                final int rubyAmount = model.getCostRuby();
                if (rubyAmount != this.rubyAmount) {
                    this.rubyAmount = rubyAmount;
                    ruby.setText(Integer.toString(rubyAmount), 26, 0, Color.BLACK, -1);
                }
            } else if (model.isCanceled()) {
                /* 待機していたが、中断されたので新しいものをスライドインする */
                model.updateCanceled();
                slideInNewDestination();
            }
        }

        /**
         * Places the card just below the slot, at y = -height, and after 0.1 s slides it up to y =
         * 0 over 0.5 s with pow2 easing. The block layer is visible during the move, and the block
         * layer and waiting panel are hidden at the end.
         */
        private void slideInNewDestination() {
            /* 待機していたが、待機が終了したので新しいものをスライドインする */
            rootStage.blockLayer.setVisible(true);
            activeGroup.setY(-activeGroup.getHeight());
            activeGroup.addAction(Actions.sequence(
                    Actions.delay(0.1f),
                    Actions.moveTo(activeGroup.getX(), 0, 0.5f, pow2),
                    Actions.addAction(Actions.visible(false), rootStage.blockLayer),
                    Actions.addAction(Actions.visible(false), waitGroup)
            ));
        }

        /**
         * Confirmation dialog for paying rubies. It lists the cost using the rubyAmount the panel
         * last drew, but the button charges model.getCostRuby() at the moment of the click, so a
         * cost that changed since the last tick is charged at the new value.
         */
        private void showRubyConfirmDialog() {
            String message = LocalizeHolder.INSTANCE.getText("ep_text18", "");
            // Maps an atlas region to a count, so the dialog can draw the ruby icon next to the
            // amount.
            ObjectMap costs = new ObjectMap<>(1);
            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            costs.put(commonAtlas.findRegion("common_icon_money2"), waitGroup.rubyAmount);

            IconNumDialog dialog = new IconNumDialog(rootStage, message, "", costs) {
                @Override
                protected void init(final Group window) {
                    super.init(window);
                    CommonButton useRuby = new CommonButton(rootStage) {
                        @Override
                        public void onClick() {
                            // Charges, slides the new card in, and then closes the dialog. closeSe
                            // is cleared before closeScene so the close sound is not played over
                            // the button's ruby sound.
                            onForceUpdate(model.getCostRuby());
                            waitGroup.slideInNewDestination();
                            closeSe = null; /* rubyの音が使いたい */
                            closeScene();
                        }
                    };
                    useRuby.se = "se/ruby.wav";
                    window.addActor(useRuby);
                    PositionUtil.setCenter(useRuby, 0, -130);
                    useRuby.setScale(useRuby.getScaleX() * 1.5f);

                    AtlasImage costBase = new AtlasImage(commonAtlas.findRegion("common_icon_base6"));
                    useRuby.imageGroup.addActor(costBase);
                    PositionUtil.setCenter(costBase, 0, 0);
                    costBase.setScale(0.75f);

                    final TextObject useText = new TextObject(rootStage, 256, 32);
                    useText.setFont(1);
                    final String text = LocalizeHolder.INSTANCE.getText("ep_text19", "");
                    useText.setText(text, 24, 0, Color.BLACK, -1);
                    // Text objects made inside the dialog are added to the panel's own list, so
                    // they are released when the waiting panel is disposed, not when the dialog
                    // closes.
                    autoDisposables.add(useText);
                    useRuby.imageGroup.addActor(useText);
                    PositionUtil.setCenter(useText, 0, 0);
                }

                @Override
                protected void showTitle(String title) {
                    // Builds a wide black title that fades in over 0.3 s, placed 53 below the
                    // window top; this replaces the dialog's default title.
                    this.title = new TextObject(rootStage, 1024, 64);
                    this.title.setFont(1);
                    this.title.setText(title, 28, 0, Color.BLACK, -1);
                    autoDisposables.add(this.title);
                    this.title.getColor().a = 0;
                    window.addActor(this.title);
                    PositionUtil.setAnchor(this.title, Align.top, 0, -53);
                    this.title.addAction(Actions.fadeIn(0.3f, fade));
                }
            };
            dialog.openSe = "se/ruby.wav";
            dialog.showScene(TravelLayoutUtil.getParentScene(this));
        }

        private void showSelectRubyOrVideoDialog(){
            // Choice between paying rubies and watching a video, built with the reload-destination
            // video manager and the current ruby cost.
            new SelectRubyOrVideoDialog(rootStage, CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST, model.getCostRuby(), LocalizeHolder.INSTANCE.getText("ep_text25")) {
                @Override
                protected void init(final Group window){
                    super.init(window);
                    PositionUtil.setAnchor(title, Align.top, 0, -50);
                }

                @Override
                protected void onClickUseRubyButton(){
                    // The clicked button is saved in a local first, so its sound can be switched
                    // to the ruby sound just before the dialog closes.
                    final AbstractButton clickedButton = this.useRubyButton;
                    final int shortRubyCount = model.getForceRubyShortCount();
                    // When rubies are short, the purchase scene opens instead, and the dialog
                    // stays open with nothing charged.
                    if(shortRubyCount > 0){
                        new PurchaseScene(rootStage, farmScene).showScene(TravelLayoutUtil.getParentScene(this));
                    }else{
                        onForceUpdate(model.getCostRuby());
                        waitGroup.slideInNewDestination();
                        closeSe = null; /* rubyの音が使いたい */
                        clickedButton.se = "se/ruby.wav";
                        closeScene();
                    }
                }

                @Override
                protected void onClickWatchVideoButton(){
                    forceUpdateByWatchingVideo();
                }
            }.showScene(TravelLayoutUtil.getParentScene(this));
        }
    }

    /**
     * The tappable card. It is rebuilt from the model on every frame: name, shell and XP or ruby
     * rewards, event tint and balloon, reward highlight arrows, the NEW badge, a tick when the
     * model can run, a material marker and an optional exclamation mark.
     */
    private class ActiveGroup extends Group {
        private String name = "";
        private int reward1;
        private int reward2;
        /**
         * The event type last applied to the card's look; -2 means none yet.
         */
        private int eventType = -2;

        private final TextObject nameText = new TextObject(rootStage, 256, 32);
        private final BitmapTextObject rewardText1;
        private final BitmapTextObject rewardText2;
        private final NewIcon newIcon;

        private final AtlasImage base;
        private final AtlasImage selectedBase;
        private final AtlasImage baseImage;
        private final AtlasImage tick;
        private final Group materialGroup;

        private final AtlasImage xpIcon;
        private final AtlasImage rubyIcon;
        private final EventBalloon eventBalloon;
        private final AtlasImage shellUpArrow;
        private final AtlasImage xpRubyUpArrow;
        EmoObject exclamationEmo;

        public ActiveGroup() {
            nameText.setFont(1);
            disposables.add(nameText);
            rewardText1 = new BitmapTextObject(rootStage, 128, 32);
            rewardText1.setFont(2);
            disposables.add(rewardText1);
            rewardText2 = new BitmapTextObject(rootStage, 128, 32);
            rewardText2.setFont(2);
            disposables.add(rewardText2);
            newIcon = new NewIcon(rootStage);

            // Taps are accepted only from the first pointer and only while the model is not
            // cancelled; any other tap is dropped before onTap.
            addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {
                    /* マルチタッチの2番目以降は無視 */
                    if (event.getPointer() > 0) {
                        return;
                    }
                    /* 廃棄されたものはタップ不能 */
                    if (model.isCanceled()) {
                        return;
                    }
                    onTap();
                }
            });

            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            base = new AtlasImage(atlas.findRegion("travel_button", 2)) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 4, -4);
                    super.draw(batch, parentAlpha);
                }
            };
            base.setOrigin(Align.bottomLeft);
            base.setScale(base.getScaleX() * 0.72f);
            // The card's size is the scaled base size. It is set again below from selectedBase
            // with the same 0.72 factor, so the two base images should have the same region size.
            setSize(base.getWidth() * 0.72f, base.getHeight() * 0.72f);
            addActor(base);
            PositionUtil.setCenter(base, 0, 0);

            selectedBase = new AtlasImage(atlas.findRegion("travel_button", 3)) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 4, -4);
                    super.draw(batch, parentAlpha);
                }
            };
            selectedBase.setOrigin(Align.bottomLeft);
            selectedBase.setScale(selectedBase.getScaleX() * 0.72f);
            setSize(selectedBase.getWidth() * 0.72f, selectedBase.getHeight() * 0.72f);
            addActor(selectedBase);
            PositionUtil.setCenter(selectedBase, 0, 0);
            selectedBase.setVisible(false);

            // Whether this slot has the special event. It picks the card's image at build time;
            // the repeating check below may change the image later.
            final boolean grokeAppearingSlot = TravelDataManager.isGrokeAppearingSlot(rootStage.gameData, model.index);
            if(grokeAppearingSlot){
                baseImage = new AtlasImage(atlas.findRegion("travel_button", 5));
            }else {
                baseImage = new AtlasImage(atlas.findRegion("travel_button", 1));
            }
            baseImage.setOrigin(Align.bottomLeft);
            baseImage.setScale(baseImage.getScaleX() * 0.72f);
            addActor(baseImage);
            PositionUtil.setCenter(baseImage, 0, 2);

            commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            tick = new AtlasImage(commonAtlas.findRegion("common_icon_ok")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            tick.setOrigin(Align.bottomLeft);
            tick.setScale(tick.getScaleX() * 0.33f);
            tick.setVisible(false);
            addActor(tick);
            PositionUtil.setAnchor(tick, Align.topRight, -6, -3);

            addActor(nameText);
            PositionUtil.setAnchor(nameText, Align.top, 0, -2);


            materialGroup = new Group();
            materialGroup.setSize(getWidth(), getHeight());
            addActor(materialGroup);
            // Moves base to the bottom-right anchor. Base already fills the card, so this only has
            // an effect if its scaled size differs from the card's.
            PositionUtil.setAnchor(base, Align.bottomRight, 0, 0);
            commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage materialBase = new AtlasImage(commonAtlas.findRegion("home_common_icon_base2"));
            materialBase.setScale(0.55f, 0.3f);
            materialGroup.addActor(materialBase);
            PositionUtil.setAnchor(materialBase, Align.bottomRight, -3, 8);
            AtlasImage material = new AtlasImage(commonAtlas.findRegion("home_button_out"));
            material.setScale(0.5f);
            materialGroup.addActor(material);
            PositionUtil.setAnchor(material, Align.bottomRight, -13, 13);


            AtlasImage shellIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money1")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 1, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            shellIcon.setOrigin(Align.bottomLeft);
            shellIcon.setScale(shellIcon.getScaleX() * 0.38f);
            addActor(shellIcon);
            PositionUtil.setAnchor(shellIcon, Align.left, 15, 0);

            addActor(rewardText1);
            PositionUtil.setAnchor(rewardText1, Align.left, 55, 0);

            xpIcon = new AtlasImage(commonAtlas.findRegion("common_icon_XP")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 1, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            xpIcon.setOrigin(Align.bottomLeft);
            xpIcon.setScale(xpIcon.getScaleX() * 0.35f);
            addActor(xpIcon);
            PositionUtil.setAnchor(xpIcon, Align.left, 13, -30);

            addActor(rewardText2);
            PositionUtil.setAnchor(rewardText2, Align.left, 55, -30);
            
            rubyIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 1, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            rubyIcon.setOrigin(Align.bottomLeft);
            rubyIcon.setScale(rubyIcon.getScaleX() * 0.35f);
            addActor(rubyIcon);
            PositionUtil.setAnchor(rubyIcon, Align.left, 18, -30);
            rubyIcon.setVisible(false);

            newIcon.setScale(newIcon.getScaleX() * 0.7f);
            addActor(newIcon);
            PositionUtil.setAnchor(newIcon, Align.top, 0, 20);
            
            // The balloon takes no touches, so taps over it still reach the card's click listener.
            eventBalloon = new EventBalloon(rootStage, model.getEventPoint());
            eventBalloon.setTouchable(Touchable.disabled);
            disposables.add(eventBalloon);
            addActor(eventBalloon);
            eventBalloon.setScale(eventBalloon.getScaleX() * 0.7f);
            // The balloon's top-left anchor is raised by its scaled height minus 10, so it sits
            // mostly above the card's top-left corner.
            PositionUtil.setAnchor(eventBalloon, Align.topLeft, 0, eventBalloon.getHeight() * eventBalloon.getScaleY() - 10);
            eventBalloon.setVisible(false);

            shellUpArrow = initEventArrow();
            addActor(shellUpArrow);
            xpRubyUpArrow = initEventArrow();
            addActor(xpRubyUpArrow);

            if(grokeAppearingSlot) {
                initGrokeExclamationMark();
            }

            // Runs on every frame. Cancelled cards are skipped; otherwise the model's event type
            // is refreshed before update() reads it.
            addAction(forever(run(new Runnable() {
                @Override
                public void run() {
                    if (model.isCanceled()) {
                        return; /* 中断されているので何もしない */
                    }
                    model.updateEventType();
                    update();
                }
            })));

            // The watcher is added only when cargo is enabled while the card is being built. Every
            // 0.5 s it makes the exclamation mark and the special image match the current slot and
            // cargo state. It removes and disposes the emo, and takes it out of the disposables
            // list, when either one stops holding.
            if(GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
                addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        final boolean grokeAppearingSlot = TravelDataManager.isGrokeAppearingSlot(rootStage.gameData, model.index);
                        if(exclamationEmo != null) {
                            if (!grokeAppearingSlot || !GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
                                disposables.removeValue(exclamationEmo, false);
                                exclamationEmo.remove();
                                exclamationEmo.dispose();
                                exclamationEmo = null;
                                TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
                                baseImage.updateAtlasRegion(atlas.findRegion("travel_button", 1));
                            }
                        }else{
                            if(grokeAppearingSlot && GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
                                initGrokeExclamationMark();
                                TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
                                baseImage.updateAtlasRegion(atlas.findRegion("travel_button", 5));
                            }
                        }
                    }
                }))));
            }
        }

        /**
         * Adds a pulsing exclamation mark at half its default scale, with its bottom-left corner
         * at the card's horizontal center and 3 below its top. It grows to 1.1 times that scale
         * and back, 0.6 s each way, and the pulse repeats without end.
         */
        void initGrokeExclamationMark() {
            exclamationEmo = new EmoObject(rootStage, EmoObject.EmoType.EXCLAMATION);
            final float emoScale = exclamationEmo.getScaleX() * 0.5f;
            exclamationEmo.setScale(emoScale);
            disposables.add(exclamationEmo);
            addActor(exclamationEmo);
            final float centerX = getWidth() / 2;
            final float topPosY = getHeight() - 3;
            PositionUtil.setAnchor(exclamationEmo, Align.bottomLeft, centerX, topPosY);
            exclamationEmo.addAction(forever(sequence(
                    scaleTo(emoScale*1.1f, emoScale*1.1f, 0.6f, pow2),
                    scaleTo(emoScale, emoScale, 0.6f, pow2)
            )));
        }

        /**
         * Builds a hidden, vertically flipped arrow, scaled 0.2 by 0.17, used to mark a
         * highlighted reward.
         */
        private AtlasImage initEventArrow() {
            TextureAtlas atlas = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
            AtlasImage arrow = new AtlasImage(atlas.findRegion("tutori_icon_arrow")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 1, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            arrow.setVFlip(true);
            arrow.setScale(0.2f, 0.17f);
            arrow.setVisible(false);
            return arrow;
        }

        /**
         * Keeps the card in step with the model by comparing each value with a cached copy and
         * redrawing text only when a value changed. The name is fitted by TravelLayoutUtil.fitTo
         * within a width of 150.
         */
        private void update() {
            // Calling this on every frame is what shows the card again after the cancel animation
            // hid it.
            setVisible(true);

            final String name = model.getExploreName();
            if (!this.name.equals(name)) {
                this.name = name;
                TravelLayoutUtil.fitTo(nameText, name, 20, 0, Color.BLACK, -1, 150);
            }
            final int reward1 = model.getReward1();
            if (this.reward1 != reward1) {
                this.reward1 = reward1;
                rewardText1.setText(Integer.toString(reward1), 30, 4, Color.BLACK, -1);
            }
            final int reward2 = model.getReward2();
            if (this.reward2 != reward2) {
                this.reward2 = reward2;
                rewardText2.setText(Integer.toString(reward2), 30, 4, Color.BLACK, -1);
            }
            // Reads the event type stored by an earlier update, before this call refreshes it
            // below. So the NEW badge shows only when the last applied event type is -1.
            newIcon.setVisible(model.isNew() && eventType == -1);
            tick.setVisible(model.canExecute());
            materialGroup.setVisible(model.hasMaterialItem());

            final int eventType = model.getEventType();
            // Styles apply only when the type changes. Type 0 highlights reward 1; type 1
            // highlights reward 2 and shows the ruby icon in place of the XP icon; type 100 tints
            // the card without highlighting; any other type resets to the plain look.
            if (this.eventType != eventType) {
                this.eventType = eventType;
                eventBalloon.setPoint(model.getEventPoint());
                switch (this.eventType) {
                    case 0: /* 貝 */
                        baseImage.setColor(EVENT_BASE_COLOR);
                        setHighReward1(true);
                        setHighReward2(false);
                        xpIcon.setVisible(true);
                        rubyIcon.setVisible(false);
                        eventBalloon.setVisible(true);
                        break;
                    case 1: /* ルビー */
                        baseImage.setColor(EVENT_BASE_COLOR);
                        setHighReward1(false);
                        setHighReward2(true);
                        xpIcon.setVisible(false);
                        rubyIcon.setVisible(true);
                        eventBalloon.setVisible(true);
                        break;
                    case 100:
                        baseImage.setColor(EVENT_BASE_COLOR);
                        setHighReward1(false);
                        setHighReward2(false);
                        xpIcon.setVisible(true);
                        rubyIcon.setVisible(false);
                        eventBalloon.setVisible(true);
                        break;
                    default: /* それ以外はノーマル */
                        baseImage.setColor(Color.WHITE);
                        setHighReward1(false);
                        setHighReward2(false);
                        xpIcon.setVisible(true);
                        rubyIcon.setVisible(false);
                        eventBalloon.setVisible(false);
                        break;
                }
            }
            // Runs on every frame after the switch. It can only turn a highlight on, and a
            // highlight turned on here is turned off only when the switch later runs with a new
            // event type.
            if (model.isCoveredByShellBeginnerBonus()) { /* Shell初心者支援適用時は無条件で赤文字表示 */
                setHighReward1(true);
            }
            if (model.isCoveredByXpBeginnerBonus()) {/* XP, Ruby初心者支援適用時は無条件で赤文字表示 */
                setHighReward2(!rubyIcon.isVisible()); /* tips: RubyがPrizeの場合はrubyIconが対応しているからOK */
            }
        }

        /**
         * Turns the reward-1 highlight on or off. When on, the text is redrawn to measure its
         * width, and the arrow is placed just after it. For text 40 wide, anchored at 55, the
         * arrow goes at x = 55 + 40 + 1 = 96, raised 2.
         */
        private void setHighReward1(final boolean shouldBeHigh) {
            if(shouldBeHigh){
                rewardText1.setColor(EVENT_TEXT_COLOR);
                shellUpArrow.setVisible(true);
                final int[] bounds = rewardText1.setText(Integer.toString(reward1), 30, 4, -1);
                PositionUtil.setAnchor(shellUpArrow, Align.left, 55 + bounds[0] + 1, 2);
            }else{
                rewardText1.setColor(Color.BLACK);
                shellUpArrow.setVisible(false);
            }
        }

        /**
         * Same as setHighReward1 for reward 2. The text row is at y = -30 and the arrow at -28, so
         * the arrow also sits 2 higher than its text.
         */
        private void setHighReward2(final boolean shouldBeHigh){
            if(shouldBeHigh){
                rewardText2.setColor(EVENT_TEXT_COLOR);
                xpRubyUpArrow.setVisible(true);
                final int[] bounds = rewardText2.setText(Integer.toString(reward2), 30, 4, -1);
                PositionUtil.setAnchor(xpRubyUpArrow, Align.left, 55 + bounds[0] + 1, -28);
            }else{
                rewardText2.setColor(Color.BLACK);
                xpRubyUpArrow.setVisible(false);
            }
        }
    }
}
