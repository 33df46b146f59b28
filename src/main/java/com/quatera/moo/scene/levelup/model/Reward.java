package com.quatera.moo.scene.levelup.model;

/**
 * One reward of a level-up: the image to show, its amount and how it is presented.
 */
public interface Reward extends LongTappable {
    /** False when there is nothing to show (e.g. no item for this level). */
    boolean canShow();

    String getAtlas();

    String getRegion();

    float getWidth();

    int getAmount();

    int getId();

    /** Kind of the reward, as LevelUpScene grants it. */
    int getType();

    /** Whether the get effect plays over the reward's image. */
    boolean isGetEffect();

    /** Whether the "new" mark is shown. */
    boolean isNewItem();

    /** Whether a long tap shows the balloon. */
    boolean hasPop();
}
