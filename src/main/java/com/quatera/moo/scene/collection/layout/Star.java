/*
 * Draws a collection star as a small actor group in one of several colours and two sizes. Static
 * factories choose the colour, scale and shadow length. init then stacks a shadowed, enlarged base
 * star with a tinted copy on top, or a single translucent black star for the silhouette, and
 * finally scales the whole group.
 */
package com.quatera.moo.scene.collection.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class Star extends AbstractComponent {
    private static final String REGION = "collection_icon_star";
    /**
     * About a third of the large size; init applies it to the whole component.
     */
    private static final float SMALL_SCALE = 333f / 1000f;
    private static final float LARGE_SCALE = 1f;
    /**
     * Shadow offsets are passed to ShadowUtils as (length, -length). Factories without a
     * longShadow flag always use NORMAL_SHADOW.
     */
    private static final float NORMAL_SHADOW = 2f;
    private static final float LONG_SHADOW = 5f;
    private static final Color YELLOW = new Color(0.98039216f, 0.73333335f, 0.0f, 1.0f);
    private static final Color RED = new Color(1.0f, 0.25490198f, 0.31764707f, 1.0f);
    private static final Color GREEN = new Color(0.26666668f, 0.8f, 0.0f, 1.0f);
    private static final Color BLUE = new Color(0.20392157f, 0.6117647f, 0.99215686f, 1.0f);
    private static final Color PINK = new Color(0.91764706f, 0.7058824f, 0.76862746f, 1.0f);
    /**
     * Black at half alpha. init treats this colour specially and draws no coloured overlay for it.
     */
    private static final Color SILHOUETTE = new Color(0.0f, 0.0f, 0.0f, 0.5f);
    private final RootStage rootStage;
    private final Color color;
    private final float scale;
    private final float shadowLength;

    private Star(RootStage rootStage, Color color, float scale, float shadowLength) {
        this.rootStage = rootStage;
        this.color = color;
        this.scale = scale;
        this.shadowLength = shadowLength;
    }

    private Star(RootStage rootStage, Color color, float scale) {
        this(rootStage, color, scale, NORMAL_SHADOW);
    }

    public static Star largeRed(RootStage rootStage) {
        return new Star(rootStage, RED, LARGE_SCALE);
    }

    /**
     * As in the other colours' overloads, true raises the shadow offset from 2 to 5, and false
     * gives the same star as the one-argument factory.
     */
    public static Star largeRed(RootStage rootStage, boolean longShadow) {
        if (longShadow) {
            return new Star(rootStage, RED, LARGE_SCALE, LONG_SHADOW);
        }
        return new Star(rootStage, RED, LARGE_SCALE);
    }

    public static Star largeYellow(RootStage rootStage) {
        return new Star(rootStage, YELLOW, LARGE_SCALE);
    }

    public static Star largeYellow(RootStage rootStage, boolean longShadow) {
        if (longShadow) {
            return new Star(rootStage, YELLOW, LARGE_SCALE, LONG_SHADOW);
        }
        return new Star(rootStage, YELLOW, LARGE_SCALE);
    }

    public static Star largeGreen(RootStage rootStage) {
        return new Star(rootStage, GREEN, LARGE_SCALE);
    }

    public static Star largeGreen(RootStage rootStage, boolean longShadow) {
        if (longShadow) {
            return new Star(rootStage, GREEN, LARGE_SCALE, LONG_SHADOW);
        }
        return new Star(rootStage, GREEN, LARGE_SCALE);
    }

    public static Star largeBlue(RootStage rootStage) {
        return new Star(rootStage, BLUE, LARGE_SCALE);
    }

    public static Star largeBlue(RootStage rootStage, boolean longShadow) {
        if (longShadow) {
            return new Star(rootStage, BLUE, LARGE_SCALE, LONG_SHADOW);
        }
        return new Star(rootStage, BLUE, LARGE_SCALE);
    }

    public static Star largePink(RootStage rootStage) {
        return new Star(rootStage, PINK, LARGE_SCALE);
    }

    public static Star largePink(RootStage rootStage, boolean longShadow) {
        if (longShadow) {
            return new Star(rootStage, PINK, LARGE_SCALE, LONG_SHADOW);
        }
        return new Star(rootStage, PINK, LARGE_SCALE);
    }

    public static Star largeSilhouette(RootStage rootStage) {
        return new Star(rootStage, SILHOUETTE, LARGE_SCALE);
    }

    public static Star smallRed(RootStage rootStage) {
        return new Star(rootStage, RED, SMALL_SCALE);
    }

    public static Star smallYellow(RootStage rootStage) {
        return new Star(rootStage, YELLOW, SMALL_SCALE);
    }

    public static Star smallGreen(RootStage rootStage) {
        return new Star(rootStage, GREEN, SMALL_SCALE);
    }

    public static Star smallBlue(RootStage rootStage) {
        return new Star(rootStage, BLUE, SMALL_SCALE);
    }

    public static Star smallPink(RootStage rootStage) {
        return new Star(rootStage, PINK, SMALL_SCALE);
    }

    public static Star smallSilhouette(RootStage rootStage) {
        return new Star(rootStage, SILHOUETTE, SMALL_SCALE);
    }


    @Override
    public void init() {
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // The base star is the only image with a shadow and is not tinted here unless it is the
        // silhouette. At 1.2 times scale it extends beyond the coloured star drawn over it.
        AtlasImage star1 = new AtlasImage(atlas.findRegion(REGION)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, shadowLength, -shadowLength);
                super.draw(batch, parentAlpha);
            }
        };
        // equals compares colour values, so any Color equal to SILHOUETTE takes this path.
        if(this.color.equals(SILHOUETTE)) {
            star1.setColor(this.color.r, this.color.g, this.color.b, this.color.a);
        }
        star1.setScale(1.2f);
        addActor(star1);
        // The component is sized to the enlarged base star, so centring places both images on the
        // same middle point. This has to follow setScale(1.2f), or the reported size would be
        // smaller.
        setSize(star1.getWidth() * star1.getScaleX(), star1.getHeight() * star1.getScaleY());
        PositionUtil.setCenter(star1, 0f, 0f);

        // Silhouettes skip the coloured overlay entirely.
        if (!this.color.equals(SILHOUETTE)) {
            AtlasImage star2 = new AtlasImage(atlas.findRegion(REGION));
            star2.setColor(this.color.r, this.color.g, this.color.b, this.color.a);
            addActor(star2);
            PositionUtil.setCenter(star2, 0f, 0f);
        }
        // Applied last to the whole group, so both images and the shadow scale together. Small
        // stars end up about 0.333 the size of large ones.
        this.setScale(this.scale);
    }
}
