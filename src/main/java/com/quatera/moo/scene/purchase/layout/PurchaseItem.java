/*
 * Builds a shop tile for ruby and shell items and serves as the base class for LimitedPackageItem.
 * The constructor resolves the item image from the atlas named by the model entity and creates a
 * scaled button whose onClick calls click(). init, called after the tile is added to a parent,
 * fits the tile to a 400-unit layout and takes its width from the image or the title/amount/unit
 * row, whichever is wider. It then adds a tap area, the image, a sparkle effect, that text row,
 * the button contents, and at most one pulsing sale or present badge. click forwards the tile to
 * the purchase callback by model type, and dispose frees the text objects collected in
 * autoDisposables during init.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;

public class PurchaseItem extends AbstractComponent {
    protected final RootStage rootStage;
    public final PurchaseItemModel model;
    protected final PurchaseCallback purchaseCallback;
    /**
     * Filled during init by this class and its subclasses; dispose releases every entry.
     */
    protected final Array<Disposable> autoDisposables = new Array<>();

    public final TextureAtlas.AtlasRegion imageRegion;
    public final CommonSmallButton button;
    /**
     * Both badge fields stay null unless init creates them, which is why the remove methods check
     * for null.
     */
    private AtlasImage salePercentageIcon;
    private AtlasImage presentIcon;

    PurchaseItem(final RootStage rootStage, final PurchaseItemModel model, final PurchaseCallback purchaseCallback) {
        this.rootStage = rootStage;
        this.model = model;
        this.purchaseCallback = purchaseCallback;

        // The entity's atlas must already be loaded, since AssetManager.get throws otherwise.
        final TextureAtlas atlas = rootStage.assetManager.get(model.entity.getAtlasName(), TextureAtlas.class);
        this.imageRegion = atlas.findRegion(model.entity.getImageName());
        this.button = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                click();
            }
        };
        // Scales relative to the button's current scale instead of setting an absolute value.
        this.button.setScale(0.66f * this.button.getScaleX());
    }

    @Override
    public void init() {
        final Group parent = this.getParent();
        // A parent shorter than 400 scales the tile down while its local height stays 400; e.g.
        // 200 gives scale 0.5.
        if (parent.getHeight() < 400) {
            this.setScale(parent.getHeight() / 400f);
            this.setHeight(400f);
        } else {
            this.setHeight(parent.getHeight());
        }

        final AtlasImage image = new AtlasImage(this.imageRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 4f, -8f);
                super.draw(batch, parentAlpha);
            }
        };
        image.setScale(0.7f * image.getScaleX());
        image.setTouchable(Touchable.disabled);

        final TextObject title = new TextObject(this.rootStage, 128, 32);
        this.autoDisposables.add(title);
        title.setFont(1);
        // Element 0 of the returned array is used as the drawn width for the row layout.
        final int titleWidth = title.setText(model.type.getName(), 26f, 0, Color.WHITE, -1)[0];

        final BitmapTextObject price = new BitmapTextObject(this.rootStage, 256, 64);
        this.autoDisposables.add(price);
        price.setFont(2);
        final int priceWidth = price.setText(Integer.toString(model.entity.getAmount()), 43, 0, Color.WHITE, -1)[0];

        final TextObject priceUnit = new TextObject(this.rootStage, 32, 32);
        this.autoDisposables.add(priceUnit);
        priceUnit.setFont(1);
        final int priceUnitWidth = priceUnit.setText(LocalizeHolder.INSTANCE.getText("w_number", ""), 26f, 0, Color.WHITE, -1)[0];

        // Combined width of the three row pieces, with no gaps between them.
        final float textAreaWidth = titleWidth + priceWidth + priceUnitWidth;

        // Example: image width 200 at 0.7 gives 140, a 160-wide text row wins, and at tile scale
        // 0.75 the stored width becomes 120.
        final float w = Math.max(image.getWidth() * image.getScaleX(), textAreaWidth);
        this.setWidth(w * this.getScaleX());
        this.setOrigin(Align.center);

        final Actor area = new Actor();
        area.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getPointer() > 0) return;
                click();
            }
        });
        area.setSize(this.getWidth(), this.getHeight());
        this.addActor(area);

        this.addActor(image);
        PositionUtil.setAnchor(image, Align.center, 0, 15);

        final KiraEffectObject kira = new KiraEffectObject(this.rootStage.assetManager);
        this.addActor(kira);
        // Large-effect models get a bigger sparkle, 0.9 instead of 0.55 of its current scale.
        kira.setScale((model.isLargeEffect() ? 0.9f : 0.55f) * kira.getScaleX());
        kira.setTouchable(Touchable.disabled);
        PositionUtil.setCenter(kira, 0, 15);

        this.addActor(title);
        // Lays the row out so it is centred as one block. With widths 60, 70 and 30 (total 160)
        // the offsets are -50, 15 and 65. titleWidth / 2 is integer division, so an odd width
        // drops half a unit.
        PositionUtil.setAnchor(title, Align.bottom, titleWidth / 2 - textAreaWidth / 2, 95);
        this.addActor(price);
        PositionUtil.setAnchor(price, Align.bottom, priceWidth / 2 - textAreaWidth / 2 + titleWidth, 80);
        this.addActor(priceUnit);
        PositionUtil.setAnchor(priceUnit, Align.bottom, priceWidth + priceUnitWidth / 2 - textAreaWidth / 2 + titleWidth, 95);

        this.addActor(this.button);
        PositionUtil.setAnchor(this.button, Align.bottom, 0, 20);

        final TextureAtlas commonImage = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage baseIcon = new AtlasImage(commonImage.findRegion("common_icon_base7")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.6f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        this.button.imageGroup.addActor(baseIcon);
        PositionUtil.setCenter(baseIcon, -1.5f, 3f);

        // For rubies, runs every frame and greys the button and base icon while model.canPurchase
        // is false.
        if (model.type == PurchaseItemModel.Type.RUBY) {
            this.button.addAction(Actions.forever(Actions.run(new Runnable() {
                Color prevColor;

                @Override
                public void run() {
                    final Color color = model.canPurchase() ? Color.WHITE : Color.LIGHT_GRAY;
                    // prevColor starts null and Color.equals(null) is false, so the first frame
                    // always applies a colour; later frames change nothing until the state flips.
                    if (color.equals(prevColor)) return;
                    button.image.setColor(color);
                    baseIcon.setColor(color);
                    prevColor = color;
                }
            })));
        }

        final TextObject text = new TextObject(this.rootStage, 256, 64);
        this.autoDisposables.add(text);
        String priceText = model.entity.getPriceText();
        // Uses font 1 only when the price text matches the localized sh_text21 string.
        if (priceText.equals(LocalizeHolder.INSTANCE.getText("sh_text21"))) text.setFont(1);

        final int[] textSize = text.setText(priceText, 30f, 0, Color.BLACK, 128);
        text.setScale(1.2f);
        // Stores the scaled text size so later anchoring and the money icon offset use the drawn
        // width.
        text.setSize(textSize[0] * text.getScaleX(), textSize[1] * text.getScaleY());

        // Non-ruby prices get a money icon: the icon sits half the text width plus 5 units to the
        // left, and the text moves right by half the icon's scaled width minus 5.
        if (model.type != PurchaseItemModel.Type.RUBY) {
            final AtlasImage backgroundMoney = new AtlasImage(commonImage.findRegion("common_icon_money2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            backgroundMoney.setScale(0.5f * backgroundMoney.getScaleX());
            this.button.imageGroup.addActor(backgroundMoney);
            PositionUtil.setAnchor(backgroundMoney, Align.center, -text.getWidth() / 2f - 5f, 5f);
            this.button.imageGroup.addActor(text);
            PositionUtil.setAnchor(text, Align.center, backgroundMoney.getWidth() * backgroundMoney.getScaleX() / 2f - 5f, 0);

        } else {
            this.button.imageGroup.addActor(text);
            PositionUtil.setAnchor(text, Align.center, 0f, 0f);
            // While tokenStatus is -1 the ruby price stays hidden and is polled every frame.
            if (this.rootStage.gameData.sessionData.tokenStatus == -1) {
                text.setVisible(false);
                // The action is created empty and its runnable set afterwards because the runnable
                // needs the checkAction reference to remove itself.
                final RunnableAction action = Actions.run(null);
                final RepeatAction checkAction = Actions.forever(action);
                action.setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (rootStage.gameData.sessionData.tokenStatus == -1) return;
                        // Price text is fetched again here, so it reflects the entity once the
                        // status changes.
                        final int[] textSize = text.setText(model.entity.getPriceText(), 30f, 0, Color.BLACK, 128);
                        text.setScale(1.2f);
                        text.setSize(textSize[0] * text.getScaleX(), textSize[1] * text.getScaleY());
                        text.setVisible(true);
                        // Removing the repeat stops polling after the first frame with a status
                        // other than -1.
                        button.removeAction(checkAction);
                        Logger.debug("Done checking transfer token status " + model.entity.getProductId());
                    }
                });
                this.button.addAction(checkAction);
            }
        }

        // A sale badge takes precedence; the present badge appears only for non-sale items with a
        // purchase bonus.
        if (model.entity.isSale()) {
            final TextureAtlas shop = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
            this.addActor(this.salePercentageIcon = new AtlasImage(shop.findRegion("off20_icon")));
            this.salePercentageIcon.setScale(this.salePercentageIcon.getScaleX() * 0.55f);
            PositionUtil.setAnchor(this.salePercentageIcon, Align.center, 80, 90);
            // scaleTo sets absolute scales, so the badge pulses between 0.5 and 0.55 every 0.4
            // seconds per step.
            this.salePercentageIcon.addAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(0.5f, 0.5f, 0.40f, Interpolation.fade),
                    Actions.scaleTo(0.55f, 0.55f, 0.40f, Interpolation.fade)
            )));
        } else if (model.entity.isPurchaseBonus()) {
            this.addActor(this.presentIcon = new AtlasImage(commonImage.findRegion("top_icon_present")));
            this.presentIcon.setScale(this.presentIcon.getScaleX() * 0.55f);
            this.presentIcon.setOrigin(0f, 3f);
            // Sets the position by hand to centre the icon about 80 right and 90 above the tile
            // middle, the same offsets as the sale badge, using its scaled size with 3 extra
            // height units.
            this.presentIcon.setPosition(this.getWidth() / 2f + 80 - this.presentIcon.getWidth() * this.presentIcon.getScaleX() / 2f,
                    this.getHeight() / 2f + 90 - (this.presentIcon.getHeight() + 3f) * this.presentIcon.getScaleY() / 2f);
            this.presentIcon.addAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(0.5f, 0.5f, 0.40f, Interpolation.fade),
                    Actions.scaleTo(0.55f, 0.55f, 0.40f, Interpolation.fade)
            )));
        }
    }

    @Override
    public void dispose() {
        // Frees only the registered text objects; images and effects are not disposed here.
        for (final Disposable obj : autoDisposables) {
            obj.dispose();
        }
    }

    protected void click() {
        // Types other than RUBY and SHELL do nothing here.
        switch (model.type) {
            case RUBY:
                this.purchaseCallback.onClickRuby(this);
                break;
            case SHELL:
                this.purchaseCallback.onClickShell(this);
                break;
        }
    }

    /**
     * Hides the badge without removing it from the tile, and does nothing if no badge was created.
     */
    public void removePresentIcon() {
        if (presentIcon != null) {
            presentIcon.setVisible(false);
        }
    }

    /**
     * Same hide-only behaviour for the sale badge.
     */
    public void removeSalePercentageIcon() {
        if (salePercentageIcon != null) {
            salePercentageIcon.setVisible(false);
        }
    }

    /**
     * Does nothing in this class.
     */
    public void refresh() {

    }
}
