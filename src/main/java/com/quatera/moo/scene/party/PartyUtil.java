/*
 * Static helpers: one finds a character's standing image in the chara atlas by a region name built
 * from its id, and one formats a millisecond span as hours, minutes and seconds.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.RootStage;

public final class PartyUtil {

    private static final String format = "%02d:%02d:%02d";

    private PartyUtil() {
    }

    public static TextureAtlas.AtlasRegion getRegionStandingChara(final RootStage rootStage, final Chara chara) {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA);
        return atlas.findRegion(String.format("%d-%d-%d", chara.id, 6, 1));
    }

    /**
     * Negative input counts as 0, and hours do not wrap: 90061000 ms gives "25:01:01".
     */
    public static String toTimeFormat(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        final int h = (int) (millis / 1000 / 60 / 60);
        final int m = (int) (millis / 1000 / 60 % 60);
        final int s = (int) (millis / 1000 % 60);
        return String.format(format, h, m, s);
    }
}
