/*
 * Shows home decorations as horizontal full-screen pages, one per model, each holding a detail
 * card for its decoration. The constructor requests the preview atlas, which dispose releases.
 * init puts one empty screen-sized wrapper per model in a horizontal scroll pane, jumps to the
 * starting page and fills only that page through setupWindow. setupWindow waits for pending asset
 * loads and then builds the card (framed base, ribbon title, decoration image, rarity icon, close
 * button) into the wrapper at the given index. toRight and toLeft move the shared position by one
 * page, clear the wrapper two pages away, build the page beyond the new one and scroll by one
 * screen width.
 */
package com.quatera.moo.scene.collection.component.home;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;

public class HomeDecoWindow extends SceneObject {

    /**
     * Page order: model i belongs to wrapper i and to scroll offset i * GAME_WIDTH.
     */
    private final Array<? extends HomeDecoItemModel> models;

    /**
     * Index of the page scrolled to; init, toRight and toLeft keep it in step with the scroll
     * offset.
     */
    private int position;

    private ScrollPaneH scroll;

    private ArrowButton leftArrow;

    private ArrowButton rightArrow;

    /**
     * One screen-sized group per model, filled by setupWindow and emptied by the paging methods.
     */
    private final Array<Group> wrappers = new Array<Group>();

    public HomeDecoWindow(final RootStage rootStage, final Array<? extends HomeDecoItemModel> models, final int position) {
        super(rootStage);
        this.models = models;
        this.position = position;
        // Only queued here; setupWindow calls finishLoading before it builds anything from the
        // asset manager.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DECO_PREVIEW);
    }

    @Override
    protected void init(final Group parent) {
        final HorizontalGroup2 decoWindowGroups = new HorizontalGroup2();
        for (final HomeDecoItemModel model : models) {
            final Group wrapper = new Group();
            wrapper.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
            decoWindowGroups.addActor(wrapper);
            wrappers.add(wrapper);
        }
        // Sizing to the preferred size makes the content as wide as the wrappers side by side,
        // which the page offsets rely on.
        decoWindowGroups.setSize(decoWindowGroups.getPrefWidth(), decoWindowGroups.getPrefHeight());
        scroll = new ScrollPaneH(rootStage, decoWindowGroups);
        scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        scroll.setFlickScroll(false);
        parent.addActor(scroll);
        PositionUtil.setCenter(scroll, 0, 0);

        // layout() gives the pane its content size before the offset is set; e.g. position 2 gives
        // scrollX = 2 * GAME_WIDTH, the left edge of the third wrapper, and updateVisualScroll
        // shows that offset at once.
        scroll.layout();
        scroll.setScrollX(RootStage.GAME_WIDTH * position);
        scroll.updateVisualScroll();

        // Only the starting page is built here; the other wrappers stay empty.
        setupWindow(position);
    }

    /**
     * Builds the card for models[position] into its wrapper; an index outside 0..size-1 returns
     * without building, so the paging methods can ask for a page past either end.
     */
    private void setupWindow(final int position) {
        // Blocks until every queued asset, including the atlas requested in the constructor, is
        // loaded; this runs even when the index is then rejected.
        rootStage.assetManager.finishLoading();
        if (position > models.size - 1) {
            return;
        }
        if (position < 0) {
            return;
        }

        final HomeDecoItemModel model = models.get(position);

        final Group compo = new Group();

        final TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
        //枠下地
        final TextureAtlas windowTexture = rootStage.assetManager.get("image/collection_window_detail2.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion windowBaseRegion = windowTexture.findRegion("collection_window_detail2");

        final AtlasImage windowBase = new AtlasImage(windowBaseRegion) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10f, -10f);
                super.draw(batch, parentAlpha);
            }
        };
        // The base is drawn at 75 % of its scale, and the card takes that scaled size, so
        // compoHeight below is the scaled frame height.
        windowBase.setScale(windowBase.getScaleX() * 0.75f);
        compo.setSize(windowBase.getWidth() * windowBase.getScaleX(), windowBase.getHeight() * windowBase.getScaleY());
        final float compoHeight = compo.getHeight();
        PositionUtil.setCenter(compo, 0, -26);
        compo.addActor(windowBase);
        PositionUtil.setCenter(windowBase, 0, 0);

        //HEIGHT調整
        final float maxSize = RootStage.GAME_HEIGHT - 65;
        // Shrinks the whole card to fit GAME_HEIGHT less 65; setScale leaves getHeight and
        // getWidth unchanged, so the fitting below works in unscaled card units.
        if (compo.getHeight() > maxSize) {
            compo.setScale(maxSize / compo.getHeight());
            Logger.debug("adjusted detail window to wide display, scale = " + compo.getScaleX());
        }

        final Group titleBg = new Group();
        final TextureAtlas.AtlasRegion ribonRegion = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon");
        final AtlasImage ribon = new AtlasImage(ribonRegion) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -5f);
                super.draw(batch, parentAlpha);
            }
        };
        ribon.setScale(0.3f);

        final float ribonWidth = ribon.getWidth() * ribon.getScaleX();

        titleBg.setSize(ribon.getWidth() * ribon.getScaleX(), ribon.getHeight() * ribon.getScaleY());
        titleBg.addActor(ribon);
        PositionUtil.setAnchor(ribon, Align.center, 0, 0);

        //名前
        final TextObject textObject = new TextObject(rootStage, 512, 64);
        autoDisposables.add(textObject);
        textObject.setFont(1);
        final int[] textSize = textObject.setText(model.getName(rootStage.gameData.sessionData.lang), 25, 0, Color.BLACK, (int) (compo.getWidth() * compo.getScaleX() * 0.5f));
        titleBg.addActor(textObject);
        PositionUtil.setAnchor(textObject, Align.center, 0, 0);

        //リボンテキストがはみ出す場合リボンを引き延ばし
        final float size = ribonWidth * 0.7f;
        // E.g. a ribbon 1000 wide at scale 0.3 gives ribonWidth 300 and size 210; text 252 wide
        // gives s = 1.2 and ribbon scaleX 0.36, which stretches only the ribbon image.
        if (size < textSize[0]) {
            final float s = textSize[0] / size;
            ribon.setScaleX(ribon.getScaleX() * s);
        }

        compo.addActor(titleBg);
        PositionUtil.setAnchor(titleBg, Align.top, 0, 35);

        // detail image
        Actor deco = null;
        // Only types 1 and 2 create an image, each through its own factory.
        if (model.decoType == 1) {
            deco = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.decoId);
        } else if (model.decoType == 2) {
            deco = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, model.decoId);
        }
        // 0 means no height fit was applied; the width step relies on that.
        float miniScale = 0;
        //画像調整
        final float imageMaxHeight = compoHeight * 0.95f - 10;
        // Height fit: the image may use 95 % of the card height less 10, e.g. compoHeight 400
        // gives 370, and an image 500 high at scale 1 gets miniScale 0.74.
        if (imageMaxHeight < deco.getHeight() / getScaleY()) {
            //高さあわせ
            miniScale = imageMaxHeight / (deco.getHeight() / deco.getScaleY());
            deco.setScale(miniScale);
        }

        // Width fit uses 95 % of the card width and replaces the height scale only when smaller;
        // e.g. card width 600 gives 570, an 800-wide image gets 0.7125, below 0.74, so it is
        // applied.
        if (compo.getWidth() * 0.95f < deco.getWidth() / getScaleX()) {
            //幅合わせ
            final float widthScale = compo.getWidth() * 0.95f / (deco.getWidth() / deco.getScaleX());
            if (miniScale == 0 || widthScale <= miniScale) {
                deco.setScale(widthScale);
            }

        }
        compo.addActor(deco);
        // Centres the scaled image horizontally and sets it 10 above the card bottom; e.g. card
        // 600 and image 800 at 0.7125 (570 wide) give an x offset of 15.
        PositionUtil.setAnchor(deco, Align.bottomLeft, Math.abs((deco.getParent().getWidth() - deco.getWidth() * deco.getScaleX()) / 2), 10);

        if (model.isRare() || model.isSuperRare()) {
            final AtlasImage rareIcon = model.getRareIcon(rootStage);
            rareIcon.setScale(0.7f);
            compo.addActor(rareIcon);
            PositionUtil.setAnchor(rareIcon, Align.topLeft, 30, 25);
        }

        //閉じるボタン
        closeButton(compo);

        wrappers.get(position).addActor(compo);
        PositionUtil.setCenter(compo, 0, 0);
    }

    /**
     * Adds a close button at 75 % of its scale to the card's top-right; a click closes the whole
     * scene, not only this page.
     */
    private void closeButton(final Group parent) {
        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 3 / 4);
        parent.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 20, 20);
    }

    /**
     * Does nothing on the last page; otherwise it clears the wrapper left of the old position,
     * builds the page after the new one (setupWindow ignores an index past the end) and scrolls
     * one screen right.
     */
    private void toRight() {
        if (position >= models.size - 1) {
            return;
        }

        if (position > 0) {
            wrappers.get(position - 1).clear();
        }
        ++position;
        setupWindow(position + 1);
        scroll.setScrollX(scroll.getScrollX() + RootStage.GAME_WIDTH);
        setVisibleArrows();
    }

    /**
     * Mirror of toRight: does nothing on the first page, clears the wrapper right of the old
     * position and builds the page before the new one.
     */
    private void toLeft() {
        if (position <= 0) {
            return;
        }

        if (position < models.size - 1) {
            wrappers.get(position + 1).clear();
        }
        --position;
        setupWindow(position - 1);
        scroll.setScrollX(scroll.getScrollX() - RootStage.GAME_WIDTH);
        setVisibleArrows();
    }

    /**
     * Shows both arrows, then hides the left one on the first page and the right one on the last;
     * with a single model both stay hidden.
     */
    private void setVisibleArrows() {
        leftArrow.setVisible(true);
        rightArrow.setVisible(true);
        if (position <= 0) {
            leftArrow.setVisible(false);
        }
        if (position >= models.size - 1) {
            rightArrow.setVisible(false);
        }
    }

    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DECO_PREVIEW);
    }
}
