/*
 * Shows a full-screen, horizontally scrolling preview of deco items, one screen-wide page per
 * model, starting at the page for the given index. init puts one empty wrapper Group per model
 * into a HorizontalGroup2 inside a ScrollPaneH with flick scrolling off, then jumps the scroll
 * offset to the current page. setupWindow fills a single wrapper with a framed detail panel: a
 * name ribbon, the deco image scaled to fit, a rarity icon and a close button. Only the current
 * page and its two neighbours are built; toRight and toLeft clear the page that falls two steps
 * away, build the new neighbour and shift the scroll by one screen width. The constructor loads
 * the DECO_PREVIEW atlas set, and dispose unloads it.
 */
package com.quatera.moo.scene.collection.component.deco;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;

public class DecoWindow extends SceneObject {
    private final Array<? extends DecoItemModel> models;
    /**
     * Index into models of the page now shown; toRight and toLeft keep it within 0..models.size-1.
     */
    private int position;
    private ScrollPaneH scroll;
    private ArrowButton leftArrow;
    private ArrowButton rightArrow;
    /**
     * Holds one full-screen Group per model, in the same order as models, so the wrapper index
     * equals the model index; setupWindow fills these groups and toLeft/toRight clear them.
     */
    private final Array<Group> wrappers = new Array<>();

    public DecoWindow(RootStage rootStage, Array<? extends DecoItemModel> models, int position) {
        super(rootStage);
        this.models = models;
        this.position = position;
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DECO_PREVIEW);
    }

    @Override
    protected void init(Group group) {
        HorizontalGroup2 hg2 = new HorizontalGroup2();
        for (DecoItemModel model : models) {
            Group wrapper = new Group();
            wrapper.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
            hg2.addActor(wrapper);
            wrappers.add(wrapper);
        }
        // Sizing the row to its preferred size gives the scroll pane the full content width, which
        // is models.size times GAME_WIDTH.
        hg2.setSize(hg2.getPrefWidth(), hg2.getPrefHeight());

        scroll = new ScrollPaneH(rootStage, hg2);
        scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        scroll.setFlickScroll(false);
        group.addActor(scroll);
        PositionUtil.setCenter(scroll, 0, 0);
        // The layout must run before setScrollX so the scroll pane knows the content width;
        // updateVisualScroll then puts the view straight on the start page.
        scroll.layout();
        // Each page is exactly GAME_WIDTH wide, so for example position 2 scrolls to 2 ×
        // GAME_WIDTH, the left edge of the third wrapper.
        scroll.setScrollX(RootStage.GAME_WIDTH * position);
        scroll.updateVisualScroll();

        // The neighbours are built before the current page; setupWindow ignores out-of-range
        // indices, so position 0 skips index -1 and the last position skips its right neighbour.
        setupWindow(position - 1);
        setupWindow(position + 1);
        setupWindow(position);
    }

    private void setupWindow(final int position) {
        // This blocks until all queued assets have finished loading, so the atlas get calls below
        // can find their atlases; it runs before the range checks, so it also runs for indices
        // that are skipped.
        rootStage.assetManager.finishLoading();
        if (position > models.size - 1) return;
        if (position < 0) return;
        final DecoItemModel model = models.get(position);

        Group detail = new Group();
        // Water decos get the detail3 frame and all other decos get the detail2 frame.
        TextureAtlas.AtlasRegion backRegion = model.isWaterDeco() ?
                rootStage.assetManager.get("image/collection_window_detail3.txt", TextureAtlas.class).findRegion("collection_window_detail3") :
                rootStage.assetManager.get("image/collection_window_detail2.txt", TextureAtlas.class).findRegion("collection_window_detail2");
        AtlasImage back = new AtlasImage(backRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10f, -10f);
                super.draw(batch, parentAlpha);
            }
        };
        back.setScale(back.getScaleX() * 0.75f);
        // The panel takes the size of the scaled frame, so the anchors used below are measured
        // against the visible frame.
        detail.setSize(back.getWidth() * back.getScaleX(), back.getHeight() * back.getScaleY());

        // This height is read before the panel may be scaled down, so the image limits below work
        // in unscaled panel units.
        final float detailHeight = detail.getHeight(); //デコの大きさを縦に制限するために使う

        PositionUtil.setCenter(detail, 0, -26);
        detail.addActor(back);
        PositionUtil.setCenter(back, 0, 0);

        // This leaves a 32.5 margin at the top and bottom; a taller panel is scaled down as a
        // whole, so a 700-high panel with a maxHeight of 575 gets a scale of about 0.82.
        float maxHeight = RootStage.GAME_HEIGHT - 32.5f * 2;
        if (detail.getHeight() > maxHeight) {
            detail.setScale(maxHeight / detail.getHeight());
            Logger.debug("adjusted detail window to wide display, scale = " + detail.getScaleX());
        }

        Group nameGroup = new Group();
        TextureAtlas.AtlasRegion nameRegion = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon");
        AtlasImage nameBack = new AtlasImage(nameRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -5f);
                super.draw(batch, parentAlpha);
            }
        };
        nameBack.setScale(0.3f);
        float nameBackWidth = nameBack.getWidth() * nameBack.getScaleX();
        nameGroup.setSize(nameBack.getWidth() * nameBack.getScaleX(), nameBack.getHeight() * nameBack.getScaleY());

        nameGroup.addActor(nameBack);
        PositionUtil.setAnchor(nameBack, Align.center, 0, 0);

        TextObject label = new TextObject(rootStage, 512, 64);
        autoDisposables.add(label);
        label.setFont(1);
        // The text may be at most half the panel's on-screen width; the first value of the
        // returned array is used as the rendered text width.
        int[] width = label.setText(model.shop.getName(rootStage.gameData.sessionData.lang), 25, 0, Color.BLACK, (int) (detail.getWidth() * detail.getScaleX() * 0.5f));
        nameGroup.addActor(label);
        PositionUtil.setAnchor(label, Align.center, 0, 0);

        // The ribbon is stretched sideways only when the text is wider than 70% of it: with a
        // 200-wide ribbon and 168-wide text, 168 > 140, so scaleX is multiplied by 1.2.
        if (nameBackWidth * 0.7f < width[0]) {
            nameBack.setScaleX(nameBack.getScaleX() * (width[0] / (nameBackWidth * 0.7f)));
        }

        detail.addActor(nameGroup);
        PositionUtil.setAnchor(nameGroup, Align.top, 0, 35);

        DecoImage image = DecoImage.create(rootStage.assetManager, model.shop.id);

        //デコが高さに収まるようにする
        float detailScale = image.getScaleX();
        if (detailHeight * 0.95f - 10 < image.getHeight() / getScaleY()) {
            // The limit is 95% of the panel height minus 10, and the new scale comes from the
            // image's unscaled height: a 400-high panel gives 370, so an image 500 high at scale 1
            // gets a scale of 0.74.
            float tmpHeight = detailHeight * 0.95f - 10;
            detailScale = tmpHeight / (image.getHeight() / image.getScaleY());
            image.setScale(detailScale);
        }

        //デコの横幅を制限する
        if (detail.getWidth() * 0.95f < image.getWidth() / getScaleX()) {
            // The width limit is applied only when its scale is no larger than the height-based
            // scale, so the smaller of the two wins; with a 300-wide panel (limit 285) and an
            // unscaled width of 380, tmpScale is 0.75, which is kept only if it is no more than
            // detailScale.
            float tmpWidth = detail.getWidth() * 0.95f;
            float tmpScale = tmpWidth / (image.getWidth() / image.getScaleX());
            //高さ制限の場合と違いを決定
            if (tmpScale <= detailScale) {
                image.setScale(tmpScale);
            }
        }

        detail.addActor(image);
        // The image rests 10 units above the bottom edge of the frame.
        PositionUtil.setAnchor(image, Align.bottom, 0, 10);

        // Rarity 3 and 4 count as rare and rarity 5 as super rare; both get the language-specific
        // icon in the top-left corner.
        if (model.isRare() || model.isSuperRare()) {
            AtlasImage icon = model.getRareIcon(rootStage);
            icon.setScale(0.7f);
            detail.addActor(icon);
            PositionUtil.setAnchor(icon, Align.topLeft, 30, 25);
        }

        //close button
        closeButton(detail);
        // The panel goes into the wrapper that has the same index as its model and is centred on
        // that screen-sized page.
        wrappers.get(position).addActor(detail);
        PositionUtil.setCenter(detail, 0, 0);
    }

    private void closeButton(Group window) {
        // A click closes the whole DecoWindow scene, not just this page.
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                DecoWindow.this.closeScene();
            }
        };
        closeButton.setScale(0.75f * closeButton.getScaleX());
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 20, 20);
    }

    private void toRight() {
        // This does nothing on the last page. Before the index moves, the page to the left is
        // cleared, because it will be two steps away afterwards. For example, going from 3 to 4
        // clears page 2, builds page 5 and adds one GAME_WIDTH to the scroll.
        if (position >= models.size - 1) return;
        if (position > 0) wrappers.get(position - 1).clear();
        position++;
        setupWindow(position + 1);
        scroll.setScrollX(scroll.getScrollX() + RootStage.GAME_WIDTH);
        setVisibleArrows();
    }

    private void toLeft() {
        // This mirrors toRight: going from 3 to 2 clears page 4, builds page 1 and scrolls back by
        // one GAME_WIDTH; it does nothing on the first page.
        if (position <= 0) return;
        if (position < models.size - 1) wrappers.get(position + 1).clear();
        position--;
        setupWindow(position - 1);
        scroll.setScrollX(scroll.getScrollX() - RootStage.GAME_WIDTH);
        setVisibleArrows();
    }

    private void setVisibleArrows() {
        // Both arrows are shown first, then each one that points past either end is hidden, so a
        // single-item list hides both.
        leftArrow.setVisible(true);
        rightArrow.setVisible(true);

        if (position <= 0) leftArrow.setVisible(false);
        if (position >= models.size - 1) rightArrow.setVisible(false);
    }

    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DECO_PREVIEW);
    }

}
