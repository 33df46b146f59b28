/*
 * Builds and handles the single-spin roulette button shown while the first-spin discount applies.
 * init lays out an icon, a coin with the discounted price, a spin label and a pulsing balloon with
 * the discount percentage. While a roulette event is running, it also adds an event-points balloon
 * that takes turns with the discount balloon until a once-a-second check sees the event end.
 * onClick checks the scene state and ruby balance, then opens a RouletteConfirmDialog whose OK
 * passes through to the callback given at construction. Text objects and the event balloon are
 * collected in disposables and released together by dispose.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.EventBalloon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.limited.LimitedLotScene;

public class RouletteButtonSingleFirst extends CommonSmallButton {
    private final LimitedLotScene scene;
    private final LimitedLotScene.RouletteCallback callback;
    /**
     * Kept as a field because the timed runnables set up in init show and hide it long after init
     * has returned.
     */
    private Group firstDiscountBalloon;
    /**
     * Objects created in init that need releasing; dispose walks this list.
     */
    private final Array<Disposable> disposables = new Array<>();

    public RouletteButtonSingleFirst(RootStage rootStage, LimitedLotScene scene, LimitedLotScene.RouletteCallback callback) {
        super(rootStage);
        this.scene = scene;
        this.callback = callback;
        se = null;
    }

    @Override
    public void onClick() {
        // Clicks are ignored while the scene reports an error or a spin is already under way.
        if (!scene.isError() && !scene.isRouletteStarted()) {
            int cost = scene.model.getSingleRouletteCost();
            if (rootStage.gameData.coreData.ruby < cost) {
                // Opens the ruby shortage dialog with the missing amount and stops before any
                // confirmation, e.g. cost 50 with 30 rubies asks for 20.
                new ShortRubyDialog(rootStage, scene.farmScene, cost - rootStage.gameData.coreData.ruby).showScene(scene);
                return;
            }
            String coreText = LocalizeHolder.INSTANCE.getText("roulette_text3", "");
            final String subText = "";
            // The callback is only reached from the dialog's OK, so nothing spins until the player
            // confirms.
            new RouletteConfirmDialog(rootStage, subText, coreText, new LimitedLotScene.RouletteCallback() {
                @Override
                public void onClick() {
                    callback.onClick();
                }
            }).showScene(scene);
        }
    }

    @Override
    public void init() {
        super.init();

        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        AtlasImage star = new AtlasImage(atlas.findRegion("common_icon_base7")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(star);
        PositionUtil.setCenter(star, 0, 2);

        int price = scene.model.getUnit();
        int discountedPrice = scene.model.getFirstUnit();
        AtlasImage coin = new AtlasImage(atlas.findRegion("common_icon_money2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 1, -1);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(coin);
        coin.setScale(0.35f);

        BitmapTextObject priceText = new BitmapTextObject(rootStage, 256, 32);
        disposables.add(priceText);
        priceText.setFont(1);
        // The first entry of the returned array is used as the drawn text width, which drives the
        // shrink and the centring below.
        float w = priceText.setText(Integer.toString(discountedPrice), 28, 4, Color.BLACK, -1)[0];

        final float maxBgW = this.getWidth();
        // Shrinks the price when it would span more than 60% of the button width, e.g. width 200
        // and text width 150 give 120 / 150 = 0.8; narrower text keeps scale 1.
        float prevRatio = maxBgW * 0.6f / w;
        if (prevRatio < 1) priceText.setScale(prevRatio);

        imageGroup.addActor(priceText);

        // Coin, a 4-unit gap and the scaled price are laid out as one row centred on x = 0 at y =
        // -15; curX starts at the row's left edge and then advances past the coin and gap.
        float totalWidth = coin.getWidth() * coin.getScaleX() + 4 + w * priceText.getScaleX();
        float curX = -totalWidth / 2f;
        PositionUtil.setCenter(coin, curX + coin.getWidth() * coin.getScaleX() / 2, -15);
        curX += coin.getWidth() * coin.getScaleX() + 4;
        PositionUtil.setCenter(priceText, curX + priceText.getWidth() * priceText.getScaleX() / 2, -15);

        TextObject singleRoulette = new TextObject(rootStage, 256, 32);
        disposables.add(singleRoulette);
        singleRoulette.setFont(1);
        singleRoulette.setText(LocalizeHolder.INSTANCE.getText("w_spin", 1), 26, 0, Color.BLACK, -1);
        imageGroup.addActor(singleRoulette);
        PositionUtil.setCenter(singleRoulette, 0, 15);

        firstDiscountBalloon = new Group();
        firstDiscountBalloon.setTouchable(Touchable.disabled);
        this.addActor(firstDiscountBalloon);

        AtlasImage bg1 = new AtlasImage(atlas.findRegion("common_window_info"));
        firstDiscountBalloon.addActor(bg1);
        bg1.setScale(0.35f);

        // The group takes the scaled background's size so the bottom anchor below places the
        // balloon by its visible size.
        firstDiscountBalloon.setSize(bg1.getWidth() * bg1.getScaleX(), bg1.getHeight() * bg1.getScaleY());
        PositionUtil.setCenter(bg1, 0, 0);

        TextObject discountText = new TextObject(rootStage, 256, 64);
        disposables.add(discountText);
        firstDiscountBalloon.addActor(discountText);
        discountText.setFont(1);
        discountText.setColor(Color.BLACK);
        // The percentage off is rounded from the two prices, e.g. price 100 and first price 80
        // give round((1 - 0.8) * 100) = 20; Thai and Traditional Chinese text is set at size 14
        // instead of 22.
        discountText.setText(LocalizeHolder.INSTANCE.getText("roulette_text5", Math.round((1f - ((float) discountedPrice / (float) price)) * 100)),
                rootStage.gameData.sessionData.lang == Lang.TH || rootStage.gameData.sessionData.lang == Lang.ZH_TW ? 14 : 22,
                0, -1);
        PositionUtil.setCenter(discountText, 0, 10);

        PositionUtil.setAnchor(firstDiscountBalloon, Align.bottom, 50, 55);
        // Pulses endlessly between 1.1 and 1.0 scale, half a second each way.
        firstDiscountBalloon.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(1.1f, 1.1f, 0.5f, Interpolation.pow2),
                Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.pow2)
        )));

        RouletteManager.EventType eventType = RouletteManager.getCurrentEvent(rootStage.gameData);
        if (eventType != RouletteManager.EventType.None) {
            // Shows the event points a single spin earns; it is in disposables, so it is disposed
            // even after being removed from the button.
            EventBalloon balloon = new EventBalloon(rootStage, eventType.getEventPointsByRunningSingle(), true);
            balloon.setTouchable(Touchable.disabled);
            disposables.add(balloon);
            this.addActor(balloon);
            balloon.setScale(0.9f);
            PositionUtil.setAnchor(balloon, Align.bottom, 80, 65);
            balloon.updateStretchAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(0.99f, 0.99f, 0.5f, Interpolation.pow2),
                    Actions.scaleTo(0.9f, 0.9f, 0.5f, Interpolation.pow2)
            )));
            // alternate between the event balloon and the discount balloon
            balloon.addAction(Actions.forever(Actions.delay(3.05f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Every 3.05 seconds exactly one of the two balloons is shown, flipping from
                    // whichever one is currently visible.
                    final boolean visible = !balloon.isVisible();
                    balloon.setVisible(visible);
                    firstDiscountBalloon.setVisible(!visible);
                }
            }))));
            // Starting state for the toggle: the discount balloon is shown and the event balloon
            // hidden, so the first flip brings the event balloon in.
            firstDiscountBalloon.setVisible(true);
            balloon.setVisible(false);

            // drop the event balloon once the event is over
            final RepeatAction eventColletcChecker = Actions.forever(null);
            // The repeat is created empty first so this runnable can refer to it and remove
            // itself; the event check then runs about once a second.
            eventColletcChecker.setAction(Actions.delay(1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    RouletteManager.EventType eventType = RouletteManager.getCurrentEvent(rootStage.gameData);
                    if (eventType == RouletteManager.EventType.None) {
                        // Once the event ends the discount balloon is forced visible, because the
                        // toggle may have left it hidden; removing the event balloon also stops
                        // its toggle action.
                        firstDiscountBalloon.setVisible(true);
                        balloon.remove();
                        RouletteButtonSingleFirst.this.removeAction(eventColletcChecker);
                    }
                }
            })));
            // Attached to the button rather than the balloon, so it outlives the removed balloon
            // and has to remove itself as done above.
            this.addAction(eventColletcChecker);

        }

    }


    @Override
    public void dispose() {
        // Releases each object collected during init, in the order they were added.
        for (Disposable d : disposables) {
            d.dispose();
        }
    }
}
