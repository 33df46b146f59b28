/*
 * Builds the settings page. It has on/off toggles for BGM, sound effects and three notification
 * kinds, and a touch-disabled table of labels joined by a drawn bracket. A bottom row holds
 * buttons that open ruby confirmation (only in a Japanese locale), credits and language change.
 * Each toggle is a SettingButton whose base onClick flips its enable flag and image; each override
 * then passes the new value to MenuSettingModel together with the save data manager. All content
 * is built in initLazy on the first setup, and text objects are registered with the scene's
 * auto-disposable list so they are released with the scene.
 */
package com.quatera.moo.scene.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.changelanguage.ChangeLanguageScene;
import com.quatera.moo.scene.credit.CreditScene;
import com.quatera.moo.scene.menu.model.MenuSettingModel;
import com.quatera.moo.scene.ruby.RubyConfirmationScene;

import java.util.Locale;

class MenuSettingLayer extends MenuItemLayer {
    private final MenuSettingModel model;

    MenuSettingLayer(RootStage rootStage, SubMenuScene scene) {
        super(rootStage, scene);
        // Every toggle below writes its new value through this model, which wraps the game data.
        model = new MenuSettingModel(rootStage.gameData);
    }

    @Override
    protected void initLazy() {
        TextObject op1label = new TextObject(rootStage, 128, 32);
        scene.getAutoDisposable().add(op1label);
        op1label.setFont(1);
        // The localized label text gets "…" appended.
        op1label.setText(LocalizeHolder.INSTANCE.getText("op_text1", "") + "…", 30, 8, Color.BLACK, -1);
        this.addActor(op1label);
        PositionUtil.setAnchor(op1label, Align.center, -250, 125);

        // BGM choice
        SettingButton bgmButton = new SettingButton(rootStage.gameData.localSaveData.setting_data.bgm) {
            @Override
            public void onClick() {
                // super.onClick flips enable first, so the model and the branch below see the new
                // value.
                super.onClick();
                model.updateBgm(enable, rootStage.saveDataManager);
                // Turning BGM off stops playback. Turning it on restarts the track that matches
                // the farm scene's icon layer mode: "home2" in HOME mode, the farm BGM in any
                // other mode.
                if (!enable) {
                    rootStage.bgmManager.stop();
                } else {
                    switch (scene.farmScene.iconLayer.getMode()) {
                        case HOME:
                            rootStage.bgmManager.play("home2");
                            break;
                        default:
                            scene.farmScene.playFarmBgm(rootStage.gameData);
                            break;
                    }
                }
            }
        };
        this.addActor(bgmButton);
        PositionUtil.setAnchor(bgmButton, Align.center, -110, 125);

        // SE choice
        TextObject op2label = new TextObject(rootStage, 256, 32);
        scene.getAutoDisposable().add(op2label);
        op2label.setFont(1);
        op2label.setText(LocalizeHolder.INSTANCE.getText("op_text2", "") + "…", 30, 8, Color.BLACK, -1);
        this.addActor(op2label);
        PositionUtil.setAnchor(op2label, Align.center, 10, 125);

        SettingButton seButton = new SettingButton(rootStage.gameData.localSaveData.setting_data.se) {
            @Override
            public void onClick() {
                super.onClick();
                model.updateSe(enable, rootStage.saveDataManager);
            }
        };
        this.addActor(seButton);
        PositionUtil.setAnchor(seButton, Align.center, 210, 125);

        // notification
        Group table = new Group();
        this.addActor(table);
        // Touch is disabled on the table so its labels and lines take no input; the toggles are
        // added to this layer directly, not to the table.
        table.setTouchable(Touchable.disabled);
        table.setSize(470, 290);
        PositionUtil.setCenter(table, -70, -40);

        /* 項目名 */
        TextObject label1 = new TextObject(rootStage, 256, 32);
        scene.getAutoDisposable().add(label1);
        label1.setFont(1);
        // The first element that setText returns is kept as the label's width, and the bracket and
        // right-hand label column are placed from it.
        float width = label1.setText(LocalizeHolder.INSTANCE.getText("op_text3", ""), 30, 4, Color.BLACK, -1)[0];
        table.addActor(label1);
        PositionUtil.setAnchor(label1, Align.topLeft, 0, -35);

        TextObject label2 = new TextObject(rootStage, 256, 64);
        scene.getAutoDisposable().add(label2);
        label2.setFont(1);
        // This label gets a 256x64 text object and passes 220 as its last setText argument, where
        // the other labels pass -1.
        label2.setText(LocalizeHolder.INSTANCE.getText("op_text4", ""), 22, 4, Color.BLACK, 220);
        table.addActor(label2);
        // x = width + 90 (bracket width) + 15 (bracket offset) + 10 gap; for example, a width of
        // 120 gives 235.
        PositionUtil.setAnchor(label2, Align.topLeft, width + 90 + 15 + 10, -23);

        TextObject label3 = new TextObject(rootStage, 256, 32);
        scene.getAutoDisposable().add(label3);
        label3.setFont(1);
        label3.setText(LocalizeHolder.INSTANCE.getText("op_text5", ""), 22, 4, Color.BLACK, -1);
        table.addActor(label3);
        PositionUtil.setAnchor(label3, Align.topLeft, width + 90 + 15 + 10, -105);

        TextObject label4 = new TextObject(rootStage, 256, 32);
        scene.getAutoDisposable().add(label4);
        label4.setFont(1);
        label4.setText(LocalizeHolder.INSTANCE.getText("op_text9", ""), 22, 4, Color.BLACK, -1);
        table.addActor(label4);
        PositionUtil.setAnchor(label4, Align.topLeft, width + 90 + 15 + 10, -175);

        /* 区切り線追加 */
        Group cross = new Group();
        cross.setSize(90, 140);
        table.addActor(cross);
        PositionUtil.setAnchor(cross, Align.topLeft, width + 15, -51);

        FillRectObject crossArm1 = new FillRectObject(0, 0, 0, 1);
        // The top line spans the full 90 width and is 2 high; the other lines are 1.5 thick.
        crossArm1.setSize(cross.getWidth(), 2);
        cross.addActor(crossArm1);
        PositionUtil.setAnchor(crossArm1, Align.top, 0, 0);

        FillRectObject crossArm2 = new FillRectObject(0, 0, 0, 1);
        crossArm2.setSize(1.5f, cross.getHeight());
        cross.addActor(crossArm2);
        PositionUtil.setAnchor(crossArm2, Align.center, 0, 0);

        FillRectObject crossArm3 = new FillRectObject(0, 0, 0, 1);
        // The middle and bottom arms are half the bracket width (45) and are anchored to its right
        // edge.
        crossArm3.setSize(cross.getWidth() / 2, 1.5f);
        cross.addActor(crossArm3);
        PositionUtil.setAnchor(crossArm3, Align.right, 0, 0);

        FillRectObject crossArm4 = new FillRectObject(0, 0, 0, 1);
        crossArm4.setSize(cross.getWidth() / 2, 1.5f);
        cross.addActor(crossArm4);
        PositionUtil.setAnchor(crossArm4, Align.bottomRight, 0, 0);

        /* 通知ボタンを追加 */
        SettingButton noticeButton = new SettingButton(rootStage.gameData.localSaveData.setting_data.finish_notification) {
            @Override
            public void onClick() {
                super.onClick();
                model.updateFinishNotification(enable, rootStage.saveDataManager);
            }
        };
        this.addActor(noticeButton);
        PositionUtil.setAnchor(noticeButton, Align.center, 210, 50);

        SettingButton noticeButton2 = new SettingButton(rootStage.gameData.localSaveData.setting_data.start_notification) {
            @Override
            public void onClick() {
                super.onClick();
                model.updateStartNotification(enable, rootStage.saveDataManager);
            }
        };
        this.addActor(noticeButton2);
        PositionUtil.setAnchor(noticeButton2, Align.center, 210, -20);

        SettingButton noticeButton3 = new SettingButton(rootStage.gameData.localSaveData.setting_data.event_notification) {
            @Override
            public void onClick() {
                super.onClick();
                model.updateEventNotification(enable, rootStage.saveDataManager);
            }
        };
        this.addActor(noticeButton3);
        PositionUtil.setAnchor(noticeButton3, Align.center, 210, -90);

        // button place
        Array<CommonButton> buttons = new Array<>(true, 3, CommonButton.class);

        // The ruby button is added only when the locale equals Locale.JAPAN, so the row holds 3
        // buttons in that case and 2 otherwise.
        if (rootStage.environment.getLocale().equals(Locale.JAPAN)) {
            CommonButton rubyConfirmationButton = new CommonButton(rootStage) {
                @Override
                public void onClick() {
                    // The cast requires the SubMenuScene's parent to be a MenuScene; the new scene
                    // is then shown over this layer.
                    MenuScene parentScene = (MenuScene) scene.getParent();
                    RubyConfirmationScene rubyConfirmationScene = new RubyConfirmationScene(rootStage, parentScene, scene);
                    rubyConfirmationScene.showScene(MenuSettingLayer.this);
                }
            };
            buttons.add(rubyConfirmationButton);

            this.addActor(rubyConfirmationButton);
            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage img = new AtlasImage(commonAtlas.findRegion("common_icon_base3"));
            rubyConfirmationButton.imageGroup.addActor(img);
            PositionUtil.setCenter(img, 0, 0);

            TextObject op6label = new TextObject(rootStage, 256, 32);
            scene.getAutoDisposable().add(op6label);
            op6label.setFont(1);
            op6label.setText(LocalizeHolder.INSTANCE.getText("op_text6", ""), 28, 0, Color.BLACK, -1);
            rubyConfirmationButton.imageGroup.addActor(op6label);
            PositionUtil.setCenter(op6label, 0, 0);
        }

        CommonButton creditButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // The credit scene hides the farm scene once its show animation completes, and
                // makes the farm scene and its mainStatus visible again when it closes. mainStatus
                // is hidden right away, before the scene is shown.
                final CreditScene subScene = new CreditScene(rootStage) {
                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        scene.farmScene.setVisible(false);
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        scene.farmScene.setVisible(true);
                        scene.farmScene.mainStatus.setVisible(true);
                    }
                };
                scene.farmScene.mainStatus.setVisible(false);
                subScene.showScene(scene);
            }
        };
        buttons.add(creditButton);

        this.addActor(creditButton);
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage img = new AtlasImage(commonAtlas.findRegion("common_icon_base3"));
        creditButton.imageGroup.addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        TextObject op7label = new TextObject(rootStage, 256, 32);
        scene.getAutoDisposable().add(op7label);
        op7label.setFont(1);
        op7label.setText(LocalizeHolder.INSTANCE.getText("op_text7", ""), 28, 0, Color.BLACK, -1);
        creditButton.imageGroup.addActor(op7label);
        PositionUtil.setCenter(op7label, 0, 0);

        CommonButton languageButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                MenuScene parentScene = (MenuScene) scene.getParent();
                ChangeLanguageScene changeLanguageScene = new ChangeLanguageScene(rootStage, parentScene, scene);
                changeLanguageScene.showScene(MenuSettingLayer.this);
            }
        };
        buttons.add(languageButton);

        this.addActor(languageButton);
        TextureAtlas commonAtlas2 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage img2 = new AtlasImage(commonAtlas2.findRegion("common_icon_base3"));
        languageButton.imageGroup.addActor(img2);
        PositionUtil.setCenter(img2, 0, 0);

        TextObject op19label = new TextObject(rootStage, 256, 32);
        scene.getAutoDisposable().add(op19label);
        op19label.setFont(1);
        op19label.setText(LocalizeHolder.INSTANCE.getText("op_text19", ""), 28, 0, Color.BLACK, -1);
        languageButton.imageGroup.addActor(op19label);
        PositionUtil.setCenter(op19label, 0, 0);

        // Every button gets a 1.25 default scale and a touch area scaled to 1.3, and is centred on
        // the row 65 units above the bottom.
        for (int i = 0; i < buttons.size; i++) {
            CommonButton button = buttons.get(i);
            button.setDefaultScale(1.25f);
            button.touchArea.setScale(1.3f);
            // x = (i - size/2 + (1 - size%2)*0.5) * 200. With 3 buttons, size/2 = 1 and the
            // odd-size term is 0, giving -200, 0 and 200. With 2 buttons, the term adds 0.5,
            // giving -100 and 100.
            PositionUtil.setAnchor(button, Align.bottom, (i - buttons.size / 2 + (1 - buttons.size % 2) * 0.5f) * 200, 65);
        }
    }

    // 音楽＆SE＆通知on/off ボタン。
    private class SettingButton extends CommonSmallButton {
        /**
         * The on and off icons are created here from the menu atlas; init adds them to imageGroup.
         */
        private final AtlasImage onImage;
        private final AtlasImage offImage;
        /**
         * The current on/off state. Subclass onClick overrides read it after super.onClick has
         * flipped it.
         */
        protected boolean enable;

        public SettingButton(boolean initialValue) {
            super(MenuSettingLayer.this.rootStage);
            setScale(1f);
            this.enable = initialValue;
            final TextureAtlas atlas = rootStage.assetManager.get("image/menu.txt", TextureAtlas.class);
            onImage = new AtlasImage(atlas.findRegion("menu_icon_on"));
            offImage = new AtlasImage(atlas.findRegion("menu_icon_off"));
        }

        @Override
        public void init() {
            super.init();
            // The image, shadow and both icons are drawn at 0.65 scale. The touch area keeps full
            // width but is scaled to 0.65 in height.
            image.setScale(0.65f);
            shadow.setScale(0.65f);

            touchArea.setScale(1f, 0.65f);
            // imageGroup and the button take the scaled image size, so anchoring and centring use
            // the size that is actually drawn.
            imageGroup.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
            setSize(imageGroup.getWidth(), imageGroup.getHeight());
            PositionUtil.setCenter(image, 0, 0);
            PositionUtil.setCenter(shadow, 0, 0);
            PositionUtil.setCenter(imageGroup, 0, 0);
            PositionUtil.setCenter(touchArea, 0, 0);

            imageGroup.addActor(onImage);
            onImage.setScale(0.65f);
            PositionUtil.setCenter(onImage, 0, 0);

            imageGroup.addActor(offImage);
            offImage.setScale(0.65f);
            PositionUtil.setCenter(offImage, 0, 0);
            // refresh matches the icons and tint to the initial value given to the constructor.
            refresh();
        }

        @Override
        public void onClick() {
            // Flipping before refresh keeps the icons in step with enable on every click.
            enable = !enable;
            refresh();
        }

        private void refresh() {
            // The base image is tinted light grey while off, and exactly one of the two icons is
            // visible.
            image.setColor(enable ? Color.WHITE : Color.LIGHT_GRAY);
            onImage.setVisible(enable);
            offImage.setVisible(!enable);
        }
    }
}
