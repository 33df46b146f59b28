/*
 * Covers the game area with set_bg01 tiles at 0.66 scale, then adds set_bg03 at the top-left and
 * set_bg04 at the top-right, each offset down from the top. Finally it adds set_bg02 stretched to
 * the full width at the top; it is added last, so it draws above the others.
 */
package com.quatera.moo.scene.home_limited.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class LimitedBg extends AbstractComponent {
    private final RootStage rootStage;

    public LimitedBg(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        TextureAtlas homeUi = rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        TextureAtlas.AtlasRegion bgTile = homeUi.findRegion("set_bg01");
        float scale = 0.66f;
        // Both loops include the far edge (<=), so a partial tile still covers it. Placing tiles
        // at 0.99 of their step makes neighbours overlap slightly. For example, 100 px tiles step
        // 66 and land at 0, 65.34 and 130.68.
        for (float y = 0; y <= RootStage.GAME_HEIGHT; y += bgTile.getRegionHeight() * scale) {
            for (float x = 0; x <= RootStage.GAME_WIDTH; x += bgTile.getRegionWidth() * scale) {
                AtlasImage img = new AtlasImage(bgTile);
                img.setScale(scale);
                addActor(img);
                PositionUtil.setAnchor(img, Align.bottomLeft, 0.99f * x, 0.99f * y);
            }
        }

        {
            AtlasImage img = new AtlasImage(homeUi.findRegion("set_bg03"));
            img.setScale(scale);
            addActor(img);
            PositionUtil.setAnchor(img, Align.topLeft, 0, -70);
        }
        {
            AtlasImage img = new AtlasImage(homeUi.findRegion("set_bg04"));
            img.setScale(scale);
            addActor(img);
            PositionUtil.setAnchor(img, Align.topRight, 0, -50);
        }
        {
            AtlasImage img = new AtlasImage(homeUi.findRegion("set_bg02"));
            // Sets the scale to the game width divided by the image width, so the image spans the
            // width exactly; the height scales by the same factor.
            img.setScale(RootStage.GAME_WIDTH / img.getWidth());
            addActor(img);
            PositionUtil.setAnchor(img, Align.top, 0, 0);
        }
    }
}
