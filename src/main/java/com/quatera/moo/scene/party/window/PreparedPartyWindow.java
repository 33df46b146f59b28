/*
 * Party window for the waiting phase before the party opens. On top of the base layout it adds a
 * title, a hint line, a button that pays rubies to make the party ready at once, an optional
 * campaign button and a hidden close button. The countdown runs to the opening time, and the
 * reward panel shows the shell reward and 0 XP. The ruby cost shown on the button is kept in
 * `displayedRubyCost`. The click handler compares it with the current cost, so if the cost changes
 * while the window is open the player is told rather than charged.
 */
package com.quatera.moo.scene.party.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ConfirmationDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.party.PartyCampaignInfoScene;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.PartyWindowScene;

public class PreparedPartyWindow extends PartyWindowBase {
    private final PartyWindowScene parent;
    private final FarmScene farm;

    public PreparedPartyWindow(RootStage rootStage, PartyWindowScene parent, FarmScene farm) {
        super(rootStage);
        this.parent = parent;
        this.farm = farm;
    }

    @Override
    public void init() {
        super.init();

        //タイトル
        final String text1 = LocalizeHolder.INSTANCE.getText("di_text6");
        final TextObject title = makeTextObject(256, 64);
        title.setFont(1);
        title.setText(text1, FONT_SIZE_M, 4, Color.BLACK, -1);
        addActor(title);
        PositionUtil.setAnchor(title, Align.topLeft, 35, ROW_1);

        //アイテム希望あと
        final TextObject hope = makeTextObject(512, 64);
        final String text2 = LocalizeHolder.INSTANCE.getText("di_text7");
        hope.setFont(1);
        hope.setText(text2, FONT_SIZE_M, 4, Color.BLACK, -1);
        addActor(hope);
        PositionUtil.setAnchor(hope, Align.center, 85, ROW_2 - 3);

        //完了ボタン
        final IconBaseButton button = new IconBaseButton(rootStage) {
            @Override
            public void onClick() {
                // Takes the current ruby count and current cost at click time. If the cost no
                // longer matches the one shown, this window closes without animation and a dialog
                // is queued. When that dialog is disposed, the window reopens in FIRST mode if the
                // party is ready and PREPARE mode otherwise.
                int rubyAtPressed = rootStage.gameData.coreData.ruby;
                int costAtPressed = PartyManager.getRubyCostToMakePartyReady(rootStage.gameData);
                if (displayedRubyCost != costAtPressed) {
                    PreparedPartyWindow.this.parent.useAnimation = false;
                    PreparedPartyWindow.this.parent.closeScene();
                    new ConfirmationDialog(rootStage, "キャンペーンが終わって\n必要ルビー数が変わったよ") {
                        @Override
                        public void dispose() {
                            super.dispose();
                            if (PartyManager.isReady(rootStage.gameData)) {
                                new PartyWindowScene(rootStage, farm, PartyWindowScene.Mode.FIRST).showQueue();
                            } else {
                                new PartyWindowScene(rootStage, farm, PartyWindowScene.Mode.PREPARE).showQueue();
                            }
                        }
                    }.showQueue();
                } else if (costAtPressed <= rubyAtPressed) {
                    UserDataManager.addRuby(rootStage.gameData, -costAtPressed, new ApiCause(ApiCause.CauseType.DINNER_RESET, "Shortening party of waiting time"));
                    farm.mainStatus.addRuby(-costAtPressed);
                    PartyManager.readyToCompleteParty(rootStage.gameData);
                    PreparedPartyWindow.this.parent.closeScene();
                    // Keeps the farm status visible while the party scene runs. It hides the farm
                    // and its icon buttons once the scene is shown and restores them on close.
                    // Then, if the award from `findByType(4, 0)` exists and is cleared, it calls
                    // `awardClear`.
                    final PartyScene scene = new PartyScene(rootStage, farm) {
                        @Override
                        protected void init(final Group group) {
                            farmScene.mainStatus.setVisible(true);
                            super.init(group);
                        }

                        @Override
                        public void closeScene() {
                            farmScene.mainStatus.setVisible(true);
                            super.closeScene();
                        }

                        @Override
                        public void onShowAnimationComplete() {
                            farmScene.iconLayer.showButtons(false);
                            farmScene.setVisible(false);
                        }

                        @Override
                        public void onCloseAnimation() {
                            farmScene.iconLayer.showButtons(true);
                            farmScene.setVisible(true);

                            Award award = AwardHolder.INSTANCE.findByType(4, 0);
                            if (award != null && CollectionManager.isAwardClear(rootStage.gameData, award.id)) {
                                farmScene.awardClear(award.id);
                            }
                        }
                    };
                    // Turns the farm UI buttons on if they are hidden before the party scene is
                    // queued.
                    if (!farm.iconLayer.isShowUIs) {
                        farm.iconLayer.toggleUIButton.toggle();
                    }
                    scene.showQueue();
                } else {
                    // Not enough rubies: with cost 30 and 12 rubies, the shortage dialog opens
                    // over the parent for 18. `se` is also set to null.
                    se = null;
                    new ShortRubyDialog(rootStage, farm, costAtPressed - rubyAtPressed).showScene(PreparedPartyWindow.this.parent);
                }
            }
        };
        addActor(button);
        button.setScale(button.getScaleX() * 0.9f);
        PositionUtil.setAnchor(button, Align.bottom, 0, 10);

        //報酬ボタンに残りルビー表記
        String ruby;
        {
            TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_money2");
            final AtlasImage icon = new AtlasImage(region);
            button.imageGroup.addActor(icon);
            icon.setScale(0.35f);
            PositionUtil.setCenter(icon, -25, 10);

            // The cost is read once here, and that same value becomes `displayedRubyCost`, which
            // the click handler compares against.
            ruby = String.valueOf(PartyManager.getRubyCostToMakePartyReady(rootStage.gameData));
            displayedRubyCost = Integer.parseInt(ruby);
            final TextObject rubyField = makeTextObject(128, 64);
            rubyField.setFont(2);
            // The event colour shows the price while a campaign is held.
            if (PartyManager.isHoldingPartyCampaign(rootStage.gameData)) {
                rubyField.setColor(ColorConstants.EVENT_ENABLE_COLOR);
            } else {
                rubyField.setColor(Color.BLACK);
            }
            // Font sizes are divided by the button's scale, already 0.9 here, so the text draws
            // near its nominal size inside the scaled button: 22/0.9 ≈ 24.4 before scaling.
            rubyField.setText(ruby, FONT_SIZE_M / button.getScaleX(), 0, -1);
            button.imageGroup.addActor(rubyField);
            PositionUtil.setCenter(rubyField, 10, 8);
            final String text3 = LocalizeHolder.INSTANCE.getText("di_text8");
            final TextObject title2 = makeTextObject(256, 64);
            title2.setFont(1);
            title2.setText(text3, FONT_SIZE_S / button.getScaleX(), 0, Color.BLACK, -1);
            button.imageGroup.addActor(title2);
            PositionUtil.setCenter(title2, 0, -20);
        }

        addPartyCampaignButton();

        // Created and placed but left invisible, so nothing in this window shows it.
        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                PreparedPartyWindow.this.parent.closeScene();
            }
        };
        addActor(closeButton);
        closeButton.setScale(0.3f);
        PositionUtil.setAnchor(closeButton, Align.topRight, 10, 30);
        closeButton.setVisible(false);
    }

    @Override
    String getTimeLabel() {
        return LocalizeHolder.INSTANCE.getText("w_remaining");
    }

    @Override
    long getLeft() {
        // Counts down to the party's opening time, not its end time.
        return getLeftUntilStartTime();
    }

    @Override
    int getRewardShell() {
        return PartyManager.getRewardShell(rootStage.gameData);
    }

    @Override
    int getRewardXp() {
        // This window always shows an XP reward of 0.
        return 0;
    }

    /**
     * Unlike the base version, the height is reduced by 100 and the last argument is 200.
     */
    @Override
    public void showInformation(float x, float y, Item item) {
        float width = RootStage.GAME_WIDTH - PositionUtil.IPhoneX.getSensorHousingOffset() * 1.4f;
        float height = RootStage.GAME_HEIGHT - 100;
        balloon.show(x, y, item, height, width, 200);
    }

    /**
     * No button is added during `isTutorial_2` or when no campaign is held at build time. When one
     * is added, its own 0.5 s check still hides it if the campaign ends later, and it is
     * registered for disposal.
     */
    private void addPartyCampaignButton() {
        if (farm.isTutorial_2()) {
            return;
        }

        if (!PartyManager.isHoldingPartyCampaign(rootStage.gameData)) {
            return;
        }

        RoundButton btnCampaign = createPartyCampaignButton(new Runnable() {
            @Override
            public void run() {
                new PartyCampaignInfoScene(rootStage).showScene(parent);
            }
        });
        addActor(btnCampaign);
        PositionUtil.setAnchor(btnCampaign, Align.bottom, 145, 25);
        btnCampaign.setScale(btnCampaign.getScaleX() * 0.8f);
        disposeItem.add(btnCampaign);
    }

    /**
     * The ruby cost shown on the button. It is set once in `init` and compared against the live
     * cost on each click.
     */
    int displayedRubyCost;
}
