/*
 * Shows a confirmation window, built on RibbonWindow, asking whether to switch to a chosen
 * language. The constructor stores the target language and a save callback. init then fills the
 * title, a centered message naming that language, and two buttons made by createButton. Cancel
 * only closes the scene, while OK runs the callback first and then closes it.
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

public class TitleChangeLanguageConfirmDialog extends RibbonWindow {
    /**
     * Target language; it picks which localized language name is put into the message.
     */
    private final Lang language;
    /**
     * Callback run only by the OK button; cancelling never calls it.
     */
    private final Runnable save;

    /**
     * Buttons sit at mirrored x offsets: cancel is centered at +POSITION_X and OK at -POSITION_X,
     * both at POSITION_Y, so with these values at (120, -64) and (-120, -64).
     */
    private static float POSITION_X = 120;
    private static float POSITION_Y = -64;

    public TitleChangeLanguageConfirmDialog(RootStage rootStage, Lang language, Runnable save) {
        super(rootStage);
        this.language = language;
        this.save = save;
    }

    @Override
    protected void init(Group group) {
        // Runs the parent setup before the title, message and buttons are added to it.
        super.init(group);
        String titleText = LocalizeHolder.INSTANCE.getText("las_text1", "");
        title.setText(titleText, 22, 0, Color.BLACK, -1);

        String okText = LocalizeHolder.INSTANCE.getText("button_ok");
        String cancelText = LocalizeHolder.INSTANCE.getText("button_cancel");
        String languageText;
        // Maps the language to the localization key of its display name; any value other than JA,
        // ZH_TW or TH falls to language_2.
        switch (language) {
            case JA:
                languageText = LocalizeHolder.INSTANCE.getText("language_1");
                break;
            case ZH_TW:
                languageText = LocalizeHolder.INSTANCE.getText("language_3");
                break;
            case TH:
                languageText = LocalizeHolder.INSTANCE.getText("language_4");
                break;
            default:
                languageText = LocalizeHolder.INSTANCE.getText("language_2");
                break;
        }

        // The language name is passed as the argument of the las_text3 text, so the message names
        // the language being confirmed.
        String content = LocalizeHolder.INSTANCE.getText("las_text3", languageText);
        TextObject textObject = new TextObject(rootStage, 512, 128);
        textObject.setFont(1);
        // Wraps at 512, the same width the TextObject was created with.
        textObject.setText(content, 22, 0, Color.BLACK, 512);
        group.addActor(textObject);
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
                // save runs before closeScene; if save throws, closeScene is never reached and the
                // dialog stays open.
                save.run();
                closeScene();
            }
        });
    }

    /**
     * Builds one button labelled with text, centered at (posx, posy) in the window, that forwards
     * its clicks to handler.
     */
    private void createButton(String text, float posx, float posy, ChangeLanguageDialog.IButtonClickHandler handler) {
        CommonButton button = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                handler.onClick();
            }
        };

        // The common atlas must already be loaded in the asset manager, since get does not load it
        // on demand.
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage bg = new AtlasImage(common.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the image itself, so it appears beneath it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 1.5f, -1.5f);
                super.draw(batch, parentAlpha);
            }
        };
        button.setDefaultScale(1.25f);
        window.addActor(button);
        PositionUtil.setCenter(button, posx, posy);
        button.imageGroup.addActor(bg);
        // Stretches the base only horizontally, by 1.175, then centers it 3 units up from the
        // button's center.
        bg.setScaleX(1.175f);
        PositionUtil.setCenter(bg, 0, 3);

        TextObject ribbonText = new TextObject(rootStage, 512, 64);
        ribbonText.setFont(1);
        ribbonText.setColor(Color.BLACK);
        // Label at size 26 with a 270 wrap width, narrower than its 512-wide text box.
        ribbonText.setText(text, 26, 0, 270);
        button.imageGroup.addActor(ribbonText);
        PositionUtil.setCenter(ribbonText, 0, 0);
    }
}
