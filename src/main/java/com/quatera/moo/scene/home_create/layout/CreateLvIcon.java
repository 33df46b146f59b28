/*
 * Builds a small level badge: an atlas icon drawn over its own shadow, with the localized "w_lv"
 * label pinned to its bottom-right corner. The label is outlined in the shared edge color. The
 * group takes the icon's scaled size, so callers can scale and anchor the badge as one unit.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class CreateLvIcon extends Group {

    /**
     * Package-private so that HomeCreateCategory can outline its level number in the same edge
     * color as this badge's label.
     */
    static final Color CREATE_LV_ICON_COLOR = new Color(0x78 / 255f, 0x43 / 255f, 0x07 / 255f, 1.0f);

    public CreateLvIcon(RootStage rootStage) {
        TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        AtlasImage icon = new AtlasImage(atlas.findRegion("create_lv_icon")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow pass runs before super.draw so that the icon paints over its own
                // shadow.
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.4f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        // The group takes the icon's scaled footprint; HomeCreateCategory divides 30 by this width
        // to fit the badge.
        setSize(icon.getWidth() * icon.getScaleX(), icon.getHeight() * icon.getScaleY());
        addActor(icon);
        PositionUtil.setAnchor(icon, Align.center, 0, 0);

        BoldEdgingTextObject lvText = new BoldEdgingTextObject(rootStage, 16, 16);
        lvText.setFont(2);
        lvText.setEdgeColor(CREATE_LV_ICON_COLOR);
        lvText.setText(LocalizeHolder.INSTANCE.getText("w_lv"), 10, 0, Color.WHITE, -1);
        addActor(lvText);
        // The label sits on the bottom-right corner, nudged 5 units down.
        PositionUtil.setAnchor(lvText, Align.bottomRight, 0, -5);
    }
}
