/*
 * Shows the dialog while a ship upgrade is in progress. It has a countdown to the finish date from
 * NyoroShipUpgradeManager, a button to shorten the wait with ruby, and a button towards the
 * island. The countdown label is created before its first update in init, then refreshed every
 * half second by a repeating action on the dialog. The shorten button opens the nested
 * ShortenByRubyConfirmationDialog. Its confirm handler checks the ruby, spends it, finishes the
 * upgrade and closes both dialogs; with too little ruby it opens the purchase scene instead.
 */
package com.quatera.moo.scene.nyoroship.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.NyoroShipPassengersManager;
import com.quatera.moo.logic.NyoroShipUpgradeManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.nyoroship.passengers.NyoroShipPassengersScene;
import com.quatera.moo.scene.purchase.PurchaseScene;

public class NyoroShipUpgradingDialog extends CommonWindow {

    /**
     * Used by the confirmation dialog, the purchase scene and the island navigation that start
     * from this dialog.
     */
    final FarmScene farmScene;

    public NyoroShipUpgradingDialog(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
    }

    @Override
    protected void init(final Group parent) {
        super.init(parent);

        TextObject textObject1 = new TextObject(rootStage, 1024, 256);
        textObject1.setFont(1);
        textObject1.setColor(Color.BLACK);
        String enchShipGoToMoo = LocalizeHolder.INSTANCE.getText("renovating_text1");
        textObject1.setText(enchShipGoToMoo, 36, 0, (int)window.getWidth() - 180);
        window.addActor(textObject1);
        autoDisposables.add(textObject1);
        PositionUtil.setAnchor(textObject1, Align.center, 0, 120);

        TextObject textObject2 = new TextObject(rootStage, 128, 128);
        textObject2.setFont(1);
        textObject2.setColor(Color.BLACK);
        String uraisiiDesuyo = LocalizeHolder.INSTANCE.getText("renovating_text2", "");
        textObject2.setText(uraisiiDesuyo, 30, 0, -1);
        window.addActor(textObject2);
        autoDisposables.add(textObject2);
        PositionUtil.setAnchor(textObject2, Align.center, -60, 20);

        // Must be assigned before updateRestTimeText runs, since that method writes straight into
        // this object.
        restTimeTextObject = new TextObject(rootStage, 256, 128);
        restTimeTextObject.setFont(2);
        restTimeTextObject.setColor(Color.BLACK);
        window.addActor(restTimeTextObject);
        autoDisposables.add(restTimeTextObject);
        // In Thai the countdown is shifted 60 to the right instead of 30.
        float positionX = rootStage.gameData.sessionData.lang == Lang.TH ? 60 : 30;
        PositionUtil.setAnchor(restTimeTextObject, Align.center, positionX, 17);
        updateRestTimeText();

        CommonButton accelerateButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // Inside this anonymous subclass, an unqualified useAnimation or closeScene refers
                // to the confirmation dialog. NyoroShipUpgradingDialog.this.closeScene closes the
                // upgrading dialog behind it.
                ShortenByRubyConfirmationDialog shortenByRubyConfirmationDialog = new ShortenByRubyConfirmationDialog(rootStage, NyoroShipUpgradingDialog.this.farmScene) {
                    @Override
                    protected void onClickConfirmationButton() {
                        // The cost is read again at click time and compared with the current ruby,
                        // so a balance that changed while the dialog was open is still caught.
                        int useRuby = NyoroShipUpgradeManager.getRubyCountToShortenUpgradeTime(rootStage.gameData);
                        if (rootStage.gameData.coreData.ruby < useRuby) {
                            PurchaseScene purchaseScene = new PurchaseScene(rootStage, farmScene, false, false);
                            // The purchase scene is shown on top of the confirmation dialog, which
                            // is left open.
                            purchaseScene.showScene(this);

                        } else {
                            // The manager returns how much ruby it took. Only a positive amount is
                            // subtracted from the status display, so a result of zero changes
                            // nothing on screen.
                            int usedRuby = NyoroShipUpgradeManager.useRubyToShortenUpgradeTime(rootStage.gameData);
                            if (usedRuby > 0) {
                                farmScene.mainStatus.addRuby(-usedRuby);
                            }
                            // The shortened upgrade is finished at once, and the ship shown at its new level.
                            if (NyoroShipUpgradeManager.upgradeNyoroShip(rootStage.gameData)) {
                                farmScene.farmLayer.nyoroShipLayer.refreshNyoroShipObject(rootStage.gameData);
                            }
                            // The confirmation closes without animation, and then the upgrading
                            // dialog is closed as well, whether or not the upgrade call returned
                            // true.
                            useAnimation = false;
                            closeScene();
                            NyoroShipUpgradingDialog.this.closeScene();
                        }
                    }
                };

                shortenByRubyConfirmationDialog.showScene(NyoroShipUpgradingDialog.this);
            }
        };
        autoDisposables.add(accelerateButton);

        window.addActor(accelerateButton);
        accelerateButton.setScale(0.66f);
        PositionUtil.setAnchor(accelerateButton, Align.bottom, -120, 90);

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        AtlasImage image = new AtlasImage(commonAtlas.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        image.setScale(0.95f);
        accelerateButton.imageGroup.addActor(image);
        PositionUtil.setCenter(image, 10, 3);

        TextureAtlas productAtlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
        AtlasImage boost = new AtlasImage(productAtlas.findRegion("product_icon_accelerate")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        // With the origin at the bottom left, the 1.3 times scale grows the accelerate icon up and
        // to the right from that corner, before it is anchored to the button's left edge.
        boost.setOrigin(Align.bottomLeft);
        boost.setScale(boost.getScaleX() * 1.3f);
        accelerateButton.imageGroup.addActor(boost);
        PositionUtil.setAnchor(boost, Align.left, 5, 2);

        TextObject textObject3 = new TextObject(rootStage, 256, 64);
        autoDisposables.add(textObject3);
        textObject3.setFont(1);
        String shiSoku = LocalizeHolder.INSTANCE.getText("renovating_text3");
        textObject3.setText(shiSoku, 30, 0, Color.BLACK, -1);
        accelerateButton.imageGroup.addActor(textObject3);
        PositionUtil.setCenter(textObject3, 20, 0);

        // Read once while the dialog is built. The island button label and its click action both
        // use this captured value, so they always agree.
        final boolean canInviteCharaToIsland = NyoroShipPassengersManager.canBoardOnNyoroShip(rootStage.gameData);

        CommonButton nyoroIslandButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // The dialog always closes, but navigation follows only when the popup queue is
                // empty and no loading screen is visible; otherwise the click just closes it. When
                // boarding is possible the passengers scene is queued, otherwise the farm moves
                // straight to the island.
                NyoroShipUpgradingDialog.this.useAnimation = false;
                NyoroShipUpgradingDialog.this.closeScene();
                if (rootStage.popupLayer.getQueueSize() == 0 && !rootStage.loadingLayer.isVisible()) {
                    if (canInviteCharaToIsland) {
                        new NyoroShipPassengersScene(rootStage, farmScene).showQueue();
                    } else {
                        farmScene.farmLayer.goToNyoroIsland();
                    }
                }
            }
        };
        autoDisposables.add(nyoroIslandButton);

        window.addActor(nyoroIslandButton);
        nyoroIslandButton.setScale(0.66f);
        PositionUtil.setAnchor(nyoroIslandButton, Align.bottom, 120, 90);

        TextureAtlas commonAtlas2 = rootStage.assetManager.get("image/common.txt");
        AtlasImage image2 = new AtlasImage(commonAtlas2.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        // Only the height is reduced to 95%; the width stays at full scale, unlike the other
        // button bases.
        image2.setScale(1, 0.95f);
        nyoroIslandButton.imageGroup.addActor(image2);
        PositionUtil.setCenter(image2, 0, 3);

        TextObject textObject4 = new TextObject(rootStage, 256, 64);
        autoDisposables.add(textObject4);
        textObject4.setFont(1);
        if (canInviteCharaToIsland) {
            String kimiNoKoudoraSiuseyasu = LocalizeHolder.INSTANCE.getText("renovating_text5");
            textObject4.setText(kimiNoKoudoraSiuseyasu, 22, 0, Color.BLACK, -1);
        } else {
            // Japanese uses size 28 for the island label and other languages use 26; the boarding
            // label always uses 22.
            int fontSize2 = rootStage.gameData.sessionData.lang == Lang.JA ? 28 : 26;
            String desuyoAZIO = LocalizeHolder.INSTANCE.getText("renovating_text4");
            textObject4.setText(desuyoAZIO, fontSize2, 0, Color.BLACK, -1);
        }
        nyoroIslandButton.imageGroup.addActor(textObject4);
        PositionUtil.setCenter(textObject4, 0, 0);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                NyoroShipUpgradingDialog.this.closeScene();
            }
        };
        autoDisposables.add(closeButton);
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = "se/dialog2.wav";
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);

        {
            // Repeats forever: each cycle waits 0.5 seconds and then redraws the countdown, so the
            // shown time is at most about half a second old.
            addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    updateRestTimeText();
                }
            }))));
        }
    }

    private TextObject restTimeTextObject;

    /**
     * Takes the milliseconds left until the finish date, clamps a date already passed to 0, and
     * splits the rest into hours, minutes and seconds. For 3,725,000 ms: h = 1, leaving 125,000; m
     * = 2, leaving 5,000; s = 5, which gives 01:02:05. Hours are not wrapped at 24, so 100 hours
     * shows as 100.
     */
    void updateRestTimeText() {
        long date = NyoroShipUpgradeManager.getUpgradeFinishDate(rootStage.gameData);

        long restTime = DatetimeUtils.getRestTime(date);
        restTime = Math.max(0, restTime);

        long h = restTime / (1000 * 60 * 60);
        restTime -= (h * (1000 * 60 * 60));
        long m = restTime / (1000 * 60);
        restTime -= (m * (1000 * 60));
        long s = restTime / 1000;

        String text = toTwoDigits(h) + ":" + toTwoDigits(m) + ":" + toTwoDigits(s);
        restTimeTextObject.setText(text, 30, 0, (int)window.getWidth() - 180);
    }

    /**
     * Any value of 10 or more has a nonzero tens quotient and is returned as it is; 0 to 9 gets a
     * leading zero, so 7 becomes 07. Values here are never negative, because the rest time is
     * clamped before the split.
     */
    private static String toTwoDigits(long time) {
        if (time / 10 != 0) {
            return String.valueOf(time);
        } else {
            return "0" + String.valueOf(time);
        }
    }

    /**
     * Asks the player to confirm shortening the upgrade with ruby. The cost label stays live, and
     * what confirming does is left to the subclass through onClickConfirmationButton.
     */
    public static abstract class ShortenByRubyConfirmationDialog extends CommonWindow {

        final FarmScene farmScene;

        public ShortenByRubyConfirmationDialog(final RootStage rootStage, final FarmScene farmScene) {
            super(rootStage, true);
            this.farmScene = farmScene;
        }

        @Override
        protected void init(Group parent) {
            super.init(parent);

            TextObject text = new TextObject(rootStage, 1024, 256);
            text.setFont(1);
            text.setColor(Color.BLACK);
            text.setText(LocalizeHolder.INSTANCE.getText("renovating_skip1"), 29, 0, (int)window.getWidth() - 180);
            window.addActor(text);
            autoDisposables.add(text);
            PositionUtil.setAnchor(text, Align.center, 0, 60);

            CommonButton mainButton = new CommonButton(rootStage) {
                @Override
                public void onClick() {
                    ShortenByRubyConfirmationDialog.this.onClickConfirmationButton();
                }
            };
            autoDisposables.add(mainButton);

            window.addActor(mainButton);
            mainButton.setScale(0.66f);
            PositionUtil.setAnchor(mainButton, Align.bottom, 0, 90);

            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
            AtlasImage image = new AtlasImage(commonAtlas.findRegion("common_icon_base4")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            image.setScale(0.95f);
            mainButton.imageGroup.addActor(image);
            PositionUtil.setCenter(image, 0, 3);

            // Ruby icon, placed above and to the left of the cost number on the button.
            AtlasImage icRuby = new AtlasImage(rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money2"));
            mainButton.imageGroup.addActor(icRuby);
            icRuby.setScale(0.45f);
            PositionUtil.setAnchor(icRuby, Align.top, -30, -10);

            // Assigned before updateRubyCountText is first called, since that method writes into
            // it.
            rubyCount = new TextObject(rootStage, 256, 64);
            rubyCount.setScale(1.4f);
            autoDisposables.add(rubyCount);
            rubyCount.setFont(2);
            mainButton.imageGroup.addActor(rubyCount);
            PositionUtil.setAnchor(rubyCount, Align.center, 15, 17);
            updateRubyCountText();

            TextObject sageru2 = new TextObject(rootStage, 256, 64);
            autoDisposables.add(sageru2);
            sageru2.setFont(1);
            sageru2.setText(LocalizeHolder.INSTANCE.getText("renovating_skip2"), 30, 0, Color.BLACK, -1);
            mainButton.imageGroup.addActor(sageru2);
            PositionUtil.setAnchor(sageru2, Align.center, 0, -15);

            CloseButton closeButton = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    ShortenByRubyConfirmationDialog.this.closeScene();
                }
            };
            autoDisposables.add(closeButton);
            closeButton.setScale(closeButton.getScaleX() * 0.79f);
            closeButton.se = "se/dialog2.wav";
            window.addActor(closeButton);
            PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);

            {
                // Refreshes the cost and its colour every 0.5 seconds, repeating forever on this
                // dialog, so the label follows changes to the cost or to the player's ruby.
                addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        updateRubyCountText();
                    }
                }))));
            }
        }

        private TextObject rubyCount;

        /**
         * Shows the current cost from the manager, coloured SHORT_COLOR when the player's ruby is
         * below it and black otherwise. With exactly enough ruby, for example 5 of 5, the label
         * stays black.
         */
        void updateRubyCountText() {
            int rubyCost = NyoroShipUpgradeManager.getRubyCountToShortenUpgradeTime(rootStage.gameData);
            if (rootStage.gameData.coreData.ruby < rubyCost) {
                rubyCount.setColor(ColorConstants.SHORT_COLOR);
            } else {
                rubyCount.setColor(Color.BLACK);
            }
            rubyCount.setText(String.valueOf(rubyCost), 27, 0, -1);
        }

        /**
         * Called from the main button; each subclass decides what confirming does.
         */
        protected abstract void onClickConfirmationButton();
    }
}
