/*
 * Shows the in-menu language picker: a title, a message and four language buttons, each opening a
 * ChangeLanguageConfirmDialog for its language on top of the menu scene. This dialog stays open
 * under the confirmation. Closing it through the close button or back key also closes the sub-menu
 * scene it was opened from. The Language and IButtonClickHandler types declared here also serve as
 * the click-handler types for the other language dialogs.
 */
package com.quatera.moo.scene.changelanguage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.RibbonWindow;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.menu.SubMenuScene;

public class ChangeLanguageDialog extends RibbonWindow {
    private final MenuScene menuScene;
    private final SubMenuScene subMenuScene;
    /**
     * The four buttons form a two-by-two grid at x = ±120 and y = ±64.
     */
    private static float POSITION_X = 120;
    private static float POSITION_Y = 64;

    public ChangeLanguageDialog(final MenuScene mainMenuScene, final RootStage rootStage, final SubMenuScene subMenuScene) {
        super(rootStage);
        this.menuScene = mainMenuScene;
        this.subMenuScene = subMenuScene;
    }

    @Override
    protected void init(final Group contentLayer) {
        super.init(contentLayer);

        final CloseButton close = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        // Shrinks the close button to 79% of whatever scale it already has.
        close.setScale(close.getScaleX() * 0.79f);
        // Sets the sound effect the close button uses.
        close.se = "se/dialog2.wav";
        window.addActor(close);
        PositionUtil.setAnchor(close, Align.topRight, 5, 5);

        final String title = LocalizeHolder.INSTANCE.getText("las_text1", "");
        this.title.setText(title, 22, 0, Color.BLACK, -1);

        final String textContent = LocalizeHolder.INSTANCE.getText("las_text2");
        final TextObject textObject = new TextObject(rootStage, 512, 128);
        textObject.setFont(1);
        textObject.setText(textContent, 22, 0, Color.BLACK, 512);
        contentLayer.addActor(textObject);
        // The message is anchored 128 units above the centre, leaving room for the button grid
        // below.
        PositionUtil.setAnchor(textObject, Align.center, 0, 128);

        final String ja = LocalizeHolder.INSTANCE.getText("language_1", "");
        final String en = LocalizeHolder.INSTANCE.getText("language_2", "");
        final String zhTw = LocalizeHolder.INSTANCE.getText("language_3", "");
        final String th = LocalizeHolder.INSTANCE.getText("language_4", "");

        // Layout: JA top-left (-120, 64), EN top-right (120, 64), ZH_TW bottom-left (-120, -64),
        // TH bottom-right (120, -64).
        createButton(ja, -POSITION_X, POSITION_Y, new Language() {
            @Override
            public void onClick() {
                createConfirmDialog(Lang.JA);
            }
        });

        createButton(en, POSITION_X, POSITION_Y, new Language() {
            @Override
            public void onClick() {
                createConfirmDialog(Lang.EN);
            }
        });

        createButton(zhTw, -POSITION_X, -POSITION_Y, new Language() {
            @Override
            public void onClick() {
                createConfirmDialog(Lang.ZH_TW);
            }
        });

        createButton(th, POSITION_X, -POSITION_Y, new Language() {
            @Override
            public void onClick() {
                createConfirmDialog(Lang.TH);
            }
        });

    }

    /**
     * The confirmation is shown on the menu scene, not inside this dialog, and nothing here is
     * closed, so cancelling returns to this picker.
     */
    private void createConfirmDialog(final Lang lang) {
        final ChangeLanguageConfirmDialog dialog = new ChangeLanguageConfirmDialog(rootStage, menuScene, lang);
        dialog.showScene(menuScene);
    }

    /**
     * The same button layout as the confirm dialog, except the label size is 24 rather than 26.
     */
    private void createButton(final String text, final float x, final float y, final IButtonClickHandler iButtonClickHandler) {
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

        window.addActor(button);
        PositionUtil.setCenter(button, x, y);

        button.imageGroup.addActor(image);
        image.setScaleX(1.175f); // 画像の横幅補正
        PositionUtil.setCenter(image, 0, 3);

        final TextObject textObject = new TextObject(rootStage, 512, 64);
        textObject.setFont(1);
        textObject.setColor(Color.BLACK);
        textObject.setText(text, 24, 0, 270);
        button.imageGroup.addActor(textObject);
        PositionUtil.setCenter(textObject, 0, 0);
    }

    /**
     * A no-op base handler; each language button overrides onClick in an anonymous subclass.
     */
    public static class Language implements IButtonClickHandler {
        public void onClick() {
        }
    }

    /**
     * Click callback that createButton forwards each CommonButton click to.
     */
    public interface IButtonClickHandler {
        void onClick();
    }

    @Override
    public void closeScene() {
        // The sub-menu scene is closed too, so dismissing the picker also leaves the sub-menu.
        super.closeScene();
        subMenuScene.closeScene();
    }

    @Override
    protected void onBack() {
        // The back key behaves like the close button, including closing the sub-menu scene.
        closeScene();
    }

}
