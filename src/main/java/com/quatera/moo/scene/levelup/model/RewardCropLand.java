/*
 * Reward view for a cropland grant; only the amount varies, while the atlas, region, id, width and
 * flags are fixed.
 */
package com.quatera.moo.scene.levelup.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;

public class RewardCropLand implements Reward {
    private final int crop;

    public RewardCropLand(int crop) {
        this.crop = crop;
    }

    @Override
    public boolean canShow() {
        // A zero or negative amount hides this reward, so a level that grants no cropland shows
        // nothing in this slot.
        return crop > 0;
    }

    @Override
    public String getAtlas() {
        return TextureAtlasConstants.DECO;
    }

    @Override
    public String getRegion() {
        // Same 10001 value that getId returns as a number, used here as a region name in the deco
        // atlas.
        return "10001";
    }

    @Override
    public float getWidth() {
        return 100;
    }

    @Override
    public int getAmount() {
        return crop;
    }

    @Override
    public String getName(Lang lang) throws UnsupportedOperationException {
        // Name and detail are not available for cropland; both throw UnsupportedOperationException
        // instead of returning text.
        throw new UnsupportedOperationException("crop has no name");
    }

    @Override
    public String getDetail(Lang lang) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("crop has no description");
    }

    @Override
    public int getId() {
        return 10001;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isGetEffect() {
        return false;
    }

    @Override
    public boolean isNewItem() {
        return false;
    }

    @Override
    public boolean hasPop() {
        return false;
    }
}
