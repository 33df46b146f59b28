/*
 * Positions a scaled speech bubble above a tap point and fills it with an item's name, production
 * time, facility and one InfomationItem row per ingredient. init builds the fixed text objects and
 * images once, and it must run before show. Each show clears the previous contents through
 * clearInfomation and then refills them. The bubble's left edge is clamped to the game width, and
 * the clamped distance is passed to the bubble as its pointer offset so that the pointer still
 * aims at the tap.
 */
package com.quatera.moo.scene.warehouse.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BubbleObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.WarehouseManager;

/**
 * Full-screen layer holding one speech bubble. show refills it for an item and close hides it.
 * Ingredient rows are released when the bubble is refilled; the rest are released in dispose.
 */
public class ItemInfomationBaloon extends AbstractComponent {
    private static final float TEXT_SIZE = 16;

    private final Array<Disposable> disposables = new Array<>();

    private final RootStage rootStage;

    private TextureAtlas productAtlas;
    private TextureAtlas itemAtlas;

    private float baloonScale = 1;
    BubbleObject bubble;
    HorizontalGroup items;
    TextObject name;
    TextObject factory;
    TextObject watingTime;

    public ItemInfomationBaloon(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        productAtlas = rootStage.assetManager.get("image/product_1.txt");
        itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        // The layer covers the whole game area; disabling touch on it and on its children keeps
        // the layer from catching touches meant for what lies beneath.
        setTouchable(Touchable.disabled);

        bubble = new BubbleObject(rootStage);
        addActor(bubble);
        bubble.setSize(535, 115);

        name = makeTextObject(512, 64);
        bubble.addActor(name);
        PositionUtil.setAnchor(name, Align.top, 0, 10);

        // The same frame region is placed four times, as two rows on the left and two on the
        // right, behind the time and facility texts.
        TextureAtlas.AtlasRegion ar = productAtlas.findRegion("product_window_infomation3");
        AtlasImage image1 = new AtlasImage(ar);
        image1.setScale(0.605f);
        bubble.addActor(image1);
        PositionUtil.setAnchor(image1, Align.left, 20, 27);

        AtlasImage image2 = new AtlasImage(ar);
        image2.setScale(0.605f);
        bubble.addActor(image2);
        PositionUtil.setAnchor(image2, Align.right, -20, 27);

        AtlasImage image11 = new AtlasImage(ar);
        image11.setScale(0.605f);
        bubble.addActor(image11);
        PositionUtil.setAnchor(image11, Align.left, 20, 0);

        AtlasImage image21 = new AtlasImage(ar);
        image21.setScale(0.605f);
        bubble.addActor(image21);
        PositionUtil.setAnchor(image21, Align.right, -20, 0);

        watingTime = makeTextObject(512, 64);
        bubble.addActor(watingTime);
        PositionUtil.setAnchor(watingTime, Align.left, 18, 10);

        factory = makeTextObject(512, 64);
        bubble.addActor(factory);
        PositionUtil.setAnchor(factory, Align.right, -18, 10);

        items = new HorizontalGroup();
        items.space(10);
        bubble.addActor(items);
        PositionUtil.setAnchor(items, Align.bottom, 0, 15);
    }

    /**
     * 吹き出しの表示。
     *
     * @param stageX タップの位置を吹き出しの原点にするためのX座標
     * @param stageY タップの位置を吹き出しの原点にするためのY座標
     * @param data アイテムデータ
     */
    public void show(float stageX, float stageY, Item data) {
        // When the ingredient id and count arrays differ in length, show returns before playing
        // the sound, so nothing is shown or changed.
        if (data.ingredient_id.length != data.ingredient_number.length) return;

        rootStage.seManager.play("se/ok_mes.wav");

        Vector2 tapPosition = new Vector2(stageX, stageY);
        stageToLocalCoordinates(tapPosition);

        float offsetX = 30 * baloonScale;
        float offsetY = 5 * baloonScale;
        float bubbleWidth = bubble.getWidth() * baloonScale;
        float bubbleHeight = bubble.getHeight() * baloonScale;
        // The bubble is centred on the tap and shifted right by offsetX. For example, at scale 1
        // the width is 535, so a tap at x = 100 gives 100 - 267.5 + 30 = -137.5; this is clamped
        // to 0 and the pointer offset becomes -137.5.
        float positionX = tapPosition.x - bubbleWidth / 2 + offsetX;
        float pointerPosition = 0;

        if (positionX < 0) {
            pointerPosition = (positionX / baloonScale);
            positionX = 0;
        }
        // The right clamp also stores the clamped distance, divided by the scale: tap.x +
        // bubbleWidth / 2 + offsetX - GAME_WIDTH. If the bubble is wider than the game, this
        // branch runs after the left clamp and overrides it.
        if (RootStage.GAME_WIDTH - bubbleWidth < positionX) {
            pointerPosition = (tapPosition.x - (RootStage.GAME_WIDTH - bubbleWidth / 2) + offsetX);
            pointerPosition /= baloonScale;
            positionX = RootStage.GAME_WIDTH - bubbleWidth;
        }
        bubble.setPointerPosition(pointerPosition);
        // The bubble's bottom is placed bubbleHeight + offsetY above the tap. Because the origin
        // is bottom-left, scaling then grows the bubble from that point.
        bubble.setPosition(positionX, tapPosition.y + bubbleHeight + offsetY);
        bubble.setOrigin(Align.bottomLeft);
        bubble.setScale(baloonScale);

        clearInfomation();
        Lang lang = rootStage.gameData.sessionData.lang;

        name.setText(data.getName(lang), TEXT_SIZE, 0, Color.BLACK, -1);
        // The layer is made visible before the function_id check, so an item with function_id 0
        // shows only its name.
        this.setVisible(true);

        if (data.function_id != 0) {
            watingTime.setText(convertDateStringFromMillis(rootStage, data.required_sec * 1000),
                TEXT_SIZE, Align.bottom, Color.BLACK, -1);

            String factoryName = FunctionDecoHolder.INSTANCE
                .findById(data.function_id).getName(lang);
            String text = LocalizeHolder.INSTANCE.getText("w_facirity") + " : " + factoryName;
            factory.setText(text, TEXT_SIZE, Align.left, Color.BLACK, -1);

            for (int i = 0; i < data.ingredient_id.length; i++) {
                final int id = data.ingredient_id[i];
                // An ingredient whose id equals the item's own id is skipped and gets no row.
                if (data.id != id) {
                    int nOwn = WarehouseManager.getWarehouse(rootStage.gameData, id);
                    int nRequire = data.ingredient_number[i];
                    final InfomationItem item = new InfomationItem(
                        rootStage, ItemHolder.INSTANCE.findById(id), nOwn, nRequire);
                    items.addActor(item);
                    // Each row is tracked so that the next clearInfomation or dispose can release
                    // it.
                    disposables.add(item);
                }
            }
            items.setOrigin(Align.center);
            items.setScale(0.9f);
            // The group is given its preferred size from the new rows, so the anchor below places
            // it by its real extent.
            items.setSize(items.getPrefWidth(), items.getPrefHeight());
            // Re-added because clearInfomation detached it from bubble.
            bubble.addActor(items);
            PositionUtil.setAnchor(items, Align.bottom, 0, 13);
        }
    }

    public void setBaloonScale(float scale) {
        // The new scale takes effect only on the next show.
        baloonScale = scale;
    }

    public void close() {
        // close only hides the layer; the ingredient rows stay alive until the next show or
        // dispose.
        this.setVisible(false);
    }

    private void clearInfomation() {
        name.setText("", TEXT_SIZE, 0, Color.BLACK, -1);
        watingTime.setText("", TEXT_SIZE, Align.bottom, Color.BLACK, -1);
        factory.setText("", TEXT_SIZE, Align.left, Color.BLACK, -1);
        // Removed children are disposed here and dropped from disposables.
        for (Actor child : items.getChildren()) {
            if (child instanceof Disposable) {
                disposables.removeValue((Disposable) child, true);
                ((Disposable) child).dispose();
            }
        }
        // This detaches the group from the bubble, and show re-adds it only when function_id is
        // non-zero.
        items.remove();
        items.clearChildren();
    }

    @Override
    public void dispose() {
        // This releases the text objects from init and the rows left from the last show.
        for (Disposable s : disposables) {
            s.dispose();
        }
    }

    private TextObject makeTextObject(int w, int h) {
        TextObject to = new TextObject(rootStage, w, h);
        to.setFont(1);
        disposables.add(to);
        return to;
    }

    /**
     * The string is built from days, hours, minutes and seconds, and each unit that is zero is
     * left out. For example, 90061000 ms is 90061 s = 86400 + 3600 + 60 + 1, which gives 1 of each
     * unit, while 3600000 ms gives only the hour part.
     */
    private static String convertDateStringFromMillis(RootStage rootStage, long millis) {
        final StringBuilder ret = new StringBuilder();
        final LocalizeHolder util = LocalizeHolder.INSTANCE;

        // A zero or negative duration gives an empty string.
        if (millis <= 0) {
            return ret.toString();
        }

        int day = (int) (millis / 1000 / 60 / 60 / 24);
        if (day > 0) {
            ret.append(String.valueOf(day));
            ret.append(util.getText("w_day"));
        }
        int hours = (int) ((millis / 1000 / 60 / 60) % 24);
        if (hours > 0) {
            ret.append(String.valueOf(hours));
            ret.append(util.getText("w_hr"));
        }
        int minutes = (int) ((millis / 1000 / 60) % 60);
        if (minutes > 0) {
            ret.append(String.valueOf(minutes));
            ret.append(util.getText("w_min"));
        }
        int second = (int) ((millis / 1000) % 60);
        if (second > 0) {
            ret.append(String.valueOf(second));
            ret.append(util.getText("w_sec"));
        }
        return ret.toString();
    }
}
