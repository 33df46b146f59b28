/*
 * Wraps a shop row that unlocks at a given level so the level-up screen can list it.
 * getAvailableDecos() filters the shop rows for a level into instances. Each instance then
 * supplies name and unlock text for long taps and builds a deco image on demand.
 */
package com.quatera.moo.scene.levelup.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.levelup.layout.DecoImageWrapper;

public class UnlockedDeco implements LongTappable {
    private final Shop shop;

    private UnlockedDeco(Shop shop) {
        this.shop = shop;
    }

    @Override
    public String getName(Lang lang) {
        return shop.getName(lang);
    }

    @Override
    public String getDetail(Lang lang) {
        return shop.getUnlockText(lang);
    }

    public DecoImageWrapper.Parent createImageWith(RootStage rootStage) {
        // Each call creates a new image from the shop id and the stage's asset manager. After the
        // resize below, an image 100 wide at scaleX 0.5 becomes 200 wide before it is wrapped.
        DecoImage image = DecoImage.create(rootStage.assetManager, shop.id);
        // divide out the image's scale from its size
        image.setSize(image.getWidth() / image.getScaleX(), image.getHeight() / image.getScaleY());
        return DecoImageWrapper.wrap(image);
    }

    @Override
    public String toString() {
        // Debug text uses English strings and the popup text, not the unlock text that getDetail
        // returns.
        return "UnlockedItem[shop_id:" + shop.id + ", name:" + shop.getName(Lang.EN) + ", detail:"
                + shop.getPopupText(Lang.EN) + "]";
    }

    public static Array<UnlockedDeco> getAvailableDecos(int levelId) {
        Array<Shop> decos = ShopHolder.INSTANCE.findByUnlockLevel(levelId);
        // Capacity is set to the unfiltered count, so filtered-out rows only leave spare room in
        // the array.
        Array<UnlockedDeco> unlockedDecos = Array.of(true, decos.size, UnlockedDeco.class);

        for (Shop deco : decos) {
            // shops with effect 10, 11 or 12 are not listed
            if (deco.effect == 10 || deco.effect == 11 || deco.effect == 12) {
                continue;
            }

            unlockedDecos.add(new UnlockedDeco(deco));
        }

        return unlockedDecos;
    }
}
