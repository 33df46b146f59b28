/*
 * Asks the user to confirm switching to one chosen language. The dialog shows a message naming
 * that language, with cancel and OK buttons. Cancel closes only this dialog. OK stores the
 * language in the session, saves it through MenuSettingModel, closes this dialog and the menu
 * scene, and returns to the title. The chosen language is fixed by the constructor, and init reads
 * it to pick the displayed name.
 */
package com.quatera.moo.scene.changelanguage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.RibbonWindow;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.menu.model.MenuSettingModel;

public class ChangeLanguageConfirmDialog extends RibbonWindow {
    private final MenuScene menuScene;
    private final Lang language;
    /**
     * Buttons sit mirrored horizontally around the centre: cancel at x = 120 and OK at x = -120,
     * both at y = -64.
     */
    private static float POSITION_X = 120;
    private static float POSITION_Y = -64;

    public ChangeLanguageConfirmDialog(final RootStage rootStage, final MenuScene mainMenuScene, final Lang language) {
        super(rootStage);
        menuScene = mainMenuScene;
        this.language = language;
    }

    @Override
    protected void init(final Group contentLayer) {
        super.init(contentLayer);
        final String title = LocalizeHolder.INSTANCE.getText("las_text1", "");
        this.title.setText(title, 22, 0, Color.BLACK, -1);
        final String okText = LocalizeHolder.INSTANCE.getText("button_ok");
        final String cancelText = LocalizeHolder.INSTANCE.getText("button_cancel");
        final String lang;
        // JA, ZH_TW and TH have their own name keys; every other Lang value, EN included, falls
        // through to language_2.
        switch (language) {
            case JA:
                lang = LocalizeHolder.INSTANCE.getText("language_1");
                break;
            case ZH_TW:
                lang = LocalizeHolder.INSTANCE.getText("language_3");
                break;
            case TH:
                lang = LocalizeHolder.INSTANCE.getText("language_4");
                break;
            default:
                lang = LocalizeHolder.INSTANCE.getText("language_2");
                break;
        }
        // The localized language name is passed into the las_text3 message.
        final String textContent = LocalizeHolder.INSTANCE.getText("las_text3", lang);
        final TextObject textObject = new TextObject(rootStage, 512, 128);
        textObject.setFont(1);
        textObject.setText(textContent, 22, 0, Color.BLACK, 512);
        contentLayer.addActor(textObject);
        PositionUtil.setAnchor(textObject, Align.center, 0, 0);

        createButton(cancelText, POSITION_X, POSITION_Y, new ChangeLanguageDialog.Language() {
            @Override
            public void onClick() {
                closeScene();
            }
        });

        createButton(okText, -POSITION_X, POSITION_Y, new ChangeLanguageDialog.Language() {
            @Override
            public void onClick() {
                final MenuSettingModel model = new MenuSettingModel(rootStage.gameData);
                final SaveDataManager pref = rootStage.saveDataManager;
                rootStage.gameData.sessionData.lang = language;
                model.updateLanguage(language, pref);
                closeScene();
                // The menu scene passed in is closed as well, then its rootStage is sent back to
                // the title.
                menuScene.closeScene();
                menuScene.rootStage.goToTitle();
            }
        });
    }

    /**
     * Builds one labelled button in the window: a CommonButton that forwards clicks to the
     * handler, a shadowed base image, and a text label on top.
     */
    private void createButton(final String text, final float x, final float y, final ChangeLanguageDialog.IButtonClickHandler iButtonClickHandler) {
        final CommonButton button = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                iButtonClickHandler.onClick();
            }
        };

        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn first so the image is painted over it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 1.5f, -1.5f);
                super.draw(batch, parentAlpha);
            }
        };

        // The button is added to the window before it is centred, and its image and label are
        // added to its imageGroup before being centred, so each is centred after it has a parent.
        window.addActor(button);
        PositionUtil.setCenter(button, x, y);

        button.imageGroup.addActor(image);
        image.setScaleX(1.175f); // 画像の横幅補正
        PositionUtil.setCenter(image, 0, 3);

        final TextObject textObject = new TextObject(rootStage, 512, 64);
        textObject.setFont(1);
        textObject.setColor(Color.BLACK);
        // The label uses size 26 with its width limited to 270.
        textObject.setText(text, 26, 0, 270);
        button.imageGroup.addActor(textObject);
        PositionUtil.setCenter(textObject, 0, 0);
    }
}
