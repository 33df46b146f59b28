/*
 * Shows a popup announcing the welcome package. It stacks a shadowed background banner, a
 * localized title image and info image, a centred row of package item icons, a countdown, and a
 * button. The countdown runs to seven days after the package start time, and the button opens the
 * purchase dialog over this announcement. While the purchase dialog is open, this dialog hides its
 * own content and lends its fill to it. Disposing the purchase dialog also closes this
 * announcement.
 */
package com.quatera.moo.scene.purchase.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.user.model.WelcomePackageRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.CountDown;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.AbstractAnnouncement;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.remotedata.WelcomePackage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.WelcomePackagePurchaseDialog;
import com.quatera.moo.scene.purchase.layout.WelcomePackageItemIcon;

import java.util.concurrent.TimeUnit;

public class WelcomePackageAnnounceDialog extends AbstractAnnouncement {
    private final FarmScene farmScene;

    public WelcomePackageAnnounceDialog(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, 2);
        this.farmScene = farmScene;
    }

    @Override
    protected void initContent(Group contentArea) {
        // finishLoading blocks until all queued assets are loaded, so the assetManager.get calls
        // below find their atlases.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_ANNOUNCE);
        rootStage.assetManager.finishLoading();

        final TextureAtlas firstCamp = rootStage.assetManager.get("image/firstcamp_1.txt", TextureAtlas.class);

        {
            TextureAtlas atlas = rootStage.assetManager.get("image/sale_banner_welcomepack_bg_1.txt");
            AtlasImage img = new AtlasImage(atlas.findRegion("sale_banner_welcomepack_bg")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the image itself so it sits underneath, offset by
                    // (3, -3).
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            contentArea.addActor(img);
            img.setScale(0.8f);
            PositionUtil.setAnchor(img, Align.top, 0, -13);
        }

        {
            TextureAtlas.AtlasRegion region;
            // Japanese uses the _ja regions; every other language falls back to the _en regions.
            if (rootStage.gameData.sessionData.lang == Lang.JA) {
                region = firstCamp.findRegion("sale_banner_welcomepack_top_ja");
            } else {
                region = firstCamp.findRegion("sale_banner_welcomepack_top_en");
            }

            AtlasImage img = new AtlasImage(region);
            contentArea.addActor(img);
            PositionUtil.setAnchor(img, Align.top, 0, -20);
            img.setScale(img.getScaleX() * 0.91f);
        }

        {
            TextureAtlas.AtlasRegion region;

            if (rootStage.gameData.sessionData.lang == Lang.JA) {
                region = firstCamp.findRegion("sale_banner_welcomepack_info_ja");
            } else {
                region = firstCamp.findRegion("sale_banner_welcomepack_info_en");
            }

            AtlasImage img = new AtlasImage(region);
            contentArea.addActor(img);
            PositionUtil.setAnchor(img, Align.top, 0, -125);
            img.setScale(img.getScaleX() * 0.91f);
        }

        {
            //welcome package item
            final WelcomePackageRes welcomePackageData = rootStage.gameData.sessionData.welcomePackageData;
            final int len = welcomePackageData.welcomePackageItems.length;

            for (int i = 0; i < len; i++) {
                WelcomePackage item = welcomePackageData.welcomePackageItems[i];
                WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, item);
                contentArea.addActor(icon);
                icon.setScale(icon.getScaleX() * 0.75f);
                float w = (icon.getWidth() + 3) * icon.getScaleX();

                // Centres the row around x = 0. With len 3, this gives (i - 1) * w, so positions
                // are -w, 0 and w. With len 4, it gives (i - 1.5) * w, so positions are -1.5w,
                // -0.5w, 0.5w and 1.5w.
                float x = (i - len / 2 - 0.5f * (len % 2 - 1)) * w;
                PositionUtil.setCenter(icon, x, -25);
            }
        }

        {
            //count down
            long limit = rootStage.gameData.userData.welcome_package_start + TimeUnit.DAYS.toMillis(7);
            CountDown countDown = new CountDown(rootStage, limit);
            // The countdown is registered in autoDisposables as well as being added to the content
            // area.
            autoDisposables.add(countDown);
            contentArea.addActor(countDown);
            countDown.setScale(countDown.getScaleX() * 0.9f);
            PositionUtil.setCenter(countDown, 0, -145);
        }

        {
            //button
            CommonSmallButton btn = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    showPurchaseDialog();
                }
            };
            contentArea.addActor(btn);
            btn.setScale(1f);
            // Squashes the art vertically to 0.9. The next two lines resize imageGroup, and then
            // the button, to the scaled image so that the layout and the anchoring below use the
            // squashed size.
            btn.image.setScale(1f, 0.9f);
            btn.shadow.setScale(1f, 0.9f);
            btn.imageGroup.setSize(btn.image.getWidth() * btn.image.getScaleX(), btn.image.getHeight() * btn.image.getScaleY());
            btn.setSize(btn.imageGroup.getWidth(), btn.imageGroup.getHeight());
            PositionUtil.setCenter(btn.image, 0, 0);
            // Offsets the shadow by (3, -3) from the button image.
            PositionUtil.setCenter(btn.shadow, 3, -3);
            PositionUtil.setCenter(btn.imageGroup, 0, 0);
            PositionUtil.setCenter(btn.touchArea, 0, 0);
            PositionUtil.setAnchor(btn, Align.bottomRight, -35, 10);

            TextureAtlas common = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
            AtlasImage img = new AtlasImage(common.findRegion("common_icon_base6"));
            btn.imageGroup.addActor(img);
            img.setScale(img.getScaleX() * 0.7f, img.getScaleY() * 0.65f);
            PositionUtil.setCenter(img, 0, 2);

            TextObject to = new TextObject(rootStage, 256, 32);
            to.setFont(1);
            to.setColor(Color.BLACK);
            String text = LocalizeHolder.INSTANCE.getText("ad_text6");
            // The label is drawn in black with font 1 at size 23, and is centred on the button
            // inside a 256 by 32 text object.
            to.setText(text, 23f, 0, -1);
            btn.imageGroup.addActor(to);
            PositionUtil.setCenter(to, 0, 0);
        }
    }

    private void showPurchaseDialog() {
        // Hides this announcement's content so that only the purchase dialog shows, while this
        // dialog itself stays open underneath.
        contentLayer.setVisible(false);
        WelcomePackagePurchaseDialog dialog = new WelcomePackagePurchaseDialog(rootStage, farmScene) {
            @Override
            protected void init(Group contentLayer) {
                super.init(contentLayer);
                // Hides the purchase dialog's own fill right after it is built.
                fill.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                // After its close animation, the purchase dialog takes over the announcement's
                // fill, so later fill handling acts on that shared object.
                fill = WelcomePackageAnnounceDialog.this.fill;
            }

            @Override
            public void dispose() {
                super.dispose();
                // Disposing the purchase dialog also closes this announcement through
                // closeWithAnnouncementState.
                WelcomePackageAnnounceDialog.this.closeWithAnnouncementState();
            }
        };
        dialog.showScene(this);
    }
}
