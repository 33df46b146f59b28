/*
 * A tab button for one shop category. Clicking it asks the callback to switch to this tab, and
 * getScroll builds, on first use, a horizontal scroll pane holding one PurchaseItem per item
 * model. init adds the category icon over the button. dispose releases the items that getScroll
 * created and empties the list.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.model.PurchaseItemModel;
import com.quatera.moo.scene.purchase.model.PurchaseTabModel;

public class PurchaseTab extends CommonSmallButton {
    private ScrollPaneH scroll;

    /**
     * An ordered, PurchaseItem-typed array with an initial capacity of 512. Only getScroll fills
     * it.
     */
    final Array<PurchaseItem> items = new Array<>(true, 512, PurchaseItem.class);

    private final PurchaseTabModel model;
    private final PurchaseCallback purchaseCallback;

    PurchaseTab(final RootStage rootStage, final PurchaseTabModel model,
                final PurchaseCallback purchaseCallback) {
        super(rootStage);
        this.model = model;
        this.purchaseCallback = purchaseCallback;
        this.se = "se/select.wav";
    }

    @Override
    public void init() {
        super.init();

        final TextureAtlas atlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
        AtlasImage img = new AtlasImage(atlas.findRegion(model.type.getIconKey())) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(img);
        PositionUtil.setAnchor(img, Align.center, 0, 0);
    }

    @Override
    public void dispose() {
        // If getScroll was never called, the list is empty and nothing is released.
        for (PurchaseItem item : items) {
            item.dispose();
        }
        items.clear();
    }

    @Override
    public void onClick() {
        Logger.debug(model.type.name());
        purchaseCallback.onTabSwitch(this);
    }

    ScrollPaneH getScroll() {
        // The pane is built once and cached, so later calls return the same pane.
        if (scroll != null) return scroll;

        Group g = new Group();
        g.setHeight(RootStage.GAME_HEIGHT - 158 - 18);
        // The starting width of 40 is the left margin.
        g.setWidth(40);

        for (PurchaseItemModel itemModel : model.items) {
            PurchaseItem item = new PurchaseItem(rootStage, itemModel, purchaseCallback);
            items.add(item);
            g.addActor(item);
            // The item's width must already be set after addActor. The group grows by that width,
            // and the item is placed flush with the new right edge.
            g.sizeBy(item.getWidth(), 0);
            item.setX(g.getWidth() - item.getWidth());
            item.setY(g.getHeight() / 2 - item.getHeight() / 2);
            // Adds an 80-unit gap after each item. Two items 100 wide give widths 40, 140, 220,
            // 320 and 400, with the items at x 40 and x 220.
            g.sizeBy(80, 0);
        }
        // Drops half of the last gap, leaving a 40 margin on the right to match the left. In the
        // example, 400 becomes 360.
        g.sizeBy(-40, 0);
        scroll = new ScrollPaneH(rootStage, g);
        // The view spans the full game width, and content wider than that scrolls horizontally.
        scroll.setWidth(RootStage.GAME_WIDTH);
        scroll.setHeight(g.getHeight());
        return scroll;
    }
}
