/*
 * Builds one shop entry as a scene2d group: a shadowed product image with a sparkle effect, a row
 * made of the name, amount and unit labels, and a small buy button that shows the price. The
 * constructor creates the image, the three labels and the button from the model. All layout waits
 * for init, which reads the parent's height, so the item must already have a parent by then. A tap
 * on the item's area or on its button goes to click, which sends ruby items to onClickRuby and
 * every other type to onClickShell.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.model.PurchaseItemModel;

public class PurchaseItem extends AbstractComponent {
    /**
     * Collects the TextObjects this item creates so that dispose can release them in one loop.
     */
    private final Array<Disposable> autoDisposables = new Array<>();
    private final RootStage rootStage;
    public final PurchaseItemModel model;
    private final PurchaseCallback purchaseCallback;
    TextureAtlas.AtlasRegion imageRegion;
    private final AtlasImage image;
    private final TextObject name;
    private final TextObject amountText;
    private final TextObject unitText;

    public final CommonSmallButton button;

    PurchaseItem(final RootStage rootStage, final PurchaseItemModel model,
                 PurchaseCallback purchaseCallback) {
        this.rootStage = rootStage;
        this.model = model;
        this.purchaseCallback = purchaseCallback;
        // AssetManager.get throws if this atlas has not been loaded yet, so the entity's atlas
        // must be loaded before the item is built.
        final TextureAtlas atlas = rootStage.assetManager.get(model.entity.getAtlasName(), TextureAtlas.class);
        this.imageRegion = atlas.findRegion(model.entity.getImageName());
        this.image = new AtlasImage(imageRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before super.draw so that it lies beneath the sprite.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4f, -8f);
                super.draw(batch, parentAlpha);
            }
        };
        // Multiplying keeps any scale AtlasImage already set, and calcWidth reads this scaled
        // width.
        image.setScale(image.getScaleX() * 0.7f);

        name = new TextObject(rootStage, 128, 32);
        autoDisposables.add(name);
        name.setFont(1);
        // setText returns the measured text size as {width, height}. Setting the actor to that
        // size, not to the 128x32 buffer, lets init centre the label row on the real text widths.
        int[] size = name.setText(model.type.getName(), 26, 0, Color.WHITE, -1);
        name.setSize(size[0], size[1]);
        amountText = new TextObject(rootStage, 256, 64);
        autoDisposables.add(amountText);
        amountText.setFont(2);
        size = amountText.setText(Integer.toString(model.entity.getAmount()), 43, 0, Color.WHITE, -1);
        amountText.setSize(size[0], size[1]);
        unitText = new TextObject(rootStage, 32, 32);
        autoDisposables.add(unitText);
        unitText.setFont(1);
        String text = LocalizeHolder.INSTANCE.getText("w_number", "");
        size = unitText.setText(text, 26, 0, Color.WHITE, -1);
        unitText.setSize(size[0], size[1]);

        button = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                PurchaseItem.this.click();
            }
        };
        button.setScale(button.getScaleX() * 0.66f);
    }

    @Override
    public void init() {
        Group parent = getParent();
        // The height is copied from the parent and the width comes from calcWidth, so the item
        // spans the full height of its container.
        setHeight(parent.getHeight());
        setWidth(calcWidth());

        Actor touchArea = new Actor();
        touchArea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only pointer 0 or below buys, so a second finger during multi-touch does not
                // trigger a purchase.
                if (event.getPointer() <= 0) {
                    click();
                }
            }
        });
        touchArea.setSize(getWidth(), getHeight());
        // Added first, so it lies behind every later child. scene2d hit-tests children from last
        // to first, so the button takes its own taps and this area catches the rest.
        addActor(touchArea);

        addActor(image);
        PositionUtil.setAnchor(image, Align.center, 0, 15);

        KiraEffectObject effect = new KiraEffectObject(rootStage);
        addActor(effect);
        float scale;
        if (model.isLargeEffect()) {
            scale = 0.9f;
        } else {
            scale = 0.55f;
        }
        effect.setScale(effect.getScaleX() * scale);
        // Not touchable, so taps on the sparkle fall through to the touch area.
        effect.setTouchable(Touchable.disabled);
        PositionUtil.setCenter(effect, 0, 15);

        float nameW = name.getWidth();
        float amountW = amountText.getWidth();
        float unitW = unitText.getWidth();
        // The three labels form one row centred on the item. For widths 60, 40 and 20 the total is
        // 120, giving x offsets -30, 20 and 50, so the spans are -60..0, 0..40 and 40..60. The
        // amount sits 15 lower than the other two because its font is larger.
        float totalW = nameW + amountW + unitW;

        addActor(name);
        PositionUtil.setAnchor(name, Align.bottom, -totalW / 2 + nameW / 2, 95);
        addActor(amountText);
        PositionUtil.setAnchor(amountText, Align.bottom, -totalW / 2 + nameW + amountW / 2, 80);
        addActor(unitText);
        PositionUtil.setAnchor(unitText, Align.bottom, -totalW / 2 + nameW + amountW + unitW / 2, 95);

        addActor(button);
        PositionUtil.setAnchor(button, Align.bottom, 0, 20);

        final TextureAtlas atlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
        AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_base7")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        button.imageGroup.addActor(img);
        PositionUtil.setCenter(img, -1.5f, 3);

        TextObject priceText = new TextObject(rootStage, 128, 32);
        autoDisposables.add(priceText);
        int[] s = priceText.setText(model.entity.getPriceText(), 30, 0, Color.BLACK, -1);
        priceText.setScale(1.2f);
        // The size is stored at the drawn (scaled) size so that centring uses what is shown. A
        // 50x20 measure at 1.2 becomes 60x24.
        priceText.setSize(s[0] * priceText.getScaleX(), s[1] * priceText.getScaleY());
        // Non-ruby prices get a coin icon to the left of the text, and the text is shifted right
        // by half the icon's scaled width minus 5. A ruby price is centred on its own.
        if (model.type != PurchaseItemModel.Type.ruby) {
            AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_money2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            icon.setScale(icon.getScaleX() * 0.5f);
            button.imageGroup.addActor(icon);
            PositionUtil.setAnchor(icon, Align.center, -priceText.getWidth() / 2 - 5, 5);
            button.imageGroup.addActor(priceText);
            PositionUtil.setAnchor(priceText, Align.center, icon.getWidth() * icon.getScaleX() / 2 - 5, 0);
        } else {
            button.imageGroup.addActor(priceText);
            PositionUtil.setAnchor(priceText, Align.center, 0, 0);
        }
    }

    /**
     * Returns the wider of the scaled image and the label row. An image 200 wide at 0.7 scale
     * gives 140; against labels totalling 120, the result is 140.
     */
    private float calcWidth() {
        float labelW = name.getWidth() + amountText.getWidth() + unitText.getWidth();
        return Math.max(image.getWidth() * image.getScaleX(), labelW);
    }

    @Override
    public void dispose() {
        // Releases only the objects registered in autoDisposables.
        for (Disposable d : autoDisposables) {
            d.dispose();
        }
    }

    private void click() {
        // Every type other than ruby falls to the default branch and is handled as a shell
        // purchase.
        switch (model.type) {
            case ruby:
                purchaseCallback.onClickRuby(this);
                break;
            default:
                purchaseCallback.onClickShell(this);
        }
    }
}
