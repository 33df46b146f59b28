/*
 * Builds a level progress bar from the home_create atlas. The base frame sets the component size,
 * region 2 of create_lv_bar is drawn half-transparent as the track, and the inherited bar uses
 * region 1. The frame is added last so it draws over both.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.ProgressBar;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class HomeCreateProgressBar extends ProgressBar {

    public HomeCreateProgressBar(RootStage rootStage, float progress) {
        super(rootStage, progress);
    }

    @Override
    public void init() {
        TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);

        AtlasImage baseFrame = new AtlasImage(atlas.findRegion("create_lv_bar_base"));
        // The size comes from the frame so that setCenter lines every layer up on it.
        this.setSize(baseFrame.getWidth(), baseFrame.getHeight());

        AtlasImage barBg = new AtlasImage(atlas.findRegion("create_lv_bar", 2));
        Color color = barBg.getColor();
        // Only alpha is changed to 0.5; the region's own RGB is kept.
        barBg.setColor(color.r, color.g, color.b, 0.5f);
        this.addActor(barBg);
        PositionUtil.setCenter(barBg, 0, 0);

        {
            bar.updateAtlasRegion(atlas.findRegion("create_lv_bar", 1));
            this.addActor(bar);
            // localRect width is the bar width times startProgress; for example, 0.25 of a
            // 200-wide bar gives 50.
            localRect.setSize(bar.getWidth() * startProgress, bar.getHeight());
            PositionUtil.setCenter(bar, 0, 0);
        }

        this.addActor(baseFrame);
        PositionUtil.setCenter(baseFrame, 0, 0);
    }

}
