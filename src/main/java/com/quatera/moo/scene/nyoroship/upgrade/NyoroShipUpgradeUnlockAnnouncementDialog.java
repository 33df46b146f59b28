/*
 * Shows the dialog that announces a ship upgrade is available. The title, body and button label
 * are chosen by the current ship level, which is read once in init. A level of 0 or below gets the
 * first-upgrade texts, and any higher level gets the follow-up texts. The main button closes this
 * dialog without its closing animation and queues the upgrade scene for the same farm, while the
 * close button only closes. A sparkle effect is played at the centre of the screen while the
 * dialog is built.
 */
package com.quatera.moo.scene.nyoroship.upgrade;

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
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.NyoroShipUpgradeManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;

public class NyoroShipUpgradeUnlockAnnouncementDialog extends CommonWindow {

    /**
     * Passed on to the upgrade scene that the main button opens.
     */
    final FarmScene farmScene;

    public NyoroShipUpgradeUnlockAnnouncementDialog(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
    }

    @Override
    protected void init(final Group parent) {
        super.init(parent);

        // Read once here; the title, body, button label and button font size all use this same
        // value.
        final int currentShipLevel = NyoroShipUpgradeManager.getNyoroShipLevel(rootStage.gameData);

        TextObject title = new TextObject(rootStage, 1024, 128);
        title.setFont(1);
        title.setColor(Color.BLACK);
        title.setText(getTitleText(currentShipLevel), 29, 1, (int)window.getWidth() - 50);
        window.addActor(title);
        autoDisposables.add(title);
        PositionUtil.setAnchor(title, Align.top, 0, -60);

        TextObject text = new TextObject(rootStage, 1024, 256);
        text.setFont(1);
        text.setColor(Color.BLACK);
        text.setText(getMainText(currentShipLevel), 29, 0, (int)window.getWidth() - 180);
        window.addActor(text);
        autoDisposables.add(text);
        PositionUtil.setAnchor(text, Align.center, 0, 60);

        CommonButton editButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // The closing animation is switched off before closeScene, and the upgrade scene
                // is then queued in place of this dialog.
                NyoroShipUpgradeUnlockAnnouncementDialog.this.useAnimation = false;
                NyoroShipUpgradeUnlockAnnouncementDialog.this.closeScene();
                new NyoroShipUpgradeScene(rootStage, farmScene).showQueue();
            }
        };
        autoDisposables.add(editButton);

        window.addActor(editButton);
        editButton.setScale(0.66f);
        PositionUtil.setAnchor(editButton, Align.bottom, 0, 90);

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        // The button base draws its shadow through ShadowUtils before calling the normal draw, so
        // the shadow sits underneath the image.
        AtlasImage image = new AtlasImage(commonAtlas.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        image.setScale(0.95f);
        editButton.imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0, 3);

        TextObject button = new TextObject(rootStage, 256, 64);
        autoDisposables.add(button);
        button.setFont(1);
        // Thai uses the smaller size 21 only for the follow-up label at level 1 or more; level 0
        // and every other language keep 30. For example, level 2 in Thai gives 21, and level 0 in
        // Thai gives 30.
        int fontSize = currentShipLevel <= 0 ? 30 : rootStage.gameData.sessionData.lang == Lang.TH ? 21 : 30;
        button.setText(getButtonText(currentShipLevel), fontSize, 0, Color.BLACK, 210);
        editButton.imageGroup.addActor(button);
        PositionUtil.setCenter(button, 0, 0);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                NyoroShipUpgradeUnlockAnnouncementDialog.this.closeScene();
            }
        };
        autoDisposables.add(closeButton);
        // Shrinks the close button to 79% of whatever scale it already has, rather than setting an
        // absolute scale.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = "se/dialog2.wav";
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);

        rootStage.effectLayer.showKirakira(RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 1.6f);
    }

    private static String getTitleText(final int currentShipLevel) {
        if (currentShipLevel <= 0) {
            return LocalizeHolder.INSTANCE.getText("ship_upgrade_info1");
        } else {
            return LocalizeHolder.INSTANCE.getText("ship_upgrade_info4");
        }
    }

    private static String getMainText(final int currentShipLevel) {
        if (currentShipLevel <= 0) {
            return LocalizeHolder.INSTANCE.getText("ship_upgrade_info2");
        } else {
            return LocalizeHolder.INSTANCE.getText("ship_upgrade_info5");
        }
    }

    /**
     * For level 1 or more, the label is formatted with the next level, so a ship at level 2 gets 3
     * as its argument.
     */
    private static String getButtonText(final int currentShipLevel) {
        if (currentShipLevel <= 0) {
            return LocalizeHolder.INSTANCE.getText("ship_upgrade_info3");
        } else {
            return LocalizeHolder.INSTANCE.getText("ship_upgrade_info6", currentShipLevel + 1);
        }
    }
}
