package com.quatera.moo.constant;

/**
 * Ids in the home (interior) static data that the code refers to directly.
 */
public class HomeConstants {
    /** create_type ids of the characters who make furniture. */
    public static final int CREATE_TYPE_MOOMIN_PAPA = 1;
    public static final int CREATE_TYPE_MOOMIN_MAMA = 2;
    public static final int CREATE_TYPE_SNUFKIN = 3;
    public static final int CREATE_TYPE_SNORKMAIDEN = 4;

    /**
     * Ids made in the tutorial: papa's first piece (home), its background (home_bg, a curtain)
     * and mama's carpet (home, floor tab 5). Ids are the tab number times 100000 plus a serial,
     * like the default backgrounds 100101 and 200101.
     */
    public static final int TUTORIAL_DECO_ID_HOME = 100101;
    public static final int TUTORIAL_DECO_ID_HOME_BG = 300101;
    public static final int TUTORIAL_DECO_ID_HOME_CARPET = 500101;
    /** The piece the storage tutorial points at: the one made in the first tutorial. */
    public static final int TUTORIAL_DECO_ID_HOME_STORAGE = TUTORIAL_DECO_ID_HOME;

    private HomeConstants() {
    }
}
