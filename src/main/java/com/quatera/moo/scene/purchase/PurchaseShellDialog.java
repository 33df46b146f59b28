/*
 * Builds an abstract purchase dialog that shows one item icon with its amount, a localized title,
 * and a large buy button. The button's face carries a money icon, the item's price and a localized
 * caption. A click on the button is forwarded to onClick, which each subclass implements. The
 * PurchaseItem passed to the constructor supplies the icon region, the amount and the price text.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.layout.PurchaseItem;

abstract class PurchaseShellDialog extends IconNumDialog {
    private final PurchaseItem item;

    public PurchaseShellDialog(final RootStage rootStage, final PurchaseItem item) {
        // The title and the icon map come from static helpers because instance state cannot be
        // used in the arguments of the super call.
        super(rootStage, getTitle(), "", getIconMap(item));
        this.item = item;
    }

    private static String getTitle() {
        return LocalizeHolder.INSTANCE.getText("sh_text6", "");
    }

    private static ObjectMap<AtlasRegion, Integer> getIconMap(final PurchaseItem item) {
        final ObjectMap<AtlasRegion, Integer> iconMap = new ObjectMap<>(1);
        // The map holds exactly one entry: the item's image region mapped to its amount.
        iconMap.put(item.imageRegion, item.model.entity.getAmount());
        return iconMap;
    }

    @Override
    protected void init(final Group root) {
        super.init(root);

        final CommonButton buyBtn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                PurchaseShellDialog.this.onClick();
            }
        };
        root.addActor(buyBtn);
        PositionUtil.setCenter(buyBtn, 0, -130);
        buyBtn.setScale(buyBtn.getScaleX() * 1.35f);
        buyBtn.image.setScaleY(buyBtn.image.getScaleY() * 1.2f);
        buyBtn.shadow.setScaleY(buyBtn.shadow.getScaleY() * 1.2f);
        // The touch area grows more than the visible face: 1.6 against 1.2 vertically, and 1.2
        // horizontally where the image width is left unchanged. Taps slightly outside the drawn
        // button still register.
        buyBtn.touchArea.setScaleY(buyBtn.touchArea.getScaleY() * 1.6f);
        buyBtn.touchArea.setScaleX(buyBtn.touchArea.getScaleX() * 1.2f);
        PositionUtil.setCenter(buyBtn.image, 0, 0);
        PositionUtil.setCenter(buyBtn.shadow, 7, -7);

        final TextureAtlas ta = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage ai = new AtlasImage(ta.findRegion("common_icon_base6")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // Drawing the shadow before the sprite keeps the shadow underneath the base plate.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -2);
                super.draw(batch, parentAlpha);
            }
        };
        buyBtn.imageGroup.addActor(ai);
        PositionUtil.setCenter(ai, 0, 4);

        final AtlasImage moneyImg = new AtlasImage(ta.findRegion("common_icon_money2"));
        buyBtn.imageGroup.addActor(moneyImg);
        moneyImg.setScale(moneyImg.getScaleX() * 0.55f);
        final BitmapTextObject priceText = new BitmapTextObject(rootStage, 128, 32);
        priceText.setFont(2);
        this.autoDisposables.add(priceText);
        priceText.setScale(1.5f);
        buyBtn.imageGroup.addActor(priceText);
        // Only the first element of the returned widths is used, and it is treated as the width
        // before the actor's scale is applied.
        final int[] widthArray = priceText.setText(item.model.entity.getPriceText(), 30, 0, Color.BLACK, -1);
        final float priceTextWidth = widthArray[0] * priceText.getScaleX();
        final float moneyImgWidth = moneyImg.getWidth() * moneyImg.getScaleX();
        // Centres the icon-plus-price pair on the button. With a price width of 40 scaled by 1.5
        // to 60 and an icon width of 22, the pair spans 82, so startX is -41. The icon centre then
        // lands at -30 and the price centre at -41 + 22 + 30 = 11.
        final float startX = -(priceTextWidth + moneyImgWidth) / 2f;
        PositionUtil.setAnchor(moneyImg, Align.center, moneyImgWidth / 2f + startX, 22);
        PositionUtil.setAnchor(priceText, Align.center, startX + moneyImgWidth + priceTextWidth / 2f, 24);

        final TextObject dispText = new TextObject(rootStage, 128, 32);
        dispText.setFont(1);
        dispText.setText(LocalizeHolder.INSTANCE.getText("sh_text7",""), 25f, 0, Color.BLACK, -1);
        this.autoDisposables.add(dispText);
        buyBtn.imageGroup.addActor(dispText);
        dispText.setScale(dispText.getScaleX() * 1.3f);
        PositionUtil.setCenter(dispText, 0, -13);

    }

    /**
     * Called when the buy button is clicked; each subclass decides what the purchase does.
     */
    abstract void onClick();
}
