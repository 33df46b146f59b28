/*
 * Offers the same four-language choice as ChangeLanguageDialog, but without a close button and
 * with the back key ignored. A button click records its language and opens a
 * TitleChangeLanguageConfirmDialog inside this dialog's content layer. That dialog is handed a
 * SaveLanguage callback. When run, SaveLanguage writes the recorded language to local save data
 * and the session, closes this dialog, and then runs the drawTitle callback from the constructor.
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
import com.quatera.moo.logic.ShadowUtils;

public class LanguageDicisionDialog extends RibbonWindow {
    /**
     * Starts as NONE and is overwritten by each button click; SaveLanguage reads this field when
     * it runs, not a copy taken earlier.
     */
    private Lang language = Lang.NONE;
    /**
     * Run last in SaveLanguage, after this dialog has closed.
     */
    private final Runnable drawTitle;
    private static float POSITION_X = 120;
    private static float POSITION_Y = 64;

    public LanguageDicisionDialog(final RootStage rootStage, final Runnable drawTitle) {
        super(rootStage);
        this.drawTitle = drawTitle;
    }

    @Override
    protected void init(final Group contentLayer) {
        super.init(contentLayer);
        final String title = LocalizeHolder.INSTANCE.getText("las_text1", "");
        this.title.setText(title, 22, 0, Color.BLACK, -1);

        final String textContent = LocalizeHolder.INSTANCE.getText("las_text2");
        final TextObject textObject = new TextObject(rootStage, 512, 128);
        textObject.setFont(1);
        textObject.setText(textContent, 22, 0, Color.BLACK, 512);
        contentLayer.addActor(textObject);
        // The message sits 128 units above the centre, above the two-by-two button grid.
        PositionUtil.setAnchor(textObject, Align.center, 0, 128);

        final String ja = LocalizeHolder.INSTANCE.getText("language_1", "");
        final String en = LocalizeHolder.INSTANCE.getText("language_2", "");
        final String zhTw = LocalizeHolder.INSTANCE.getText("language_3", "");
        final String th = LocalizeHolder.INSTANCE.getText("language_4", "");

        // Each click stores its language in the field before opening the confirmation, so
        // SaveLanguage saves the most recently clicked language.
        createButton(ja, -POSITION_X, POSITION_Y, new ChangeLanguageDialog.Language() {
            @Override
            public void onClick() {
                language = Lang.JA;
                createDialog(contentLayer, Lang.JA);
            }
        });

        createButton(en, POSITION_X, POSITION_Y, new ChangeLanguageDialog.Language() {
            @Override
            public void onClick() {
                language = Lang.EN;
                createDialog(contentLayer, Lang.EN);
            }
        });

        createButton(zhTw, -POSITION_X, -POSITION_Y, new ChangeLanguageDialog.Language() {
            @Override
            public void onClick() {
                language = Lang.ZH_TW;
                createDialog(contentLayer, Lang.ZH_TW);
            }
        });

        createButton(th, POSITION_X, -POSITION_Y, new ChangeLanguageDialog.Language() {
            @Override
            public void onClick() {
                language = Lang.TH;
                createDialog(contentLayer, Lang.TH);
            }
        });

    }

    private void createDialog(final Group contentLayer, final Lang lang) {
        // A new SaveLanguage is created per confirmation; because it reads the outer field, a
        // later click changes what an earlier instance would save.
        final TitleChangeLanguageConfirmDialog dialog = new TitleChangeLanguageConfirmDialog(rootStage, lang, new SaveLanguage());
        // The confirmation is shown inside this dialog's content layer, so it sits on top of this
        // dialog.
        dialog.showScene(contentLayer);
    }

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
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 1.5f, -1.5f);
                super.draw(batch, parentAlpha);
            }
        };

        // These buttons get a default scale of 1.25.
        button.setDefaultScale(1.25f);
        window.addActor(button);
        PositionUtil.setCenter(button, x, y);

        button.imageGroup.addActor(image);
        image.setScaleX(1.175f); // 画像の横幅補正
        PositionUtil.setCenter(image, 0, 3);

        final TextObject textObject = new TextObject(rootStage, 512, 64);
        textObject.setFont(1);
        textObject.setColor(Color.BLACK);
        textObject.setText(text, 26, 0, 270);
        button.imageGroup.addActor(textObject);
        PositionUtil.setCenter(textObject, 0, 0);
    }

    /**
     * This class implements ChangeLanguageDialog's handler interface, the same interface
     * createButton accepts.
     */
    public static class Language implements ChangeLanguageDialog.IButtonClickHandler {
        public void onClick() {
        }
    }

    public interface IButtonClickHandler {
        void onClick();
    }

    /**
     * In this class closeScene is called only from SaveLanguage, so ignoring back leaves
     * confirming a language as the way out.
     */
    @Override
    protected void onBack() {
        // Do nothing
    }

    /**
     * A non-static inner class, so it reads this dialog's current language field and rootStage at
     * run time.
     */
    public class SaveLanguage implements Runnable {
        @Override
        public void run() {
            // Writes to local save data and to the session, so both hold the same language.
            rootStage.gameData.localSaveData.language = language;
            rootStage.gameData.sessionData.lang = language;
            // The dialog is closed before drawTitle runs.
            closeScene();
            drawTitle.run();
        }
    }
}
