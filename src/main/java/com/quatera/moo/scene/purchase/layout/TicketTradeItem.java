/*
 * Builds one tile of the ticket-trade purchase list and keeps its look in step with the player's
 * trade status and roulette ticket count. init lays out the tile: a background and rarity mark
 * chosen by trade type, the product image, the optional amount, a sparkle effect, the trade button
 * with its ticket price, an optional info popup button, a new badge and a type label. Taps are
 * forwarded to the purchase callback unless the entry is already traded. refresh re-reads the
 * traded flag, dims the tile once it has been traded, and recolors the price by affordability.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTicketTradeTabItems;

/**
 * Tile for a single trade entry; the model, root stage, shared button and autoDisposables list
 * come from PurchaseItem and are used throughout.
 */
public class TicketTradeItem extends PurchaseItem {
    private AtlasImage buttonBg;
    private Actor itemImage;
    private AtlasImage ticketIcon;
    /**
     * Always 0, so every horizontal placement below is measured from the tile centre.
     */
    private final float offsetX = 0;
    /**
     * Shared holder handed each info icon when its button is tapped.
     */
    private final PurchaseTabModel.CurrentInfoWindow currentInfoWindow;
    private TextObject priceText;
    /**
     * True when the entry is already traded or is not a trade entity; it blocks taps and triggers
     * dimming in applyTradeState.
     */
    private boolean isTraded;
    /**
     * Background and rarity panel; applyTradeState also dims its bg image.
     */
    private ItemState state;
    /**
     * Stays null unless init created the new badge, which is how applyNew knows whether to show
     * it.
     */
    private NewIcon newIcon;

    /**
     * The traded flag is computed here, so it is already valid before init builds the click
     * handler that reads it.
     */
    TicketTradeItem(RootStage rootStage, PurchaseTabModel.CurrentInfoWindow currentInfoWindow, PurchaseItemModel model, PurchaseCallback purchaseCallback) {
        super(rootStage, model, purchaseCallback);
        this.currentInfoWindow = currentInfoWindow;
        this.updateIsTraded();
    }

    /**
     * Asks TicketTradeManager about the wrapped item or deco; any other entity type counts as
     * traded, so such tiles cannot be tapped and are shown dimmed.
     */
    private void updateIsTraded() {
        if(model.entity instanceof PurchaseTicketTradeTabItems.TradeItemPurchaseEntity) {
            this.isTraded = TicketTradeManager.isAlreadyTraded(((PurchaseTicketTradeTabItems.TradeItemPurchaseEntity)model.entity).getTradeItem(), rootStage.gameData);
        } else if(model.entity instanceof PurchaseTicketTradeTabItems.TradeDecoPurchaseEntity) {
            this.isTraded = TicketTradeManager.isAlreadyTraded(((PurchaseTicketTradeTabItems.TradeDecoPurchaseEntity)model.entity).getTradeDeco(), rootStage.gameData);
        } else {
            this.isTraded = true;
        }
    }

    @Override
    public void init() {
        final Group parent = getParent();
        // Short parents shrink the tile rather than squeezing it: with a 300-high parent the scale
        // becomes 300/400 = 0.75 while the logical height stays 400, so every later offset keeps
        // its 400-unit layout.
        if (parent.getHeight() < 400) {
            setScale(parent.getHeight() / 400);
            setHeight(400);
        } else {
            setHeight(parent.getHeight());
        }

        addActor(state = new ItemState(model.entity.getTradeType()));
        autoDisposables.add(state);
        // Width comes from the panel's scaled width minus 68, floored at 0; for a 300-wide panel
        // at scale 1 and a tile scale of 0.75 this gives 225 - 68 = 157.
        setWidth(Math.max(state.getWidth() * state.getScaleX() * getScaleX() - 68, 0));
        PositionUtil.setCenter(state, 0, 20);

        setOrigin(Align.center);

        {
            itemImage = crerateImage();
            // The factory already scales some images (icons to 2.5), so this multiplies: an icon
            // ends at 1.75.
            itemImage.setScale(itemImage.getScaleX() * 0.7f);
            addActor(itemImage);
            PositionUtil.setAnchor(itemImage, Align.center, offsetX, 35);
        }

        {
            // An invisible actor the size of the whole tile catches taps, so the hit area does not
            // depend on which images are present.
            final Actor touchActor = new Actor();
            touchActor.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Only the first touch pointer counts, so a second finger cannot start a
                    // trade.
                    if (event.getPointer() > 0) {
                        return;
                    }
                    if(isTraded) return;
                    click();
                }
            });
            touchActor.setSize(getWidth(), getHeight());
            addActor(touchActor);
            PositionUtil.setCenter(touchActor, offsetX, 20);
        }

        // Amounts of 1 show no label.
        if (model.entity.getAmount() > 1) {
            // ×9999
            final BoldEdgingTextObject amountText = new BoldEdgingTextObject(rootStage, 64, 64);
            amountText.setFont(2);
            amountText.setText("×" + model.entity.getAmount(), 30, 0, Color.WHITE, -1);
            amountText.setEdgeColor(new Color(0x026BC4FF));
            addActor(amountText);
            autoDisposables.add(amountText);
            PositionUtil.setCenter(amountText, offsetX + 80, -10);
        }

        {
            final KiraEffectObject kiraEffectObject = new KiraEffectObject(rootStage.assetManager);
            this.addActor(kiraEffectObject);
            this.autoDisposables.add(kiraEffectObject);
            // Large-effect models get 0.90 of the sparkle's scale and the rest 0.55.
            final float scale = (model.isLargeEffect()) ? 0.90f : 0.55f;
            kiraEffectObject.setScale(kiraEffectObject.getScaleX() * scale);
            kiraEffectObject.setTouchable(Touchable.disabled);
            PositionUtil.setCenter(kiraEffectObject, offsetX, 35);
        }

        addActor(button);
        autoDisposables.add(button);
        PositionUtil.setAnchor(button, Align.center, offsetX, -140);

        // buttonBg is kept in a field so applyTradeState can dim it later.
        final TextureAtlas coomonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        {
            buttonBg = new AtlasImage(coomonAtlas.findRegion("common_icon_base7")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            button.imageGroup.addActor(buttonBg);
            PositionUtil.setCenter(buttonBg, offsetX - 1.5f, 3f);
        }

        {
            // The info button is only added when the model has popup text for this trade type,
            // product and session language.
            String text = model.getPopupText(model.entity.getTradeType(), Integer.valueOf(model.entity.getProductId()), rootStage.gameData.sessionData.lang);
            if (!text.isEmpty()) {
                RoundButton icon = createIcon();
                addActor(icon);
                autoDisposables.add(icon);
                PositionUtil.setAnchor(icon, Align.center, offsetX + icon.getWidth() * 1.5f + 22, -90);
            }
        }

        // The badge needs both a finished tutorial and a new lineup; it is created once here and
        // only made visible later by applyNew.
        if(!TicketTradeManager.hasNotFinishedTutorial(rootStage.gameData)
                && TicketTradeManager.isNewLineup(rootStage.gameData.userData)) {
            newIcon= new NewIcon(rootStage);
            newIcon.setScale(0.7f);
            addActor(newIcon);
            PositionUtil.setCenter(newIcon, 0, -57);
        }

        initTypeName();

        {
            TextObject tradeText = new TextObject(rootStage, 128, 32);
            tradeText.setFont(1);
            tradeText.setText(LocalizeHolder.INSTANCE.getText("trade_text2"), 25, 0, Color.BLACK, -1);
            button.imageGroup.addActor(tradeText);
            autoDisposables.add(tradeText);
            PositionUtil.setCenter(tradeText, offsetX, 10 + (tradeText.getHeight() / 2f));
        }

        // This override sets the color after drawing, so a change in the ticket count shows on the
        // following frame without a refresh.
        priceText = new TextObject(rootStage, 128, 32) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                super.draw(batch, parentAlpha);
                priceText.setColor(model.entity.getPrice() <= UserDataManager.getTicket(rootStage.gameData, TicketType.roulette) ? Color.BLACK : Color.RED);
            }
        };
        priceText.setFont(2);
        final int[] size;
        // The price is red when it exceeds the player's roulette tickets: a price of 50 with 30
        // tickets is red, with 50 tickets black.
        if (model.entity.getPrice() <= UserDataManager.getTicket(rootStage.gameData, TicketType.roulette)) {
            size = priceText.setText(model.entity.getPriceText(), 30, 0, Color.BLACK, -1);
        } else {
            size = priceText.setText(model.entity.getPriceText(), 30, 0, Color.RED, -1);
        }
        priceText.setScale(1.2f);
        // setText returns the rendered text size, which is scaled here by 1.2 so the anchors below
        // use the on-screen width.
        priceText.setSize(size[0] * priceText.getScaleX(), size[1] * priceText.getScaleY());

        ticketIcon = new AtlasImage(coomonAtlas.findRegion("common_icon_ticket")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -5);
                super.draw(batch, parentAlpha);
            }
        };
        ticketIcon.setScale(ticketIcon.getScaleX() * 0.4f);
        button.imageGroup.addActor(ticketIcon);
        // The ticket icon sits left of the price by half the price width plus 15, and the price
        // then moves right by half the icon's scaled width minus 5, which keeps the pair roughly
        // centred on the button.
        PositionUtil.setAnchor(ticketIcon, Align.center, offsetX - priceText.getWidth() / 2 - 15, -10);

        button.imageGroup.addActor(priceText);
        autoDisposables.add(priceText);
        PositionUtil.setAnchor(priceText, Align.center, offsetX + ticketIcon.getWidth() * ticketIcon.getScaleX() / 2 - 5, -15);

        // Runs the same trade-state and new-badge pass that later refreshes run, so the first
        // frame already shows the dimmed or red state.
        refresh();
    }

    /**
     * Adds a small label above the button with the localized name of the material, only for
     * materials that ask for it.
     */
    private void initTypeName() {
        if(!model.entity.getTradeType().material.shouldShowName()) return;

        Group typeGroup = new Group();
        addActor(typeGroup);
        PositionUtil.setAnchor(typeGroup, Align.center, 0, -103);

        TextureAtlas atlas = rootStage.assetManager.get("image/recycle.txt", TextureAtlas.class);
        AtlasImage typeBg = new AtlasImage(atlas.findRegion("change_time_base"));
        // The base image is squashed unevenly, to half width and 0.7 height, so it fits under a
        // short label.
        typeBg.setScaleX(typeBg.getScaleX() * 0.5f);
        typeBg.setScaleY(typeBg.getScaleY() * 0.7f);
        typeGroup.addActor(typeBg);
        PositionUtil.setAnchor(typeBg, Align.bottom, 0, 0);

        TextObject typeNameText = new TextObject(rootStage, 128, 32);
        typeNameText.setFont(1);
        String text = model.entity.getTradeType().material.getLocalizedNameKey();
        typeNameText.setText(LocalizeHolder.INSTANCE.getText(text), 20, 0, Color.BLACK, -1);
        typeGroup.addActor(typeNameText);
        autoDisposables.add(typeNameText);
        PositionUtil.setAnchor(typeNameText, Align.center, 0, 15f);
    }

    /**
     * Disposes only what was registered in autoDisposables: the panel, texts, sparkle effect,
     * button and info button together with its description.
     */
    @Override
    public void dispose() {
        for(Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    @Override
    protected void click() {
        purchaseCallback.onClickTicketTrade(this);
    }

    /**
     * Chooses the product picture by material; both custom branches forward color changes so the
     * halving in applyTradeState darkens the visible image.
     */
    public Actor crerateImage() {
        if (model.entity.getTradeType().material == TicketTradeType.Material.ICON) {
            // Icon materials get a GeneralIcon whose color setters also reach its inner image, so
            // dimming is not lost on the wrapper alone.
            final GeneralIcon generaIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, Integer.valueOf(model.entity.getProductId()), 1, true) {
                @Override
                public void setColor(Color color) {
                    super.setColor(color);
                    super.getImage().setColor(color);
                }

                @Override
                public void setColor(float r, float g, float b, float a) {
                    super.setColor(r, g, b, a);
                    super.getImage().setColor(r, g, b, a);
                }
            };

            generaIcon.setScale(2.5f);
            return generaIcon;
        } else if (model.entity.getTradeType().material == TicketTradeType.Material.DECO) {
            // Deco materials are drawn twice, once as a tinted shadow and once normally, inside
            // one group.
            final DecoImage decoImage = DecoImage.create(rootStage.assetManager, Integer.valueOf(model.entity.getProductId()));
            final DecoImage shadowImage = DecoImage.create(rootStage.assetManager, Integer.valueOf(model.entity.getProductId()));
            // The group hands its color to the deco only, so dimming darkens the deco while the
            // shadow keeps its own black tint.
            final Group result = new Group() {
                @Override
                public Color getColor() {
                    return decoImage.getColor();
                }

                @Override
                public void setColor(final Color color) {
                    decoImage.setColor(color);
                }

                @Override
                public void setColor(final float r, final float g, final float b, final float a) {
                    decoImage.setColor(r, g, b, a);
                }
            };
            result.addActor(shadowImage);
            result.addActor(decoImage);
            // Shifts the scaled deco left so it stays centred over its unscaled bounds: width 100
            // at scale 1.2 gives -(120 - 100) / 2 = -10.
            final float decoOffsetX = -(decoImage.getWidth() * decoImage.getScaleX() - decoImage.getWidth()) / 2;
            PositionUtil.setAnchor(shadowImage, Align.bottomLeft, decoOffsetX + 4, -8);
            PositionUtil.setAnchor(decoImage, Align.bottomLeft, decoOffsetX, 0);
            // The shadow sits 4 right and 8 down, black at 55% of the deco's alpha.
            shadowImage.setColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, decoImage.getColor().a * 0.55f);
            // The group is sized to the unscaled deco so the centre origin and the anchoring in
            // init use those bounds.
            result.setSize(decoImage.getWidth(), decoImage.getHeight());
            result.setOrigin(Align.center);
            return result;
        } else {
            // Any other material falls back to the superclass's imageRegion with a drop shadow.
            return new AtlasImage(this.imageRegion) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha,
                            0.55f, 4.0f, -8.0f);
                    super.draw(batch, parentAlpha);
                }
            };
        }
    }

    /**
     * Builds the round info button; tapping it hands the icon to currentInfoWindow and fades the
     * button away, and tapping the popup brings it back.
     */
    private RoundButton createIcon() {
        // Only one image is added, so InfoIcon takes its single-image branch and does not start
        // the cycling animation.
        final Array<AtlasImage> list = new Array<>(true, 3, AtlasImage.class);
        final TextureAtlas coomonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        final AtlasImage info1 = new AtlasImage(coomonAtlas.findRegion("common_icon_i"));
        info1.setScale(info1.getScaleX() * 0.68f);
        list.add(info1);

        final InfoIcon icon = new InfoIcon(list);
        icon.button = new RoundButton(rootStage) {
            @Override
            public void init() {
                super.init();
                icon.setScale(2.857143f);
                imageGroup.addActor(icon);
                // The popup window is attached to the tile, not to the button, and starts hidden.
                TicketTradeItem.this.addActor(icon.infoWindow);
                icon.infoWindow.setVisible(false);
                PositionUtil.setCenter(icon, 0, 0);
                PositionUtil.setCenter(icon.infoWindow, 0, 0);
            }

            @Override
            public void onClick() {
                currentInfoWindow.update(icon);
                // Touch is turned off so the button cannot be tapped again while it fades;
                // onHideIcon turns it back on.
                icon.setTouchable(Touchable.disabled);
                this.addAction(Actions.fadeOut(0.1f));
            }
        };
        icon.button.se = "se/ok_mes.wav";
        icon.button.setDefaultScale(0.66f);
        icon.button.setSize(65, 90);
        PositionUtil.setCenter(icon.button.imageGroup, 0, 0);
        // The hit area is 30 larger than the 65 by 90 button in each dimension, giving 95 by 120.
        icon.button.setTouchSize(icon.button.getWidth() + 30, icon.button.getHeight() + 30);
        PositionUtil.setCenter(icon.button.touchArea, 0, 0);
        return icon.button;
    }

    /**
     * Small info badge that shows one or more images and owns the popup window with the
     * description text.
     */
    public class InfoIcon extends AbstractComponent {
        private final Array<AtlasImage> iconImages;
        /**
         * Registered with the tile's disposables in the constructor, so it is freed with the tile
         * even though it lives in the popup.
         */
        private final TextObject desc = new TextObject(rootStage, 256, 256);
        /**
         * Index of the image currently shown when several images rotate.
         */
        private int currentIconIndex = 0;
        public RoundButton button;
        public Group infoWindow;

        private InfoIcon(final Array<AtlasImage> iconImages) {
            super();
            this.iconImages = iconImages;
            TicketTradeItem.this.autoDisposables.add(desc);
        }

        @Override
        public void init() {
            setTouchable(Touchable.disabled);
            final TextureAtlas coomonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage infoImage = new AtlasImage(coomonAtlas.findRegion("common_icon_info")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 1, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            infoImage.setScale(infoImage.getScaleX() * 0.7f);
            setSize(infoImage.getWidth() * infoImage.getScaleX() + 10f, infoImage.getHeight() * infoImage.getScaleY() + 10f);
            addActor(infoImage);
            PositionUtil.setCenter(infoImage, 0, 0);

            final AtlasImage iconImage1 = iconImages.first();
            // With several images, all start hidden and transparent except the first, and the
            // images take turns.
            if (iconImages.size > 1) {
                for (final AtlasImage image : iconImages) {
                    addActor(image);
                    PositionUtil.setCenter(image, 4, -1);
                    image.setColor(Color.CLEAR);
                    image.setVisible(false);
                }
                iconImage1.setColor(Color.WHITE);
                iconImage1.setVisible(true);

                // Moves to the next image, wrapping with the modulo so three images go 0, 1, 2, 0;
                // each image fades in for 0.5s, holds 3s, fades out 0.5s, then runs this same
                // runnable again before hiding.
                final Runnable nextFunc = new Runnable() {
                    @Override
                    public void run() {
                        currentIconIndex++;
                        currentIconIndex = currentIconIndex % iconImages.size;

                        iconImages.get(currentIconIndex).addAction(Actions.sequence(
                                Actions.visible(true),
                                Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f),
                                Actions.run(this),
                                Actions.visible(false)
                        ));
                    }
                };

                // The first image is already visible, so it only waits 3s and fades out before
                // handing over to the rotation.
                iconImage1.addAction(Actions.sequence(
                        Actions.delay(3f), Actions.fadeOut(0.5f),
                        Actions.run(nextFunc),
                        Actions.visible(false)
                ));
            } else {
                addActor(iconImage1);
                PositionUtil.setCenter(iconImage1, 4, -1);
            }

            {
                infoWindow = new Group();
                final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                final AtlasImage infoWindowImage = new AtlasImage(commonAtlas.findRegion("common_window_info")) {
                    @Override
                    public void draw(final Batch batch, final float parentAlpha) {
                        ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 5, -5);
                        super.draw(batch, parentAlpha);
                    }
                };
                infoWindow.setSize(infoWindowImage.getWidth(), infoWindowImage.getHeight());
                infoWindow.addActor(infoWindowImage);
                PositionUtil.setCenter(infoWindowImage, 0, 25);

                infoWindow.addActor(desc);
                PositionUtil.setCenter(desc, 0, 55);
                desc.setFont(1);
                // The description wraps at 250 inside the 256-wide text object.
                desc.setText(model.getPopupText(model.entity.getTradeType(), Integer.valueOf(model.entity.getProductId()), rootStage.gameData.sessionData.lang), 21, 0, Color.BLACK, 250);

                // Tapping anywhere on the popup closes it and restores the button.
                infoWindow.addListener(new ClickListener() {
                    @Override
                    public void clicked(final InputEvent event, final float x, final float y) {
                        super.clicked(event, x, y);
                        onHideIcon();
                    }
                });
            }
        }

        /**
         * Undoes the effects of the button's onClick: shows the button again, fades it in over
         * 0.1s and re-enables touch on the badge.
         */
        public void onHideIcon() {
            infoWindow.setVisible(false);
            button.setVisible(true);
            button.addAction(Actions.fadeIn(0.1f));
            setColor(Color.WHITE);
            setTouchable(Touchable.enabled);
        }

        public void onShowIcon() {
            setVisible(true);
            infoWindow.setVisible(true);
        }
    }

    /**
     * Background panel chosen by material, plus a rarity mark for rare and super rare types.
     */
    private class ItemState extends AbstractComponent {
        private AtlasImage bg;
        final TicketTradeType type;

        ItemState(TicketTradeType type) {
            super();
            this.type = type;
        }

        /**
         * NORMAL rarity has no mark and returns null; Japanese uses the base region name, other
         * languages append the lowercase language name.
         */
        private AtlasImage createMarkImage() {
            TextureAtlas atlas = rootStage.assetManager.get("image/recycle.txt", TextureAtlas.class);
            Lang lang = rootStage.gameData.sessionData.lang;
            switch (type.rarity) {
                case NORMAL:
                    return null;
                case RARE:
                    if(lang == Lang.JA) {
                        return new AtlasImage(atlas.findRegion("change_rarity_rare"));
                    } else {
                        return new AtlasImage(atlas.findRegion("change_rarity_rare_" + lang.name().toLowerCase()));
                    }
                case SUPER_RARE:
                    if(lang == Lang.JA) {
                        return new AtlasImage(atlas.findRegion("change_rarity_superrare"));
                    } else {
                        return new AtlasImage(atlas.findRegion("change_rarity_superrare_" + lang.name().toLowerCase()));
                    }
                default:
                    // Any rarity other than the three handled ones stops with an exception instead
                    // of drawing a blank mark.
                    throw new GdxRuntimeException("unexpected type");
            }
        }

        private AtlasImage createBackgroundImage() {
            TextureAtlas atlas = rootStage.assetManager.get("image/recycle.txt", TextureAtlas.class);
            switch (type.material) {
                case ITEM:
                    return new AtlasImage(atlas.findRegion("change_base_item"));
                case DECO:
                    return new AtlasImage(atlas.findRegion("change_base_deco"));
                // Both home materials share one background.
                case HOME:
                case HOME_BG:
                    return new AtlasImage(atlas.findRegion("change_base_home"));
                case ICON:
                    return new AtlasImage(atlas.findRegion("change_base_icon"));
                default:
                    throw new GdxRuntimeException("unexpected type");
            }
        }

        @Override
        public void init() {
            addActor(bg = createBackgroundImage());
            bg.setScale(0.8f);
            // The component takes the region's unscaled size although the image is drawn at 0.8,
            // and init uses this width when sizing the tile.
            this.setSize(bg.getWidth(), bg.getHeight());
            PositionUtil.setCenter(bg, 0, 0);

            AtlasImage mark = createMarkImage();
            if(mark != null) {
                addActor(mark);
                mark.setScale(0.8f);
                PositionUtil.setAnchor(mark, Align.topLeft, -20, -25);
            }
        }
    }

    /**
     * Runs the superclass refresh first, then reapplies traded dimming, price color and badge
     * visibility.
     */
    @Override
    public void refresh() {
        super.refresh();
        this.applyTradeState();
        this.applyNew();
    }

    private void applyNew() {
        if (newIcon != null) {
            newIcon.setVisible(true);
        }
    }

    private void applyTradeState() {
        this.updateIsTraded();
        // Requiring an enabled button makes the dimming happen once: after it the button is
        // disabled, so later refreshes do not halve the colors again.
        if(this.isTraded && button.isEnabled()) {
            // Divides each RGB channel by 2 and keeps alpha, so white (1, 1, 1, 1) becomes (0.5,
            // 0.5, 0.5, 1).
            final float colorAlphaRate = 2f;
            button.setEnabled(false);
            final Color buttonColor = button.getColor();
            button.setColor(buttonColor.r / colorAlphaRate, buttonColor.g / colorAlphaRate, buttonColor.b / colorAlphaRate, buttonColor.a);
            final Color buttonImageColor = button.image.getColor();
            button.image.setColor(buttonImageColor.r / colorAlphaRate, buttonImageColor.g / colorAlphaRate, buttonImageColor.b / colorAlphaRate, buttonImageColor.a);
            final Color itemImageColor = itemImage.getColor();
            itemImage.setColor(itemImageColor.r / colorAlphaRate, itemImageColor.g / colorAlphaRate, itemImageColor.b / colorAlphaRate, itemImageColor.a);
            final Color buttonBgColor = buttonBg.getColor();
            buttonBg.setColor(buttonBgColor.r / colorAlphaRate, buttonBgColor.g / colorAlphaRate, buttonBgColor.b / colorAlphaRate, buttonBgColor.a);
            final Color ticketIconColor = ticketIcon.getColor();
            ticketIcon.setColor(ticketIconColor.r / colorAlphaRate, ticketIconColor.g / colorAlphaRate, ticketIconColor.b / colorAlphaRate, ticketIconColor.a);
            final Color bgColor = state.bg.getColor();
            state.bg.setColor(bgColor.r / colorAlphaRate, bgColor.g / colorAlphaRate, bgColor.b / colorAlphaRate, bgColor.a);
        }

        // Repeats the affordability check from init so the price color is right immediately after
        // a purchase changes the ticket count.
        if (model.entity.getPrice() > UserDataManager.getTicket(rootStage.gameData, TicketType.roulette)) {
            priceText.setColor(Color.RED);
        } else {
            priceText.setColor(Color.BLACK);
        }
    }
}
