/*
 * Builds and handles the roulette button that pays with roulette tickets instead of rubies. init
 * lays out an icon, a ticket icon with the ticket cost and a one-spin label. onClick compares the
 * player's roulette ticket count with the roulette's ticket cost and opens the ticket shortage
 * dialog when the player is short. Otherwise it shows a RouletteConfirmDialog extended with a
 * title, an extra note line and a raised OK button, and that dialog's OK calls the callback given
 * at construction.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortTicketDialog;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.limited.LimitedLotScene;

public class RouletteButtonTicket extends CommonSmallButton {
    private final LimitedLotScene scene;
    private final LimitedLotScene.RouletteCallback callback;
    private final Array<Disposable> disposables = new Array<>();

    public RouletteButtonTicket(RootStage rootStage, LimitedLotScene scene, LimitedLotScene.RouletteCallback callback) {
        super(rootStage);
        this.scene = scene;
        this.callback = callback;
        se = null;
    }

    @Override
    public void onClick() {
        if (!scene.isError() && !scene.isRouletteStarted()) {
            // Ticket balance and ticket cost are read fresh on each click, so changes since init
            // are taken into account.
            final int ticket = UserDataManager.getTicket(rootStage.gameData, TicketType.roulette);
            int cost = scene.model.getRoulette().ticket;
            if (ticket < cost) {
                // The shortage passed is the missing ticket count, e.g. cost 1 with 0 tickets asks
                // for 1.
                new ShortTicketDialog(rootStage, TicketType.roulette, cost - ticket).showScene(scene);
                return;
            }
            final String title = LocalizeHolder.INSTANCE.getText("roulette_text13");
            String message = LocalizeHolder.INSTANCE.getText("roulette_text3");
            new RouletteConfirmDialog(rootStage, title, message, new LimitedLotScene.RouletteCallback() {
                @Override
                public void onClick() {
                    callback.onClick();
                }
            }) {
                @Override
                public void init(Group content) {
                    super.init(content);
                    // Lifts the OK button 60 units above the window bottom, leaving room for the
                    // extra note line added in showContent.
                    PositionUtil.setAnchor(okButton, Align.bottom, 0, 60);
                }

                @Override
                protected void showContent(String message) {
                    // The base message is laid out first; the note is then placed 25 below the
                    // window centre, under the message anchored 40 above it.
                    super.showContent(message);
                    TextObject t = new TextObject(rootStage, 512, 64);
                    // Registered with the dialog's own disposables so it is released along with
                    // the rest of the dialog's content.
                    autoDisposables.add(t);
                    t.setFont(1);
                    t.setText(LocalizeHolder.INSTANCE.getText("roulette_text15"), 20, 0, 490);
                    t.setColor(new Color(0xc0274400));
                    window.addActor(t);
                    PositionUtil.setAnchor(t, Align.center, 0, -25);
                    // Fades in over 0.3 seconds, like the main message.
                    t.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                }
            }.showScene(scene);
        }
    }

    @Override
    public void init() {
        super.init();

        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        AtlasImage star = new AtlasImage(atlas.findRegion("common_icon_base9")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(star);
        PositionUtil.setCenter(star, 0, 0);
        star.setScale(0.7f);

        AtlasImage coin = new AtlasImage(atlas.findRegion("common_icon_ticket")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 1.5f, -1.5f);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(coin);
        coin.setScale(0.25f);

        BitmapTextObject priceText = new BitmapTextObject(rootStage, 128, 32);
        // The first entry of the returned array is the price text width, used for the row below.
        float w = priceText.setText(Integer.toString(scene.model.getRoulette().ticket), 28, 4, -1)[0];
        priceText.setColor(Color.BLACK);
        imageGroup.addActor(priceText);
        PositionUtil.setCenter(priceText, 60, 14);

        float totalWidth = coin.getWidth() * coin.getScaleX() + 4 + w;
        float curX = -totalWidth / 2f;
        // Coin and price form one row centred on x = 0 and shifted 5 to the left at y = -15; this
        // replaces the earlier placement of the price.
        PositionUtil.setCenter(coin, curX + coin.getWidth() * coin.getScaleX() / 2 - 5, -15);
        curX += coin.getWidth() * coin.getScaleX() + 4;
        PositionUtil.setCenter(priceText, curX + priceText.getWidth() * priceText.getScaleX() / 2 - 5, -15);

        TextObject repeatRoulette = new TextObject(rootStage, 128, 32);
        disposables.add(repeatRoulette);
        repeatRoulette.setFont(1);
        repeatRoulette.setText(LocalizeHolder.INSTANCE.getText("w_spin", 1), 26, 0, -1);
        repeatRoulette.setColor(Color.BLACK);
        imageGroup.addActor(repeatRoulette);
        PositionUtil.setCenter(repeatRoulette, 0, 14);

    }

    @Override
    public void dispose() {
        // Releases each object added to disposables.
        for (Disposable d : disposables) {
            d.dispose();
        }
    }


}
