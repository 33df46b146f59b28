/*
 * Builds and handles the six-spin roulette button. init lays out an icon, a coin with the
 * multiple-spin cost and a spin label. While a roulette event is running it also adds an
 * event-points balloon, which a once-a-second check removes when the event ends. onClick ignores
 * clicks during an error or a running spin, opens the ruby shortage dialog when rubies fall short
 * of the multiple-spin cost, and otherwise asks for confirmation before calling the callback.
 * Created text objects and the balloon are released by dispose.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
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
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.limited.LimitedLotScene;

public class RouletteButtonSix extends CommonSmallButton {
    private final LimitedLotScene scene;
    private final LimitedLotScene.RouletteCallback callback;
    /**
     * Objects from init that dispose releases.
     */
    private final Array<Disposable> disposables = new Array<>();

    public RouletteButtonSix(RootStage rootStage, LimitedLotScene scene, LimitedLotScene.RouletteCallback callback) {
        super(rootStage);
        this.scene = scene;
        this.callback = callback;
        se = null;
    }

    @Override
    public void onClick() {
        // No dialog appears while the scene is in error or already spinning.
        if (!scene.isError() && !scene.isRouletteStarted()) {
            int cost = scene.model.getMultipleRouletteCost();
            if (rootStage.gameData.coreData.ruby < cost) {
                // The shortage passed is cost minus current rubies, which is always positive here
                // because this branch only runs when rubies are below cost.
                new ShortRubyDialog(rootStage, scene.farmScene, cost - rootStage.gameData.coreData.ruby).showScene(scene);
                return;
            }
            String coreText = LocalizeHolder.INSTANCE.getText("roulette_text4", "");
            final String subText = "";
            // The player's OK in this dialog is the only path to the callback.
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
        AtlasImage star = new AtlasImage(atlas.findRegion("common_icon_base6")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(star);
        PositionUtil.setCenter(star, 0, 0);
        star.setScale(0.7f);

        TextureAtlas atlas2 = rootStage.assetManager.get("image/common.txt");
        AtlasImage coin = new AtlasImage(atlas2.findRegion("common_icon_money2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 1, -1);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(coin);
        coin.setScale(0.35f);

        BitmapTextObject priceText = new BitmapTextObject(rootStage, 128, 32);
        disposables.add(priceText);
        priceText.setFont(2);
        // The displayed price is the same multiple-spin cost that onClick checks against the ruby
        // balance; the first entry of the returned array is the text width used for centring.
        float w = priceText.setText(Integer.toString(scene.model.getMultipleRouletteCost()), 28, 4, Color.BLACK, -1)[0];
        imageGroup.addActor(priceText);

        // The price is never scaled here, so its raw width goes into the row total; coin, 4-unit
        // gap and price are centred together on x = 0 at y = -15.
        float totalWidth = coin.getWidth() * coin.getScaleX() + 4 + w;
        float curX = -totalWidth / 2f;
        PositionUtil.setCenter(coin, curX + coin.getWidth() * coin.getScaleX() / 2, -15);
        curX += coin.getWidth() * coin.getScaleX() + 4;
        PositionUtil.setCenter(priceText, curX + priceText.getWidth() * priceText.getScaleX() / 2, -15);

        TextObject repeatRoulette = new TextObject(rootStage, 256, 32);
        disposables.add(repeatRoulette);
        repeatRoulette.setFont(1);
        repeatRoulette.setText(LocalizeHolder.INSTANCE.getText("w_spin", 6), 26, 0, Color.BLACK, -1);
        imageGroup.addActor(repeatRoulette);
        PositionUtil.setCenter(repeatRoulette, 0, 15);

        RouletteManager.EventType eventType = RouletteManager.getCurrentEvent(rootStage.gameData);
        if (eventType != RouletteManager.EventType.None) {
            // Shows the points earned by a multiple spin; it stays visible for the whole event
            // because no other balloon alternates with it.
            final EventBalloon ballon = new EventBalloon(rootStage, eventType.getEventPointsByRunningMultile(), true);
            ballon.setTouchable(Touchable.disabled);
            disposables.add(ballon);
            this.addActor(ballon);
            ballon.setScale(0.9f);
            PositionUtil.setAnchor(ballon, Align.bottom, 80, 65);

            ballon.setInnerScale(0.9f);
            // Breathes between 0.99 and 0.9 scale, half a second each way, starting from the
            // balloon's base scale of 0.9.
            ballon.updateStretchAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(0.99f, 0.99f, 0.5f, Interpolation.pow2),
                    Actions.scaleTo(0.9f, 0.9f, 0.5f, Interpolation.pow2)
            )));

            // drop the event balloon once the event is over
            final RepeatAction eventColletcChecker = Actions.forever(null);
            // The repeat is created empty so the runnable can refer to it; every second it checks
            // the event and, once none is running, removes the balloon and then itself.
            eventColletcChecker.setAction(Actions.delay(1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    RouletteManager.EventType eventType = RouletteManager.getCurrentEvent(rootStage.gameData);
                    if (eventType == RouletteManager.EventType.None) {
                        ballon.remove();
                        RouletteButtonSix.this.removeAction(eventColletcChecker);
                    }
                }
            })));
            this.addAction(eventColletcChecker);


        }
    }


    @Override
    public void dispose() {
        // Releases each object collected in init.
        for (Disposable d : disposables) {
            d.dispose();
        }
    }
}
