/*
 * Shows the reward granted by a redeemed code: a localized title, an icon or decoration chosen by
 * the coupon's present type with its amount or name, and an OK button. Every close goes through
 * the overridden closeScene. It adds the mail to the session mail list and updates the known
 * coupon count. It then creates an InfoScene for the farm scene and calls showQueue, and finally
 * closes both this dialog and the menu scene.
 */
package com.quatera.moo.scene.menu.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.mailbox.model.Mailbox;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.menu.MenuScene;

public class RewardDialog extends CommonMessageDialog {
    /**
     * Mailbox entry from the server response; its coupon selects the image, and the entry is
     * appended to the mail list on close.
     */
    private final Mailbox mail;
    /**
     * Largest displayed side that getFitScale allows; each reward group is this plus 40 on both
     * axes.
     */
    private static final int MAX_IMAGE_SIZE = 100;
    private final FarmScene farmScene;
    private final MenuScene menuScene;

    public RewardDialog(final RootStage _rootStage, final Mailbox mail, final FarmScene _farmScene, final MenuScene menuScene) {
        // The body text is empty; the reward image group is placed in the content group instead.
        super(_rootStage, title(), content(), true);
        this.mail = mail;
        this.farmScene = _farmScene;
        this.menuScene = menuScene;
    }

    @Override
    protected void init(Group contentGroup) {
        super.init(contentGroup);

        CommonSmallButton btnOk = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                RewardDialog.this.closeScene();
            }
        };
        contentGroup.addActor(btnOk);
        // The OK button sits 120 below the centre, under the reward image.
        PositionUtil.setCenter(btnOk, 0, -120);

        final TextureAtlas common = rootStage.assetManager.get("image/common.txt");
        final AtlasImage baseImage = new AtlasImage(common.findRegion("common_icon_base6"));
        btnOk.imageGroup.addActor(baseImage);
        PositionUtil.setCenter(baseImage, 0, 0);
        // The base image and the co_text6 label form the OK button's face; the label is registered
        // in autoDisposables.
        baseImage.setScale(0.75f);

        final TextObject textOk = new TextObject(rootStage, 128, 32);
        this.autoDisposables.add(textOk);
        textOk.setFont(1);
        textOk.setText(LocalizeHolder.INSTANCE.getText("co_text6", ""), 20, 0, Color.BLACK, -1);
        btnOk.imageGroup.addActor(textOk);
        PositionUtil.setCenter(textOk, 0, 0);

        final Group rewardImageGroup = createRewardImage(mail);
        contentGroup.addActor(rewardImageGroup);
        PositionUtil.setCenter(rewardImageGroup, 0, 5);
    }

    @Override
    public void closeScene() {
        // Animation is disabled and the mail is stored before the scene switch; every close,
        // including the OK button, takes this path, so the reward always reaches the mail list.
        this.useAnimation = false;
        toInfobox();
        goInfoScene();
    }

    private void goInfoScene() {
        // The info scene is queued before this dialog and the menu scene are closed.
        InfoScene info = new InfoScene(rootStage, farmScene);
        info.showQueue();
        super.closeScene();
        this.menuScene.closeScene();
    }

    private void toInfobox() {
        // Appends the reward mail to the session mail list, then runs the known server coupon
        // count update on the game data.
        rootStage.gameData.sessionData.mailList.add(mail);
        InfoManager.updateKnownServerCouponCount(rootStage.gameData);

    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("op_text16");
    }

    private Group createRewardImage(final Mailbox mail) {
        Logger.debug("シリアル受け取り presentType " + mail.coupon.presentType);
        Logger.debug("シリアル受け取り presentCode=" + mail.coupon.presentCode);
        // Types 2, 3, 4 and 11 show a common atlas icon with the coupon value. Types 5, 7 to 10
        // and 12 show the item atlas region named item plus the code, with the item name. Type 6
        // shows a decoration by id with its shop name, and any other type yields an empty group.
        // For example, type 3 with value 500 shows common_icon_money1 labelled 500.
        switch (mail.coupon.presentType) {
            case 2: // 経験値
                return createImage("image/common.txt", "common_icon_XP", value(mail));
            case 3:
                return createImage("image/common.txt", "common_icon_money1", value(mail));
            case 4:
                return createImage("image/common.txt", "common_icon_money2", value(mail));
            case 11: // チケット
                return createImage("image/common.txt", "common_icon_ticket", value(mail));
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
                // Item and decoration types need a numeric presentCode, because the name lookups
                // parse it with Integer.parseInt, which throws on anything else.
                return createImage(TextureAtlasConstants.ITEM, "item" + mail.coupon.presentCode, itemName(rootStage, mail));
            case 6:
                final int presentCode = Integer.parseInt(mail.coupon.presentCode);
                return createDecoImage(presentCode, decoName(rootStage, mail));
            default:
                return new Group();
        }

    }

    private static String value(final Mailbox mail) {
        return String.valueOf(mail.coupon.value);
    }

    private static String decoName(final RootStage rootStage, final Mailbox mail) {
        return ShopHolder.INSTANCE.findById(Integer.parseInt(mail.coupon.presentCode))
                .getName(rootStage.gameData.sessionData.lang);
    }

    private static String itemName(final RootStage rootStage, final Mailbox mail) {
        return ItemHolder.INSTANCE.findById(Integer.parseInt(mail.coupon.presentCode))
                .getName(rootStage.gameData.sessionData.lang);
    }

    private Group createDecoImage(final int id, String itemName) {
        Group group = new Group();
        // A 140 by 140 group for the 100 limit; the image and the name label are placed with
        // bottom-anchor offsets of 40 and -20.
        group.setSize(MAX_IMAGE_SIZE + 40, MAX_IMAGE_SIZE + 40);
        final DecoImage deco = DecoImage.create(rootStage.assetManager, id);
        deco.setScale(getFitScale(deco));
        group.addActor(deco);
        PositionUtil.setAnchor(deco, Align.bottom, 0, 40);

        final TextObject item = new TextObject(rootStage, 256, 64);
        item.setFont(1);
        item.setText(itemName, 24, 0, Color.BLACK, -1);
        group.addActor(item);
        PositionUtil.setAnchor(item, Align.bottom, 0, -20);
        this.autoDisposables.add(item);
        return group;
    }

    private Group createImage(final String bundleName, final String imageName, String itemName) {
        Group group = new Group();
        group.setSize(MAX_IMAGE_SIZE + 40, MAX_IMAGE_SIZE + 40);
        final AtlasImage img = new AtlasImage(getRegion(bundleName, imageName)) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // Draws the ShadowUtils shadow first, so the icon is drawn on top of it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        img.setScale(getFitScale(img));
        group.addActor(img);
        PositionUtil.setAnchor(img, Align.bottom, 0, 40);

        final TextObject item = new TextObject(rootStage, 256, 64);
        item.setFont(1);
        item.setText(itemName, 24, 0, Color.BLACK, -1);
        group.addActor(item);
        PositionUtil.setAnchor(item, Align.bottom, 0, -20);
        this.autoDisposables.add(item);

        return group;
    }

    private TextureAtlas.AtlasRegion getRegion(final String bundleName, final String imageName) {
        final TextureAtlas atlas = rootStage.assetManager.get(bundleName);
        return atlas.findRegion(imageName);
    }

    private static float getFitScale(final Actor actor) {
        // Takes the longer side times the current x scale. For example, 200 by 150 at scale 1
        // gives 200, which exceeds 100, so 0.5 is returned; an actor already within 100 keeps its
        // x scale.
        float scaledSize = actor.getWidth() > actor.getHeight() ? actor.getWidth() : actor.getHeight();
        scaledSize = scaledSize * actor.getScaleX();
        if (MAX_IMAGE_SIZE < scaledSize) {
            return MAX_IMAGE_SIZE / scaledSize;

        }
        return actor.getScaleX();

    }

    private static String content() {
        return "";
    }
}
