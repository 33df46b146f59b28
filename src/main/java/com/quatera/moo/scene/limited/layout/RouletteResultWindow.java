/*
 * Builds the roulette result popup for the limited lot scene and handles its closing. init loads
 * the roulette atlas and assembles the parts: a shadowed common frame, a deco panel with one
 * result card for a single spin or two rows of three for a multiple spin, a localized caption and
 * a close button. Every card reads its deco by index from the parent's model. close clears the
 * parent's block layer and then either returns to the tutorial or awards event points. In the
 * second case it re-syncs the model's roulette with the session list, and it always removes the
 * popup.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.layout.Star;
import com.quatera.moo.scene.limited.LimitedLotScene;
import com.quatera.moo.scene.limited.LimitedScene;
import com.quatera.moo.scene.limited.model.LimitedModelInterface;

public class RouletteResultWindow extends AbstractComponent {

    /**
     * SINGLE_TICKET is laid out like SINGLE_RUBY. On close it still receives event points but
     * shows no point effect.
     */
    public enum ROULETTE_TYPE {
        SINGLE_RUBY, SINGLE_TICKET, MULTIPLE
    }

    /**
     * Scale for each card's base image. The card group is sized to the base size times this same
     * factor, so the base exactly fills its card.
     */
    final private float BASE = 1.1666666f;

    final private Group window = new Group();
    final private RootStage rootStage;
    final private LimitedLotScene parent;
    final private ROULETTE_TYPE type;
    final private RouletteManager.EventType currentEvent;
    final private LimitedModelInterface model;
    private TextureAtlas rouletteAtlas;

    /**
     * The caption is created in the constructor rather than in init, so dispose can release it
     * whenever it is called.
     */
    final private TextObject to;

    /**
     * Only copies the stage and model from the parent; no actors exist until init runs.
     */
    public RouletteResultWindow(LimitedLotScene parent, ROULETTE_TYPE type, RouletteManager.EventType currentEvent) {
        rootStage = parent.rootStage;
        this.parent = parent;
        this.type = type;
        this.currentEvent = currentEvent;
        model = parent.model;
        to = new TextObject(this.rootStage, 512, 64);
    }

    @Override
    public void init() {
        final TextureAtlas ta = rootStage.assetManager.get(TextureAtlasConstants.COMMON_POP, TextureAtlas.class);
        final TextureAtlas.AtlasRegion region = ta.findRegion("common_pop");
        final AtlasImage bg = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // 影
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10, -10);
                super.draw(batch, parentAlpha);
            }
        };

        // Divides out the atlas' COMMON_POP_SCALE and then shrinks to 95%. The window takes the
        // scaled size so that children can be centered and anchored against it.
        bg.setScale(bg.getScaleX() * 0.95f / TextureAtlasConstants.COMMON_POP_SCALE);
        window.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());

        addActor(window);
        // Centers the window in this component, 26 px below the middle.
        PositionUtil.setCenter(window, 0, -26);

        window.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);

        // Blocks until every queued asset is loaded, because AssetManager.get throws if the
        // ROULETTE atlas is not loaded yet.
        rootStage.assetManager.finishLoading();
        rouletteAtlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);

        // The deco panel takes the scaled size of its background. Result cards go in before the
        // panel is centered in the window.
        Group deco = new Group();
        final AtlasImage popupBg = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_bg"));
        popupBg.setScale(0.75833327f);
        deco.setSize(popupBg.getWidth() * popupBg.getScaleX(), popupBg.getHeight() * popupBg.getScaleY());
        deco.addActor(popupBg);
        PositionUtil.setCenter(popupBg, 0, 0);
        setResultContent(deco);
        window.addActor(deco);
        PositionUtil.setCenter(deco, 0, 0);

        to.setFont(1);
        String resultText;
        // Single spins name the first deco through roulette_text34. MULTIPLE uses roulette_text29
        // with an empty argument.
        switch (type) {
            case SINGLE_TICKET:
            case SINGLE_RUBY: {
                // Needs at least one deco in the model, because first() fails on an empty array.
                final Shop shop = model.getRouletteDecos().first();
                final String itemName = shop.getName(rootStage.gameData.sessionData.lang);
                resultText = LocalizeHolder.INSTANCE.getText("roulette_text34", itemName);
            }
            break;
            default: {
                resultText = LocalizeHolder.INSTANCE.getText("roulette_text29", "");
            }
        }

        to.setText(resultText, 22, 0, Color.BLACK, -1);

        window.addActor(to);
        // Keeps the caption at the bottom of the window, 20 px above the edge.
        PositionUtil.setAnchor(to, Align.bottom, 0, 20);

        // 閉じるボタン
        final CloseButton closeBtn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                RouletteResultWindow.this.close();
            }
        };

        closeBtn.setScale(closeBtn.getScaleX() * 0.79f);
        window.addActor(closeBtn);
        // Pins the close button to the window's top-right corner with a 5 px offset.
        PositionUtil.setAnchor(closeBtn, Align.topRight, 5, 5);

        // In the tutorial, an untouchable empty group scaled 1.5 and turned 180° is placed on the
        // close button as the arrow's target. The story arrow is then centered 100 px above it and
        // hidden, and appears only after a 2.5 s delay.
        if (LimitedScene.isLimitedTutorial(rootStage)) {
            Group arrowBase = new Group();
            arrowBase.setTouchable(Touchable.disabled);
            arrowBase.setSize(closeBtn.getWidth() * closeBtn.getScaleX(), closeBtn.getHeight() * closeBtn.getScaleY());
            closeBtn.addActor(arrowBase);
            arrowBase.setScale(1.5f);
            PositionUtil.setCenter(arrowBase, 0, 0);
            arrowBase.setRotation(180);
            parent.farmScene.storyManager.addArrow(arrowBase);
            PositionUtil.setCenter(parent.farmScene.storyManager.currentArrow, 0, 100);
            parent.farmScene.storyManager.currentArrow.setVisible(false);
            //2.5秒のディレイ
            parent.farmScene.storyManager.currentArrow.addAction(Actions.delay(2.5f, Actions.visible(true)));
        }

        // Must run last, because it reads the window's final height.
        adjustScaleToGameHeight();
    }

    private void adjustScaleToGameHeight() {
        // Leaves 71.5 px of margin. For example, if GAME_HEIGHT were 640 the room would be 568.5,
        // and a 600 px window would shrink to 0.9475 about its center and drop 10 px. A window
        // that already fits is left unscaled.
        final float availableHeight = RootStage.GAME_HEIGHT - (500 - 428.5f);
        if (window.getHeight() > availableHeight) {
            final float scale = availableHeight / window.getHeight();
            window.setScale(scale);
            window.setOrigin(Align.center);
            window.moveBy(0, -10);
        }
    }

    private void close() {
        // The block layer is cleared first on both the tutorial and normal paths.
        parent.removeBlockLayer();
        if (!LimitedScene.isLimitedTutorial(rootStage)) {
            boolean removeFlag = true;
            showRankingPointEffect();
            // Looks for the current roulette's id in the session list, and the first match wins. A
            // match replaces the model's roulette with the fresh entry and refreshes the scene. No
            // match means the roulette has ended, so the scene closes.
            for (final Roulette roulette : rootStage.gameData.sessionData.rouletteList) {
                if (roulette.id.equals(model.getRoulette().id)) {
                    removeFlag = false;
                    parent.model.setRoulette(roulette);
                    break;
                }
            }
            if (removeFlag) {
                //現在のルーレットがもう一覧にない場合
                parent.closeScene();
            } else {
                //再更新する
                parent.refresh();
            }

        } else {
            // The tutorial path awards no points and leaves the model untouched.
            parent.showTutorialCloseButton();
        }

        // Removes the popup last, after the parent has been updated.
        remove();
    }

    private void showRankingPointEffect() {
        // Does nothing unless a ranking event is running or a receivable event point exists.
        if (RankingEventManager.getEventStatus(rootStage.gameData, System.currentTimeMillis())
                != RankingEventManager.RankingEventStatus.EVENT
                && !RouletteManager.hasReceivableGrokeEventPoint(rootStage.gameData)) {
            return;
        }
        if (type == null) {
            return;
        }
        // Points are received for any non-null type. Only MULTIPLE and SINGLE_RUBY then show the
        // effect, starting from their own run button.
        RouletteManager.receiveGrokeEventPoint(rootStage.gameData);
        if (type == ROULETTE_TYPE.MULTIPLE) {
            showRankingPointEffectFrom(parent.getMultipleRunButton(), currentEvent.getEventPointsByRunningMultile());
        } else if (type == ROULETTE_TYPE.SINGLE_RUBY) {
            showRankingPointEffectFrom(parent.getSingleRunButton(), currentEvent.getEventPointsByRunningSingle());
        }
    }

    /**
     * Does nothing if the parent has no such button. Otherwise it converts the button's center to
     * stage coordinates and truncates them to ints for the effect's start point.
     */
    private void showRankingPointEffectFrom(Actor button, int score) {
        if (button == null) {
            return;
        }

        final Vector2 pos = button.localToStageCoordinates( new Vector2(button.getWidth() / 2.0f, button.getHeight() / 2.0f));
        rootStage.effectLayer.showGetEventPoint( parent.farmScene, score, (int) pos.x, (int) pos.y, 0.1f);
    }

    private void setResultContent(final Group deco) {
        // A single spin shows card 0 at 0.65 scale with its rarity icon anchored 80 px above the
        // top. An empty icon key means no icon.
        if (type == ROULETTE_TYPE.SINGLE_RUBY || type == ROULETTE_TYPE.SINGLE_TICKET) {
            final Group resultItem1 = getResultItem(0);
            String rareStr = model.getRareIconImageKey(rootStage, model.getRouletteDecos().first());
            if (!rareStr.isEmpty()) {
                // アイコン表示
                final AtlasImage rareImage = getRareIcon(rareStr);

                resultItem1.addActor(rareImage);
                PositionUtil.setAnchor(rareImage, Align.top, 0, 80);
            }

            deco.addActor(resultItem1);
            resultItem1.setScale(0.65f);
            PositionUtil.setCenter(resultItem1, 0, 0);
        } else {

            // Multiple spins use cards 0–2 in the top row and 3–5 in the bottom row, so the model
            // needs at least six decos. Icons are enlarged 1.5× to offset the rows' 0.3 scale.
            final HorizontalGroup2 row1 = new HorizontalGroup2();
            row1.space(100);

            for (int i = 0; i < 3; i++) {
                final Group resultItem = getResultItem(i);
                String rareStr = model.getRareIconImageKey(rootStage, model.getRouletteDecos().get(i));
                if (!rareStr.isEmpty()) {
                    final AtlasImage rareImage = getRareIcon(rareStr);
                    rareImage.setScale(rareImage.getScaleX() * 1.5f);
                    resultItem.addActor(rareImage);
                    PositionUtil.setAnchor(rareImage, Align.top, 0, 80);
                }
                row1.addActor(resultItem);
            }
            // Each row gets its preferred size before it is scaled and anchored, because the
            // anchor uses that size.
            row1.setSize(row1.getPrefWidth(), row1.getPrefHeight());
            row1.setScale(0.3f);
            deco.addActor(row1);
            PositionUtil.setAnchor(row1, Align.top, 0, -25);


            final HorizontalGroup2 row2 = new HorizontalGroup2();
            row2.space(100);
            for (int i = 3; i < 6; i++) {
                final Group resultItem = getResultItem(i);
                String rareStr = model.getRareIconImageKey(rootStage, model.getRouletteDecos().get(i));
                if (!rareStr.isEmpty()) {
                    final AtlasImage rareImage = getRareIcon(rareStr);
                    rareImage.setScale(rareImage.getScaleX() * 1.5f);
                    resultItem.addActor(rareImage);
                    PositionUtil.setAnchor(rareImage, Align.top, 0, 80);
                }
                row2.addActor(resultItem);
            }
            row2.setSize(row2.getPrefWidth(), row2.getPrefHeight());
            row2.setScale(0.3f);
            deco.addActor(row2);
            PositionUtil.setAnchor(row2, Align.bottom, 0, 25);
        }
    }

    /**
     * Builds one card for deco i, stacked in draw order: shadowed base, sparkle effect, a 50%
     * black copy of the icon offset (5, −5) as its shadow, the icon, a "get" label and rarity
     * stars.
     */
    private Group getResultItem(int i) {
        final Group result = new Group();
        final AtlasImage base = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_base")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // 影
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };
        base.setScale(BASE);
        result.setSize(base.getWidth() * BASE, base.getHeight() * BASE);
        result.addActor(base);
        PositionUtil.setAnchor(base, Align.center, 0, 0);
        final KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
        kira.setScale(1.5f);
        result.addActor(kira);
        PositionUtil.setCenter(kira, 0, 0);

        final DecoImage iconImage = DecoImage.create(rootStage.assetManager, model.getRouletteDecos().get(i).id);
        final DecoImage shadowImage = DecoImage.create(rootStage.assetManager, model.getRouletteDecos().get(i).id);
        shadowImage.setColor(new Color(0, 0, 0, 0.5f));
        // Divides the size by the scale, so width × scale afterwards equals the old width. For
        // example, width 120 at scale 2 becomes width 60, which still draws 120 px.
        iconImage.setSize(iconImage.getWidth() / iconImage.getScaleX(), iconImage.getHeight() / iconImage.getScaleY());
        shadowImage.setSize(shadowImage.getWidth() / shadowImage.getScaleX(), shadowImage.getHeight() / shadowImage.getScaleY());
        // Width is fitted first. The height check runs on the scale that results, so a replacement
        // is always smaller and both sides end up inside the card. For example, on a 140 px card a
        // 200×100 icon gets 0.7 from width and then fits in height, while a 100×200 icon passes
        // the width check and gets 0.7 from height.
        if (result.getWidth() < iconImage.getWidth() * iconImage.getScaleX()) {
            final float scale = result.getWidth() / iconImage.getWidth();
            iconImage.setScale(scale);
            shadowImage.setScale(scale);
        }
        if (result.getHeight() < iconImage.getHeight() * iconImage.getScaleY()) {
            final float scale = result.getHeight() / iconImage.getHeight();
            iconImage.setScale(scale);
            shadowImage.setScale(scale);
        }

        result.addActor(shadowImage);
        PositionUtil.setCenter(shadowImage, 5, -5);

        result.addActor(iconImage);
        PositionUtil.setCenter(iconImage, 0, 0);

        // The label comes from the common atlas, not the roulette atlas.
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage label = new AtlasImage(commonAtlas.findRegion("firstcamp_pop_deco_get")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // 影
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };
        result.addActor(label);
        PositionUtil.setAnchor(label, Align.topLeft, 0, 0);

        final HorizontalGroup2 stars = new HorizontalGroup2();
        stars.space(20);
        final Star star1 = Star.largeYellow(rootStage);
        final Star star2 = Star.largeYellow(rootStage);
        final Star star3 = Star.largeYellow(rootStage);
        stars.addActor(star1);
        stars.addActor(star2);
        stars.addActor(star3);
        // The row is sized before stars are hidden, so hiding a star keeps the row's width and
        // anchor.
        stars.setSize(stars.getPrefWidth(), stars.getPrefHeight());

        // Rare 3 shows three stars and rare 2 shows two. Any other value, including 0 or 4, shows
        // one.
        final int rare = model.getRouletteDecos().get(i).rare;
        if (rare != 3) {
            star3.setVisible(false);
        }
        if (rare != 2 && rare != 3) {
            star2.setVisible(false);
        }

        result.addActor(stars);
        PositionUtil.setAnchor(stars, Align.bottom, 0, -30);

        return result;
    }


    /**
     * The region key comes from the model's rarity lookup. The icon gets the same 5 px drop shadow
     * as the cards.
     */
    private AtlasImage getRareIcon(String rareStr) {
        // アイコン表示
        return new AtlasImage(rouletteAtlas.findRegion(rareStr)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // 影
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };
    }

    @Override
    public void dispose() {
        // Only the caption needs explicit release here.
        to.dispose();
    }

}
