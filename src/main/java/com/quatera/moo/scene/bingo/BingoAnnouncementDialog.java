/*
 * A dialog window built on CommonWindow that shows a localized announcement, a play button that
 * opens the bingo scene, and a close button. The constructor only stores the two localize keys;
 * init resolves them through LocalizeHolder, builds the children inside window, and registers the
 * text objects and buttons with autoDisposables so the window releases them. The play button first
 * asks BingoManager to show the bingo scene and then closes this dialog. Opening the dialog also
 * fires a sparkle effect at the centre of the screen.
 */
package com.quatera.moo.scene.bingo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;

public class BingoAnnouncementDialog extends CommonWindow {
    final FarmScene farmScene;
    private final String contentLocalizeKey;
    private final String buttonLocalizeKey;

    /**
     * The keys stay unresolved until init, so they only need to be valid LocalizeHolder keys by
     * the time the window is initialized.
     */
    public BingoAnnouncementDialog(RootStage rootStage, FarmScene farmScene, String contentLocalizeKey, String buttonLocalizeKey) {
        super(rootStage);
        this.farmScene = farmScene;
        this.contentLocalizeKey = contentLocalizeKey;
        this.buttonLocalizeKey = buttonLocalizeKey;
    }

    @Override
    protected void init(Group root) {
        super.init(root);
        // 中央に説明テキストを置く
        final TextObject explainText = new TextObject(rootStage, 1024, 256);
        explainText.setFont(1);
        explainText.setColor(Color.BLACK);
        final LocalizeHolder localizeHolder = LocalizeHolder.INSTANCE;
        // The wrap width comes from the current window width less 180, for example 520 for a
        // 700-wide window, so window must already have its final size here.
        explainText.setText(localizeHolder.getText(contentLocalizeKey), 29, 0, (int) window.getWidth() - 180);
        window.addActor(explainText);
        autoDisposables.add(explainText);
        PositionUtil.setAnchor(explainText, Align.center, 0, 60);
        // やるボタンを置く
        CommonButton playButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // The bingo scene is requested before this dialog closes, and useAnimation is
                // cleared just before closeScene so this close runs with the flag off.
                BingoManager.showBingoScene(rootStage, farmScene);
                BingoAnnouncementDialog.this.useAnimation = false;
                BingoAnnouncementDialog.this.closeScene();
            }
        };
        autoDisposables.add(playButton);
        window.addActor(playButton);
        // The button is scaled to 0.66 before anchoring, so the bottom anchor with offset 90 uses
        // the scaled size.
        playButton.setScale(0.66f);
        PositionUtil.setAnchor(playButton, Align.bottom, 0, 90);

        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        // The icon base draws a shadow beneath its own sprite and then draws normally; placing it
        // in the button's imageGroup makes it follow the button's scale and position.
        AtlasImage atlasImage = new AtlasImage(atlas.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        atlasImage.setScale(1f);
        playButton.imageGroup.addActor(atlasImage);
        PositionUtil.setCenter(atlasImage, 0, 3);

        // やるボタンの文字
        TextObject playButtonText = new TextObject(rootStage, 256, 64);
        autoDisposables.add(playButtonText);
        playButtonText.setFont(1);
        playButtonText.setText(localizeHolder.getText(buttonLocalizeKey), 26, 0, Color.BLACK, -1);
        playButton.imageGroup.addActor(playButtonText);
        PositionUtil.setCenter(playButtonText, 0, 0);
        // 閉じるボタン
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                BingoAnnouncementDialog.this.closeScene();
            }
        };
        autoDisposables.add(closeButton);
        // The scale is multiplied rather than set, so it stays relative to whatever scale
        // CloseButton starts with.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        // This replaces the button's sound path with the dialog sound for this window only.
        closeButton.se = "se/dialog2.wav";

        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);

        // The effect is centred on the whole game area, not on the window, at scale 1.6, and it
        // fires every time init runs.
        rootStage.effectLayer.showKirakira(RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 1.6f);
    }
}
