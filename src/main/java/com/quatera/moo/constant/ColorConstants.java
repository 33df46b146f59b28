package com.quatera.moo.constant;

import com.badlogic.gdx.graphics.Color;

/**
 * Shared colours. Callers must not change them in place: copy first.
 */
public class ColorConstants {
    /** Ground colour of the valley map behind the tiles. */
    public static final Color PLAIN = new Color(0x8cc65aff);
    /** The same ground for the ETC2 textures, whose colours come out slightly different. */
    public static final Color PLAIN_ETC2 = new Color(0x8bc559ff);
    public static final Color SHOP_BG = new Color(0xfcf4dcff);
    public static final Color SOCIAL_BG = new Color(0xdcf0f8ff);
    public static final Color HOME_STORAGE_BG = new Color(0xf4ead8ff);
    /** Text of an amount that falls short. */
    public static final Color SHORT_COLOR = new Color(0xe83c3cff);
    /** Text of something an event makes cheaper or available. */
    public static final Color EVENT_ENABLE_COLOR = new Color(0xf08c1eff);

    private ColorConstants() {
    }
}
