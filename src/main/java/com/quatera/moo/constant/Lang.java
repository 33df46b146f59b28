package com.quatera.moo.constant;

/**
 * Languages the game shows text in. NONE means no language chosen yet: the saved language is
 * NONE until the player picks one, and the device language is used then. Jackson writes and reads
 * these by name.
 */
public enum Lang {
    JA,
    EN,
    ZH_TW,
    TH,
    NONE
}
