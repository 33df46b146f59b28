/*
 * Level badge: a shadowed base image with an outlined text object centred over it, the component
 * sized to the base image.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class LevelDisplay extends AbstractComponent {
    private final RootStage rootStage;
    /**
     * Created in the constructor, so its colours are set before init adds it to the badge.
     */
    private final BoldEdgingTextObject levelTextObject;

    public LevelDisplay(RootStage rootStage) {
        this.rootStage = rootStage;

        levelTextObject = new BoldEdgingTextObject(rootStage, 128, 64);
        levelTextObject.setColor(Color.WHITE);
        levelTextObject.setEdgeColor(new Color(0x2773b3ff));
    }

    @Override
    public void init() {
        final TextureAtlas textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion baseRegion = textureAtlas.findRegion("common_lv_base");
        final AtlasImage baseImage = new AtlasImage(baseRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2,  -2);
                super.draw(batch, parentAlpha);
            }
        };

        addActor(baseImage);
        // Size comes from the base image, so centring both children uses the badge's real bounds.
        setSize(baseImage.getWidth(), baseImage.getHeight());
        PositionUtil.setCenter(baseImage, 0, 0);

        addActor(levelTextObject);

        PositionUtil.setCenter(levelTextObject, 0, 0);
    }

    public void setLevelText(String text) {
        // Always drawn at size 37; callers pass only the string.
        levelTextObject.setText(text, 37f, 0, -1);
    }


    @Override
    public void dispose() {
        super.dispose();
        // Releases the text object after the parent's cleanup; the base image is not released
        // here.
        levelTextObject.dispose();
    }
}
