/*
 * Draws a rectangle as a solid fill plus a strip of repeated wavy tiles along one long edge: the
 * strip sits on top, or at the bottom when the sprite is flipped vertically. Tiles are laid left
 * to right starting one unit left of the actor. The tile that would pass the right edge is
 * replaced by a cropped copy from getEdgeSprite, and the fill covers the height the strip leaves.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.framework.RootStage;

/**
 * ふちあり枠（上下のみ）を表現するアクター
 */
public class WavyBorderObject extends Actor {
    private static final float SPRITE_SCALE = 0.7f;
    private static final int EDGE_HIGHT = 6;
    /**
     * Top EDGE_HIGHT pixel rows of the tile texture; split cuts rows of that height across the
     * full width, so [0][0] is the first such row.
     */
    private final TextureRegion region;
    private final Sprite sprite;
    private final FillRectObject fill = new FillRectObject(1f, 1f, 1f, 1f);
    private Sprite edgeSprite;

    public WavyBorderObject(RootStage rootStage, float width, float height) {
        AtlasRegion region = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_tile");
        this.region = region.split(region.getRegionWidth(), EDGE_HIGHT)[0][0];
        sprite = new Sprite(this.region);
        sprite.setSize(sprite.getRegionWidth() * SPRITE_SCALE, sprite.getRegionHeight() * SPRITE_SCALE);
        // setSize reads the sprite height, so it must come after the sprite is built.
        setSize(width, height);
    }

    @Override
    public final void setSize(float width, float height) {
        super.setSize(width, height);
        // The fill takes what the strip leaves; for height 50 and a strip drawn 4.2 high (6 px
        // times 0.7), the fill is 45.8 high.
        fill.setSize(width, height - sprite.getHeight());
    }

    public void setFlip(boolean flipX, boolean flipY) {
        sprite.setFlip(flipX, flipY);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        final float right = getX() + getWidth();
        float bottomY = getY();
        float y = bottomY;
        float x = getX();
        Color c = getColor();
        sprite.setColor(c);
        // Flipped puts the strip at the bottom and the fill above it; otherwise the fill is at the
        // bottom and the strip is raised by the fill height.
        if (sprite.isFlipY()) {
            fill.setPosition(x, bottomY + sprite.getHeight());
        } else {
            y += fill.getHeight();
            fill.setPosition(x, bottomY);
        }

        float w = sprite.getWidth();
        int idx = 0;
        // If a tile were 70 wide on a 100-wide actor, tile 0 covers -1 to 69, tile 1 at 69 would
        // reach 139 so a 31-wide crop is drawn, and x = 139 ends the loop.
        while ((x = getX() + idx * w - 1) <= right) {
            if (x + w > right) {
                getEdgeSprite(right - x, x, y).draw(batch, parentAlpha);
            } else {
                sprite.setPosition(x, y);
                sprite.draw(batch, parentAlpha);
            }
            idx++;
        }
        fill.setColor(c);
        fill.draw(batch, parentAlpha);
    }

    private Sprite getEdgeSprite(float w, float x, float y) {
        // Cached and rebuilt only when the width changes. Position, color and flip are set on
        // every call.
        // Converts the drawn width back to texture pixels, rounding up. For example, 3.5 wide
        // becomes a 5 px region, drawn 3.5 wide again.
        int edgeWidth = (int) Math.ceil(w / SPRITE_SCALE);
        if (edgeSprite == null || edgeSprite.getRegionWidth() != edgeWidth) {
            // Taking the first cell keeps the left part of the strip, so the cropped tile matches
            // the start of a full tile.
            TextureRegion[][] edgeRegions = region.split(edgeWidth, region.getRegionHeight());
            edgeSprite = new Sprite(edgeRegions[0][0]);
            edgeSprite.setSize(edgeSprite.getRegionWidth() * SPRITE_SCALE, edgeSprite.getRegionHeight() * SPRITE_SCALE);
        }
        edgeSprite.setPosition(x, y);
        edgeSprite.setColor(sprite.getColor());
        edgeSprite.setFlip(sprite.isFlipX(), sprite.isFlipY());
        return edgeSprite;
    }

}
