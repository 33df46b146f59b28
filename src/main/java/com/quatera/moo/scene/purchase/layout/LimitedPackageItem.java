/*
 * Builds a shop tile for one limited-time package, found at construction by the model entity's id;
 * construction throws if no package matches. init must run after the tile has a parent: it sizes
 * the tile against a 400-unit layout, then stacks a full-size tap area, halo, shadowed product
 * image, sparkle effect, outlined product name, a countdown balloon and the inherited button. Both
 * the tap area and the button end in click(), which hands the package to the purchase callback.
 * The nested CountDownBalloon redraws its remaining-time text once at init and then every 60
 * seconds through a repeating action. Text objects go into autoDisposables so the inherited
 * dispose frees them.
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
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.HaloEffectObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;

import java.util.concurrent.TimeUnit;

class LimitedPackageItem extends PurchaseItem {

    /**
     * Non-null once the constructor returns, so later reads of name and end date need no null
     * check.
     */
    final LimitedPackage limitedPackage;

    LimitedPackageItem(RootStage rootStage, PurchaseItemModel model, PurchaseCallback purchaseCallback) {
        super(rootStage, model, purchaseCallback);
        // super has already run at this point, so the inherited imageRegion and button exist
        // before the package lookup.
        this.limitedPackage = WelcomePackageManager.findLimitedPackage(rootStage.gameData, model.entity.getId());
        if (this.limitedPackage == null)
            throw new IllegalArgumentException("無効なIDの期間限定パッケージのアイテムを初期化しようした。");
    }

    @Override
    public void init() {
        // Replaces the parent's init without calling it; getParent must be non-null, so the tile
        // has to be added to a group first.
        final Group parent = this.getParent();

        // Example: a 300-tall parent gives scale 0.75 with local height kept at 400, so every
        // offset below stays in 400-unit coordinates; a 500-tall parent keeps the scale and takes
        // height 500.
        if (parent.getHeight() < 400) {
            this.setScale(parent.getHeight() / 400f);
            this.setHeight(400f);
        } else {
            this.setHeight(parent.getHeight());
        }

        // Width is stored already scaled; at scale 0.75 it is 142.5.
        this.setWidth(190f * this.getScaleX());
        // A centred origin makes any scaling pivot on the middle of the tile.
        this.setOrigin(Align.center);

        // Bare actor covering the whole tile catches taps; the image, sparkle and balloon above it
        // disable touch so taps reach it.
        final Actor area = new Actor();
        area.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Pointer 0 is the first touch, so only that touch triggers a purchase and extra
                // fingers are ignored.
                if (event.getPointer() > 0) return;
                click();
            }
        });
        area.setSize(this.getWidth(), this.getHeight());
        this.addActor(area);

        final HaloEffectObject halo = new HaloEffectObject(this.rootStage);
        this.addActor(halo);
        // Halo, image and sparkle share the same 15-unit upward offset so they overlap in one
        // spot.
        halo.setScale(0.28f * halo.getScaleX());
        PositionUtil.setCenter(halo, 0, 15);

        final AtlasImage image = new AtlasImage(this.imageRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Shadow is drawn before the sprite so the sprite covers it.
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.5f, 4f, -6f);
                super.draw(batch, parentAlpha);
            }
        };
        image.setScale(0.6f * image.getScaleX());
        image.setTouchable(Touchable.disabled);
        this.addActor(image);
        PositionUtil.setAnchor(image, Align.center, 0, 15);

        final KiraEffectObject kira = new KiraEffectObject(this.rootStage.assetManager);
        this.addActor(kira);
        kira.setTouchable(Touchable.disabled);
        PositionUtil.setCenter(kira, 0, 15);

        final EdgingTextObject title = new EdgingTextObject(this.rootStage, 256, 128);
        // Registered so the inherited dispose releases it with the tile.
        this.autoDisposables.add(title);
        title.setFont(1);
        title.setColor(Color.WHITE);
        title.setEdgeColor(new Color(0xe28e16ff));
        // Name text comes from the package in the session's language rather than from the model
        // type used by the base tile.
        title.setText(getProductNameText(), 20f, 0, 200);
        this.addActor(title);
        PositionUtil.setAnchor(title, Align.bottom, 0, 48);

        final CountDownBalloon balloon = new CountDownBalloon();
        balloon.setTouchable(Touchable.disabled);
        this.addActor(balloon);
        PositionUtil.setAnchor(balloon, Align.center, 0, 140);


        // The button was built and scaled in the base constructor and its onClick already calls
        // click(); adding it after the other children draws it on top.
        this.addActor(this.button);
        PositionUtil.setAnchor(this.button, Align.bottom, 0, 20);

        // AssetManager.get throws if this atlas is not loaded yet.
        final TextureAtlas commonImage = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage baseIcon = new AtlasImage(commonImage.findRegion("common_icon_base1")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.6f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        // Base icon and label are placed in the button's imageGroup so they move with the button.
        this.button.imageGroup.addActor(baseIcon);
        PositionUtil.setCenter(baseIcon, -1.5f, 3f);

        final TextObject text = new TextObject(this.rootStage, 128, 32);
        this.autoDisposables.add(text);
        text.setFont(1);
        text.setText(LocalizeHolder.INSTANCE.getText("sh_text15"), 26f, 0, Color.BLACK, -1);
        text.setScale(1.2f);
        this.button.imageGroup.addActor(text);
        PositionUtil.setAnchor(text, Align.center, 0f, 0f);
    }

    private String getProductNameText() {
        return limitedPackage.getName(rootStage.gameData.sessionData.lang);
    }

    /**
     * Overrides the base type switch: this tile always reports the package itself, whatever the
     * model type.
     */
    @Override
    protected void click() {
        Logger.debug("Buy limited package");
        purchaseCallback.onClickLimitedPackage(limitedPackage);
    }

    /**
     * Inner class, so it reads the outer tile's rootStage, limitedPackage and callback state
     * directly.
     */
    private class CountDownBalloon extends AbstractComponent {

        @Override
        public void init() {
            final TextureAtlas commonImage = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage bg = new AtlasImage(commonImage.findRegion("common_window_info")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.5f, 3f, -5f);
                    super.draw(batch, parentAlpha);
                }
            };
            this.addActor(bg);
            bg.setScale(0.5f * bg.getScaleX());
            // Thai text gets a background 15% wider, e.g. scaleX 0.5 becomes 0.575, and the next
            // line sizes the balloon from that wider value.
            if (rootStage.gameData.sessionData.lang == Lang.TH) bg.setScaleX(bg.getScaleX() * 1.15f);
            this.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
            // Centring the background makes the balloon's own bounds the reference for the text
            // offsets below.
            PositionUtil.setCenter(bg, 0, 0);


            final TextureAtlas shopImage = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
            final AtlasImage present = new AtlasImage(shopImage.findRegion("sale_icon_present")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2f, -1f);
                    super.draw(batch, parentAlpha);
                }
            };
            this.addActor(present);
            present.setScale(0.7f * present.getScaleX());
            PositionUtil.setAnchor(present, Align.left, -5, 15);
            // Shifts the present icon 3.5 units right to follow the wider Thai background.
            if (rootStage.gameData.sessionData.lang == Lang.TH) present.moveBy(3.5f, 0);

            final TextObject remaining = new TextObject(rootStage, 128, 32);
            autoDisposables.add(remaining);
            this.addActor(remaining);
            remaining.setFont(1);
            remaining.setColor(Color.BLACK);
            remaining.setText(LocalizeHolder.INSTANCE.getText("w_remaining"), 20f, 0, -1);
            PositionUtil.setCenter(remaining, 0, 30);

            final TextObject day = new TextObject(rootStage, 64, 32);
            autoDisposables.add(day);
            this.addActor(day);
            day.setFont(1);
            day.setColor(Color.BLACK);
            // The day label text never changes, so its width (element 0 of the returned array) is
            // measured once and reused on every refresh.
            final int dayWidth = day.setText(LocalizeHolder.INSTANCE.getText("w_day"), 20f, 0, -1)[0];

            final TextObject hour = new TextObject(rootStage, 64, 32);
            autoDisposables.add(hour);
            this.addActor(hour);
            hour.setFont(1);
            hour.setColor(Color.BLACK);

            // One colour object shared by both number fields.
            final Color numberColor = new Color(0.6784314f, 0.07450981f, 0.12156863f, 1f);

            final BitmapTextObject dayCount = new BitmapTextObject(rootStage, 128, 32);
            autoDisposables.add(dayCount);
            this.addActor(dayCount);
            dayCount.setColor(numberColor);

            final BitmapTextObject hourCount = new BitmapTextObject(rootStage, 128, 32);
            autoDisposables.add(hourCount);
            this.addActor(hourCount);
            hourCount.setColor(numberColor);

            // endDate is read as seconds: 60 seconds are added, then the sum is turned into
            // milliseconds; endDate 1000 gives 1,060,000.
            final long end = 1000L * (limitedPackage.endDate + 60L);
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    // Once the end time has passed this difference is negative; the truncating
                    // conversions then give zero or negative parts and the minute branch runs.
                    long timeMillis = end - System.currentTimeMillis();

                    // Example: 98,710,000 ms gives 1 day, remainder 12,310,000; then 3 hours,
                    // remainder 1,510,000; then 25 minutes, with leftover seconds dropped.
                    long days = TimeUnit.MILLISECONDS.toDays(timeMillis);
                    timeMillis = timeMillis - TimeUnit.DAYS.toMillis(days);

                    long hours = TimeUnit.MILLISECONDS.toHours(timeMillis);
                    timeMillis = timeMillis - TimeUnit.HOURS.toMillis(hours);

                    long minutes = TimeUnit.MILLISECONDS.toMinutes(timeMillis);

                    Logger.debug(String.format("welcome package %d days %d hours %d mins", days, hours, minutes));

                    // With at least one day left the row reads count, day label, count, hour
                    // label; minutes are not shown.
                    if (days > 0) {
                        dayCount.setVisible(true);
                        day.setVisible(true);
                        final int dayCountWidth = dayCount.setText(Long.toString(days), 30, 0, -1)[0];
                        final int hourCountWidth = hourCount.setText(Long.toString(hours), 30, 0, -1)[0];
                        final int hourWidth = hour.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20f, 0, -1)[0];
                        // Each piece is centred at the row's left edge plus a 5-unit gap before it
                        // and the widths before it. Widths 20, 30, 20, 30 give total 100 and
                        // centres -35, -5, 25, 55; the gaps are not counted in totalWidth.
                        final int totalWidth = dayWidth + dayCountWidth + hourCountWidth + hourWidth;
                        PositionUtil.setCenter(dayCount, -totalWidth / 2f + 5f + dayCountWidth / 2f, 5f);
                        PositionUtil.setCenter(day, -totalWidth / 2f + 5f + dayCountWidth + 5f + dayWidth / 2f, 5f);
                        PositionUtil.setCenter(hourCount, -totalWidth / 2f + 5f + dayCountWidth + 5f + dayWidth + 5f + hourCountWidth / 2f, 5f);
                        PositionUtil.setCenter(hour, -totalWidth / 2f + 5f + dayCountWidth + 5f + dayWidth + 5f + hourCountWidth + 5f + hourWidth / 2f, 5f);
                    } else {
                        // Below one day the day fields are hidden and the hour fields are reused
                        // for either hours or minutes.
                        dayCount.setVisible(false);
                        day.setVisible(false);
                        final int hourCountWidth;
                        final int hourWidth;
                        // Hours are shown while at least one remains; otherwise the same two
                        // fields show minutes.
                        if (hours > 0) {
                            hourCountWidth = hourCount.setText(Long.toString(hours), 30, 0, -1)[0];
                            hourWidth = hour.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20f, 0, -1)[0];
                        } else {
                            hourCountWidth = hourCount.setText(Long.toString(minutes), 30, 0, -1)[0];
                            hourWidth = hour.setText(LocalizeHolder.INSTANCE.getText("w_min"), 20f, 0, -1)[0];
                        }
                        final int totalWidth = hourCountWidth + hourWidth;
                        PositionUtil.setCenter(hourCount, -totalWidth / 2f + 5f + hourCountWidth / 2f, 5f);
                        // Only the leading 5-unit gap applies here; the label follows the number
                        // directly.
                        PositionUtil.setCenter(hour, -totalWidth / 2f + 5f + hourCountWidth + hourWidth / 2f, 5f);
                    }
                }
            };
            // Waits 60 seconds, refreshes, and repeats while the balloon is acted on by its stage.
            this.addAction(Actions.forever(Actions.delay(60, Actions.run(action))));
            // Immediate first run so the text is filled in before the first 60-second delay ends.
            action.run();
        }
    }


}
