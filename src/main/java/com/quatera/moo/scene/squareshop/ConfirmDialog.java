/*
 * Asks the player to confirm buying one square deco, showing its thumbnail, its price with a
 * currency icon, and a buy button. The constructor picks a PurchaseType from the model, and that
 * type supplies the title, the price icon and the button sound. Pressing buy sets confirmed, calls
 * model.buy, takes the price off the matching currency in the farm's main status, and closes. When
 * the dialog is disposed after a confirmed purchase, the parent scene is asked to show the deploy
 * popup for that deco. Closing with the close button leaves confirmed false, so nothing is charged
 * and no popup follows.
 */
package com.quatera.moo.scene.squareshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.squareshop.model.SquareShopModel;

//スクエアデコを購入するか確認するダイアログ
public class ConfirmDialog extends CommonMessageDialog {

    /**
     * Set only in buy; dispose reads it to decide whether to open the deploy popup.
     */
    private boolean confirmed;
    private final SquareShopScene parent;
    private final SquareShopModel model;
    private final PurchaseType purchaseType;

    public ConfirmDialog(RootStage rootStage, SquareShopScene parent, SquareShopModel model) {
        // The title is needed by the super constructor before any field is assigned, so it comes
        // from a static helper that derives the purchase type from the model a second time.
        super(rootStage, getDialogTitle(model), "");
        this.parent = parent;
        this.model = model;
        purchaseType = getPurchaseTypeOf(model);
    }

    //購入方法に応じたダイアログタイトル文字列を得る
    private static String getDialogTitle(SquareShopModel model) {
        return getPurchaseTypeOf(model).getTitleText();
    }

    //SquareShopModelから、実際の購入をどのように行うかを示すPurchaseTypeを判別する
    private static PurchaseType getPurchaseTypeOf(SquareShopModel model) {
        // Ruby is checked first, so a deco that can be bought either way is always treated as a
        // ruby purchase. A model allowing neither throws, and the dialog is never built.
        if (model.canBuyByRuby()) {
            return PurchaseType.RUBY;
        } else if (model.canBuyByShell()) {
            return PurchaseType.SHELL;
        } else {
            throw new IllegalArgumentException("不正な購入タイプ検出");
        }
    }

    @Override
    protected void init(Group group) {
        super.init(group);
        //写真を表示
        Group p = new Group();
        window.addActor(p);
        final SquareDecoThumbImage photo;
        p.addActor(photo = new SquareDecoThumbImage(rootStage.assetManager, model.getSquareShop().id));
        // Only thumbnails taller than 270 are shrunk, uniformly, to exactly 270 high; for example,
        // a 540-high image gets scale 0.5. Shorter ones keep their scale.
        if (photo.getHeight() > 270.0f) {
            photo.setScale(270.0f / photo.getHeight());
        }
        // The wrapper group takes the thumbnail's scaled size, so anchoring the group centres the
        // visible image 25 above the window centre.
        p.setSize(photo.getWidth() * photo.getScaleX(), photo.getHeight() * photo.getScaleY());
        PositionUtil.setAnchor(p, Align.center, 0, 25);

        //購入ボタン
        final CommonSmallButton buyButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                ConfirmDialog.this.buy();
            }
        };
        window.addActor(buyButton);
        buyButton.setScale(1.f);
        // The face and shadow are stretched 5% wider and flattened to 90% height, giving a wider,
        // lower button.
        buyButton.image.setScale(buyButton.image.getScaleX() * 1.05f, buyButton.image.getScaleY() * 0.9f);
        buyButton.shadow.setScale(buyButton.shadow.getScaleX() * 1.05f, buyButton.shadow.getScaleY() * 0.9f);

        // The button, its image group and its touch area are sized from the image's unscaled size
        // times the image group's scale. Once centred, the touch area reaches 15 past each edge.
        final float w = buyButton.image.getWidth() * buyButton.imageGroup.getScaleX();
        final float h = buyButton.image.getHeight() * buyButton.imageGroup.getScaleY();
        buyButton.setSize(w, h);
        buyButton.imageGroup.setSize(w, h);
        buyButton.touchArea.setSize(w + 30, h + 30);

        // The click sound follows the currency being spent.
        buyButton.se = purchaseType.getPurchaseSe();
        PositionUtil.setAnchor(buyButton.image, Align.center, 0, 0);
        // The shadow sits 7 right and 7 below the face it copies.
        PositionUtil.setAnchor(buyButton.shadow, Align.center, 7, -7);
        PositionUtil.setAnchor(buyButton.imageGroup, Align.center, 0, 0);
        PositionUtil.setAnchor(buyButton.touchArea, Align.center, 0, 0);
        PositionUtil.setAnchor(buyButton, Align.bottom, 0, 50);

        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage baseIcon = new AtlasImage(common.findRegion("common_icon_base6")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before super.draw so it appears under the icon.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        buyButton.imageGroup.addActor(baseIcon);
        baseIcon.setScale(baseIcon.getScaleX() * 0.7f);
        PositionUtil.setCenter(baseIcon, 0, 2);

        final String iconRegionKey = purchaseType.getConfirmIconRegionKey();

        // Both enum constants return non-empty keys, so for them the price row is always built.
        if (!iconRegionKey.isEmpty()) {
            final AtlasImage confirmIcon = new AtlasImage(common.findRegion(iconRegionKey)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            buyButton.imageGroup.addActor(confirmIcon);
            confirmIcon.setScale(confirmIcon.getScaleX() * 0.33f);
            final BitmapTextObject priceText = new BitmapTextObject(rootStage, 128, 32);
            buyButton.imageGroup.addActor(priceText);
            priceText.setColor(Color.BLACK);
            // The first element of the returned array is used as the rendered width of the price
            // text.
            final int[] value = priceText.setText(Integer.toString(model.getSquareShop().price), 30, 0, -1);
            final int textWidth = value[0];
            final float iconWidth = confirmIcon.getWidth() * confirmIcon.getScaleX();
            // The icon and the price form one row centred on x = 0, each nudged 3 away from the
            // join. Example: text width 60 and icon width 40 give centerX = -50, icon centre -33
            // (spanning -53 to -13) and text centre 23 (spanning -7 to 53), leaving a 6-pixel gap,
            // all at y = 20.
            final float centerX = -(textWidth + iconWidth) / 2;
            PositionUtil.setAnchor(confirmIcon, Align.center, centerX + iconWidth / 2 - 3, 20);
            PositionUtil.setAnchor(priceText, Align.center, centerX + iconWidth + textWidth / 2 + 3, 20);
        }
        final TextObject buyMessageText = new TextObject(rootStage, 128, 32);
        // Registered with autoDisposables so it is disposed together with the dialog.
        autoDisposables.add(buyMessageText);
        buyButton.imageGroup.addActor(buyMessageText);
        buyMessageText.setFont(1);
        buyMessageText.setColor(Color.BLACK);
        buyMessageText.setText(LocalizeHolder.INSTANCE.getText("square_text3"), 28, 0, -1);
        // The label sits 10 below the centre, under the price row at 20 above.
        PositionUtil.setAnchor(buyMessageText, Align.center, 0, -10);

        CloseButton close = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Closing here never calls buy, so confirmed stays false and dispose opens
                // nothing.
                ConfirmDialog.this.closeScene();
            }
        };
        close.setScale(close.getScaleX() * 0.79f);
        close.se = null;
        window.addActor(close);
        PositionUtil.setAnchor(close, Align.topRight, 5, 5);
    }

    @Override
    public void dispose() {
        super.dispose();
        // The parent is told only after super.dispose, and only for a purchase made in this
        // dialog.
        if (confirmed) {
            parent.showDeployPopup(model.getSquareShop().id);
        }
    }

    void buy() {
        // confirmed is set first so that the closeScene at the end leads dispose to open the
        // deploy popup.
        confirmed = true;
        model.buy();
        // Adding the negative price lowers the shown balance of the currency that was chosen when
        // the dialog was built.
        switch (purchaseType) {
            case RUBY:
                parent.farmScene.mainStatus.addRuby(-model.getSquareShop().price);
                break;
            case SHELL:
                parent.farmScene.mainStatus.addShell(-model.getSquareShop().price);
                break;
        }
        closeScene();
    }

    //スクエアデコの購入方法を示す列挙型
    //購入時の処理の分岐に使う
    private enum PurchaseType {
        //ルビーで購入
        RUBY {
            @Override
            public String getTitleText() {
                return LocalizeHolder.INSTANCE.getText("square_text5");
            }

            @Override
            public String getConfirmIconRegionKey() {
                return "common_icon_money2";
            }

            @Override
            public String getPurchaseSe() {
                return "se/ruby.wav";
            }
        },
        //シェルで購入
        SHELL {
            @Override
            public String getTitleText() {
                return LocalizeHolder.INSTANCE.getText("square_text6");
            }

            @Override
            public String getConfirmIconRegionKey() {
                return "common_icon_money1";
            }

            @Override
            public String getPurchaseSe() {
                return "se/shell.wav";
            }
        };

        //タイトルテキストを取得
        public abstract String getTitleText();

        //確認用アイコン用の画像キーを取得
        public abstract String getConfirmIconRegionKey();

        //購入SEの名前を取得
        public abstract String getPurchaseSe();
    }
}
