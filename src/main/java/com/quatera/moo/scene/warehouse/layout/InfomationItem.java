/*
 * Draws one ingredient row in the item information bubble: the item's atlas icon with a drop
 * shadow on the left, and at the bottom right the owned count followed by "/required". The owned
 * count turns red when fewer are held than required. init builds everything from the constructor
 * data, and dispose releases the two text objects it created.
 */
package com.quatera.moo.scene.warehouse.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class InfomationItem extends AbstractComponent {

    private final Array<Disposable> disposables = new Array<Disposable>();

    private final RootStage rootStage;
    private TextureAtlas itemAtlas;
    private final Item data;
    private final int nOwn;
    private final int nRequire;

    public InfomationItem(RootStage rootStage, Item data, int nOwn, int nRequire) {
        this.rootStage = rootStage;
        this.data = data;
        this.nOwn = nOwn;
        this.nRequire = nRequire;
    }

    @Override
    public void init() {
        itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        // The size must be set before getFitScale runs, because that method reads getHeight.
        setSize(120, 50);

        String key = "item" + data.id;
        // The region name is "item" followed by the item id, so an item with id 5 looks up "item5"
        // in the item atlas.
        TextureAtlas.AtlasRegion ar = itemAtlas.findRegion(key);
        AtlasImage image = new AtlasImage(ar) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before super.draw, so the icon is painted over it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        image.setScale(getFitScale(image.getHeight()));
        this.addActor(image);
        PositionUtil.setAnchor(image, Align.left, 0, 0);

        Color color;
        if (nOwn < nRequire) {
            color = Color.RED;
        } else {
            color = Color.BLACK;
        }

        TextObject own = new TextObject(rootStage, 64, 32);
        own.setFont(2);
        own.setText(String.valueOf(nOwn), 22, Align.left, color, -1);
        addActor(own);
        // The owned count is shifted left by getPositionX so that it sits just before the
        // "/required" text, whatever the width of that text.
        PositionUtil.setAnchor(own, Align.bottomRight, getPositionX(), -8);
        disposables.add(own);

        String text = "/" + String.valueOf(nRequire);
        TextObject require = new TextObject(rootStage, 64, 32);
        require.setFont(2);
        require.setText(text, 22, Align.left, Color.BLACK, -1);
        addActor(require);
        PositionUtil.setAnchor(require, Align.bottomRight, 0, -8);
        disposables.add(require);
    }

    /**
     * 個数表示部分の位置調整処理。
     */
    private int getPositionX() {
        // The shift grows by 12 for each extra digit of nRequire; for example, nRequire 100 has 3
        // digits, giving (3 - 1) * -12 + -28 = -52.
        int baseX = -28;
        int offsetX = -12;
        int digit = String.valueOf(nRequire).length();
        return (digit - 1) * offsetX + baseX;
    }

    private float getFitScale(float h) {
        // Icons are only shrunk, never enlarged; with the row height of 50, a 100-high icon gets
        // scale 0.5 and a 40-high icon keeps scale 1.
        return (h <= getHeight()) ? 1.0f : getHeight() / h;
    }

    @Override
    public void dispose() {
        for (Disposable s : disposables) {
            s.dispose();
        }
    }
}
