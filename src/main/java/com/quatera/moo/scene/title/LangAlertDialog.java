/*
 * When init runs, it loads the LANG_ALERT atlas set and waits for loading to finish. Then it adds
 * a header image chosen by session language and a shrunk OK button with an icon and an OK label;
 * pressing the button closes the dialog. dispose unloads the same atlas set after the parent's
 * cleanup.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

/**
 * 言語変更の時にダイアログを表示する
 */
class LangAlertDialog extends CommonMessageDialog {
    public LangAlertDialog(RootStage rootStage) {
        super(rootStage, "", "", false);
    }

    protected void init(Group group) {
        super.init(group);
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LANG_ALERT);
        // finishLoading blocks until every queued asset is loaded, so the get of
        // image/lang_alert.txt below can succeed within the same init.
        rootStage.assetManager.finishLoading();

        // ヘッダーのロゴを追加
        final TextureAtlas lang = rootStage.assetManager.get("image/lang_alert.txt", TextureAtlas.class);
        final String langFileName;
        // JA uses the base key "common_language_pop"; every other language appends its lowercased
        // name after an underscore.
        switch (rootStage.gameData.sessionData.lang) {
            case JA:
                langFileName = "common_language_pop";
                break;
            default:
                langFileName = "common_language_pop_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
        }
        final AtlasImage logoLangImage = new AtlasImage(lang.findRegion(langFileName));
        window.addActor(logoLangImage);
        logoLangImage.setScale(logoLangImage.getScaleX() * 0.9f);
        PositionUtil.setAnchor(logoLangImage, Align.top, 0, -65);

        final CommonButton okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        window.addActor(okButton);
        // The scale is reset to 1 before shrinking, so the 0.65 × 0.8 factors apply to the
        // unscaled button.
        okButton.setScale(1.0f);
        final float buttonScale = 0.65f;
        final float buttonScaleY = 0.8f;
        // The button, its image group, image, shadow and touch area are each resized or rescaled
        // by the same factors; e.g. a 200 × 100 button becomes 130 × 80.
        okButton.setSize(okButton.getWidth() * buttonScale, okButton.getHeight() * buttonScaleY);
        okButton.imageGroup.setSize(okButton.imageGroup.getWidth() * buttonScale, okButton.imageGroup.getHeight() * buttonScaleY);
        okButton.image.setScale(okButton.image.getScaleX() * buttonScale, okButton.image.getScaleY() * buttonScaleY);
        okButton.shadow.setScale(okButton.shadow.getScaleX() * buttonScale, okButton.shadow.getScaleY() * buttonScaleY);
        okButton.touchArea.setScale(okButton.touchArea.getScaleX() * buttonScale, okButton.touchArea.getScaleY() * buttonScaleY);
        // Children are recentred after resizing; the shadow keeps its offset of 5 right and 5
        // down.
        PositionUtil.setCenter(okButton.imageGroup, 0, 0);
        PositionUtil.setCenter(okButton.image, 0, 0);
        PositionUtil.setCenter(okButton.shadow, 5, -5);
        PositionUtil.setCenter(okButton.touchArea, 0, 0);
        final int align = Align.bottom;
        final float offsetX = -4;
        final float offsetY = 65;
        PositionUtil.setAnchor(okButton, align, offsetX, offsetY);

        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final String iconKey = "common_icon_base6";
        final float shadowAlpha = 0.66f;
        final float shadowX = 2;
        final float shadowY = -1;
        // The icon is drawn with a drop shadow and added to imageGroup so it moves and scales with
        // the button image.
        final AtlasImage iconImage = new AtlasImage(common.findRegion(iconKey)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, shadowAlpha, shadowX, shadowY);
                super.draw(batch, parentAlpha);
            }
        };
        okButton.imageGroup.addActor(iconImage);
        iconImage.setScale(iconImage.getScaleX() * 0.63f);
        PositionUtil.setCenter(iconImage, 0, 3);

        final AtlasImage okTextImage = new AtlasImage(lang.findRegion("common_butt_OK"));
        okButton.imageGroup.addActor(okTextImage);
        PositionUtil.setCenter(okTextImage, 0, 3);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Unloads the atlas loaded in init, after the parent's cleanup.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LANG_ALERT);
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
    }
}
