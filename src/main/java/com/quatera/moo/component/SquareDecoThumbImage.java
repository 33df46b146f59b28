/*
 * Shows a square decoration thumbnail, looked up by shop id and falling back to id 101 when the id
 * is not found. The image is anchored bottom-centre in a group that starts at 720×720. The adjust
 * methods resize the group to the image's packed size times its scale and then re-centre the
 * image. Colour changes are applied to both the group and the image.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;

public class SquareDecoThumbImage extends Group {

	private final AssetManager assetManager;

    AtlasImage image;
    SquareShop currentSquareShop;
    
    private final int BLANK_SQUARE_ID = 101;
    
    public SquareDecoThumbImage(AssetManager assetManager, int imageId) {

		this.assetManager = assetManager;

        setSize(720, 720);

        currentSquareShop = SquareShopHolder.INSTANCE.findById(imageId);
        if (currentSquareShop == null) {
        	currentSquareShop = SquareShopHolder.INSTANCE.findById(BLANK_SQUARE_ID);
        }

        final TextureAtlas textureAtlas = assetManager.get(TextureAtlasConstants.SQUARE_DECO_THUMB, TextureAtlas.class);
        // The region name is built from the shop id, so id 7 looks up "s7-thumb".
        TextureAtlas.AtlasRegion region = textureAtlas.findRegion(String.format("s%d-thumb", currentSquareShop.id));

        image = new AtlasImage(region);
        image.setScale(12f/ TextureAtlasConstants.SCALE_DL1);
        addActor(image);
        // With the origin at the bottom, scaling keeps the image's bottom edge on the group's
        // bottom edge.
        image.setOrigin(Align.bottom);
        image.setPosition(getWidth()/2,0,Align.bottom);

    }

    // Fits the group size to the packed region of the thumb image.
    public void adjustSizeForThumbImage() {
        TextureAtlas.AtlasRegion region = image.sprite.getAtlasRegion();
        // For example, a packed region of 60×40 at scale 2 makes the group 120×80.
        setSize(region.packedWidth * image.getScaleX(), region.packedHeight * image.getScaleY());
        refreshImagePosition();
    }

    public void adjustWidthForThumbImage() {
        TextureAtlas.AtlasRegion region = image.sprite.getAtlasRegion();
        setWidth(region.packedWidth * image.getScaleX());
        refreshImagePosition();
    }

    public void adjustHeightForThumbImage() {
        TextureAtlas.AtlasRegion region = image.sprite.getAtlasRegion();
        setHeight(region.packedHeight * image.getScaleY());
        refreshImagePosition();
    }


    /**
     * Position depends on the current width, so this must be called after any change to the
     * group's size.
     */
    public void refreshImagePosition() {
        image.setPosition(getWidth()/2, 0,Align.bottom);
    }

    @Override
    public void setColor(Color color) {
        // The image receives the colour directly as well as the group, so its own colour matches
        // the group's.
        super.setColor(color);
        image.setColor(color);
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        super.setColor(r, g, b, a);
        image.setColor(r, g, b, a);
    }
}
