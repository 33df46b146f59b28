/*
 * Shows a reward window for a set of coupons. init blocks until the welcome-package atlases are
 * loaded, then builds a framed background and a title plate. It lays out one item icon per coupon
 * in a row centered on the window and adds an OK button. Pressing OK goes through closeScene,
 * which first queues a fly-in effect for each currency or ticket reward on the farm scene, then
 * starts the roulette ticket tutorial, then closes the window. The atlas set loaded in init is
 * unloaded again in dispose, so the two calls must stay paired.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.remotedata.WelcomePackage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.layout.WelcomePackageItemIcon;

public class WelcomePackageReceiveDialog extends CommonWindow {
    private final FarmScene farmScene;
    /**
     * One entry per icon and per reward effect; the array is read when the icons are built and
     * again on close.
     */
    private final Coupon[] coupons;

    /**
     * farmScene receives the reward effects and the tutorial started on close; coupons is stored
     * by reference, not copied.
     */
    public WelcomePackageReceiveDialog(RootStage rootStage, FarmScene farmScene, Coupon[] coupons) {
        super(rootStage, false);
        this.farmScene = farmScene;
        this.coupons = coupons;
    }

    @Override
    protected void init(Group contentLayer) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_RECEIVE);
        // finishLoading blocks until every queued asset is loaded, so the get calls below find
        // their atlases already loaded.
        rootStage.assetManager.finishLoading();
        TextureAtlas common = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
        TextureAtlas firstcamp = rootStage.assetManager.get("image/firstcamp_1.txt", TextureAtlas.class);

        // Runs after loading, so the parent's setup has the atlases available; window is used only
        // after this call.
        super.init(contentLayer);

        {
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
            AtlasImage img = new AtlasImage(atlas.findRegion("roulette_popup_bg"));
            // Background comes from the roulette atlas, shrunk to about three quarters and
            // centered 4 px left and 20 px up.
            img.setScale(img.getScaleX() * 0.758f);
            window.addActor(img);
            PositionUtil.setCenter(img, -4, 20);
        }

        {
            AtlasImage img = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
            window.addActor(img);
            img.setScale(img.getScaleX() * 0.67f);
            PositionUtil.setAnchor(img, Align.topLeft, 58, -40);
        }
        {
            AtlasImage img = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
            window.addActor(img);
            // The same flower is mirrored for the top-right corner; the horizontal offsets (58 and
            // -64) are not symmetric.
            img.setFlip(true);
            img.setScale(img.getScaleX() * 0.67f);
            PositionUtil.setAnchor(img, Align.topRight, -64, -40);
        }

        // Title group. Plate, glow and title text are all centered on it, so anchoring the group
        // to the window top places all three together.
        Group g = new Group();
        window.addActor(g);

        {
            AtlasImage img = new AtlasImage(firstcamp.findRegion("firstcamp_pop_base")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the image so it lies underneath, offset 5 right
                    // and 5 down at 0.32 alpha.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.32f, 5, -5);
                    super.draw(batch, parentAlpha);
                }
            };
            g.addActor(img);
            img.setScale(img.getScaleX() * 0.85f, img.getScaleY() * 0.65f);
            // The plate is scaled non-uniformly (0.85 x 0.65). The group takes the scaled size
            // because getWidth and getHeight ignore scale.
            g.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
            PositionUtil.setAnchor(img, Align.center, 0, 0);
            PositionUtil.setAnchor(g, Align.top, -4, 17);
        }

        {
            AtlasImage img = new AtlasImage(firstcamp.findRegion("itemback_get_title_effe"));
            g.addActor(img);
            PositionUtil.setCenter(img, 0, 0);
        }

        {
            String key;
            // Japanese sessions get the Japanese title art; every other language falls back to the
            // English region.
            switch (rootStage.gameData.sessionData.lang) {
                case JA:
                    key = "itemback_get_title";
                    break;
                default:
                    key = "itemback_get_title_en";
                    break;
            }
            AtlasImage img = new AtlasImage(firstcamp.findRegion(key)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 3, -2);

                    super.draw(batch, parentAlpha);
                }
            };
            g.addActor(img);
            PositionUtil.setCenter(img, 0, 0);
        }

        final int len = coupons.length;
        for (int i = 0; i < len; i++) {
            final Coupon coupon = coupons[i];
            // Each coupon is copied into a WelcomePackage because the icon is built from that
            // type; value is cast to int.
            final WelcomePackage welcomePackage = new WelcomePackage();
            welcomePackage.present_type = coupon.presentType;
            welcomePackage.present_code = coupon.presentCode;
            welcomePackage.value = (int) coupon.value;
            WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, welcomePackage);
            window.addActor(icon);
            icon.setScale(icon.getScaleX() * 0.72f);
            icon.showAmount();
            // The step between icons is the icon width plus a 3 px gap, both multiplied by the
            // icon's scale.
            final float w = (icon.getWidth() + 3) * icon.getScaleX();
            // len / 2 is integer division, and the 0.5 term is non-zero only when len is even.
            // Three coupons give factors -1, 0, 1 and two give -0.5, 0.5, so the row stays
            // centered (then shifted 5 px left and 10 px down).
            PositionUtil.setCenter(icon, (i - len / 2 - 0.5f * (len % 2 - 1)) * w - 5, -10);
        }

        {
            final CommonButton btn = new CommonButton(rootStage) {
                @Override
                public void onClick() {
                    WelcomePackageReceiveDialog.this.closeScene();
                }
            };
            window.addActor(btn);
            btn.setScale(1);
            float scaleX = 0.65f;
            float scaleY = 0.8f;
            // The button and its layers all shrink by the same 0.65 x 0.8. Groups get their size
            // multiplied and images their scale, and each part is re-centered below so the layers
            // stay aligned.
            btn.setSize(btn.getWidth() * scaleX, btn.getHeight() * scaleY);
            btn.imageGroup.setSize(btn.imageGroup.getWidth() * scaleX, btn.imageGroup.getHeight() * scaleY);
            btn.image.setScale(btn.image.getScaleX() * scaleX, btn.image.getScaleY() * scaleY);
            btn.shadow.setScale(btn.shadow.getScaleX() * scaleX, btn.shadow.getScaleY() * scaleY);
            btn.touchArea.setScale(btn.touchArea.getScaleX() * scaleX, btn.touchArea.getScaleY() * scaleY);

            PositionUtil.setCenter(btn.imageGroup, 0, 0);
            PositionUtil.setCenter(btn.image, 0, 0);
            PositionUtil.setCenter(btn.shadow, 5, -5);
            PositionUtil.setCenter(btn.touchArea, 0, 0);
            PositionUtil.setAnchor(btn, Align.bottom, -4, 65);
            final int labelAreaW = 256;
            {
                AtlasImage img = new AtlasImage(common.findRegion("common_icon_base6")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -1);
                        super.draw(batch, parentAlpha);
                    }
                };
                btn.imageGroup.addActor(img);
                img.setScale(img.getScaleX() * 0.63f);
                // The label must fit inside the scaled base image less 20 px.
                final float labelW = img.getWidth() * img.getScaleX() - 20;
                PositionUtil.setCenter(img, 0, 3);

                final TextObject to = new TextObject(rootStage, labelAreaW, 32);
                autoDisposables.add(to);
                btn.imageGroup.addActor(to);
                to.setFont(2);
                to.setColor(Color.BLACK);

                final String text = LocalizeHolder.INSTANCE.getText("w_ok", "");
                float w = to.setText(text, 27, 0, -1)[0];
                // setText returns the rendered width first. A label that is too wide shrinks
                // proportionally: width 200 against a limit of 150 scales it by 0.75.
                if (w > labelW) {
                    to.setScale(to.getScaleX() / w * labelW);
                }

                PositionUtil.setCenter(to, 0, 3);
            }
        }
    }

    private void showEffect() {
        // delay advances only for coupons that get an effect, so effects play one after another
        // with no gap for skipped types. For example, types 2, 5, 4 give the XP effect delay 0 and
        // the ruby effect delay 1.
        int delay = 0;
        for (Coupon coupon : coupons) {
            final int value = (int) coupon.value;
            // Every effect starts from the center of the game screen.
            final int startX = RootStage.GAME_WIDTH / 2;
            final int startY = RootStage.GAME_HEIGHT / 2;
            // Only types 2, 3, 4 and 11 have an effect; any other type is skipped here.
            switch (coupon.presentType) {
                case 2:
                    rootStage.effectLayer.showGetXp(farmScene, value, startX, startY, delay++);
                    break;

                case 3:
                    rootStage.effectLayer.showGetShell(farmScene, value, startX, startY, delay++);
                    break;

                case 4:
                    rootStage.effectLayer.showGetRuby(farmScene, value, startX, startY, delay++);
                    break;

                case 11:
                    rootStage.effectLayer.showGetTicket(farmScene, value, TicketType.roulette, startX, startY, delay++);
                    break;
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the atlas set loaded at the start of init.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_RECEIVE);
    }

    @Override
    public void closeScene() {
        // Effects and the tutorial are started before the parent's close runs.
        showEffect();
        farmScene.startRouletteTicketTutorial();
        super.closeScene();
    }
}
