/*
 * Draws an atlas region over a solid-colored, enlarged copy of itself, which produces a border of
 * the given thickness around it.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.framework.PositionUtil;

public class FramedAtlasImage extends Group {
    private FillSingleColorAtlasImage frameImage;

    /**
     * @param atlasRegion 中央画像
     * @param width 枠の太さ(横)
     * @param height 枠の太さ(縦)
     */
    public FramedAtlasImage(TextureAtlas.AtlasRegion atlasRegion, float width, float height, Color frameColor) {
        frameImage = new FillSingleColorAtlasImage(atlasRegion, false);
        frameImage.setColor(frameColor);
        // A scale of width/w + 1 makes the copy exactly width px wider and height px taller. E.g.
        // a 100 by 80 region with width 10 and height 6 scales 1.1 by 1.075 to 110 by 86. The
        // group takes that size, leaving a 5 px border left and right once both images are
        // centered.
        frameImage.setScale(width / frameImage.getWidth() + 1, height / frameImage.getHeight() + 1);
        addActor(frameImage);
        setSize(frameImage.getWidth() + width, frameImage.getHeight() + height);
        PositionUtil.setCenter(frameImage, 0, 0);

        AtlasImage internal = new AtlasImage(atlasRegion);
        addActor(internal);
        PositionUtil.setCenter(internal, 0, 0);
    }

    public void setFrameColor(Color frameColor) {
        frameImage.setColor(frameColor);
    }
}
