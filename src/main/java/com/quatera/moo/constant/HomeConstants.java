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

    /** Home ids made in the tutorial: papa's first piece, its background, mama's carpet. */
    public static final int TUTORIAL_DECO_ID_HOME = 1;
    public static final int TUTORIAL_DECO_ID_HOME_BG = 1;
    public static final int TUTORIAL_DECO_ID_HOME_CARPET = 2;
    /** The piece the storage tutorial points at: the one made in the first tutorial. */
    public static final int TUTORIAL_DECO_ID_HOME_STORAGE = TUTORIAL_DECO_ID_HOME;

    private HomeConstants() {
    }
}
